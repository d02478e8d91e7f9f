package com.braralia.photoeditor.application.pip.tutorial;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braralia.photoeditor.application.R;

/**
 * Walks the user through the PIP screen: move the frame, move the photo, change the background
 * blur, pick an effect. Each step asks the listener to set the screen up for it and waits for
 * the screen to report that the user did it; a tap on the message ends the last step.
 */
public class TutorialFragment extends Fragment {

    public interface TutorialListener {
        void onFrameStep();

        void onImageStep();

        void onBackgroundStep();

        void onEffectStep();

        void onFinish();
    }

    private static final int[] MESSAGES = {R.string.pip_tut_frame, R.string.pip_tut_image,
            R.string.pip_tut_background, R.string.pip_tut_effect};

    private TutorialListener tutorialListener;
    private TextView message;
    private int step;

    public void setTutorialListener(TutorialListener tutorialListener) {
        this.tutorialListener = tutorialListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        message = new TextView(getActivity());
        message.setWidth(getArguments().getInt("width"));
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.WHITE);
        message.setBackgroundColor(0xAA000000);
        message.setPadding(16, 16, 16, 16);
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step == MESSAGES.length - 1)
                    tutorialListener.onFinish();
            }
        });
        return message;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        showStep(0);
    }

    public void onFrameMoved() {
        if (step == 0)
            showStep(1);
    }

    public void onImageMoved() {
        if (step == 1)
            showStep(2);
    }

    public void onBackgroundChanged() {
        if (step == 2)
            showStep(3);
    }

    private void showStep(int step) {
        this.step = step;
        message.setText(MESSAGES[step]);
        if (step == 0)
            tutorialListener.onFrameStep();
        else if (step == 1)
            tutorialListener.onImageStep();
        else if (step == 2)
            tutorialListener.onBackgroundStep();
        else
            tutorialListener.onEffectStep();
    }
}
