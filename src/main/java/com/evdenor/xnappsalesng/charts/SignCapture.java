/*
 * Records a signature as a list of touch samples tagged down, move or up, and repaints the whole
 * list as lines and dots on a white background. onTouchEvent appends one sample per handled event
 * and invalidates the view. onDraw then rebuilds the picture from every stored sample each time.
 * onTouchEvent only appends to the list.
 */
package com.evdenor.xnappsalesng.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class SignCapture extends View {

	public ArrayList<SignPoint> points = null;
	public Paint penPaint = null;

	public SignCapture(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.points = new ArrayList<SignPoint>();
		this.penPaint = new Paint();
		this.penPaint.setColor(Color.BLACK);
		this.penPaint.setStrokeWidth(7.0f);
		this.points.clear();
	}

	/**
	 * Counts every stored sample, up samples included, so it is zero until the first touch.
	 */
	public int getSignPointCount() {
		return this.points.size();
	}

	@Override
	public final void onDraw(Canvas canvas) {

		// These values equal MotionEvent's ACTION_MOVE and ACTION_DOWN, which onTouchEvent stores
		// with each sample.
		final int kActionMove = 2;
		final int kActionDown = 0;

		canvas.drawRGB(255, 255, 255);
		for (int n = 0; n < this.points.size(); n++) {
			final SignPoint point = this.points.get(n);
			final int action = point.action;
			final Point position = point.position;
			// A down or move sample draws a line to the next sample when that one is a move, and a
			// dot otherwise; up samples draw nothing. Example: down(10,10), move(20,20),
			// move(30,30), up gives lines from 10,10 to 20,20 and from 20,20 to 30,30, plus a dot
			// at 30,30. No line ever ends on a down sample, so separate strokes stay unjoined.
			if (action == kActionDown) {
				// draw a dot, or line to next point
				if (n < this.points.size() - 1) {
					final SignPoint nextPoint = this.points.get(n + 1);
					if (nextPoint.action == kActionMove) {
						// draw line to next point
						final Point nextPt = nextPoint.position;
						canvas.drawLine(position.x, position.y, nextPt.x,
								nextPt.y, this.penPaint);
					} else {
						// draw a dot only.
						canvas.drawPoint(position.x, position.y, this.penPaint);
					}
				} else {
					// draw a dot only.
					canvas.drawPoint(position.x, position.y, this.penPaint);
				}

			}
			if (point.action == kActionMove) {
				// draw line to next move, if any
				if (n < this.points.size() - 1) {
					final SignPoint nextPoint = this.points.get(n + 1);
					if (nextPoint.action == kActionMove) {
						// draw line to next point
						final Point nextPt = nextPoint.position;
						canvas.drawLine(position.x, position.y, nextPt.x,
								nextPt.y, this.penPaint);
					} else {
						// draw a dot only.
						canvas.drawPoint(position.x, position.y, this.penPaint);
					}
				} else {
					// draw a dot only.
					canvas.drawPoint(position.x, position.y, this.penPaint);
				}
			}
		}

		super.onDraw(canvas);

	}

	@Override
    public final void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
	}
	
	public final class SignPoint {
		public final Point position;
		public final int action;

		public SignPoint(Point thePosition, int theAction) {
			this.position = thePosition;
			this.action = theAction;
		}
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		
		final int kActionMove = 2;
		final int kActionDown = 0;
		final int kActionUp = 1;
		
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
        	// Coordinates are truncated to whole pixels.
        	this.points.add( new SignPoint( new Point((int)event.getX(), (int)event.getY()), kActionDown ));
			break;
		case MotionEvent.ACTION_MOVE:
        	this.points.add( new SignPoint( new Point((int)event.getX(), (int)event.getY()), kActionMove ));
			break;
		case MotionEvent.ACTION_UP:
        	this.points.add( new SignPoint( new Point((int) event.getX(), (int) event.getY()), kActionUp ));
			break;
		default:
			break;
		}

		invalidate();
		
		// Returning true claims the gesture, so the view keeps receiving the move and up events
		// that follow the down.
		return true;
	}
	
}
