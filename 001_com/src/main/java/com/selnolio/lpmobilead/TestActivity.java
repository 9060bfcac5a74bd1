/*
 * Demo screen that sets up the ad session, asks the server whether ads are published, and opens
 * the ad list either as a full screen or as a popup. LPSession gets debug mode, media ID, session
 * key, user ID and media data before queryPublishState runs. The query's callback enables both
 * buttons only when the state is not "H" and total_count is above zero. Each button click rebuilds
 * LPStyle from the two checkboxes through setStyle before showing the list, and onDestroy hands
 * teardown to LPSession.
 */
package com.selnolio.lpmobilead;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.selnolio.lpmobilead.util.LPServiceCallback;

import java.util.Map;

public class TestActivity extends Activity {
	
	/**
	 * Kept so the anonymous click listeners can pass the activity to LPSession.
	 */
	Context mCtx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		mCtx = this;
		
		//디버깅(log) 모드.
		LPSession.setDebugMode(true);
		
		
		//Media ID 설정.
		LPSession.setMediaId("YOUR_MEDIA_ID");
		
		//Session Key 설정.
		LPSession.setSessionKey("YOUR_SESSION_KEY");
		
		//포인트 적립에 필요한 user_id.
		LPSession.setUserId("123450");
		
		
		//매체 데이터 설정. 필요없는 경우는 "" 입력. 
		LPSession.setMediaData("");
		
		// The callback reads map values without null checks, so the reply must carry both "state"
		// and "total_count", and total_count must parse as an integer or parseInt throws. Example:
		// any state other than "H" with total_count "3" enables both buttons, while state "H"
		// leaves them untouched.
		LPSession.queryPublishState(this, new LPServiceCallback() {
			
			@Override
			public void onReturn(Context ctx, Map<String, String> map) {
				
				if (map.get("state").equals("H") == false) {
					
					//광고 리스트에 데이터가 있으면 버튼을 활성화한다.
					if (Integer.parseInt(map.get("total_count")) > 0) {
						findViewById(R.id.btn_show_activity).setEnabled(true);
						findViewById(R.id.btn_show_popup).setEnabled(true);						
					}
					
				}
								
			}
		});
		
		findViewById(R.id.btn_show_activity).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Styling is rebuilt on every click, so the checkbox states at that moment apply
				// to the list being opened.
				setStyle();
				
				LPSession.showAdList(mCtx, "광고 목록");
			}
		});
				
		
		findViewById(R.id.btn_show_popup).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setStyle();
				
				LPSession.popupAdList(mCtx, "광고 목록");
			}
		});
	
	}
	
	
	@Override
	protected void onDestroy() {
		/*
		 * 필수 항목입니다. 
		 * onDestroy 함수에서 반드시 호출해 주십시요!    
		*/			
		LPSession.onDestroy();
		
		super.onDestroy();
	}
	
    private void setStyle() {
        // Clearing first matters: the light-theme path sets only two fields, so without this,
        // values from an earlier black-theme click would remain after the box is unchecked.
        LPStyle.clear();
        
        boolean isMenuHidden = ((CheckBox) findViewById(R.id.check_menu_hidden)).isChecked();
        boolean isBlackTheme = ((CheckBox) findViewById(R.id.check_black_theme)).isChecked();
        
        LPStyle.AdList.Menu.hidden = isMenuHidden;
        // Menu visibility and divider height are set on every call, and everything below is set
        // only for the dark theme.
        LPStyle.AdList.dividerHeight = 2;
        
        if (isBlackTheme) {
            // Each value goes into a static LPStyle field, so it stays set for any later reader
            // until the next LPStyle.clear().
            LPStyle.AdList.spinnerRes = R.anim.spinner_dark;
            LPStyle.AdList.popupBackground = R.drawable.popup_border_rounded_dark;
            LPStyle.AdList.TitleBar.Title.textColor = 0xffcccccc;
            LPStyle.AdList.TitleBar.backgroundColor = 0xff111111;
            LPStyle.AdList.TitleBar.Backward.textColor = 0xffffffff;
            LPStyle.AdList.TitleBar.BackwardImage.background = R.drawable.button_backward_dark;
            LPStyle.AdList.TitleBar.InquiryImage.background = R.drawable.button_user_inquiry_dark;
            LPStyle.AdList.Menu.Tab1.background = R.drawable.menu_button_first_group_dark;
            LPStyle.AdList.Menu.Tab2.background = R.drawable.menu_button_others_group_dark;
            LPStyle.AdList.Menu.Tab3.background = R.drawable.menu_button_others_group_dark;
            LPStyle.AdList.Menu.Tab4.background = R.drawable.menu_button_others_group_dark;
            LPStyle.AdList.Menu.Tab1.textColorRes = R.drawable.menu_button_text_color_dark;
            LPStyle.AdList.Menu.Tab2.textColorRes = R.drawable.menu_button_text_color_dark;
            LPStyle.AdList.Menu.Tab3.textColorRes = R.drawable.menu_button_text_color_dark;
            LPStyle.AdList.Menu.Tab4.textColorRes = R.drawable.menu_button_text_color_dark;
            LPStyle.AdList.dividerBackgroundColor = 0xff414141;
            
            LPStyle.AdList.backgroundColor = 0x00111111;
            LPStyle.AdList.AdItem.background = R.drawable.aditem_clicked_dark;
            LPStyle.AdList.AdItem.AdType.background = R.drawable.adtype_background_dark;
            LPStyle.AdList.AdItem.AdType.textColor = 0xff06fcf9;
            LPStyle.AdList.AdItem.Title.textColor = 0xffffffff;
            LPStyle.AdList.AdItem.Desc.textColor = 0xffaaaaaa;
            LPStyle.AdList.AdItem.Points.textColor = 0xfffb3c38;
            
            LPStyle.AdDetail.background = R.drawable.addetail_border_top_rounded_dark;
            LPStyle.AdDetail.Title.textColor = 0xffffffff;
            LPStyle.AdDetail.Desc.textColor = 0xffffffff;
            LPStyle.AdDetail.Points.textColor = 0xfffb3c38;
            LPStyle.AdDetail.GotoButton.background = R.drawable.button_goto_group_dark;
            LPStyle.AdDetail.GotoButton.Title.textColor = 0xffffffff;
            LPStyle.AdDetail.ConfirmButton.background = R.drawable.button_confirm_group_dark;
            LPStyle.AdDetail.ConfirmButton.Title.textColor = 0x00000000;
            LPStyle.AdDetail.ActionDesc.background = R.drawable.addetail_border_bottom_rounded_dark;
            LPStyle.AdDetail.ActionDesc.Title.textColor = 0xffffffff;
            LPStyle.AdDetail.CloseButton.background = R.drawable.button_close_dark;
        }
    }
	
}
