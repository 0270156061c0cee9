/*
 * Shows a full-screen Qibla compass built entirely in code and feeds it the phone's heading from
 * the sensors. onCreate builds a column of title, compass, status line, bearing text and back
 * button, gives the compass the fixed bearing from PrayerTimes plus an alignment callback, and
 * looks up the sensors. onResume registers listeners and speaks a hint; onPause unregisters them
 * and stops speech; onDestroy releases the speech engine. Each sensor event becomes an azimuth in
 * degrees from north that is passed to the compass, preferring the rotation-vector sensor and
 * otherwise combining accelerometer and magnetometer readings.
 */
package sh.surge.helala.adhan;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Qibla compass — pure android.*.
 *
 * It uses the rotation-vector sensor when available (gives direct azimuth) and falls
 * back to accelerometer+magnetometer otherwise. On alignment it updates the status
 * banner, vibrates and speaks "تمام، القبلة في الاتجاه ده" with TTS.
 *
 * The compass itself is drawn in a custom CompassView; a line below it shows the
 * bearing in degrees.
 */
public class QiblaActivity extends Activity implements SensorEventListener {

  private SensorManager sm;
  private Sensor rotVector, accel, mag;
  private Speak speak;
  private CompassView compass;
  private TextView status;
  private TextView degrees;

  /**
   * Scratch buffers reused on every sensor event: the rotation matrix, the inclination matrix, and
   * azimuth, pitch and roll in radians.
   */
  private final float[] rm = new float[9], im = new float[9], orientation = new float[3];
  /**
   * Latest raw accelerometer and magnetometer vectors; haveAccel and haveMag stay false until each
   * sensor has delivered a reading, so no matrix is built from zero-filled data.
   */
  private final float[] gravity = new float[3], geomag = new float[3];
  /**
   * told becomes true only after the spoken hint in onResume and gates the spoken confirmation in
   * the alignment callback.
   */
  private boolean haveAccel, haveMag, told = false;

  /**
   * Converts dp to pixels using the display density and rounds, so 14 dp at density 2.0 gives 28
   * px.
   */
  private int dp(float v) { return Math.round(v * getResources().getDisplayMetrics().density); }

  @Override
  protected void onCreate(Bundle b) {
    super.onCreate(b);
    // Root: a dark top-to-bottom gradient, drawn in Java to avoid an XML drawable resource.
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    // Right-to-left layout so children follow the direction of the Arabic text.
    root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    int top = 0xFF0E4A38, bottom = 0xFF04241B;
    GradientDrawable scene = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
        new int[]{top, bottom});
    root.setBackground(scene);
    root.setPadding(dp(14), dp(16), dp(14), dp(16));
    setContentView(root);

    // Title banner
    TextView title = new TextView(this);
    title.setText("القبلة");
    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
    title.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
    title.setTextColor(0xFFFFFFFF);
    title.setGravity(android.view.Gravity.CENTER);
    root.addView(title);

    // Compass (custom-drawn)
    compass = new CompassView(this);
    compass.setQibla((float) PrayerTimes.qiblaBearing());
    // Height 0 with weight 1 makes the compass fill whatever vertical space the fixed-height rows
    // leave.
    LinearLayout.LayoutParams cl = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
    cl.topMargin = dp(10); cl.bottomMargin = dp(10);
    compass.setLayoutParams(cl);
    root.addView(compass);

    // Status banner (bold, turns green when aligned)
    status = new TextView(this);
    status.setText("خلي الموبايل في إيدك ولف بيك");
    status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
    status.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
    status.setTextColor(0xFFE8C46A);
    status.setGravity(android.view.Gravity.CENTER);
    root.addView(status);

    // Degrees number
    degrees = new TextView(this);
    degrees.setText("");
    degrees.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
    degrees.setTextColor(0xFFBFE3D5);
    degrees.setGravity(android.view.Gravity.CENTER);
    root.addView(degrees);

