/*
 * A ScrollView that sizes itself to wrap its first child instead of filling all the space it is
 * offered. It measures the child with the offered size minus padding as the upper bound, and the
 * width is exact when the child asks for MATCH_PARENT. Then, on each axis whose mode is not
 * EXACTLY, it shrinks to the child's size plus padding, provided that still fits inside the
 * offered size.
 */
package com.renmebex.explorer.framework.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

public class WrapScrollView extends ScrollView {

    public WrapScrollView(Context context) {
        super(context);
    }

    public WrapScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WrapScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wideSize = MeasureSpec.getSize(widthMeasureSpec);
        int wideMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        if (getChildCount() > 0) {
            View child = getChildAt(0);
            // The cast relies on ScrollView, as a FrameLayout, giving its children
            // FrameLayout.LayoutParams.
            FrameLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidSpec, childHeiSpec;
            // A MATCH_PARENT child is forced to the full inner width; any other width may be
            // anything up to that.
            if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidSpec = MeasureSpec.makeMeasureSpec(wideSize - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
            } else {
                childWidSpec = MeasureSpec.makeMeasureSpec(wideSize - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST);
            }
            // The child's height is capped at the inner height by AT_MOST, unlike a plain
            // ScrollView's unbounded height measurement.
            childHeiSpec = MeasureSpec.makeMeasureSpec(heightSize - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
            child.measure(childWidSpec, childHeiSpec);
            int wid = child.getMeasuredWidth();
            int hei = child.getMeasuredHeight();
            if (wideMode != MeasureSpec.EXACTLY) {
                int newWide = wid + getPaddingLeft() + getPaddingRight();
                // With an offered width of 500 in AT_MOST mode, padding of 10 on each side and a
                // child 200 wide, newWide is 220 and is used. A child 490 wide gives 510, which
                // exceeds 500, so 500 is kept.
                if (newWide <= wideSize) {
                    wideSize = newWide;
                }
            }
            // Height follows the same rule: with an offered 800, padding of 8 top and bottom and a
            // child 300 tall, the view measures 316.
            if (heightMode != MeasureSpec.EXACTLY) {
                int newHeight = hei + getPaddingTop();
                newHeight = newHeight + getPaddingBottom();
                if (newHeight <= heightSize) {
                    heightSize = newHeight;
                }
            }
        }
        setMeasuredDimension(wideSize, heightSize);
    }

}
