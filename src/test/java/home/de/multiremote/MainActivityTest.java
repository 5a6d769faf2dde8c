/*
 * Checks the activity right after launch: knobs centred, icons hidden, switches off, MQTT
 * connected and the send thread running. It also checks that recreating the activity ends the old
 * send loop and starts a new one.
 */
package home.de.multiremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
   @Test
   public void startShowsCentredKnobsHiddenIconsAndConnects() throws Exception {
      MainActivity activity = Host.launch();

      assertEquals(activity.getMiddleXLeft(), activity.circleLeft.getX(), 0);
      assertEquals(activity.getMiddleYLeft(), activity.circleLeft.getY(), 0);
      assertEquals(activity.getMiddleXRight(), activity.circleRight.getX(), 0);
      assertEquals(activity.getMiddleYRight(), activity.circleRight.getY(), 0);
      assertTrue(activity.circleBigL.getWidth() > 0);
      for (View icon : new View[]{activity.imageCar, activity.imageBluetooth, activity.imageWall}) {
         assertEquals(View.INVISIBLE, icon.getVisibility());
      }
      assertFalse(activity.autonomSwitch.isChecked());
      assertFalse(activity.kollisionSwitch.isChecked());
      assertFalse(activity.bluetoothSwitch.isChecked());
      assertTrue(activity.joystickListener.mqtt.client.isConnected());
      assertTrue(activity.sendDataThread.isAlive());
   }

   @Test
   public void recreatingEndsTheOldSendLoop() throws Exception {
      MainActivity old = Host.launch();
      Host.controller.recreate();
      // Waits up to 3 seconds for the old loop to notice it must stop. If it does not stop in that
      // time, the isAlive check below fails.
      old.sendDataThread.join(3000);
      assertFalse(old.sendDataThread.isAlive());
      assertTrue(Host.controller.get().sendDataThread.isAlive());
   }
}
