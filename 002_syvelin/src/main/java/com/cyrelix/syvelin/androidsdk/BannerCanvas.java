/*
 * A 640 by 100 banner canvas; attaching it to a window only defers to CanvasView.
 */
package com.cyrelix.syvelin.androidsdk;

import android.content.Context;

import com.cyrelix.syvelin.view.CanvasView;

final class BannerCanvas extends CanvasView
{

	BannerCanvas(Context context)
    {
		super(context,640,100);
    }
	
	@Override
    protected final void onAttachedToWindow()
    {
    	super.onAttachedToWindow();
    }
}
