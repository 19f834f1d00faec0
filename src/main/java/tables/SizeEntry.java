/*
 * Holds a fixed lookup table of 30 size entries. Each entry pairs an id with outer and inner
 * dimensions and a SegmentGroup, and the constructor derives its weightedSum when the table is
 * built. A SegmentGroup carries a base value plus one or two Segments, each with a multiplier and
 * a length. The sum adds (length + baseValue) × multiplier over the group's segments. Entries 1 to
 * 24 have equal width and height, and entries 25 to 30 do not.
 */
package tables;

public final class SizeEntry {

    /**
     * Ids run from 1 to 30 in array order, so entries[id - 1] is the entry with that id.
     */
    public static final SizeEntry[] entries = new SizeEntry[]{
            new SizeEntry(1, 10, 10, 8, 8, new SegmentGroup(5, new Segment(1, 3))),
            new SizeEntry(2, 12, 12, 10, 10, new SegmentGroup(7, new Segment(1, 5))),
            new SizeEntry(3, 14, 14, 12, 12, new SegmentGroup(10, new Segment(1, 8))),
            new SizeEntry(4, 16, 16, 14, 14, new SegmentGroup(12, new Segment(1, 12))),
            new SizeEntry(5, 18, 18, 16, 16, new SegmentGroup(14, new Segment(1, 18))),
            new SizeEntry(6, 20, 20, 18, 18, new SegmentGroup(18, new Segment(1, 22))),
            new SizeEntry(7, 22, 22, 20, 20, new SegmentGroup(20, new Segment(1, 30))),
            new SizeEntry(8, 24, 24, 22, 22, new SegmentGroup(24, new Segment(1, 36))),
            new SizeEntry(9, 26, 26, 24, 24, new SegmentGroup(28, new Segment(1, 44))),
            new SizeEntry(10, 32, 32, 14, 14, new SegmentGroup(36, new Segment(1, 62))),
            new SizeEntry(11, 36, 36, 16, 16, new SegmentGroup(42, new Segment(1, 86))),
            new SizeEntry(12, 40, 40, 18, 18, new SegmentGroup(48, new Segment(1, 114))),
            new SizeEntry(13, 44, 44, 20, 20, new SegmentGroup(56, new Segment(1, 144))),
            new SizeEntry(14, 48, 48, 22, 22, new SegmentGroup(68, new Segment(1, 174))),
            new SizeEntry(15, 52, 52, 24, 24, new SegmentGroup(42, new Segment(2, 102))),
            new SizeEntry(16, 64, 64, 14, 14, new SegmentGroup(56, new Segment(2, 140))),
            new SizeEntry(17, 72, 72, 16, 16, new SegmentGroup(36, new Segment(4, 92))),
            new SizeEntry(18, 80, 80, 18, 18, new SegmentGroup(48, new Segment(4, 114))),
            new SizeEntry(19, 88, 88, 20, 20, new SegmentGroup(56, new Segment(4, 144))),
            new SizeEntry(20, 96, 96, 22, 22, new SegmentGroup(68, new Segment(4, 174))),
            new SizeEntry(21, 104, 104, 24, 24, new SegmentGroup(56, new Segment(6, 136))),
            new SizeEntry(22, 120, 120, 18, 18, new SegmentGroup(68, new Segment(6, 175))),
            new SizeEntry(23, 132, 132, 20, 20, new SegmentGroup(62, new Segment(8, 163))),
            new SizeEntry(24, 144, 144, 22, 22, new SegmentGroup(new Segment(8, 156), new Segment(2, 155))),
            // Rectangular entries
            new SizeEntry(25, 8, 18, 6, 16, new SegmentGroup(7, new Segment(1, 5))),
            new SizeEntry(26, 8, 32, 6, 14, new SegmentGroup(11, new Segment(1, 10))),
            new SizeEntry(27, 12, 26, 10, 24, new SegmentGroup(14, new Segment(1, 16))),
            new SizeEntry(28, 12, 36, 10, 16, new SegmentGroup(18, new Segment(1, 22))),
            new SizeEntry(29, 16, 36, 14, 16, new SegmentGroup(24, new Segment(1, 32))),
            new SizeEntry(30, 16, 48, 14, 22, new SegmentGroup(28, new Segment(1, 49))),
    };

    public final int id;
    public final int width;
    public final int height;
    public final int innerWidth;
    public final int innerHeight;
    /**
     * Computed once in the constructor from segmentGroup and never updated.
     */
    public final int weightedSum;

    public final SegmentGroup segmentGroup;

    public SizeEntry(int id, int width, int height,
                      int innerWidth, int innerHeight,
                      SegmentGroup segmentGroup) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.innerWidth = innerWidth;
        this.innerHeight = innerHeight;
        this.segmentGroup = segmentGroup;

        // For entry 1 this gives (3 + 5) × 1 = 8. Entry 15 gives (102 + 42) × 2 = 288.
        int sum = 0;
        for (Segment segment : segmentGroup.segments) {
            sum += (segment.length + segmentGroup.baseValue) * segment.multiplier;
        }
        this.weightedSum = sum;
    }

    @Override
    public String toString() {
        // Only the id is printed, so logs show entries by number alone.
        return String.valueOf(id);
    }

    public static final class SegmentGroup {
        public final int baseValue;
        public final Segment[] segments;

        public SegmentGroup(int baseValue, Segment segment) {
            this.baseValue = baseValue;
            // A one-segment group takes its base value from the caller.
            this.segments = new Segment[]{segment};
        }

        public SegmentGroup(Segment segment1, Segment segment2) {
            // Two-segment groups always use base value 62 for both segments. For entry 24 this
            // gives (156 + 62) × 8 + (155 + 62) × 2 = 1744 + 434 = 2178.
            this.baseValue = 62;
            this.segments = new Segment[]{segment1, segment2};
        }
    }

    public static final class Segment {
        public final int multiplier;
        public final int length;

        public Segment(int multiplier, int length) {
            this.multiplier = multiplier;
            this.length = length;
        }
    }
}
