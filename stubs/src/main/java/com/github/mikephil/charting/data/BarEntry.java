/* Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry here serves: the
 * members the dashboard charts call, drawing the data plainly. */
package com.github.mikephil.charting.data;

/** One bar: its slot x and its value y. */
public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y);
    }
}
