package menupiece;

/**
 * How many pieces (small dots, one for each button) the circular menu shows on its own place:
 * DOT_n_1 shows n.
 */
public enum PiecePlacement {
    DOT_1(1), DOT_2_1(2), DOT_3_1(3), DOT_4_1(4), DOT_5_1(5), DOT_6_1(6), DOT_7_1(7), DOT_8_1(8), DOT_9_1(9);

    public final int count;

    PiecePlacement(int count) {
        this.count = count;
    }
}
