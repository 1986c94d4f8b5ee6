/*
 * Exercises MessageMarshaller and the stream it returns. A stream the marshaller made parses back
 * to the very same message object, plain bytes parse into an equal copy, and bad bytes become a
 * gRPC status exception. The stream drains to an OutputStream once, then reports end and can no
 * longer be parsed. Plain reads work whole, after a single-byte read, and for an empty message.
 */
package ixnotix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.StringValue;
import io.grpc.Drainable;
import io.grpc.StatusRuntimeException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import org.junit.Test;

public class MessageMarshallerTest {
  private final MessageMarshaller<StringValue> marshaller = new MessageMarshaller<>(StringValue.parser());
  private final StringValue message = StringValue.of("hello");

  @Test
  public void ownStreamGivesMessageBackWithoutParsing() {
    InputStream stream = marshaller.stream(message);
    // assertSame proves the message came back without parsing.
    assertSame(message, marshaller.parse(stream));
    StringValue parsed = marshaller.parse(new ByteArrayInputStream(message.toByteArray()));
    assertNotSame(message, parsed);
    assertEquals(message, parsed);
    // An invalid byte sequence makes parse throw StatusRuntimeException instead of
    // InvalidProtocolBufferException.
    assertThrows(StatusRuntimeException.class, () -> marshaller.parse(new ByteArrayInputStream(new byte[] {(byte) 0xFF})));
  }

  @Test
  public void drainsOnceThenEnds() throws Exception {
    InputStream stream = marshaller.stream(message);
    assertEquals(message.getSerializedSize(), stream.available());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    assertEquals(message.getSerializedSize(), ((Drainable) stream).drainTo(out));
    assertArrayEquals(message.toByteArray(), out.toByteArray());
    // Once drained, the stream no longer holds the message: a second drain writes 0 bytes, and
    // parse throws IllegalStateException.
    assertEquals(0, ((Drainable) stream).drainTo(out));
    assertEquals(-1, stream.read());
    assertEquals(0, stream.available());
    assertThrows(IllegalStateException.class, () -> marshaller.parse(stream));
  }

  @Test
  public void readsWholeOrInParts() throws Exception {
    byte[] bytes = message.toByteArray();
    byte[] buffer = new byte[bytes.length + 1];
    InputStream whole = marshaller.stream(message);
    // Reading into offset 1 checks that the offset is honoured; buffer[0] stays untouched.
    assertEquals(bytes.length, whole.read(buffer, 1, bytes.length));
    assertArrayEquals(bytes, java.util.Arrays.copyOfRange(buffer, 1, buffer.length));
    assertEquals(-1, whole.read(buffer, 0, 1));

    InputStream parts = marshaller.stream(message);
    assertEquals(bytes[0], parts.read());
    ByteArrayOutputStream rest = new ByteArrayOutputStream();
    assertEquals(bytes.length - 1, ((Drainable) parts).drainTo(rest));
    assertArrayEquals(java.util.Arrays.copyOfRange(bytes, 1, bytes.length), rest.toByteArray());
    // The default StringValue serialises to zero bytes, so the first read already reports end.
    assertEquals(-1, marshaller.stream(StringValue.getDefaultInstance()).read(buffer, 0, 1));
  }
}
