/*
 * Draws a vertical usage bar: a rectangle filled up from the bottom to a fraction of the height,
 * with one label at the top, one at the bottom and a swirl image at the top. setPercentage picks
 * the fill and label colors and redraws. onLayout records the size that onDraw fills against. In
 * WiFi mode the fill uses one fixed color, and a value above 1 shows the swirl and is drawn as 0.8
 * of the height.
 */
package com.fendaTro.OpenMobile.Ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.telekom.gca.R;

public class UsageBarView extends RelativeLayout
{
    private AttributeSet attributeSet;
    private TextView bottomLabel;
    private Context context;
    private int fillColor;
    /**
     * Fraction of the height to fill; the starting 0.01 shows a sliver until setPercentage is
     * called.
     */
    private double percentage = 0.01D;
    private ImageView swirlImage;
    private TextView topLabel;
    private int viewHeight;
    private int viewWidth;
    /**
     * Still false when the constructor's initViews reads it, so a new view always starts with the
     * normal background.
     */
    private boolean wifiMode = false;

    public UsageBarView(Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }

    public UsageBarView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        this.context = context;
        this.attributeSet = attributeSet;
        initViews();
    }

    /**
     * Adds the top label, then the bottom label, then the swirl image. Rules 10, 12 and 14 are
     * ALIGN_PARENT_TOP, ALIGN_PARENT_BOTTOM and CENTER_HORIZONTAL, so the swirl, added last, sits
     * over the top label.
     */
    private void initViews()
    {
        if (this.wifiMode)
            setBackgroundColor(this.context.getResources().getColor(R.color.ubv_background_wifi_mode));
        else
            setBackgroundColor(this.context.getResources().getColor(R.color.ubv_background_normal));

        this.fillColor = getResources().getColor(R.color.ubv_fill_color_normal);

        this.topLabel = ((TextView)View.inflate(this.context, R.layout.usage_bar_text_view, null));
        RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        topParams.addRule(10);
        topParams.addRule(14);
        addView(this.topLabel, topParams);


        bottomLabel = ((TextView)View.inflate(this.context, R.layout.usage_bar_text_view, null));

        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(12);
        bottomParams.addRule(14);
        addView(this.bottomLabel, bottomParams);

        this.swirlImage = ((ImageView)View.inflate(this.context, R.layout.swirly_block, null));
        RelativeLayout.LayoutParams swirlParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        swirlParams.addRule(10);
        swirlParams.addRule(14);
        addView(this.swirlImage, swirlParams);
    }

    public boolean getMode()
    {
        return this.wifiMode;
    }

    /**
     * Fill height is viewHeight times the fraction, truncated, but never below one pixel. For
     * example, 0.5 of 201 gives 100, while 0.001 of 201 gives 0, which is raised to 1. Outside
     * WiFi mode, a fraction above 1 gives a rectangle taller than the view.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int i = (int)(viewHeight * this.percentage);
        if (i == 0)
            i = 1;
        Paint localPaint = new Paint();
        localPaint.setColor(this.fillColor);
        canvas.drawRect(0.0F, viewHeight - i, viewWidth, viewHeight, localPaint);
    }

    /**
     * Size is recorded at layout, so a draw before the first layout, with both values 0, produces
     * a zero-width rectangle.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        viewHeight = bottom - top;
        viewWidth = right - left;
    }

    public void setBottomLabel(String label)
    {
        this.bottomLabel.setText(label);
    }

    /**
     * Outside WiFi mode, 0.9 and up gets the alert fill and warning top-label color, 0.75 up to
     * 0.9 gets the warn fill, and anything lower gets the normal fill; for example, 0.8 picks
     * warn. In WiFi mode the colors are fixed, and any value above 1 is stored as 0.8 with the
     * swirl shown.
     */
    public void setPercentage(double percentage)
    {
        this.percentage = percentage;

        if (!this.wifiMode)
        {
            if (this.percentage >= 0.9D)
            {
                this.fillColor = getResources().getColor(R.color.ubv_fill_color_alert);
                this.topLabel.setTextColor(getResources().getColor(R.color.ubv_top_label_text_warn));
            }
            else if (this.percentage >= 0.75D)
            {
                this.fillColor = getResources().getColor(R.color.ubv_fill_color_warn);
                this.topLabel.setTextColor(getResources().getColor(R.color.ubv_label_text_default));
            }
            else
            {
                this.fillColor = getResources().getColor(R.color.ubv_fill_color_normal);
                this.topLabel.setTextColor(getResources().getColor(R.color.ubv_label_text_default));
            }
        }
        else
        {
            this.fillColor = getResources().getColor(R.color.ubv_fill_color_wifi);
            if (this.percentage > 1.0D)
            {
                this.swirlImage.setVisibility(View.VISIBLE);
                this.percentage = 0.8D;
            }
            else
                this.swirlImage.setVisibility(View.GONE);
        }
        invalidate();
    }

    public void setTopLabel(String label)
    {
        this.topLabel.setText(label);
    }

    /**
     * Changes only the background; the fill color, label color and swirl follow the mode on the
     * next setPercentage call.
     */
    public void setWifiMode(boolean isWifiMode)
    {
        this.wifiMode = isWifiMode;
        if (this.wifiMode)
            setBackgroundColor(this.context.getResources().getColor(R.color.ubv_background_wifi_mode));
        else
            setBackgroundColor(this.context.getResources().getColor(R.color.ubv_background_normal));
    }
}
