/*
 * Draws and drags a fast-scroll thumb along the right edge of a scrollable view. moveThumb places
 * the thumb rectangle from the view's scroll offset, extent and range, and when given a pixel
 * delta it scrolls the view to match. onTouchEvent starts a drag when a down lands inside a
 * showing thumb, moves it on each move, and ends it on up or cancel. scheduleFade posts the shared
 * FadeRunnable, whose state decides whether touches can reach the thumb. Every scroll query casts
 * the scrollable to FastScrollScrollView.
 */
package fastscroll;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import androidx.core.view.ViewCompat;

import com.mixiaoxiao.fastscroll.FastScrollScrollView;

public final class FastScroller {
    public final Drawable thumb;
    public final FadeRunnable fadeRunnable;
    public final Rect thumbBounds;
    public final FastScrollable scrollable;
    public final View view;
    public boolean dragging;
    public float lastY;
    public final int minThumbSize;
    public final boolean proportionalThumb;
    public static final int[] pressedState;
    public static final int[] normalState;

    static {
        // The first array is applied to the thumb while dragging; the empty array clears it on
        // release.
        pressedState = new int[]{0x10100A7};
        normalState = new int[0];
    }

    public FastScroller(FastScrollable scrollable, int width, int height, StateListDrawable thumb) {
        this.dragging = false;
        View view = scrollable.getFastScrollableView();
        this.view = view;
        // The built-in bar is turned off so only this thumb shows.
        view.setVerticalScrollBarEnabled(false);
        Context context = view.getContext();
        // Converts 32 dp to pixels, rounding to nearest: at density 2.0 this gives 64.5, which
        // truncates to 64.
        this.minThumbSize = (int)((32.0f * context.getResources().getDisplayMetrics().density) + 0.5f);
        this.thumbBounds = new Rect(0, 0, width, height);
        this.thumb = thumb;
        this.scrollable = scrollable;
        ViewConfiguration.get(context);
        this.fadeRunnable = new FadeRunnable(view);
        this.proportionalThumb = true;
    }

    public void scheduleFade(long delay) {
        View view = this.view;
        // Invalidates on every call. During a drag it returns without scheduling, so the thumb
        // stays visible.
        ViewCompat.postInvalidateOnAnimation(view);
        if(this.dragging) {
            return;
        }
        FadeRunnable fade = this.fadeRunnable;
        if(fade.state == 0) {
            // From hidden, the delay is at least 750 ms. For example, fadeLater with a
            // scrollDefaultDelay of 100 asks for 400, which is raised to 750.
            delay = Math.max(750L, delay);
        }
        fade.fadeStartTime = AnimationUtils.currentAnimationTimeMillis() + delay;
        fade.state = 1;
        // Removing the earlier post keeps only one fade pending; the posted delay is recomputed
        // from fadeStartTime.
        view.removeCallbacks(fade);
        view.postDelayed(fade, fade.fadeStartTime - AnimationUtils.currentAnimationTimeMillis());
    }

    public void fadeLater() {
        this.scheduleFade(this.fadeRunnable.scrollDefaultDelay * 4);
    }

