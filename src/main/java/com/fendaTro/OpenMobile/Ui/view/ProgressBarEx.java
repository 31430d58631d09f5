/*
 * Draws a progress bar with an optional indicator drawable that rides on the end of the filled
 * part and carries a text label, by default the progress as a whole percentage. Text style,
 * alignment, indicator and offset come from the ProgressBarEx styleable in the constructor, or
 * later from the setters. With an indicator, onMeasure adds its height and onDraw moves the bar's
 * drawable down below it. updateLayerBounds then resizes the progress and pattern layers to the
 * current fraction before the base class paints them. The indicator and label are drawn last,
 * translated to the right edge of the progress layer.
 */
package com.fendaTro.OpenMobile.Ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import com.fendaTro.OpenMobile.Styleables;

import de.telekom.gca.R;

public class ProgressBarEx extends ProgressBar
{
    /**
     * Pixels subtracted from the indicator's x position. When styled attributes are read, the
     * attribute replaces this 5, and an unset attribute makes it 0.
     */
    private int offset = 5;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    private TextPaint textPaint = new TextPaint(1);
    /**
     * Null means no indicator: no extra height, no bounds shifting and no label.
     */
    private Drawable progressIndicator = null;
    /**
     * When null, the label is the rounded percentage.
     */
    private TextFormatter textFormatter;

    /**
     * Supplies the label from the raw progress value rather than from the fraction.
     */
    public interface TextFormatter
    {
        String getText(int progress);
    }

    public ProgressBarEx(Context context)
    {
        this(context, null);
    }

    public ProgressBarEx(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ProgressBarEx(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // These defaults (white, centered, 10 pixel bold text; -1 is packed white) stay in force
        // only when no styled attributes are returned.
        this.textPaint.density = metrics.density;
        this.textPaint.setColor(-1);
        this.textPaint.setTextAlign(Align.CENTER);
        this.textPaint.setTextSize(10.0f);
        this.textPaint.setFakeBoldText(true);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.ProgressBarEx, defStyle, 0);
        if (a != null)
        {
            // attribute indices: 0 = offset, 1 = progressIndicator, 2 = textAlignment, 3 = textColor, 4 = textSize, 5 = textStyle
            this.textPaint.setTextSize(a.getDimension(4, 10.0f));

            int color = Color.rgb(51, 51, 51);
            this.textPaint.setColor(a.getColor(3, color));

            // An alignment value outside 0 to 2 keeps the centered alignment set above.
            int alignment = a.getInt(2, 1);
            if (alignment == 0)
            {
                this.textPaint.setTextAlign(Align.LEFT);
            }
            else if (alignment == 1)
            {
                this.textPaint.setTextAlign(Align.CENTER);
            }
            else if (alignment == 2)
            {
                this.textPaint.setTextAlign(Align.RIGHT);
            }

            // textStyle 0 is plain, 1 is bold, and 2 is a negative skew without bold; other values
            // keep the bold set above.
            int n = a.getInt(5, 1);
            if (n != 0)
            {
                if (n != 1)
                {
                    if (n == 2)
                    {
                        this.textPaint.setTextSkewX(-0.25f);
                        this.textPaint.setFakeBoldText(false);
                    }
                }
                else
                {
                    this.textPaint.setTextSkewX(0.0f);
                    this.textPaint.setFakeBoldText(true);
                }
            }
            else
            {
                this.textPaint.setTextSkewX(0.0f);
                this.textPaint.setFakeBoldText(false);
            }
            this.progressIndicator = a.getDrawable(1);
            if (this.progressIndicator != null)
                this.progressIndicator.setBounds(0, 0, this.progressIndicator.getIntrinsicWidth(), this.progressIndicator.getIntrinsicHeight());
            this.offset = ((int)a.getDimension(0, 0.0f));
            a.recycle();
        }
    }

    /**
     * Returns progress over max, or 0 when max is zero or negative, which avoids dividing by zero.
     * For example, progress 30 with max 120 gives 0.25.
     */
    private float getProgressFraction(int progress)
    {
        final int max = getMax();
        if (max > 0)
        {
            return (float) progress / (float) max;
        }
        return 0.0f;
    }

    /**
     * Acts only when the progress drawable is a LayerDrawable. The progress layer's right edge
     * becomes its left plus the fraction of the whole drawable's width, rounded: 0.25 of width 201
     * is 50.25, plus 0.5, cast to 50. The pattern layer takes the progress layer's rect inset by
     * one pixel on each side. Without a progress layer, the pattern layer is sized by the same
     * rule itself.
     */
    private void updateLayerBounds()
    {
        final Drawable progressDrawable = getProgressDrawable();
        if ((progressDrawable != null) && (progressDrawable instanceof LayerDrawable))
        {
            final LayerDrawable layerDrawable= (LayerDrawable) progressDrawable;

            float fraction = getProgressFraction(getProgress());


            int fillWidth = layerDrawable.getBounds().right - layerDrawable.getBounds().left;

            Drawable progressLayer = layerDrawable.findDrawableByLayerId(R.id.progress);
            if (progressLayer != null)
            {
                Rect rect = progressLayer.getBounds();
                rect.right = (rect.left + (int) (fraction * fillWidth + 0.5f));
                progressLayer.setBounds(rect);
            }

            Drawable patternLayer = layerDrawable.findDrawableByLayerId(R.id.pattern);
            if (patternLayer != null)
            {
                if (progressLayer != null)
                {
                    // For example, a progress rect from 0 to 50 gives a pattern from 1 to 49,
                    // while an empty rect from 0 to 0 stays 0 to 0.
                    Rect rect = progressLayer.copyBounds();
                    int left = rect.left;
                    int width = rect.right;

                    int incrementLeft = left + 1;
                    rect.left =  incrementLeft <= width ? incrementLeft : left; // move left edge in by one, not past the right edge
                    rect.right = width > 0 ? width -1 : width; // move right edge in by one, not below zero

                    patternLayer.setBounds(rect);
                }
                else
                {
                    Rect rect = patternLayer.getBounds();
                    rect.right = (rect.left + (int) (fraction * fillWidth + 0.5f));
                    patternLayer.setBounds(rect);
                }
            }
        }
    }

