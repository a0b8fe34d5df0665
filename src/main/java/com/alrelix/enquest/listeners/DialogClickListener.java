/*
 * Callback receiving the dialog and the which value of its click.
 */
package com.alrelix.enquest.listeners;

import android.content.DialogInterface;

public interface DialogClickListener {
    void onClick(DialogInterface dialog, int which);
}
