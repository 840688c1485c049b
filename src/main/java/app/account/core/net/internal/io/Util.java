/*
 * Static helpers for byte-range comparison, bounds checking, byte-order reversal and throwing
 * checked throwables without declaring them.
 */
package app.account.core.net.internal.io;

import java.nio.charset.Charset;

final class Util {
   public static final Charset UTF_8 = Charset.forName("UTF-8");

   public static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
      // Neither array is bounds-checked, so callers must make sure both ranges fit, or an
      // ArrayIndexOutOfBoundsException escapes.
      for(int i = 0; i < byteCount; ++i) {
         if (a[i + aOffset] != b[i + bOffset]) {
            return false;
         }
      }

      return true;
   }

   public static void checkOffsetAndCount(long size, long offset, long byteCount) {
      // ORing offset and byteCount is negative if either one is. Example: size 10, offset 8 and
      // byteCount 3 fail because only 2 bytes remain.
      if ((offset | byteCount) < 0L || offset > size || size - offset < byteCount) {
         throw new ArrayIndexOutOfBoundsException(String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
      }
   }

   public static int reverseBytes(int i) {
      // Swaps byte order, so 0x11223344 becomes 0x44332211.
      return (i & 0xFF000000) >>> 24 | (i & 16711680) >>> 8 | (i & '\uff00') << 8 | (i & 255) << 24;
   }

   public static short reverseBytes(short s) {
      int i = s & '\uffff';
      return (short)((i & 255) << 8 | (i & '\uff00') >>> 8);
   }

   public static void sneakyRethrow(Throwable t) {
      sneakyThrow(t);
   }

   // Throws any throwable without declaring it, relying on generic type erasure.
   private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
      throw (T) t;
   }
}
