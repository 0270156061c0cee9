/*
 * The compass on the Qibla screen, drawn in code. The dial's north mark turns with the phone's
 * heading, and the arrow stands at (qibla - azimuth) from the top, so it points straight up when
 * the phone faces the Qibla. setAzimuth runs the alignment callback once each time the heading
 * comes within ALIGNED degrees of the Qibla.
 */
package sh.surge.helala.adhan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class CompassView extends View {
  static final float ALIGNED = 5f;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Path arrow = new Path();
  private float qibla, azimuth;
  private boolean aligned;
  private Runnable onAligned;

  public CompassView(Context ctx) { super(ctx); }

  /** The Qibla's bearing, degrees from north. */
  public void setQibla(float degrees) { qibla = degrees; invalidate(); }

  public void setOnAligned(Runnable r) { onAligned = r; }

  /** The phone's heading, degrees from north in [0, 360). */
  public void setAzimuth(float degrees) {
    azimuth = degrees;
    // Smallest angle between heading and Qibla across 0/360: 359 and 2 are 3 degrees apart.
    float off = Math.abs(((qibla - degrees) % 360f + 540f) % 360f - 180f);
    boolean now = off <= ALIGNED;
    if (now && !aligned && onAligned != null) onAligned.run();
    aligned = now;
    invalidate();
  }

  @Override protected void onDraw(Canvas c) {
    float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) * 0.9f;
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(0xFF11483A);
    c.drawCircle(cx, cy, r, paint);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(r * 0.03f);
    paint.setColor(0xFFE8C46A);
    c.drawCircle(cx, cy, r, paint);

    // North mark on the dial, turned against the heading.
    paint.setStyle(Paint.Style.FILL);
    c.save();
    c.rotate(-azimuth, cx, cy);
    paint.setColor(0xFFE05A47);
    c.drawCircle(cx, cy - r * 0.85f, r * 0.07f, paint);
    c.restore();

    // Arrow to the Qibla; green while aligned.
    c.save();
    c.rotate(qibla - azimuth, cx, cy);
    arrow.reset();
    arrow.moveTo(cx, cy - r * 0.75f);
    arrow.lineTo(cx - r * 0.14f, cy + r * 0.1f);
    arrow.lineTo(cx + r * 0.14f, cy + r * 0.1f);
    arrow.close();
    paint.setColor(aligned ? 0xFF37D67A : 0xFFFFFFFF);
    c.drawPath(arrow, paint);
    c.restore();
  }
}
