/*
 * Defines a protobuf-lite message with an optional string title (field 1) and a repeated list of
 * LocationRequestProto records (field 2). Parsing, merging, freezing and builder creation all go
 * through dynamicMethod, which the GeneratedMessageLite base calls with an operation code; writeTo
 * and getSerializedSize handle encoding. A single frozen DEFAULT_INSTANCE backs both the parser
 * and the builder, so its records list stays immutable and any instance being filled first swaps
 * in a mutable copy.
 */
package app.core;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.List;

public final class RecordBatch extends com.google.protobuf.GeneratedMessageLite<RecordBatch, RecordBatch.Builder> implements RecordBatchOrBuilder {

    private RecordBatch(){

    }

    /**
     * Bit 0 records whether title was set; with the bit clear the title is not written, even if it
     * is empty.
     */
    private int bitField;
    private String title = "";
    private com.google.protobuf.Internal.ProtobufList<LocationRequestProto> records = emptyProtobufList();

    public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
        // Title goes out only when its presence bit is set, then each record as field 2 in list
        // order, then any unknown fields kept from parsing.
        if ((bitField & 0x00000001) == 0x00000001) {
            output.writeString(1, title);
        }
        for (int i = 0; i < records.size(); i++) {
            output.writeMessage(2, records.get(i));
        }
        unknownFields.writeTo(output);
    }

    public int getSerializedSize() {
        // The size is computed once and cached, with -1 marking it as not yet computed, so changes
        // to title or records after the first call are not reflected.
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if ((bitField & 0x00000001) == 0x00000001) {
            size += com.google.protobuf.CodedOutputStream.computeStringSize(1, title);
        }
        for (int i = 0; i < records.size(); i++) {
            size += com.google.protobuf.CodedOutputStream.computeMessageSize(2, records.get(i));
        }
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected final Object dynamicMethod(com.google.protobuf.GeneratedMessageLite.MethodToInvoke methodToInvoke, Object arg0, Object arg1) {
        switch(methodToInvoke){
            case NEW_MUTABLE_INSTANCE:
                return new RecordBatch();
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                records.makeImmutable();
                return null;
            case NEW_BUILDER:
                return new RecordBatch.Builder();
            case VISIT: {
                com.google.protobuf.GeneratedMessageLite.Visitor visitor = (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                RecordBatch other = (RecordBatch)arg1;
                title = visitor.visitString(hasTitle(), title, other.hasTitle(), other.title);
                records = visitor.visitList(records, other.records);
                // Presence bits are combined only when merging, so a title set on the other
                // message marks it as set here too.
                if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE)
                    bitField |= other.bitField;
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                while(!done) {
                    try {
                        // A tag is the field number shifted left three bits plus the wire type;
                        // for example field 1 with length-delimited type 2 gives 1*8+2 = 10, and
                        // field 2 gives 2*8+2 = 18.
                        int tag = input.readTag();
                        switch (tag) {
                            // Tag 0 means the input has ended.
                            case 0:
                                done = true;
                                break;
                            // field 1: title
                            case 10:
                                String s = input.readString();
                                bitField |= 0x00000001;
                                this.title = s;
                                break;
                            // field 2: records
                            case 18:
                                // The list may be the frozen one shared with the default instance,
                                // so a mutable copy is taken before the first add.
                                if (!this.records.isModifiable()) {
                                    this.records = com.google.protobuf.GeneratedMessageLite.mutableCopy(this.records);
                                }
                                this.records.add(
                                        input.readMessage(LocationRequestProto.parser(), extensionRegistry));
                                break;
                            default:
                                // Unrecognised fields are kept in unknownFields; a false result
                                // ends the loop.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The partly filled message is attached to the exception before it is
                        // rethrown unchecked, since dynamicMethod declares no checked exceptions.
                        e.setUnfinishedMessage(this);
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        InvalidProtocolBufferException ex = new InvalidProtocolBufferException(e.getMessage());
                        ex.setUnfinishedMessage(this);
                        throw new RuntimeException(ex);
                    }
                }
                break;
            }
            case GET_DEFAULT_INSTANCE:
                // Falls through to return DEFAULT_INSTANCE below.
                break;
            case GET_PARSER:
                // Double-checked locking on the volatile field creates the parser at most once
                // across threads.
                if (PARSER == null) {
                    synchronized (RecordBatch.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<RecordBatch>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<RecordBatch> PARSER;
    private static final RecordBatch DEFAULT_INSTANCE;
    static {
        DEFAULT_INSTANCE = new RecordBatch();
        DEFAULT_INSTANCE.makeImmutable();
    }
    public static com.google.protobuf.Parser<RecordBatch> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public String getTitle() {
        return title;
    }

    public List<LocationRequestProto> getRecords() {
        return records;
    }

    public boolean hasTitle() {
        return ((bitField & 0x00000001) == 0x00000001);
    }

    public static final class Builder extends com.google.protobuf.GeneratedMessageLite.Builder<RecordBatch, RecordBatch.Builder>
            implements RecordBatchOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
}
