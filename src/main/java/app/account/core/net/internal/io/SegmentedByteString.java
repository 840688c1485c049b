/*
 * Gives a read-only view of the first byteCount bytes of a Buffer's segment chain without copying
 * them. The constructor stores each segment's backing array and, in directory, the cumulative end
 * offsets and start positions. Single-byte reads binary-search the end offsets to find the
 * segment, then translate the position into that array. Comparison, hashing, toByteArray and write
 * walk the segments in order, while text, digest, substring and toString first copy everything
 * into a flat ByteString.
 */
package app.account.core.net.internal.io;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {
   final transient byte[][] segments;
   // Cumulative end offsets of the segments, followed by each segment's start position in its data array.
   final transient int[] directory;

   /**
    * Works in two passes: the first counts the segments needed and the second fills segments and
    * directory. Example: segments with 5, 4 and 6 readable bytes and byteCount 12 give end offsets
    * 5, 9 and 12, where the last is clamped from 15.
    */
   SegmentedByteString(Buffer buffer, int byteCount) {
      super(null);
      Util.checkOffsetAndCount(buffer.size, 0L, byteCount);
      Segment s = buffer.head;
      int offset = 0;
      int totalSize = 0;
      int segmentsCount = 0;

      while(totalSize < byteCount) {
         int limit = s.limit;
         int pos = s.pos;
         // An empty segment would repeat an end offset and break the strictly increasing order the
         // binary search needs.
         if (limit == pos) {
            throw new AssertionError("s.limit == s.pos");
         }

         totalSize += limit - pos;
         ++segmentsCount;
         s = s.next;
      }

      this.segments = new byte[segmentsCount][];
      this.directory = new int[segmentsCount * 2];
      s = buffer.head;
      int index = 0;

      while(offset < byteCount) {
         this.segments[index] = s.data;
         int limit = s.limit;
         int segmentPos = s.pos;
         offset += limit - segmentPos;
         if (offset > byteCount) {
            offset = byteCount;
         }

         this.directory[index] = offset;
         this.directory[this.segments.length + index] = segmentPos;
         // Flags the segment as shared, since its array is now also referenced from here.
         s.shared = true;
         ++index;
         s = s.next;
      }

   }

   /**
    * Searches the end offsets for pos + 1, where an exact hit is that segment and otherwise the
    * insertion point is. With ends 5, 9 and 12, pos 4 finds 5 at index 0, while pos 5 misses 6 and
    * gets insertion point 1.
    */
   private int segmentIndex(int pos) {
      int i = Arrays.binarySearch(this.directory, 0, this.segments.length, pos + 1);
      return i >= 0 ? i : ~i;
   }

   /**
    * Copies all bytes into a flat ByteString, so each delegating call below makes a fresh copy.
    */
   private ByteString materialize() {
      return new ByteString(this.toByteArray());
   }

   @Override
   public String utf8() {
      return this.materialize().utf8();
   }

   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      }
      if (o instanceof ByteString) {
         ByteString byteString = (ByteString)o;
         // Sizes are compared first so rangeEquals only runs on equal lengths, and a plain
         // ByteString with the same bytes counts as equal.
         if (byteString.size() == this.size() && this.rangeEquals(0, byteString, 0, this.size())) {
            return true;
         }
      }

      return false;
   }

   @Override
   public byte getByte(int pos) {
      Util.checkOffsetAndCount(this.directory[this.segments.length - 1], pos, 1L);
      int segment = this.segmentIndex(pos);
      int segmentOffset;
      if (segment == 0) {
         segmentOffset = 0;
      } else {
         segmentOffset = this.directory[segment - 1];
      }

      // Subtracts the segment's first logical offset and adds its start position, so with ends 5,
      // 9 and 12, pos 7 reads index 2 past segment 1's start.
      return this.segments[segment][pos - segmentOffset + this.directory[this.segments.length + segment]];
   }

   @Override
   public int hashCode() {
      // Zero means not yet computed, so a content hash that is really zero is recomputed on every
      // call.
      int cached = this.hashCode;
      if (cached != 0) {
         return cached;
      } else {
         int segmentCount = this.segments.length;
         int pos = 0;
         int hashCode = 1;

         for(int s = 0; s < segmentCount; ++s) {
            byte[] segment = this.segments[s];
            int segmentStart = this.directory[segmentCount + s];
            int segmentOffset = this.directory[s];

            int segmentPos;
            // Covers the segment's byte count from its start position, giving the same 31-based
            // hash as the flat array.
            for(segmentPos = segmentStart; segmentPos < segmentOffset - pos + segmentStart; ++segmentPos) {
               hashCode = hashCode * 31 + segment[segmentPos];
            }

            pos = segmentOffset;
         }

         this.hashCode = hashCode;
         return hashCode;
      }
   }

   @Override
   public String base64() {
      return this.materialize().base64();
   }

   @Override
   public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
      if (offset >= 0 && offset <= this.size() - byteCount) {
         int s = this.segmentIndex(offset);

         while(byteCount > 0) {
            int segmentOffset;
            if (s == 0) {
               segmentOffset = 0;
            } else {
               segmentOffset = this.directory[s - 1];
            }

            // The step is the lesser of the bytes left to compare and the bytes left in segment s.
            // With ends 5, 9 and 12, offset 3 and count 6 give steps of 2 and then 4.
            int stepSize = Math.min(byteCount, segmentOffset + (this.directory[s] - segmentOffset) - offset);
            if (!other.rangeEquals(otherOffset, this.segments[s], offset - segmentOffset + this.directory[this.segments.length + s], stepSize)) {
               return false;
            }

            offset += stepSize;
            otherOffset += stepSize;
            byteCount -= stepSize;
            ++s;
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
      if (offset >= 0 && offset <= this.size() - byteCount && otherOffset >= 0 && otherOffset <= other.length - byteCount) {
         int s = this.segmentIndex(offset);

         while(byteCount > 0) {
            int segmentOffset;
            if (s == 0) {
               segmentOffset = 0;
            } else {
               segmentOffset = this.directory[s - 1];
            }

            int stepSize = Math.min(byteCount, segmentOffset + (this.directory[s] - segmentOffset) - offset);
            if (!Util.arrayRangeEquals(this.segments[s], offset - segmentOffset + this.directory[this.segments.length + s], other, otherOffset, stepSize)) {
               return false;
            }

            offset += stepSize;
            otherOffset += stepSize;
            byteCount -= stepSize;
            ++s;
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public ByteString md5() {
      return this.materialize().md5();
   }

   @Override
   public ByteString sha1() {
      return this.materialize().sha1();
   }

   @Override
   public int size() {
      return this.directory[this.segments.length - 1];
   }

   @Override
   public ByteString substring(int beginIndex, int endIndex) {
      return this.materialize().substring(beginIndex, endIndex);
   }

   @Override
   public ByteString sha256() {
      return this.materialize().sha256();
   }

   @Override
   public byte[] toByteArray() {
      // segmentPos tracks where the next slice goes in result, and offset holds each segment's
      // start position.
      byte[] result = new byte[this.directory[this.segments.length - 1]];
      int segmentCount = this.segments.length;
      int offset = 0;
      int segmentPos = offset;

      for(int s = 0; s < segmentCount; ++s) {
         offset = this.directory[segmentCount + s];
         int nextOffset = this.directory[s];
         System.arraycopy(this.segments[s], offset, result, segmentPos, nextOffset - segmentPos);
         segmentPos = nextOffset;
      }

      return result;
   }

   @Override
   public String hex() {
      return this.materialize().hex();
   }

   @Override
   public String toString() {
      return this.materialize().toString();
   }

   @Override
   void write(Buffer buffer) {
      int segmentCount = this.segments.length;
      int pos = 0;

      int segmentPos;
      for(segmentPos = 0; segmentPos < segmentCount; ++segmentPos) {
         int segmentOffset = this.directory[segmentCount + segmentPos];
         int nextSegmentOffset = this.directory[segmentPos];
         // Wraps the same array from the segment's start to start plus its byte count, without
         // copying.
         Segment segment = new Segment(this.segments[segmentPos], segmentOffset, segmentOffset + nextSegmentOffset - pos, true, false);
         Segment head = buffer.head;
         // The buffer's segments form a ring: an empty buffer gets this segment linked to itself,
         // and otherwise it is pushed onto the tail, head.prev.
         if (head == null) {
            segment.prev = segment;
            segment.next = segment;
            buffer.head = segment;
         } else {
            head.prev.push(segment);
         }

         pos = nextSegmentOffset;
      }

      buffer.size += pos;
   }
}
