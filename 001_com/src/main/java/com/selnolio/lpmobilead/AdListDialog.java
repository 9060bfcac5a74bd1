/*
 * Shows a dimmed, translucent popup that hosts an AdListView inside an inflated layout. onCreate
 * picks the built-in layout when the static AdListView.lPLayout is null, or else the configured
 * layout and placeholder id. It resizes the inflated tree with ResizeViews and adds the list view
 * to the placeholder. It then runs setLayout, setStyle and setEvent, which read view ids from
 * AdListView.lPLayout and look from LPStyle.AdList. Both the back key and the close button call
 * mAdListView.onDestroy, so the list view is released whichever way the dialog closes.
 */
package com.selnolio.lpmobilead;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolio.lpmobilead.item.DataForm;
import com.selnolio.lpmobilead.util.ResizeViews;

/**
 * <pre>
 * AdListDialog
 * class for advertisement list view of popup view.
 * </pre>
 */
public class AdListDialog extends Dialog {

    /**
     * Created in onCreate; the back and close handlers call onDestroy on it, so they rely on
     * onCreate having run.
     */
    AdListView mAdListView;
    String mTitle;
    Context mCtx;
    View mMainView;

    LPLayout lPLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh LayoutParams replaces the window's attributes, with only FLAG_DIM_BEHIND at 0.4
        // set, so the screen behind shows through darkened.
        WindowManager.LayoutParams
                lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.4f;
        getWindow().setAttributes(lpWindow);

        // Set before resizeViews, which uses this context; setStyle later reads the root view kept
        // by ResizeViews.
        ResizeViews.setCtx(mCtx);

        // This local shadows the field and reads the static configuration that all AdListView
        // users share.
        LPLayout lPLayout = AdListView.lPLayout;

        if (lPLayout == null) {
            mMainView = View.inflate(mCtx,
                    R.layout.activity_popup_adlist, null);
            mMainView = ResizeViews.resizeViews(mMainView);
            setContentView(mMainView);

            final View AdlistPlaceHolder = mMainView.findViewById(R.id.rl_ad_list);
            mAdListView = new AdListView(mCtx);

            // Only these three container types receive the list view; any other type, or a null
            // result when the id is missing, leaves the list unattached without an error.
            if (AdlistPlaceHolder instanceof LinearLayout)
                ((LinearLayout) AdlistPlaceHolder).addView(mAdListView);
            else if (AdlistPlaceHolder instanceof FrameLayout)
                ((FrameLayout) AdlistPlaceHolder).addView(mAdListView);
            else if (AdlistPlaceHolder instanceof RelativeLayout)
                ((RelativeLayout) AdlistPlaceHolder).addView(mAdListView);
        } else {
            // -100 marks an unset entry; the default is written back into the shared lPLayout, so
            // later reads in this class and elsewhere see the default id.
            if (lPLayout.adList.layout == -100)
                lPLayout.adList.layout = R.layout.activity_popup_adlist;
            if (lPLayout.adList.idRlAddAdlist == -100)
                lPLayout.adList.idRlAddAdlist = R.id.rl_ad_list;

            mMainView = View.inflate(mCtx,
                    lPLayout.adList.layout, null);
            mMainView = ResizeViews.resizeViews(mMainView);
            setContentView(mMainView);

            final View AdlistPlaceHolder = mMainView.findViewById(lPLayout.adList.idRlAddAdlist);
            mAdListView = new AdListView(mCtx);

            if (AdlistPlaceHolder instanceof LinearLayout)
                ((LinearLayout) AdlistPlaceHolder).addView(mAdListView);
            else if (AdlistPlaceHolder instanceof FrameLayout)
                ((FrameLayout) AdlistPlaceHolder).addView(mAdListView);
            else if (AdlistPlaceHolder instanceof RelativeLayout)
                ((RelativeLayout) AdlistPlaceHolder).addView(mAdListView);
        }

        // These run after setContentView because each looks views up in mMainView.
        setLayout();
        setStyle();
        setEvent();

    }

    @Override
    public void onBackPressed() {

        // super dismisses the dialog first, then the list view is released.
        super.onBackPressed();
        mAdListView.onDestroy();
    }

    public AdListDialog(Context context, String title) {
        // The translucent, no-title theme lets the dimmed window show the activity behind; the
        // title and context are only stored here and used once onCreate runs.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mTitle = title;
        mCtx = context;
    }

    /**
     * set title of advertisement list
     */
    private void setLayout() {
        final LPLayout lPLayout = AdListView.lPLayout;

        final TextView tvTitle = (TextView) mMainView
                .findViewById(lPLayout.adList.idTitle);
        // The title view is optional; a layout without that id simply shows no title.
        if (tvTitle != null)
            tvTitle.setText(mTitle);
    }

    /**
     * set close button and inquiry button events.
     */
    private void setEvent() {
        final LPLayout lPLayout = AdListView.lPLayout;

        final View ivClose = mMainView
                .findViewById(lPLayout.adList.idBackButton);
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAdListView.onDestroy();
                dismiss();
            }
        });

        final View ivUserInquiry = mMainView
                .findViewById(R.id.btn_inquiry);

        // The inquiry button always uses the fixed R.id.btn_inquiry, even with a custom layout,
        // and is wired only when present.
        if (ivUserInquiry != null)
            mAdListView.setInquiryButton(ivUserInquiry);
    }

    /**
     * set style of popup view advertisement list
     */
    private void setStyle() {

        LPLayout lPLayout = AdListView.lPLayout;

        if (ResizeViews.getRootView() != null) {
            if (DataForm.isData(LPStyle.AdList.background)) {
                ResizeViews.getRootView().setBackgroundResource(
                        LPStyle.AdList.background);
            }
            // The colour is applied after the resource, so when both are set the colour replaces
            // the background image.
            if (DataForm.isData(LPStyle.AdList.backgroundColor)) {

                ResizeViews.getRootView().setBackgroundColor(
                        DataForm.getColor(LPStyle.AdList.backgroundColor));
            }
        }

        // DataForm.setView styles the view with the given id in mMainView using the colour and
        // background pair.
        DataForm.setView(mMainView,
                lPLayout.adList.idPopupBox, LPStyle.AdList.popupBackgroundColor,
                LPStyle.AdList.popupBackground);
        DataForm.setView(mMainView,
                lPLayout.adList.idTitleBar,
                LPStyle.AdList.TitleBar.backgroundColor,
                LPStyle.AdList.TitleBar.background);
        DataForm.setTextView(mMainView,
                lPLayout.adList.idTitle,
                LPStyle.AdList.TitleBar.Title.backgroundColor,
                LPStyle.AdList.TitleBar.Title.background,
                LPStyle.AdList.TitleBar.Title.textColor, LPStyle.AdList.TitleBar.Title.textSize);
        DataForm.setView(mMainView,
                lPLayout.adList.idBackButton,
                LPStyle.AdList.TitleBar.Backward.backgroundColor,
                LPStyle.AdList.TitleBar.Backward.background);
    }

    @Override
    public void show() {

        super.show();

    }

}
