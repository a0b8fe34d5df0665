/*
 * Moves a ProcessButton's progress up by 10 per step on a Handler tied to the calling thread,
 * waiting a random 0 to 999 ms before each step, and calls the listener once progress reaches 100.
 * Starting from 0, that takes ten steps and at most about ten seconds.
 */
package com.alrelix.enquest.listeners;

import android.os.Handler;

import com.alrelix.enquest.widget.ProcessButton;

import java.util.Random;

public class ProgressGenerator {

    private OnCompleteListener mListener;
    private int mProgress;
    private Random random = new Random();


    public ProgressGenerator(OnCompleteListener listener) {
        mListener = listener;
    }

    public void start(final ProcessButton button) {

        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // mProgress keeps its value between start calls, and nothing here resets it.
                mProgress += 10;
                button.setProgress(mProgress);

                if (mProgress < 100) {
                    handler.postDelayed(this, generateDelay());

                } else {
                    mListener.onComplete();
                }
            }

        }, generateDelay());

    }

    private int generateDelay() {
        return random.nextInt(1000);
    }

    public interface OnCompleteListener {

        void onComplete();

    }

}
