package home.de.multiremote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Set;

/**
 * The host's part of starting the app under Robolectric: Paho's MqttService to bind, the car's HC-05
 * bonded in the shadow Bluetooth adapter, and the broker setting pointed at mosquitto on this machine.
 */
class Host {
   static ActivityController<MainActivity> controller;

   static MainActivity launch() throws InterruptedException {
      // A new app process starts with the static state as the code declares it, and without the
      // previous test's send loop.
      if (controller != null) {
         controller.get().sendDataThread.interrupt();
      }
      DataStructure.data = new byte[]{0, 0, 0};
      DataStructure.FAHRLINKS = DataStructure.FAHRRECHTS = 0;
      DataStructure.DIRECTIONLINKS = DataStructure.DIRECTIONRECHTS = 0;
      BluetoothHandler.connectSocket = null;
      BluetoothHandler.outStream = null;
      BluetoothHandler.inStream = null;

      Application app = RuntimeEnvironment.getApplication();
      PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("mqtt_server", "tcp://127.0.0.1:1883").commit();
      shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
            Robolectric.buildService(MqttService.class).create().get().onBind(new Intent(app, MqttService.class)));
      BluetoothDevice car = ShadowBluetoothDevice.newInstance("98:D3:31:00:00:01");
      shadowOf(car).setName("HC-05");
      shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(car));

      controller = Robolectric.buildActivity(MainActivity.class).setup();
      MainActivity activity = controller.get();
      for (int i = 0; i < 250 && !activity.joystickListener.mqtt.client.isConnected(); i++) {
         Thread.sleep(20);
         shadowOf(Looper.getMainLooper()).idle();
      }
      return activity;
   }
}
