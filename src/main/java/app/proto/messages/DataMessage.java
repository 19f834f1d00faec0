/*
 * Holds one record of twelve scalar fields (eight strings, three longs, one int) plus a repeated
 * list of NameMessage items, and converts it to and from the protocol buffer wire format through
 * the protobuf-lite runtime. The base class calls dynamicMethod to parse a stream into a fresh
 * instance, merge two instances, freeze the list, and create instances, builders and the shared
 * parser. writeTo and getSerializedSize produce the bytes and must stay in step. Empty strings and
 * zero numbers count as unset: they are never written and parse back as the same defaults.
 * DEFAULT_INSTANCE is made immutable when the class loads and backs both the parser and the
 * builder.
 */
package app.proto.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;


public final class DataMessage extends GeneratedMessageLite<DataMessage, DataMessage.Builder> implements MessageLiteOrBuilder {
  public static final DataMessage DEFAULT_INSTANCE = new DataMessage();
  public static final int CODE_FIELD_NUMBER = 1;
  /**
   * Each *_FIELD_TAG is the field number shifted left three bits and ORed with the wire type. Code
   * is field 1 with length-delimited type 2, so 1<<3|2 = 10. Start is field 3 with varint type 0,
   * so 3<<3|0 = 24.
   */
  public static final int CODE_FIELD_TAG = 10;

  public String code_ = "";

  public static final int TITLE_FIELD_NUMBER = 2;
  public static final int TITLE_FIELD_TAG = 18;

  public String title_ = "";

  public static final int START_FIELD_NUMBER = 3;
  public static final int START_FIELD_TAG = 24;

  /**
   * start_, end_ and updated_ are signed 64-bit values written as plain varints, so any negative
   * value takes ten bytes on the wire.
   */
  public long start_;

  public static final int MEASUREMENT_FIELD_NUMBER = 4;
  public static final int MEASUREMENT_FIELD_TAG = 34;

  public String measurement_ = "";

  public static final int END_FIELD_NUMBER = 5;
  public static final int END_FIELD_TAG = 40;

  public long end_;

  public static final int UPDATED_FIELD_NUMBER = 6;
  public static final int UPDATED_FIELD_TAG = 48;

  public long updated_;

  public static final int REGION_FIELD_NUMBER = 7;
  public static final int REGION_FIELD_TAG = 58;

  public String region_ = "";

  public static final int CATEGORY_FIELD_NUMBER = 8;
  public static final int CATEGORY_FIELD_TAG = 66;

  public String category_ = "";

  public static final int UNIT_FIELD_NUMBER = 9;
  public static final int UNIT_FIELD_TAG = 74;

  public String unit_ = "";

  public static final int STATUS_FIELD_NUMBER = 10;
  public static final int STATUS_FIELD_TAG = 82;

  public String status_ = "";

  public static final int COMMENT_FIELD_NUMBER = 11;
  public static final int COMMENT_FIELD_TAG = 90;

  public String comment_ = "";

  public static final int QUANTITY_FIELD_NUMBER = 12;
  public static final int QUANTITY_FIELD_TAG = 96;

  public int quantity_;

  public static final int ITEMS_FIELD_NUMBER = 13;
  public static final int ITEMS_FIELD_TAG = 106;

  /**
   * Starts as the shared empty list. Parsing replaces it with a copy before the first add when it
   * is no longer modifiable.
   */
  public Internal.ProtobufList<
      NameMessage> items_ = emptyProtobufList();

