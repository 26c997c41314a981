/*
 * Maps two string names to the integer keys 600 and 601, and maps those keys to 2 and 1; any other
 * input gives -1.
 */
package welderex.hub;

import androidx.constraintlayout.core.motion.utils.TypedValues;

public final class MotionKeyMapper {

   static {
      String sceneName = TypedValues.MotionScene.NAME;
   }

   public static int typeFromValue(int type) {
      if (type == 600) {
         return 2;
      } else if (type == 601) {
         return 1;
      }
      return -1;
   }

   public static int keyFromName(String keyName) {
      int key = -1;
      // A switch on a String throws NullPointerException when keyName is null.
      switch (keyName) {
         case "defaultDuration":
            key = 600;
            break;
         case "layoutDuringTransition":
            key = 601;
            break;
      }

      return key;
   }
}
