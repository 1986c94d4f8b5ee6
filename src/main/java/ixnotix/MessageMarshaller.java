package ixnotix;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import io.grpc.MethodDescriptor;
import io.grpc.Status;

import java.io.InputStream;

/**
 * Streams messages through a {@link MessageInputStream}. Given back one of its own streams that
 * still holds the message, it returns that message without parsing.
 */
public final class MessageMarshaller<T extends MessageLite> implements MethodDescriptor.Marshaller<T> {
  private final Parser<T> parser;

  public MessageMarshaller(Parser<T> parser) {
    this.parser = parser;
  }

  @Override
  public InputStream stream(T value) {
    return new MessageInputStream(value, parser);
  }

  @Override
  @SuppressWarnings("unchecked")
  public T parse(InputStream stream) {
    if (stream instanceof MessageInputStream && ((MessageInputStream) stream).getParser() == parser) {
      return (T) ((MessageInputStream) stream).getMessage();
    }
    try {
      return parser.parseFrom(stream);
    } catch (InvalidProtocolBufferException e) {
      throw Status.INTERNAL.withDescription("Invalid protobuf byte sequence").withCause(e).asRuntimeException();
    }
  }
}
