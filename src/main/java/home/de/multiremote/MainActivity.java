/*
 * Runs a landscape remote-control screen with two joystick circles, mode switches, a record button
 * and a Bluetooth switch. onCreate binds the views, centres each small circle over its big one and
 * attaches one JoystickListener to both big circles. It then builds and starts a background thread
 * that keeps writing DataStructure.data over Bluetooth. The button and switch handlers flip bits
 * in the MODI byte of that same static array and write it at once, so the UI thread and the send
 * thread both use one shared array. transferData must run before setListeners, because
 * setListeners starts the thread that transferData creates.
 */
package home.de.multiremote;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import home.de.multiremote.Helper.MyPoint;

import java.io.IOException;

public class MainActivity extends Activity {
    /**
     * The small circles are positioned over the centres of the big ones, and the big ones receive
     * the touch events.
     */
    View circleLeft, circleRight;
    View circleBigL, circleBigR;
    Switch autonomSwitch, kollisionSwitch, bluetoothSwitch;
    Button recordBtn;
    TextView textView1, textView2;
    View draw;
    JoystickListener joystickListener;
    /**
     * Assigned in transferData, started at the end of setListeners and interrupted in onDestroy.
     */
    Thread sendDataThread;
    MainActivity activity;
    Button imageCar, imageBluetooth, imageWall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        //---------------------------------
        //view ids referenzieren
        //--------------------------------
        circleRight = findViewById(R.id.circleRight);
        circleLeft = findViewById(R.id.circleLeft);
        circleBigL = findViewById(R.id.bigcircleLeft);
        circleBigR = findViewById(R.id.bigcircleRight);

