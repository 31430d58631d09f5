/*
 * Draws stacked bar charts of usage for four periods by building an achartengine chart, rendering
 * it to a bitmap and showing that bitmap in an ImageView, with colour-box legends beside it.
 * initView must run first, because it sets the connection type, colours and screen width that
 * later steps read. setUsageData then turns the raw arrays into one dataset per period, stores the
 * y titles and draws the chart. Each draw goes through buildChart, which picks the dataset for
 * selectedPeriod and has setRenderer rebuild the axes, labels and series colours.
 */
package com.fendaTro.OpenMobile.Ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sdk.core.util.Logger;
import app.policy.ActiveProfileManager;
import app.usage.DateUtils;

import de.telekom.gca.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Bar graph to display usage over weeks and months.
 * 
 *
 */
public class UsageGraphView extends RelativeLayout {
	/**
	 * These sizes are static, so every constructor call rewrites them through loadDimensions for
	 * all instances. They are converted with dpToPx when the renderer is built, except
	 * legendTextSize, which is passed straight to TextView.setTextSize and read as sp.
	 */
	private static int titleTextSize = 16;
	private static int labelTextSize = 10;
	private static int legendTextSize = 11;
	private static int modeTextSize = 14;

	private String[] yTitles;
	private int connectionType;
	private int wifiColor;
	private int cellColor;
	private int backgroundColor;
	private int foregroundColor;

	private Context context;
	private org.achartengine.renderer.XYMultipleSeriesRenderer chartRenderer;
    private ImageView chartView;

	/**
	 * There is one dataset per period, indexed like selectedPeriod: 0 one week, 1 four weeks, 2
	 * three months, 3 six months.
	 */
	private org.achartengine.model.XYMultipleSeriesDataset oneWeekDataset;
	private org.achartengine.model.XYMultipleSeriesDataset fourWeeksDataset;
	private org.achartengine.model.XYMultipleSeriesDataset threeMonthsDataset;
	private org.achartengine.model.XYMultipleSeriesDataset sixMonthsDataset;

	private int selectedPeriod;
	private int screenWidth;

	private Date startDate;
	
