/*
 * Tests the Bluetooth side of the remote under Robolectric. Each test gets a fresh activity from
 * Host.launch, which resets DataStructure.data and the BluetoothHandler streams and bonds a shadow
 * HC-05. The tests then flip the activity's switches or buttons and check three things: the MODI
 * byte, icon visibility, and the 3-byte frames the send loop writes to the socket. After each
 * test, disconnect closes the static socket so that no connection carries over to the next launch.
 */
package home.de.multiremote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothHandlerTest {
   MainActivity activity;

   @Before
   public void launch() throws Exception {
      activity = Host.launch();
   }

   @After
   public void disconnect() throws Exception {
      BluetoothHandler.disconnect();
   }

   /** Reads what the car received, frame by frame, until the expected one arrives. */
   void awaitFrame(int lenk, int fahr, int modi) throws IOException {
      // Frame layout as the test expects it: steering, drive, then mode. The ints are narrowed to
      // bytes.
      byte[] expected = {(byte) lenk, (byte) fahr, (byte) modi};
      // The shadow socket's output sink yields the bytes the app wrote, which is what the car
      // would receive.
      DataInputStream car = new DataInputStream(shadowOf(BluetoothHandler.connectSocket).getOutputStreamSink());
      byte[] frame = new byte[3];
      // The send loop keeps resending the current data, so frames written before the change may
      // still be queued. For example, [0, 0, 0] can come ahead of [0, 0, 4]. Up to 50 frames are
      // skipped, and readFully blocks until each 3 bytes arrive.
      for (int i = 0; i < 50; i++) {
         car.readFully(frame);
         if (Arrays.equals(expected, frame)) {
            return;
         }
      }
      // Reached only when 50 frames go by without a match.
      fail("the car did not receive " + Arrays.toString(expected) + ", last " + Arrays.toString(frame));
   }

   @Test
   public void switchOnConnectsToHc05() {
      activity.bluetoothSwitch.setChecked(true);
      assertTrue(BluetoothHandler.connectSocket.isConnected());
      assertEquals(View.VISIBLE, activity.imageBluetooth.getVisibility());
   }

   @Test
   public void switchOnWithoutHc05TurnsItselfOff() {
      // An empty bonded set means no HC-05 can be found. The switch must then uncheck itself and
      // leave the icon hidden.
      shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of());
      activity.bluetoothSwitch.setChecked(true);
      assertFalse(activity.bluetoothSwitch.isChecked());
      assertFalse(BluetoothHandler.isConnected());
      assertEquals(View.INVISIBLE, activity.imageBluetooth.getVisibility());
   }

   @Test
   public void switchOffClosesTheSocket() {
      activity.bluetoothSwitch.setChecked(true);
      activity.bluetoothSwitch.setChecked(false);
      assertFalse(BluetoothHandler.isConnected());
      assertEquals(View.INVISIBLE, activity.imageBluetooth.getVisibility());
   }

   @Test
   public void recordButtonSetsAndClearsBit2() throws Exception {
      activity.bluetoothSwitch.setChecked(true);
      activity.recordBtn.performClick();
      // Launch zeroes the data, so setting bit 2 alone gives 4.
      assertEquals(4, DataStructure.data[DataStructure.MODI]);
      assertEquals(R.drawable.stop_64, shadowOf(activity.recordBtn.getBackground()).getCreatedFromResId());
      assertTrue(activity.recordBtn.getAnimation() instanceof RotateAnimation);
      // Steering and drive stay 0 because no pad was touched.
      awaitFrame(0, 0, 4);

      activity.recordBtn.performClick();
      assertEquals(0, DataStructure.data[DataStructure.MODI]);
      assertEquals(R.drawable.record_64, shadowOf(activity.recordBtn.getBackground()).getCreatedFromResId());
      assertTrue(activity.recordBtn.getAnimation() instanceof AlphaAnimation);
      awaitFrame(0, 0, 0);
   }

   @Test
   public void autonomSwitchSetsAndClearsBit1() throws Exception {
      activity.bluetoothSwitch.setChecked(true);
      activity.autonomSwitch.setChecked(true);
      // Bit 1 alone gives 2.
      assertEquals(2, DataStructure.data[DataStructure.MODI]);
      assertEquals(View.VISIBLE, activity.imageCar.getVisibility());
      awaitFrame(0, 0, 2);

      activity.autonomSwitch.setChecked(false);
      assertEquals(0, DataStructure.data[DataStructure.MODI]);
      assertEquals(View.INVISIBLE, activity.imageCar.getVisibility());
      awaitFrame(0, 0, 0);
   }

   @Test
   public void kollisionSwitchSetsAndClearsBit0() throws Exception {
      activity.bluetoothSwitch.setChecked(true);
      activity.kollisionSwitch.setChecked(true);
      // Bit 0 alone gives 1.
      assertEquals(1, DataStructure.data[DataStructure.MODI]);
      assertEquals(View.VISIBLE, activity.imageWall.getVisibility());
      awaitFrame(0, 0, 1);

      activity.kollisionSwitch.setChecked(false);
      assertEquals(0, DataStructure.data[DataStructure.MODI]);
      assertEquals(View.INVISIBLE, activity.imageWall.getVisibility());
      awaitFrame(0, 0, 0);
   }

   @Test
   public void sendLoopKeepsWritingWhileConnected() throws Exception {
      activity.bluetoothSwitch.setChecked(true);
      DataInputStream car = new DataInputStream(shadowOf(BluetoothHandler.connectSocket).getOutputStreamSink());
      // Unconnected, the loop had been sleeping a whole second: wait for its first frame.
      for (int i = 0; i < 200 && car.available() == 0; i++) {
         Thread.sleep(10);
      }
      Thread.sleep(1000);
      // Within one second at least 5 frames (15 bytes) must have been queued, so the loop writes
      // at least one frame every 200 ms while connected.
      assertTrue(car.available() >= 5 * 3);
      byte[] frame = new byte[3];
      for (int i = 0; i < 5; i++) {
         car.readFully(frame);
         // Nothing changes the data here, so every frame must match it byte for byte.
         assertArrayEquals(DataStructure.data, frame);
      }
   }

   @Test
   public void otherPublicCalls() throws Exception {
      // Host.launch bonds exactly one device, so next() takes the HC-05.
      BluetoothDevice hc05 = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next();
      // This is the standard Serial Port Profile UUID. The socket is created but not yet
      // connected, which is why isConnected is false before connect().
      BluetoothHandler.connectSocket = hc05.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
      assertFalse(BluetoothHandler.isConnected());
      BluetoothHandler.connect();
      assertTrue(BluetoothHandler.isConnected());

      activity.bluetoothSwitch.setChecked(true);
      // The input feeder supplies bytes that the app reads from the socket, as if the car had sent
      // them.
      OutputStream fromCar = shadowOf(BluetoothHandler.connectSocket).getInputStreamFeeder();
      fromCar.write(42);
      fromCar.flush();
      assertEquals(42, BluetoothHandler.getRet()[0]);
      // The single fed byte was consumed by the first call, and the test expects 0 from the
      // second.
      assertEquals(0, BluetoothHandler.getRet()[0]);

      // isAdapterEnabled must follow the shadow adapter's enabled state in both directions.
      shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
      assertFalse(BluetoothHandler.isAdapterEnabled());
      shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
      assertTrue(BluetoothHandler.isAdapterEnabled());
   }
}
