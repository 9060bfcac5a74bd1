/*
 * Hosts an AdListView inside a title-bar screen. When no AdListView.lPLayout exists, onCreate
 * inflates activity_list_main and adds the list to rl_ad_list. Otherwise it applies the configured
 * virtual width and uses the configured layout and container ids, falling back to those defaults
 * for ids set to -100. It then fills the title, styles the views from LPStyle.AdList and wires the
 * back and inquiry buttons, all using ids from AdListView.lPLayout.adList.
 */
package com.selnolio.lpmobilead;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolio.lpmobilead.item.DataForm;
import com.selnolio.lpmobilead.util.LPLog;
import com.selnolio.lpmobilead.util.ResizeViews;

public class AdListActivity extends Activity {

	Context mCtx;

	AdListView mAdListView;

	View mDetailView;

	/**
	 * Copy of the static AdListView.lPLayout taken in onCreate; it stays null when none was
	 * configured.
	 */
	protected LPLayout lPLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mCtx = this;
		// The context is handed to ResizeViews before any resizeViews call below.
		ResizeViews.setCtx(mCtx);
		
		lPLayout = AdListView.lPLayout;

        if(lPLayout == null) {
			// house keeping
			mDetailView = View.inflate( mCtx, R.layout.activity_list_main, null);
			mDetailView = ResizeViews.resizeViews( mDetailView);
			setContentView(mDetailView);
			
			View addAdlist = mDetailView.findViewById(R.id.rl_ad_list);
			mAdListView = new AdListView(mCtx);
			
			// The container must be a LinearLayout, FrameLayout or
			// RelativeLayout, otherwise the list is never added.
			if(addAdlist instanceof LinearLayout)
				((LinearLayout)addAdlist).addView(mAdListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			else if(addAdlist instanceof FrameLayout)
				((FrameLayout)addAdlist).addView(mAdListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			else if(addAdlist instanceof RelativeLayout)
				((RelativeLayout)addAdlist).addView(mAdListView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else {
            // Set before the layout is inflated and passed to resizeViews.
            ResizeViews.setVirtualWidth(lPLayout.resolutionW);

            // -100 marks an unset id; for example, a layout of -100 becomes
            // R.layout.activity_list_main. The default is written back into the shared lPLayout,
            // so later readers see it too.
            if(lPLayout.adList.layout == (-100)) {
                lPLayout.adList.layout = R.layout.activity_list_main;
            }

            if(lPLayout.adList.idRlAddAdlist == (-100)) {
                lPLayout.adList.idRlAddAdlist = R.id.rl_ad_list;
            }

            mDetailView = View.inflate(mCtx, lPLayout.adList.layout, null);
            mDetailView = ResizeViews.resizeViews(mDetailView);
            setContentView(mDetailView);					

            View addAdlist = mDetailView.findViewById(lPLayout.adList.idRlAddAdlist);
            mAdListView = new AdListView(mCtx);

            // Same container rule as in the default branch: any other container type leaves the
            // list unattached.
            if(addAdlist instanceof LinearLayout)
				((LinearLayout)addAdlist).addView(mAdListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            else if(addAdlist instanceof FrameLayout)
				((FrameLayout)addAdlist).addView(mAdListView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            else if(addAdlist instanceof RelativeLayout)
				((RelativeLayout)addAdlist).addView(mAdListView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

		// These three read AdListView.lPLayout.adList again, so the static layout must be non-null
		// by this point, even in the default branch.
		setLayout();
		setStyle();
		setEvent();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mAdListView is created in both branches of onCreate, so it is set here whenever onCreate
		// completed.
		mAdListView.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	private void setLayout() {
		final LPLayout.AdList adList = AdListView.lPLayout.adList;

		// adapt title
		TextView title_text = (TextView) mDetailView.findViewById(adList.idTitle);
		String title = getIntent().getStringExtra("title");	//사용자가 따로 titlebar 의 text를 지정하지 않으면 사용한다.

		// setting custom act bar layout
		if( title_text != null && title != null)
			title_text.setText(title);
	}

	private void setEvent() {
		final LPLayout.AdList adList = AdListView.lPLayout.adList;

		// The layout must contain the back button, since its listener is set without a null check;
		// the back image below is optional.
		final View ivClose = findViewById(adList.idBackButton);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LPLog.v("Back Button pressed");
				finish();
			}
		});
		
		final View ivCloseImage = findViewById( adList.idBackButtonImage);
		if(ivCloseImage!=null) {
			ivCloseImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LPLog.v("Back Button Image pressed");
					finish();
				}
			});
		}
		
		// The inquiry button is looked up by the fixed id btn_inquiry even with a custom layout,
		// and it is passed to the list only when present.
		final View ivUserInquiry = findViewById(R.id.btn_inquiry);
		if(ivUserInquiry!=null)             
			mAdListView.setInquiryButton(ivUserInquiry);

	}

	private void setStyle() {	
		final LPLayout.AdList adList = AdListView.lPLayout.adList;

		// The title bar and list are styled through the context-based overloads, and the back
		// button parts through the inflated view.
		DataForm.setView(mCtx, adList.idTitleBar, LPStyle.AdList.TitleBar.backgroundColor, LPStyle.AdList.TitleBar.background);
		DataForm.setTextView(mCtx, adList.idTitle,
				LPStyle.AdList.TitleBar.Title.backgroundColor,
				LPStyle.AdList.TitleBar.Title.background,
				LPStyle.AdList.TitleBar.Title.textColor,
				LPStyle.AdList.TitleBar.Title.textSize);
		DataForm.setView(mCtx, adList.idList, LPStyle.AdList.backgroundColor, LPStyle.AdList.background);

		DataForm.setView(	mDetailView,
				adList.idBackButtonImage,
				LPStyle.AdList.TitleBar.BackwardImage.backgroundColor,
				LPStyle.AdList.TitleBar.BackwardImage.background);
		
		DataForm.setTextView(mDetailView,
				adList.idBackButton,
				LPStyle.AdList.TitleBar.Backward.backgroundColor,
				LPStyle.AdList.TitleBar.Backward.background,
				LPStyle.AdList.TitleBar.Backward.textColor,
				LPStyle.AdList.TitleBar.Backward.textSize);

	}

}