	/**
	 * Constructor used by view construction.
	 * 
	 * @param context
	 * @param attrs
	 */
	public UsageGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadDimensions();
	}

	/**
	 * Constructor for normal java instantiation.
	 * 
	 * @param context
	 */
	public UsageGraphView(Context context) {
		super(context);
		this.context = context;
		loadDimensions();
	}

	/**
	 * Returns the x-axis maximum for the given period.
	 */
	private double axisMaxForPeriod(int period) {
		// Bars sit at x = 1..n, so n + 0.5 together with the 0.5 minimum leaves half a bar of
		// space at each end. The values are 7.5 for 7 bars, 4.5 for 4, 3.5 for 3 and 6.5 for 6;
		// any other period yields 0.
		double max = 0.0;
		switch (period) {
			case 0:
				max = 7.5;
				break;
			case 1:
				max = 4.5;
				break;
			case 2:
				max = 3.5;
				break;
			case 3:
				max = 6.5;
				break;
		}
		return max;
	}
	
	/**
	 * Calculates the maximum y-axis value for the graph.
	 * 
	 * @return The y-axis max value.
	 */
	private double computeYAxisMax(org.achartengine.model.XYMultipleSeriesDataset dataset) {
		if (dataset == null) {
			return 0;
		}
		
		// The peak over all series is rounded up to a multiple of a power-of-ten step chosen by
		// its size. A null dataset, or one with no series, gives 0.
		double yMax = 0.0;
		double yType = 1000.0;

		//Find the largest value across all series.
		for (int i=0;i<dataset.getSeriesCount();i++) {
			org.achartengine.model.XYSeries series = dataset.getSeriesAt(i);
			yMax = Math.max(yMax, series.getMaxY());
		}
		
		//Determine values for rounding
			if (yMax < 1) {
				// The step depends on the peak: below 1 it is 0.1, below 10 it is 1, and so on up
				// to 1000 for peaks under 10000.
				yType = 0.1;
			} else if (yMax < 10) {
				yType = 1;
			} else if (yMax < 100) {
				yType = 10;
			} else if (yMax < 1000) {
				yType = 100;
			} else if (yMax < 10000) {
				yType = 1000;
			} else {
				// From 10000 upward the step is the largest power of ten not above the peak.
				yType = Math.pow(10, Math.floor(Math.log10(yMax)));
			}


		//Round it up to the nearest decent number.
		yMax = Math.ceil(yMax / yType) * yType;
		// Worked values: a peak of 2345 uses step 1000 and returns 3000. A peak of 45000 has log10
		// of about 4.65, so the step is 10^4 and it returns 50000. A peak already on a step, such
		// as 300, stays 300.
		return yMax;
	}
	
	/**
	 * Builds the x axis according to the specified mode.
	 */
	private void addXLabels(org.achartengine.renderer.XYMultipleSeriesRenderer renderer, int mode) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);

		SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.day_month_format));

		switch (mode) {
			case 0:
			case 1: {// One week / four weeks
				// Labels are written from the rightmost bar leftwards. One week labels bars 7..1
				// one day apart; four weeks labels bars 4..1 seven days apart, so bar 4 shows
				// startDate and bar 1 a date 21 days earlier.
				int barsToDraw = (mode == 0) ? 7 : 4;
				int dayIncr = (mode == 0) ? -1 : -7;
				for (int i = barsToDraw; i > 0; --i) {
					renderer.addXTextLabel(i, sdf.format(cal.getTime()));
					cal.add(Calendar.DATE, dayIncr);
				}
				break;
			}
			case 2:
			case 3: {// 3 and 6 months
				// The month views ignore startDate and anchor on the profile's usage start date,
				// which is parsed as yyyy-MM-dd.
				String zulu = DateUtils.getStartBillingDateString(ActiveProfileManager
						.getInstance(getContext().getApplicationContext()).getMdsUsageStartDate());
				
				// If parsing fails, the error is logged and the current date is used as the anchor
				// instead.
				Date zulutime = new Date();
				try {
					zulutime = new SimpleDateFormat("yyyy-MM-dd").parse(zulu);
				} catch (Exception e) {
					Logger.e("UsageGraphView", "Exception" +e.getMessage());
				}
				
				//Make baseline time into a date
				cal.setTime(zulutime);
				
				int barsToDraw = (mode == 2) ? 3 : 6;
				
				for (int i = barsToDraw; i > 0; --i) {
					renderer.addXTextLabel(i, sdf.format(cal.getTime()));
					// roll steps the month back by one and, unlike add, leaves the year field
					// unchanged. The rightmost bar shows the anchor, and each bar to its left is
					// one month earlier.
					cal.roll(Calendar.MONTH, false);
				}
				break;
			}
		}



	}

	
	/**
	 * Displays the bar graph for the current parameters.
	 */
	private void buildChart() {
		org.achartengine.model.XYMultipleSeriesDataset xymsds = null;
		switch (this.selectedPeriod) {
			case 0:
				xymsds = oneWeekDataset;
				break;
			case 1:
				xymsds = fourWeeksDataset;
				break; 
			case 2:
				xymsds = threeMonthsDataset;
				break;
			case 3:
				xymsds = sixMonthsDataset;
				break;
		}
		
		setRenderer(xymsds);
		
		if (chartView != null) {
			removeView(chartView);
		}
		
		org.achartengine.GraphicalView chart = null;
		
		try {
			// With two series, the first holds wifi plus cell and the second holds cell alone, so
			// the part of a stacked bar above the cell bar shows wifi.
			chart = org.achartengine.ChartFactory.getBarChartView(context, xymsds, this.chartRenderer, org.achartengine.chart.BarChart.Type.STACKED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// If the chart cannot be built, fall back to the one-week period and rebuild with that
		// dataset, unless the one-week period itself failed.
		if (chart == null) {
			// just default to the main on error
			if (selectedPeriod != 0) {
				selectedPeriod = 0;
				buildChart();
			}
			return;
		}
		
		// Chart height is a fraction of screen width: 60% normally, or 45% with a 5dp upward shift
		// on small screen layouts. A 1080-pixel-wide screen therefore gives a 648-pixel chart, or
		// 486 pixels when small.
		double chartHeightPercentage = 0.60;
		
		int topMargin = 10;

		int layout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
		if (layout == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			chartHeightPercentage = 0.45;
			topMargin = -5;
		}

		// The chart is never attached to a window, so it is laid out by hand here to give toBitmap
		// a size to draw.
		chart.layout(0, 0, screenWidth, (int)(screenWidth * chartHeightPercentage));
		
		chartView = new ImageView(context);
		chartView.setImageBitmap(chart.toBitmap());
		chartView.setScaleType(ImageView.ScaleType.FIT_END);
		// The legend items added in initView align their tops to this id, 1000; RelativeLayout
		// resolves that rule at layout time, even though the chart is added after them.
		chartView.setId(1000);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.topMargin = dpToPx(topMargin);
		params.leftMargin = dpToPx(15);
		params.rightMargin = dpToPx(15);
		params.bottomMargin = dpToPx(2);
		addView(chartView, params);
	}
	
	/**
	 * Determines if the current screen is wider than 480 pixels.
	 */
	private boolean isLargeScreen() {
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    
		return display.getWidth() > 480;
	}
	
	/**
	 * Converts density-independent pixels to pixels.
	 * @param v The dp value as an integer.
	 * @return The pixel value as an integer.
	 */
	private int dpToPx(int v) {
		float scale = getResources().getDisplayMetrics().density;
		// This rounds to the nearest pixel: at density 1.5, 10dp gives 10 * 1.5 + 0.5 = 15.5 and
		// the cast yields 15; at density 2.625, 12dp gives 32.
		return (int) (v * scale + 0.5f);
	}
	
	/**
	 * Retrieves integer values from the resources.
	 */
	private void loadDimensions() {
		modeTextSize = getResources().getInteger(R.integer.ugv_view_mode_text_size);
		legendTextSize = getResources().getInteger(R.integer.ugv_legend_text_size);
		labelTextSize = getResources().getInteger(R.integer.ugv_label_text_size);
		titleTextSize = getResources().getInteger(R.integer.ugv_title_text_size);

		// On displays wider than 480 raw pixels, the axis label size is fixed at 14, overriding
		// the resource value.
		if (isLargeScreen()) {
			labelTextSize = 14;
		} 
	}

	private void setRenderer(org.achartengine.model.XYMultipleSeriesDataset dataset) {
		// This is the renderer for the entire graph
		chartRenderer = new org.achartengine.renderer.XYMultipleSeriesRenderer();
		chartRenderer.setShowGrid(true);
		chartRenderer.setShowLegend(false);
		chartRenderer.setAxisTitleTextSize(dpToPx(titleTextSize));
		chartRenderer.setLabelsTextSize(dpToPx(labelTextSize));
		chartRenderer.setLabelsColor(foregroundColor);
		chartRenderer.setBackgroundColor(backgroundColor);
		chartRenderer.setMarginsColor(getResources().getColor(R.color.ugv_margin_background_color));
		chartRenderer.setAxesColor(foregroundColor);
		chartRenderer.setGridColor(getResources().getColor(R.color.ugv_grid_color));
		chartRenderer.setYLabelsAlign(Paint.Align.RIGHT);
		chartRenderer.setApplyBackgroundColor(true);
		chartRenderer.setPanEnabled(false, false);
		chartRenderer.setZoomEnabled(false);
		chartRenderer.setOrientation(org.achartengine.renderer.XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		
		// Series renderer for each data set.
		org.achartengine.renderer.SimpleSeriesRenderer wifiRenderer = new org.achartengine.renderer.SimpleSeriesRenderer();
		wifiRenderer.setColor(wifiColor);
		wifiRenderer.setDisplayChartValues(false);
		// Series renderers pair with dataset series by position, so the wifi renderer comes first
		// and the cell renderer second, matching the order in which setUsageData adds the series.
		chartRenderer.addSeriesRenderer(wifiRenderer);
		
		if (connectionType == 2) {
			org.achartengine.renderer.SimpleSeriesRenderer cellRenderer = new org.achartengine.renderer.SimpleSeriesRenderer();
			cellRenderer.setColor(cellColor);
			cellRenderer.setDisplayChartValues(false);
			chartRenderer.addSeriesRenderer(cellRenderer);
		}
		
		// yTitles is filled only by setUsageData, so setUsageData must have run before any chart
		// is built.
		if(this.selectedPeriod > -1 && this.selectedPeriod < yTitles.length){
			//Add chart titles in here
			chartRenderer.setYTitle(yTitles[this.selectedPeriod]);
		}
		
		double max = this.axisMaxForPeriod(selectedPeriod);
		double yMax = this.computeYAxisMax(dataset);
		chartRenderer.setXAxisMin(0.5);
		chartRenderer.setXAxisMax(max);
		chartRenderer.setYAxisMin(0.0);
		chartRenderer.setYAxisMax(yMax);
		chartRenderer.setBarSpacing(0.1);
		// setXLabels(0) hides the numeric x labels so that only the date labels from addXLabels
		// appear; the y axis gets about six labels.
		chartRenderer.setXLabels(0);
		chartRenderer.setYLabels(6);

		addXLabels(chartRenderer, selectedPeriod);

		// Margins are given as top, left, bottom and right; the wider left margin leaves room for
		// the right-aligned y labels.
		chartRenderer.setMargins(new int[]{dpToPx(10), dpToPx(50), dpToPx(15), dpToPx(5)});
	}
	
	/**
	 * Initializes this view with the given graphical settings.
	 */
	public void initView( int connectionType, int startingView) {
		DisplayMetrics dm = new DisplayMetrics();
	    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		
	    screenWidth = dm.widthPixels;

		this.connectionType = connectionType;
		selectedPeriod = startingView;
				
		wifiColor = getResources().getColor(R.color.ugv_wifi_color);
		cellColor = getResources().getColor(R.color.ugv_cell_color);
		backgroundColor = getResources().getColor(R.color.ugv_background_color);
		foregroundColor = getResources().getColor(R.color.ugv_foreground_color);
		
		// Create and add the legend items.
		ImageView colorBox = new ImageView(context);
		colorBox.setBackgroundColor(wifiColor);
		colorBox.setId(1001);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(12), dpToPx(12));
		params.addRule(RelativeLayout.ALIGN_TOP, 1000);
		params.leftMargin = dpToPx(10);
		addView(colorBox, params);
		
		TextView colorLabel = new TextView(context);
		colorLabel.setId(1003);
		colorLabel.setGravity(Gravity.LEFT);
		colorLabel.setTextColor(foregroundColor);
		colorLabel.setTextSize(legendTextSize);
		colorLabel.setText(getResources().getString(R.string.usage_chart_wifi_label));
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_BOTTOM, colorBox.getId());
		params.addRule(RelativeLayout.RIGHT_OF, colorBox.getId());
		params.leftMargin = dpToPx(5);
		addView(colorLabel, params);
		
		// The cell legend is added only for connection type 2, and it is placed to the right of
		// the wifi label (id 1003).
		if (this.connectionType == 2) {
			colorBox = new ImageView(context);
			colorBox.setBackgroundColor(cellColor);
			colorBox.setId(1002);
			params = new RelativeLayout.LayoutParams(dpToPx(12), dpToPx(12));
			params.addRule(RelativeLayout.ALIGN_TOP, 1000);
			params.addRule(RelativeLayout.RIGHT_OF, 1003);
			params.leftMargin = dpToPx(25);
			addView(colorBox, params);
			
			colorLabel = new TextView(context);
			colorLabel.setId(1004);
			colorLabel.setGravity(Gravity.LEFT);
			colorLabel.setTextColor(foregroundColor);
			colorLabel.setTextSize(legendTextSize);
			colorLabel.setText(getResources().getString(R.string.usage_chart_cell_label));
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, colorBox.getId());
			params.addRule(RelativeLayout.RIGHT_OF, colorBox.getId());
			params.leftMargin = dpToPx(5);
			addView(colorLabel, params);
		}
		
	}
	
	/**
	 * Sets all available data and builds the chart.
	 * @param oneWeek
	 * @param fourWeeks
	 * @param threeMonths
	 */
	public void setUsageData(Date chartStartDate, double[][] oneWeek, double[][] fourWeeks, double[][] threeMonths, String oneWeekY, String fourWeeksY, String threeMonthsY) {
		startDate = chartStartDate;
		oneWeekDataset = new org.achartengine.model.XYMultipleSeriesDataset();
		fourWeeksDataset = new org.achartengine.model.XYMultipleSeriesDataset();
		threeMonthsDataset = new org.achartengine.model.XYMultipleSeriesDataset();
		sixMonthsDataset = new org.achartengine.model.XYMultipleSeriesDataset();

		org.achartengine.model.XYMultipleSeriesDataset xymsds;
		double[][] data;
		int pos = 0;

		// Row 0 of each array holds wifi values and row 1 cell values; row 1 is read only for
		// connection type 2. pos is the first column copied into the dataset.
		for (int j=0; j < 4; j++) {
			switch(j) {
			case 0:
				pos = 0;
				xymsds = oneWeekDataset;
				data = oneWeek;
				break;
			case 1:
				pos = 0;
				xymsds = fourWeeksDataset;
				data = fourWeeks;
				break;
			case 2:
				// The three-month and six-month datasets both come from the threeMonths array.
				// Three months skips its first three columns while six months takes every column,
				// so a six-column array gives 3 and 6 bars.
				pos = 3;
				xymsds = threeMonthsDataset;
				data = threeMonths;
				break;
			default:
				pos = 0;
				xymsds = sixMonthsDataset;
				data = threeMonths;
				break;
			}

			org.achartengine.model.XYSeries wifiSeries;
			int i=pos;

			if (connectionType == 2) {
				//Fill each series individually so bars can stack correctly.
				org.achartengine.model.CategorySeries wifi = new org.achartengine.model.CategorySeries("");
				org.achartengine.model.CategorySeries cell = new org.achartengine.model.CategorySeries("");
				
				while (i < data[0].length) {
					// The first series holds wifi plus cell so that its visible top part above the
					// cell-only series equals wifi. For example, wifi 2.0 and cell 1.5 give bars
					// of 3.5 and 1.5.
					wifi.add(data[0][i] + data[1][i]);
					cell.add(data[1][i]);
					++i;
				}
				xymsds.addSeries(wifi.toXYSeries());
				wifiSeries = cell.toXYSeries();
			} else {
				org.achartengine.model.CategorySeries wifi = new org.achartengine.model.CategorySeries("");
				while (i < data[0].length) {
					wifi.add(data[0][i]);
					++i;
				} 
				 
				// toXYSeries numbers categories from 1, which matches the x labels that addXLabels
				// places at 1..n.
				wifiSeries = wifi.toXYSeries();
			}
			xymsds.addSeries(wifiSeries);
		}
		
		yTitles = new String[4];
		yTitles[0] = oneWeekY; //1 week
		yTitles[1] = fourWeeksY; //1 month
		yTitles[2] = threeMonthsY; //3 months
		yTitles[3] = threeMonthsY; // 6 months
		buildChart();
	}

	/**
	 * Updates the chart according to the user's selected view mode.
	 * @param view
	 */
	public void updateChartType(View view) {	
		
		// A view whose id matches none of the four buttons keeps the current period, but the chart
		// is still rebuilt.
		switch (view.getId()) {
			case R.id.btn_oneWeek:
				selectedPeriod = 0;
				break;
			case R.id.btn_fourWeeks:
				selectedPeriod = 1;
				break;
		
			case R.id.btn_threeMonths:
				selectedPeriod = 2;
				break;
			case R.id.btn_sixMonths:
				selectedPeriod = 3;
				break;
		}
		
		buildChart();
	}
	

	

}
