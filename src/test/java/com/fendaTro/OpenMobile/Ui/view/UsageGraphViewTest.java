package com.fendaTro.OpenMobile.Ui.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.widget.ImageView;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsageGraphViewTest {

    private static XYMultipleSeriesDataset dataset(UsageGraphView view, String name) throws Exception {
        Field field = UsageGraphView.class.getDeclaredField(name);
        field.setAccessible(true);
        return (XYMultipleSeriesDataset) field.get(view);
    }

    private static double[] values(XYSeries series) {
        double[] values = new double[series.getItemCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = series.getY(i);
        }
        return values;
    }

    @Test
    public void wifiAndCellUsageBecomeStackedSeriesPerPeriod() throws Exception {
        UsageGraphView view = new UsageGraphView(RuntimeEnvironment.getApplication());
        view.initView(2, 0);
        double[][] week = { {3, 0, 1, 0, 0, 2, 5}, {2, 1, 0, 0, 0, 0, 1} };
        double[][] fourWeeks = { {10, 20, 30, 40}, {1, 2, 3, 4} };
        double[][] months = { {100, 200, 300, 400, 500, 600}, {10, 20, 30, 40, 50, 60} };
        view.setUsageData(new Date(), week, fourWeeks, months, "MB/day", "MB/week", "MB/month");

        // first series wifi plus cell, second cell alone
        XYMultipleSeriesDataset oneWeek = dataset(view, "oneWeekDataset");
        assertEquals(2, oneWeek.getSeriesCount());
        assertArrayEquals(new double[] {5, 1, 1, 0, 0, 2, 6}, values(oneWeek.getSeriesAt(0)), 0);
        assertArrayEquals(new double[] {2, 1, 0, 0, 0, 0, 1}, values(oneWeek.getSeriesAt(1)), 0);
        // three months are the last three of the six
        assertArrayEquals(new double[] {440, 550, 660},
                values(dataset(view, "threeMonthsDataset").getSeriesAt(0)), 0);
        assertEquals(6, dataset(view, "sixMonthsDataset").getSeriesAt(1).getItemCount());
        // the chart of the selected week is shown
        assertNotNull(((ImageView) view.findViewById(1000)).getDrawable());
    }
}
