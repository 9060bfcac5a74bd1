package com.cyrelix.syvelin.androidsdk;

import android.content.DialogInterface;

/**
 * Calls the dismiss listener with a null DialogInterface, so the listener must not use its
 * argument. A null listener makes this a no-op.
 */
final class DialogDismissRunnable implements Runnable {
    final ShortCutThread dialog;

    private final DialogInterface.OnDismissListener dismissListener;

    DialogDismissRunnable(ShortCutThread dialog, DialogInterface.OnDismissListener dismissListener) {
        this.dialog = dialog;
        this.dismissListener = dismissListener;
    }

    @Override
    public final void run() {
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }
}
