/*
 * Stores a large set of customization settings as public fields, read through getters and a few
 * setters. parseFields fills alpha, beta, gamma and delta, in that order, from the first four
 * pipe-separated pieces of a string. validateNumbers walks the same four pieces with the same
 * checks but keeps no values. Neither method throws on a bad number, because a piece that fails to
 * parse leaves its field unchanged. A null string throws NullPointerException at equals.
 */
package app.model2;

/**
 * Customization field holder. Only alpha, beta, gamma and delta are filled by parseFields; every
 * other field is set directly by callers.
 */
public final class CustomizationField {
    public int alpha;
    /**
     * Starts false, and no method here changes it, so isActive reports only what a caller
     * assigned.
     */
    public boolean active = false;
    public String title;
    public String zone;
    public String region;
    public int width;
    public int height;
    public int offset;
    public String code;
    public int gamma;
    public int sequence;
    public int phase;
    /**
     * comment, tag, mode and note start as "" rather than null, so their getters return "" until
     * set. The other String fields start null.
     */
    public String comment = "";
    public int index;
    public int total;
    public int size;
    public String text;
    public int depth;
    public String tag = "";
    public float ratio;
    public float speed;
    public String mode = "";
    public String hint;
    public float distance;
    public String key;
    public int level;
    public int limit;
    public String label;
    public String owner;
    public int stopCount;
    public int delta;
    public int version;
    public int capacity;
    public int rank;
    public int priority;
    public String note = "";
    public String name;
    public String prefix;
    public int beta = 0;
    public String suffix;

    /**
     * Runs the same split and parse steps as parseFields without an instance, discarding each
     * parsed value and each failure. A null result throws NullPointerException at equals.
     */
    public static void validateNumbers(String result) {
        if (!result.equals("")) {
            // split takes a regex, hence the escaped pipe. It also drops trailing empty pieces, so
            // "5|7||9" gives four items but "5|7||" gives two.
            String[] items = result.split("\\|");
            if (items.length > 0) {
                try {
                    // Unlike the later pieces, the first is parsed even when empty; parseInt("")
                    // throws and the exception is ignored.
                    Integer.parseInt(items[0]);
                } catch (Exception ignored) {
                }
            }
            if (items.length > 1) {
                if (!items[1].equals("")) {
                    try {
                        Integer.parseInt(items[1]);
                    } catch (Exception ignored) {
                    }
                }
            }
            if (items.length > 2) {
                if (!items[2].equals("")) {
                    try {
                        Integer.parseInt(items[2]);
                    } catch (Exception ignored) {
                    }
                }
            }
            if (items.length > 3) {
                if (!items[3].equals("")) {
                    try {
                        Integer.parseInt(items[3]);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public final String getText() {
        return this.text;
    }

    public final float getDistance() {
        return this.distance;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getLimit() {
        return this.limit;
    }

    public final int getWidth() {
        return this.width;
    }

    /**
     * Accepts null, which replaces the "" default, so getMode can then return null.
     */
    public final void setMode(String mode) {
        this.mode = mode;
    }

    public final float getRatio() {
        return this.ratio;
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    /**
     * For example, "3|4||x" sets alpha to 3 and beta to 4. It skips gamma because that piece is
     * empty, and leaves delta unchanged because "x" fails to parse. Pieces past the fourth are
     * ignored.
     */
    public final void parseFields(String result) {
        if (!result.equals("")) {
            String[] items = result.split("\\|");
            if (items.length > 0) {
                // parseInt does not trim and is limited to the int range, so " 5" or "2147483648"
                // throws. The catch swallows the exception and alpha keeps its prior value.
                try {
                    // For "|4" the first piece is "", so alpha stays as it was while beta becomes
                    // 4.
                    this.alpha = Integer.parseInt(items[0]);
                } catch (Exception ignored) {
                }
            }
            if (items.length > 1) {
                // An empty piece is skipped before parsing, which leaves beta unchanged, as a
                // failed parse would.
                if (!items[1].equals("")) {
                    try {
                        this.beta = Integer.parseInt(items[1]);
                    } catch (Exception ignored) {
                    }
                }
            }
            if (items.length > 2) {
                if (!items[2].equals("")) {
                    try {
                        this.gamma = Integer.parseInt(items[2]);
                    } catch (Exception ignored) {
                    }
                }
            }
            if (items.length > 3) {
                if (!items[3].equals("")) {
                    try {
                        this.delta = Integer.parseInt(items[3]);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public final String getMode() {
        return this.mode;
    }

    public final String getRegion() {
        return this.region;
    }

    public final int getLevel() {
        return this.level;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final int getPhase() {
        return this.phase;
    }

    public final String getCode() {
        return this.code;
    }

    public final int getHeight() {
        return this.height;
    }

    public final String getNote() {
        return this.note;
    }

    public final int getDepth() {
        return this.depth;
    }

    public final int getAlpha() {
        return this.alpha;
    }

    public final String getName() {
        return this.name;
    }

    public final int getVersion() {
        return this.version;
    }

    public final String getTag() {
        return this.tag;
    }

    public final String getOwner() {
        return this.owner;
    }

    public final int getCapacity() {
        return this.capacity;
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final String getKey() {
        return this.key;
    }

    public final int getTotal() {
        return this.total;
    }

    public final float getSpeed() {
        return this.speed;
    }

    public final int getIndex() {
        return this.index;
    }

    public final String getLabel() {
        return this.label;
    }

    public final int getStopCount() {
        return this.stopCount;
    }

    public final String getZone() {
        return this.zone;
    }

    public final int getDelta() {
        return this.delta;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final int getSize() {
        return this.size;
    }

    public final int getGamma() {
        return this.gamma;
    }

    public final String getComment() {
        return this.comment;
    }

    public final String getHint() {
        return this.hint;
    }

    public final int getRank() {
        return this.rank;
    }

    public final int getBeta() {
        return this.beta;
    }

    public final String getPrefix() {
        return this.prefix;
    }

    public final String getSuffix() {
        return this.suffix;
    }

    /**
     * Not filled by parseFields and has no setter here. It starts at 0 and is read through
     * getTextLabelFlag.
     */
    public int textLabelFlag;

    public int getTextLabelFlag() {
        return textLabelFlag;
    }
}
