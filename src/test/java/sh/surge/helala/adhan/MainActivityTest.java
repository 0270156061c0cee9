package sh.surge.helala.adhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  private static final String EXACT = "اسمح بالمنبه في ميعاده بالظبط";

  @Test public void showsTodaysTimesSetsAlarmsAndRunsItsButtons() {
    ShadowAlarmManager.setCanScheduleExactAlarms(true);
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    String screen = Screen.text(a);
    double[] t = PrayerTimes.compute(Calendar.getInstance());
    for (int i = 0; i < 6; i++) {
      int m = PrayerTimes.toMinutes(t[i]);
      String row = PrayerTimes.NAMES[i] + "\n" + String.format(Locale.US, "%02d:%02d", m / 60, m % 60);
      assertTrue(row, screen.contains(row));
    }
    assertFalse(screen.contains(EXACT));
    assertFalse(shadowOf(a.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());

    Screen.find(a, "القبلة").performClick();
    assertEquals(QiblaActivity.class.getName(),
        shadowOf(a).getNextStartedActivity().getComponent().getClassName());

    Screen.find(a, "صوت الأذان: شغال").performClick();
    assertFalse(Speak.soundOn(a));
    assertNotNull(Screen.find(a, "صوت الأذان: مقفول"));
  }

  @Test public void withoutExactAlarmsOffersTheirScreenAndWindowsTheAlarms() {
    ShadowAlarmManager.setCanScheduleExactAlarms(false);
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    TextView exact = Screen.find(a, EXACT);
    assertEquals(View.VISIBLE, exact.getVisibility());
    exact.performClick();
    assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(a).getNextStartedActivity().getAction());

    List<ScheduledAlarm> set = shadowOf(a.getSystemService(AlarmManager.class)).getScheduledAlarms();
    assertFalse(set.isEmpty());
    for (ScheduledAlarm s : set) assertEquals(10 * 60 * 1000L, s.getWindowLengthMs());
  }
}
