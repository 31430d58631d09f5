/*
 * Stand-in for the chart library's bar chart (org.achartengine.chart.BarChart): draws the series
 * of a dataset as vertical bars at their x values, over the renderer's axes ranges, with grid,
 * axes, the y title, numeric y labels and the x text labels. STACKED draws every series' bars at
 * the full width, each over the ones before it; DEFAULT puts them side by side.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

public class BarChart {

    public enum Type {
        DEFAULT, STACKED
    }

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Type type;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        this.dataset = dataset;
        this.renderer = renderer;
        this.type = type;
    }

    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int[] margins = renderer.getMargins();
        int left = x + margins[1];
        int top = y + margins[0];
        int right = x + width - margins[3];
        int bottom = y + height - margins[2];
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getMarginsColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }
        double minX = renderer.getXAxisMin();
        double maxX = renderer.getXAxisMax();
        double minY = renderer.getYAxisMin();
        double maxY = renderer.getYAxisMax();
        if (maxX <= minX || maxY <= minY || right <= left || bottom <= top) {
            return;
        }
        double xScale = (right - left) / (maxX - minX);
        double yScale = (bottom - top) / (maxY - minY);

        // y grid and labels
        paint.setTextSize(renderer.getLabelsTextSize());
        int yLabels = renderer.getYLabels();
        for (int i = 0; i <= yLabels && yLabels > 0; i++) {
            double value = minY + (maxY - minY) * i / yLabels;
            float yPos = (float) (bottom - (value - minY) * yScale);
            if (renderer.isShowGrid()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(left, yPos, right, yPos, paint);
            }
            paint.setColor(renderer.getLabelsColor());
            paint.setTextAlign(renderer.getYLabelsAlign());
            canvas.drawText(format(value), left - 4, yPos + renderer.getLabelsTextSize() / 3, paint);
        }

        // bars
        int seriesCount = dataset.getSeriesCount();
        double barWidth = xScale * (1 - renderer.getBarSpacing());
        for (int s = 0; s < seriesCount; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(renderer.getSeriesRendererAt(s).getColor());
            double width1 = type == Type.STACKED ? barWidth : barWidth / seriesCount;
            for (int i = 0; i < series.getItemCount(); i++) {
                double xPos = left + (series.getX(i) - minX) * xScale - barWidth / 2;
                if (type != Type.STACKED) {
                    xPos += s * width1;
                }
                float barTop = (float) (bottom - (Math.min(series.getY(i), maxY) - minY) * yScale);
                canvas.drawRect((float) xPos, barTop, (float) (xPos + width1), bottom, paint);
                if (renderer.getSeriesRendererAt(s).isDisplayChartValues()) {
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(format(series.getY(i)), (float) (xPos + width1 / 2), barTop - 2, paint);
                }
            }
        }

        // axes, x labels and the y title
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        paint.setColor(renderer.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            float xPos = (float) (left + (label.getKey() - minX) * xScale);
            canvas.drawText(label.getValue(), xPos, bottom + renderer.getLabelsTextSize() + 2, paint);
        }
        String yTitle = renderer.getYTitle();
        if (yTitle != null && yTitle.length() > 0) {
            paint.setTextSize(renderer.getAxisTitleTextSize());
            canvas.save();
            canvas.rotate(-90, x + renderer.getAxisTitleTextSize(), (top + bottom) / 2f);
            canvas.drawText(yTitle, x + renderer.getAxisTitleTextSize(), (top + bottom) / 2f, paint);
            canvas.restore();
        }
    }

    private static String format(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(Math.round(value * 10) / 10.0);
    }
}
