package app.proto.messages;

import java.io.IOException;

import tc.k_2;
import tc.m_2;
import tc.t_2;

/**
 * Message with a single string field, name, using field number 1.
 */
public final class NameMessage extends k_2<
    NameMessage, NameMessage.Builder> implements t_2 {
  public static final NameMessage DEFAULT_INSTANCE = new NameMessage();
  public static final int NAME_FIELD_NUMBER = 1;
  /**
   * Tag is field number × 8 + wire type 2 (length-delimited): 1 × 8 + 2 = 10. Change both
   * together.
   */
  public static final int NAME_FIELD_TAG = 10;

  /**
   * An empty string counts as unset: it is never written, and during a merge it counts as absent.
   */
  public String name_ = "";

  // Runtime operations requested by the base message class, selected by ordinal.
  @Override
  public final Object h(
      k_2.h_2 method, Object arg0, Object arg1) {
    switch (method.ordinal()) {
      case 0: {
        return DEFAULT_INSTANCE;
      }
      case 1: {
        // Merge the values of another instance through the visitor.
        k_2.i_2
            visitor =
                (k_2.i_2) arg0;
        NameMessage other = (NameMessage) arg1;
        name_ =
            visitor.g(
                name_,
                other.name_,
                !name_.isEmpty(),
                !other.name_.isEmpty());
        return this;
      }
      case 2: {
        // Read fields from the input stream until the end tag.
        tc.f_2 input = (tc.f_2) arg0;
        // Parsing fills this instance. Afterwards the method falls through to return
        // DEFAULT_INSTANCE.
        boolean done = false;
        while (!done) {
          try {
            int tag = input.m();
            switch (tag) {
              // Tag 0 marks the end of input.
              case 0:
                done = true;
                break;
              case NAME_FIELD_TAG:
                name_ = input.l();
                break;
              default:
                // For any other tag, parsing stops if p returns false.
                if (!input.p(tag)) {
                  done = true;
                }
                break;
            }
          } catch (m_2 e) {
            // Parse errors leave as unchecked exceptions. An IOException is wrapped in m_2 first.
            throw new RuntimeException(e);
          } catch (IOException e) {
            throw new RuntimeException(
                new m_2(e.getMessage()));
          }
        }
        break;
      }
      case 3: {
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
            // Second check under the lock, so only one parser is ever created. PARSER is volatile,
            // so other threads see it fully built.
            if (PARSER == null) {
              PARSER =
                  new k_2.b_2<>(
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
  public final void e(tc.g_2 output)
      throws IOException {
    if (!name_.isEmpty()) {
      output.K(name_, NAME_FIELD_NUMBER);
    }
  }

  @Override
  public final int d() {
    // A cached value other than -1 is returned without recomputing.
    int size = m;    if (size != -1) return size;

    size = 0;
    // Must use the same condition as e(), or the size disagrees with the bytes written.
    if (!name_.isEmpty()) {
      size += tc.g_2.t(name_, NAME_FIELD_NUMBER);
    }
    m = size;
    return size;
  }

  static {
    DEFAULT_INSTANCE.l();
  }
  public static volatile k_2.b_2<NameMessage> PARSER;

  public static final class Builder extends k_2.a_2<
        NameMessage, NameMessage.Builder>
      implements t_2 {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
