/*
 * Callback that reports a panel's new state as one integer.
 */
package com.braralia.photoeditor.application.pip.touch;

public interface OnPanelChangeListener {
    void onPanelChanged(int state);
}
