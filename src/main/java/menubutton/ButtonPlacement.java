package menubutton;

/**
 * How many buttons the open circular menu places on its circle: SC_n_1 places n.
 */
public enum ButtonPlacement {
    SC_1(1), SC_2_1(2), SC_3_1(3), SC_4_1(4), SC_5_1(5), SC_6_1(6), SC_7_1(7), SC_8_1(8), SC_9_1(9);

    public final int count;

    ButtonPlacement(int count) {
        this.count = count;
    }
}
