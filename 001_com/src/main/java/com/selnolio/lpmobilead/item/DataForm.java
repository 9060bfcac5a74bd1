/*
 * Static helpers that apply optional colors, backgrounds and text sizes to views, treating -100 in
 * any argument as "leave unchanged". Color ints go through getColor, which adds an opaque alpha
 * when the value has no alpha byte. The setView helpers keep a view's padding across background
 * changes. The overloads differ mainly in how the target view is found: through an Activity
 * context, inside a parent view, or passed in directly.
 */
package com.selnolio.lpmobilead.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

public class DataForm {
	
	//color_code --> Color.parseColor
	public static int getColor(int color_code){
		int color = 0;
		
		// 알파 값이 없으면 불투명(ff)으로 처리.
		if(0x100000 > ((color_code >> 4) & 0xFFFFFFF)){
			color = Color.parseColor(String.format("#ff%06x", color_code));
		}else{
			color = Color.parseColor(String.format("#%08x", color_code));
		}
		
		return color;
	}
	
	
	//----------------------------------------------------
	//  함수 정의 : isData --> 값이 -100 이면 지정되지 않은 값
	//----------------------------------------------------
	public static boolean isData(int data_def){
		// -100 is the sentinel for an unset value, so it can never be applied as a color, resource
		// ID or size.
		return (data_def != -100) ? true : false;
	}
	
	//----------------------------------------------------
	//  함수 정의 : getTextView
	//----------------------------------------------------
	public static TextView getTextView(Context ctx, int id) {
		// The context must be an Activity, or the cast throws ClassCastException.
		return (TextView)((Activity) ctx).findViewById(id);
	}
	
	public static TextView getTextView(View viewGroup, int id) {
		return (TextView)viewGroup.findViewById(id);
	}

	//----------------------------------------------------
	//  함수 정의 : setTextView
	//----------------------------------------------------
	public static void setTextView(Context ctx, int id, int backgroundColor, int background, int textColor, int textSize){
		setTextView(ctx, id, backgroundColor, background, textColor, textSize, -100);
	}
	
	
	public static void setTextView(Context ctx, int id, int backgroundColor, int background, int textColor, int textSize, int textColorRes){
		
		TextView tv = getTextView(ctx, id);
		
		if(tv != null){
			// The background resource is applied after the color, so when both are given the
			// resource replaces it.
			if(isData(backgroundColor))
				tv.setBackgroundColor(DataForm.getColor(backgroundColor));
			
			if(isData(background))
				tv.setBackgroundResource(background);
			
			if(isData(textColor))
				tv.setTextColor(DataForm.getColor(textColor));
			
			// The color state list is applied after the plain text color, so it wins when both are
			// given.
			if(isData(textColorRes)){
				ColorStateList stateList = ctx.getResources().getColorStateList(textColorRes);
				
				tv.setTextColor(stateList);
			}
				
			// The size is taken in raw pixels, not scaled points.
			if(isData(textSize))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
		}
	}
	

	/**
	 * Unlike the Context overload, this one and the TextView overload take no textColorRes, so
	 * they can only set a single text color.
	 */
	public static void setTextView(View viewGroup, int id, int backgroundColor, int background, int textColor, int textSize){
	
		TextView tv = getTextView(viewGroup, id);
		
		if(tv != null){
			if(isData(backgroundColor))
				tv.setBackgroundColor(DataForm.getColor(backgroundColor));
			
			if(isData(background))
				tv.setBackgroundResource(background);
			
			if(isData(textColor))
				tv.setTextColor(DataForm.getColor(textColor));
			
			if(isData(textSize))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
	

	public static void setTextView(Context ctx, View viewGroup, int id, int backgroundColor, int background, int textColor, int textSize, int textColorRes){
	
		TextView tv = getTextView(viewGroup, id);
		
		if(tv != null){
			if(isData(backgroundColor))
				tv.setBackgroundColor(DataForm.getColor(backgroundColor));
			
			if(isData(background))
				tv.setBackgroundResource(background);
			
			if(isData(textColor))
				tv.setTextColor(DataForm.getColor(textColor));
			
			if(isData(textColorRes)){
				ColorStateList stateList = ctx.getResources().getColorStateList(textColorRes);
				
				tv.setTextColor(stateList);
			}
				
			
			if(isData(textSize))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
	
	
	public static void setTextView(TextView tv, int backgroundColor, int background, int textColor, int textSize){

		if(tv != null){
			if(isData(backgroundColor))
				tv.setBackgroundColor(DataForm.getColor(backgroundColor));
			
			if(isData(background))
				tv.setBackgroundResource(background);
			
			if(isData(textColor))
				tv.setTextColor(DataForm.getColor(textColor));
			
			if(isData(textSize))
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
	
	//----------------------------------------------------
	//  함수 정의 : setView
	//----------------------------------------------------
	public static void setView(View viewGroup, int id, int backgroundColor, int background){

		View v = viewGroup.findViewById(id);
		if(v != null){

			// Padding is read before the background changes and restored after, because setting a
			// background drawable can replace the view's padding with the drawable's own.
			int paddingBottom = v.getPaddingBottom();
			int paddingLeft = v.getPaddingLeft();
			int paddingRight = v.getPaddingRight();
			int paddingTop = v.getPaddingTop();
		
			
			if(isData(backgroundColor))
				v.setBackgroundColor(DataForm.getColor(backgroundColor));
			
			if(isData(background))
				v.setBackgroundResource(background);
			
			
			v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}

	public static void setView(Context ctx, int id, int backgroundColor, int background){
		
		// Needs an Activity context, as getTextView does.
		View v = ((Activity) ctx).findViewById(id);
		

		if(v != null){

			int paddingBottom = v.getPaddingBottom();
			int paddingLeft = v.getPaddingLeft();
			int paddingRight = v.getPaddingRight();
			int paddingTop = v.getPaddingTop();
			
			if(isData(backgroundColor))
				v.setBackgroundColor(DataForm.getColor(backgroundColor));
			
			if(isData(background))
				v.setBackgroundResource(background);
			
			v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}
	
	/**
	 * Same steps as the other setView overloads, but a null view is simply skipped.
	 */
	public static void setView(View v, int backgroundColor, int background){

		if(v != null){
			
			int paddingBottom = v.getPaddingBottom();
			int paddingLeft = v.getPaddingLeft();
			int paddingRight = v.getPaddingRight();
			int paddingTop = v.getPaddingTop();
			
			
			if(isData(backgroundColor))
				v.setBackgroundColor(DataForm.getColor(backgroundColor));
			
			if(isData(background))
				v.setBackgroundResource(background);

			v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}
}
