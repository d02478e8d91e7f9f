package com.braralia.photoeditor.application.msl.textmodule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.braralia.photoeditor.application.pip.DragTouchListener;

/**
 * A text sticker: draws the TextInfo's text in its colour and alpha, with its shadow, over its
 * background colour and alpha, at its position, size and rotation. Dragging moves it, a touched
 * text is reported to the TextListener and shows its border while selected, and a double tap asks
 * the listener to edit it.
 */
public class TextSticker extends View {

    public interface TextListener {
        void onTouchDown(View view);

        void onTouchUp(View view);

        void editSelectedText();
    }

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private TextInfo textInfo;
    private boolean borderVisible;
    private TextListener textListener;

    public TextSticker(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.WHITE);
        DragTouchListener dragTouchListener = new DragTouchListener();
        dragTouchListener.setEditable(true);
        dragTouchListener.setGestureDetector(new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (textListener != null) {
                    textListener.editSelectedText();
                }
                return true;
            }
        }));
        dragTouchListener.setTouchCallback(new DragTouchListener.TouchCallback() {
            @Override
            public void onTouchCallback(View view) {
                if (textListener != null) {
                    textListener.onTouchDown(view);
                }
            }

            @Override
            public void onTouchUpCallback(View view) {
                if (textListener != null) {
                    textListener.onTouchUp(view);
                }
            }
        });
        setOnTouchListener(dragTouchListener);
    }

    public void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(textInfo.getWidth(), textInfo.getHeight());
        }
        params.width = textInfo.getWidth();
        params.height = textInfo.getHeight();
        setLayoutParams(params);
        setX(textInfo.getX());
        setY(textInfo.getY());
        setRotation(textInfo.getRotation());
        invalidate();
    }

    /** The info with the position the text has been dragged to. */
    public TextInfo getTextInfo() {
        textInfo.setX(getX());
        textInfo.setY(getY());
        return textInfo;
    }

    public void setTextListener(TextListener textListener) {
        this.textListener = textListener;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public boolean getBorderVisibility() {
        return borderVisible;
    }

    /** The seek bar's progress (0-100) becomes the text alpha in percent. */
    public void applySeekProgress(int progress) {
        textInfo.setTextAlpha(progress);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textInfo == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (textInfo.getBgColor() != Color.TRANSPARENT) {
            bgPaint.setColor(textInfo.getBgColor());
            bgPaint.setAlpha(textInfo.getBgAlpha());
            canvas.drawRect(0, 0, width, height, bgPaint);
        }
        String text = textInfo.getText();
        // One line, as large as fits a third of the height and the width less a margin.
        textPaint.setTextSize(height / 3f);
        float textWidth = textPaint.measureText(text);
        if (textWidth > width * 0.9f) {
            textPaint.setTextSize(height / 3f * width * 0.9f / textWidth);
        }
        textPaint.setColor(textInfo.getTextColor());
        textPaint.setAlpha(textInfo.getTextAlpha() * 255 / 100);
        float shadow = textInfo.getShadowProgress();
        textPaint.setShadowLayer(shadow, shadow / 2, shadow / 2, textInfo.getShadowColor());
        float baseline = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, width / 2f, baseline, textPaint);
        if (borderVisible) {
            canvas.drawRect(2, 2, width - 2, height - 2, borderPaint);
        }
    }
}
