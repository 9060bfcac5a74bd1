/*
 * Shows one ad's title, description, points, action text and thumbnail in a dimmed, translucent
 * dialog whose view ids and styles come from the shared AdListView.lPLayout.adDetail and
 * LPStyle.AdDetail. The constructor only stores the texts. onCreate inflates and resizes the
 * layout, binds the views in setLayout, applies styles in setStyle and, when isConfirmStage is
 * set, restyles the goto button as a confirm button. Click listeners can be attached only after
 * that, because the button fields are filled in setLayout.
 */
package com.selnolio.lpmobilead;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolio.lpmobilead.item.DataForm;
import com.selnolio.lpmobilead.util.ResizeViews;
import com.selnolio.lpmobilead.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

public class AdDetailDialog extends Dialog {

	Context mCtx;
	View mDetailView;
	/**
	 * Read once in onCreate. Set it before the dialog is first created to start in the confirm
	 * state, or call switchToConfirmButton afterwards.
	 */
	boolean isConfirmStage;

	private TextView tvTitle;
	private TextView tvContent;
	private ImageView imgView;
	private ImageView imgMoney;
	private TextView tvPoints;

	private View mGotoButton;
	private View mCloseButton;

	private final String title;
	private final String content;
	private final String imgUrl;
	private final String points;
	private final String actionDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window gets new LayoutParams whose only set values are the dim flag and a 0.4 dim
		// amount, so content behind the dialog is darkened by 40 percent.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.4f;
		getWindow().setAttributes(lpWindow);

		// house keeping
		mDetailView = View.inflate(mCtx, AdListView.lPLayout.adDetail.layout, null);
		mDetailView = ResizeViews.resizeViews(mDetailView);
		// The content view must be set before setLayout, because its findViewById calls search
		// that view.
		setContentView(mDetailView);
		setCanceledOnTouchOutside(false);
		setLayout();
		setStyle();

