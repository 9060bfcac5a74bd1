/*
 * Hosts the user inquiry form. It inflates the screen layout, scales it through ResizeViews, and
 * places a UserInquiryView built from the launching Intent inside the content container. The back
 * button finishes the activity, and onDestroy forwards to the view so it can run releaseCommTask.
 */
package com.selnolio.lpmobilead;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.selnolio.lpmobilead.util.ResizeViews;

public class UserInquiryActivity extends Activity {
	Context mCtx;
	UserInquiryView mUserInquiryView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = this;
		
		// The context has to be set before resizeViews is called, both here and inside
		// UserInquiryView.
		ResizeViews.setCtx(mCtx);
		
		LayoutInflater inflater = LayoutInflater.from(mCtx);
		View mainView = inflater.inflate(R.layout.activity_user_inquiry, null);
		setContentView(ResizeViews.resizeViews(mainView));
		
		View contentView = mainView.findViewById(R.id.rl_user_inquiry_content); 
				
		// The Intent must carry the parallel "title" and "code" string arrays that the view reads.
		mUserInquiryView = new UserInquiryView(mCtx, getIntent());
		
		((LinearLayout)contentView).addView(mUserInquiryView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		setEvent();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mUserInquiryView.onDestroy();
	}
	

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	
	private void setEvent() {
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
