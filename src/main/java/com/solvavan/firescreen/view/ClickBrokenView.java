/*
 * Draws a crack image centred on every spot the user presses down on. The bitmap is decoded when
 * the view attaches and recycled when it detaches. Each touch-down appends a point and requests a
 * redraw, and onDraw repaints the whole list of points.
 */
package com.solvavan.firescreen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solvavan.firescreen.R;

import java.util.ArrayList;

public class ClickBrokenView extends View {
    private ArrayList<Point> points;
    private Paint mPaint;
    private Bitmap bitmap;

    public ClickBrokenView(Context context) {
        super(context);
        init();
    }

    public ClickBrokenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClickBrokenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        points = new ArrayList<>();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check lets a reattach after onDetachedFromWindow, which nulls the field, decode
        // the image again.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.float_click_broken);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (bitmap != null) {
            // Recycling frees the pixel memory at once, and nulling the field makes the next
            // attach decode a fresh bitmap instead of reusing a recycled one.
            bitmap.recycle();
            bitmap = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This relies on the bitmap decoded on attach. The half sizes centre each image on its
        // touch point: a 100x80 image at (300,400) is drawn with its top-left at (250,360).
        int halfWidth = bitmap.getWidth() / 2;
        int halfHeight = bitmap.getHeight() / 2;
        for (Point point : points) {
            canvas.drawBitmap(bitmap, point.x - halfWidth, point.y - halfHeight, mPaint);
        }
    }

    private void addBrokenItem(float x, float y) {
        Point point = new Point();
        // The casts truncate the float coordinates, so a touch at 12.9 is stored as 12.
        point.x = (int) x;
        point.y = (int) y;
        points.add(point);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press adds a mark, so moving or lifting the finger adds none. The
        // return value is left to View's own handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            addBrokenItem(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }
}
