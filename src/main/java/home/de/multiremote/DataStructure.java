/*
 * Static state shared through class fields: a three-byte array indexed by FAHR, LENK and MODI,
 * plus per-wheel speeds and direction flags.
 */
package home.de.multiremote;

class DataStructure {
   static byte[] data = {0,0,0};

   static int FAHR  = 1;
   static int LENK = 0;
   static int MODI = 2;

   static int AUTONOM = 1;
   static int KOLISION = 0;
   static int RECORD = 2;

   static int FAHRRECHTS = 0;
   static int FAHRLINKS = 0;

   static  int DIRECTIONLINKS = 0;
   static int DIRECTIONRECHTS = 0;
   static boolean LEFTCIRCLE;

}
