package com.cyrelix.syvelin.androidsdk;

import android.app.AlertDialog;
import android.view.View;

/**
 * The dialog's "show detail" link: explains what the location permission sends, over the dialog,
 * which stays open.
 */
final class ShowDetailClickListener implements View.OnClickListener
{
  final ArounderDialog dialog;

  ShowDetailClickListener(ArounderDialog dialog)
  {
    this.dialog = dialog;
  }

  public final void onClick(View view)
  {
    new AlertDialog.Builder(dialog.getContext())
        .setTitle("위치 정보 이용 안내")
        .setMessage("확인을 누르면 이 기기의 위치가 광고 서버에 전달되어 내 주변의 정보를 보여 드립니다.")
        .setPositiveButton("확인", null)
        .show();
  }
}
