/*
 * Static entry point that stores session values in LPAdAPI_View's static fields and opens the ad
 * list as an activity, a dialog or an embeddable view. It also queries the publish state for the
 * configured media id. queryPublishState runs in a single AsyncTask slot: each call cancels the
 * previous task, and AsyncTask does not deliver a cancelled task's result to onPostExecute. A
 * successful JSON reply is flattened into a string map and passed to the callback on the main
 * thread. onDestroy cancels any pending query.
 */
package com.selnolio.lpmobilead;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.selnolio.lpmobilead.util.HostAPI;
import com.selnolio.lpmobilead.util.LPAlert;
import com.selnolio.lpmobilead.util.LPLog;
import com.selnolio.lpmobilead.util.LPServiceCallback;
import com.selnolio.lpmobilead.util.NetworkCheck;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LPSession {
	
	public static String getSdkVersion(){
		// Reported as a fixed string, and not used in any request built here.
		return "1.62.146";
	}

	public static String getApiVersion(){
		// Sent as the "ver" parameter of the publish-state query.
		return "1.7";
	}
	
	public static void setSessionKey(String sesKey) {
		LPAdAPI_View.mSessionKey = sesKey;
	}

	public static void setUserId(String userId) {
		LPAdAPI_View.mUserId = userId;
	}
	
	public static void setMediaId(String mediaId){
		// Required by queryPublishState, which does nothing until it is set to a non-empty value.
		LPAdAPI_View.mMediaId = mediaId;
	}
	
	public static void setMediaData(String mediaData){
		LPAdAPI_View.mMediaData = mediaData;
	}
	
	public static void setDebugMode(boolean debugMode){
		// Changes the static LPLog flag for every class that uses it.
		LPLog.DEBUG = debugMode;
	}

	public static void showAdList(Context ctx){
		// Opens the list with no title.
		showAdList(ctx, null);
	}
	
	public static void showAdList(Context ctx, String szTitle){
		showAdList(ctx, szTitle, null);
	}
	
	/**
	 * This method is not allow.
	 * @param ctx
	 * @param szTitle
	 * @param lpLayout
	 */
	private static void showAdList(Context ctx, String szTitle, LPLayout lpLayout){
		Intent it = new Intent(ctx, AdListActivity.class);
		// If an AdListActivity is already in the task, the activities above it are cleared instead
		// of a second one being stacked.
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.putExtra("title", szTitle);
		
		// style
		AdListView.lPLayout = lpLayout;
		
		ctx.startActivity(it);
	}
	
	/**
	 * Popup a message of listed AD.
	 * @param ctx
	 * @param szTitle
	 */
	public static void popupAdList(Context ctx, String szTitle) {
		// Clears any layout left by an earlier call before the dialog is built.
		AdListView.lPLayout = null;
		
		new AdListDialog(ctx, szTitle).show();
	}
	
	/**
	 * Create ad list view instance
	 * and Dynamically view.addView(View v).
	 * @param ctx
	 * @return
	 */
	public static AdListView createAdListView(Context ctx){
		AdListView.lPLayout = null;
		
		AdListView adListView = new AdListView(ctx);
		
		return adListView;
	}
	
	/**
	 * Release service instances
	 */
	public static void onDestroy(){
		releaseCommTask();
	}
	/**
	 * The single task slot shared by every query call.
	 */
	private static AsyncTask<Void, Integer, JSONObject> mCommTask = null;
	/**
	 * 공통 쓰레드 리소스 해제
	 */
	private static void releaseCommTask(){
		if(mCommTask != null){
			// Cancelling with true also interrupts the background thread if it is running.
			mCommTask.cancel(true);
			mCommTask = null;
		}
	}

	public static void queryPublishState(final android.content.Context context, final LPServiceCallback callback) {
		// Cancels any earlier query first, so only the latest call can deliver a result.
		releaseCommTask();

		// equals is called on mMediaId, so it must be non-null. An empty id logs an error and
		// returns without calling the callback.
		if(LPAdAPI_View.mMediaId.equals("")){
			LPLog.e("LPSession.setMediaId(String mediaId) must be called");
			return; 
		}

		mCommTask = new AsyncTask<Void, Integer, JSONObject>(){
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	        }

	        @Override
	        protected JSONObject doInBackground(Void... unused) {
	            // We defined the API we need to call
	        	JSONObject result = null;
	        	// When offline, no request is sent and the result stays null.
	        	if(NetworkCheck.isOnline(context)){
	        		HostAPI hostAPI = new HostAPI();
		    		Map<String, String> getParams = new HashMap<String, String>();
		    		getParams.put("ver" , LPSession.getApiVersion());
		    		getParams.put("media_id" , LPAdAPI_View.mMediaId);
		    		// Sends a GET with the API version and media id as parameters.
		    		result = hostAPI.requestJSONHttpGet(LPAdAPI_View.URL_AD_PUBLISH_STATE, getParams);
		        }
	        	return result;
	        }

			/**
	         * Once the request is complete, we get a JSONObject back
	         * and passed to this method
	         */
	        @Override
	        protected void onPostExecute(JSONObject result) {
	            super.onPostExecute(result);
	            
	            // Both an offline device and a null reply show an error alert, and the callback is
	            // not called.
	            if(!NetworkCheck.isOnline(context) || result == null){
					LPAlert.show(context, "네트워크 통신 에러", "서버로부터 응답을 받지 못했습니다.");
					return;
				}
	            
	            Map<String, String> map = new HashMap<String, String>();
	            
	            // Only top-level keys are copied. getString turns non-string values into their
	            // text form.
	            Iterator<String> iter = result.keys();
                while (iter.hasNext()) {
                	String key = iter.next();
                	String value="";
					try {
						value = result.getString(key);
						// The reward_yn value is also stored globally as the reward type, before
						// the callback runs.
						if(key.equals("reward_yn")){
							LPAdAPI_View.mRewardType = value;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
                	
                	map.put(key, value);
                }
                
	            // Runs on the main thread with the flattened reply.
	            callback.onReturn(context, map);
	        }
	    }.execute();
	}
}
