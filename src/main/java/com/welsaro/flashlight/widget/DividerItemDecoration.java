/*
 * Adds a fixed gap on the right of every RecyclerView item and, when a divider drawable is
 * present, draws it in that gap after each visible item except the last. getItemOffsets reserves
 * the space, and onDraw paints into it before the items themselves are drawn.
 */
package com.welsaro.flashlight.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Width in pixels added to the right edge of every item, the last one included.
     */
    private int spacing;
    private Drawable divider = null;

    public DividerItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view
            , RecyclerView parent, RecyclerView.State state) {
        // Only the right offset is set, so with spacing 8 each item gets 8 pixels after it and
        // none on its other sides.
        outRect.right = spacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a drawable only the default drawing runs.
        if (divider == null) {
            super.onDraw(c, parent, state);
            return;
        }
        int top = parent.getPaddingTop();
        int bottom = parent.getPaddingBottom();

        // Draws the divider to the right of every item except the last one
        int childCount = parent.getChildCount();
        // Stopping one short of the child count leaves no divider after the last visible child.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts at the child's right edge plus its right margin and is as wide as
            // the drawable's intrinsic width.
            int left = child.getRight() + params.rightMargin;
            int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, params.topMargin + top, right, bottom - params.bottomMargin);
            divider.draw(c);
        }
    }
}