        autonomSwitch = findViewById(R.id.autonomSwitch);
        kollisionSwitch = findViewById(R.id.kollisionSwitch);
        bluetoothSwitch = findViewById(R.id.bluetoothSwitch);
        recordBtn = findViewById(R.id.recordBtn);
        // The tag holds the record button's state; starting at "stop" makes the first click take
        // the recording branch.
        recordBtn.setTag("stop");
        imageCar = findViewById(R.id.imageCar);
        imageBluetooth = findViewById(R.id.imageBth);
        imageWall = findViewById(R.id.imageWall);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);

        //--------------------------------
        // Landscape
        //--------------------------------
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //--------------------------------
        // klein jouy in mitte der bigcircles postitionern
        //--------------------------------
        placeInTheMiddle();

        //--------------------------------
        // Joystick Listener setzen
        //--------------------------------
        joystickListener = new JoystickListener(this);
        // The same listener instance handles touches on both big circles.
        circleBigL.setOnTouchListener(joystickListener);
        circleBigR.setOnTouchListener(joystickListener);

        //--------------------------------
        // Daten initialisieren, Sendethread und Listener anlegen
        //--------------------------------
        new DataStructure();
        // transferData only builds the thread and setListeners starts it, so swapping these two
        // calls would make sendDataThread.start() run on null.
        transferData();
        setListeners();
    }

    /**
     * Hides all three status images, shows the Bluetooth image if a connection already exists,
     * wires the handlers and finally starts the send thread.
     */
    private void setListeners() {
        //Statusbilder ausblenden
        imageWall.setVisibility(View.INVISIBLE);
        imageBluetooth.setVisibility(View.INVISIBLE);
        imageCar.setVisibility(View.INVISIBLE);
        // Any exception from the connection check is ignored, which leaves the switch off and the
        // Bluetooth image hidden.
        try {
            if (BluetoothHandler.isConnected()) {
                bluetoothSwitch.setChecked(true);
                imageBluetooth.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            //OK
        }
        // Each click toggles the tag, sets or clears a bit in the MODI byte, swaps the icon and
        // animation, and then writes the whole array right away instead of waiting for the next
        // pass of the send loop.
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch is chosen by comparing the tag string, not by any separate flag.
                if (recordBtn.getTag().equals("stop")) {
                    recordBtn.setTag("record");

                    //Flag setzen
                    DataStructure.data[DataStructure.MODI] = (byte) (DataStructure.data[DataStructure.MODI] | (1 << DataStructure.RECORD));

                    recordBtn.setBackgroundResource(R.drawable.stop_64);
                    Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                    recordBtn.startAnimation(startAnimation);
                } else {
                    recordBtn.setTag("stop");

                    //Flag löschen
                    DataStructure.data[DataStructure.MODI] = (byte) (DataStructure.data[DataStructure.MODI] & ~4);

                    recordBtn.setBackgroundResource(R.drawable.record_64);
                    Animation stopAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                    recordBtn.startAnimation(stopAnim);
                }
                BluetoothHandler.write(DataStructure.data);
            }
        });

        // Checking sets the AUTONOM bit and shows the car image, while unchecking masks the byte
        // with ~2 and hides it; either way the full array is written immediately.
        autonomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //setzten
                    DataStructure.data[DataStructure.MODI] =(byte) (DataStructure.data[DataStructure.MODI] | (1 << DataStructure.AUTONOM));
                    imageCar.setVisibility(View.VISIBLE);
                } else {
                    //löschen
                    DataStructure.data[DataStructure.MODI] = (byte) (DataStructure.data[DataStructure.MODI] & ~2);
                    imageCar.setVisibility(View.INVISIBLE);
                }
                BluetoothHandler.write(DataStructure.data);
            }
        });
        // Checking sets the KOLISION bit and shows the wall image, while unchecking masks the byte
        // with ~1 and hides it, followed by an immediate write.
        kollisionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //setzten
                    DataStructure.data[DataStructure.MODI] = (byte) (DataStructure.data[DataStructure.MODI] | (1 << DataStructure.KOLISION));
                    imageWall.setVisibility(View.VISIBLE);
                } else {
                    //löschen
                    DataStructure.data[DataStructure.MODI] =(byte)( DataStructure.data[DataStructure.MODI] & ~1);
                    imageWall.setVisibility(View.INVISIBLE);
                }
                BluetoothHandler.write(DataStructure.data);
            }
        });
        // Calling setChecked(false) from inside this listener changes the state, so Android calls
        // this listener again with isChecked false and the disconnect branch runs.
        bluetoothSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // The status text returned here is kept only so it can be shown if the
                    // connection check throws.
                    String conStatus = BluetoothHandler.initBluetooth();
                    try {
                        if (BluetoothHandler.isConnected()) {
                            imageBluetooth.setVisibility(View.VISIBLE);
                        } else {
                            bluetoothSwitch.setChecked(false);
                        }
                    } catch (Exception ex) {
                        // A plain false from isConnected unchecks silently; only a thrown
                        // exception shows the status text from initBluetooth.
                        bluetoothSwitch.setChecked(false);
                        Toast toast = Toast.makeText(MainActivity.this, conStatus, Toast.LENGTH_LONG);
                        toast.show();
                    }
                } else {
                    // A failed disconnect is reported by a toast, but the check below still runs,
                    // so the image is hidden only once isConnected reports false.
                    try {
                        BluetoothHandler.disconnect();
                    } catch (IOException e) {
                        Toast toast = Toast.makeText(MainActivity.this, "Bluetooth Verbindung konnte nicht deaktiviert werden", Toast.LENGTH_LONG);
                        toast.show();
                        e.printStackTrace();
                    }
                    try {
                        if(!BluetoothHandler.isConnected()){
                            imageBluetooth.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception ex) {
                        //ok
                    }
                }
            }
        });
        // Starts the loop built in transferData, so sendDataThread must already be assigned at
        // this point.
        sendDataThread.start();
    }

    @Override
    protected void onDestroy() {
        // Ends the send loop, which would otherwise outlive this activity.
        sendDataThread.interrupt();
        super.onDestroy();
    }

    /**
     * Only creates the thread without starting it. While connected it writes the array every 100
     * ms, roughly ten times a second; otherwise it checks the connection again every 1000 ms.
     */
    void transferData() {
        sendDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs until onDestroy interrupts it, and this thread holds the
                // JoystickListener.class lock until then. Other code synchronized on that class
                // waits meanwhile.
                synchronized (JoystickListener.class) {
                    while (true) {
                        // The connection is checked again on each pass, so toggling the Bluetooth
                        // switch changes the loop's rate without restarting the thread.
                        if (BluetoothHandler.isConnected()) {
                            BluetoothHandler.write(DataStructure.data);
                            // An interrupt ends the loop.
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                return;
                            }
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Positioning is deferred with post so that it runs after layout, once getWidth and getHeight
     * are no longer zero. Example: a big circle at x 100 with width 300 and a small circle of
     * width 100 gives 100 + 150 - 50 = 200, putting the small circle's centre at 250, the big
     * circle's centre.
     */
    void placeInTheMiddle() {
        //---------------------------------------------
        // Links
        //---------------------------------------------
        circleBigL.post(new Runnable() {
            @Override
            public void run() {
                //----------------------------------------------------
                // Abstand der kleinen Kreise zu Mitte der großen
                //----------------------------------------------------
                circleLeft.setX(circleBigL.getX() + circleBigL.getWidth() / 2 - circleLeft.getWidth() / 2);
                circleLeft.setY(circleBigL.getY() + circleBigL.getHeight() / 2 - circleLeft.getHeight() / 2);
            }
        });

        //---------------------------------------------
        // Rechts
        //---------------------------------------------
        circleBigR.post(new Runnable() {
            @Override
            public void run() {
                //----------------------------------------------------
                // Abstand der kleinen Kreise zu Mitte der großen
                //----------------------------------------------------
                circleRight.setX(circleBigR.getX() + circleBigR.getWidth() / 2 - circleRight.getWidth() / 2);
                circleRight.setY(circleBigR.getY() + circleBigR.getHeight() / 2 - circleRight.getHeight() / 2);
            }
        });
    }


    /**
     * Returns the top-left position that centres circleLeft over circleBigL, the same value
     * placeInTheMiddle sets, as a new point on each call. Widths are ints, so halves truncate: a
     * width of 301 contributes 150.
     */
    MyPoint getMiddleLeft() {
        return new MyPoint(circleBigL.getX() + circleBigL.getWidth() / 2 - circleLeft.getWidth() / 2
                , circleBigL.getY() + circleBigL.getHeight() / 2 - circleLeft.getHeight() / 2);
    }

    /**
     * Right-hand counterpart of getMiddleLeft, using circleBigR and circleRight.
     */
    MyPoint getMiddleRight() {
        return new MyPoint(circleBigR.getX() + circleBigR.getWidth() / 2 - circleRight.getWidth() / 2
                , circleBigR.getY() + circleBigR.getHeight() / 2 - circleRight.getHeight() / 2);
    }


    /**
     * Shifts a touch x left by a quarter of draw's width: a width of 800 and EventX 500 give 300.
     */
    int calculateMiddleX(int EventX) {
        return EventX - draw.getWidth() / 4;
    }

    /**
     * Adds half of draw's height to a touch y: a height of 600 and EventY -50 give 250.
     */
    int calculateMiddleY(int EventY) {
        return (draw.getHeight() / 2) + EventY;
    }

    /**
     * Single-axis forms of getMiddleLeft and getMiddleRight that use the same formula without
     * allocating a point.
     */
    float getMiddleXLeft() {
        return circleBigL.getX() + circleBigL.getWidth() / 2 - circleLeft.getWidth() / 2;
    }

    float getMiddleXRight() {
        return circleBigR.getX() + circleBigR.getWidth() / 2 - circleRight.getWidth() / 2;
    }

    float getMiddleYLeft() {
        return circleBigL.getY() + circleBigL.getHeight() / 2 - circleLeft.getHeight() / 2;
    }

    float getMiddleYRight() {
        return circleBigR.getY() + circleBigR.getHeight() / 2 - circleRight.getHeight() / 2;
    }

    /**
     * Height of the small right circle in pixels, which is zero before layout.
     */
    int getCircleRightSize() {
        return circleRight.getHeight();
    }
}
