/*
 * Decodes a Data Matrix symbol from a binarized image through the ZXing Reader interface. With the
 * PURE_BARCODE hint, the modules are read straight from the bounding box of the black pixels.
 * Otherwise the Detector's rectangle finder supplies corners, which are reordered by counting
 * black-white transitions along edges, completed with an estimated fourth corner, measured in
 * modules and sampled through a perspective transform. Either path hands a BitMatrix to the shared
 * ZXing Decoder. The text, raw bytes, corner points and any byte-segment and error-correction
 * metadata then go into the Result.
 */
package barcode.datamatrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.common.GridSampler;
import com.google.zxing.common.PerspectiveTransform;
import com.google.zxing.datamatrix.decoder.Decoder;

import detection.Detector;

import java.util.List;
import java.util.Map;

public final class DataMatrixReader implements Reader {
  /**
   * Shared empty array used as the result points in pure mode, where no corners are located.
   */
  public static final ResultPoint[] EMPTY_POINTS = new ResultPoint[0];

  /**
   * One Decoder is reused for every call; this class keeps no per-image fields.
   */
  public final Decoder decoder = new Decoder();

  @Override
  public final Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws ChecksumException, FormatException, NotFoundException {
    Decoder decoder = this.decoder;
    DecoderResult decoderResult;
    ResultPoint[] points;
    // Only the presence of the PURE_BARCODE key matters; its value is not read.
    if (hints != null && hints.containsKey(DecodeHintType.PURE_BARCODE)) {
      BitMatrix bits = extractPureBits(image.getBlackMatrix());
      decoderResult = decoder.decode(bits);
      points = EMPTY_POINTS;
    } else {
      BitMatrix bits = image.getBlackMatrix();
      Detector detector = new Detector(bits);
      // The detected points are taken in the order 0, 1, 3, 2, and the code below treats A-B, B-C,
      // C-D and D-A as the four sides.
      ResultPoint[] cornerPoints = detector.rectangleDetector.detect();
      ResultPoint pointA = cornerPoints[0];
      ResultPoint pointB = cornerPoints[1];
      ResultPoint pointC = cornerPoints[3];
      ResultPoint pointD = cornerPoints[2];

      // Start the corner list at the side with the fewest transitions
      int trAB = detector.transitionsBetween(pointA, pointB);
      int trBC = detector.transitionsBetween(pointB, pointC);
      int trCD = detector.transitionsBetween(pointC, pointD);
      int trDA = detector.transitionsBetween(pointD, pointA);
      // Comparisons are strict, so ties keep the earlier side, and the winning side always ends up
      // between corners[1] and corners[2]. For example, AB 20, BC 8, CD 15 and DA 30 give the
      // order A, B, C, D, with BC in the middle.
      ResultPoint[] corners = {pointD, pointA, pointB, pointC};
      int min = trAB;
      if (min > trBC) {
        corners[0] = pointA;
        corners[1] = pointB;
        corners[2] = pointC;
        corners[3] = pointD;
        min = trBC;
      }
      if (min > trCD) {
        corners[0] = pointB;
        corners[1] = pointC;
        corners[2] = pointD;
        corners[3] = pointA;
        min = trCD;
      }
      if (min > trDA) {
        corners[0] = pointC;
        corners[1] = pointD;
        corners[2] = pointA;
        corners[3] = pointB;
      }

      // Pick the rotation of the corners by comparing transitions near the first and last corner
      ResultPoint first = corners[0];
      ResultPoint second = corners[1];
      ResultPoint third = corners[2];
      ResultPoint fourth = corners[3];
      // Addition binds tighter than the shift, so this is (transitions + 1) * 4; 5 transitions
      // give 24. The same pattern recurs below.
      int shiftDistance = detector.transitionsBetween(first, fourth) + 1 << 2;
      ResultPoint shiftedSecond = Detector.shiftPoint(second, third, shiftDistance);
      ResultPoint shiftedThird = Detector.shiftPoint(third, second, shiftDistance);
      // If the shifted second corner sees fewer transitions to the first corner than the shifted
      // third sees to the fourth, the order stays; otherwise it rotates by one so the second
      // corner leads.
      if (detector.transitionsBetween(shiftedSecond, first) < detector.transitionsBetween(shiftedThird, fourth)) {
        corners[0] = first;
        corners[1] = second;
        corners[2] = third;
        corners[3] = fourth;
      } else {
        corners[0] = second;
        corners[1] = third;
        corners[2] = fourth;
        corners[3] = first;
      }

      // Estimate the fourth corner from the other three
      ResultPoint cornerA = corners[0];
      ResultPoint cornerB = corners[1];
      ResultPoint cornerC = corners[2];
      ResultPoint cornerD = corners[3];
      int trAD = detector.transitionsBetween(cornerA, cornerD);
      // shiftedA and shiftedC are reused below to score the two fourth-corner candidates.
      ResultPoint shiftedA = Detector.shiftPoint(cornerA, cornerB, detector.transitionsBetween(cornerB, cornerD) + 1 << 2);
      ResultPoint shiftedC = Detector.shiftPoint(cornerC, cornerB, trAD + 1 << 2);
      int trShiftedAD = detector.transitionsBetween(shiftedA, cornerD);
      int trShiftedCD = detector.transitionsBetween(shiftedC, cornerD);
      // Each candidate is cornerD plus a side vector divided by a transition count plus one. For C
      // minus B = (100, 0) and trShiftedAD = 9, candidate1 is cornerD + (10, 0).
      float stepsFromA = trShiftedAD + 1;
      ResultPoint candidate1 = new ResultPoint((cornerC.getX() - cornerB.getX()) / stepsFromA + cornerD.getX(),
          (cornerC.getY() - cornerB.getY()) / stepsFromA + cornerD.getY());
      float stepsFromC = trShiftedCD + 1;
      ResultPoint candidate2 = new ResultPoint((cornerA.getX() - cornerB.getX()) / stepsFromC + cornerD.getX(),
          (cornerA.getY() - cornerB.getY()) / stepsFromC + cornerD.getY());
      ResultPoint fourthCorner;
      // A single valid candidate is used as is. With both valid, the one with the larger
      // transition sum to shiftedA and shiftedC wins, and ties go to candidate2. With neither
      // valid, detection fails below.
      if (!detector.isValid(candidate1)) {
        fourthCorner = detector.isValid(candidate2) ? candidate2 : null;
      } else if (detector.isValid(candidate2)) {
        int sumCandidate1 = detector.transitionsBetween(shiftedA, candidate1)
            + detector.transitionsBetween(shiftedC, candidate1);
        int sumCandidate2 = detector.transitionsBetween(shiftedA, candidate2)
            + detector.transitionsBetween(shiftedC, candidate2);
        fourthCorner = sumCandidate1 > sumCandidate2 ? candidate1 : candidate2;
      } else {
        fourthCorner = candidate1;
      }
      corners[3] = fourthCorner;
      if (fourthCorner == null) {
        throw NotFoundException.getNotFoundInstance();
      }

      // Work out the symbol dimensions
      ResultPoint alignedA = corners[0];
      ResultPoint alignedB = corners[1];
      ResultPoint alignedC = corners[2];
      int transitionsAD = detector.transitionsBetween(alignedA, fourthCorner) + 1;
      ResultPoint pointAs = Detector.shiftPoint(alignedA, alignedB,
          detector.transitionsBetween(alignedC, fourthCorner) + 1 << 2);
      ResultPoint pointCs = Detector.shiftPoint(alignedC, alignedB, transitionsAD << 2);
      int dimH = detector.transitionsBetween(pointAs, fourthCorner) + 1;
      int dimV = detector.transitionsBetween(pointCs, fourthCorner) + 1;
      // Odd counts are raised by one because Data Matrix ECC200 row and column counts are even; 13
      // becomes 14.
      if ((dimH & 1) == 1) {
        dimH++;
      }
      if ((dimV & 1) == 1) {
        dimV++;
      }

      // Move the corners away from the center, then shift them onto the module grid
      float centerX = (alignedA.getX() + alignedB.getX() + alignedC.getX() + fourthCorner.getX()) / 4.0F;
      float centerY = (alignedA.getY() + alignedB.getY() + alignedC.getY() + fourthCorner.getY()) / 4.0F;
      ResultPoint movedA = Detector.moveAway(alignedA, centerX, centerY);
      ResultPoint movedB = Detector.moveAway(alignedB, centerX, centerY);
      ResultPoint movedC = Detector.moveAway(alignedC, centerX, centerY);
      ResultPoint movedD = Detector.moveAway(fourthCorner, centerX, centerY);
      // Grid offsets are four times the module counts. For each corner, shiftV is applied toward
      // one neighbour and then shiftH toward the other.
      int shiftV = dimV << 2;
      int shiftH = dimH << 2;
      ResultPoint gridA = Detector.shiftPoint(Detector.shiftPoint(movedA, movedB, shiftV), movedD, shiftH);
      ResultPoint gridB = Detector.shiftPoint(Detector.shiftPoint(movedB, movedA, shiftV), movedC, shiftH);
      ResultPoint gridC = Detector.shiftPoint(Detector.shiftPoint(movedC, movedD, shiftV), movedB, shiftH);
      ResultPoint gridD = Detector.shiftPoint(Detector.shiftPoint(movedD, movedC, shiftV), movedA, shiftH);
      // The final counts are measured between the shifted grid corners and again rounded up to
      // even.
      int dimensionTop = detector.transitionsBetween(gridA, gridD) + 1;
      int dimensionRight = detector.transitionsBetween(gridC, gridD) + 1;
      if ((dimensionTop & 1) == 1) {
        dimensionTop++;
      }
      if ((dimensionRight & 1) == 1) {
        dimensionRight++;
      }
      // Treat nearly square symbols as square
      if (dimensionTop * 4 < dimensionRight * 7 && dimensionRight * 4 < dimensionTop * 7) {
        dimensionTop = Math.max(dimensionTop, dimensionRight);
        dimensionRight = dimensionTop;
      }
      // The source square runs from module center 0.5 to dimension - 0.5 on each axis and maps
      // onto gridA, gridD, gridC, gridB in that order, so dimensionTop is the sampled width and
      // dimensionRight the height.
      float maxX = dimensionTop - 0.5F;
      float maxY = dimensionRight - 0.5F;
      BitMatrix sampled = GridSampler.getInstance().sampleGrid(bits, dimensionTop, dimensionRight,
          PerspectiveTransform.quadrilateralToQuadrilateral(0.5F, 0.5F, maxX, 0.5F, maxX, maxY, 0.5F, maxY,
              gridA.getX(), gridA.getY(), gridD.getX(), gridD.getY(), gridC.getX(), gridC.getY(), gridB.getX(), gridB.getY()));
      // Detected results report the grid corners, not the raw detector points.
      points = new ResultPoint[]{gridA, gridB, gridC, gridD};
      decoderResult = decoder.decode(sampled);
    }
    // Metadata entries are added only when the decoder supplied them.
    Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), points, BarcodeFormat.DATA_MATRIX);
    List<byte[]> byteSegments = decoderResult.getByteSegments();
    if (byteSegments != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
    }
    String ecLevel = decoderResult.getECLevel();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }
    return result;
  }

  @Override
  public final Result decode(BinaryBitmap image)
      throws ChecksumException, FormatException, NotFoundException {
    // With no hints, the detection path is always taken.
    return decode(image, null);
  }

  /**
   * Nothing to clear, since no state from one decode is kept for the next.
   */
  @Override
  public final void reset() {
    // do nothing
  }

  /**
   * Reads the modules of a code from a "pure" image -- that is, a pure monochrome image
   * which contains only an unrotated, unskewed image of a code, with some white border
   * around it.
   */
  private static BitMatrix extractPureBits(BitMatrix image) throws NotFoundException {

    int[] leftTopBlack = image.getTopLeftOnBit();
    int[] rightBottomBlack = image.getBottomRightOnBit();
    if (leftTopBlack == null || rightBottomBlack == null) {
      throw NotFoundException.getNotFoundInstance();
    }

    // The module size comes from the first black run on the row of the top-left black pixel.
    int moduleSize = moduleSize(leftTopBlack, image);

    int top = leftTopBlack[1];
    int bottom = rightBottomBlack[1];
    int left = leftTopBlack[0];
    int right = rightBottomBlack[0];

    // Integer division drops a partial module: left 10, right 109 and module size 5 give 100 / 5 =
    // 20 columns.
    int matrixWidth = (right - left + 1) / moduleSize;
    int matrixHeight = (bottom - top + 1) / moduleSize;
    if (matrixWidth <= 0 || matrixHeight <= 0) {
      throw NotFoundException.getNotFoundInstance();
    }

    // Push in the "border" by half the module width so that we start
    // sampling in the middle of the module.
    int nudge = moduleSize / 2;
    // With module size 5 the nudge is 2, so columns are sampled at left + 2, left + 7, and so on.
    top += nudge;
    left += nudge;

    // Now just read off the bits
    BitMatrix bits = new BitMatrix(matrixWidth, matrixHeight);
    // Each bit is a single pixel at the nudged module position, with no averaging, so one noisy
    // pixel flips a module.
    for (int y = 0; y < matrixHeight; y++) {
      int iOffset = top + y * moduleSize;
      for (int x = 0; x < matrixWidth; x++) {
        if (image.get(left + x * moduleSize, iOffset)) {
          bits.set(x, y);
        }
      }
    }
    return bits;
  }

  /**
   * Walks right from the top-left black pixel until the first white pixel, and the run length is
   * the module size; black from x 10 to 14 gives 5. A run that reaches the right edge has no
   * module boundary, so the method fails.
   */
  private static int moduleSize(int[] leftTopBlack, BitMatrix image) throws NotFoundException {
    int x = leftTopBlack[0];
    int y = leftTopBlack[1];
    int width = image.getWidth();
    while (x < width && image.get(x, y)) {
      x++;
    }
    if (x == width) {
      throw NotFoundException.getNotFoundInstance();
    }

    int moduleSize = x - leftTopBlack[0];
    if (moduleSize == 0) {
      throw NotFoundException.getNotFoundInstance();
    }
    return moduleSize;
  }

}
