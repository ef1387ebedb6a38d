/*
 * Builds the ad banner: an icon at the left, the ad text to its right and a small label pinned to
 * the bottom-right corner, all filled from an Ad at construction, plus a painted background. The
 * constructor calls init, which adds the children and click listener only when the ad is non-null.
 * Setters store values and update any existing child, so they work before or after init. Each size
 * change repaints a bitmap background: white under a top-half gradient toward backgroundColor,
 * with backgroundColor solid below.
 */
package com.evranex.adsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * we put and style the view components to show ad.
 * layout:
 * |----------------------------------------------------|
 * | [icon]   [text.............................]        |
 * |                                         [caseeText]|
 * |----------------------------------------------------|
 *
 */
class AdViewGroup extends RelativeLayout {

    private static final int GRADIENT_BACKGROUND_COLOR = Color.WHITE;
    /**
     * Alpha 127 of 255 gives the gradient's top color about half opacity.
     */
    private static final int GRADIENT_TOP_ALPHA = 127;
    /**
     * Fraction of the height the gradient covers; the rest is solid color.
     */
    private static final double GRADIENT_STOP = .5;
    
    /**
     * The ids let RelativeLayout rules refer to siblings; the text view is placed RIGHT_OF
     * ICON_VIEW_ID.
     */
    final static int ICON_VIEW_ID = 1;
    final static int TEXT_VIEW_ID = 2;
    final static int CASEE_TEXT_VIEW_ID = 3;
    final static Typeface AD_TEXT_TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    final static float CASEE_TEXT_FONT_SIZE = 9.5f;
    final static Typeface CASEE_TEXT_TYPEFACE = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    
    Context context;
    
    Ad ad;
    
    ImageView iconView;
    TextView textView;
    TextView caseeView;
    /**
     * Applied with TextView.setTextSize, so the value is in scaled pixels.
     */
    float textFontSize = 13f;
    int textColor = Color.WHITE;
    /**
     * Starts at 0, which is fully transparent, until setBackgroundColor is called.
     */
    int backgroundColor;
    private BitmapDrawable defaultBackground;
    
    public AdViewGroup(Context context, Ad ad) {
        super(context, null, 0);
        this.ad = ad;
        this.context = context;
        init();
    }
    
    /**
     * Only the ad text uses this size; the label keeps CASEE_TEXT_FONT_SIZE.
     */
    public void setTextFontSize(float textFontSize) {
        this.textFontSize = textFontSize;
        if (textView != null) {
            textView.setTextSize(textFontSize);
        }
    }
    
    public void setTextColor(int color) {
        this.textColor = color;
        if (textView != null) {
            textView.setTextColor(color);
        }
        if (caseeView != null) {
            caseeView.setTextColor(color);
        }
    }
    
    private void init() {
        if (ad != null) {
            setClickable(true);
            setFocusable(true);
            setOnClickListener(new AdClickListener(context, ad));
            Drawable d = ad.getIcon();
            this.iconView = new ImageView(context);
            this.iconView.setImageDrawable(d);
            RelativeLayout.LayoutParams params = 
                new RelativeLayout.LayoutParams(38, 38);
            params.setMargins(5, 5, 0, 5);
            this.iconView.setLayoutParams(params);
            this.iconView.setId(ICON_VIEW_ID);
            this.addView(iconView);
    
            this.textView = new TextView(context);
            this.textView.setText(ad.getText());
            this.textView.setId(TEXT_VIEW_ID);
            this.textView.setTextSize(textFontSize);
            this.textView.setTextColor(this.textColor);
            this.textView.setTypeface(AD_TEXT_TYPEFACE);
            RelativeLayout.LayoutParams params2 = 
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            params2.setMargins(5, 5, 5, 5);
            params2.addRule(RelativeLayout.RIGHT_OF, ICON_VIEW_ID);
            this.textView.setLayoutParams(params2);
            this.addView(textView);
    
            this.caseeView = new TextView(context);
            this.caseeView.setGravity(Gravity.RIGHT);
            this.caseeView.setText(ad.getCaseeText());
            this.caseeView.setId(CASEE_TEXT_VIEW_ID);
            RelativeLayout.LayoutParams params3 = 
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Pinning to the parent's right and bottom edges keeps the label in the corner
            // whatever the text length.
            params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params3.setMargins(0, 0, 5, 5);
            this.caseeView.setLayoutParams(params3);
            this.caseeView.setTextSize(CASEE_TEXT_FONT_SIZE);
            this.caseeView.setTextColor(this.textColor);
            this.addView(caseeView);
        }
    }
    
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Only stores the color instead of painting it; the change shows on the next onSizeChanged, so
     * it must be set before layout to affect the first background.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        Log.i("AdViewGroup", "onSizeChanged");
        super.onSizeChanged(w, h, oldw, oldh);
        // A bitmap cannot be created with zero width or height, so no background is made until the
        // view has a real size.
        if (w == 0 || h == 0) {
            return;
        }
        Rect r = new Rect(0, 0, w, h);
        defaultBackground = generateBackgroundDrawable(r, GRADIENT_BACKGROUND_COLOR, backgroundColor);
        // If generation failed, the drawable is null and the view ends up with no background.
        setBackgroundDrawable(defaultBackground);
    }
    
    private BitmapDrawable generateBackgroundDrawable(Rect r, int backgroundColor, int color) {
        return generateBackgroundDrawable(r, backgroundColor, color, false);
    }

    private BitmapDrawable generateBackgroundDrawable(Rect r, int backgroundColor, int color,
                                                 boolean tappable) {
        BitmapDrawable d = null;
        // Any failure, such as running out of memory for the bitmap, is swallowed and null is
        // returned.
        try {
            int w = r.width();
            int h = r.height();
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            drawBackground(c, r, backgroundColor, color);
            d = new BitmapDrawable(bitmap);
        } catch (Throwable t) {
        }
        return d;
    }
    
    private static void drawBackground(Canvas c, Rect r, int backgroundColor, int color) {
        Paint p = new Paint();
        p.setColor(backgroundColor);
        p.setAntiAlias(true);
        c.drawRect(r, p);
        // Keeps the color's RGB but sets alpha 127; for example 0xFF336699 becomes 0x7F336699.
        int colorTop = Color.argb(GRADIENT_TOP_ALPHA, Color.red(color), Color
                .green(color), Color.blue(color));
        int colorBottom = color;
        int[] gradientColors = { colorTop, colorBottom };
        GradientDrawable shine = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);

        // For r = (0, 0, 320, 48), shineBottom is 24, so the gradient fills rows 0 to 24.
        int shineBottom = (int) (r.height() * GRADIENT_STOP) + r.top;
        shine.setBounds(r.left, r.top, r.right, shineBottom);
        shine.draw(c);

        // The solid band covers the remaining rows, 24 to 48 in that example, with the full color.
        Rect bottomRect = new Rect(r.left, shineBottom, r.right, r.bottom);
        Paint solidPaint = new Paint();
        solidPaint.setColor(colorBottom);
        c.drawRect(bottomRect, solidPaint);
    }

}
