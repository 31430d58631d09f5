package com.renberen.captcha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.telekom.gca.R;

import com.renberen.captcha.OnCaptchaResultCallback.Result;
import com.renberen.log.Logger;

/**
 * Activity for capthcha challenge.
 * <p>
 * This activity displays a captcha image and text field where user can input
 * the result of the mathematics calculation.
 * <p>
 * In case of invalid input, it will display the error message box with
 * new captcha image, and user can try again.
 * <p>
 * The activity will finish itself in these cases:
 * <li> After successfully solving the captcha challenge
 * <li> When the number of retries reaches the configured max retry count.
 * <li> When the user clicks the close button.
 * <li> When the timeout expires.
 * <p>
 * The activity will send the result of the operation to the caller using
 * a callback object, <code>OnCaptchaResultCallback</code> which is passed via the
 * intent's extra parameter when starting this activity.
 * <p>
 * You can extend this activity to customize the UI, but it should not be used
 * a general activity. For example, it's intented for a captcha dialog, not
 * for viewing full UI application.
 * <p>
 * To start this activity, simply pass an intent that contains this class's
 * full name, a callback object, a max retry count, a network name and a logger object.
 * <p>
 * See: <code>OnCaptchaResultCallback</code>, <code>MathCaptcha</code>
 */
public class CaptchaActivity extends Activity {
    /** Callback used for caller to receive the action from the user. */
    public static String resultExtra = "com.renberen.captcha.EXTRA_CAPTCHA_RESULT";
    /** Maximum number of retry when solving the challenge. */
    public static String maxRetryExtra = "com.renberen.captcha.EXTRA_MAXRETRY";
    /** Logger instance used for logging all the actions user takes. */
    public static String loggerExtra = "com.renberen.captcha.EXTRA_LOGGER";
    /** Network name of current access point. */
    public static String networkNameExtra = "com.renberen.captcha.EXTRA_NETWORKNAME";
    private ImageView imageView;
    private ImageView doneButton;
    private ImageView closeButton;
    EditText inputText;
    private TextView errorText;
    private ImageView refreshButton;
    private MathCaptcha captcha;
    /**
     * This is the fixed failure threshold and the default for maxRetry; the challenge fails once
     * attempts reaches it, whatever maxRetry holds.
     */
    private int maxAttempts = 5;
    /**
     * Counts from 1, so with the default of 5 the fourth wrong answer raises it to 5 and fails.
     */
    private int attempts = 1;
    private int maxRetry; // max retries allowed.
    Logger logger;
    /**
     * onTick does nothing, so the interval only matters to CountDownTimer; the timeout is what
     * ends the challenge.
     */
    final private long tickInterval = 20 * 1000; // ticks every 20 seconds.
    final private long timeout = 5 * 60 * 1000; // 5 minute timeout.
    CaptchaTimer timer;
    /**
     * Set once a result has reached the callback; onDestroy checks it so that no second result is
     * sent.
     */
    boolean finished = false;

    class CaptchaTimer extends CountDownTimer {

        private OnCaptchaResultCallback callback;

        private CaptchaTimer(long timeout, long interval, OnCaptchaResultCallback cb) {
            super(timeout, interval);
            this.callback = cb;
        }

