/*
 * Publishes motor speeds and directions to an MQTT broker as decimal text messages. The
 * constructor stores the activity and connects right away. The connect result arrives
 * asynchronously and is only logged. publish catches and prints every MqttException instead of
 * throwing it. publishAll sends the four values one topic at a time.
 */
package home.de.multiremote;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

class MyMQTT {
    /**
     * These are topic names, one per motor value, and publishAll pairs each one with its
     * DataStructure field.
     */
    public static final String motorRightSpeedPath = "/car/motorright/speed";
    public static final String motorLeftSpeedPath = "/car/motorleft/speed";
    public static final String motorLeftDirectionPath = "/car/motorleft/direction";
    public static final String motorRightDirectionPath = "/car/motorright/direction";

    MqttAndroidClient client;
    Activity activity;

    MyMQTT(Activity act) {
        activity = act;
        init();
    }

    /**
     * The broker URI is read from the default shared preferences under "mqtt_server", with a
     * built-in fallback. A fresh random client id is generated on each call, so the broker sees a
     * new client every time init runs.
     */
    void init() {
        String clientId = MqttClient.generateClientId();
        client =
                new MqttAndroidClient(activity.getApplicationContext(), PreferenceManager.getDefaultSharedPreferences(activity)
                        .getString("mqtt_server", "tcp://192.168.178.30:1883"),
                        clientId);

        try {
            MqttConnectOptions opt = new MqttConnectOptions();
            // Pins the protocol to MQTT 3.1 instead of letting the client choose a version.
            opt.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1);
            IMqttToken token = client.connect(opt);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // We are connected
                    Log.d("MyApp", "onSuccess");
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    // Something went wrong e.g. connection timeout or firewall problems
                    Log.d("MyApp", "onFailure");
                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the int as its decimal text in UTF-8: 120 becomes the three bytes of "120" and -5
     * becomes "-5". Failures are printed and swallowed, so callers get no signal.
     */
    void publish(int data, String topic) {
        String payload = "" + data;
        try {
            byte[] encodedPayload = payload.getBytes("UTF-8");
            MqttMessage message = new MqttMessage(encodedPayload);
            client.publish(topic, message);
        } catch (MqttException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current wheel speeds and directions, which JoystickListener keeps in these
     * DataStructure fields. DataStructure.data is not read here.
     */
    void publishAll() {
        publish(DataStructure.DIRECTIONRECHTS, motorRightDirectionPath);
        publish(DataStructure.DIRECTIONLINKS,motorLeftDirectionPath);
        publish(DataStructure.FAHRRECHTS, motorRightSpeedPath);
        publish(DataStructure.FAHRLINKS, motorLeftSpeedPath);
    }
}
