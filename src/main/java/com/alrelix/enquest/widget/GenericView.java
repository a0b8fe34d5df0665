/*
 * Casts the result of findViewById to whatever type the call site expects. An id that is not found
 * gives null, and because the generic cast is erased, a wrong type throws ClassCastException at
 * the caller's assignment.
 */
package com.alrelix.enquest.widget;

import android.app.Activity;
import android.view.View;

/**
 * findViewById returning the type the caller assigns to, so no cast is needed.
 */
public class GenericView {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
