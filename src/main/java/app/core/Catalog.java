/*
 * Holds a protobuf-lite message with three Book slots, one Extra slot and a repeated list of
 * ProtoMessage entries. parseFrom hands a stream to the protobuf runtime, which calls back into
 * dynamicMethod to create a mutable instance, fill it tag by tag and then freeze it. bitField0_
 * records which singular sub-messages have been read, and both stream parsing and visitor merges
 * consult or update it. A frozen DEFAULT_INSTANCE, built when the class loads, seeds the parser,
 * the Builder and every getter's fallback.
 */
package app.core;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

public  final class Catalog extends
        com.google.protobuf.GeneratedMessageLite<
                Catalog, Catalog.Builder> implements
        CatalogOrBuilder {
    /**
     * Fields start as null rather than default Books, so the getters substitute
     * Book.getDefaultInstance() on read; items_ starts as the shared empty list and is copied
     * before its first add.
     */
    private Catalog() {
        primary_ = null;
        secondary_ = null;
        tertiary_ = null;
        extras_ = null;
        items_ = emptyProtobufList();
    }
    // Presence bits: 1 primary, 2 secondary, 4 tertiary, 8 extras.
    private int bitField0_;
    private Book primary_;

    /**
     * A null primary_ yields the default Book, so callers never see null here, but this getter
     * cannot tell an unset field from one set to an empty Book; only bit 1 of bitField0_ records
     * that.
     */
    public Book getPrimary() {
        return primary_ == null ? Book.getDefaultInstance() : primary_;
    }

    private Book secondary_;

    public Book getSecondary() {
        return secondary_ == null ? Book.getDefaultInstance() : secondary_;
    }

    private Book tertiary_;

    public Book getTertiary() {
        return tertiary_ == null ? Book.getDefaultInstance() : tertiary_;
    }

    private Extra extras_;
    private com.google.protobuf.Internal.ProtobufList<
            ProtoMessage> items_;

    /**
     * Delegates to the runtime's static parseFrom with DEFAULT_INSTANCE as the prototype, which
     * drives the NEW_MUTABLE_INSTANCE, MERGE_FROM_STREAM and MAKE_IMMUTABLE cases below.
     */
    public static Catalog parseFrom(
            InputStream input) throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }


    @SuppressWarnings("unchecked")
    @java.lang.Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Catalog();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Only the list needs freezing here, since the singular fields hold message
                // references rather than modifiable collections.
                items_.makeImmutable();
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                com.google.protobuf.GeneratedMessageLite.Visitor visitor =
                        (com.google.protobuf.GeneratedMessageLite.Visitor) arg0;
                Catalog other = (Catalog) arg1;
                // The visitor decides per field whether to keep this value or take other's, so one
                // case serves several operations such as merging.
                primary_ = visitor.visitMessage(primary_, other.primary_);
                secondary_ = visitor.visitMessage(secondary_, other.secondary_);
                tertiary_ = visitor.visitMessage(tertiary_, other.tertiary_);
                extras_ = visitor.visitMessage(extras_, other.extras_);
                items_ = visitor.visitList(items_, other.items_);
                if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    // Presence bits are combined only on a merge, so a field set in either message
                    // stays marked; for example 1 | 8 gives 9, marking primary and extras.
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                com.google.protobuf.CodedInputStream input =
                        (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite extensionRegistry =
                        (com.google.protobuf.ExtensionRegistryLite) arg1;
                try {
                    boolean done = false;
                    // Tags 10, 18, 26, 34 and 42 are the length-delimited fields 1 to 5.
                    while (!done) {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10: {
                                Book.Builder subBuilder = null;
                                // When field 1 was already read, the earlier Book becomes a
                                // builder and the new one is merged onto it, so two occurrences of
                                // tag 10 in one stream combine their contents instead of the
                                // second replacing the first.
                                if ((bitField0_ & 1) == 1) {
                                    subBuilder = primary_.toBuilder();
                                }
                                primary_ = input.readMessage(Book.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(primary_);
                                    primary_ = subBuilder.buildPartial();
                                }
                                bitField0_ |= 1;
                                break;
                            }
                            case 18: {
                                Book.Builder subBuilder = null;
                                if ((bitField0_ & 2) == 2) {
                                    subBuilder = secondary_.toBuilder();
                                }
                                secondary_ = input.readMessage(Book.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(secondary_);
                                    secondary_ = subBuilder.buildPartial();
                                }
                                bitField0_ |= 2;
                                break;
                            }
                            case 26: {
                                Book.Builder subBuilder = null;
                                if ((bitField0_ & 4) == 4) {
                                    subBuilder = tertiary_.toBuilder();
                                }
                                tertiary_ = input.readMessage(Book.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(tertiary_);
                                    tertiary_ = subBuilder.buildPartial();
                                }
                                bitField0_ |= 4;
                                break;
                            }
                            case 34: {
                                Extra.Builder subBuilder = null;
                                if ((bitField0_ & 8) == 8) {
                                    subBuilder = extras_.toBuilder();
                                }
                                extras_ = input.readMessage(Extra.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(extras_);
                                    extras_ = subBuilder.buildPartial();
                                }
                                bitField0_ |= 8;
                                break;
                            }
                            case 42: {
                                // A list shared with another instance or frozen by MAKE_IMMUTABLE
                                // is copied once here, so adding never alters the default
                                // instance's empty list.
                                if (!items_.isModifiable()) {
                                    items_ = mutableCopy(items_);
                                }
                                items_.add(input.readMessage(ProtoMessage.parser(), extensionRegistry));
                                break;
                            }
                            default: {
                                // Unrecognised tags are kept as unknown fields; a false result
                                // ends the loop the same way tag 0 does.
                                if (!parseUnknownField(tag, input)) {
                                    done = true;
                                }
                                break;
                            }
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    // Both failure paths attach this partly filled message before rethrowing
                    // unchecked, so the caller can still inspect the fields read before the error.
                    throw new RuntimeException(e.setUnfinishedMessage(this));
                } catch (IOException e) {
                    throw new RuntimeException(
                            new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                }
            }
            // fall through
            case GET_DEFAULT_INSTANCE: {
                // The stream case reaches here once its loop ends and returns DEFAULT_INSTANCE;
                // the runtime keeps filling the instance it passed in.
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // The parser is built lazily with double-checked locking: the volatile read skips
                // the lock once PARSER is set, and the second read inside the lock stops two
                // threads from each building one.
                com.google.protobuf.Parser<Catalog> parser = PARSER;
                if (parser == null) {
                    synchronized (Catalog.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER = parser =
                                    new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                            DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
        }
        // Any MethodToInvoke value not handled above is rejected here.
        throw new UnsupportedOperationException();
    }

    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    Catalog, Builder> implements
            CatalogOrBuilder {
        /**
         * Each builder starts from the frozen default instance, so a new builder sees every field
         * unset.
         */
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    private static volatile com.google.protobuf.Parser<Catalog> PARSER;

    private static final Catalog DEFAULT_INSTANCE;

    static {
        // The default is frozen at class load, before any parser or builder can reach it, so its
        // list cannot be modified.
        DEFAULT_INSTANCE = new Catalog();
        DEFAULT_INSTANCE.makeImmutable();
    }
}
