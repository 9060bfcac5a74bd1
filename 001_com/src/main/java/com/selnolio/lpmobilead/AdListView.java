/*
 * Builds a scrollable ad list view that loads ads from the server page by page and walks the user
 * through joining an ad. The constructor fills missing layout ids in the shared static LPLayout,
 * inflates and styles the list, checks the session values, and then requests page 1 for the
 * current menu tab. receiveResponse appends parsed DataItems to mDataList, which the adapter shows
 * directly. Reaching the last row asks for the next page, and a tab click clears the list and
 * reloads it. Tapping an ad fetches its link and opens AdDetailDialog, which sends the user to the
 * market URL and can later report the install through getTask_AdCPIcomplete.
 */
package com.selnolio.lpmobilead;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.selnolio.lpmobilead.item.DataForm;
import com.selnolio.lpmobilead.item.DataItem;
import com.selnolio.lpmobilead.util.CallbackResult;
import com.selnolio.lpmobilead.util.DeviceInfo;
import com.selnolio.lpmobilead.util.JsonDataCheck;
import com.selnolio.lpmobilead.util.LPAlert;
import com.selnolio.lpmobilead.util.LPLog;
import com.selnolio.lpmobilead.util.OnCallbackEvn;
import com.selnolio.lpmobilead.util.ResizeViews;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * mCtx, the session fields (mMediaId, mSessionKey, mUserId, mRewardType, mMediaData), ADID and the
 * request helpers are not declared here, so they come from LPAdAPI_View.
 */
public class AdListView extends LPAdAPI_View {

    // View
    public static LPLayout lPLayout = null;

    /**
     * Non-null exactly while the spinner row is attached as the list footer; the show and hide
     * methods use it as their guard so the footer is never added twice.
     */
    View mFooterView;
    ListView mListView;

    // Instance
    ArrayList<DataItem> mDataList = new ArrayList<>();
    LPAdListAdapter adapter;
    /**
     * 0 to 3 for idMenu1 to idMenu4, passed as the first argument of every list request.
     */
    int menuSelectedIndex = 0;

    public AdListView(Context context) {
        super(context);

        // Has to run first, because the resize width, setResInit, setStyle and initAdapter all
        // read ids and sizes from lPLayout.
        defineLayoutInit();
        ResizeViews.setVirtualWidth(lPLayout.resolutionW);
        setResInit();
        setStyle();

        // The spinner footer is attached before validation, so if a session value is missing it
        // keeps spinning and no request is sent.
        showProgressHud();
        // The click handlers, the adapter and the first request for page 1 exist only when every
        // required session value is present.
        if (verifyInitialParameters()) {
            setEvent();
            initAdapter();
            DeviceInfo.setADID(context);
            sendTask_AD_LIST(menuSelectedIndex, 1);
        }
    }

    /**
     * Checks mediaId, sessionKey, userId and rewardType in that order and logs an error for the
     * first empty one. mediaData is only logged and is never required.
     */
    private boolean verifyInitialParameters() {
        boolean callValid = false;
        if (mMediaId.equals("")) {
            LPLog.e("LPSession.setMediaId(String mediaId) must be called");
        } else {
            LPLog.v("mediaId = " + mMediaId);
            if (mSessionKey.equals("")) {
                LPLog.e("LPSession.setSessionKey(String sessionKey) must be called");
            } else {
                LPLog.v("sessionKey = " + mSessionKey);
                if (mUserId.equals("")) {
                    LPLog.e("LPSession.setUserId(String userId) must be called");
                } else {
                    LPLog.v("userId = " + mUserId);
                    LPLog.v("mediaData = " + mMediaData);
                    if (mRewardType.equals("")) {
                        LPLog.e("LPSession.getAdPublishState() must be called first");
                    } else {
                        LPLog.v("rewardType = " + mRewardType);
                        callValid = true;
                    }
                }
            }
        }
        return callValid;
    }

