package home.de.multiremote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android would, with Robolectric as the host, and saves a picture of its
 * screen. Run it with: mvn -q test -Dtest=StartMultiremote
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMultiremote {
   @Test
   public void start() throws Exception {
      MainActivity activity = Host.launch();
      System.out.println("MQTT connected: " + activity.joystickListener.mqtt.client.isConnected());
      View screen = activity.getWindow().getDecorView();
      Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(picture));
      File file = new File("target/multiremote.png").getAbsoluteFile();
      try (FileOutputStream out = new FileOutputStream(file)) {
         picture.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Screen: " + file);
   }
}
