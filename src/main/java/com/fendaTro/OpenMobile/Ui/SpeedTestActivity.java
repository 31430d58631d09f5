/*
 * Runs a network speed test screen: a start dialog picks its wording from the current connection
 * type, and confirming it starts a SpeedTest run that reports back through onNotify. Each progress
 * notification is matched by its state string and handed, after a 100 ms delay, to a small updater
 * object on a main-looper Handler, which calls back into the show and start methods here to fill
 * the latency, download and upload metrics. Download and upload completions are also recorded in
 * completedEvents and lastResult so onResume can redraw finished phases with the historical flag.
 * When the upload phase ends, onTasksComplete switches the gauge to the quality frame and later
 * runs the quality updater, which uses updateQualities to light the supported usage icons and
 * rotate the dial needle.
 */
package com.fendaTro.OpenMobile.Ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fendaTro.OpenMobile.Ui.view.GaugeView;
import com.fendaTro.OpenMobile.Ui.view.ProgressBarEx;
import com.fendaTro.OpenMobile.Ui.roboto.FontCache;
import com.fendaTro.OpenMobile.connection.ConnectionUtil;
import com.fendaTro.OpenMobile.speedtest.ConnectionQualityEvaluator;
import com.fendaTro.OpenMobile.speedtest.DataRateConverter;
import com.fendaTro.OpenMobile.speedtest.DataRateConverter.DataRateValues;
import com.fendaTro.OpenMobile.speedtest.DataRateFormatter;
import com.sollevel.events.OMButtonTappedEvent;

import app.core.AppServices;
import app.device.StringUtils;
import app.core.events.EventBus;
import app.core.policy.ConnectionProfile.QualityType;
import app.speedtest.SpeedTest;
import app.speedtest.TestStats;

import de.telekom.gca.R;

import java.util.ArrayList;