    /**
     * Reports a completed install for the campaign. A null result shows nothing, 0 shows a success
     * alert, and 201 or 202 show their own messages. Any other code, including -1 when the
     * "result" key is missing, shows a generic server error with the code, e.g. "에러 코드: -1".
     */
    private void sendInitSetup(String pkg, String campaignId) {
        getTask_AdCPIcomplete(campaignId, new CallbackResult() {
            @Override
            public void result(String status) {}
            @Override
            public void result(JSONObject result) {
                if (result == null) return;
                int r_val = -1;
                try { r_val = result.getInt("result"); } catch (JSONException e) { e.printStackTrace(); }
                if (r_val == 0) {
                    // 성공
                    LPAlert.show(mCtx, "알림", "설치 확인 성공");
                } else {
                    // 에러
                    String title = "서버/네트워크 에러";
                    String message = String.format("에러 코드: %d", r_val);
                    switch (r_val) {
                        case 201:
                            title = "광고 참여 불가능";
                            message = "광고 참여 기간이 종료되었습니다.";
                            break;
                        case 202:
                            title = "광고 참여 불가능";
                            message = "해당 광고에 이미 참여하셔서\n광고에 참여하실 수 없습니다.";
                            break;
                    }
                    LPAlert.show(mCtx, title, message);
                }
            }
        });
    }

    /**
     * Only apps with a MAIN/LAUNCHER activity are found, because the scan goes over launchable
     * activities rather than all installed packages. An app with no launcher entry is reported as
     * not installed.
     */
    private boolean checkPackageInstalled(String pkgId) {
        boolean isInstalled = false;
        PackageManager pm =  mCtx.getApplicationContext().getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> packageList = pm.queryIntentActivities(i, 0);

        for (ResolveInfo resolveInfo : packageList) {
            String pkgName =  resolveInfo.activityInfo.packageName;
            if (pkgName.equals(pkgId)) {
                isInstalled = true;
                break;
            }
        }
        return isInstalled;
    }

    private void setResInit() {
        // mListView is looked up only after this inflated layout is added to the view, so this
        // must run before setStyle and showProgressHud, which both use mListView.
        View v = View.inflate(mCtx.getApplicationContext(), lPLayout.adList.layout, null);
        this.addView(ResizeViews.resizeViews(v));
        mListView = (ListView)findViewById(lPLayout.adList.idList);
    }

    /**
     * Runs after setStyle has added the top menu header to the list, which is why findViewById on
     * this view can reach the tab ids. The first tab starts out selected to match
     * menuSelectedIndex 0.
     */
    private void setEvent() {
        if (LPStyle.AdList.Menu.hidden == false) {
            LPLayout.AdList layout = lPLayout.adList;
            findViewById(layout.idMenu1).setOnClickListener(this);
            findViewById(layout.idMenu2).setOnClickListener(this);
            findViewById(layout.idMenu3).setOnClickListener(this);
            findViewById(layout.idMenu4).setOnClickListener(this);
            findViewById(layout.idMenu1).setSelected(true);
        }
    }

