package ixnotix;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.l0_2;
import com.google.protobuf.u0_2;

import io.grpc.k0_2;
import io.grpc.v_2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds the message until the first read or drain. After that only a byte buffer, or nothing, is
 * left, so each byte is delivered once.
 */
final class MessageInputStream extends InputStream implements v_2, k0_2 {
  private l0_2 message;
  private final u0_2 parser;
  private ByteArrayInputStream buffer;

  MessageInputStream(l0_2 message, u0_2 parser) {
    this.message = message;
    this.parser = parser;
  }

  @Override
  public int available() {
    // While the message is still held, the size comes from it; once it has been drained this falls
    // back to the buffer, then to 0.
    if (message != null) {
      return message.a();
    } else if (buffer != null) {
      return buffer.available();
    }
    return 0;
  }

  @Override
  public int e(OutputStream target) {
    int written;
    if (message != null) {
      written = message.a();
      message.f(target);
      // Dropping the message means later reads return -1 and getMessage throws.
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
      // A single-byte read converts the whole message into a buffer and serves it from there.
      buffer = new ByteArrayInputStream(message.c());
      message = null;
    }
    if (buffer != null) {
      return buffer.read();
    }
    return -1;
  }

  @Override
  public int read(byte[] b, int off, int len) {
    if (message != null) {
      int size = message.a();
      // A zero-size message ends the stream at once.
      if (size == 0) {
        message = null;
        buffer = null;
        return -1;
      }
      // Shorter reads fall through and spill the message into a buffer that serves the rest.
      boolean immediateRead = len >= size;
      if (immediateRead) {
        // Serialize straight into the caller's array when the whole message fits.
        CodedOutputStream output = CodedOutputStream.c0(b, off, size);
        message.i(output);
        output.X();
        output.d();
        message = null;
        buffer = null;
        return size;
      }
      buffer = new ByteArrayInputStream(message.c());
      message = null;
    }
    if (buffer != null) {
      return buffer.read(b, off, len);
    }
    return -1;
  }

  /**
   * Valid only before any read or drain has consumed the message.
   */
  l0_2 getMessage() {
    if (message != null) {
      return message;
    }
    throw new IllegalStateException("message not available");
  }

  u0_2 getParser() {
    return parser;
  }
}
