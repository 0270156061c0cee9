package sh.surge.helala.adhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;
import org.junit.Test;

/** The rules under today's times: reference times from ../shared/JOBS.md (NOAA formulas). */
public class PrayerTimesTest {

  private static void assertDay(int year, int month, int day, String expected) {
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+02:00"));
    cal.set(year, month, day, 9, 0, 0);
    double[] t = PrayerTimes.compute(cal);
    String[] want = expected.split(" ");
    for (int i = 0; i < 6; i++) {
      String[] hm = want[i].split(":");
      int ref = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
      int got = PrayerTimes.toMinutes(t[i]);
      assertTrue(PrayerTimes.NAMES[i] + " " + got + " vs " + ref, Math.abs(got - ref) <= 2);
    }
  }

  @Test public void computeMatchesReferenceTimesInWinterAndSummer() {
    assertDay(2026, Calendar.DECEMBER, 18, "05:09 06:39 11:52 14:46 17:05 18:25");
    assertDay(2026, Calendar.JUNE, 21, "03:20 05:01 11:57 15:25 18:52 20:22");
  }

  @Test public void qiblaBearingPointsToMecca() {
    assertEquals(124.3, PrayerTimes.qiblaBearing(), 0.1);
  }

  @Test public void toMinutesWrapsIntoOneDay() {
    assertEquals(0, PrayerTimes.toMinutes(23.999));
    assertEquals(1410, PrayerTimes.toMinutes(-0.5));
    assertEquals(5 * 60 + 9, PrayerTimes.toMinutes(5.15));
  }
}
