/*
 * Static view helpers: dp-to-pixel conversion, starting and stopping a repeating rotation,
 * single-span text styling on RobotoTextView, visibility changes, vertical slide animations and
 * recursive detaching of drawables. Every helper that takes a view returns without doing anything
 * when the view is null. The rotation and unbinding helpers log exceptions instead of throwing
 * them.
 */
package com.fendaTro.OpenMobile;

import android.animation.ObjectAnimator;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.device.Logger2;

import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;

import de.telekom.gca.R;

public class ViewUtils {
    private static String TAG = "OM.ViewUtil";
    
    /**
     * Convert density-independent pixels to real pixels, based on the screen density.
     * 
     * @param dip Value in image pixels
     * @return int Value in real pixels
     */
    public static int pxFromDip(int dip) {
        // Get the screen's density scale 
        final float scale = App.getContext().getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale 
        return (int) (dip * scale + 0.5f);
    }

    /**
     * With true, it loads clockwise_refresh and repeats it indefinitely; with false, it clears the
     * view's animation through setAnimation(null).
     */
    public static void rotate(final View view, final boolean enable) {
        if (view == null)
            return;

        try {
            if (enable) {
                final Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.clockwise_refresh);
                animation.setRepeatCount(Animation.INFINITE);
                view.startAnimation(animation);
            } else
                view.setAnimation(null);
        } catch (Exception e) {
            Logger2.e(TAG, "Exception: ", e.getMessage());
        }
    }

    /**
     * Replaces the view's whole text and colors the range [start, end); start and end must lie
     * within text, or setSpan throws, and that exception is not caught here. With the
     * exclusive-exclusive flag, characters inserted at either edge do not take the span.
     */
    public static void setSpannableColor(RobotoTextView view, String text, int color, int start, int end) {
        if (view != null) {
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            str.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(str);
        }
    }

    /**
     * Same as setSpannableColor, but scales the range by size relative to the view's text size;
     * for example, 1.5 makes it half again as large.
     */
    public static void setSpannableSize(RobotoTextView view, String text, float size, int start, int end) {
        if (view != null) {
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            str.setSpan(new RelativeSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(str);
        }
    }

    /**
     * Same as setSpannableColor, but applies a Typeface style such as bold or italic to the range.
     */
    public static void setSpannableStyle(RobotoTextView view, String text, int style, int start, int end) {
        if (view != null) {
            SpannableStringBuilder str = new SpannableStringBuilder(text);
            str.setSpan(new StyleSpan(style), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(str);
        }
    }

    /**
     * Calls setVisibility only when the value actually changes.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            if (view.getVisibility() != visibility)
                view.setVisibility(visibility);
        }
    }

    /**
     * Animates translationY back to 0 over 200 ms, which reverses slideOut.
     */
    public static void slideIn(View view) {
        if (view != null) {
            final ObjectAnimator objectAni = ObjectAnimator.ofFloat(view, "translationY", new float[] {0.0f});
            objectAni.setDuration(200);
            objectAni.start();
        }
    }

    public static void slideOut(View view, long delay) {
        if (view != null) {
            // The target offset is 125 dp converted by pxFromDip, which rounds dip*density half
            // up; at density 1.5, 125 * 1.5 + 0.5 = 188 px. The animation runs for 200 ms.
            final ObjectAnimator objectAni = ObjectAnimator.ofFloat(view, "translationY", new float[] {pxFromDip(125)});
            objectAni.setDuration(200);
            objectAni.start();
        }
    }

    /**
     * Walks the tree depth-first: it clears the background drawable's callback, recurses into
     * every child, and only then empties the group with removeAllViews, so each descendant is
     * visited before it is detached. An exception in one view is logged and ends the work for that
     * view only.
     */
    public static void unbindDrawables(View view) {
        if (view == null)
            return;

        try {
            if (view.getBackground() != null)
                view.getBackground().setCallback(null);
    
            if (view instanceof ViewGroup) {
    
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                ((ViewGroup) view).removeAllViews();
            }
        } catch (Exception e) {
            Logger2.logException(TAG, "Exception:", e.getMessage());
        }
    }
}