  // Runtime operations requested by the base message class, selected by ordinal.
  @Override
  protected final Object dynamicMethod(
      MethodToInvoke method, Object arg0, Object arg1) {
    // An unknown ordinal throws UnsupportedOperationException. Cases that break out of the switch
    // instead of returning end at the final return of DEFAULT_INSTANCE.
    switch (method.ordinal()) {
      case 0: {
        return DEFAULT_INSTANCE;
      }
      case 1: {
        // Merge the values of another instance through the visitor.
        Visitor visitor = (Visitor) arg0;
        DataMessage other = (DataMessage) arg1;
        // A field counts as present only when it is non-empty or non-zero, so the visitor treats
        // an empty or zero value the same as an unset one on either side.
        code_ =
            visitor.visitString(!code_.isEmpty(), code_, !other.code_.isEmpty(), other.code_);
        title_ =
            visitor.visitString(!title_.isEmpty(), title_, !other.title_.isEmpty(), other.title_);
        start_ = visitor.visitLong(start_ != 0L, start_, other.start_ != 0L, other.start_);
        measurement_ =
            visitor.visitString(!measurement_.isEmpty(), measurement_, !other.measurement_.isEmpty(), other.measurement_);
        end_ = visitor.visitLong(end_ != 0L, end_, other.end_ != 0L, other.end_);
        updated_ = visitor.visitLong(updated_ != 0L, updated_, other.updated_ != 0L, other.updated_);
        region_ =
            visitor.visitString(!region_.isEmpty(), region_, !other.region_.isEmpty(), other.region_);
        category_ =
            visitor.visitString(!category_.isEmpty(), category_, !other.category_.isEmpty(), other.category_);
        unit_ =
            visitor.visitString(!unit_.isEmpty(), unit_, !other.unit_.isEmpty(), other.unit_);
        status_ =
            visitor.visitString(!status_.isEmpty(), status_, !other.status_.isEmpty(), other.status_);
        comment_ =
            visitor.visitString(!comment_.isEmpty(), comment_, !other.comment_.isEmpty(), other.comment_);
        quantity_ = visitor.visitInt(quantity_ != 0, quantity_, other.quantity_ != 0, other.quantity_);
        // The items list goes to visitList whole rather than element by element, and the result
        // replaces this instance's list reference.
        items_ = visitor.visitList(items_, other.items_);
        return this;
      }
      case 2: {
        // Read fields from the input stream until the end tag.
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry =
            (ExtensionRegistryLite) arg1;
        // Parsing writes into this instance, so any field absent from the stream keeps the value
        // it already had.
        boolean done = false;
        while (!done) {
          try {
            int tag = input.readTag();
            switch (tag) {
              // readTag returns 0 at the end of input, which is the normal way out of the loop.
              case 0:
                done = true;
                break;
              case CODE_FIELD_TAG:
                // If a scalar tag appears more than once, the last value wins.
                // readStringRequireUtf8 throws InvalidProtocolBufferException on bytes that are
                // not valid UTF-8, and that exception is rethrown below.
                code_ = input.readStringRequireUtf8();
                break;
              case TITLE_FIELD_TAG:
                title_ = input.readStringRequireUtf8();
                break;
              case START_FIELD_TAG:
                start_ = input.readInt64();
                break;
              case MEASUREMENT_FIELD_TAG:
                measurement_ = input.readStringRequireUtf8();
                break;
              case END_FIELD_TAG:
                end_ = input.readInt64();
                break;
              case UPDATED_FIELD_TAG:
                updated_ = input.readInt64();
                break;
              case REGION_FIELD_TAG:
                region_ = input.readStringRequireUtf8();
                break;
              case CATEGORY_FIELD_TAG:
                category_ = input.readStringRequireUtf8();
                break;
              case UNIT_FIELD_TAG:
                unit_ = input.readStringRequireUtf8();
                break;
              case STATUS_FIELD_TAG:
                status_ = input.readStringRequireUtf8();
                break;
              case COMMENT_FIELD_TAG:
                comment_ = input.readStringRequireUtf8();
                break;
              case QUANTITY_FIELD_TAG:
                quantity_ = input.readInt32();
                break;
              // Unlike the scalar cases, each occurrence of tag 106 appends one element, so
              // repeated items accumulate in stream order instead of overwriting.
              case ITEMS_FIELD_TAG:
                {
                  // Copy the list first if it is no longer mutable.
                  if (!items_.isModifiable()) {                      items_ =
                      mutableCopy(items_);
                  }
                  // Each item is parsed as a NameMessage, built from
                  // NameMessage.DEFAULT_INSTANCE.getParserForType().
                  items_.add(input.readMessage(
                      NameMessage.DEFAULT_INSTANCE.getParserForType(),
                      extensionRegistry));
                }
                break;
              default:
                // skipField discards a field whose tag has no case here. It returns false on an
                // end-group tag, and that also stops the loop.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
            }
          } catch (InvalidProtocolBufferException e) {
            // Parse errors leave as unchecked exceptions. An IOException is wrapped in InvalidProtocolBufferException first.
            throw new RuntimeException(e);
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(e.getMessage()));
          }
        }
        // The parsed data lives in this instance. The DEFAULT_INSTANCE returned after the switch
        // is not the result.
        break;
      }
      // Makes items unmodifiable, so any later add during parsing copies the list first.
      case 3: {
        items_.makeImmutable();
        return null;
      }
      case 4: {
        // Returns a blank instance with every field at its default and items still pointing at the
        // shared empty list.
        return new DataMessage();
      }
      case 5: {
        return new DataMessage.Builder();
      }
      case 6: {
        // Falls through to the final return of DEFAULT_INSTANCE.
        break;
      }
      case 7: {
        // Parser is created lazily, once.
        if (PARSER == null) {            synchronized (DataMessage.class) {
            // The second null check inside the lock stops two threads that both saw null from
            // building two parsers. PARSER is volatile, so other threads see the parser once it is
            // assigned.
            if (PARSER == null) {
              PARSER =
                  new DefaultInstanceBasedParser<>(
                      DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
      default:
        throw new UnsupportedOperationException();
    }
    return DEFAULT_INSTANCE;
  }

  /**
   * Fields are written in field-number order, each behind the same zero or empty check used in
   * getSerializedSize. Every list element then goes out as its own length-delimited entry under
   * tag 106, so an empty list writes nothing.
   */
  @Override
  public final void writeTo(CodedOutputStream output)
      throws IOException {
    if (!code_.isEmpty()) {
      output.writeString(CODE_FIELD_NUMBER, code_);
    }
    if (!title_.isEmpty()) {
      output.writeString(TITLE_FIELD_NUMBER, title_);
    }
    if (start_ != 0L) {
      output.writeInt64(START_FIELD_NUMBER, start_);
    }
    if (!measurement_.isEmpty()) {
      output.writeString(MEASUREMENT_FIELD_NUMBER, measurement_);
    }
    if (end_ != 0L) {
      output.writeInt64(END_FIELD_NUMBER, end_);
    }
    if (updated_ != 0L) {
      output.writeInt64(UPDATED_FIELD_NUMBER, updated_);
    }
    if (!region_.isEmpty()) {
      output.writeString(REGION_FIELD_NUMBER, region_);
    }
    if (!category_.isEmpty()) {
      output.writeString(CATEGORY_FIELD_NUMBER, category_);
    }
    if (!unit_.isEmpty()) {
      output.writeString(UNIT_FIELD_NUMBER, unit_);
    }
    if (!status_.isEmpty()) {
      output.writeString(STATUS_FIELD_NUMBER, status_);
    }
    if (!comment_.isEmpty()) {
      output.writeString(COMMENT_FIELD_NUMBER, comment_);
    }
    if (quantity_ != 0) {
      output.writeInt32(QUANTITY_FIELD_NUMBER, quantity_);
    }
    for (int i = 0; i < items_.size(); i++) {
      output.writeMessage(ITEMS_FIELD_NUMBER, items_.get(i));
    }
  }

  @Override
  public final int getSerializedSize() {
    // memoizedSerializedSize holds -1 until the first call, and after that the cached total is
    // returned as is. Fields must not change once the size has been computed, or the cached size
    // will differ from what writeTo emits.
    int size = memoizedSerializedSize;    if (size != -1) return size;

    size = 0;
    if (!code_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(CODE_FIELD_NUMBER, code_);
    }
    if (!title_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(TITLE_FIELD_NUMBER, title_);
    }
    if (start_ != 0L) {
      size += CodedOutputStream.computeInt64Size(START_FIELD_NUMBER, start_);
    }
    if (!measurement_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(MEASUREMENT_FIELD_NUMBER, measurement_);
    }
    if (end_ != 0L) {
      size += CodedOutputStream.computeInt64Size(END_FIELD_NUMBER, end_);
    }
    if (updated_ != 0L) {
      size += CodedOutputStream.computeInt64Size(UPDATED_FIELD_NUMBER, updated_);
    }
    if (!region_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(REGION_FIELD_NUMBER, region_);
    }
    if (!category_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(CATEGORY_FIELD_NUMBER, category_);
    }
    if (!unit_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(UNIT_FIELD_NUMBER, unit_);
    }
    if (!status_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(STATUS_FIELD_NUMBER, status_);
    }
    if (!comment_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(COMMENT_FIELD_NUMBER, comment_);
    }
    if (quantity_ != 0) {
      // Tag 96 takes one byte. A quantity of 5 adds one more byte, for 2 in all. A negative
      // quantity is sign-extended to ten bytes, giving 11.
      int tagSize = CodedOutputStream.computeTagSize(QUANTITY_FIELD_NUMBER);
      size += CodedOutputStream.computeInt32SizeNoTag(quantity_) + tagSize;
    }
    for (int i = 0; i < items_.size(); i++) {
      // Each item's size includes its tag, its length prefix and that item's own
      // getSerializedSize.
      size += CodedOutputStream.computeMessageSize(ITEMS_FIELD_NUMBER, items_.get(i));
    }
    memoizedSerializedSize = size;
    return size;
  }

  static {
    // Runs after DEFAULT_INSTANCE is assigned and freezes its items list, so the shared default
    // cannot gain elements.
    DEFAULT_INSTANCE.makeImmutable();
  }
  /**
   * Stays null until the parser case first runs.
   */
  public static volatile DefaultInstanceBasedParser<DataMessage> PARSER;

  /**
   * Adds no setters of its own. Each builder starts from DEFAULT_INSTANCE.
   */
  public static final class Builder extends GeneratedMessageLite.Builder<DataMessage, DataMessage.Builder>
      implements MessageLiteOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