    /**
     * Styles the given view as the inquiry button. A click opens UserInquiryActivity with two
     * parallel arrays, "title" and "code", holding the ads loaded right now, so index i in both
     * refers to the same ad; with no ads loaded both arrays are empty.
     */
    public void setInquiryButton(View v) {
        DataForm.setView(v, LPStyle.AdList.TitleBar.InquiryImage.backgroundColor, LPStyle.AdList.TitleBar.InquiryImage.background);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mCtx, UserInquiryActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                int len = mDataList.size();
                String[] title = new String[len];
                String[] code = new String[len];
                for (int i=0; i<len; i++) {
                    DataItem item = mDataList.get(i);
                    title[i] = item.getTitle();
                    code[i] = item.getCampaignId();
                }
                it.putExtra("title", title);
                it.putExtra("code", code);
                mCtx.startActivity(it);
            }
        });
    }

    private void showProgressHud() {
        if (mFooterView == null) {
            mFooterView = View.inflate(mCtx, R.layout.subview_progress_hud_row, null);
            ImageView spinnerImageView = (ImageView)mFooterView.findViewById(R.id.spinnerImageView);
            // -100 is the unset marker used across the style settings. The cast below requires
            // spinnerRes to produce an AnimationDrawable background.
            DataForm.setView(spinnerImageView, -100, LPStyle.AdList.spinnerRes);
            AnimationDrawable spinner = (AnimationDrawable)spinnerImageView.getBackground();
            spinner.start();
            mListView.addFooterView(mFooterView);
        }
    }

    private void hideProgressHud() {
        if (mFooterView != null) {
            mListView.removeFooterView(mFooterView);
            mFooterView = null;
        }
    }

    /**
     * Builds the adapter only once and wires up paging and item taps before attaching it to the
     * list.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new LPAdListAdapter(mCtx, lPLayout.adList.adItem.layout, mDataList);
            adapter.setLastPageRun(new Runnable() {
                @Override
                public void run() {
                    showProgressHud();
                    // Pages are counted as 20 rows. With 40 rows loaded, 40/20 + 1 asks for page
                    // 3; with 45 rows, 45/20 + 2 asks for page 4.
                    int maxPageCount = adapter.getListSize();
                    sendTask_AD_LIST(menuSelectedIndex, (maxPageCount/20) + ((maxPageCount%20)>0? 2 : 1));
                }
            });
            adapter.setOnCallbackEvn(new OnCallbackEvn() {
                @Override
                public synchronized void onClickIdx(final int idx) {
                    // A selected index of -1 means no tap is being handled. Any tap while one is
                    // still in progress is ignored until adapterReset sets it back to -1, and the
                    // method is synchronized so two taps cannot both pass this check.
                    if (adapter.getSelectedIndex() == -1) {
                        final DataItem dataItem = mDataList.get(idx);
                        adapter.setSelectedIndex(idx);
                        adapter.notifyDataSetChanged();

                        // Without an advertising id the request cannot be made, so the selection
                        // is cleared right away and the item can be tapped again.
                        if (ADID == null) {
                            LPAlert.show(mCtx, "광고 ID 읽기 에러", "디바이스에서 광고 ID (Advertising ID) 값을 읽을 수 없습니다.");
                            adapterReset();
                            return;
                        }

                        // The install state is read once here and reused in the response handler;
                        // the button handler checks it again because the user may install the app
                        // in between.
                        final boolean isPackageInstalled = checkPackageInstalled(dataItem.getPackageId());

                        // For any type other than "0" an installed app blocks the ad at once. For
                        // type "0" the decision waits for the server's clicked_yn below.
                        if (dataItem.getAdType().equals("0") == false && isPackageInstalled) {
                            LPAlert.show(mCtx, "광고 참여 불가능", "앱이 이미 설치되어 있어서\n광고에 참여하실 수 없습니다.");
                            adapterReset();
                            return;
                        }

                        String campaignId = dataItem.getCampaignId();
                        getTask_LinkUrl(campaignId, new CallbackResult() {
                            @Override
                            public void result(String status) {}
                            @Override
                            public void result(JSONObject result) {
                                // With a null response the selection is cleared so the list is not
                                // left locked on this item.
                                if (result == null) {
                                    adapterReset();
                                    return;
                                }
                                int r_val = -1;
                                try { r_val = result.getInt("result"); } catch (JSONException e) { e.printStackTrace(); }
                                if (r_val == 0) {
                                    // 광고 상세 보기
                                    boolean clickedYN = false;
                                    String market_url = null;
                                    String action_desc = null;
                                    try {
                                        // These reads share one try, so a missing key stops the
                                        // rest: if clicked_yn is absent, market_url and
                                        // action_desc also stay null.
                                        clickedYN = result.getInt("clicked_yn") != 0;
                                        market_url = result.getString("market_url");
                                        action_desc = result.getString("action_desc");
                                    } catch (JSONException e) { e.printStackTrace(); }
                                    // A type "0" app that is installed but was never clicked
                                    // through this offer cannot join. If it was clicked and is now
                                    // installed, the dialog opens at the confirm step instead.
                                    if (dataItem.getAdType().equals("0") && clickedYN == false && isPackageInstalled) {
                                        LPAlert.show(mCtx, "광고 참여 불가능", "앱이 이미 설치되어 있어서\n광고에 참여하실 수 없습니다.");
                                        adapterReset();
                                        return;
                                    }

                                    final String gotoUrl = market_url;
                                    final AdDetailDialog adDetailDialog = new AdDetailDialog(
                                            mCtx,
                                            dataItem.getTitle(),
                                            dataItem.getDesc(),
                                            dataItem.getImageUrl(),
                                            dataItem.getPointDesc(adapter.getRewardName(), adapter.getRewardUnit()),
                                            action_desc
                                    );
                                    // Example: clicked_yn 1 with the app installed gives true, so
                                    // the first button press already goes to the install check;
                                    // clicked_yn 0 gives false, and the first press goes to the
                                    // store.
                                    adDetailDialog.isConfirmStage = clickedYN && isPackageInstalled;
                                    adDetailDialog.show();
                                    // The list selection is cleared 200 ms after the dialog opens.
                                    // From then on the dialog keeps its own stage, and the list
                                    // accepts taps again.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapterReset();
                                        }
                                    }, 200);
                                    adDetailDialog.setClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // With no market URL the dialog stays open and nothing
                                            // is launched.
                                            if (gotoUrl == null) {
                                                LPAlert.show(mCtx, "No market_url data", "market_url 정보가 없습니다.");
                                                return;
                                            }

                                            // Type "0" takes two steps: the first press opens the
                                            // store and switches the dialog to confirm, and the
                                            // second press checks the install and reports it.
                                            if (dataItem.getAdType().equals("0")) {
                                                // 다운로드형일 경우
                                                if (adDetailDialog.isConfirmStage) {
                                                    // At the confirm step the app must be installed by
                                                    // now; otherwise the user is asked to install it and
                                                    // press again, and the dialog stays open.
                                                    if (checkPackageInstalled(dataItem.getPackageId()) == false) {
                                                        LPAlert.show(mCtx, "앱이 설치되지 않았음", "먼저 앱을 설치한 후에\n[확인하기] 버튼을 눌러주세요!");
                                                    } else {
                                                        // The completion report runs asynchronously, so the
                                                        // dialog is dismissed at once and the result later
                                                        // appears as an alert.
                                                        sendInitSetup(dataItem.getPackageId(), dataItem.getCampaignId());
                                                        adDetailDialog.dismiss();
                                                    }
                                                } else {
                                                    // An app that is already installed before the store
                                                    // is opened cannot join.
                                                    if (checkPackageInstalled(dataItem.getPackageId())) {
                                                        LPAlert.show(mCtx, "광고 참여 불가능", "앱이 이미 설치되어 있어서\n광고에 참여하실 수 없습니다.");
                                                    } else {
                                                        // The button becomes the confirm button before the
                                                        // store opens, so the dialog shows the confirm step
                                                        // when the user comes back.
                                                        adDetailDialog.switchToConfirmButton();
                                                        adDetailDialog.isConfirmStage = true;

                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        // The cast needs mCtx to be an Activity; an
                                                        // ACTION_VIEW on the market URL hands off to
                                                        // whatever handles it on the device.
                                                        i.setData(Uri.parse(gotoUrl));
                                                        ((Activity) mCtx).startActivity(i);
                                                    }
                                                }
                                            } else {
                                                // 그 외 유형일 경우
                                                if (checkPackageInstalled(dataItem.getPackageId())) {
                                                    // Other types take one step: if the app is not
                                                    // installed, the link opens and the dialog closes.
                                                    LPAlert.show(mCtx, "광고 참여 불가능", "앱이 이미 설치되어 있어서\n광고에 참여하실 수 없습니다.");
                                                } else {
                                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                                    i.setData(Uri.parse(gotoUrl));
                                                    ((Activity) mCtx).startActivity(i);
                                                    adDetailDialog.dismiss();
                                                }
                                            }
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            adDetailDialog.dismiss();
                                        }
                                    });
                                } else {
                                    // 에러
                                    String title = "서버/네트워크 에러";
                                    String message = String.format("에러 코드: %d", r_val);
                                    switch (r_val) {
                                        case 201:
                                            title = "광고 참여 불가능";
                                            message = "광고 참여 기간이 종료되었습니다.";
                                            break;
                                        case 202:
                                            title = "광고 참여 불가능";
                                            message = "해당 광고에 이미 참여하셔서\n광고에 참여하실 수 없습니다.";
                                            break;
                                    }
                                    LPAlert.show(mCtx, title, message);
                                    adapterReset();
                                }
                            }
                        });
                    }
                }
            });
            mListView.setAdapter(adapter);
        }
    }

    /**
     * isClick set to true and the index set to -1 together unlock the list for the next tap in
     * onClickIdx.
     */
    private void adapterReset() {
        adapter.isClick = true;
        adapter.setSelectedIndex(-1);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void receiveResponse(int apiType, JSONObject result) {
        try {
            // The result code is compared as a string here. Any exception, including a missing
            // key, skips the whole block, so nothing is added.
            if (result.getString("result").equals("0")) {
                JSONArray items = null;

                adapter.setMaxCount(result.getInt("total_count"));
                LPLog.v("total_count = " + adapter.getMaxCount());
                adapter.setRewardName(result.getString("unit_nm"));
                adapter.setRewardUnit(result.getString("unit"));

                // A missing or empty "items" array still updates the total count and reward
                // labels; it just adds no rows.
                try { items = result.getJSONArray("items"); } catch (JSONException e) { e.printStackTrace(); }

                if (items != null && items.length() != 0) {
                    int jsonArrayLength = items.length();
                    for (int i=0; i<jsonArrayLength; i++) {
                        try {
                            // Each entry goes through JsonDataCheck. A malformed entry is logged
                            // with the list size and its index, then skipped, and the remaining
                            // entries are still parsed.
                            JsonDataCheck jsonItem = new JsonDataCheck((JSONObject)items.get(i));

                            DataItem item = new DataItem();
                            item.setCampaignId(jsonItem.getString("c_id"));
                            item.setTitle(jsonItem.getString("c_title"));
                            item.setDesc(jsonItem.getString("c_desc"));
                            item.setImageUrl(jsonItem.getString("banner"));
                            item.setAdType(jsonItem.getString("ad_type"));
                            item.setAdTypeName(jsonItem.getString("ad_type_nm"));
                            item.setUserPoint(jsonItem.getInt("user_point"));
                            item.setOS(jsonItem.getString("os"));
                            item.setPackageId(jsonItem.getString("package"));
                            mDataList.add(item);
                        } catch (JSONException e) {
                            LPLog.e("size = " + mDataList.size() + ", i = " + i);
                            e.printStackTrace();
                        }
                    }
                }
                adapter.isProgress = false;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) { e.printStackTrace(); }

        // The spinner footer is removed whether or not the response succeeded.
        hideProgressHud();

        // isProgress is still true only when the success branch did not run; it is cleared 200 ms
        // later so the adapter can ask for paging again.
        if(adapter.isProgress) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.isProgress = false;
                }
            }, 200);
        }
    }

    /**************************
     * UI
     **************************/
    private void setStyle() {
        // A background color of -100 falls back to white. A background resource, when set, is
        // applied after the color and replaces it.
        if (LPStyle.AdList.backgroundColor == -100) {
            this.setBackgroundColor(Color.WHITE);
        } else {
            this.setBackgroundColor(DataForm.getColor(LPStyle.AdList.backgroundColor));
        }
        if (LPStyle.AdList.background != -100) {
            this.setBackgroundResource(LPStyle.AdList.background);
        }

        // The top menu layout is inflated even when it is hidden, but it becomes a list header
        // only when the menu is shown.
        View v = View.inflate(mCtx.getApplicationContext(), lPLayout.adList.idTopMenuLayout, null);
        if (v != null && LPStyle.AdList.Menu.hidden == false) {
            LPLayout.AdList layout = lPLayout.adList;

            DataForm.setView(v, LPStyle.AdList.backgroundColor, LPStyle.AdList.background);
            DataForm.setTextView(mCtx, v, layout.idMenu1, LPStyle.AdList.Menu.Tab1.backgroundColor, LPStyle.AdList.Menu.Tab1.background, LPStyle.AdList.Menu.Tab1.textColor, LPStyle.AdList.Menu.Tab1.textSize, LPStyle.AdList.Menu.Tab1.textColorRes);
            DataForm.setTextView(mCtx, v, layout.idMenu2, LPStyle.AdList.Menu.Tab2.backgroundColor, LPStyle.AdList.Menu.Tab2.background, LPStyle.AdList.Menu.Tab2.textColor, LPStyle.AdList.Menu.Tab2.textSize, LPStyle.AdList.Menu.Tab2.textColorRes);
            DataForm.setTextView(mCtx, v, layout.idMenu3, LPStyle.AdList.Menu.Tab3.backgroundColor, LPStyle.AdList.Menu.Tab3.background, LPStyle.AdList.Menu.Tab3.textColor, LPStyle.AdList.Menu.Tab3.textSize, LPStyle.AdList.Menu.Tab3.textColorRes);

            // The fourth tab is shown only when the reward type is "Y"; otherwise it is GONE and
            // takes up no space.
            if (mRewardType.equals("Y")) {
                DataForm.setTextView(mCtx, v, layout.idMenu4, LPStyle.AdList.Menu.Tab4.backgroundColor, LPStyle.AdList.Menu.Tab4.background, LPStyle.AdList.Menu.Tab4.textColor, LPStyle.AdList.Menu.Tab4.textSize, LPStyle.AdList.Menu.Tab4.textColorRes);
                DataForm.getTextView(v, layout.idMenu4).setVisibility(View.VISIBLE);
            } else {
                DataForm.getTextView(v, layout.idMenu4).setVisibility(View.GONE);
            }
            // Added as a list header, so the tabs scroll together with the ads.
            mListView.addHeaderView(ResizeViews.resizeViews(v));
        }

        DataForm.setView(mCtx, lPLayout.adList.idList, LPStyle.AdList.backgroundColor, LPStyle.AdList.background);

        // Unset confirm button styles get defaults here. These are static settings, so the values
        // stay for AdDetailDialog and for later instances.
        if (LPStyle.AdDetail.ConfirmButton.background == -100) {
            LPStyle.AdDetail.ConfirmButton.background = R.drawable.button_confirm_group;
        }
        if (LPStyle.AdDetail.ConfirmButton.Image.background == -100) {
            LPStyle.AdDetail.ConfirmButton.Image.background = R.drawable.icon_check_red;
        }
        if (LPStyle.AdDetail.ConfirmButton.Title.textColor == -100) {
            LPStyle.AdDetail.ConfirmButton.Title.textColor = 0xFFFFFF;
        }
    }

    /**************************
     * Activity Conf
     **************************/
    public void onDestroy() {
        releaseCommTask();
    }

    /**************************
     * Layout
     **************************/
    private void defineLayoutInit() {
        // The fixed base ids and the 1080 virtual width are applied only when this call creates
        // the shared layout; a layout supplied from outside keeps its own values.
        boolean initFlag = false;
        if (lPLayout == null) {
            lPLayout = new LPLayout();
            initFlag = true;
        }
        if (initFlag) {
            lPLayout.resolutionW = 1080;

            lPLayout.adList.columnsPerRow = 1;
            lPLayout.adList.layout = R.layout.subview_adlist;
            lPLayout.adList.idTitle = R.id.main_title;
            lPLayout.adList.idTitleBar = R.id.title_bar;
            lPLayout.adList.idList = R.id.down_drawer;
            lPLayout.adList.idBackButton = R.id.btn_back;
            lPLayout.adList.idBackButtonImage = R.id.iv_btn_back;
            lPLayout.adList.idPopupBox = R.id.popup_box;
        }
        // The row layout is picked from mRewardType only while it is still -100. Because lPLayout
        // is static, later instances keep the first choice even if the reward type changes.
        if (lPLayout.adList.adItem.layout == -100) {
            if (mRewardType.equals("Y")) {
                lPLayout.adList.adItem.layout = R.layout.activity_list_item;
            } else {
                lPLayout.adList.adItem.layout = R.layout.activity_list_item_noreward;
            }
            lPLayout.adList.adItem.height = 340;
            lPLayout.adList.adItem.idThumbnail = R.id.img_adimg;
            lPLayout.adList.adItem.idAdType = R.id.performance;
            lPLayout.adList.adItem.idTitle = R.id.title;
            lPLayout.adList.adItem.idDesc = R.id.desc;
            lPLayout.adList.adItem.idPoints = R.id.points;
            lPLayout.adList.adItem.idDividerLine = R.id.divider_line;
        }
        // Each group below is filled only when its marker field is still -100, so a caller can
        // replace a whole group by setting that field first.
        if (lPLayout.adList.idTopMenuLayout == -100) {
            lPLayout.adList.idTopMenuLayout = R.layout.subview_top_menu;
        }
        if (lPLayout.adList.idMenu1 == -100) {
            lPLayout.adList.idMenu1 = R.id.btn_order_by_recommend;
            lPLayout.adList.idMenu2 = R.id.btn_order_by_popularity;
            lPLayout.adList.idMenu3 = R.id.btn_order_by_registration;
            lPLayout.adList.idMenu4 = R.id.btn_order_by_reward;
        }
        if (lPLayout.adDetail.layout == -100) {
            lPLayout.adDetail.layout = R.layout.activity_popup_detail;
            lPLayout.adDetail.idThumbnail = R.id.img_big_adimg;
            lPLayout.adDetail.idAdItemLayout = R.id.first_view;
            lPLayout.adDetail.idTitle = R.id.title;
            lPLayout.adDetail.idDesc = R.id.desc;
            lPLayout.adDetail.idMoney = R.id.img_money;
            lPLayout.adDetail.idPoints = R.id.points;
            lPLayout.adDetail.idGotoButton = R.id.btn_goto;
            lPLayout.adDetail.idGotoButtonText = R.id.btn_goto_text;
            lPLayout.adDetail.idActionDesc = R.id.action_desc;
            lPLayout.adDetail.idActionDescText = R.id.action_desc_text;
            lPLayout.adDetail.idCloseButton = R.id.btn_close;
            lPLayout.adDetail.idGotoButtonImage = R.id.iv_icon_check;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (lPLayout == null) {
            return;
        }

        LPLayout.AdList adList = lPLayout.adList;
        int id = v.getId();

        if (id == adList.idMenu1) {
            if (menuSelectedIndex != 0) {
                menuSelectedIndex = 0;
                // The list is emptied in place, so the adapter, which holds this same list, sees
                // it empty.
                mDataList.removeAll(mDataList);
            }
        } else if (id == adList.idMenu2) {
            if (menuSelectedIndex != 1) {
                menuSelectedIndex = 1;
                mDataList.removeAll(mDataList);
            }
        } else if (id == adList.idMenu3) {
            if (menuSelectedIndex != 2) {
                menuSelectedIndex = 2;
                mDataList.removeAll(mDataList);
            }
        } else if (id == adList.idMenu4) {
            if (menuSelectedIndex != 3) {
                menuSelectedIndex = 3;
                mDataList.removeAll(mDataList);
            }
        }

        // Any click that reaches this point with an empty list reloads page 1. Example: tapping
        // idMenu2 while on tab 0 sets the index to 1, empties the list, requests (1, 1) and marks
        // only the second tab as selected.
        if (mDataList.size() == 0) {
            adapter.notifyDataSetChanged();
            sendTask_AD_LIST(menuSelectedIndex, 1);

            // Tabs that cannot be found, such as a hidden menu's tabs, are skipped.
            int[] menuIds = {adList.idMenu1, adList.idMenu2, adList.idMenu3, adList.idMenu4};
            for (int i=0; i<menuIds.length; i++) {
                if (findViewById(menuIds[i]) != null) {
                    findViewById(menuIds[i]).setSelected((i == menuSelectedIndex));
                }
            }
        }
    }
}
