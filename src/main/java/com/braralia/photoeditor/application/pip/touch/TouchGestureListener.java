/*
 * Moves, scales and rotates the view it is attached to from raw touch events. Fields carry state
 * between events: lastX and lastY track the dragging finger, and the start values taken when a
 * second finger lands anchor every later pinch or twist. Each move is therefore measured from that
 * snapshot, not from the previous event. One instance holds one gesture's state, so views sharing
 * it would mix their gestures. The optional callback hears only the first finger down and the last
 * finger up.
 */
package com.braralia.photoeditor.application.pip.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the view it is set on with one finger; with two it scales the view by the change of the
 * fingers' distance and rotates it by the change of their angle. Screen coordinates are used, so
 * moving the view does not disturb the measurement.
 */
public class TouchGestureListener implements View.OnTouchListener {

    public interface TouchActionCallback {
        void onTouchCallback(View view);

        void onTouchUpCallback(View view);
    }

    private TouchActionCallback touchCallback;
    private float lastX, lastY;
    /**
     * Filled when the second finger lands and read on every two-finger move.
     */
    private float startDistance, startAngle, startScale, startRotation;

    /**
     * The context is not used.
     */
    public TouchGestureListener(Context context) {
    }

    public void setTouchCallback(TouchActionCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                if (touchCallback != null)
                    touchCallback.onTouchCallback(view);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger takes the snapshot; a third leaves it unchanged.
                if (event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // A zero start distance would divide by zero, so scaling is skipped then.
                    // Fingers 100 px apart spreading to 150 turn scale 1 into 1.5.
                    if (startDistance > 0) {
                        float scale = startScale * distance(event) / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    view.setRotation(startRotation + angle(event) - startAngle);
                } else {
                    view.setX(view.getX() + event.getRawX() - lastX);
                    view.setY(view.getY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                // Restarting from the remaining finger stops the next one-finger move from jumping
                // by the gap between the fingers.
                lastX = event.getRawX(remaining);
                lastY = event.getRawY(remaining);
                break;
            case MotionEvent.ACTION_UP:
                if (touchCallback != null)
                    touchCallback.onTouchUpCallback(view);
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getRawX(1) - event.getRawX(0), event.getRawY(1) - event.getRawY(0));
    }

    private static float angle(MotionEvent event) {
        // The angle from finger 0 to finger 1 is in degrees, -180 to 180. Turning the pair by 30
        // degrees turns the view by 30.
        return (float) Math.toDegrees(Math.atan2(event.getRawY(1) - event.getRawY(0), event.getRawX(1) - event.getRawX(0)));
    }
}
