package app.account.core.net.internal.io;

/**
 * Bytes held in a circular, doubly linked list of segments starting at head (null when empty);
 * size is the number of readable bytes over all segments.
 */
public final class Buffer {
   Segment head;
   long size;
}
