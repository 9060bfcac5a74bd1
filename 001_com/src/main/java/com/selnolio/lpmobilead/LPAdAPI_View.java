/*
 * Sends requests to the ad SDK server and hands the JSON replies to subclasses and one-shot
 * callbacks. The sendTask_ and getTask_ methods build parameter maps, and sendTask maps a command
 * number to an endpoint. sendRequestWithParams runs one AsyncTask at a time, cancelling the
 * previous one, and delivers each result to mCallbackResult and then receiveResponse. The join,
 * CPI and inquiry requests join URL-encoded key=value pairs, AES-encrypt them with the static
 * mSessionKey and send them as "ev", with only ver and media_id in clear. The static identity
 * fields are shared by every instance.
 */
package com.selnolio.lpmobilead;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import com.selnolio.lpmobilead.util.AndroidCryptAES;
import com.selnolio.lpmobilead.util.CallbackResult;
import com.selnolio.lpmobilead.util.DataCoding;
import com.selnolio.lpmobilead.util.DeviceInfo;
import com.selnolio.lpmobilead.util.HostAPI;
import com.selnolio.lpmobilead.util.LPAlert;
import com.selnolio.lpmobilead.util.NetworkCheck;
import com.selnolio.lpmobilead.util.ResizeViews;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LPAdAPI_View extends FrameLayout implements OnClickListener {
	public Context mCtx;

	/**
	 * The status passed by the one-argument receiveResponse, used for every reply from this class.
	 */
	final private int API_STATUS = -1;

	/**
	 * Static, so every instance sends the same identity; the string fields start empty and ADID
	 * starts null.
	 */
	public static String ADID = null;
	protected static final String mAPIVersion = "1.7";
	protected final static String mSDKVersion = "1.62.146";
	protected static String mMediaId = "";
	protected static String mSessionKey = "";
	protected static String mUserId = "";
	protected static String mMediaData = "";
	protected static String mRewardType = "";
	/**
	 * Fires at most once and is cleared after delivery; a new getTask_ call overwrites a callback
	 * still pending.
	 */
	CallbackResult mCallbackResult = null;

	/**
	 * Holds only the latest task, so releaseCommTask can cancel it.
	 */
	private AsyncTask<Void, Integer, JSONObject> mCommTask;

	public LPAdAPI_View(final Context context) {
		super(context);
		ResizeViews.setCtx(context);
		mCtx = context;
	}

	public void Dismiss() {
		releaseCommTask();
	}

	protected void sendRequestWithParams(final String apiUrl,
			final Map<String, String> map) {

		// Cancelling with cancel(true) stops the old task's onPostExecute from running, so only
		// the newest request reports back.
		releaseCommTask();

		mCommTask = new AsyncTask<Void, Integer, JSONObject>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				if (URL_AD_LIST.equals(apiUrl)) {

				}

			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				// When offline, null is returned without touching the network, and onPostExecute
				// handles it as a failure.
				if (!NetworkCheck.isOnline(mCtx)) {
					return null;
				}

				HostAPI mHostAPI = new HostAPI();

				// The inquiry endpoint uses POST; the other endpoints use GET with the map as
				// parameters.
				if (apiUrl.equals(URL_USER_INQUIRY))
					return mHostAPI.sendJSONHttpPost(apiUrl, map);
				else
					return mHostAPI.requestJSONHttpGet(apiUrl, map);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				super.onPostExecute(result);

				// On failure the callback and receiveResponse still get the (usually null) result
				// before the alert, so waiting callers are not left hanging.
				if (NetworkCheck.isOnline(mCtx) == false || result == null) {
					if (mCallbackResult != null) {
						mCallbackResult.result(result);
						mCallbackResult = null;
					}

					receiveResponse(result);
					LPAlert.show(mCtx, "네트워크 통신 에러", "서버로부터 응답을 받지 못했습니다.");
					return;
				}

				// The callback runs before receiveResponse and is cleared so a later reply cannot
				// reuse it.
				if (mCallbackResult != null) {
					mCallbackResult.result(result);
					mCallbackResult = null;
				}

				receiveResponse(result);

			}
		}.execute();
	}

	protected String getDeviceModel() {
		return Build.MODEL;
	}

	protected String getDeviceKey() {
		String deviceKey;

		// The context must be an Activity because of this cast; the key is the telephony device
		// id.
		final TelephonyManager telephonyManager = (TelephonyManager) ((Activity) mCtx)
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceKey = telephonyManager.getDeviceId();

		return deviceKey;
	}

	protected static final String HTTP_URL_BASE = "http://point.adsdk.example/sdk/service";
	protected static final String HTTPS_URL_BASE = "https://point.adsdk.example/sdk/service";

	/**
	 * Every endpoint is built from the HTTPS base.
	 */
	protected static final String URL_AD_LIST = HTTPS_URL_BASE + "/"
			+ "adlist.php";
	protected static final String URL_AD_JOIN = HTTPS_URL_BASE + "/"
			+ "adjoin.php";
	protected static final String URL_AD_CPI_COMPLETE = HTTPS_URL_BASE + "/"
			+ "adcpicomplete.php";
	protected static final String URL_AD_PUBLISH_STATE = HTTPS_URL_BASE + "/"
			+ "adpublishstate.php";
	protected static final String URL_USER_INQUIRY = HTTPS_URL_BASE + "/"
			+ "userqna.php";

	protected static final int API_CMD_AD_LIST = 1;
	protected static final int API_CMD_AD_JOIN = 2;
	protected static final int API_CMD_AD_CPI_COMPLETE = 3;
	protected static final int API_CMD_USER_INQUIRY = 4;

	protected void releaseCommTask() {
		if (mCommTask != null) {
			mCommTask.cancel(true);
			mCommTask = null;
		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * A command number outside 1 to 4 matches no case and sends nothing.
	 */
	public void sendTask(int apiCmd, Map<String, String> map) {
		switch (apiCmd) {
		case API_CMD_AD_LIST:
			sendRequestWithParams(URL_AD_LIST, map);
			break;

		case API_CMD_AD_JOIN:
			sendRequestWithParams(URL_AD_JOIN, map);
			break;

		case API_CMD_AD_CPI_COMPLETE:
			sendRequestWithParams(URL_AD_CPI_COMPLETE, map);
			break;

		case API_CMD_USER_INQUIRY:
			sendRequestWithParams(URL_USER_INQUIRY, map);
			break;
		}
	}

	private void receiveResponse(final JSONObject json) {
		receiveResponse(API_STATUS, json);
	}

	protected void receiveResponse(final int apiStatus, final JSONObject json) {

	}

	public void sendTask_AD_LIST(int sort, int startPage) {
		// Defaults to 20 items per page, so sendTask_AD_LIST(1, 0) sends page_count "20", sort
		// "1", start "0".
		sendTask_AD_LIST(sort, startPage, 20);
	}

	public void sendTask_AD_LIST(int sort, int startPage,
			int count) {

		final Map<String, String> map = new HashMap<String, String>();
		map.put("page_count", count + "");
		// Every value is sent as a string, and "os" is always "a".
		map.put("os", "a");
		map.put("sort", sort + "");
		map.put("start", startPage + "");
		map.put("ver", mAPIVersion);

		map.put("media_id", mMediaId);
		sendTask(API_CMD_AD_LIST, map);
	}

	public void getTask_LinkUrl(String c_id,
			CallbackResult callbackResult) {

		// Every value except aux_id passes through DataCoding.getEncodeUtf8 before being joined.
		String data = "c_id=" + DataCoding.getEncodeUtf8(c_id);
		data += "&adid=" + DataCoding.getEncodeUtf8(ADID);
		data += "&aux_id=" + DeviceInfo.getAUXID(mCtx);
		data += "&duid=" + DataCoding.getEncodeUtf8(DeviceInfo.getDUID(mCtx));
		data += "&media_uid=" + DataCoding.getEncodeUtf8(mUserId);
		data += "&media_data=" + DataCoding.getEncodeUtf8(mMediaData);

		// The whole query string is encrypted with the session key, so only ver, ev and media_id
		// travel as separate parameters.
		String ev = AndroidCryptAES.encrypt(data, mSessionKey);

		Map<String, String> param = new HashMap<String, String>();
		param.put("ver", mAPIVersion);
		param.put("ev", ev);
		param.put("media_id", mMediaId);

		// Set before sendTask, so the reply to this request reaches this callback.
		mCallbackResult = callbackResult;

		sendTask(API_CMD_AD_JOIN, param);
	}

	public void getTask_AdCPIcomplete(String c_id,
			CallbackResult callbackResult) {

		String data = "c_id=" + DataCoding.getEncodeUtf8(c_id);
		data += "&adid=" + DataCoding.getEncodeUtf8(ADID);
		data += "&aux_id=" + DeviceInfo.getAUXID(mCtx);
		data += "&duid=" + DataCoding.getEncodeUtf8(DeviceInfo.getDUID(mCtx));
		data += "&media_uid=" + DataCoding.getEncodeUtf8(mUserId);
		data += "&media_data=" + DataCoding.getEncodeUtf8(mMediaData);

		String ev = AndroidCryptAES.encrypt(data, mSessionKey);

		Map<String, String> param = new HashMap<String, String>();
		param.put("ver", mAPIVersion);
		param.put("ev", ev);
		param.put("media_id", mMediaId);

		mCallbackResult = callbackResult;

		sendTask(API_CMD_AD_CPI_COMPLETE, param);
	}

	public void getTask_UserInquiry(Map<String, String> subMap) {

		String data = "adid=" + DataCoding.getEncodeUtf8(ADID);
		data += "&aux_id=" + DeviceInfo.getAUXID(mCtx);
		data += "&duid=" + DataCoding.getEncodeUtf8(DeviceInfo.getDUID(mCtx));
		data += "&media_uid=" + DataCoding.getEncodeUtf8(mUserId);
		data += "&media_data=" + DataCoding.getEncodeUtf8(mMediaData);

		String key, value;
		// Caller entries are appended after the fixed fields in HashMap order; only the values are
		// URL-encoded, not the keys.
		final Iterator<String> iter = subMap.keySet().iterator();
		while (iter.hasNext()) {
			key = iter.next();
			value = subMap.get(key);
			data += "&" + key + "=" + DataCoding.getEncodeUtf8(value);
		}

		final String ev = AndroidCryptAES.encrypt(data, mSessionKey);
		final Map<String, String> param = new HashMap<String, String>();
		param.put("ver", mAPIVersion);
		// Only the inquiry request also carries the SDK version.
		param.put("sdk_ver", mSDKVersion);
		param.put("ev", ev);
		param.put("media_id", mMediaId);

		sendTask(API_CMD_USER_INQUIRY, param);

	}

}
