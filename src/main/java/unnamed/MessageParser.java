package unnamed;

import java.io.InputStream;

import kotlin.reflect.jvm.internal.impl.protobuf.InvalidProtocolBufferException;

/**
 * Each method reads one MessageType and takes an extension registry of type f. Input that cannot
 * be parsed surfaces as InvalidProtocolBufferException.
 */
public interface MessageParser<MessageType> {

	MessageType parseFrom(InputStream input, kotlin.reflect.jvm.internal.impl.protobuf.f extensionRegistry)
			throws InvalidProtocolBufferException;

	MessageType parseDelimitedFrom(InputStream input, kotlin.reflect.jvm.internal.impl.protobuf.f extensionRegistry)
			throws InvalidProtocolBufferException;

	MessageType parseFromCodedInput(kotlin.reflect.jvm.internal.impl.protobuf.d input,
			kotlin.reflect.jvm.internal.impl.protobuf.f extensionRegistry) throws InvalidProtocolBufferException;

	MessageType parseFromCodedStream(kotlin.reflect.jvm.internal.impl.protobuf.e input,
			kotlin.reflect.jvm.internal.impl.protobuf.f extensionRegistry) throws InvalidProtocolBufferException;
}
