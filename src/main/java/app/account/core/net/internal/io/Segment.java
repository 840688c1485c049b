package app.account.core.net.internal.io;

/**
 * One piece of a Buffer: the bytes data[pos, limit). shared means another Buffer or ByteString
 * also refers to data, so it must not be written; owner means this segment may append to data.
 */
final class Segment {
   final byte[] data;
   int pos;
   int limit;
   boolean shared;
   boolean owner;
   Segment next;
   Segment prev;

   Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
      this.data = data;
      this.pos = pos;
      this.limit = limit;
      this.shared = shared;
      this.owner = owner;
   }

   /**
    * Links segment into the list right after this one and returns it.
    */
   Segment push(Segment segment) {
      segment.prev = this;
      segment.next = this.next;
      this.next.prev = segment;
      this.next = segment;
      return segment;
   }
}
