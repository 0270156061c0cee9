package sh.surge.helala.adhan;

public final class R {
  public static final class style {
    public static final int AppTheme = 0x7f060000;
  }

  public static final class string {
    public static final int app_name = 0x7f050000;
    public static final int credit = 0x7f050001;
  }

  public static final class raw {
    public static final int adhan = 0x7f040000;
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f030000;
  }

  public static final class drawable {
    public static final int ic_bell = 0x7f020000;
    public static final int ic_compass = 0x7f020001;
    public static final int ic_kaaba = 0x7f020002;
    public static final int ic_launcher_fg = 0x7f020003;
    public static final int ic_mosque = 0x7f020004;
    public static final int ic_small = 0x7f020005;
    public static final int ic_speaker = 0x7f020006;
    public static final int ic_stop = 0x7f020007;
  }

  public static final class color {
    public static final int bg = 0x7f010000;
    public static final int gold = 0x7f010001;
    public static final int iconbg = 0x7f010002;
    public static final int white = 0x7f010003;
  }
}
