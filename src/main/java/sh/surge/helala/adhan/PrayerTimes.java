/*
 * Computes the six daily prayer times for one fixed location from a Calendar's date and zone, and
 * the Qibla bearing from that same location. compute() converts the date to a day count from the
 * J2000 epoch and derives the sun's declination and equation of time from it. It then places solar
 * noon in local decimal hours and offsets the other times from noon by the hour angle at which the
 * sun reaches each target altitude. Results are decimal hours; toMinutes() and Scheduler.atTime()
 * turn them into clock values.
 */
package sh.surge.helala.adhan;

import static java.lang.Math.abs;
import static java.lang.Math.acos;
import static java.lang.Math.asin;
import static java.lang.Math.atan;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sin;
import static java.lang.Math.tan;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Offline prayer-time math + Qibla, with fixed parameters:
 *
 *  - Twilight (Fajr) angle 19.5°, Isha angle 17.5°   (Asr shadow = Shafi'i, FACTOR 1)
 *  - Coordinates: latitude 27.1809, longitude 31.1837
 *  - Qibla computed from those same coordinates.
 *
 * Returns times in 24h-decimal hours in the given calendar's time zone.
 */
public final class PrayerTimes {

  public static final double LAT = 27.1809;
  public static final double LNG = 31.1837;
  public static final double FAJR_ANGLE = 19.5;
  public static final double ISHA_ANGLE = 17.5;
  public static final double DECLINATION = 4.0;
  public static final int ASR_FACTOR = 1; // Shafi'i (shadow == object length)

  // Prayer indices as returned by compute(): 0 fajr, 1 sunrise, 2 dhuhr, 3 asr, 4 maghrib, 5 isha
  public static final String[] NAMES = {"الفجر", "الشروق", "الظهر", "العصر", "المغرب", "العشاء"};
  /**
   * Indices into the array from compute(); index 1 is left out, so no alarm is ever set for it.
   */
  public static final int[] PRAYERS = {0, 2, 3, 4, 5}; // the ones we notify (no Sunrise)

  private PrayerTimes() {}

  // --- Meeus-style approximations ---

  private static double julian(int y, int m, int d) {
    // Julian day at 0h of a Gregorian date: January and February count as months 13 and 14 of the
    // previous year so any leap day falls at the end, and B applies the Gregorian century
    // correction.
    int Y = y, M = m;
    if (M <= 2) { Y -= 1; M += 12; }
    int A = (Y / 100);
    int B = 2 - A + (A / 4);
    return Math.floor(365.25 * (Y + 4716)) + Math.floor(30.6001 * (M + 1)) + d + B - 1524.5;
  }

  static double norm360(double a) {
    // Java's % keeps the dividend's sign, so -30 % 360 is -30 and the shift gives 330; results
    // always lie in [0, 360).
    a = a % 360.0;
    return a < 0 ? a + 360.0 : a;
  }

  static double norm24(double a) {
    a = a % 24.0;
    return a < 0 ? a + 24.0 : a;
  }

  /** Returns the 6 prayer times (decimal hours, in the calendar's zone). */
  public static double[] compute(Calendar cal) {
    TimeZone tz = cal.getTimeZone();
    int year = cal.get(Calendar.YEAR), month = cal.get(Calendar.MONTH) + 1, day = cal.get(Calendar.DAY_OF_MONTH);

    // timezone as decimal hours, sampled at local noon
    Calendar noon = (Calendar) cal.clone();
    noon.set(Calendar.HOUR_OF_DAY, 12);
    noon.set(Calendar.MINUTE, 0);
    noon.set(Calendar.SECOND, 0);
    // The offset is sampled at local noon rather than at the calendar's own time, so a day with a
    // DST change uses the offset in force around midday; 7200000 ms / 3600000 gives 2.0.
    double timezone = tz.getOffset(noon.getTimeInMillis()) / 3600000.0;
    double lngHours = LNG / 15.0;

    // Days from the J2000 epoch (JD 2451545.0), shifted by the longitude expressed as a fraction
    // of a day.
    double jd = julian(year, month, day) - lngHours / 24.0 - 2451545.0;

    double mean_anomaly = toRadians(norm360(0.98560028 * jd + 357.529));
    double mean_long = norm360(0.98564736 * jd + 280.459);
    double eclip_long = toRadians(norm360(mean_long + 1.915 * sin(mean_anomaly) + 0.02 * sin(2 * mean_anomaly)));
    double obliq_ecl = toRadians(23.439 - 0.00000036 * jd);
    // atan2 keeps the right ascension in the same quadrant as the ecliptic longitude; dividing
    // degrees by 15 gives hours.
    double right_asc = norm24(toDegrees(atan2(cos(obliq_ecl) * sin(eclip_long), cos(eclip_long))) / 15.0);

    // Both terms lie in [0, 24), so near the wrap the difference can be off by a whole day; the
    // checks below pull it back into [-12, 12].
    double equation_of_time = mean_long / 15.0 - right_asc;
    if (equation_of_time > 12) equation_of_time -= 24;
    else if (equation_of_time < -12) equation_of_time += 24;
    double declination = toDegrees(asin(sin(obliq_ecl) * sin(eclip_long)));

    // Clock time of solar noon: 12 plus the zone offset, minus the longitude in hours, minus the
    // equation of time. With LNG 31.1837 the longitude term is about 2.079 h, so in a +2 zone noon
    // sits near 11.92 before the equation-of-time shift.
    double midday = 12.0 + timezone - lngHours - equation_of_time;

    double latRad = toRadians(LAT);
    double declRad = toRadians(declination);
    // The Asr shadow equals ASR_FACTOR times the object plus the noon shadow tan(|lat - decl|),
    // and the sun's altitude for that shadow is atan(1/ratio); when lat equals the declination the
    // ratio is 1 and the altitude is 45 degrees.
    double shadowRatio = ASR_FACTOR + tan(toRadians(abs(LAT - declination)));
    double asrAngle = toDegrees(atan(1.0 / shadowRatio));

    double[] t = new double[6];
    // Morning times subtract the hour angle from noon and evening times add it; sunrise and
    // Maghrib use the same 0.833 degree depression, so they sit symmetrically around midday.
    t[0] = midday - below(latRad, declRad, FAJR_ANGLE);          // Fajr
    t[1] = midday - below(latRad, declRad, 0.833);               // Sunrise
    t[2] = midday;                                               // Dhuhr
    t[3] = midday + above(latRad, declRad, asrAngle);            // Asr
    t[4] = midday + below(latRad, declRad, 0.833);               // Maghrib
    t[5] = midday + below(latRad, declRad, ISHA_ANGLE);          // Isha
    return t;
  }

  // hours from midday for sun being angle-degrees below the horizon
  private static double below(double latRad, double declRad, double angle) {
    // Hour-angle formula cos H = (sin h - sin lat sin decl) / (cos lat cos decl) with h = -angle.
    // Clamping keeps acos defined when the sun never reaches that depression, giving 0 or 12 hours
    // instead of NaN.
    double x = (-sin(toRadians(angle)) - sin(latRad) * sin(declRad)) / (cos(latRad) * cos(declRad));
    x = max(-1.0, min(1.0, x));
    return toDegrees(acos(x)) / 15.0;
  }

  // hours from midday for the sun being angle-degrees above the horizon — used for Asr
  private static double above(double latRad, double declRad, double angle) {
    // Same formula with a positive altitude; a larger asrAngle gives a smaller hour angle and so
    // an earlier Asr.
    double x = (sin(toRadians(angle)) - sin(latRad) * sin(declRad)) / (cos(latRad) * cos(declRad));
    x = max(-1.0, min(1.0, x));
    return toDegrees(acos(x)) / 15.0;
  }

  /** minutes-since-midnight (for alarm scheduling), rounded to the nearest minute. */
  public static int toMinutes(double decimalHours) {
    // Rounds before wrapping, so 23.999 h becomes 1440 and then 0, and -0.5 h becomes -30 and then
    // 1410.
    int total = (int) Math.round(decimalHours * 60.0);
    // wrap into [0,1440)
    total %= 24 * 60;
    if (total < 0) total += 24 * 60;
    return total;
  }

  /** Great-circle bearing to Mecca from the fixed location, degrees (0-360). */
  public static double qiblaBearing() {
    double phiK = toRadians(21.4224779), lamK = toRadians(39.8251832);
    double phi = toRadians(LAT), lam = toRadians(LNG);
    double dLam = lamK - lam;
    double y = sin(dLam);
    // Initial great-circle bearing: atan2 of sin dLam against cos phi tan phiK minus sin phi cos
    // dLam, measured clockwise from north and mapped into [0, 360).
    double x = cos(phi) * tan(phiK) - sin(phi) * cos(dLam);
    return norm360(toDegrees(atan2(y, x)));
  }
}
