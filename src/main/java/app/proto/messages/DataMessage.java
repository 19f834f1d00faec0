package app.proto.messages;

import java.io.IOException;

import tc.k_2;
import tc.l_2;
import tc.m_2;
import tc.t_2;
import tc.w_2;

/**
 * Message with eleven scalar fields (strings, three longs, an int quantity) and a repeated list of
 * NameMessage items.
 */
public final class DataMessage extends k_2<
    DataMessage, DataMessage.Builder> implements t_2 {
  public static final DataMessage DEFAULT_INSTANCE = new DataMessage();
  public static final int CODE_FIELD_NUMBER = 1;
  public static final int CODE_FIELD_TAG = 10;

  public String code_ = "";

  public static final int TITLE_FIELD_NUMBER = 2;
  public static final int TITLE_FIELD_TAG = 18;

  public String title_ = "";

  public static final int START_FIELD_NUMBER = 3;
  /**
   * Tags are field number × 8 + wire type. Strings and items use type 2, and longs and quantity
   * use type 0. For example, START is 3 × 8 + 0 = 24 and ITEMS is 13 × 8 + 2 = 106. A changed
   * field number needs its tag changed too.
   */
  public static final int START_FIELD_TAG = 24;

  /**
   * Zero counts as unset for the long and int fields. It is never written, and during a merge it
   * counts as absent.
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
   * Starts as the shared list w_2.m. Parsing replaces it with a copy before the first add when its
   * k flag is false.
   */
  public l_2.b_2<
      NameMessage> items_ = (l_2.b_2<NameMessage>) (l_2.b_2) w_2.m;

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
        DataMessage other = (DataMessage) arg1;
        // Each scalar passes whether this side and the other side are set. Empty strings and zeros
        // count as unset.
        code_ =
            visitor.g(
                code_,
                other.code_,
                !code_.isEmpty(),
                !other.code_.isEmpty());
        title_ =
            visitor.g(
                title_,
                other.title_,
                !title_.isEmpty(),
                !other.title_.isEmpty());
        start_ = visitor.h(
            start_,
            other.start_,
            start_ != 0L,
            other.start_ != 0L);
        measurement_ =
            visitor.g(
                measurement_,
                other.measurement_,
                !measurement_.isEmpty(),
                !other.measurement_.isEmpty());
        end_ = visitor.h(
            end_,
            other.end_,
            end_ != 0L,
            other.end_ != 0L);
        updated_ = visitor.h(
            updated_,
            other.updated_,
            updated_ != 0L,
            other.updated_ != 0L);
        region_ =
            visitor.g(
                region_,
                other.region_,
                !region_.isEmpty(),
                !other.region_.isEmpty());
        category_ =
            visitor.g(
                category_,
                other.category_,
                !category_.isEmpty(),
                !other.category_.isEmpty());
        unit_ =
            visitor.g(
                unit_,
                other.unit_,
                !unit_.isEmpty(),
                !other.unit_.isEmpty());
        status_ =
            visitor.g(
                status_,
                other.status_,
                !status_.isEmpty(),
                !other.status_.isEmpty());
        comment_ =
            visitor.g(
                comment_,
                other.comment_,
                !comment_.isEmpty(),
                !other.comment_.isEmpty());
        quantity_ = visitor.n(
            quantity_,
            other.quantity_,
            quantity_ != 0,
            other.quantity_ != 0);
        // The repeated field is merged list against list, with no presence flags.
        items_ = visitor.l(
            items_,
            other.items_);
        return this;
      }
      case 2: {
        // Read fields from the input stream until the end tag.
        tc.f_2 input = (tc.f_2) arg0;
        // The registry is passed on only when nested items are parsed.
        tc.i_2 extensionRegistry =
            (tc.i_2) arg1;
        boolean done = false;
        while (!done) {
          try {
            // Tag 0 ends parsing. An unknown tag ends it when p returns false.
            int tag = input.m();
            switch (tag) {
              case 0:
                done = true;
                break;
              case CODE_FIELD_TAG:
                code_ = input.l();
                break;
              case TITLE_FIELD_TAG:
                title_ = input.l();
                break;
              case START_FIELD_TAG:
                start_ = input.j();
                break;
              case MEASUREMENT_FIELD_TAG:
                measurement_ = input.l();
                break;
              case END_FIELD_TAG:
                end_ = input.j();
                break;
              case UPDATED_FIELD_TAG:
                updated_ = input.j();
                break;
              case REGION_FIELD_TAG:
                region_ = input.l();
                break;
              case CATEGORY_FIELD_TAG:
                category_ = input.l();
                break;
              case UNIT_FIELD_TAG:
                unit_ = input.l();
                break;
              case STATUS_FIELD_TAG:
                status_ = input.l();
                break;
              case COMMENT_FIELD_TAG:
                comment_ = input.l();
                break;
              case QUANTITY_FIELD_TAG:
                quantity_ = input.i();
                break;
              case ITEMS_FIELD_TAG:
                {
                  // Copy the list first if it is no longer mutable.
                  if (!((tc.c_2) items_).k) {                      items_ =
                      k_2.m(items_);
                  }
                  // Each item is parsed as a NameMessage, built from
                  // NameMessage.DEFAULT_INSTANCE.j().
                  items_.add(input.e(
                      NameMessage.DEFAULT_INSTANCE.j(),
                      extensionRegistry));
                }
                break;
              default:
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
        // Parsing fills this instance. Afterwards the method falls through to return
        // DEFAULT_INSTANCE.
        break;
      }
      // Clears the k flag on items, so any later add during parsing copies the list first.
      case 3: {
        ((tc.c_2) items_).k = false;
        return null;
      }
      case 4: {
        return new DataMessage();
      }
      case 5: {
        return new DataMessage.Builder();
      }
      case 6: {
        break;
      }
      case 7: {
        // Parser is created lazily, once.
        if (PARSER == null) {            synchronized (DataMessage.class) {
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
    if (!code_.isEmpty()) {
      output.K(code_, CODE_FIELD_NUMBER);
    }
    if (!title_.isEmpty()) {
      output.K(title_, TITLE_FIELD_NUMBER);
    }
    if (start_ != 0L) {
      output.O(START_FIELD_NUMBER, start_);
    }
    if (!measurement_.isEmpty()) {
      output.K(measurement_, MEASUREMENT_FIELD_NUMBER);
    }
    if (end_ != 0L) {
      output.O(END_FIELD_NUMBER, end_);
    }
    if (updated_ != 0L) {
      output.O(UPDATED_FIELD_NUMBER, updated_);
    }
    if (!region_.isEmpty()) {
      output.K(region_, REGION_FIELD_NUMBER);
    }
    if (!category_.isEmpty()) {
      output.K(category_, CATEGORY_FIELD_NUMBER);
    }
    if (!unit_.isEmpty()) {
      output.K(unit_, UNIT_FIELD_NUMBER);
    }
    if (!status_.isEmpty()) {
      output.K(status_, STATUS_FIELD_NUMBER);
    }
    if (!comment_.isEmpty()) {
      output.K(comment_, COMMENT_FIELD_NUMBER);
    }
    if (quantity_ != 0) {
      output.G(QUANTITY_FIELD_NUMBER, quantity_);
    }
    // Every item is written, empty ones included. Repeated entries have no presence check.
    for (int i = 0; i < items_.size(); i++) {
      output.I(ITEMS_FIELD_NUMBER, items_.get(i));
    }
  }

  @Override
  public final int d() {
    // A cached value other than -1 is returned without recomputing. Only the first call does the
    // work.
    int size = m;    if (size != -1) return size;

    size = 0;
    if (!code_.isEmpty()) {
      size += tc.g_2.t(code_, CODE_FIELD_NUMBER);
    }
    if (!title_.isEmpty()) {
      size += tc.g_2.t(title_, TITLE_FIELD_NUMBER);
    }
    if (start_ != 0L) {
      size += tc.g_2
        .q(START_FIELD_NUMBER, start_);
    }
    if (!measurement_.isEmpty()) {
      size += tc.g_2
        .t(measurement_, MEASUREMENT_FIELD_NUMBER);
    }
    if (end_ != 0L) {
      size += tc.g_2
        .q(END_FIELD_NUMBER, end_);
    }
    if (updated_ != 0L) {
      size += tc.g_2
        .q(UPDATED_FIELD_NUMBER, updated_);
    }
    if (!region_.isEmpty()) {
      size += tc.g_2.t(region_, REGION_FIELD_NUMBER);
    }
    if (!category_.isEmpty()) {
      size += tc.g_2.t(category_, CATEGORY_FIELD_NUMBER);
    }
    if (!unit_.isEmpty()) {
      size += tc.g_2.t(unit_, UNIT_FIELD_NUMBER);
    }
    if (!status_.isEmpty()) {
      size += tc.g_2.t(status_, STATUS_FIELD_NUMBER);
    }
    if (!comment_.isEmpty()) {
      size += tc.g_2.t(comment_, COMMENT_FIELD_NUMBER);
    }
    if (quantity_ != 0) {
      // Quantity's tag size and value size are summed separately. Tag 96 takes one byte.
      int tagSize = tc.g_2.u(QUANTITY_FIELD_NUMBER);
      size += tc.g_2
        .p(quantity_) + tagSize;
    }
    // Each item's size includes its own tag and length prefix, counted once per entry.
    for (int i = 0; i < items_.size(); i++) {
      size += tc.g_2
        .r(ITEMS_FIELD_NUMBER, items_.get(i));
    }
    m = size;
    return size;
  }

  static {
    DEFAULT_INSTANCE.l();
  }
  public static volatile k_2.b_2<DataMessage> PARSER;

  public static final class Builder extends k_2.a_2<
        DataMessage, DataMessage.Builder>
      implements t_2 {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
  }
}
