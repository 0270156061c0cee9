/*
 * Sets alarms for the notified prayers over today and the next seven days, each delivered as a
 * broadcast to AdhanReceiver carrying the prayer index. scheduleAll computes each day's times with
 * PrayerTimes.compute and converts them to epoch millis with atTime. It then asks AlarmManager for
 * an exact alarm allowed while idle, or a ten-minute window when exact alarms are not permitted or
 * the exact call fails.
 */
package sh.surge.helala.adhan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

/**
 * Schedules one alarm per upcoming prayer for the next 8 days, computed locally
 * (PrayerTimes, 19.5/17.5):
 *  - RTC_WAKEUP exact alarms that are allowed while idle, where permitted.
 *  - Falls back to a 10-minute window if exact alarms aren't permitted (Android 12+)
 *    or if setting the exact alarm fails.
 */
public final class Scheduler {
  public static final String EXTRA_INDEX = "prayer_index";
  private Scheduler() {}

  /** Schedule all prayer alarms for the next 8 days. Idempotent. */
  public static void scheduleAll(Context ctx) {
    AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    if (am == null) return;
    long now = System.currentTimeMillis();

    for (int dayOffset = 0; dayOffset < 8; dayOffset++) {
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.DAY_OF_MONTH, dayOffset);
      double[] times = PrayerTimes.compute(cal);

      for (int idx : PrayerTimes.PRAYERS) {
        long trigger = atTime(cal, times[idx]);
        // Skips times that have already passed or are less than 20 seconds away.
        if (trigger <= now + 20000) continue; // already past / too soon

        Intent i = new Intent(ctx, AdhanReceiver.class);
        // A distinct action per day and prayer keeps each PendingIntent separate; together with
        // request code dayOffset*10+idx (0 to 75) and FLAG_UPDATE_CURRENT, calling again replaces
        // the same alarms instead of adding new ones.
        i.setAction("sh.surge.helala.adhan.ALARM." + dayOffset + "." + idx);
        i.putExtra(EXTRA_INDEX, idx);
        int reqCode = dayOffset * 10 + idx;
        PendingIntent pi = PendingIntent.getBroadcast(ctx, reqCode, i,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            am.setWindow(AlarmManager.RTC_WAKEUP, trigger, 10 * 60 * 1000L, pi);
          } else {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, pi);
          }
        } catch (Throwable t) {
          try { am.setWindow(AlarmManager.RTC_WAKEUP, trigger, 10 * 60 * 1000L, pi); }
          catch (Throwable ignored) {}
        }
      }
    }
  }

  /** absolute millis for a decimal-hours instant in the given calendar's zone */
  public static long atTime(Calendar cal, double decimalHours) {
    // A clone keeps the caller's calendar, which is reused for every prayer of the day, unchanged.
    Calendar c = (Calendar) cal.clone();
    int h = (int) Math.floor(decimalHours);
    // Splits into the hour and a rounded minute; rounding can reach 60, so 4.9958 h gives h=4 and
    // m=60, which the next line turns into 5:00.
    int m = (int) Math.round((decimalHours - h) * 60.0);
    if (m == 60) { h += 1; m = 0; }
    c.set(Calendar.HOUR_OF_DAY, h % 24);
    c.set(Calendar.MINUTE, m);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis();
  }

  /** true if exact alarms are permitted (always true before Android 12), else false. */
  public static boolean exactAllowed(Context ctx) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return true;
    AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    return am != null && am.canScheduleExactAlarms();
  }
}
