/*
 * Shows an Arounders ad as a panel dialog built from asset images: a close button, a show-detail
 * button and a confirm button with a pressed look. Confirm sets clicked and dismisses, while close
 * only cancels. onDismiss then frees the dialog's images and, if clicked, sends a
 * location-permitted call, grants location permission, registers the content view and opens the
 * ad's link.
 */
package com.cyrelix.syvelin.androidsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jm.co.shallwead.sdk.Manager_Image;
import com.cyrelix.syvelin.calls.LocationPermitCall;
import com.cyrelix.syvelin.model.AdHeader;
import com.cyrelix.syvelin.system.NetworkUtil;
import com.cyrelix.syvelin.net.RequestThread;
import com.cyrelix.syvelin.view.CanvasView;
import com.cyrelix.syvelin.log.Logger;

final class ArounderDialog extends Dialog implements DialogInterface.OnDismissListener
{
    private CanvasView contentLayout;
    private AdHeader adInfo;
    boolean clicked = false;

    ArounderDialog(Context context, AdHeader head)
    {
      super(context, android.R.style.Theme_Panel);
      adInfo = head;
      android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
      layoutParams.copyFrom(getWindow().getAttributes());
      // The window is 4/5 of the display width.
      layoutParams.width = NetworkUtil.getDisplayWidth() * 4 / 5;
      layoutParams.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
      getWindow().setAttributes(layoutParams);
      setCancelable(true);
      setOnDismissListener(this);
      // The background fills the full 506 by 433 area given here, and the buttons below are placed
      // by coordinates inside that same area.
      contentLayout = new CanvasView(getContext(), 506, 433);
      setContentView(this.contentLayout, new LinearLayout.LayoutParams(NetworkUtil.getDisplayWidth() * 3 / 4, LinearLayout.LayoutParams.WRAP_CONTENT));

      contentLayout.addImage(Manager_Image.acquire_AssetDrawable(this, "assets/syvelin/arounders/bg_dialog.png"), 0, 0, 506, 433);
      ImageView closeButton = contentLayout.addImage(Manager_Image.acquire_AssetDrawable(this, "assets/syvelin/arounders/btn_close_n.png"), 418, 12, 71, 70);
      closeButton.setClickable(true);
      closeButton.setOnClickListener(new CloseClickListener(this));
      ImageView showDetailButton = contentLayout.addImage(Manager_Image.acquire_AssetDrawable(this, "assets/syvelin/arounders/btn_show_detail_n.png"), 205, 251, 105, 22);
      showDetailButton.setClickable(true);
      showDetailButton.setOnClickListener(new ShowDetailClickListener(this));
      // The pressed state is added before the empty state set, because a StateListDrawable uses
      // the first matching entry and an empty set matches every state.
      StateListDrawable confirmDrawable = new StateListDrawable();
      confirmDrawable.addState(new int[] {android.R.attr.state_pressed}, 
                                      Manager_Image.acquire_AssetDrawable(this, "assets/syvelin/arounders/btn_confirm_p.png"));
      confirmDrawable.addState(new int[0], Manager_Image.acquire_AssetDrawable(this, "assets/syvelin/arounders/btn_confirm_n.png"));
      ImageView confirmButton = contentLayout.addImage(confirmDrawable, 151, 284, 213, 70);
      confirmButton.setClickable(true);
      confirmButton.setOnClickListener(new DetailClickListener(this));
    }

	@Override
	public final void onDismiss(DialogInterface dialog) {
		Logger.info("Dialog_Arounders onDismiss");
		
        // Images acquired with this dialog as owner are released on every dismissal, whether by
        // close, confirm or the back key allowed by setCancelable.
        Manager_Image.releaseAll(this);

		if (clicked) {
			LocationPermitCall call = new LocationPermitCall();
			call.Call_PermittedLocation = true;

			RequestThread request = SyveLin.createRequest(call);
			// The request is started, not awaited, so the link opens without waiting for a reply.
			request.start();

			SyveLin.grantLocationPermission();
			AdViewFlusher.registerContentView(adInfo.mAdKey, SyveLin.getConnectTimeout());
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.mLinkURL));
			// Needed to start an activity from a context that may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}
}
