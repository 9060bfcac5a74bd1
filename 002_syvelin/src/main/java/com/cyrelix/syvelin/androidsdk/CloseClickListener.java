/*
 * Cancels the dialog, which dismisses it with clicked false, so onDismiss opens no link.
 */
package com.cyrelix.syvelin.androidsdk;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
  final ArounderDialog dialog;

  CloseClickListener(ArounderDialog dialog)
  {
    this.dialog = dialog;
  }

  public final void onClick(View view)
  {
    dialog.cancel();
  }
}
