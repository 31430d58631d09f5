/*
 * Runnable that shows the overall quality grade for a test result. It gets a grade word from the
 * activity's qualityChecker and maps Excellent, Good, Fair and Poor to a localized label and
 * colour. It then writes the label in upper case, sets the quality caption, tints the value and
 * relabels the test button as restart.
 */
package com.fendaTro.OpenMobile.Ui;

import app.speedtest.TestStats;

import de.telekom.gca.R;

import java.util.Locale;

class SpeedTestQualityUpdater implements Runnable {
    final SpeedTestActivity activity;
    final TestStats result;

    SpeedTestQualityUpdater(SpeedTestActivity a, TestStats r) {
        activity = a;
        result = r;
    }

    @Override
    public void run() {

        // An Excellent grade is shown as Good unless updateQualities returns true for this result.
        boolean excellentRate = activity.updateQualities(result);

        String qualityString = activity.qualityChecker.getQualityString(result);
        // -1 is passed to tintMetric when the grade matches none of the four words, and the
        // checker's own text is then shown unchanged apart from upper-casing.
        int    qualityColor = -1;

        // The comparisons ignore case, so "excellent" and "EXCELLENT" take the same branch.
        if (qualityString.equalsIgnoreCase("Excellent")) {
            if (excellentRate) {
                qualityString = activity.getString(R.string.excellent);
                qualityColor = activity.getResources().getColor(R.color.quality_color_excellent);
            } else {
                qualityString = activity.getString(R.string.good);
                qualityColor = activity.getResources().getColor(R.color.quality_color_good);
            }
        } else if (qualityString.equalsIgnoreCase("Good")) {
            qualityString = activity.getString(R.string.good);
            qualityColor = activity.getResources().getColor(R.color.quality_color_good);
        } else if (qualityString.equalsIgnoreCase("Fair")) {
            qualityString = activity.getString(R.string.fair);
            qualityColor = activity.getResources().getColor(R.color.quality_color_fair);
        } else if (qualityString.equalsIgnoreCase("Poor")) {
            qualityString = activity.getString(R.string.poor);
            qualityColor = activity.getResources().getColor(R.color.quality_color_poor);
        }

        // Locale.ENGLISH makes the upper-casing independent of the device locale, so Turkish rules
        // cannot turn "i" into a dotted capital.
        activity.qualityValueText.setText(qualityString.toUpperCase(Locale.ENGLISH));
        activity.qualityLabel.setText(R.string.speedtest_quality);
        activity.tintMetric(activity.qualityValueText, qualityString, qualityColor);
        activity.speedTestButton.setText(R.string.speedtest_restart);
    }
}
