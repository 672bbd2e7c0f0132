/*
 * Stand-in for the CrystalRangeSeekbar library's range bar (com.crystal:crystalrangeseekbar), which
 * no reachable registry serves; written from this app's calls alone. A working two-thumb range
 * bar: it draws the bar, the span between the thumbs and the thumbs, and a touch drags the nearer
 * thumb within min..max.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

/**
 * The setters only store values and return the bar for chaining, so the thumbs stay at 0 and 100
 * until apply() clamps the start values into min..max, with the right thumb never left of the left
 * one. Touch x maps to a value across the width minus one thumb radius at each end, and toX does
 * the reverse when drawing. A drag clamps the value to min..max and then keeps the thumbs at least
 * gap apart, or exactly fixGap apart when that is above 0. Only drags call the listener; apply()
 * does not.
 */
public class CrystalRangeSeekbar extends View {

    /** How valueChanged reports the values: INTEGER as Integer, otherwise as Float. */
    public static final class DataType {
        public static final int INTEGER = 2;
    }

    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    private float minValue, maxValue = 100, minStartValue, maxStartValue = 100;
    /** Above 0: the thumbs move together, this far apart. */
    private float fixGap;
    /** The thumbs never come closer than this. */
    private float gap;
    private float selectedMin, selectedMax = 100;
    private int barColor = Color.GRAY, barHighlightColor = Color.BLACK;
    private int leftThumbColor = Color.BLACK, leftThumbHighlightColor = Color.DKGRAY;
    private int rightThumbColor = Color.BLACK, rightThumbHighlightColor = Color.DKGRAY;
    private int dataType = -1;
    private int pressedThumb = NONE;
    private OnRangeSeekbarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public CrystalRangeSeekbar(Context context) {
        super(context);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public CrystalRangeSeekbar setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
        return this;
    }

    public CrystalRangeSeekbar setFixGap(float fixGap) {
        this.fixGap = fixGap;
        return this;
    }

    public CrystalRangeSeekbar setGap(float gap) {
        this.gap = gap;
        return this;
    }

    public CrystalRangeSeekbar setBarColor(int barColor) {
        this.barColor = barColor;
        return this;
    }

    public CrystalRangeSeekbar setBarHighlightColor(int barHighlightColor) {
        this.barHighlightColor = barHighlightColor;
        return this;
    }

    public CrystalRangeSeekbar setLeftThumbColor(int leftThumbColor) {
        this.leftThumbColor = leftThumbColor;
        return this;
    }

    public CrystalRangeSeekbar setLeftThumbHighlightColor(int leftThumbHighlightColor) {
        this.leftThumbHighlightColor = leftThumbHighlightColor;
        return this;
    }

    public CrystalRangeSeekbar setRightThumbColor(int rightThumbColor) {
        this.rightThumbColor = rightThumbColor;
        return this;
    }

    public CrystalRangeSeekbar setRightThumbHighlightColor(int rightThumbHighlightColor) {
        this.rightThumbHighlightColor = rightThumbHighlightColor;
        return this;
    }

    public CrystalRangeSeekbar setDataType(int dataType) {
        this.dataType = dataType;
        return this;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
    }

    /** Puts the settings in force: the thumbs go to their start values. */
    public void apply() {
        selectedMin = Math.max(minValue, Math.min(maxValue, minStartValue));
        selectedMax = Math.max(selectedMin, Math.min(maxValue, maxStartValue));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 2), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(barColor);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(barHighlightColor);
        canvas.drawLine(toX(selectedMin), y, toX(selectedMax), y, paint);
        paint.setColor(pressedThumb == LEFT ? leftThumbHighlightColor : leftThumbColor);
        canvas.drawCircle(toX(selectedMin), y, thumbRadius, paint);
        paint.setColor(pressedThumb == RIGHT ? rightThumbHighlightColor : rightThumbColor);
        canvas.drawCircle(toX(selectedMax), y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = minValue + (event.getX() - thumbRadius) / (getWidth() - 2 * thumbRadius) * (maxValue - minValue);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = Math.abs(value - selectedMin) <= Math.abs(value - selectedMax) ? LEFT : RIGHT;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != NONE) {
                    drag(value);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = NONE;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void drag(float value) {
        value = Math.max(minValue, Math.min(maxValue, value));
        if (pressedThumb == LEFT) {
            selectedMin = fixGap > 0 ? Math.min(value, maxValue - fixGap) : Math.min(value, selectedMax - gap);
            if (fixGap > 0) selectedMax = selectedMin + fixGap;
        } else {
            selectedMax = fixGap > 0 ? Math.max(value, minValue + fixGap) : Math.max(value, selectedMin + gap);
            if (fixGap > 0) selectedMin = selectedMax - fixGap;
        }
        invalidate();
        if (listener != null) {
            listener.valueChanged(report(selectedMin), report(selectedMax));
        }
    }

    private Number report(float value) {
        return dataType == DataType.INTEGER ? (Number) Math.round(value) : (Number) value;
    }

    private float toX(float value) {
        return thumbRadius + (value - minValue) / (maxValue - minValue) * (getWidth() - 2 * thumbRadius);
    }
}
