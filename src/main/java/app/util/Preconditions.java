/*
 * Small static helpers for three-way comparison of numbers, null-tolerant equality and argument
 * checks that throw on null or non-positive input. A shared predicate reuses the equality helper.
 */
package app.util;

import io.reactivex.functions.BiPredicate;

public final class Preconditions {
   /**
    * A single shared instance, usable wherever a BiPredicate is needed to test equality with
    * objectsEqual semantics.
    */
   static final BiPredicate<Object, Object> IDENTITY = new Preconditions.IdentityFunction();

   public static int compareInts(int first, int second) {
      int result;
      // Comparing explicitly instead of subtracting avoids wraparound:
      // compareInts(Integer.MIN_VALUE, 1) returns -1, whereas MIN_VALUE - 1 would overflow to a
      // positive number.
      if(first < second) {
         result = -1;
      } else if(first > second) {
         result = 1;
      } else {
         result = 0;
      }

      return result;
   }

   public static int compareLongs(long first, long second) {
      int result;
      if(first < second) {
         result = -1;
      } else if(first > second) {
         result = 1;
      } else {
         result = 0;
      }

      return result;
   }

   public static boolean objectsEqual(Object first, Object second) {
      boolean result;
      // Returns true for the same reference, including both null. If first is null and second is
      // not, it returns false. Otherwise the result comes from first.equals.
      if(first != second && (first == null || !first.equals(second))) {
         result = false;
      } else {
         result = true;
      }

      return result;
   }

   public static <T> T requireNonNull(T object, String message) {
      if(object == null) {
         throw new NullPointerException(message);
      } else {
         return object;
      }
   }

   public static int checkPositive(int value, String name) {
      // Zero is rejected as well: checkPositive(0, "count") throws with the message "count > 0
      // required but it was 0".
      if(value <= 0) {
         throw new IllegalArgumentException(name + " > 0 required but it was " + value);
      } else {
         return value;
      }
   }

   static final class IdentityFunction implements BiPredicate<Object, Object> {
      @Override
      public boolean test(Object first, Object second) {
         return objectsEqual(first, second);
      }
   }
}
