// Stand-in for the helpers of zxing's Data Matrix detector that the shrinker inlined into
// barcode.datamatrix.DataMatrixReader: zxing core serves that detector, but keeps these members
// private. Written from DataMatrixReader's calls; the corner search is zxing's served
// WhiteRectangleDetector.
package detection;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.detector.WhiteRectangleDetector;

/**
 * Measures a black and white image between points: the colour changes along a line, and whether a
 * point lies on the image.
 */
public final class Detector {
    public final BitMatrix image;
    public final WhiteRectangleDetector rectangleDetector;

    public Detector(BitMatrix image) throws NotFoundException {
        this.image = image;
        this.rectangleDetector = new WhiteRectangleDetector(image);
    }

    /**
     * Counts the colour changes met on the pixels of the straight line from one point to the
     * other, both ends included.
     */
    public int transitionsBetween(ResultPoint from, ResultPoint to) {
        int x0 = (int) from.getX();
        int y0 = (int) from.getY();
        int x1 = (int) to.getX();
        int y1 = (int) to.getY();
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        int transitions = 0;
        boolean previous = pixel(x0, y0);
        for (int i = 1; i <= steps; i++) {
            // Nearest pixel to the exact line at this step
            int x = x0 + Math.round((float) (x1 - x0) * i / steps);
            int y = y0 + Math.round((float) (y1 - y0) * i / steps);
            boolean current = pixel(x, y);
            if (current != previous) {
                transitions++;
                previous = current;
            }
        }
        return transitions;
    }

    private boolean pixel(int x, int y) {
        int px = Math.min(Math.max(x, 0), image.getWidth() - 1);
        int py = Math.min(Math.max(y, 0), image.getHeight() - 1);
        return image.get(px, py);
    }

    public boolean isValid(ResultPoint point) {
        return point.getX() >= 0 && point.getX() < image.getWidth()
                && point.getY() >= 0 && point.getY() < image.getHeight();
    }

    /** Moves a point toward another by the given share: 1 / (divisor + 1) of the way. */
    public static ResultPoint shiftPoint(ResultPoint point, ResultPoint toward, int divisor) {
        float dx = (toward.getX() - point.getX()) / (divisor + 1);
        float dy = (toward.getY() - point.getY()) / (divisor + 1);
        return new ResultPoint(point.getX() + dx, point.getY() + dy);
    }

    /** Moves a point one pixel further from a centre, along each axis. */
    public static ResultPoint moveAway(ResultPoint point, float fromX, float fromY) {
        float x = point.getX() < fromX ? point.getX() - 1 : point.getX() + 1;
        float y = point.getY() < fromY ? point.getY() - 1 : point.getY() + 1;
        return new ResultPoint(x, y);
    }
}
