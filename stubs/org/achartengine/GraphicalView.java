/*
 * Stand-in for the chart library's chart view (org.achartengine.GraphicalView): a View that
 * draws its chart over its whole area, and can draw it into a bitmap of its laid-out size.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.BarChart;

public class GraphicalView extends View {
    private final BarChart chart;
    private final Paint paint = new Paint();

    public GraphicalView(Context context, BarChart chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
    }

    /**
     * The chart at the view's laid-out size; null before the view has a size.
     */
    public Bitmap toBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap), 0, 0, getWidth(), getHeight(), paint);
        return bitmap;
    }
}
