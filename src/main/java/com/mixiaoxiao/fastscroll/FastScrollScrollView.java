package com.mixiaoxiao.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import fastscroll.FastScrollable;
import fastscroll.FastScroller;
import fastscroll.ScrollBarMetrics;

/**
 * A ScrollView with a draggable thumb on its right edge, shown while it scrolls and faded out
 * after; FastScroller holds the thumb's logic and FadeRunnable its fading.
 */
public class FastScrollScrollView extends ScrollView implements FastScrollable {
    public final FastScroller fastScroller;
    public final float[] alpha = new float[1];

    public FastScrollScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScrollBarMetrics metrics = new ScrollBarMetrics(this);
        metrics.thumb = new StateListDrawable();
        metrics.thumb.addState(FastScroller.pressedState, new ColorDrawable(Color.rgb(0x30, 0x3f, 0x9f)));
        metrics.thumb.addState(FastScroller.normalState, new ColorDrawable(Color.rgb(0x9e, 0x9e, 0x9e)));
        fastScroller = new FastScroller(this, metrics.barWidth, metrics.barHeight, metrics.thumb);
    }

    @Override
    public View getFastScrollableView() {
        return this;
    }

    /** The height of the visible part of the content. */
    public int getScrollExtent() {
        return computeVerticalScrollExtent();
    }

    /** How far the content is scrolled. */
    public int getScrollOffset() {
        return computeVerticalScrollOffset();
    }

    /** The height of the whole content. */
    public int getScrollRange() {
        return computeVerticalScrollRange();
    }

    /** Hands a touch to the ScrollView itself. */
    public void superOnTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return fastScroller.onTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return fastScroller.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        fastScroller.fadeLater();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int state = fastScroller.fadeRunnable.state;
        if (state == 0 || !fastScroller.moveThumb(0)) {
            return;
        }
        int alphaValue = 255;
        if (state == 2) {
            // Fading: the interpolator gives the alpha for now; past the last keyframe it is hidden.
            int time = (int) android.view.animation.AnimationUtils.currentAnimationTimeMillis();
            if (fastScroller.fadeRunnable.interpolator.timeToValues(time, alpha) == android.graphics.Interpolator.Result.FREEZE_END) {
                fastScroller.fadeRunnable.state = 0;
                return;
            }
            alphaValue = Math.round(alpha[0]);
            invalidate();
        }
        canvas.save();
        canvas.translate(0, getScrollY());
        fastScroller.thumb.setBounds(fastScroller.thumbBounds);
        fastScroller.thumb.setAlpha(alphaValue);
        fastScroller.thumb.draw(canvas);
        canvas.restore();
    }
}
