package com.cyrelix.syvelin.androidsdk;

import android.view.View;

final class DetailClickListener implements View.OnClickListener
{
  final ArounderDialog dialog;

  DetailClickListener(ArounderDialog paramArounderDialog)
  {
    dialog = paramArounderDialog;
  }

  public final void onClick(View paramView)
  {
    // Must be set before dismiss, because onDismiss reads it.
    dialog.clicked = true;
    dialog.dismiss();
  }
}
