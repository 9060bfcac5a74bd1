/*
 * Inquiry form view that lets the user pick an ad from the titles passed in the Intent, fill in
 * name, email, phone and message, and send them to the server. The send button runs sendPost,
 * which checks the fields in a fixed order and shows the first failure in an alert. Only when
 * every check passes does it build the request map and call getTask_UserInquiry. The server's
 * reply comes back through receiveResponse, and the host activity must call onDestroy so
 * releaseCommTask runs.
 */
package com.selnolio.lpmobilead;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolio.lpmobilead.item.DataItem;
import com.selnolio.lpmobilead.util.DataCheck;
import com.selnolio.lpmobilead.util.LPAlert;
import com.selnolio.lpmobilead.util.ResizeViews;
import com.selnolio.lpmobilead.util.SelectItemDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInquiryView extends LPAdAPI_View {
	CheckBox cbUserConsent;
	EditText etName;
	EditText etEmail;
	EditText etMobile;
	EditText etMessage;
	/**
	 * Parallel to list_code: the dialog shows these titles, and the chosen index picks the code
	 * sent as c_id.
	 */
	String[] list_title;
	String[] list_code;
	SelectItemDialog mAdSelectDialog;
	ArrayList<DataItem> mDataList = new ArrayList<DataItem>();
	
	public UserInquiryView(Context context, Intent intent) {
		super(context);
		// The virtual width must be set before setResInit, which scales the inflated layout with
		// resizeViews.
		ResizeViews.setVirtualWidth(AdListView.lPLayout.resolutionW);

		list_title = intent.getStringArrayExtra("title");
		list_code  = intent.getStringArrayExtra("code"); 
		
		setResInit();
		setEvent();
	}
	
	private void setResInit() {
		LayoutInflater inflater = LayoutInflater.from(mCtx);
		View contentView = inflater.inflate(R.layout.subview_user_inquiry, null);
		addView(ResizeViews.resizeViews(contentView));
		
		etName    = (EditText)findViewById(R.id.etname);
		etEmail   = (EditText)findViewById(R.id.etemail);
		etMobile  = (EditText)findViewById(R.id.etmobile);
		etMessage = (EditText)findViewById(R.id.etmessage);		
		cbUserConsent = (CheckBox)findViewById(R.id.checkBoxUserConsent);

		TextView tvSDKVersion = (TextView)findViewById(R.id.sdk_version);
		String formatSDKVersion = getResources().getString(R.string.sdk_version);
		// The version string fills the placeholder in the R.string.sdk_version format.
		tvSDKVersion.setText(String.format(formatSDKVersion, "1.62.146"));
		
		mAdSelectDialog = new SelectItemDialog(mCtx, findViewById(R.id.ad_title));
		// The dialog is bound to the ad_title view and offers list_title; sendPost treats
		// getIndex() of -1 as no ad chosen.
		mAdSelectDialog.initDialog("광고 선택", list_title);
	}

	private void setEvent(){
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendPost();
			}
		});
	}
	
	
	private void sendPost(){

		// Name and email are trimmed before checking, but phone and message are checked and sent
		// as typed, so surrounding spaces stay part of them.
		String _name = etName.getText().toString().trim();
		String _mail = etEmail.getText().toString().trim();
		String _phone = etMobile.getText().toString();
		String _msg = etMessage.getText().toString();
		
		// Checks stop at the first failure, so one tap shows only one message; with every field
		// empty, the missing ad choice is what gets reported. Length bounds passed to DataCheck
		// are 1 to 20 for the name, 10 to 11 for the phone, and 1 to 500 for the message.
		if (mAdSelectDialog.getIndex() == -1) {
			//광고선택 오류!
			showMsg("광고명을 선택해 주세요!");
		} else if(!DataCheck.isLengthCheck(_name, 1, 20)){
			//고객명 오류
			showMsg("고객명을 입력해 주세요!");
	    } else if(!DataCheck.isMailCheck(_mail)){
	    	//이메일 오류
	    	showMsg("이메일 주소를 올바로 입력해 주세요!");
	    } else if(!DataCheck.isLengthCheck(_phone, 10, 11)){
	    	//휴대폰번호
	    	showMsg("휴대폰 번호를 올바로 입력해 주세요!");
	    } else if(!DataCheck.isLengthCheck(_msg, 1, 500)){
			//문의내용
			showMsg("문의내용을 입력해 주세요!");
		} else if (!cbUserConsent.isChecked()) {
			//개인정보수집에 동의하셔야 문의사항이 접수됩니다. 				
			showMsg("개인정보수집에 동의하셔야 문의사항이 접수됩니다.");
		} else{

			Map<String, String> map = new HashMap<String, String>();
			// The selected index is reused as a position in list_code, so both Intent arrays must
			// be in the same order and list_code at least as long as list_title.
			map.put("c_id" , list_code[mAdSelectDialog.getIndex()]);
			map.put("qna_name" , _name);
			map.put("qna_email" , _mail);
			map.put("qna_tel" , _phone);
			map.put("qna_content" , _msg);			

			// The outcome arrives later through receiveResponse, not as a return value.
			getTask_UserInquiry(map);
		}
	}
	
	public void showMsg(String msg){
		LPAlert.show(mCtx, "입력 오류", msg);
	};
	
	//----------------------------------------------------------------------
	// 서버 응답 처리	
	//----------------------------------------------------------------------
	
	@Override
	protected void receiveResponse(int apiType, org.json.JSONObject json) {
		
		// Result "0" confirms and then closes the host activity, so mCtx must be an Activity. Any
		// other result is shown as an error code; a missing key or a parse error is dropped. The
		// form stays open.
		try {
			if(json.getString("result").equals("0")){
				LPAlert.show(mCtx, "접수가 완료되었습니다.", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((Activity)mCtx).finish();
					}
				});
			} else {
				LPAlert.show(mCtx, "서버/네트워크 에러", "에러 코드: " + json.getString("result"));
			}
		} catch (Exception e){
		}
	}
	
	
	public void onDestroy(){
		// UserInquiryActivity calls this from its own onDestroy.
		releaseCommTask();
	}



}
