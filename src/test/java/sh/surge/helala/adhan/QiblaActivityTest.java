package sh.surge.helala.adhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class QiblaActivityTest {
  private static final String ALIGNED = "تمام، القبلة في الاتجاه ده";
  private static final double QIBLA = 124.3;

  private SensorManager sensors;

  /** Starts the Qibla screen on a phone with the given sensors. */
  private QiblaActivity start(Sensor... present) {
    ActivityController<QiblaActivity> c = Robolectric.buildActivity(QiblaActivity.class);
    sensors = c.get().getSystemService(SensorManager.class);
    for (Sensor s : present) shadowOf(sensors).addSensor(s);
    QiblaActivity a = c.setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return a;
  }

  private void send(Sensor s, float... values) {
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, values).build(), s);
  }

  /** A phone lying flat with its top towards the heading, as a rotation vector. */
  private void face(Sensor rotation, double heading) {
    double half = Math.toRadians(-heading) / 2;
    send(rotation, 0, 0, (float) Math.sin(half), (float) Math.cos(half));
  }

  /** The speech engine reports that it has started, as a phone's engine does later on. */
  private static void engineReady() {
    shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener()
        .onInit(TextToSpeech.SUCCESS);
  }

  private static String spoken() {
    return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
  }

  @Test public void arrowUpTurnsStatusGreenVibratesAndSpeaks() {
    ShadowTextToSpeech.addLanguageAvailability(new Locale("ar", "EG"));
    Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
    QiblaActivity a = start(rotation);
    engineReady();
    assertTrue(Screen.text(a).contains("اتجاه القبلة 124 درجة من الشمال"));
    assertTrue(spoken().startsWith("القبلة في اتجاه مكة"));

    face(rotation, 300);
    assertNull(Screen.find(a, ALIGNED));

    face(rotation, QIBLA);
    assertEquals(0xFF37D67A, Screen.find(a, ALIGNED).getCurrentTextColor());
    assertEquals(300, shadowOf(a.getSystemService(Vibrator.class)).getMilliseconds());
    assertEquals(ALIGNED, spoken());

    Screen.find(a, "رجوع").performClick();
    assertTrue(a.isFinishing());
  }

  @Test public void accelerometerAndMagnetometerDriveTheCompassWithoutRotationVector() {
    Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    QiblaActivity a = start(accel, mag);
    double h = Math.toRadians(QIBLA);
    send(accel, 0, 0, 9.81f);
    send(mag, (float) (-30 * Math.sin(h)), (float) (30 * Math.cos(h)), -30);
    assertTrue(Screen.text(a).contains(ALIGNED));
  }

  @Test public void compassAlignsAcrossNorthOnceEachTimeItComesIn() {
    int[] runs = {0};
    CompassView c = new CompassView(RuntimeEnvironment.getApplication());
    c.setQibla(2);
    c.setOnAligned(() -> runs[0]++);
    c.setAzimuth(359);
    c.setAzimuth(358);
    assertEquals(1, runs[0]);
    c.setAzimuth(10);
    c.setAzimuth(0);
    assertEquals(2, runs[0]);
  }

  @Test public void speakHoldsTheLatestTextUntilTheEngineIsReady() {
    ShadowTextToSpeech.addLanguageAvailability(new Locale("ar"));
    Speak s = new Speak(RuntimeEnvironment.getApplication());
    s.say("أولى");
    s.say("تانية");
    assertNull(spoken());
    engineReady();
    assertEquals("تانية", spoken());
  }

  @Test public void speakStaysSilentWithoutAnArabicVoice() {
    Speak s = new Speak(RuntimeEnvironment.getApplication());
    engineReady();
    s.say("كلام");
    assertTrue(!s.available() && spoken() == null);
  }
}