    /**
     * Height and width come from the indicator's current bounds, not its intrinsic size.
     */
    private int getIndicatorHeight()
    {
        return this.progressIndicator == null? 0 : this.progressIndicator.copyBounds().height();
    }

    private int getIndicatorWidth()
    {
        return this.progressIndicator == null? 0 : this.progressIndicator.copyBounds().width();
    }

    /**
     * With an indicator, each layer's top is set to the indicator height. The bottom is then
     * computed from the height after that change, so a layer that started at top 0 keeps its old
     * bottom, and repeated draws leave it stable.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        Drawable progressDrawable = getProgressDrawable();
        if (this.progressIndicator != null)
        {
            if ((progressDrawable != null) && (progressDrawable instanceof LayerDrawable))
            {
                LayerDrawable localLayerDrawable = (LayerDrawable)progressDrawable;
                for (int i = 0; i < localLayerDrawable.getNumberOfLayers(); i++)
                {
                    localLayerDrawable.getDrawable(i).getBounds().top = getIndicatorHeight();
                    localLayerDrawable.getDrawable(i).getBounds().bottom = (localLayerDrawable.getDrawable(i).getBounds().height() + getIndicatorHeight());
                }
            }
            else if (progressDrawable != null)
            {
                // A plain drawable gets the same treatment, but its top comes from the indicator's
                // intrinsic height.
                progressDrawable.getBounds().top = this.progressIndicator.getIntrinsicHeight();
                progressDrawable.getBounds().bottom = (progressDrawable.getBounds().height() + getIndicatorHeight());
            }
        }
        // Layer sizes are updated before super.onDraw so the base class paints the current
        // fraction.
        updateLayerBounds();
        super.onDraw(canvas);
        if (this.progressIndicator != null)
        {
            // The save and restore pair confines the translation to the indicator and its label.
            canvas.save();
            int right = 0;
            if ((progressDrawable != null) && (progressDrawable instanceof LayerDrawable))
            {
                Drawable progressLayer = ((LayerDrawable)progressDrawable).findDrawableByLayerId(R.id.progress);
                Rect bounds= (progressLayer != null ? progressLayer : progressDrawable).getBounds();
                right = bounds.right;
            }
            else if (progressDrawable != null)
            {
                Rect bounds= progressDrawable.getBounds();
                right = bounds.right;
            }
            // Centers the indicator on the progress layer's right edge, shifted left by offset and
            // right by the left padding. For example, right 100, width 40, offset 5 and padding 8
            // give x = 100 - 20 - 5 + 8 = 83.
            canvas.translate(right - getIndicatorWidth() / 2 - this.offset + getPaddingLeft(), 0.0f);
            this.progressIndicator.draw(canvas);
            // Default label: fraction 0.256 gives 25.6, rounded to 26 and shown as 26%.
            String str = this.textFormatter == null ? Math.round(getProgressFraction(getProgress()) * 100.0F) + "%" : this.textFormatter.getText(getProgress());
            // In translated coordinates, the label is anchored at the indicator's horizontal
            // middle and one pixel below its vertical middle, and the paint's alignment applies
            // around that point.
            canvas.drawText(str, getIndicatorWidth() / 2, 1 + getIndicatorHeight() / 2, this.textPaint);
            canvas.restore();
        }
    }

    /**
     * Adds the indicator height to the base measurement to make room for the indicator, which
     * onDraw paints from the top.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.progressIndicator != null)
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + getIndicatorHeight());
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    /**
     * Replaces the paint entirely, so styles set earlier by the constructor or setters are dropped
     * unless the new paint carries them.
     */
    public void setPaint(TextPaint paint)
    {
        this.textPaint = paint;
    }

    /**
     * Invalidates after the base update so the indicator and label move with the new value.
     */
    @Override
    public synchronized void setProgress(int progress)
    {
        super.setProgress(progress);
        invalidate();
    }

    /**
     * Bounds are not set here, and no new layout is requested.
     */
    public void setProgressIndicator(Drawable indicator)
    {
        this.progressIndicator = indicator;
    }

    public void setTextAlign(Align align)
    {
        this.textPaint.setTextAlign(align);
    }

    public void setTextBold(boolean bold)
    {
        this.textPaint.setFakeBoldText(bold);
    }

    public void setTextColor(int color)
    {
        this.textPaint.setColor(color);
    }

    public void setTextFormatter(TextFormatter formatter)
    {
        this.textFormatter = formatter;
    }

    public void setTextSize(float size)
    {
        this.textPaint.setTextSize(size);
    }
}
