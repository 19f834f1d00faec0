/*
 * Holds a single string, name_, in protocol buffer wire format and serves as the element type of
 * DataMessage's items list. dynamicMethod handles parsing, merging and instance, builder and
 * parser creation for the base class. writeTo and getSerializedSize produce the bytes. An empty
 * name is never written and parses back as empty.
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


public final class NameMessage extends GeneratedMessageLite<NameMessage, NameMessage.Builder> implements MessageLiteOrBuilder {
  public static final NameMessage DEFAULT_INSTANCE = new NameMessage();
  public static final int NAME_FIELD_NUMBER = 1;
  /**
   * Field 1 with length-delimited wire type 2 gives the tag 1<<3|2 = 10.
   */
  public static final int NAME_FIELD_TAG = 10;

  public String name_ = "";

  // Runtime operations requested by the base message class, selected by ordinal.
  @Override
  protected final Object dynamicMethod(
      MethodToInvoke method, Object arg0, Object arg1) {
    switch (method.ordinal()) {
      case 0: {
        return DEFAULT_INSTANCE;
      }
      case 1: {
        // Merge the values of another instance through the visitor.
        Visitor visitor = (Visitor) arg0;
        NameMessage other = (NameMessage) arg1;
        name_ =
            visitor.visitString(!name_.isEmpty(), name_, !other.name_.isEmpty(), other.name_);
        return this;
      }
      case 2: {
        // Read fields from the input stream until the end tag.
        CodedInputStream input = (CodedInputStream) arg0;
        // The extension registry passed in arg1 is never read here, because tags other than 10 are
        // skipped below.
        boolean done = false;
        while (!done) {
          try {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case NAME_FIELD_TAG:
                // A repeated name tag overwrites the earlier value, so the last one wins. Text
                // that is not valid UTF-8 throws and is rethrown below.
                name_ = input.readStringRequireUtf8();
                break;
              default:
                // skipField returns false on an end-group tag, which ends the loop as well.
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
        break;
      }
      case 3: {
        // The message has no list fields, so there is nothing to freeze.
        return null;
      }
      case 4: {
        return new NameMessage();
      }
      case 5: {
        return new NameMessage.Builder();
      }
      case 6: {
        break;
      }
      case 7: {
        // Parser is created lazily, once.
        if (PARSER == null) {            synchronized (NameMessage.class) {
            // The check is repeated under the lock so that only one parser is ever stored. The
            // field is volatile so other threads see it.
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

  @Override
  public final void writeTo(CodedOutputStream output)
      throws IOException {
    // An empty name writes zero bytes, so a default NameMessage serializes to nothing.
    if (!name_.isEmpty()) {
      output.writeString(NAME_FIELD_NUMBER, name_);
    }
  }

  @Override
  public final int getSerializedSize() {
    // -1 means the size has not been computed yet. A name set after the first call is not
    // reflected in the cached size.
    int size = memoizedSerializedSize;    if (size != -1) return size;

    size = 0;
    if (!name_.isEmpty()) {
      // For the name "ab" this adds one tag byte, one length byte and two data bytes, 4 in all.
      size += CodedOutputStream.computeStringSize(NAME_FIELD_NUMBER, name_);
    }
    memoizedSerializedSize = size;
    return size;
  }

  static {
    DEFAULT_INSTANCE.makeImmutable();
  }
  public static volatile DefaultInstanceBasedParser<NameMessage> PARSER;

  public static final class Builder extends GeneratedMessageLite.Builder<NameMessage, NameMessage.Builder>
      implements MessageLiteOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
