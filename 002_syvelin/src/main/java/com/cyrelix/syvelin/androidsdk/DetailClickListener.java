/*
 * Sets clicked before dismissing, so the dialog's onDismiss sees it and opens the ad link.
 */
package com.cyrelix.syvelin.androidsdk;

import android.view.View;

final class DetailClickListener implements View.OnClickListener
{
  final ArounderDialog dialog;

  DetailClickListener(ArounderDialog dialog)
  {
    this.dialog = dialog;
  }

  public final void onClick(View view)
  {
    dialog.clicked = true;
    dialog.dismiss();
  }
}
