/*
 * Adapts a dismiss listener to a Runnable: run calls onDismiss with a null dialog and does nothing
 * when no listener was given.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.DialogInterface;

final class DialogDismissRunnable implements Runnable {
    final ShortCutThread thread;

    private final DialogInterface.OnDismissListener dismissListener;

    DialogDismissRunnable(ShortCutThread thread, DialogInterface.OnDismissListener dismissListener) {
        this.thread = thread;
        this.dismissListener = dismissListener;
    }

    @Override
    public final void run() {
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }
}
