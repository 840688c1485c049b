/*
 * Contract for a byte source that reads into a Buffer for a byte count, with a timeout and close.
 */
package app.account.core.net.internal.io;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable {
   long read(Buffer sink, long byteCount);

   Timeout timeout();

   void close() throws IOException;
}