    public boolean onTouchEvent(MotionEvent event) {
        Rect bounds = this.thumbBounds;
        FastScrollable scrollable = this.scrollable;
        Drawable thumb = this.thumb;
        FadeRunnable fade = this.fadeRunnable;
        switch(event.getActionMasked()) {
            case 0: {
                // A hidden thumb ignores the down and lets the view handle it.
                if(fade.state == 0) {
                    this.dragging = false;
                    return false;
                }
                if(!this.dragging) {
                    // moveThumb(0) refreshes the bounds before the hit test, without scrolling.
                    this.moveThumb(0);
                    float y = event.getY();
                    float x = event.getX();
                    if(y >= ((float)bounds.top) && y <= ((float)bounds.bottom) && x >= ((float)bounds.left) && x <= ((float)bounds.right)) {
                        this.dragging = true;
                        this.lastY = y;
                        ((FastScrollScrollView)scrollable).superOnTouchEvent(event);
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        cancelEvent.setAction(3);
                        ((FastScrollScrollView)scrollable).superOnTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                        thumb.setState(FastScroller.pressedState);
                        this.view.invalidate();
                        this.moveThumb(0);
                        // Cancels any pending fade so the thumb stays visible during the drag.
                        this.view.removeCallbacks(fade);
                    }
                }
                break;
            }
            case 1: 
            case 3: {
                if(this.dragging) {
                    thumb.setState(FastScroller.normalState);
                    this.view.invalidate();
                    this.dragging = false;
                    // After release, the thumb fades 1.5 s later.
                    this.scheduleFade(1500L);
                }
                break;
            }
            case 2: {
                if(this.dragging) {
                    float y = event.getY();
                    // lastY moves only when the rounded delta is nonzero, so small moves add up.
                    // For example, from 100 a move to 100.4 rounds to 0, and a later move to 100.8
                    // rounds to 1.
                    int delta = Math.round(y - this.lastY);
                    if(delta != 0) {
                        this.moveThumb(delta);
                        this.lastY = y;
                    }
                }
            }
        }
        if(this.dragging) {
            this.view.invalidate();
            // While dragging, the parent is told not to intercept and the event is consumed.
            this.view.getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    public boolean moveThumb(int delta) {
        int thumbHeight;
        Rect bounds = this.thumbBounds;
        int width = bounds.width();
        // Keeps the thumb width and pins its right edge to the view's width.
        bounds.left = (bounds.right = this.view.getWidth()) - width;
        FastScrollable scrollable = this.scrollable;
        int range = ((FastScrollScrollView)scrollable).getScrollRange();
        // With no range, or when extent covers the whole range, the method returns false without
        // moving the thumb vertically or scrolling.
        if(range <= 0) {
            return false;
        }
        int offset = ((FastScrollScrollView)scrollable).getScrollOffset();
        int extent = ((FastScrollScrollView)scrollable).getScrollExtent();
        int maxOffset = range - extent;
        if(maxOffset <= 0) {
            return false;
        }
        float progress = ((float)offset) * 1.0f / ((float)maxOffset);
        float visibleFraction = ((float)extent) * 1.0f / ((float)range);
        int height = this.view.getHeight();
        if(this.proportionalThumb) {
            // For example, an extent of 500 in a range of 2000 on a 1000 px view gives a 250 px
            // thumb, never smaller than minThumbSize.
            thumbHeight = Math.max(this.minThumbSize, Math.round(visibleFraction * ((float)height)));
        }
        else {
            thumbHeight = this.minThumbSize;
        }
        bounds.bottom = bounds.top + thumbHeight;
        int track = height - thumbHeight;
        float trackLength = (float)track;
        // For example, an offset of 750 of a maxOffset of 1500 gives progress 0.5, and a 750 px
        // track puts the top at 375.
        int thumbTop = Math.round(progress * trackLength);
        bounds.offsetTo(bounds.left, thumbTop);
        if(delta != 0) {
            int newTop = thumbTop + delta;
            // A newTop past the track end leaves track at its maximum, and a negative one becomes
            // 0. For example, top 375 plus delta 75 gives 450, which maps to 450 / 750 × 1500 =
            // 900, a scroll of 150.
            if(newTop <= track) {
                track = newTop < 0 ? 0 : newTop;
            }
            int scrollDelta = Math.round(((float)track) * 1.0f / trackLength * ((float)maxOffset)) - offset;
            View view = this.view;
            // List views scroll smoothly; any other view jumps by the delta.
            if(view instanceof AbsListView) {
                ((AbsListView)view).smoothScrollBy(scrollDelta, 0);
            }
            else {
                view.scrollBy(0, scrollDelta);
            }
        }
        return true;
    }
}
