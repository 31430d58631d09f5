package com.renberen.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.security.SecureRandom;

/**
 * A captcha that asks for the result of a small sum, such as "7 - 3 =", drawn with noise lines
 * into a bitmap. The answer is the result as a decimal number.
 */
public class MathCaptcha extends CaptchaImage {

    /** The operations the sum may use. */
    public enum Operator {
        /** Either an addition or a subtraction, chosen at random; a subtraction never goes below 0. */
        PLUS_MINUS
    }

    private static final SecureRandom random = new SecureRandom();

    /** The sum in words, for the image's content description. */
    public final String stringDesc;

    public MathCaptcha(int width, int height, Operator operator) {
        setWidth(width);
        this.height = (height <= 0 || height >= 10000) ? 100 : height;

        int first = 1 + random.nextInt(9);
        int second = 1 + random.nextInt(9);
        boolean plus = random.nextBoolean();
        if (!plus && second > first) {
            int swap = first;
            first = second;
            second = swap;
        }
        answer = String.valueOf(plus ? first + second : first - second);
        String sum = first + (plus ? " + " : " - ") + second + " =";
        stringDesc = first + (plus ? " plus " : " minus ") + second;

        fontSize = this.height / 2;
        noiseLevel = 6;
        bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2);
        for (int i = 0; i < noiseLevel; i++) {
            canvas.drawLine(random.nextInt(this.width), random.nextInt(this.height),
                    random.nextInt(this.width), random.nextInt(this.height), paint);
        }
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);
        canvas.drawText(sum, this.width / 10f, (this.height + fontSize) / 2f, paint);
        onLogInfo(logger, "captcha created");
    }
}
