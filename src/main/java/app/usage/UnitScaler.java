package app.usage;

import android.content.Context;

import app.core.AppStrings;

/**
 * Picks one unit (bytes up to terabytes, 1024 apart) for a chart and scales its values to it.
 */
class UnitScaler {

    private final String[] units;

    UnitScaler(Context context) {
        units = new String[] {
                context.getString(AppStrings.bite),
                context.getString(AppStrings.kilobyte),
                context.getString(AppStrings.megabyte),
                context.getString(AppStrings.gigabyte),
                context.getString(AppStrings.terabyte)
        };
    }

    /**
     * The largest unit in which the largest value of all series is still at least 1. For example
     * a largest value of 3 * 1024 * 1024 gives the megabyte unit.
     */
    String getScaleForData(double[][] data) {
        double max = 0;
        for (double[] series : data) {
            for (double value : series) {
                max = Math.max(max, value);
            }
        }
        int level = 0;
        while (max >= 1024 && level < units.length - 1) {
            max /= 1024;
            level++;
        }
        return units[level];
    }

    /**
     * Divides every value, in place, by the size of the given unit.
     */
    void doConversion(double[][] data, String scale) {
        double divisor = 1;
        for (String unit : units) {
            if (unit.equals(scale)) {
                break;
            }
            divisor *= 1024;
        }
        for (double[] series : data) {
            for (int i = 0; i < series.length; i++) {
                series[i] /= divisor;
            }
        }
    }
}