		// Runs after setStyle so that the confirm styling overrides the goto button style just
		// applied.
		if (isConfirmStage) {
			switchToConfirmButton();
		}	
	}

	public void switchToConfirmButton() {
		final LPLayout.AdDetail adDetail = AdListView.lPLayout.adDetail;

		// Uses mDetailView, so this works only after onCreate has inflated the layout.
		final TextView tv = (TextView) mDetailView.findViewById(adDetail.idGotoButtonText);
		tv.setText(com.selnolio.lpmobilead.R.string.check_ok);
		tv.setTextColor(DataForm.getColor(0xFFFFFF));
		DataForm.setTextView(
				tv,
				LPStyle.AdDetail.ConfirmButton.Title.backgroundColor,
				LPStyle.AdDetail.ConfirmButton.Title.background,
				LPStyle.AdDetail.ConfirmButton.Title.textColor,
				LPStyle.AdDetail.ConfirmButton.Title.textSize);
		DataForm.setView(
				mDetailView,
				adDetail.idGotoButtonImage,
				LPStyle.AdDetail.ConfirmButton.Image.backgroundColor,
				LPStyle.AdDetail.ConfirmButton.Image.background);
		DataForm.setView(
				mDetailView,
				adDetail.idGotoButton,
				LPStyle.AdDetail.ConfirmButton.backgroundColor,
				LPStyle.AdDetail.ConfirmButton.background);
	}

	public AdDetailDialog(Context context, String title, String content, String imgUrl, String points, String actionDesc) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mCtx = context;
		this.title = title;
		this.content = content;
		this.imgUrl = imgUrl;
		this.points = points;
		this.actionDesc = actionDesc;
	}

	/**
	 * Both listeners are required; if either is null, nothing is attached. A call before onCreate
	 * fails, because mGotoButton and mCloseButton are still null.
	 */
	public void setClickListener(android.view.View.OnClickListener move, android.view.View.OnClickListener right) {    	
		if(move == null || right == null)
			return;

		mGotoButton.setOnClickListener(move);
		mCloseButton.setOnClickListener(right);
	}

	private void setLayout() {
		
		final LPLayout.AdDetail adDetail = AdListView.lPLayout.adDetail;

		mGotoButton = findViewById(adDetail.idGotoButton);
		mCloseButton = findViewById(adDetail.idCloseButton);
		tvTitle = (TextView) findViewById(adDetail.idTitle);
		tvContent =(TextView) findViewById(adDetail.idDesc);
		// For any reward type other than Y the money icon is hidden; for Y it stays as laid out
		// and imgMoney stays null. mRewardType must not be null here.
		if(!LPAdAPI_View.mRewardType.equals("Y")){
			imgMoney =(ImageView) findViewById(adDetail.idMoney);
			imgMoney.setVisibility(View.GONE);
		}
		tvPoints = (TextView) findViewById(adDetail.idPoints);
		imgView = (ImageView)findViewById(adDetail.idThumbnail);

		tvTitle.setText(title);
		tvContent.setText(content);
		tvPoints.setText(points);
		
		TextView actiondesc = (TextView) findViewById(adDetail.idActionDescText);
		// The text is the star_point string, a space, then actionDesc.
		actiondesc.setText(mCtx.getString(com.selnolio.lpmobilead.R.string.star_point) + " " + actionDesc);

		RoundedTransformation mRTF = new RoundedTransformation(10, 0);
		
		// Loads imgUrl into a 192 by 192 box scaled to fit inside it, shows no_image while loading
		// and on failure, and tags the request with the context so requests can be handled as a
		// group.
		Picasso.with(mCtx)
		.load(imgUrl)
		.placeholder(com.selnolio.lpmobilead.R.drawable.no_image)
		.error(com.selnolio.lpmobilead.R.drawable.no_image)
		.resize(192, 192)
		.centerInside()
		.tag(mCtx)
		.transform(mRTF)
		.into(imgView);	
	}

	private void setStyle() {

		final LPLayout.AdDetail adDetail = AdListView.lPLayout.adDetail;

		// Each call pairs a view id from adDetail with the LPStyle.AdDetail entry for the same
		// part.
		DataForm.setTextView(
				mDetailView,
				adDetail.idTitle,
				LPStyle.AdDetail.Title.backgroundColor,
				LPStyle.AdDetail.Title.background,
				LPStyle.AdDetail.Title.textColor,
				LPStyle.AdDetail.Title.textSize);

		DataForm.setTextView(
				mDetailView,
				adDetail.idDesc,
				LPStyle.AdDetail.Desc.backgroundColor,
				LPStyle.AdDetail.Desc.background,
				LPStyle.AdDetail.Desc.textColor,
				LPStyle.AdDetail.Desc.textSize);

		DataForm.setTextView(
				mDetailView,
				adDetail.idPoints,
				LPStyle.AdDetail.Points.backgroundColor,
				LPStyle.AdDetail.Points.background,
				LPStyle.AdDetail.Points.textColor,
				LPStyle.AdDetail.Points.textSize);

		DataForm.setTextView(
				mDetailView,
				adDetail.idGotoButtonText,
				LPStyle.AdDetail.GotoButton.Title.backgroundColor,
				LPStyle.AdDetail.GotoButton.Title.background,
				LPStyle.AdDetail.GotoButton.Title.textColor,
				LPStyle.AdDetail.GotoButton.Title.textSize);

		DataForm.setTextView(
				mDetailView,
				adDetail.idActionDescText,
				LPStyle.AdDetail.ActionDesc.Title.backgroundColor,
				LPStyle.AdDetail.ActionDesc.Title.background,
				LPStyle.AdDetail.ActionDesc.Title.textColor,
				LPStyle.AdDetail.ActionDesc.Title.textSize);

		DataForm.setView(
				mDetailView,
				adDetail.idAdItemLayout,
				LPStyle.AdDetail.backgroundColor,
				LPStyle.AdDetail.background);

		// The goto button gets its default style here; switchToConfirmButton later restyles the
		// same id.
		DataForm.setView(
				mDetailView,
				adDetail.idGotoButton,
				LPStyle.AdDetail.GotoButton.backgroundColor,
				LPStyle.AdDetail.GotoButton.background);

		DataForm.setView(
				mDetailView,
				adDetail.idActionDesc,
				LPStyle.AdDetail.ActionDesc.backgroundColor,
				LPStyle.AdDetail.ActionDesc.background);

		DataForm.setView(
				mDetailView,
				adDetail.idCloseButton,
				LPStyle.AdDetail.CloseButton.backgroundColor,
				LPStyle.AdDetail.CloseButton.background);

	}

	@Override
	public void show() {	
		super.show();
	}  

}
