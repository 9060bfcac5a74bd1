package com.cyrelix.syvelin.androidsdk;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
  final ArounderDialog dialog;

  CloseClickListener(ArounderDialog paramArounderDialog)
  {
    dialog = paramArounderDialog;
  }

  public final void onClick(View paramView)
  {
    // Cancel also ends in onDismiss, where clicked is still false, so nothing is requested.
    dialog.cancel();
  }
}
