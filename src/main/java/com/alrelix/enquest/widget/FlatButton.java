/*
 * Passes each of the three standard View constructors straight to AppCompatButton and adds no
 * behaviour of its own. Layout inflation uses the two-argument constructor.
 */
package com.alrelix.enquest.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button, declared in the layouts.
 */
public class FlatButton extends AppCompatButton {

    public FlatButton(Context context) {
        super(context);
    }

    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
