package com.braralia.photoeditor.application.pip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the outline of the focus circle above the image.
 */
public class DrawerCircleView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radius;
    private float centerX, centerY;

    private final Runnable hide = new Runnable() {
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public DrawerCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
    }

    /**
     * Draws the outline of a circle of this radius around (x, y); with hideLater the view hides
     * itself again after a short moment.
     */
    public void drawCircle(int radius, float x, float y, boolean hideLater) {
        this.radius = radius;
        centerX = x;
        centerY = y;
        removeCallbacks(hide);
        if (hideLater) {
            postDelayed(hide, 1000);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
