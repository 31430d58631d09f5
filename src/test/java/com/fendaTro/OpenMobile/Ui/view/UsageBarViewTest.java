package com.fendaTro.OpenMobile.Ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsageBarViewTest {

    private static UsageBarView bar(Context context, int width, int height) {
        UsageBarView bar = new UsageBarView(context);
        bar.setPercentage(0.5);
        bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, width, height);
        return bar;
    }

    @Test
    public void eachBarFillsItsOwnSizeAndRedrawsForANewPercentage() {
        Context context = RuntimeEnvironment.getApplication();
        UsageBarView small = bar(context, 20, 100);
        bar(context, 40, 300);

        RectF[] fill = new RectF[1];
        small.draw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                fill[0] = new RectF(left, top, right, bottom);
            }
        });
        // half of the small bar, from the bottom up
        assertEquals(new RectF(0, 50, 20, 100), fill[0]);

        shadowOf(small).clearWasInvalidated();
        small.setPercentage(0.95);
        assertTrue(shadowOf(small).wasInvalidated());
    }
}
