/*
 * Adapts a list of DataItem ads to a ListView, packing columnsPerRow ads into each list row so
 * that list position p shows data indexes p*columns up to p*columns+columns-1. getView builds or
 * reuses a row, styles its views from the static LPStyle and AdListView.lPLayout settings, then
 * fills in the text, the reward description, a rounded thumbnail loaded by Picasso, and a spinner
 * on the selected ad. When the last row is drawn and mMaxCount exceeds the loaded count, it posts
 * addRun once; isProgress then stays true until code outside this class clears it. Clicks report
 * the ad's data index to OnCallbackEvn.onClickIdx, and after a click no new listeners are
 * attached, though existing ones stay.
 */
package com.selnolio.lpmobilead;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolio.lpmobilead.item.DataForm;
import com.selnolio.lpmobilead.item.DataItem;
import com.selnolio.lpmobilead.util.OnCallbackEvn;
import com.selnolio.lpmobilead.util.ResizeViews;
import com.selnolio.lpmobilead.util.RoundedTransformation;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

// Custom Adapter Class
final class LPAdListAdapter extends BaseAdapter {

	/**
	 * Data index, not list position, of the ad whose spinner is shown. The value -1 matches no
	 * index, so every spinner is hidden.
	 */
	private int mSelectedIndex=-1;
	/**
	 * Total number of ads available. While it exceeds the loaded count, drawing the last row
	 * requests another page.
	 */
	private int mMaxCount=0;
	/**
	 * Passed with mRewardUnit to DataItem.getPointDesc to build each ad's points text.
	 */
	private String mRewardName;
	private String mRewardUnit;
	/**
	 * Cleared by the first click. Rows bound after that get no new click listener, but listeners
	 * already attached keep firing.
	 */
	public boolean isClick=true;
	/**
	 * Set when a page request is posted. It blocks further posts until code outside this class
	 * sets it back to false.
	 */
	public boolean isProgress=false;
	
	/**
	 * The caller's own list, held by reference. Items the caller adds to it are counted by the
	 * next getCount call.
	 */
	private final ArrayList<DataItem> mDataList;
	private final Context mCtx;
	/**
	 * Layout resource inflated once per ad cell, so a multi-column row inflates it columnsPerRow
	 * times.
	 */
	private final int mResource;
	private OnCallbackEvn mOnCallbackEvn;
	/**
	 * Posted to the main handler when the last row is drawn while more ads remain.
	 */
	private Runnable addRun;
	/**
	 * The view getView builds or reuses and then returns.
	 */
	private View itemView=null;
	
	public int getSelectedIndex() {        	
	    return mSelectedIndex;
	}
	public void setSelectedIndex(int index) {
		mSelectedIndex = index;
	}
	public int getMaxCount() {
		return mMaxCount;
	}
	public void setMaxCount(int value) {
		this.mMaxCount = value;
	}
	public String getRewardName() {
		return mRewardName;
	}
	public void setRewardName(String rewardName) {
		this.mRewardName = rewardName;
	}
	public String getRewardUnit() {
		return mRewardUnit;
	}
	public void setRewardUnit(String rewardUnit) {
		this.mRewardUnit = rewardUnit;
	}
	public int getListSize(){
		return mDataList.size();
	}
	private boolean isRun(){
		// True while fewer ads are loaded than mMaxCount. For example, 20 loaded of 35 still
		// allows another page.
		return mMaxCount > getListSize();
	}
	public void setLastPageRun(Runnable run){
		addRun = run;
	}
	public void setOnCallbackEvn(OnCallbackEvn callbackEvn) {
		mOnCallbackEvn = callbackEvn;
	}
	
    // We're overriding the default constructor to pass it some data
    public LPAdListAdapter(Context context, int textViewResourceId, ArrayList<DataItem> objects) {
        // The adapter is dependent on three things: data source, context and layout for row
        this.mCtx = context;
        this.mDataList = objects;
        this.mResource = textViewResourceId;
    }

    // The overriden method that will be called by the list view once it instantiates
    // our adapter. We will write code that defines the layout for each row in the
    // lsit view.
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
    	// Only the final list row triggers paging. With 10 ads in 2 columns, getCount is 5, so
    	// position 4 does.
    	if(position == getCount()-1){
    		if(isRun() && !isProgress){
    			// Setting the flag before posting stops repeated redraws of the last row from
    			// posting the runnable again while the page loads.
    			isProgress = true;
    			// Posting defers the runnable until after this getView call returns, instead of
    			// running it in the middle of layout.
    			new Handler().post(addRun);
    		}
    	}
    	
