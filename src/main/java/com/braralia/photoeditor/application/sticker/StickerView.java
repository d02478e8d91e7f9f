package com.braralia.photoeditor.application.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.braralia.photoeditor.application.pip.DragTouchListener;

/**
 * An image sticker: shows the info's drawable at its position, size and rotation. Dragging moves
 * it; a touched sticker is reported to the StickerListener and shows its border while selected.
 */
public class StickerView extends ImageView {

    public interface StickerListener {
        void onTouchDown(View view);

        void onTouchUp(View view);

        /** Declared for listeners; the sticker views here never pick media. */
        void onMediaPicked(View view, Uri uri);

        /** Declared for listeners; the sticker views here are never dismissed. */
        void onDismissed();
    }

    private final Paint borderPaint = new Paint();
    private boolean borderVisible;
    private StickerListener stickerListener;

    public StickerView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.WHITE);
        DragTouchListener dragTouchListener = new DragTouchListener();
        dragTouchListener.setEditable(true);
        dragTouchListener.setTouchCallback(new DragTouchListener.TouchCallback() {
            @Override
            public void onTouchCallback(View view) {
                if (stickerListener != null) {
                    stickerListener.onTouchDown(view);
                }
            }

            @Override
            public void onTouchUpCallback(View view) {
                if (stickerListener != null) {
                    stickerListener.onTouchUp(view);
                }
            }
        });
        setOnTouchListener(dragTouchListener);
    }

    public void setComponentInfo(StickerInfo stickerInfo) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(stickerInfo.getWidth(), stickerInfo.getHeight());
        }
        params.width = stickerInfo.getWidth();
        params.height = stickerInfo.getHeight();
        setLayoutParams(params);
        setX(stickerInfo.getX());
        setY(stickerInfo.getY());
        setRotation(stickerInfo.getRotation());
        setImageResource(stickerInfo.getResourceId());
    }

    public void setStickerListener(StickerListener stickerListener) {
        this.stickerListener = stickerListener;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public boolean getBorderVisibility() {
        return borderVisible;
    }

    /** The seek bar's progress (0-100) is the sticker's opacity in percent. */
    public void applySeekProgress(int progress) {
        setImageAlpha(progress * 255 / 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderVisible) {
            canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, borderPaint);
        }
    }
}
