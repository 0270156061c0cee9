package sh.surge.helala.adhan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): opens MainActivity as the launcher would, prints its screen's text
 * and writes a screenshot to target/main.png. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
  @Test public void start() throws Exception {
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    System.out.print(Screen.text(a));
    View screen = a.getWindow().getDecorView();
    Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(shot));
    try (FileOutputStream out = new FileOutputStream("target/main.png")) {
      shot.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
