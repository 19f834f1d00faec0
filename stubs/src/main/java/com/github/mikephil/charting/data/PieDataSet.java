/* Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves: the
 * members the dashboard charts call, drawing the data plainly. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

/** The slices of a pie, with the spacing and value-label placement the chart uses. */
public class PieDataSet extends DataSet<PieEntry> implements IPieDataSet {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private float sliceSpace;
    private float selectionShift = 18f;
    private MPPointF iconsOffset = new MPPointF(0f, 0f);
    private ValuePosition xValuePosition = ValuePosition.INSIDE_SLICE;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;
    private float valueLinePart1OffsetPercentage = 75f;
    private float valueLinePart1Length = 0.3f;
    private float valueLinePart2Length = 0.4f;

    public PieDataSet(List<PieEntry> entries, String label) {
        super(entries, label);
    }

    /**
     * Stores the value exactly as given, whereas MPAndroidChart clamps it to the range 0 to 20 and
     * converts it from dp to pixels.
     */
    public void setSliceSpace(float spaceDp) { this.sliceSpace = spaceDp; }
    public float getSliceSpace() { return sliceSpace; }
    public void setSelectionShift(float shift) { this.selectionShift = shift; }
    public void setIconsOffset(MPPointF offset) { this.iconsOffset = offset; }
    public void setXValuePosition(ValuePosition position) { this.xValuePosition = position; }
    public void setYValuePosition(ValuePosition position) { this.yValuePosition = position; }
    public ValuePosition getYValuePosition() { return yValuePosition; }
    public void setValueLinePart1OffsetPercentage(float percent) { this.valueLinePart1OffsetPercentage = percent; }
    public void setValueLinePart1Length(float length) { this.valueLinePart1Length = length; }
    public void setValueLinePart2Length(float length) { this.valueLinePart2Length = length; }
}
