/*
 * One 640x100 news row with a green numbered badge and a black title, used in pairs by the city
 * news banner. Both labels stay hidden until the first setLine, which also clears the starting
 * background set by showBackground.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import com.jm.co.shallwead.sdk.Manager_Image;
import com.cyrelix.syvelin.view.CanvasView;

final class NewsLineView extends CanvasView
{
    private int lineIndex = -1;
    private TextView indexLabel;
    private TextView titleLabel;
    
    NewsLineView(Context context)
    {
    	super(context,640,100);
        
    	indexLabel = addText("", 23, 108, 33, 34, 34);
    	indexLabel.setTypeface(Typeface.DEFAULT_BOLD);
    	indexLabel.setGravity(Gravity.CENTER);
    	indexLabel.setPadding(0, 0, 0, SyveLin.dpToPx(1));
    	indexLabel.setTextColor(Color.rgb(255, 255, 255));
    	indexLabel.setBackgroundColor(Color.rgb(27, 130, 36));
    	indexLabel.setVisibility(INVISIBLE);
    	
    	titleLabel = addText("", 30, 148, 27, 413, 46);
    	titleLabel.setLineSpacing(0, 1.17f);
    	titleLabel.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    	titleLabel.setTextColor(Color.BLACK);
    	titleLabel.setVisibility(INVISIBLE);
    }
    
    final void showBackground()
    {
    	this.setBackgroundDrawable(Manager_Image.acquire_AssetDrawable(this.getContext(), "assets/syvelin/citynews/bg_init.png"));
    }
    
    final void setLine(int index, String title)
    {
    	// Only the first call clears the background and shows the labels; later calls just replace
    	// the text. For example, setLine(2, title) shows 2 in the badge.
    	if(this.lineIndex == -1)
    	{
    		this.setBackgroundDrawable(null);
    		this.indexLabel.setVisibility(VISIBLE);
    		this.titleLabel.setVisibility(VISIBLE);
    	}
    	
    	lineIndex = index;
    	indexLabel.setText(Integer.toString(index));
    	titleLabel.setText(title);
    }
}
