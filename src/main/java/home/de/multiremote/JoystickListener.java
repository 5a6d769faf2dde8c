/*
 * Turns touches on two joystick pads into wheel speeds and publishes them over MyMQTT. For each
 * pointer, handleTouch picks the left or right knob, recenters it on release, or, if the point
 * lies inside the pad, moves the knob and derives that wheel's speed from y via calculateFahrt.
 * Results go into the static DataStructure fields, and publishAll is sent at most once per 100 ms,
 * tracked in timer. LEFTCIRCLE must be set before calculateFahrt runs, since it decides which
 * direction flag is written.
 */
package home.de.multiremote;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import home.de.multiremote.Helper.MyPoint;

import java.util.Date;

public class JoystickListener implements View.OnTouchListener{

   MainActivity activity;
   int radiusSmall;
   MyMQTT mqtt;
   long timer;

   JoystickListener(MainActivity mainActivity){
      timer = new Date().getTime();
      activity = mainActivity;
      // Uses circleLeft's current width, so the view must already be laid out for this to be
      // nonzero.
      radiusSmall = activity.circleLeft.getWidth()/2;
      mqtt = new MyMQTT(activity);
   }


   void handleTouch(MotionEvent m,View view) {
      boolean left;
      boolean reset = false;

      int pointerCount = m.getPointerCount();

      for (int i = 0; i < pointerCount; ++i) {
         float x = m.getX(i);
         float y = m.getY(i);
         // The action belongs to the whole event, so it is the same for every pointer in this
         // loop.
         int maskedAction = m.getActionMasked();


         activity.draw = view;
         //check right circle
         if (view.getId() == activity.circleBigR.getId()) {
            activity.draw = activity.circleRight;
            left = false;
            x = activity.circleBigR.getX() + x - (activity.circleRight.getWidth() / 4);
         } else {
            activity.draw = activity.circleLeft;
            left = true;
         }
         // Read by calculateFahrt to choose between the left and right direction flags.
         DataStructure.LEFTCIRCLE = left;

         switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
               break;
            // reset stays true for the remaining pointers of this event, so none of them moves a
            // knob.
            case MotionEvent.ACTION_UP:
               setResetPoint(left,m);
               reset = true;
               break;
            case MotionEvent.ACTION_POINTER_DOWN:
               break;
            // Recenters without setting reset, so the move branch below still runs for this
            // pointer if it lies inside the pad.
            case MotionEvent.ACTION_POINTER_UP:
               setResetPoint(left,m);
               break;
         }
         if (ifCircleBoard(left ? activity.circleBigL : activity.circleBigR, new MyPoint(x, y))) {
            if (!reset) {
               activity.draw.setX(activity.calculateMiddleX((int) x));
               activity.draw.setY(activity.calculateMiddleY((int) y));

               if(left){
                  DataStructure.FAHRLINKS = calculateFahrt((int)y);
               }
               else {
                  DataStructure.FAHRRECHTS = calculateFahrt((int)y);
               }

               long actual = new Date().getTime();
               // Throttles publishing: moves within 100 ms of the last publish only update the
               // fields.
               if(actual - timer > 100){
                  timer = actual;
                  mqtt.publishAll();
               }
            }
         }
      }
   }

   @Override
   public boolean onTouch(View view, MotionEvent motionEvent) {

         handleTouch(motionEvent,view);
      // Returning true consumes the event so the view keeps receiving the rest of the gesture.
      return true;
   }


   /**
    * Maps a y position to a speed in two bands with a dead zone between them. Example: 400 gives
    * 2*400-100 = 700 and direction 0 (left) or 1 (right); 200 gives 1100-400-100 = 600 and
    * direction 1 (left) or 0 (right); 300 matches neither band, returns 0 and leaves both
    * directions unchanged.
    */
   int calculateFahrt(int value){
      int fahrt = 0;
      activity.textView1.setText(" value:" + value);

      if(value > 350){
         fahrt = (2 * value) - 100;
         if(DataStructure.LEFTCIRCLE){
            DataStructure.DIRECTIONLINKS = 0;
         }
         else{
            DataStructure.DIRECTIONRECHTS = 1;
         }
      }
      if(value <= 250){
         fahrt = 1100 - (2 * value) - 100;
         if(DataStructure.LEFTCIRCLE){
            DataStructure.DIRECTIONLINKS = 1;
         }
         else{
            DataStructure.DIRECTIONRECHTS = 0;
         }
      }
      showDriveDataValue(value,fahrt);
      return fahrt;
   }

   int calculateMotionValue(int value , boolean lenk){
      // Scales the position to 0..254 over the left pad's width; with width 500, value 250 gives
      // 127, and with lenk set the low byte is inverted to 128.
      int erg = (value *254) / activity.circleBigL.getWidth();
      Log.v("Debug","bevor inversion: " + erg + " In byte: "+ (byte)erg);

      if(lenk){
         erg = (~erg) & 0xFF;
      }
      Log.v("Debug","After inversion: " + erg + " In byte: "+ (byte)erg);

      return erg;
   }

   /**
    * Returns false when the point is farther than the pad's radius from the pad's middle; with
    * offsets 30 and 40 the distance is 50, inside a pad 120 wide.
    */
   boolean ifCircleBoard(View viewBig, MyPoint pointMiddleSmall){
      boolean ret = true;

      int radiusBig = viewBig.getWidth()/2;

      MyPoint pointMiddleBig = new MyPoint().calculateMiddlePoint(viewBig, activity.circleBigR);

      float bigToSmallX;
      float bigToSmallY;

      if (pointMiddleBig.x > pointMiddleSmall.x)
         bigToSmallX = pointMiddleBig.x - pointMiddleSmall.x;
      else
         bigToSmallX = pointMiddleSmall.x - pointMiddleBig.x;

      if (pointMiddleBig.y > pointMiddleSmall.y)
         bigToSmallY = pointMiddleBig.y - pointMiddleSmall.y;
      else
         bigToSmallY = pointMiddleSmall.y - pointMiddleBig.y;


      float hypotenuse = (float) Math.sqrt((Math.pow(bigToSmallX,2f) + Math.pow(bigToSmallY,2f)));
      if(hypotenuse > radiusBig)
         ret = false;

      return ret;
   }

   /**
    * Zeroes only the released wheel, publishes 0 on that wheel's topic, then sends the full state.
    */
   void setResetPoint(boolean circleLeft, MotionEvent m){


      if(circleLeft){
         activity.draw.setX(activity.getMiddleXLeft());
         activity.draw.setY(activity.getMiddleYLeft());
         DataStructure.FAHRLINKS = 0;
         mqtt.publish(0 ,MyMQTT.motorLeftSpeedPath);
      }
      else{
         activity.draw.setX(activity.getMiddleXRight());
         activity.draw.setY(activity.getMiddleYRight());
         DataStructure.FAHRRECHTS = 0;
         mqtt.publish(0 ,MyMQTT.motorRightSpeedPath);

      }
      mqtt.publishAll();
   }

   /**
    * Recenters the knob and clears the command bytes: the left pad also zeroes both wheel speeds
    * and publishes 0 to both motors.
    */
   void setResetPoint(boolean circleLeft){
      if(circleLeft) {
         activity.draw.setX(activity.getMiddleXLeft());
         activity.draw.setY(activity.getMiddleYLeft());
         DataStructure.data[DataStructure.LENK] = 0;
         DataStructure.FAHRLINKS = 0;
         DataStructure.FAHRRECHTS = 0;
         mqtt.publish(0 ,MyMQTT.motorLeftSpeedPath);
         mqtt.publish(0 ,MyMQTT.motorRightSpeedPath);
      }
      else{
         activity.draw.setX(activity.getMiddleXRight());
         activity.draw.setY(activity.getMiddleYRight());
         DataStructure.data[DataStructure.FAHR] = 0;
      }
      activity.textView1.setText("data Fahr:" + DataStructure.data[DataStructure.FAHR]);
      activity.textView2.setText("data Lenk:" + DataStructure.data[DataStructure.LENK]);
   }

   void showDriveData(){
      activity.textView1.setText("Linker Rad:" + DataStructure.FAHRLINKS);
      activity.textView2.setText("Rechter Rad:" + DataStructure.FAHRRECHTS);
   }
   void showDriveData2(){
      activity.textView1.setText("Linker Rad value:" + DataStructure.FAHRLINKS);
      activity.textView2.setText("Rechter Rad:" + DataStructure.FAHRRECHTS);
   }
   void showDriveDataValue(int value, int fahrt){
      activity.textView1.setText("value:" + value);
      activity.textView2.setText("Rechter direction:" + DataStructure.DIRECTIONRECHTS);
   }
}