        /**
         * Runs from onDestroy; it reports FAILED only if no result was sent yet, and it always
         * cancels the timer.
         */
        private void sendFailureAndCancel() {
            if (callback != null && !finished) {
                log(logger, "captcha destroyed, sending failed result");
                callback.onCaptchaResult(Result.FAILED);
            }
            this.cancel();
        }
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Fires after the full five minutes; setting finished stops onDestroy from adding a
            // FAILED after TIMEOUT.
            if (callback != null) {
                callback.onCaptchaResult(Result.TIMEOUT);
                finished = true;
            }
            log(logger, "captcha timeout, finishing activity");
            finish();
        }
    }

    /**
     * Logs the message to the given logger, if any.
     * Just for internal usage.
     */
    final void log(Logger logger, String s) {
        if (logger != null) {
            logger.info(s);
        }
    }

    @Override
    // Prevent user from pressing back button and dismiss the captcha.
    public void onBackPressed() {

    }

    /**
     * Needs inputText from onCreate; it is called after submit and close, even when the activity
     * is already finishing.
     */
    final void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager)getSystemService(CaptchaActivity.INPUT_METHOD_SERVICE);
        IBinder binder = inputText.getWindowToken();
        imm.hideSoftInputFromWindow(binder, 0);
    }

    /**
     * This method inspects the input, check whether the answer is correct or not
     * and updates the error text box accordingly unless it reached the max attempts.
     * <p>
     * If the answer is correct or we have reached the max attempts, it will
     * apply additional processing to close the activity, and send the result
     * to reply callback.
     *
     * @param callback receives the result, may be null
     */
    final void submitAnswer(OnCaptchaResultCallback callback) {
        String s = inputText.getText().toString();
        boolean correct = captcha.checkAnswer(s);
        log(logger, "user input answer is " + s);
        // maxRetry only gates the error text, the clearing and the new image; it does not decide
        // failure.
        if (!correct && attempts <= maxRetry) {
            errorText.setVisibility(View.VISIBLE);
            this.inputText.getText().clear();
            this.refreshCaptcha();
            attempts++;
        }
        Result result = null;
        if (correct) {
            log(logger, "captcha success");
            // Cancelling first keeps onFinish from later delivering TIMEOUT on top of SUCCESS.
            timer.cancel();
            result = Result.SUCCESS;
        } else if (attempts >= maxAttempts) {
            log(logger, "captcha failed after max attempts");
            timer.cancel();
            result = Result.FAILED;
        }
        if (result != null) {
            // this implies we are ready to dismiss the dialog.
            errorText.setVisibility(View.INVISIBLE);
            if (callback != null) {  // send the result back to caller of dialog box.
                callback.onCaptchaResult(result);
                finished = true;
            }
            finish();
        }
    }

    /** Refresh the captcha image and update the UI. */
    final void refreshCaptcha() {
        // Each refresh makes a new image and answer, so the previous answer stops matching.
        captcha = new MathCaptcha(300, 100, MathCaptcha.Operator.PLUS_MINUS);
        imageView.setImageBitmap(captcha.bitmap);
        imageView.setContentDescription(captcha.stringDesc);
        // Layout params are in pixels, so the image is shown at twice the captcha's width and
        // height.
        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(captcha.width * 2, captcha.height * 2);
        layout.gravity=Gravity.CENTER;
        imageView.setLayoutParams(layout);
    }

    /**
     * Sets up the UI and register listeners.
     */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.captcha_view);
        imageView = (ImageView)findViewById(R.id.imageView1);
        doneButton = (ImageView)findViewById(R.id.buttonDone);
        closeButton = (ImageView)findViewById(R.id.buttonClose);
        errorText = (TextView)findViewById(R.id.errorTextView);
        inputText = (EditText)findViewById(R.id.inputTextView1);
        refreshButton = (ImageView)findViewById(R.id.buttonRefresh);
        refreshButton.setOnClickListener(new RefreshClickListener(this));
        setTitle(R.string.captcha);
        Intent intent = getIntent();

        String networkName = intent.getStringExtra(networkNameExtra);
        TextView textDescription = (TextView) findViewById(R.id.text_description);
        String descriptionTemplate = this.getString(R.string.captcha_description);

        // format the description with network name.
        String formattedText = String.format(descriptionTemplate, networkName != null ? networkName : "");
        textDescription.setText(formattedText);

        OnCaptchaResultCallback callback = intent.getParcelableExtra(resultExtra);
        // Falls back to maxAttempts, 5, when the caller passes no retry count.
        maxRetry = intent.getIntExtra(maxRetryExtra, maxAttempts);
        Logger logger = intent.getParcelableExtra(loggerExtra);
        this.logger = logger;
        // The image logger is static, so it is set before the first refreshCaptcha so that it is
        // in place when the first image is built.
        CaptchaImage.setLogger(logger);
        refreshCaptcha();
        inputText.setOnEditorActionListener(new SubmitActionListener(this, callback));
        closeButton.setOnClickListener(new CloseClickListener(this, callback));
        doneButton.setOnClickListener(new DoneClickListener(this, callback));
        // Started last, once the listeners are bound; it shares their callback, so a timeout
        // reaches the same caller.
        timer = new CaptchaTimer(timeout, tickInterval, callback);
        timer.start();
    }

    @Override
    protected void onDestroy() {
        log(logger, "onDestroy");
        // Reports FAILED when the activity goes away before any result has been sent.
        timer.sendFailureAndCancel();
        super.onDestroy();
    }
}
