/*
 * Defines a protobuf-lite message with two optional fields: a string name (field 1) and a byte
 * payload (field 2). Presence of each field is tracked in bitField0. writeTo and getSerializedSize
 * emit only present fields, followed by any unknown fields kept from parsing. The lite runtime
 * drives creation, builders, merging, stream parsing and parser lookup through dynamicMethod. One
 * immutable DEFAULT_INSTANCE, built in the static initializer, backs the builder, the parser and
 * the default-instance lookup.
 */
package app.core;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class LocationRequestProto extends GeneratedMessageLite<LocationRequestProto, LocationRequestProto.Builder> implements LocationRequestProtoOrBuilder {
    private static final LocationRequestProto DEFAULT_INSTANCE;
    private static volatile Parser<LocationRequestProto> PARSER;
    /**
     * Bit 1 marks name as set and bit 2 marks payload as set; a set bit is what makes a field
     * serialize, even if its value equals the default.
     */
    private int bitField0;
    private String name_;
    private ByteString payload_;

    public void writeTo(com.google.protobuf.CodedOutputStream output) throws IOException {
        // Tags used in parsing follow field number shifted left three bits plus wire type 2: field
        // 1 gives 10 and field 2 gives 18.
        if ((bitField0 & 1) == 1) {
            output.writeString(1, name_);
        }
        if ((bitField0 & 2) == 2) {
            output.writeBytes(2, payload_);
        }
        unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
        // -1 means not yet computed. For example, with only name "ab" set the size is one tag
        // byte, one length byte and two data bytes, giving 4 plus unknown fields.
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if ((bitField0 & 1) == 1) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(1, name_);
        }
        if ((bitField0 & 2) == 2) {
            size += com.google.protobuf.CodedOutputStream.computeBytesSize(2, payload_);
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Fresh messages hold empty values with no presence bits, so the getters never return null.
     */
    private LocationRequestProto() {
        this.name_ = "";
        this.payload_ = ByteString.EMPTY;
    }

    public boolean hasPayload() {
        return (bitField0 & 2) == 2;
    }

    public ByteString getPayload() {
        return payload_;
    }

    public String getName() {
        return name_;
    }

    public boolean hasName() {
        return (bitField0 & 1) == 1;
    }

    static {
        // Made immutable once here; every Builder and the parser start from this shared instance.
        DEFAULT_INSTANCE = new LocationRequestProto();
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static final class Builder extends GeneratedMessageLite.Builder<LocationRequestProto, LocationRequestProto.Builder> implements LocationRequestProtoOrBuilder {
        private Builder() {
            super(LocationRequestProto.DEFAULT_INSTANCE);
        }
    }


    public static Parser<LocationRequestProto> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new LocationRequestProto();
            case IS_INITIALIZED:
                // A non-null result signals the message is initialized, since there are no
                // required fields to check.
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            case VISIT:

                Visitor visitor = (Visitor) arg0;
                LocationRequestProto other = (LocationRequestProto) arg1;
                boolean thisHasName = hasName();
                // The visitor receives both presence flags so it can decide which value wins.
                name_ = visitor.visitString(thisHasName, name_, other.hasName(), other.name_);
                payload_ = visitor.visitByteString(hasPayload(), payload_, other.hasPayload(), other.payload_);
                // Only a merge adopts the other message's presence bits; other visitors leave
                // bitField0 unchanged.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    bitField0 |= other.bitField0;
                }

                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;

                while (!done) {
                    try {
                        // readTag returns 0 at end of input, which ends the loop.
                        int tag = input.readTag();
                        String value;
                        if (tag != 0) {
                            if (tag == 10) {
                                value = input.readString();
                                bitField0 |= 1;
                                name_ = value;
                            } else if (tag == 18) {
                                bitField0 |= 2;
                                payload_ = input.readBytes();
                            } else if (!parseUnknownField(tag, input)) {
                                done = true;
                            }
                        } else {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partially filled message is attached before the error is rethrown
                        // unchecked.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(e.getMessage());
                        wrapped.setUnfinishedMessage(this);
                        throw new RuntimeException(wrapped);
                    }
                }
                // fall through
            case GET_DEFAULT_INSTANCE:
                // Parsing falls through to here, so MERGE_FROM_STREAM returns DEFAULT_INSTANCE
                // while the parsed values stay in this instance.
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking on the volatile PARSER creates one shared parser lazily.
                if (PARSER == null) {
                    synchronized (LocationRequestProto.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }

                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
    }

}