    // Back button
    TextView back = new TextView(this);
    back.setText("رجوع");
    back.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
    back.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
    back.setTextColor(0xFFFFFFFF); back.setGravity(android.view.Gravity.CENTER);
    GradientDrawable bgb = new GradientDrawable();
    bgb.setColor(0xFF11483A); bgb.setCornerRadius(dp(22)); bgb.setStroke(dp(1), 0x33E8C46A);
    back.setBackground(bgb);
    LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, dp(84));
    bp.topMargin = dp(14); back.setLayoutParams(bp);
    back.setOnClickListener(new View.OnClickListener(){ @Override public void onClick(View v){ finish(); }});
    root.addView(back);

    // The Runnable is handed to CompassView, which decides when alignment occurs; status is built
    // above, so the callback can safely update it.
    compass.setOnAligned(new Runnable(){ @Override public void run(){
      // Aligned: update the banner, vibrate, and speak the confirmation.
      status.setText("تمام، القبلة في الاتجاه ده");
      status.setTextColor(0xFF37D67A);
      // Optional haptic — only if vibrator exists.
      try { Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (v != null) v.vibrate(300);
      } catch (Throwable ignored) {}
      // Speaks only after the hint from onResume was issued; because Speak uses QUEUE_FLUSH, this
      // confirmation cuts off any hint still playing.
      if (speak != null && told) speak.say("تمام، القبلة في الاتجاه ده");
    }});

    // Sensors
    sm = (SensorManager) getSystemService(SENSOR_SERVICE);
    // Any of the three sensors may come back null; onResume registers only those that were found.
    if (sm != null) {
      rotVector = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
      accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      mag = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }
    // Created after the views; the engine starts asynchronously, so the first say() in onResume
    // may be held as pending until it is ready.
    speak = new Speak(this);
    // Rounded to whole degrees for display, while the compass gets the unrounded value.
    int bearing = Math.round((float) PrayerTimes.qiblaBearing());
    degrees.setText("اتجاه القبلة " + bearing + " درجة من الشمال");
  }

  @Override protected void onResume() {
    super.onResume();
    // Reset on each resume so the confirmation stays silent when no speech object exists to give
    // the hint.
    told = false;
    if (sm != null) {
      // When a rotation-vector sensor exists, the accelerometer and magnetometer are still
      // registered if present, but onSensorChanged ignores their combined result in that case.
      if (rotVector != null) sm.registerListener(this, rotVector, SensorManager.SENSOR_DELAY_UI);
      if (accel != null && mag != null) {
        sm.registerListener(this, accel, SensorManager.SENSOR_DELAY_UI);
        sm.registerListener(this, mag, SensorManager.SENSOR_DELAY_UI);
      }
    }
    if (speak != null) {
      // Spoken hint on how to hold and turn the phone.
      speak.say("القبلة في اتجاه مكة. خلي الموبايل في إيدك ولف بيك لحد ما السهم يبقى لفوق.");
      told = true;
    }
  }
  @Override protected void onPause() {
    // Removes every sensor registration this listener holds, so no updates arrive while the screen
    // is hidden.
    if (sm != null) sm.unregisterListener(this);
    if (speak != null) speak.stop();
    super.onPause();
  }
  @Override protected void onDestroy() { if (speak != null) speak.shutdown(); super.onDestroy(); }

  @Override public void onSensorChanged(SensorEvent e) {
    if (e.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
      SensorManager.getRotationMatrixFromVector(rm, e.values);
      SensorManager.getOrientation(rm, orientation);
      float azimuth = (float) Math.toDegrees(orientation[0]);
      // getOrientation gives azimuth in [-pi, pi]; -90 degrees becomes 270, so the compass always
      // receives a value in [0, 360).
      if (azimuth < 0) azimuth += 360;
      compass.setAzimuth(azimuth);
      // Returning here keeps a rotation-vector event from reaching the accelerometer and
      // magnetometer branch.
      return;
    }
    if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER) { System.arraycopy(e.values, 0, gravity, 0, 3); haveAccel = true; }
    else if (e.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) { System.arraycopy(e.values, 0, geomag, 0, 3); haveMag = true; }
    // getRotationMatrix returns false when the two readings cannot define a frame, and such events
    // are dropped.
    if (haveAccel && haveMag && rotVector == null
        && SensorManager.getRotationMatrix(rm, im, gravity, geomag)) {
      SensorManager.getOrientation(rm, orientation);
      float azimuth = (float) Math.toDegrees(orientation[0]);
      if (azimuth < 0) azimuth += 360;
      compass.setAzimuth(azimuth);
    }
  }
  @Override public void onAccuracyChanged(Sensor s, int a) { /* ignore */ }
}