    	// One transformation instance, shared by every thumbnail load in this call.
    	RoundedTransformation transForm = new RoundedTransformation(10, 0);
    	
    	// Number of ad cells per list row. getCount divides by it, so it must be at least 1.
    	int rowEa = AdListView.lPLayout.adList.columnsPerRow;
    	
        View rowView;
        ViewHolder   holder;
        
        if( convertView != null  ){
        	// A recycled view without the title id is not an ad row built here, so it is dropped
        	// and a fresh row is built.
        	if(convertView.findViewById(AdListView.lPLayout.adList.adItem.idTitle) == null){
        		convertView = null ;
        	}
        }
        
        // Check to see if row is available
        if (convertView == null) {
            
            // instantiate holder object
        	holder = new ViewHolder();
            
            // Get the layout inflater and inflate the layout for each row
            LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // This first inflated cell is the whole row in single-column mode, and the first cell
            // in multi-column mode.
            rowView = inflater.inflate(mResource,null);
            
            // get list item layout item ids List
            // Display style list
            LPLayout.AdList.AdItem adItem = AdListView.lPLayout.adList.adItem;
                    	            
            // Set Default
            DataForm.setTextView(rowView, adItem.idAdType, LPStyle.AdList.AdItem.AdType.backgroundColor, LPStyle.AdList.AdItem.AdType.background, LPStyle.AdList.AdItem.AdType.textColor, LPStyle.AdList.AdItem.AdType.textSize);
            // Applies the configured colours, backgrounds and text sizes to each text view before
            // any data is bound.
            DataForm.setTextView(rowView, adItem.idTitle, LPStyle.AdList.AdItem.Title.backgroundColor, LPStyle.AdList.AdItem.Title.background, LPStyle.AdList.AdItem.Title.textColor, LPStyle.AdList.AdItem.Title.textSize);
            DataForm.setTextView(rowView, adItem.idDesc, LPStyle.AdList.AdItem.Desc.backgroundColor, LPStyle.AdList.AdItem.Desc.background, LPStyle.AdList.AdItem.Desc.textColor, LPStyle.AdList.AdItem.Desc.textSize);
            DataForm.setTextView(rowView, adItem.idPoints, LPStyle.AdList.AdItem.Points.backgroundColor, LPStyle.AdList.AdItem.Points.background, LPStyle.AdList.AdItem.Points.textColor, LPStyle.AdList.AdItem.Points.textSize);
            
            DataForm.setView(rowView, adItem.idDividerLine, LPStyle.AdList.dividerBackgroundColor, LPStyle.AdList.dividerBackground);
            DataForm.setView(rowView, LPStyle.AdList.AdItem.backgroundColor, LPStyle.AdList.AdItem.background);
            
            // Divider Height Change
            int add_H_Size=0;
            // The value -100 marks the divider height as unset. Only an explicit height is
            // applied, and that same height is added to each multi-column cell's height.
            if(LPStyle.AdList.dividerHeight != -100){
            	View tempV =rowView.findViewById(adItem.idDividerLine);
            	if(tempV != null){
            		tempV.getLayoutParams().height = LPStyle.AdList.dividerHeight;
            		add_H_Size = LPStyle.AdList.dividerHeight;
            	}
            }
            
            // one layout
            if(rowEa > 1){
            	// A horizontal container that holds the row's cells side by side.
            	itemView = new LinearLayout(mCtx);
            	((LinearLayout) itemView).setOrientation(LinearLayout.HORIZONTAL);
                
            	// Each pass adds the current cell and records its holder. Every pass except the
            	// last inflates the next cell, so the cell inflated above is reused and exactly
            	// rowEa cells result.
            	for(int i=0; i<rowEa; i++) {
            		// MATCH_PARENT width with an equal weight of 1 splits the row evenly. The
            		// height is the configured item height plus the divider height.
            		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AdListView.lPLayout.adList.adItem.height + add_H_Size);
            		llp.weight = (float) 1.0;
            		((LinearLayout) itemView).addView(rowView, llp);
            		
            		RowHolder rowHolder = new RowHolder();
	            	rowHolder.image = (ImageView) rowView.findViewById(AdListView.lPLayout.adList.adItem.idThumbnail);
	                rowHolder.tvTitle = (TextView) rowView.findViewById(AdListView.lPLayout.adList.adItem.idTitle);
	                rowHolder.tvDesc = (TextView) rowView.findViewById(AdListView.lPLayout.adList.adItem.idDesc);
	                rowHolder.tvAdType = (TextView) rowView.findViewById(AdListView.lPLayout.adList.adItem.idAdType);
	                rowHolder.tvPoints = (TextView) rowView.findViewById(AdListView.lPLayout.adList.adItem.idPoints);
	                // The spinner id comes from the SDK's own resources, not from lPLayout, so
	                // every item layout must contain that view.
	                rowHolder.ivProgress = (ImageView) rowView.findViewById(R.id.ivspinnerImageView);
	                
	                // No background colour is set here, and the configured spinner drawable is
	                // applied. getView later casts that background to AnimationDrawable.
	                DataForm.setView(rowHolder.ivProgress, -100, LPStyle.AdList.spinnerRes);
	                
	                rowHolder.view = rowView;
	                
	                // Holders are stored in the same left-to-right order as the cells, so rowList
	                // index i matches column i.
	                holder.rowList.add(rowHolder);
	                
	                if(rowEa > i+1){ // not last
	                	// Inflated with the parent only for its layout parameters and not attached
	                	// to it, because it is added to the row container on the next pass.
	                	rowView = inflater.inflate(mResource,parent,false);
	                	
	                	// Set Default
	                    DataForm.setTextView(rowView, adItem.idAdType, LPStyle.AdList.AdItem.AdType.backgroundColor, LPStyle.AdList.AdItem.AdType.background, LPStyle.AdList.AdItem.AdType.textColor, LPStyle.AdList.AdItem.AdType.textSize);
	                    DataForm.setTextView(rowView, adItem.idTitle, LPStyle.AdList.AdItem.Title.backgroundColor, LPStyle.AdList.AdItem.Title.background, LPStyle.AdList.AdItem.Title.textColor, LPStyle.AdList.AdItem.Title.textSize);
	                    DataForm.setTextView(rowView, adItem.idDesc, LPStyle.AdList.AdItem.Desc.backgroundColor, LPStyle.AdList.AdItem.Desc.background, LPStyle.AdList.AdItem.Desc.textColor, LPStyle.AdList.AdItem.Desc.textSize);
	                    DataForm.setTextView(rowView, adItem.idPoints, LPStyle.AdList.AdItem.Points.backgroundColor, LPStyle.AdList.AdItem.Points.background, LPStyle.AdList.AdItem.Points.textColor, LPStyle.AdList.AdItem.Points.textSize);
	                    
	                    DataForm.setView(rowView, adItem.idDividerLine, LPStyle.AdList.dividerBackgroundColor, LPStyle.AdList.dividerBackground);
	                    DataForm.setView(rowView, LPStyle.AdList.AdItem.backgroundColor, LPStyle.AdList.AdItem.background);
	                    
	                    View tempV =rowView.findViewById(adItem.idDividerLine);
	                    if(tempV != null){
	                    	if(LPStyle.AdList.dividerHeight != -100){
	                    		tempV.getLayoutParams().height = LPStyle.AdList.dividerHeight;
	                    	}
	                    	// Negative heights, including MATCH_PARENT (-1) and WRAP_CONTENT (-2),
	                    	// are raised to 1 pixel, so the divider keeps a fixed, visible height.
	                    	if(tempV.getLayoutParams().height < 1){
	                    		tempV.getLayoutParams().height = 1;
	                    	}
	                    }
	                    
	                            		
	                }
            	}
            
            	// The row goes through ResizeViews, and the view it returns, not the original,
            	// becomes the row.
            	itemView = ResizeViews.resizeViews(itemView);
            	convertView = itemView;
            	
                // Set the El1 holder into the tag of the row view
            	convertView.setTag(holder);
            	
            // single layout
            }else{
            	// In single-column mode the inflated cell itself is the row.
            	itemView = rowView;
            	
            	itemView = ResizeViews.resizeViews(itemView);
            	convertView = itemView;
            	
            	// find views for that row
            	holder.image = (ImageView) rowView.findViewById(AdListView.lPLayout.adList.adItem.idThumbnail);
                holder.tvTitle = (TextView) rowView.findViewById(AdListView.lPLayout.adList.adItem.idTitle);
                holder.tvDesc = (TextView) rowView.findViewById(AdListView.lPLayout.adList.adItem.idDesc);
                holder.tvAdType = (TextView) rowView.findViewById(AdListView.lPLayout.adList.adItem.idAdType);
                holder.tvPoints = (TextView) rowView.findViewById(AdListView.lPLayout.adList.adItem.idPoints);
                holder.ivProgress = (ImageView) rowView.findViewById(R.id.ivspinnerImageView);
                
                DataForm.setView(holder.ivProgress, -100, LPStyle.AdList.spinnerRes);
                
                // The configured divider height was already applied above, so this only raises
                // heights below 1, such as MATCH_PARENT or WRAP_CONTENT, to 1 pixel.
                View tempV =rowView.findViewById(adItem.idDividerLine);
                if(tempV != null){
                	if(tempV.getLayoutParams().height < 1){
                		tempV.getLayoutParams().height = 1;
                	}
                }
                
                // This view receives the click listener during binding.
                holder.view = rowView;
                
                // Set the El1 holder into the tag of the row view
                convertView.setTag(holder);
            }            
            
        }else{
            // Get the EL1 view holder from the tag
        	
            // Set Default
            LPLayout.AdList.AdItem adItem = AdListView.lPLayout.adList.adItem;
            // A reused row is restyled on every bind. findViewById returns the first matching
            // descendant, so in a multi-column row these calls reach the first cell.
            DataForm.setTextView(convertView, adItem.idAdType, LPStyle.AdList.AdItem.AdType.backgroundColor, LPStyle.AdList.AdItem.AdType.background, LPStyle.AdList.AdItem.AdType.textColor, LPStyle.AdList.AdItem.AdType.textSize);
            DataForm.setTextView(convertView, adItem.idTitle, LPStyle.AdList.AdItem.Title.backgroundColor, LPStyle.AdList.AdItem.Title.background, LPStyle.AdList.AdItem.Title.textColor, LPStyle.AdList.AdItem.Title.textSize);
            DataForm.setTextView(convertView, adItem.idDesc, LPStyle.AdList.AdItem.Desc.backgroundColor, LPStyle.AdList.AdItem.Desc.background, LPStyle.AdList.AdItem.Desc.textColor, LPStyle.AdList.AdItem.Desc.textSize);
            DataForm.setTextView(convertView, adItem.idPoints, LPStyle.AdList.AdItem.Points.backgroundColor, LPStyle.AdList.AdItem.Points.background, LPStyle.AdList.AdItem.Points.textColor, LPStyle.AdList.AdItem.Points.textSize);
            DataForm.setView     (convertView, adItem.idDividerLine, LPStyle.AdList.dividerBackgroundColor, LPStyle.AdList.dividerBackground);
            if(LPStyle.AdList.dividerHeight != -100){
            	View tempV =convertView.findViewById(adItem.idDividerLine);
            	if(tempV != null){
            		// When the divider height is set, it is applied again to the reused view.
            		tempV.getLayoutParams().height = LPStyle.AdList.dividerHeight;
            	}
            }
            
            itemView = convertView;
            // The holder stored as the tag when the row was first built, so the child views are
            // not looked up again.
            holder = (ViewHolder) convertView.getTag();
        }
        
        
        if(rowEa > 1){
        	for (int i = 0; i < rowEa; i++) {
        		// With 3 columns, position 2 covers data indexes 6, 7 and 8.
        		int idx = (position*rowEa) + i;
	        	// getItem returns null past the end of the list. With 7 ads, that row shows only
	        	// index 6.
	        	DataItem dataItem = getItem( idx );
	        	// Cells past the last ad stay empty, also in a recycled row.
	        	holder.rowList.get(i).view.setVisibility(dataItem != null ? View.VISIBLE : View.INVISIBLE);
	        	if(dataItem != null){
	        		RowHolder rowHolder = holder.rowList.get(i);
		        	
		        	// Element 1
		            rowHolder.tvTitle.setText(dataItem.getTitle());
		            
		            // Element 2
		            rowHolder.tvDesc.setText(dataItem.getDesc());
		        
		            // Element 3
		            rowHolder.tvAdType.setText(dataItem.getAdTypeName());
		            
		            // Element 4
		            if(rowHolder.ivProgress != null){
		            	// The spinner compares against the data index, so only the selected ad's
		            	// cell animates.
		            	if( mSelectedIndex == idx ){
		             		   rowHolder.ivProgress.setVisibility(View.VISIBLE);
		             		   // Relies on the spinner drawable set at build time being an
		             		   // AnimationDrawable.
		             		   AnimationDrawable frameAnimation = (AnimationDrawable) rowHolder.ivProgress.getBackground();
		                       frameAnimation.start();
		             	   }else{
		             		   rowHolder.ivProgress.setVisibility(View.INVISIBLE);
		             	   }
		            }
		            
		            // Element 5
		            if(rowHolder.tvPoints != null){
		            	// Skipped when the item layout has no points view.
		            	rowHolder.tvPoints.setText(dataItem.getPointDesc(mRewardName, mRewardUnit));
		            }
		            
		            // The thumbnail is loaded as a square whose side is the image view's layout
		            // width.
		            int resizew = rowHolder.image.getLayoutParams().width;
		            // The request is tagged with the context, so every load from this screen can
		            // be paused or cancelled as a group. The no_image drawable covers both loading
		            // and failure.
		            Picasso.with(mCtx).load( dataItem.getImageUrl() ).error(R.drawable.no_image).resize(resizew, resizew).centerInside().tag(mCtx).transform(transForm).placeholder(R.drawable.no_image).into(rowHolder.image);
		            
		            if (isClick) {
		            	// The index is copied into a final local so the listener captures this
		            	// cell's index.
		            	final int finalIdx = idx;
		            	rowHolder.view.setOnClickListener(new View.OnClickListener() {
	            			@Override
							public void onClick(View v) {
	            				isClick = false;
	            				// The callback must be set before a click, because it is called
	            				// without a null check.
	            				mOnCallbackEvn.onClickIdx(finalIdx);
							}
	            		});	
		            }
	        	}
        	}
        }else{
        	
        	// In single-column mode the position is always below the list size, so the item is
        	// never null here.
        	DataItem dataItem = getItem( position );
        	
        	// Element 1
            holder.tvTitle.setText(dataItem.getTitle());
            
            // Element 2
            holder.tvDesc.setText(dataItem.getDesc());
        
            // Element 3
            holder.tvAdType.setText(dataItem.getAdTypeName());
            
            // Element 4
            if(holder.tvPoints != null){
            	holder.tvPoints.setText(dataItem.getPointDesc(mRewardName, mRewardUnit));
            }
            
            // The side of the square the thumbnail is resized to.
            int resizeW = holder.image.getLayoutParams().width;
            
            // Element 5
            Picasso.with(mCtx).load(dataItem.getImageUrl()).error(R.drawable.no_image).resize(resizeW, resizeW).centerInside().tag(mCtx).transform(transForm).placeholder(R.drawable.no_image).into(holder.image);
            
            if(isClick){
            	// 각각의 뷰에 이벤트 리스너를 붙이자
	            holder.view.setOnClickListener(new View.OnClickListener() {
	    			@Override
					public void onClick(View v) {
	    				// Turns off listener attachment for rows bound after this click.
	    				isClick = false;
	    				
	    				// With one column, the list position equals the data index.
	    				mOnCallbackEvn.onClickIdx(position);
	    			}
	    		});
            }
            
            // Element 5
            if(holder.ivProgress != null){
            	// The same spinner rule as in multi-column mode, with the position serving as the
            	// data index.
            	if( mSelectedIndex == position ){
	        		   holder.ivProgress.setVisibility(View.VISIBLE);
	        		   AnimationDrawable frameAnimation = (AnimationDrawable) holder.ivProgress.getBackground();
	                   frameAnimation.start();
	        	   }else{
	        		   holder.ivProgress.setVisibility(View.INVISIBLE);
	        	   }
            }
        }
        
        // Returns the built or reused row, after any ResizeViews wrapping.
        return itemView;
    }
    
    /**
     * Stored as each row's tag. In single-column mode its view fields are filled. In multi-column
     * mode only rowList is filled, with one RowHolder per cell.
     */
    static class ViewHolder {
    	View view;
    	ImageView image;
    	ImageView ivProgress;
    	TextView  tvTitle;
    	TextView  tvDesc;
    	TextView  tvAdType;
    	TextView  tvPoints;
    	ArrayList<RowHolder> rowList = new ArrayList<RowHolder>();
    }
    
    /**
     * Child views of one cell in a multi-column row, kept in ViewHolder.rowList.
     */
    class RowHolder {
    	View view;
    	ImageView image;
    	ImageView ivProgress;
    	TextView  tvTitle;
    	TextView  tvDesc;
    	TextView  tvAdType;
    	TextView  tvPoints;
    }
    
    @Override
    public int getCount() {
        
    	// The row count is the number of ads divided by the columns, rounded up.
    	int rowEa = AdListView.lPLayout.adList.columnsPerRow;
    	int listSize = getListSize();
    	// With 10 ads in 3 columns, this is 3 + 1 = 4 rows. With 9 ads, it is exactly 3.
    	return (listSize/rowEa) + ((listSize%rowEa==0)?0:1);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable when ads are added before it.
        return position;
    }
    
    @Override
    public DataItem getItem(int position) {
    	// Returns null for any index past the end, which leaves the trailing cells of the last row
    	// empty.
    	return mDataList.size() > position ? mDataList.get(position) : null;
    }
}
