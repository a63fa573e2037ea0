/*
 * Lite protocol-buffer message with three optional fields: an int32 count (field 1), a fixed64
 * timestamp (field 2) and a string label (field 3). Parsing and merging set one presence bit per
 * field, and these bits decide what writeTo and getSerializedSize emit. The protobuf runtime
 * creates, merges and parses instances through dynamicMethod, and parser() returns a lazily built
 * parser tied to the frozen default instance.
 */
package app.core;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class ProtoMessage extends
        GeneratedMessageLite<ProtoMessage, ProtoMessage.Builder> implements
        ProtoMessageOrBuilder {
    private static final ProtoMessage defaultInstance;
    private static volatile Parser<ProtoMessage> PARSER;
    /**
     * Presence bits are 1 for count, 2 for timestamp and 4 for label. A field whose bit is clear
     * is neither written nor counted, even when its value is non-default.
     */
    private int bitField0;
    private int count;
    private long timestamp;
    private String label;

    public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
        if ((bitField0 & 1) == 1) {
            output.writeInt32(1, count);
        }
        if ((bitField0 & 2) == 2) {
            output.writeFixed64(2, timestamp);
        }
        if ((bitField0 & 4) == 4) {
            output.writeString(3, label);
        }
        // Fields that were read but not recognized are written back after the known ones, so they
        // survive a round trip.
        unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // -1 means the size has not been computed yet. After that the cached total is reused,
        // which relies on the message not changing once its size has been asked for.
        if (size != -1) return size;
        size = 0;
        if ((bitField0 & 1) == 1) {
            size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, count);
        }
        if ((bitField0 & 2) == 2) {
            size += com.google.protobuf.CodedOutputStream.computeFixed64Size(2, timestamp);
        }
        if ((bitField0 & 4) == 4) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(3, label);
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    private ProtoMessage() {
        // Label starts as an empty string, so an unset label is never null.
        this.label = "";
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ProtoMessage();
            case IS_INITIALIZED:
                // A non-null result tells the runtime the message is initialized; with no required
                // fields, it always is.
                return defaultInstance;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:
                Visitor visitor = (Visitor) arg0;
                ProtoMessage other = (ProtoMessage) arg1;
                this.count = visitor.visitInt(hasCount(), this.count, other.hasCount(), other.count);
                this.timestamp = visitor.visitLong(hasTimestamp(), this.timestamp, other.hasTimestamp(), other.timestamp);
                this.label = visitor.visitString(hasLabel(), this.label, other.hasLabel(), other.label);
                // Only a merge ORs in the other message's presence bits, so a field set on either
                // side stays marked as set.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    this.bitField0 |= other.bitField0;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // A tag is the field number shifted left three bits plus the wire type. So
                        // 8 is field 1 varint, 17 is field 2 64-bit (2·8+1), and 26 is field 3
                        // length-delimited (3·8+2); 0 means end of input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 8:
                                this.bitField0 |= 1;
                                this.count = input.readInt32();
                                break;
                            case 17:
                                this.bitField0 |= 2;
                                this.timestamp = input.readFixed64();
                                break;
                            case 26:
                                // The presence bit is set only after readString returns, so a read
                                // that throws leaves label marked unset.
                                String bs = input.readString();
                                this.bitField0 |= 4;
                                this.label = bs;
                                break;
                            default:
                                // parseUnknownField keeps any other field as unknown data. A false
                                // result, as for an end-group tag, ends the loop.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly filled message is attached to the exception, which is then
                        // wrapped unchecked because dynamicMethod declares no checked exceptions.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        InvalidProtocolBufferException invalidProtocolBufferException = new InvalidProtocolBufferException(e.getMessage());
                        invalidProtocolBufferException.setUnfinishedMessage(this);
                        throw new RuntimeException(invalidProtocolBufferException);
                    }
                }
                break;
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                // Double-checked locking on the volatile field builds at most one parser, even
                // when threads race.
                if (PARSER == null) {
                    synchronized (ProtoMessage.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(defaultInstance);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // Stream merging and GET_DEFAULT_INSTANCE both end here and return the shared default
        // instance.
        return defaultInstance;
    }

    public boolean hasLabel() {
        if ((this.bitField0 & 4) == 4) {
            return true;
        }
        return false;
    }

    public boolean hasTimestamp() {
        if ((this.bitField0 & 2) == 2) {
            return true;
        }
        return false;
    }

    public boolean hasCount() {
        if ((this.bitField0 & 1) == 1) {
            return true;
        }
        return false;
    }

    static {
        // The default instance is frozen once at class load and serves as the template for parsing
        // and for builders.
        defaultInstance = new ProtoMessage();
        defaultInstance.makeImmutable();
    }

    public static Parser<ProtoMessage> parser() {
        return defaultInstance.getParserForType();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<ProtoMessage, Builder> implements
            ProtoMessageOrBuilder {
        private Builder() {
            super(ProtoMessage.defaultInstance);
        }
    }
}
