package com.nightonke.jellytogglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Replacement for the JellyToggleButton library, which no registry serves: a toggle that draws a
 * rounded track and a round thumb, on the left in the "left" colours when unchecked and on the
 * right in the "right" colours when checked. It does not animate.
 */
public class JellyToggleButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private int leftThumbColor;
    private int leftBackgroundColor;
    private int rightThumbColor;
    private int rightBackgroundColor;

    public JellyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        setCheckedImmediately(checked);
    }

    public void setCheckedImmediately(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setLeftThumbColorRes(int colorRes) {
        leftThumbColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public void setLeftBackgroundColorRes(int colorRes) {
        leftBackgroundColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public void setRightThumbColorRes(int colorRes) {
        rightThumbColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    public void setRightBackgroundColorRes(int colorRes) {
        rightBackgroundColor = ContextCompat.getColor(getContext(), colorRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        float radius = height / 2f;
        track.set(0, 0, getWidth(), height);
        paint.setColor(checked ? rightBackgroundColor : leftBackgroundColor);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(checked ? rightThumbColor : leftThumbColor);
        float centerX = checked ? getWidth() - radius : radius;
        canvas.drawCircle(centerX, radius, radius * 0.8f, paint);
    }
}
