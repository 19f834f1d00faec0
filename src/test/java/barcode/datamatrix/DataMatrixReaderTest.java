/*
 * Checks the DataMatrixReader of this package on pictures made from codes drawn by the ZXing
 * DataMatrixWriter. picture() turns each written BitMatrix into an ARGB image read through
 * HybridBinarizer, and the tests cover finding a code, turned codes, the PURE_BARCODE hint and a
 * blank picture.
 */
package barcode.datamatrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixWriter;

import java.util.Collections;

import org.junit.Test;

public class DataMatrixReaderTest {

    private static BinaryBitmap picture(BitMatrix code) {
        int width = code.getWidth();
        int height = code.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Set modules become opaque black and clear ones opaque white, stored row by row
                // at y * width + x.
                pixels[y * width + x] = code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
    }

    @Test
    public void decodesACodeFoundInThePicture() throws Exception {
        BitMatrix code = new DataMatrixWriter().encode("INV-2024-00017", BarcodeFormat.DATA_MATRIX, 200, 200);

        Result result = new DataMatrixReader().decode(picture(code));

        assertEquals("INV-2024-00017", result.getText());
        assertEquals(BarcodeFormat.DATA_MATRIX, result.getBarcodeFormat());
        // Found through detection, the result carries four corner points.
        assertEquals(4, result.getResultPoints().length);
    }

    /** The corners are put in order from the symbol's own finder edges, whichever way it lies. */
    @Test
    public void decodesATurnedCode() throws Exception {
        BitMatrix code = new DataMatrixWriter().encode("RET 88-1", BarcodeFormat.DATA_MATRIX, 160, 160);
        // rotate90 turns the matrix in place, so the three passes read it at 90, 180 and 270
        // degrees.
        for (int turn = 0; turn < 3; turn++) {
            code.rotate90();
            assertEquals("RET 88-1", new DataMatrixReader().decode(picture(code)).getText());
        }
    }

    @Test
    public void pureBarcodeHintReadsTheModulesStraightOff() throws Exception {
        BitMatrix code = new DataMatrixWriter().encode("CUST 4711", BarcodeFormat.DATA_MATRIX, 120, 120);

        Result result = new DataMatrixReader().decode(picture(code),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));

        assertEquals("CUST 4711", result.getText());
        // Read straight off without a detector, the result has no corner points.
        assertArrayEquals(new ResultPoint[0], result.getResultPoints());
    }

    @Test(expected = NotFoundException.class)
    public void blankPictureHasNoCode() throws Exception {
        // An all-clear matrix makes a plain white picture, so no code is found.
        new DataMatrixReader().decode(picture(new BitMatrix(100, 100)),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
    }
}
