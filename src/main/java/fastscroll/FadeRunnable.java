/*
 * Fades out a fast-scroll thumb. When run is reached at or after fadeStartTime, it keys the
 * interpolator from opaque to transparent over the system scroll bar fade duration, marks the
 * state as fading and invalidates the view so drawing can sample the alpha. FastScroller sets
 * fadeStartTime and state, then posts this runnable.
 */
package fastscroll;

import android.graphics.Interpolator;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

public final class FadeRunnable implements Runnable {
    /**
     * One value per array because the interpolator is built with one value per key frame and two
     * key frames.
     */
    public static final float[] opaqueAlpha;
    public static final float[] transparentAlpha;
    public final int scrollDefaultDelay;
    public final View view;
    public int state = 0;  // 0: hidden 1: visible 2: fading
    public long fadeStartTime;
    public final int fadeDuration;
    public final Interpolator interpolator;
    public float[] alphaValues;

    static {
        opaqueAlpha = new float[]{255.0f};
        transparentAlpha = new float[]{0.0f};
    }

    public FadeRunnable(View view) {
        this.interpolator = new Interpolator(1, 2);
        this.view = view;
        this.scrollDefaultDelay = ViewConfiguration.getScrollDefaultDelay();
        this.fadeDuration = ViewConfiguration.getScrollBarFadeDuration();
    }

    @Override
    public final void run() {
        long now = AnimationUtils.currentAnimationTimeMillis();
        // A run that arrives before the scheduled start does nothing and leaves the state
        // unchanged.
        if(now < this.fadeStartTime) {
            return;
        }
        // The time is narrowed to int because setKeyFrame takes an int time.
        int start = (int)now;
        Interpolator interpolator = this.interpolator;
        interpolator.setKeyFrame(0, start, FadeRunnable.opaqueAlpha);
        interpolator.setKeyFrame(1, start + this.fadeDuration, FadeRunnable.transparentAlpha);
        this.state = 2;
        this.view.invalidate();
    }
}