public class SpeedTestActivity extends BaseActivity implements
		SpeedTest.TestListener, View.OnClickListener, DialogInterface.OnClickListener {

	/**
	 * Actions of finished phases in arrival order; cleared at the start of each run and replayed
	 * by onResume while a test is still marked as running.
	 */
	final ArrayList<String> completedEvents = new ArrayList<>();
	private static String TAG = "OM.SpeedTestActivity";
	Button speedTestButton;
    /**
     * Created once in onCreate and reused for every run, including restarts and cancels.
     */
    private SpeedTest speedTester;
    ConnectionQualityEvaluator qualityChecker;
	private boolean uploadStarted;

	/**
	 * Unit shown under the average round-trip time; showLatency declares its own local "%" for
	 * packet loss after this one has been used.
	 */
	private final String unit = "ms";
	private TextView statusText;
	private LinearLayout noConnectionLayout;
	private TextView noConnectionText;

	TextView qualityLabel;
	private LinearLayout speedTestLayout;

	private ViewSwitcher gaugeSwitcher;
	private ViewSwitcher progressSwitcher;
	private FrameLayout connectionQualityFrame;
	FrameLayout latencyProgressFrame;
	ImageView latencyImage;
	ImageView downloadImage;
	ImageView uploadImage;
	/**
	 * Stats from the most recent download or upload completion; onResume reads it for every
	 * replayed action, so it holds only the latest phase's numbers.
	 */
	TestStats lastResult;
	GaugeView gaugeView;
	ProgressBarEx progressBar;
	/**
	 * Bound to the main looper in onCreate so the posted updaters touch views on the UI thread.
	 */
	private Handler mHandler;

    private boolean noConnection = false;
	/**
	 * True from startTest2 until onTasksComplete; decides whether the main button and back key
	 * cancel the run.
	 */
	boolean testRunning = false;
	/**
	 * Guard so the download-phase view switch happens once per run; startTest2 resets it, and
	 * onResume uses it to tell a failure before or after the download began.
	 */
	boolean downloadStarted;
	TextView latencyText;
	private TextView packetLossText;

	TextView qualityValueText;
	TextView downloadText;
	TextView uploadText;
	/**
	 * Base needle angle chosen by updateQualities; turn adds 30 to it, and resetQualityIcons
	 * starts its rotation from that same sum.
	 */
	private int dialAngle;

	/**
	 * Builds a dialog that cannot be dismissed by touching outside or pressing back, so the user
	 * must choose one of its buttons, which are handled by onClick(DialogInterface, int).
	 */
	private void showStartDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        noConnection = false;
		String message = "";
		String title = "";
		String cancel = getString(R.string.cancel);

        // Mobile data is checked before Wi-Fi, so when both report connected the cellular warning
        // text is shown.
        if (ConnectionUtil.isMobileConnected()) {
			message = getString(R.string.speedtest_notify_cellular);
            title = getString(R.string.speedtest_cellular);
        }
            else if (ConnectionUtil.isWiFiConnected()) {
		message = getString(R.string.speedtest_notify);
        title = getString(R.string.speedtest);
            }
            else{
                message =   getString(R.string.no_internet_speedtest);
                title = getString(R.string.speedtest);
                noConnection = true;
            }

		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		AlertDialog dialog = dialogBuilder.create();
		if (dialog == null) {
			return;
		}
        // Without a connection only the negative button is added, so the only way out finishes the
        // activity.
        if(!noConnection){
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.speedtest_start), this);
        }
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, this);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Null check keeps early or late updates harmless if the progress bar was never found.
	 */
	void updateProgress(int percentage) {
		if (progressBar != null) {
			progressBar.setProgress(percentage);
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the icon's space so the surrounding layout does not shift.
	 */
	void hideView(View view) {
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	private void slideRightProgress(ImageView mgview)
	{

		TranslateAnimation animation = new TranslateAnimation(0.0f, 540.0f, 0.0f, 0.0f);
		animation.setDuration(3000);
		animation.setRepeatCount(-1);
		animation.setFillAfter(true);
		mgview.startAnimation(animation);
	}

	/**
	 * With historical set, the run's progress bar is left untouched and the rate is drawn in the
	 * active metric colour, as onResume does when redrawing a finished download.
	 */
	final void showDownloadProgress(TextView dataRateTextView, double downloadRate,
									int downloadProgress, boolean historical) {
		startDownloadPhase();
		if (!historical) {
			updateProgress(downloadProgress);
		}
		showRate(dataRateTextView, downloadRate, historical);
	}

	/**
	 * The raw rate is converted once; the gauge always receives the kbps value, while the
	 * formatter picks the value and unit shown in the text.
	 */
	private void showRate(TextView dataRateTextView, double dataRate, boolean historical) {
		DataRateValues dataRateValues = DataRateConverter.convert(dataRate);
		this.gaugeView.setTargetDataRate(dataRateValues.kbps);
		DataRateFormatter formatter = new DataRateFormatter(dataRateValues);
		double currentDataRate = formatter.getDataRate();
		String roundedDataRate = StringUtils.getDecimalString(currentDataRate);
		String unit = formatter.getUnit();
		setValueWithUnit(dataRateTextView, roundedDataRate, unit);
		// The text is "value\nunit" and the span below enlarges only the value characters, by 1.6
		// times, so the unit stays at the normal size on its own line.
		dataRateTextView.setText(roundedDataRate + "\n" + unit);
		Spannable WordtoSpan = new SpannableString(dataRateTextView.getText());
		WordtoSpan.setSpan(new RelativeSizeSpan(1.6f), 0, roundedDataRate.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		dataRateTextView.setText(WordtoSpan);
		setMetricEnabled(dataRateTextView, historical);
	}
	/**
	 * Only the colour is applied; the metric argument does not affect the result.
	 */
	void tintMetric(TextView textView, String metric, int color) {
		textView.setTextColor(color);
	}
	/**
	 * Same two-line layout as showRate but with the value enlarged 1.8 times; used for latency and
	 * packet loss.
	 */
	void setValueWithUnit(TextView textView, String valueStr, String unit) {
		textView.setText(valueStr + "\n" + unit);
		Spannable WordtoSpan = new SpannableString(textView.getText());
		WordtoSpan.setSpan(new RelativeSizeSpan(1.8f), 0, valueStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setText(WordtoSpan);
	}

	/**
	 * Chooses between the active and the normal metric colour; the view is enabled in both cases,
	 * so false only changes the colour.
	 */
	private void setMetricEnabled(TextView textView, boolean val) {
        if(val)
        {
            textView.setTextColor(getResources().getColor(R.color.spt_text_metrics_active));
        }
        else {
            textView.setTextColor(getResources().getColor(R.color.spt_color_text_metrics));
        }
		textView.setEnabled(true);
	}

	/**
	 * Checks video, voice, web browsing and email in that order, marking each supported one as
	 * selected and active. The dial angle comes from the first supported one: 140 for video, 100
	 * for voice, 20 for web, 320 for email. For example, if video fails but voice and web pass,
	 * the angle is 100, turn(0, 100) ends the needle at 130, and the method returns false.
	 */
	boolean updateQualities(TestStats stats) {
		// stays true only while every quality check passes
		boolean isIdentified = false;
		// set once the dial angle has been taken from the first supported quality
		boolean isVideo = false;
		// Reset on every call so that when no quality is supported the angle stays 0 and the
		// needle is not turned.
		dialAngle = 0;
		QualityType quality = QualityType.NONE;
		if (qualityChecker.hasQuality(QualityType.VIDEO, stats)) {
			isIdentified = true;
			isVideo = true;
			View videoIcon = findViewById(R.id.image_video);
			if (quality == QualityType.NONE) {
				quality = QualityType.VIDEO;
			}
			videoIcon.setSelected(true);

			TextView txtVideo = (TextView) findViewById(R.id.text_video);

			// setImportantForAccessibility exists only from API 16, hence the version check on the
			// video, voice and web labels.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				txtVideo.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}

			setQualityActive(txtVideo, true);
			dialAngle = 140;
		}
		if (qualityChecker.hasQuality(QualityType.VOICE, stats)) {
			View voiceIcon = findViewById(R.id.image_voice);
			if (quality == QualityType.NONE) {
				quality = QualityType.VOICE;
			}
			voiceIcon.setSelected(true);

			TextView txtVoice = (TextView) findViewById(R.id.text_voice);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				txtVoice.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}

			setQualityActive(txtVoice, true);
			if (!isVideo) {
				dialAngle = 100;
				isVideo = true;
			}
		} else {
			isIdentified = false;
		}
		if (qualityChecker.hasQuality(QualityType.WEBBROWSING, stats)) {
			View webIcon = findViewById(R.id.image_web);
			if (quality == QualityType.NONE) {
				quality = QualityType.WEBBROWSING;
			}
			webIcon.setSelected(true);

			TextView txtWeb = (TextView) findViewById(R.id.text_web);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				txtWeb.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			}

			setQualityActive(txtWeb, true);
			if (!isVideo) {
				dialAngle = 20;
				isVideo = true;
			}
		} else {
			isIdentified = false;
		}
		if (qualityChecker.hasQuality(QualityType.EMAIL, stats)) {
			View emailIcon = findViewById(R.id.image_email);
			if (quality == QualityType.NONE) {
				QualityType emailQuality = QualityType.EMAIL;
			}
			emailIcon.setSelected(true);
			TextView txtEmail = (TextView) findViewById(R.id.text_email);
			txtEmail.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			setQualityActive(txtEmail, true);
			if (!isVideo) {
				dialAngle = 320;
			}
		} else {
			isIdentified = false;
		}
		// Rotation always starts from 0, so the needle jumps back before sweeping to the new
		// angle.
		if (dialAngle != 0) {
			turn(0, dialAngle);
		}
		return isIdentified;
	}

	/**
	 * Runs its body only on the first download update of a run: switches the lower area to the
	 * progress bar, focuses the gauge, hides the download placeholder icon and sets the status
	 * text.
	 */
	private void startDownloadPhase() {
		if (!downloadStarted) {
			showProgressBarView();
			gaugeView.setFocus(true);
			if (downloadImage != null && downloadImage.isShown()) {
				hideView(downloadImage);
			}
			setStatusText(R.string.speedtest_download_test_status);
			downloadStarted = true;
		}
	}

	void setStatusText(int statusId) {
		if (statusText != null) {
			statusText.setText(statusId);
		}
	}

	/**
	 * Mirror of slideRightProgress, moving 540 pixels to the left with the same timing and endless
	 * repeat.
	 */
	private void slideLeftProgress(ImageView mgview)
	{
		TranslateAnimation animation = new TranslateAnimation(0.0f, -540.0f, 0.0f, 0.0f);
		animation.setDuration(3000);
		animation.setRepeatCount(-1);
		animation.setFillAfter(true);
		mgview.startAnimation(animation);
	}

	/**
	 * Upload counterpart of showDownloadProgress, sharing showRate, so the gauge and the text show
	 * the upload rate from here on.
	 */
	final void showUploadProgress(TextView dataRateTextView, double uploadRate,
								  int uploadProgress, boolean historical) {
		startUploadPhase();
		if (!historical) {
			updateProgress(uploadProgress);
		}
		showRate(dataRateTextView, uploadRate, historical);
	}

	private void setQualityActive(TextView textView, boolean val) {
		int inActiveColor = getResources().getColor(R.color.quality_color_text_disabled);
		if (textView != null) {
			int color = val ? getResources().getColor(R.color.quality_color_text_active) : inActiveColor;
			textView.setTextColor(color);
		}
	}

	/**
	 * Swaps the gauge for the connection-quality frame right away, then fills the quality details
	 * three seconds later from the same stats.
	 */
	void onTasksComplete(TestStats stats) {
		AppServices.Logger2.i(TAG, "onTasksComplete");
		testRunning = false;

		statusText.setText(R.string.speedtest_completed_status);
		gaugeView.setFocus(false);
		showConnectionQuality();
		mHandler.postDelayed(new SpeedTestQualityUpdater(this, stats), 3000);
	}

	/**
	 * Upload counterpart of startDownloadPhase, guarded by uploadStarted so the switch and status
	 * change happen once per run.
	 */
	final void startUploadPhase() {
		if (!uploadStarted) {
			showProgressBarView();
			gaugeView.setFocus(true);
			if (uploadImage != null && uploadImage.isShown()) {
				hideView(uploadImage);
			}
			setStatusText(R.string.speedtest_upload_test_status);
			uploadStarted = true;
		}
	}

	/**
	 * Replaces the whole test layout with the message view; nothing in this class switches it
	 * back.
	 */
	void showNoConnection(int msgResId) {
		speedTestLayout.setVisibility(View.GONE);
		noConnectionLayout.setVisibility(View.VISIBLE);
		noConnectionText.setText(msgResId);
	}

	/**
	 * Latency is shown with "ms" and packet loss as a whole-number percentage; both are switched
	 * to the active colour once the latency phase has finished.
	 */
	void showLatency(TestStats stats) {
		hideView(latencyImage);
		float averageRttTime = stats.getAverageRttTime();
		int packetLossPercentage = stats.getPacketLossPercentage();
		hideLatencyProgress();
		String averageRttStr = StringUtils.getDecimalString(averageRttTime);
		setValueWithUnit(latencyText, averageRttStr, unit);
		setMetricEnabled(latencyText, true);
		String packetLossPercentValue = Integer.toString(packetLossPercentage);
		String unit = "%";
		setValueWithUnit(packetLossText, packetLossPercentValue, unit);
		setMetricEnabled(packetLossText, true);
	}

	/**
	 * Returns every view to its pre-test state before a restart: gauge at zero, icons and needle
	 * reset, placeholder icons visible, metric texts emptied, and gauge and progress bar brought
	 * to the front.
	 */
	private void resetUi() {
		gaugeView.setTargetDataRate(0);
		resetQualityIcons();
		statusText.setText(R.string.speedtest_init_status);

		latencyImage.setVisibility(View.VISIBLE);
		downloadImage.setVisibility(View.VISIBLE);
		uploadImage.setVisibility(View.VISIBLE);
		resetMetrics();
		downloadText.setText("");
		uploadText.setText("");
		latencyText.setText("");
		packetLossText.setText("");

		showGaugeView();
		showProgressBarView();
		qualityValueText.setText("");
	}

	private void resetQualityIcons() {

		findViewById(R.id.image_video).setSelected(false);
		findViewById(R.id.image_voice).setSelected(false);
		findViewById(R.id.image_web).setSelected(false);
		findViewById(R.id.image_email).setSelected(false);

		TextView txtVideo = (TextView) findViewById(R.id.text_video);
		TextView txtVoice = (TextView) findViewById(R.id.text_voice);
		TextView txtWeb = (TextView) findViewById(R.id.text_web);
		TextView txtEmail = (TextView) findViewById(R.id.text_email);

		setQualityActive(txtVideo, false);
		setQualityActive(txtVoice, false);
		setQualityActive(txtWeb, false);
		setQualityActive(txtEmail, false);

		// Starts from dialAngle + 30, where the previous turn left the needle, and ends at 330
		// after turn adds its offset. For example, after a video result the needle moves from 170
		// to 330.
		turn(dialAngle + 30, 300);
	}

	private void resetMetrics() {
		// The packet-loss text is emptied by resetUi but keeps its colour here.
		setMetricEnabled(latencyText, false);
		setMetricEnabled(downloadText, false);
		setMetricEnabled(uploadText, false);
	}

	/**
	 * Clears the phase guards and completedEvents before starting, so a restarted run neither
	 * skips its phase switches nor replays results from the last run. Changing the button to
	 * Cancel goes with testRunning so the next tap cancels.
	 */
	private void startTest2() {
		downloadStarted = false;
		uploadStarted = false;
		completedEvents.clear();
		testRunning = true;
		statusText.setText(R.string.speedtest_latency_test_status);
		speedTester.startTest(this);
		speedTestButton.setText(R.string.Cancel);
		showGaugeView();
		gaugeView.setFocus(false);
		showLatencyProgress();

	}

	/**
	 * The frame is made visible and switched in first; the sliding lines are only animated if the
	 * switcher really shows the latency frame.
	 */
	private void showLatencyProgress() {
		latencyProgressFrame.setVisibility(View.VISIBLE);
		showLatencyView();
		if (progressSwitcher.getCurrentView() == latencyProgressFrame) {
			ImageView leftLine = (ImageView) progressSwitcher
					.findViewById(R.id.image_left_slide_progress);
			ImageView rightLine = (ImageView) progressSwitcher
					.findViewById(R.id.image_right_slide_progress);
			slideRightProgress(leftLine);
			slideLeftProgress(rightLine);
		}
	}

	/**
	 * Animations are cleared before the frame is hidden because they repeat endlessly.
	 */
	private void hideLatencyProgress() {
		if (progressSwitcher.getCurrentView() == latencyProgressFrame) {
			ImageView leftLine = (ImageView) progressSwitcher
					.findViewById(R.id.image_left_slide_progress);
			ImageView rightLine = (ImageView) progressSwitcher
					.findViewById(R.id.image_right_slide_progress);
			leftLine.clearAnimation();
			rightLine.clearAnimation();
		}

		latencyProgressFrame.setVisibility(View.GONE);
	}

	/**
	 * Each switcher holds two children, so showNext toggles between them; checking the next view
	 * first makes repeated calls do nothing once the target is shown.
	 */
	final void showProgressBarView() {
		if (progressSwitcher != null && progressSwitcher.getNextView() == progressBar) {
			progressSwitcher.showNext();
		}
	}

	private void showGaugeView() {
		if (gaugeSwitcher != null && gaugeSwitcher.getNextView() == gaugeView) {
			gaugeSwitcher.showNext();
		}
	}

	private void showLatencyView() {
		if (progressSwitcher != null && progressSwitcher.getNextView() == latencyProgressFrame) {
			progressSwitcher.showNext();
		}
	}

	private void showConnectionQuality() {
		if (gaugeSwitcher != null && gaugeSwitcher.getNextView() == connectionQualityFrame) {
			gaugeSwitcher.showNext();
		}
	}

	@Override
	public void onBackPressed() {
		// Back cancels only a running test; the activity then closes as usual.
		if (testRunning && speedTester != null) {
			speedTester.cancel();
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			// Starting broadcasts the start event before the test begins; Cancel closes the screen
			// without running anything.
			case DialogInterface.BUTTON_POSITIVE:
				AppServices.Logger2.i(TAG, "started quality test ");
				OMButtonTappedEvent tap = new OMButtonTappedEvent(OMButtonTappedEvent.ButtonAction.SPEED_TEST_START);
				EventBus.getInstance().broadcast(tap);
				startTest2();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				AppServices.Logger2.i(TAG, "canceled the task");
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		// The gauge switcher shares this listener, but only the main button's id is handled here.
		if (view.getId() == R.id.button_speedTest) {
			OMButtonTappedEvent buttonTappedEvent;
			// While running, the button cancels and closes the screen; otherwise it resets the
			// views and starts a fresh run with the same SpeedTest instance.
			if (testRunning) {
				buttonTappedEvent = new OMButtonTappedEvent(OMButtonTappedEvent.ButtonAction.SPEED_TEST_CANCEL);
				AppServices.Logger2.i(TAG, "Cancelling the test in progress");
				speedTester.cancel();
				finish();
			} else {
				buttonTappedEvent = new OMButtonTappedEvent(OMButtonTappedEvent.ButtonAction.SPEED_TEST_RESTART);
				resetUi();
				showLatencyProgress();
				startTest2();
			}
			// The event is sent after either branch, so a cancel is broadcast even though finish
			// was already called.
			EventBus.getInstance().broadcast(buttonTappedEvent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speed_test);
		setTitle(getString(R.string.speedtest));
		speedTestLayout = (LinearLayout) findViewById(R.id.speed_test_layout);
		statusText = (TextView) findViewById(R.id.text_status);
		qualityValueText = (TextView) findViewById(R.id.text_quality_value);
		qualityLabel = (TextView) findViewById(R.id.text_quality);
		gaugeView = (GaugeView) findViewById(R.id.gauge_view_datarate);
		connectionQualityFrame = (FrameLayout) findViewById(R.id.guage_view_connection_quality);
		speedTestButton = (Button) findViewById(R.id.button_speedTest);
		latencyText = (TextView) findViewById(R.id.text_metric_latency);
		packetLossText = (TextView) findViewById(R.id.text_metric_packet_loss);
		downloadText = (TextView) findViewById(R.id.text_metric_download);
		uploadText = (TextView) findViewById(R.id.text_metric_upload);
		downloadImage = (ImageView) findViewById(R.id.image_download);
		latencyImage = (ImageView) findViewById(R.id.image_latency);
		uploadImage = (ImageView) findViewById(R.id.image_upload);

		noConnectionLayout = (LinearLayout) findViewById(R.id.no_connection_layout);
		noConnectionText = (TextView) findViewById(R.id.text_no_connection);

		latencyProgressFrame = (FrameLayout) findViewById(R.id.progress_latency_test);
		progressBar = (ProgressBarEx) findViewById(R.id.progressBarEx);
		Drawable indicator = getResources().getDrawable(R.drawable.progress_indicator);
		// The indicator's bounds are 5 pixels wider than its natural width before it is handed to
		// the progress bar.
		indicator.setBounds(new Rect(0, 0, indicator.getIntrinsicWidth()+5, indicator.getIntrinsicHeight()));
		progressBar.setProgressIndicator(indicator);
		gaugeSwitcher = (ViewSwitcher) findViewById(R.id.switcher_guage);
		gaugeSwitcher.setOnClickListener(this);
		progressSwitcher = (ViewSwitcher) findViewById(R.id.switcher_progress_bar);
		speedTestButton.setOnClickListener(this);
		this.gaugeView.setTargetDataRate(0);
		Typeface roboto = FontCache.obtaintTypeface(this, 2);
		latencyText.setTypeface(roboto);
		downloadText.setTypeface(roboto);
		uploadText.setTypeface(roboto);
		packetLossText.setTypeface(roboto);
		// Application context is used so these long-lived helpers do not hold this activity.
		qualityChecker  = new ConnectionQualityEvaluator(SpeedTestActivity.this.getApplicationContext());
		speedTester = new SpeedTest(getApplicationContext(), true);
		this.mHandler = new Handler(getMainLooper());
	}

	@Override
	public void onNotify(TestStats stats) {
		String action = stats.getState();
		if (action.equals("com.fendaTro.OpenMobile.LATENCY_UPDATE")) {
			mHandler.postDelayed(new SpeedTestLatencyUpdater(this, stats),
					100);
		}
		else if(action.equals("com.fendaTro.OpenMobile.LATENCY_TEST_COMPLETED"))
		{
			AppServices.Logger2.i(TAG, "received latency test complete");
			mHandler.postDelayed(new SpeedTestResultUpdater(this, stats, action), 100);
		}
		// Download notifications
		else if (action.equals("com.fendaTro.OpenMobile.DOWNLOAD_TEST_STARTED")) {
			mHandler.postDelayed(new SpeedTestDownloadStarter(this),
					100);
		} else if (action.equals("com.fendaTro.OpenMobile.DOWNLOAD_STATISTICS")) {
			mHandler.postDelayed(new SpeedTestDownloadRateUpdater(this, stats),
					100);
		} else if (action.equals("com.fendaTro.OpenMobile.DOWNLOAD_TEST_COMPLETED")) {
			AppServices.Logger2.i(TAG, "received download test complete");
			// Completion stats are stored right away, before the delayed update runs, so onResume
			// can redraw this phase even if the posted update is not yet seen.
			lastResult = stats;
			completedEvents.add(action);
			mHandler.postDelayed(new SpeedTestAverageDownloadUpdater(this, stats),
					100);
		} else if (action.equals("com.fendaTro.OpenMobile.UPLOAD_TEST_STARTED")) {
			mHandler.postDelayed(new SpeedTestUploadStarter(this),
					100);
		} else if (action.equals("com.fendaTro.OpenMobile.UPLOAD_STATISTICS")) {
			mHandler.postDelayed(new SpeedTestUploadRateUpdater(this, stats),
					100);
		} else if (action.equals("com.fendaTro.OpenMobile.UPLOAD_TEST_COMPLETED")) {
			AppServices.Logger2.i(TAG, "received upload test complete");
			lastResult = stats;
			completedEvents.add(action);
			mHandler.postDelayed(new SpeedTestAverageUploadUpdater(this, stats),
					100);
		} else if (action.equals("com.fendaTro.OpenMobile.CONNECTION_TEST_FAILED")) {
			mHandler.postDelayed(new SpeedTestRunnable(this, action), 100);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The launching intent is handled once: setIntent(null) makes later resumes take the else
		// branch, which redraws finished phases while a test is running.
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if(action != null) {
				if (action.equals(ConnectionQualityEvaluator.actionStartTest)) {
					showStartDialog();
				}
			}
			setIntent(null);
		} else if (testRunning) {
			// Each replayed phase uses lastResult, so download and upload values both come from
			// the most recent completion stats.
			for (int i = 0; i < completedEvents.size(); i++) {
				String action = completedEvents.get(i);
				if (action.equals("com.fendaTro.OpenMobile.LATENCY_TEST_COMPLETED")) {
					showLatency(lastResult);
				} else if (action.equals("com.fendaTro.OpenMobile.DOWNLOAD_TEST_COMPLETED")) {
					double downloadRate = lastResult.getAverageDownloadRate();
					int progress = lastResult.getDownloadProgress();
					showDownloadProgress(downloadText, downloadRate, progress,
							true);
				} else if (action.equals("com.fendaTro.OpenMobile.UPLOAD_TEST_COMPLETED")) {
					if (uploadImage != null) {
						hideView(uploadImage);
					}
					double uploadRate = lastResult.getAverageUploadRate();
					int progress = lastResult.getUploadProgress();
					showUploadProgress(uploadText, uploadRate, progress, true);
					// A replayed upload completion also finishes the run, switching to the quality
					// view and scheduling the quality update again.
					onTasksComplete(lastResult);
					hideView(progressBar);
				}
				else if(action.equals("com.fendaTro.OpenMobile.CONNECTION_TEST_FAILED"))
				{
					// A failure after the download began is shown as a completed test with "---"
					// for upload; a failure before it replaces the screen with the
					// unreachable-server message.
					if(downloadStarted)
					{
						startUploadPhase();
						setStatusText(R.string.speedtest_completed_status);
						speedTestButton.setText(R.string.speedtest_restart);
						uploadText.setText("\n\n"+"---");
					}
					else {
						showNoConnection(R.string.speedtest_unreachable_server);
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Both angles are in degrees around the needle's centre; the target is shifted by 30 and
	 * wrapped into 0 to 359, so 320 becomes 350 and 140 becomes 170. Fill-after keeps the needle
	 * at the end angle after the one-second linear rotation.
	 */
	public void turn(int from, int to) {
		to = (to + 30) % 360;
		Animation rotateAnim = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setDuration(1000);
		rotateAnim.setFillEnabled(true);
		rotateAnim.setFillAfter(true);
		ImageView needle = (ImageView) findViewById(R.id.image_dialhand);
		needle.startAnimation(rotateAnim);
	}
}
