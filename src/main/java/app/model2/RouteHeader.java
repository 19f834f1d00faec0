package app.model2;

public final class RouteHeader {
    public String name;
    public String description;
    public String source;
    public long timestamp;
    public int quantity;
    public String code;
    public int index;

    /**
     * Line is a non-static inner class, so every Line needs an enclosing RouteHeader instance to
     * be created.
     */
    public final class Line {
        public int lineRank;
        public String lineName;
        public String lineCode;
        public String lineNote;
    }
}
