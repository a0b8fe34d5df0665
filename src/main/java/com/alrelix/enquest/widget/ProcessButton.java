/*
 * Saves the button's own label the first time setProgress runs and swaps it for a percentage while
 * work is in progress. setProgress(50) shows "50%" and disables the button, while setProgress(0),
 * setProgress(100) or setProgress(-1) restore the label and enable it.
 */
package com.alrelix.enquest.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A FlatButton that shows the progress of a running task: while the progress is between 1 and 99
 * it reads "n%" and is disabled; at 0 or from 100 on it shows its own text again and is enabled.
 */
public class ProcessButton extends FlatButton {

    private CharSequence mNormalText;

    public ProcessButton(Context context) {
        super(context);
    }

    public ProcessButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProcessButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        // The label is captured only once, at the first call, so a setText made later is replaced
        // by that first label when progress ends.
        if (mNormalText == null) {
            mNormalText = getText();
        }
        if (progress > 0 && progress < 100) {
            setText(progress + "%");
            setEnabled(false);
        } else {
            setText(mNormalText);
            setEnabled(true);
        }
    }
}
