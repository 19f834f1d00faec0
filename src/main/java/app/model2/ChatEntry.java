package app.model2;

public final class ChatEntry {
    public String name;
    public String description;
    public String source;
    public long timestamp;
    public int quantity;
    public String code;
    public int index;

    /**
     * A line of the header, such as a chat user (code, name, alternate name and user type).
     */
    public static final class Line {
        public int lineRank;
        public String lineName;
        public String lineCode;
        public String lineNote;
    }
}
