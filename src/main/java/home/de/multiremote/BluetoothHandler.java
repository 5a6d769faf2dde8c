/*
 * Holds one static RFCOMM connection to a paired Bluetooth device and wraps it for the rest of the
 * app. initBluetooth must run first: it finds the bonded device by name, opens the socket and sets
 * the stream fields that write and getRet use. The other methods act on that shared socket;
 * isConnected, disconnect and write catch their exceptions, while connect and getRet let them
 * propagate.
 */
package home.de.multiremote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothHandler {
   /**
    * Shared static state, null until initBluetooth succeeds, so every caller works on the same
    * socket and streams.
    */
   static OutputStream outStream = null;
   static InputStream inStream = null;
   static BluetoothSocket connectSocket;

   public static String initBluetooth() {
      BluetoothDevice car = null;
      BluetoothAdapter Adapter = BluetoothAdapter.getDefaultAdapter();
      Set<BluetoothDevice> pairedDevices = Adapter.getBondedDevices();

      // Takes the first bonded device whose name matches; if none does, car stays null, the socket
      // call below throws, and the catch turns that into the returned error text.
      for (BluetoothDevice btd : pairedDevices) {
         if ("HC-05".equals(btd.getName())) {
            car = btd;
            break;
         }
      }

      String ret;
      try {
//Connection

         UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); //Standard SerialPortService ID
         connectSocket = car.createRfcommSocketToServiceRecord(uuid);
         // Blocks until the link is up or the attempt fails.
         connectSocket.connect();
//Create I/O streams for connection
         outStream = new DataOutputStream(connectSocket.getOutputStream());
         inStream = new DataInputStream(connectSocket.getInputStream());
         ret = "Connection to car established...";
      } catch (Exception e) {
         ret = "Error connecting to car:\n" + e;
      }

      return ret;
   }

   public static boolean isConnected() {
      try {
         // Before initBluetooth the socket is null; the resulting exception is caught and reported
         // as not connected.
         return connectSocket.isConnected();
      } catch (Exception e) {
         return false;
      }
   }

   public static boolean isAdapterEnabled() {
      BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

      if(!bluetoothAdapter.isEnabled()){
         return false;
      }
      else{
         return true;
      }
   }

   public static void connect() throws IOException {
      connectSocket.connect();
   }

   public static void disconnect() throws IOException {
      try {
         connectSocket.close();
      }
      catch (Exception e){

      }
   }

   public static void write(byte[] data ){
      try {
         outStream.write(data);
      }
      catch (Exception e){
      }
   }

   /**
    * Reads at most one byte and only when some are already buffered, so it does not block; with
    * nothing to read it returns a one-byte array holding 0, the same as a received zero byte.
    */
   public static byte[] getRet() throws Exception {
      byte[] ret = new byte[1];
      int bytesAvailable = inStream.available();
      if (bytesAvailable > 0)
      {

         try {
            inStream.read(ret);
         }
         catch (Exception e){

         }
      }
      return ret;
   }
}
