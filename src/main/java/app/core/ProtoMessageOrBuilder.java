package app.core;

/** The read side of a generated lite message, as protoc writes it beside the message class. */
public interface ProtoMessageOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
