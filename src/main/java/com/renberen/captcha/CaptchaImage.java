package com.renberen.captcha;

import android.graphics.Bitmap;

import com.renberen.log.Logger;

import java.util.List;

/** Represents an abstraction of 'CAPTCHA' image. */
public abstract class CaptchaImage {
    protected Bitmap bitmap;
    protected String answer = "";
    protected int fontSize = 0;
    protected int noiseLevel = 0;
    public int width;
    public int height;
    /**
     * Static, so one logger is shared by every captcha image and the last setLogger call wins.
     */
    protected static Logger logger;
    protected static List<Integer> sizes;
    // Logs through the logger set with setLogger; the logger argument is not used.
    protected static void onLogInfo(Logger logger, String s) {
        Logger staticLogger = CaptchaImage.logger;
        if (staticLogger != null) {
            staticLogger.info(s);
        }
    }

    public static void setLogger(Logger logger) {
        CaptchaImage.logger = logger;
    }

    public boolean checkAnswer(String input) {
        // An exact string match with no trimming; a null input throws NullPointerException.
        return input.equals(answer);
    }

    /** Sets width of the captcha image. If the value is <= 0 or >= 10000, it's set to default value (300). */
    public void setWidth(int width) {
        this.width = (width <= 0 || width >= 10000) ? 300 : width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

}
