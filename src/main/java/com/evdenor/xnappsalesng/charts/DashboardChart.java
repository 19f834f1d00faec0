/*
 * Draws a horizontal bar gauge. It fills the view with a gray rectangle, then draws a colored bar
 * from the left edge whose length is the view width times a fraction given as a percentage. The
 * setters store the fraction and the color choice, onSizeChanged stores the size, and onDraw reads
 * all of them. The setters do not call invalidate, so a new value appears on the next redraw.
 */
package com.evdenor.xnappsalesng.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evdenor.xnappsalesng.khz.R;

public class DashboardChart extends View {

	public Paint textPaint;
	public Paint strokePaint;
	public Paint greenPaint;
	public Paint redPaint;
	public Paint themePaint;
	public Paint grayPaint;
	public Paint yellowPaint;

	public String text = "";
	/**
	 * Width and height stay 0 until the first onSizeChanged, so any earlier draw produces empty
	 * rectangles.
	 */
	public int height;
	/**
	 * Share of the width the bar covers, where 1 fills it. The setters divide a percentage by 100,
	 * so 75 gives 0.75.
	 */
	public float fraction = 0;
	/**
	 * Holds either a resolved color or, after setPercent, a resource id, and onDraw maps it to a
	 * paint. The initial 2 draws with the theme paint unless it equals a resolved status color.
	 */
	public int barColor = 2;
	public int width;

	public DashboardChart(final Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.greenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.greenPaint.setColor(this.getResources().getColor(R.color.green_status));
		this.greenPaint.setTextAlign(Paint.Align.RIGHT);

		this.redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.redPaint.setColor(this.getResources().getColor(R.color.red_status));
		this.redPaint.setTextAlign(Paint.Align.RIGHT);

		this.grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.grayPaint.setColor(this.getResources().getColor(R.color.gray)); // gray
		this.grayPaint.setTextAlign(Paint.Align.RIGHT);

		this.yellowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.yellowPaint.setColor(this.getResources().getColor(R.color.yellow_status));
		this.yellowPaint.setTextAlign(Paint.Align.RIGHT);

		this.themePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.themePaint.setColor(this.getResources().getColor(R.color.ul_theme_background));
		this.themePaint.setTextAlign(Paint.Align.RIGHT);

		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setColor(0xFF000000); //black;
		this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		this.textPaint.setTextAlign(Paint.Align.CENTER);

		this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.strokePaint.setColor(0xFF000000); //black;
		this.strokePaint.setTypeface(Typeface.DEFAULT_BOLD);
		this.strokePaint.setTextAlign(Paint.Align.CENTER);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setStrokeWidth(10f);

		this.textPaint.setTextSize(16);
	}

	/**
	 * Stores the theme color's resource id rather than its value, so onDraw falls through to the
	 * theme paint. For example, 50 gives a bar over half the width.
	 */
	final public void setPercent(final float value) {
		this.text = "";
		this.fraction = value / 100;
		this.barColor = R.color.ul_theme_background;

	}

	/**
	 * onDraw compares color with the resolved values of the three status colors. Any other
	 * value, including a resource id, draws with the theme paint.
	 */
	final public void setPercentAndColor(final float value, final int color) {
		this.text = "";
		this.fraction = value / 100;
		this.barColor = color;
	}

	@Override
	final public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Background
		canvas.drawRect(0, 0, this.width, this.height, this.grayPaint);

		// The status colors are resolved again on every draw and compared as ints, and the first
		// match wins. Example: with a width of 200, setPercentAndColor(30, resolved red) draws red
		// from 0 to 60 and leaves gray from 60 to 200.
		if (this.barColor == this.getResources().getColor(R.color.green_status)) {
			canvas.drawRect(0, 0, this.width * this.fraction, this.height, this.greenPaint);
		} else if (this.barColor == this.getResources().getColor(R.color.red_status)) {
			canvas.drawRect(0, 0, this.width * this.fraction, this.height, this.redPaint);
		} else if (this.barColor == this.getResources().getColor(R.color.yellow_status)) {
			canvas.drawRect(0, 0, this.width * this.fraction, this.height, this.yellowPaint);
		} else {
			canvas.drawRect(0, 0, this.width * this.fraction, this.height, this.themePaint);
		}

		// With the centered paint, x is the horizontal midpoint, but y is the text baseline, so
		// the label sits above the vertical middle. Both halves use integer division.
		canvas.drawText(this.text, this.width / 2, this.height / 2, this.textPaint);
	}

	@Override
	final public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		this.height = h;
		this.width = w;


	}
}
