// Stand-in for the material range bar library's RangeBar (com.appyvet.rangebar), not served here: a bar of ticks
// with two pins; the pins move by the setters or by dragging, and the listener hears every move.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The ticks run from tickStart to tickEnd in steps of tickInterval, read from the layout attributes of those names
 * (app:tickStart, app:tickEnd, app:tickInterval; default 0, 5, 1). A pin's value is its tick as whole-number text.
 */
public class RangeBar extends View {

	public interface OnRangeBarChangeListener {
		void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue,
				String rightPinValue);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private float tickStart = 0;
	private float tickEnd = 5;
	private float tickInterval = 1;
	private int leftIndex;
	private int rightIndex;
	private boolean draggingLeft;
	private OnRangeBarChangeListener listener;

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				String name = attrs.getAttributeName(i);
				if ("tickStart".equals(name)) {
					tickStart = Float.parseFloat(attrs.getAttributeValue(i));
				} else if ("tickEnd".equals(name)) {
					tickEnd = Float.parseFloat(attrs.getAttributeValue(i));
				} else if ("tickInterval".equals(name)) {
					tickInterval = Float.parseFloat(attrs.getAttributeValue(i));
				}
			}
		}
		rightIndex = getTickCount() - 1;
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		this.listener = listener;
	}

	private int getTickCount() {
		return Math.round((tickEnd - tickStart) / tickInterval) + 1;
	}

	private String getPinValue(int index) {
		return String.valueOf(Math.round(tickStart + index * tickInterval));
	}

	public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
		if (leftPinIndex < 0 || rightPinIndex >= getTickCount() || leftPinIndex > rightPinIndex) {
			throw new IllegalArgumentException("Pin indices " + leftPinIndex + ", " + rightPinIndex + " out of range");
		}
		leftIndex = leftPinIndex;
		rightIndex = rightPinIndex;
		pinsMoved();
	}

	private void pinsMoved() {
		invalidate();
		if (listener != null) {
			listener.onRangeChangeListener(this, leftIndex, rightIndex, getPinValue(leftIndex), getPinValue(rightIndex));
		}
	}

	private float radius() {
		return 10 * density;
	}

	private float xOf(int index) {
		float left = getPaddingLeft() + radius();
		float right = getWidth() - getPaddingRight() - radius();
		int last = getTickCount() - 1;
		return last == 0 ? left : left + (right - left) * index / last;
	}

	private int indexAt(float x) {
		float left = getPaddingLeft() + radius();
		float right = getWidth() - getPaddingRight() - radius();
		int index = right > left ? Math.round((x - left) / (right - left) * (getTickCount() - 1)) : 0;
		return Math.max(0, Math.min(getTickCount() - 1, index));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (48 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		paint.setStrokeWidth(2 * density);
		paint.setColor(0xffcccccc);
		canvas.drawLine(xOf(0), y, xOf(getTickCount() - 1), y, paint);
		paint.setColor(0xff33b5e5);
		canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint);
		canvas.drawCircle(xOf(leftIndex), y, radius(), paint);
		canvas.drawCircle(xOf(rightIndex), y, radius(), paint);
	}

	/**
	 * A touch takes the nearer pin (the left one on a tie, unless the touch is right of it) and drags it from tick
	 * to tick, never past the other pin.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			float toLeft = Math.abs(x - xOf(leftIndex));
			float toRight = Math.abs(x - xOf(rightIndex));
			draggingLeft = toLeft < toRight || (toLeft == toRight && x < xOf(leftIndex));
			getParent().requestDisallowInterceptTouchEvent(true);
			// falls through: the pin jumps to the touched tick
		case MotionEvent.ACTION_MOVE:
			int index = draggingLeft ? Math.min(indexAt(x), rightIndex) : Math.max(indexAt(x), leftIndex);
			if (index != (draggingLeft ? leftIndex : rightIndex)) {
				if (draggingLeft) {
					leftIndex = index;
				} else {
					rightIndex = index;
				}
				pinsMoved();
			}
			return true;
		default:
			return true;
		}
	}
}
