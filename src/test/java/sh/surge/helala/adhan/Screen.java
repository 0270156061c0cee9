package sh.surge.helala.adhan;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Reads an activity's screen as a user would: the TextViews in drawing order. */
final class Screen {
  private Screen() {}

  static List<TextView> texts(Activity a) {
    List<TextView> out = new ArrayList<>();
    collect(a.getWindow().getDecorView(), out);
    return out;
  }

  private static void collect(View v, List<TextView> out) {
    if (v instanceof TextView) out.add((TextView) v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
  }

  /** All visible text, one view a line. */
  static String text(Activity a) {
    StringBuilder sb = new StringBuilder();
    for (TextView t : texts(a)) if (t.isShown()) sb.append(t.getText()).append('\n');
    return sb.toString();
  }

  static TextView find(Activity a, String text) {
    for (TextView t : texts(a)) if (text.contentEquals(t.getText())) return t;
    return null;
  }
}
