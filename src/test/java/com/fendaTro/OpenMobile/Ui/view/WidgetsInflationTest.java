package com.fendaTro.OpenMobile.Ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.fendaTro.OpenMobile.Ui.roboto.FontCache;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoButtonView;
import com.fendaTro.OpenMobile.Ui.roboto.RobotoTextView;

import de.telekom.gca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app's own widgets, inflated from the layouts that use them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsInflationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, null);
    }

    @Test
    public void robotoWidgetsTakeTheRobotoFontOfTheAssets() {
        Typeface regular = FontCache.obtaintTypeface(context, FontCache.ROBOTO_REGULAR);
        View popup = inflate(R.layout.network_popup);
        RobotoTextView text = (RobotoTextView) popup.findViewById(R.id.tv_popup);
        RobotoButtonView connect = (RobotoButtonView) popup.findViewById(R.id.btnConnect);
        assertSame(regular, text.getTypeface());
        assertSame(regular, connect.getTypeface());
    }

    @Test
    public void welcomePagerIgnoresSwipesAndTheVideoTakesTheGivenSize() {
        View welcome = inflate(R.layout.welcome_ex_activity);
        NonSwipeableViewPager pager = (NonSwipeableViewPager) welcome.findViewById(R.id.view_pager);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));

        ResizedVideoView video = (ResizedVideoView) welcome.findViewById(R.id.video_viewer);
        video.setDimensions(320, 200);
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        video.measure(unspecified, unspecified);
        assertEquals(320, video.getMeasuredWidth());
        assertEquals(200, video.getMeasuredHeight());
    }

    @Test
    public void speedTestGaugeShowsTheRateOnALogScale() {
        View speedTest = inflate(R.layout.activity_speed_test);
        GaugeView gauge = (GaugeView) speedTest.findViewById(R.id.gauge_view_datarate);
        gauge.setTargetDataRate(1000);
        assertEquals(0.6f, gauge.getNeedleFraction(), 0.001f);
        gauge.setTargetDataRate(500000);
        assertEquals(1f, gauge.getNeedleFraction(), 0.001f);
    }
}
