package home.de.multiremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JoystickListenerTest {
   MainActivity activity;
   MqttClient broker;
   /**
    * Filled on Paho's callback thread and polled on the test thread, so it needs a thread-safe
    * queue.
    */
   LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

   @Before
   public void launch() throws Exception {
      activity = Host.launch();
      broker = new MqttClient("tcp://127.0.0.1:1883", MqttClient.generateClientId(), new MemoryPersistence());
      broker.connect();
      broker.subscribe("/car/#", (topic, message) -> received.add(topic + "=" + new String(message.getPayload())));
      Thread.sleep(150);
   }

   @After
   public void close() throws Exception {
      broker.disconnect();
      broker.close();
   }

   void touch(View pad, int action, float x, float y) {
      long t = SystemClock.uptimeMillis();
      // The coordinates are relative to the pad view, and the meta state is 0.
      pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
   }

   /** Touches, and after the 100 ms throttle moves, at (x, y) of the pad. */
   void drag(View pad, float x, float y) throws InterruptedException {
      touch(pad, MotionEvent.ACTION_DOWN, x, y);
      // Waiting 150 ms exceeds the 100 ms throttle, so the following MOVE is not dropped.
      Thread.sleep(150);
      touch(pad, MotionEvent.ACTION_MOVE, x, y);
   }

   void awaitMessage(String expected) throws InterruptedException {
      String message;
      do {
         // Skips unrelated messages. A 5 s silence returns null, which makes the assertEquals
         // fail.
         message = received.poll(5, TimeUnit.SECONDS);
      } while (message != null && !message.equals(expected));
      assertEquals(expected, message);
   }

   @Test
   public void leftPadDrivesLeftWheel() throws Exception {
      drag(activity.circleBigL, 300, 450);
      // Per the test, the knob's x is the touch x minus a quarter of the knob's width.
      assertEquals(300 - activity.circleLeft.getWidth() / 4, activity.circleLeft.getX(), 0);
      assertEquals(activity.circleLeft.getHeight() / 2 + 450, activity.circleLeft.getY(), 0);
      assertEquals("value:450", activity.textView1.getText().toString());
      // Touching below the middle (y 450) is expected to give direction 0 and speed 800 on the
      // left wheel. Touching above it (y 150) gives direction 1 and speed 700.
      awaitMessage("/car/motorleft/direction=0");
      awaitMessage("/car/motorleft/speed=800");

      drag(activity.circleBigL, 300, 150);
      awaitMessage("/car/motorleft/direction=1");
      awaitMessage("/car/motorleft/speed=700");
   }

   @Test
   public void rightPadDrivesRightWheel() throws Exception {
      drag(activity.circleBigR, 300, 450);
      int quarter = activity.circleRight.getWidth() / 4;
      assertEquals(activity.circleBigR.getX() + 300 - 2 * quarter, activity.circleRight.getX(), 0);
      // At the same touch point, the right pad reports the opposite direction to the left pad.
      assertEquals("Rechter direction:1", activity.textView2.getText().toString());
      awaitMessage("/car/motorright/direction=1");
      awaitMessage("/car/motorright/speed=800");

      drag(activity.circleBigR, 300, 150);
      awaitMessage("/car/motorright/direction=0");
      awaitMessage("/car/motorright/speed=700");
   }

   @Test
   public void lettingGoCentresKnobAndStopsWheel() throws Exception {
      drag(activity.circleBigL, 300, 450);
      awaitMessage("/car/motorleft/speed=800");
      touch(activity.circleBigL, MotionEvent.ACTION_UP, 300, 450);
      assertEquals(activity.getMiddleXLeft(), activity.circleLeft.getX(), 0);
      assertEquals(activity.getMiddleYLeft(), activity.circleLeft.getY(), 0);
      awaitMessage("/car/motorleft/speed=0");
   }

   @Test
   public void deadZoneStopsButKeepsDirectionAndOutsideThePadDoesNothing() throws Exception {
      drag(activity.circleBigL, 300, 150);
      awaitMessage("/car/motorleft/speed=700");
      // The pause and clear drop late messages from the previous drag, so they cannot satisfy the
      // next awaitMessage.
      Thread.sleep(200);
      received.clear();
      // y 300 is expected to fall in the dead zone: speed goes to 0 while direction 1 from the
      // previous drag is kept.
      drag(activity.circleBigL, 300, 300);
      awaitMessage("/car/motorleft/direction=1");
      awaitMessage("/car/motorleft/speed=0");

      float x = activity.circleLeft.getX();
      Thread.sleep(200);
      received.clear();
      // (10, 10) lies outside the pad. The knob must not move, and no message may arrive within
      // 500 ms.
      drag(activity.circleBigL, 10, 10);
      assertEquals(x, activity.circleLeft.getX(), 0);
      assertNull(received.poll(500, TimeUnit.MILLISECONDS));
   }
}
