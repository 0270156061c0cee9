package sh.surge.helala.adhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

  private static int index(ScheduledAlarm a) {
    return shadowOf(a.operation).getSavedIntent().getIntExtra(Scheduler.EXTRA_INDEX, -1);
  }

  @Test public void scheduleAllSetsEachNotifiedPrayerAheadOnce() {
    long now = System.currentTimeMillis();
    Scheduler.scheduleAll(app);
    List<ScheduledAlarm> first = alarms.getScheduledAlarms();
    // Eight days of five prayers, less today's that have passed.
    assertTrue(first.size() >= 35 && first.size() <= 40);
    for (ScheduledAlarm a : first) {
      assertTrue(a.getTriggerAtMs() > now);
      assertNotEquals(1, index(a));
      assertTrue(Arrays.stream(PrayerTimes.PRAYERS).anyMatch(p -> p == index(a)));
    }
    Scheduler.scheduleAll(app);
    assertEquals(first.size(), alarms.getScheduledAlarms().size());
  }

  @Test public void alarmNotifiesWithThePrayerNameAndPlaysOnlyWithSoundOn() {
    List<ShadowMediaPlayer> players = new ArrayList<>();
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    NotificationManager nm = app.getSystemService(NotificationManager.class);
    Scheduler.scheduleAll(app);

    ScheduledAlarm next = alarms.peekNextScheduledAlarm();
    alarms.fireAlarm(next);
    shadowOf(Looper.getMainLooper()).idle();
    Notification n = shadowOf(nm).getAllNotifications().get(0);
    assertEquals(PrayerTimes.NAMES[index(next)], n.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(1, players.size());
    assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

    Speak.setSoundOn(app, false);
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, players.size());
  }

  @Test public void atTimeCarriesMinuteSixtyIntoTheNextHour() {
    Calendar day = Calendar.getInstance();
    Calendar at = Calendar.getInstance();
    at.setTimeInMillis(Scheduler.atTime(day, 4.9958));
    assertEquals(5, at.get(Calendar.HOUR_OF_DAY));
    assertEquals(0, at.get(Calendar.MINUTE));
  }
}
