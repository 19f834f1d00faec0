/*
 * Pairs a byte array with a separate count, stored without checking it against the array length.
 */
package tables;

public final class ByteBlock {
    public final byte[] bytes;
    public final int count;

    public ByteBlock(byte[] bytes, int count) {
        this.count = count;
        this.bytes = bytes;
    }
}
