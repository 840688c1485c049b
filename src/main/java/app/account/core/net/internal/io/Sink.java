/*
 * Contract for a byte destination that accepts writes from a Buffer, can be flushed and closed,
 * and has a Timeout.
 */
package app.account.core.net.internal.io;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface Sink extends Closeable, Flushable {
   void write(Buffer source, long byteCount);

   void flush() throws IOException;

   Timeout timeout();

   void close();
}
