/*
 * Shows drawable resources inline with the text, shrunk to the text height and vertically centred
 * on it. appendImage covers a short placeholder string with a CenteredImageSpan. The span reports
 * the image width plus a pixel gap while keeping the text's line metrics, and it translates the
 * canvas so the image sits on the text's middle. The span's drawable is built lazily and held only
 * weakly.
 */
package com.solvavan.firescreen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class ImageTextView extends TextView {
    private int mPaddingImage;

    public ImageTextView(Context context) {
        super(context);
        init();
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The default gap after each image is 5 dp, and the line spacing multiplier is 1.12.
        setPaddingImage(5);
        setLineSpacing(0, 1.12f);
    }

    public void setImage(int id) {
        setText("");
        appendImage(id);
    }

    public void setPaddingImage(float dp) {
        // Converts dp to pixels using the screen density, truncated: 5 dp at density 3.0 becomes
        // 15 px.
        mPaddingImage = (int) (getResources().getDisplayMetrics().density * dp);
    }

    public void appendImage(int id) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();

        CenteredImageSpan imageSpan = new CenteredImageSpan(getContext(), id);
        Paint p = getPaint();
        // The line's glyph height from the current paint becomes the cap on the image height. With
        // an ascent of -30 and a descent of 8, the cap is 38 px.
        float textHeight = Math.abs(p.ascent()) + Math.abs(p.descent());

        imageSpan.setMaxHeight(textHeight);
        // The placeholder only gives the span characters to cover. Because the span replaces their
        // rendering, the text "#id#" itself is never drawn.
        String placeholder = "#" + id + "#";
        stringBuilder.append(placeholder);
        stringBuilder.setSpan(imageSpan, 0, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        append(stringBuilder);
    }

    class CenteredImageSpan extends ImageSpan {
        float maxHeight;

        CenteredImageSpan(Context context, int resourceId) {
            super(context, resourceId);

        }

        void setMaxHeight(float maxHeight) {
            this.maxHeight = maxHeight;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable drawable = getCachedDrawable();
            Rect rect = drawable.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                fm.ascent = fmPaint.ascent;
                fm.descent = fmPaint.descent;
                fm.top = fmPaint.top;
                fm.bottom = fmPaint.bottom;
            }

            return rect.right + mPaddingImage;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getCachedDrawable();
            canvas.save();
            int imageHeight = b.getBounds().height();
            float ascent = paint.ascent();
            float descent = paint.descent();
            // Centres the image on the text's midpoint above the baseline. With ascent -30,
            // descent 8 and a 30 px image, the shift is 11 + 15 = 26, so the image spans from y-26
            // to y+4. Its centre, y-11, matches the text centre.
            int transY = y - (int) ((Math.abs(ascent) - Math.abs(descent)) / 2 + imageHeight / 2);
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }

        private Drawable getCachedDrawable() {
            // The drawable is held weakly, so once it is collected it is rebuilt and rescaled here
            // on the next measure or draw.
            WeakReference<Drawable> wr = mDrawableRef;
            Drawable d = null;

            if (wr != null)
                d = wr.get();

            if (d == null) {
                d = getDrawable();

                // Scaling happens only when a cap is set and the image is taller than it. A 60
                // px-high image with a 38 px cap gets a scale of about 0.633, and both bounds
                // shrink by that factor.
                if (maxHeight > 0 && d.getIntrinsicHeight() > maxHeight) {
                    float scale = maxHeight / d.getIntrinsicHeight();

                    ScaleDrawable s = new ScaleDrawable(d, Gravity.CENTER, scale, scale);
                    s.setBounds(0, 0,
                            (int) (d.getIntrinsicWidth() * scale),
                            (int) (d.getIntrinsicHeight() * scale));
                    // A ScaleDrawable draws its child according to its level, and at level 0 it
                    // draws nothing. Level 10000 fills the bounds set just above.
                    s.setLevel(10000);
                    d = s;
                }


                mDrawableRef = new WeakReference<Drawable>(d);
            }

            return d;
        }

        WeakReference<Drawable> mDrawableRef;
    }
}
