/*
 * Streams a protobuf message and delays serializing it. drainTo writes the message straight to a
 * target, and a read whose len covers the whole message serializes it into the caller's array. Any
 * other read converts it once into a byte buffer that later reads consume. Each path clears
 * message, after which getMessage throws and available reports the buffer's remaining bytes.
 */
package ixnotix;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import io.grpc.Drainable;
import io.grpc.KnownLength;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class MessageInputStream extends InputStream implements Drainable, KnownLength {
  private MessageLite message;
  private final Parser<?> parser;
  private ByteArrayInputStream buffer;

  MessageInputStream(MessageLite message, Parser<?> parser) {
    this.message = message;
    this.parser = parser;
  }

  @Override
  public int available() {
    if (message != null) {
      return message.getSerializedSize();
    } else if (buffer != null) {
      return buffer.available();
    }
    return 0;
  }

  @Override
  public int drainTo(OutputStream target) throws IOException {
    int written;
    if (message != null) {
      written = message.getSerializedSize();
      message.writeTo(target);
      // Clearing message makes a second drainTo return 0, and a later read return -1, instead of
      // writing the message again.
      message = null;
    } else if (buffer != null) {
      written = (int) StreamCopier.copy(buffer, target);
      buffer = null;
    } else {
      written = 0;
    }
    return written;
  }

  @Override
  public int read() {
    if (message != null) {
      buffer = new ByteArrayInputStream(message.toByteArray());
      message = null;
    }
    if (buffer != null) {
      return buffer.read();
    }
    return -1;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (message != null) {
      int size = message.getSerializedSize();
      // A zero-size message ends the stream at once with -1, not with a read of 0 bytes.
      if (size == 0) {
        message = null;
        buffer = null;
        return -1;
      }
      boolean immediateRead = len >= size;
      if (immediateRead) {
        // Serialize straight into the caller's array when the whole message fits.
        CodedOutputStream output = CodedOutputStream.newInstance(b, off, size);
        message.writeTo(output);
        output.flush();
        // checkNoSpaceLeft throws unless the written bytes filled exactly size bytes of the
        // caller's array.
        output.checkNoSpaceLeft();
        message = null;
        buffer = null;
        return size;
      }
      // Example: a 10-byte message read with len 4 is serialized here; 4 bytes are returned now
      // and the other 6 come from the buffer on later reads.
      buffer = new ByteArrayInputStream(message.toByteArray());
      message = null;
    }
    if (buffer != null) {
      return buffer.read(b, off, len);
    }
    return -1;
  }

  MessageLite getMessage() {
    if (message != null) {
      return message;
    }
    throw new IllegalStateException("message not available");
  }

  Parser<?> getParser() {
    return parser;
  }
}
