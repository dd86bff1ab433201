/*
 * Static helpers that ignore every argument and return a fixed default: null typed to whatever the
 * caller expects, the int 0, or nothing at all.
 */
package unnamed;

import kotlin.SinceKotlin;

@SinceKotlin(
   version = "1.2"
)
public class InlineStubs {
   /**
    * T is inferred from the call site, so the null fits any reference type without a cast.
    * Assigning the result to a primitive such as int unboxes null and throws NullPointerException.
    */
   public static <T> T nullTyped(int id) {
      return null;
   }

   public static <T> T nullTypedWide(int id, long start, long end, Object target) {
      return null;
   }

   public static <T> T nullTypedMixed(int id, long value, Object target) {
      return null;
   }

   public static <T> T nullTypedPair(int id, Object first, Object second) {
      return null;
   }

   public static <T> T nullTypedQuad(int id, Object first, Object second, Object third, Object fourth) {
      return null;
   }

   public static <T> T nullTypedObject(Object target) {
      return null;
   }

   public static int zeroInt(int id) {
      return 0;
   }

   public static int zeroIntWide(int id, long start, long end, Object target) {
      return 0;
   }

   public static int zeroIntMixed(int id, long value, Object target) {
      return 0;
   }

   public static int zeroIntPair(int id, Object first, Object second) {
      return 0;
   }

   public static int zeroIntQuad(int id, Object first, Object second, Object third, Object fourth) {
      return 0;
   }

   public static int zeroIntObject(Object target) {
      return 0;
   }

   public static void noopInt(int id) {
   }

   public static void noopObject(Object target) {
   }
}
