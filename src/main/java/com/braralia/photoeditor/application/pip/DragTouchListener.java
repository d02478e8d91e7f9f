package com.braralia.photoeditor.application.pip;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.braralia.photoeditor.application.msl.textmodule.TextSticker;
import com.braralia.photoeditor.application.sticker.StickerView;

/**
 * Drags the sticker or text view it is set on. A touch brings the view to the front, hands the
 * event to the gesture detector when one is set, reports it to the callback and leaves the view
 * selected (border shown). Without setEditable(true) touches pass through.
 */
public class DragTouchListener implements View.OnTouchListener {

    public interface TouchCallback {
        void onTouchCallback(View view);

        void onTouchUpCallback(View view);
    }

    private boolean editable;
    private TouchCallback touchCallback;
    private GestureDetector gestureDetector;
    private float downRawX, downRawY, downX, downY;

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!editable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The touched view becomes the container's last child, the one the screens edit.
                view.bringToFront();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = view.getX();
                downY = view.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                view.setX(downX + event.getRawX() - downRawX);
                view.setY(downY + event.getRawY() - downRawY);
                break;
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The callback may clear every border first; the touched view is selected after it.
            if (touchCallback != null) {
                touchCallback.onTouchCallback(view);
            }
            if (view instanceof StickerView) {
                ((StickerView) view).setBorderVisibility(true);
            } else if (view instanceof TextSticker) {
                ((TextSticker) view).setBorderVisibility(true);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && touchCallback != null) {
            touchCallback.onTouchUpCallback(view);
        }
        return true;
    }
}
