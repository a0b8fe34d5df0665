/*
 * A FrameLayout that finds its EditText child on demand instead of holding a reference to it. Each
 * call to getEditText scans the direct children in order, and the text and error helpers repeat
 * that scan every time they are used.
 */
package com.alrelix.enquest.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Container declared in the layouts around exactly one EditText (which carries the hint and input
 * type). Gives access to that EditText, its text and its error.
 */
public class MaterialTextField extends FrameLayout {

    public MaterialTextField(Context context) {
        super(context);
    }

    public MaterialTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialTextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The wrapped EditText, or null if the layout gave none.
     */
    public EditText getEditText() {
        // Only direct children are searched and the first EditText found wins, so one nested
        // inside a child layout is not found.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }

    public String getEditTextValue() {
        // Depends on getEditText finding a child. The Editable is copied into a new String on
        // every call.
        return getEditText().getText().toString();
    }

    public void setError(String error) {
        getEditText().setError(error);
    }
}
