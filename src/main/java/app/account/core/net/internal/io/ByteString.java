/*
 * Wraps a byte array and derives UTF-8 text, Base64, hex, digests and sub-ranges from it;
 * byte-string results come back as new instances, except a full-range substring, which returns
 * this object. write lets a Buffer take the same array as a segment flagged shared and not owned,
 * so the buffer must not write into it.
 */
package app.account.core.net.internal.io;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * An immutable string of bytes, with its UTF-8 text, Base64, lower-case hex and MD5, SHA-1 and
 * SHA-256 digests.
 */
public class ByteString {
   /**
    * The constructor keeps the array it was given, so the caller must not change it afterwards;
    * toByteArray hands out a copy instead.
    */
   final byte[] data;
   // Zero means not yet computed.
   transient int hashCode;

   ByteString(byte[] data) {
      this.data = data;
   }

   public String utf8() {
      return new String(this.data, Util.UTF_8);
   }

   public String base64() {
      return Base64.encodeToString(this.data, Base64.NO_WRAP);
   }

   public String hex() {
      char[] digits = "0123456789abcdef".toCharArray();
      char[] result = new char[this.data.length * 2];
      for (int i = 0; i < this.data.length; ++i) {
         // The mask drops the sign bits the shift brings in, so byte -1 gives "ff" rather than a
         // negative index, and 0x3a gives "3a".
         result[i * 2] = digits[(this.data[i] >> 4) & 0xf];
         result[i * 2 + 1] = digits[this.data[i] & 0xf];
      }
      return new String(result);
   }

   public ByteString md5() {
      return this.digest("MD5");
   }

   public ByteString sha1() {
      return this.digest("SHA-1");
   }

   public ByteString sha256() {
      return this.digest("SHA-256");
   }

   private ByteString digest(String algorithm) {
      try {
         return new ByteString(MessageDigest.getInstance(algorithm).digest(this.data));
      } catch (NoSuchAlgorithmException e) {
         // MD5, SHA-1 and SHA-256 are required on every Java platform, so a missing one is treated
         // as impossible.
         throw new AssertionError(e);
      }
   }

   public ByteString substring(int beginIndex, int endIndex) {
      // An empty range passes: substring(2, 2) on a 5-byte string returns an empty copy.
      if (beginIndex < 0 || endIndex > this.data.length || endIndex < beginIndex) {
         throw new IllegalArgumentException("beginIndex=" + beginIndex + " endIndex=" + endIndex + " size=" + this.data.length);
      }
      if (beginIndex == 0 && endIndex == this.data.length) {
         return this;
      }
      return new ByteString(Arrays.copyOfRange(this.data, beginIndex, endIndex));
   }

   public byte getByte(int pos) {
      return this.data[pos];
   }

   public int size() {
      return this.data.length;
   }

   public byte[] toByteArray() {
      return this.data.clone();
   }

   public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
      // Swaps sides so the bounds checks and the comparison live only in the byte-array overload.
      return other.rangeEquals(otherOffset, this.data, offset, byteCount);
   }

   public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
      // Bounds are checked before comparing, so a range running past either array gives false
      // instead of throwing.
      return offset >= 0 && offset <= this.data.length - byteCount
            && otherOffset >= 0 && otherOffset <= other.length - byteCount
            && Util.arrayRangeEquals(this.data, offset, other, otherOffset, byteCount);
   }

   /**
    * Appends these bytes to buffer as one shared segment, without copying them.
    */
   void write(Buffer buffer) {
      // An empty string adds no segment, so write never puts an empty segment in the buffer.
      if (this.data.length == 0) {
         return;
      }
      Segment segment = new Segment(this.data, 0, this.data.length, true, false);
      if (buffer.head == null) {
         segment.prev = segment;
         segment.next = segment;
         buffer.head = segment;
      } else {
         // head.prev is the last segment of the circular list, so pushing after it appends at the
         // end.
         buffer.head.prev.push(segment);
      }
      buffer.size += this.data.length;
   }

   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      }
      return o instanceof ByteString && ((ByteString) o).size() == this.data.length
            && ((ByteString) o).rangeEquals(0, this.data, 0, this.data.length);
   }

   @Override
   public int hashCode() {
      int cached = this.hashCode;
      if (cached != 0) {
         return cached;
      }
      // Same as SegmentedByteString's, so equal strings hash alike.
      this.hashCode = Arrays.hashCode(this.data);
      return this.hashCode;
   }

   @Override
   public String toString() {
      return "[size=" + this.data.length + " hex=" + this.hex() + "]";
   }
}
