/*
 * Shows a paged list of missions with banner entries mixed in, and opens the mission or offer wall
 * the user picks. A successful response gets banner entries, is saved through MissionManager, and
 * then loadCachedMissions reads that cache back on the UI thread into displayedMissions, which the
 * adapter shows. The flags requesting, isLoadingMore and hasMore carry paging state between
 * loadMissions, loadMoreMissions and the request callbacks. The fragment itself is the callback
 * for its requests and for dialog actions. Scroll positions drive the fetch and send tasks through
 * onListScrolled.
 */
package com.torberio.bagibagi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.bagibagi.MainActivity;
import com.torberio.bagibagi.PermissionHelper;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.adapter.MissionAdapter;
import com.torberio.bagibagi.adapter.MissionSelectListener;
import com.torberio.bagibagi.manager.RequestHelper;
import com.torberio.bagibagi.manager.ads.DFPBannerManager;
import com.torberio.bagibagi.manager.admix.AdxmiManager;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.manager.analytics.MixpanelManager;
import com.torberio.bagibagi.manager.api.ApiHelper;
import com.torberio.bagibagi.manager.mission.MissionManager;
import com.torberio.bagibagi.manager.core.AdvertisingIdCache;
import com.torberio.bagibagi.manager.nativex.NativeXRewardManager;
import com.torberio.bagibagi.manager.supersonic.SupersonicOfferwallManager;
import com.torberio.bagibagi.model.Task;
import com.torberio.bagibagi.util.AppConfig;
import com.torberio.bagibagi.util.ConstantStrings;
import com.torberio.bagibagi.view.CustomTextView;
import com.torberio.bagibagi.view.DialogActionListener;
import com.torberio.bagibagi.view.MessageDialog;
import com.torberio.bagibagi.view.MissionTocDialog;
import com.torberio.requestlib.ScoopRequestManager;
import com.torberio.requestlib.callback.RequestCallback;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionListFragment extends Fragment implements MissionSelectListener, DialogActionListener, RequestCallback {
    /**
     * Set only by newInstance and shown in the debug information text.
     */
    private int pagePosition;
    TextView noResultText;
    ListView listView;
    View rootView;
    ArrayList<Task> missionList = new ArrayList<>();
    /**
     * The adapter is built over this exact list, so it is cleared and appended in place rather
     * than replaced.
     */
    ArrayList<Task> displayedMissions = new ArrayList<>();
    /**
     * Reset to 20 and 0 by every loadMissions; pageSize is also the full-page threshold for
     * hasMore.
     */
    int pageSize = 20;
    int offset = 0;
    Context context;
    MessageDialog dialog;
    /**
     * requesting is set by loadMissions and cleared by the callbacks, and onResume skips loading
     * while it is true; isLoadingMore marks a load-more request.
     */
    boolean hasMore, requesting, isLoadingMore;
    /**
     * Highest first visible position already passed to SendTask; it only grows.
     */
    private int lastPosition = 0;

    private CustomTextView adIdText, infoText;
    MissionAdapter adapter;
    private LinearLayout loadingView;
    private RelativeLayout loadMoreView;
    AdxmiManager admixManager;
    SupersonicOfferwallManager superSonicManager;
    private PermissionHelper permissionHelper;
    NativeXRewardManager eventManager;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.event_layout, null);

        noResultText = (TextView) rootView.findViewById(R.id.no_result);
        listView = (ListView) rootView.findViewById(R.id.list_event);
        loadingView = (LinearLayout) rootView.findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);

        adIdText = (CustomTextView) rootView.findViewById(R.id.text_gadvid);
        infoText = (CustomTextView) rootView.findViewById(R.id.informationTxt);
        loadMoreView = (RelativeLayout) rootView.findViewById(R.id.loading_load_more);
        loadMoreView.setVisibility(View.GONE);
        trackScreen();

        pageSize = 20;
        offset = 0;
        // context was set in onAttach, which runs before onCreateView.
        admixManager = new AdxmiManager(context);
        superSonicManager = new SupersonicOfferwallManager(getActivity(), context.getResources().getString(R.string.super_sonic_placement));
        eventManager = new NativeXRewardManager(getActivity());
        adapter = new MissionAdapter(getActivity(), displayedMissions, this);
        listView.setAdapter(adapter);
        // Only the tab selected in MainActivity reads its cache at creation. Passing false lets an
        // empty cache start a request. This runs on the main thread, so runOnUiThread executes the
        // task at once, and by onResume either the list is filled or requesting is set.
        if (MainActivity.currentPosition == MainActivity.TAB_MISSION_INDEX){
            loadCachedMissions(false);
        }
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static MissionListFragment newInstance(int page) {
        MissionListFragment fragment = new MissionListFragment();
        fragment.pagePosition = page;
        return fragment;
    }

    /**
     * Starts a first-page request and installs a new scroll listener each time. Before onAttach,
     * context is null and nothing happens.
     */
    public void loadMissions() {
        if (context!=null) {
            requesting = true;
            pageSize = 20;
            offset = 0;
            if (AppConfig.isDebugMode) {
                adIdText.setVisibility(View.VISIBLE);
                adIdText.setText("google adv id:" + AdvertisingIdCache.getAdvertisingId(getActivity()));
                infoText.setText("is DEBUG :" + AppConfig.isDebugMode + " screen type :" + getResources().getString(R.string.screen) + " page_position:" + pagePosition);
            }

            listView.setOnScrollListener(new ScrollListener(this));
            showLoading();
            DFPBannerManager.ensureBanners(getActivity(), 3);
            RequestHelper.requestMissions(getActivity(), pageSize, offset, this);
        }
    }

    /**
     * loadImmediately is true after a request has just saved its result, and then an empty cache
     * does not trigger another request.
     */
    public void loadCachedMissions(boolean loadImmediately){
        if (context!=null) {
            getActivity().runOnUiThread(new LoadCachedMissionsTask(this, loadImmediately));
        }
    }
    /**
     * Age is now minus the first entry's dataRecorded, in whole seconds: 45000 ms / 1000 = 45 >=
     * 30, so that cache is old. The list must have an entry, because get(0) is read;
     * LoadCachedMissionsTask calls this only with entries.
     */
    public boolean isCacheOld(ArrayList<Task> missionList){
        Date sqlDate = ConstantStrings.stringToDate(missionList.get(0).dataRecorded);
        Long d = (new Date()).getTime() - sqlDate.getTime();
        Long diffSecond = d/1000;
        Log.i("", "stringToDate isDataOld:"+ diffSecond);
        return diffSecond >= 30L;
    }
    /**
     * Same age measure with a 300 s limit: 45 s is old but not stale, while 400 s is both.
     */
    public boolean isCacheStale(ArrayList<Task> missionList){
        Date sqlDate = ConstantStrings.stringToDate(missionList.get(0).dataRecorded);
        Long d = (new Date()).getTime() - sqlDate.getTime();
        Long diffSecond = d/1000;
        Log.i("", "stringToDate isDataOld:"+ diffSecond);
        return diffSecond >= 300L;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 100 from a started activity reloads the first page.
        if (resultCode == 100) {
            loadMissions(); //refresh
        }
    }

    @Override
    public void onRequestFailed(Object tag, int errorCode, JSONObject response) {
        Log.i("", "Mission_onTaskRequestFailed:" + response);
        if (getActivity() != null && isAdded()) {
            // Clearing requesting lets onResume load again.
            isLoadingMore = requesting = false;
            loadingView.setVisibility(View.GONE);
            loadMoreView.setVisibility(View.GONE);

            try {
                String userMessage = "";
                int error_code;
                if (!response.isNull("error_code")) {
                    error_code = response.getInt("error_code");
                } else {
                    error_code = errorCode;
                }
                if (!response.isNull("user_message")) {
                    userMessage = response.getString("user_message");
                } else if (!response.isNull("developer_message")) {
                    userMessage = response.getString("developer_message");
                }
                int msgType = MessageDialog.TYPE_DISMISS;
                // For example, error_code 400108 gives a non-cancellable TYPE_OPTION_E dialog
                // whose action returns to the splash screen in onActionSelected, 400111 gives
                // TYPE_FINISH_ACTIVITY, and any other code gives TYPE_DISMISS.
                if (error_code == 400108) {
                    msgType = MessageDialog.TYPE_OPTION_E;
                } else if (error_code == 400111) {
                    msgType = MessageDialog.TYPE_FINISH_ACTIVITY;
                }
                showDialog(getResources().getString(R.string.wording_title_dialog_notification), userMessage, msgType, this);

                String description = RequestHelper.getTagName(tag, getActivity());
                description += " HTTP " + errorCode + " error_code:" + error_code + ", " + userMessage;
                // The event carries the request's tag name, both codes and the message, with value
                // -100.
                logEvent("HTTP Errors", "Received HTTP " + errorCode, description, -100);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestConnectionFailed(Object tag, int errorCode, String errorMessage) {
        Log.i("", "Mission_onTaskConnectionFailedWithErrorCode:" + errorCode +"  errorMessage:"+ errorMessage);

        if (getActivity() != null && isAdded()) {
            isLoadingMore = requesting = false;
            loadingView.setVisibility(View.GONE);
            loadMoreView.setVisibility(View.GONE);

            // 204 means no (more) missions: no dialog and no analytics event. Paging stops, and the
            // empty text shows only for an empty list.
            if (errorCode == HttpURLConnection.HTTP_NO_CONTENT) {
                hasMore = false;
                if (displayedMissions.isEmpty()) noResultText.setVisibility(View.VISIBLE);
            } else {
                // Timeout and no connection lead to the splash dialog, and codes of 500 and above
                // lead to the finish-activity dialog. Any other code, such as 404, shows nothing
                // but is still logged with -1000.
                if (errorCode == ScoopRequestManager.CODE_TIMEOUT) {
                    showDialog(getResources().getString(R.string.wording_title_request_timeout), getResources().getString(R.string.wording_request_timeout), MessageDialog.TYPE_OPEN_SPLASH, this);
                } else if (errorCode == ScoopRequestManager.CODE_NO_CONNECTION) {
                    showDialog(getResources().getString(R.string.wording_title_dialog_notification), getResources().getString(R.string.wording_no_internet), MessageDialog.TYPE_OPEN_SPLASH, this);
                } else if (errorCode >= 500) {
                    showDialog(getResources().getString(R.string.wording_title_dialog_notification), getResources().getString(R.string.wording_global_error), MessageDialog.TYPE_FINISH_ACTIVITY, this);
                }

                String description = RequestHelper.getTagName(tag, getActivity());
                description += " HTTP " + errorCode + ", " + errorMessage;
                logEvent("HTTP Errors", "Received HTTP " + errorCode, description, -1000);

            }
        }
    }

    @Override
    public void onRequestSuccess(Object tag, int errorCode, JSONObject response) {
        // Cleared before the attach check, so that a reply arriving after detach still lets
        // onResume request again.
        requesting = false;
        if (getActivity() != null && isAdded()) {
            loadingView.setVisibility(View.GONE);
            loadMoreView.setVisibility(View.GONE);
            ArrayList<Task> missionList = Task.parseTasks(response);
            Log.i("", "Mission_onTaskRequestSuccess: missionList: " + missionList.size() + " " + response);

            hasMore = false;
            // A full page means more may follow: 20 tasks with pageSize 20 sets hasMore, while 12
            // tasks clears it.
            if (missionList.size() >= pageSize) {
                hasMore = true;
            }
            // isLoadingMore marks a load-more request: the page is appended to what is shown and the
            // whole list replaces the cache, while a normal load replaces it with this page.
            if (isLoadingMore) {
                isLoadingMore = false;
                displayedMissions.addAll(missionList);
                MissionManager.clearMissions(context);
                MissionManager.saveMissions(context, addAdsPlaceholders(displayedMissions));
            } else {
                // The first page is saved with its banners. noResultText shows only when even that
                // list is empty, which happens when DFP ads are off and the response had no tasks.
                ArrayList<Task> adsList = addAdsPlaceholders(missionList);
                MissionManager.clearMissions(context);
                MissionManager.saveMissions(context,adsList);
                if (adsList.isEmpty()) {
                    noResultText.setVisibility(View.VISIBLE);
                }
            }
            // The screen is rebuilt from the cache just saved; true keeps an empty cache from
            // requesting again.
            loadCachedMissions(true);
            logListViewed(response);
        }
    }
    /**
     * Inserts banner entries into the given list in place and returns that same list; with
     * isLoadingMore set, this changes displayedMissions itself. No banner goes next to an entry of type 7.
     * Example with four entries A B C D: A X B C X D X, where X is a banner.
     */
    private ArrayList<Task> addAdsPlaceholders(ArrayList<Task> list){
        Log.i("", "showListEvent prepareAdsDFPListMission:" + list.size());
        if (AppConfig.isAdsDfpEnable) {
            // An empty list becomes a single banner, and a single entry gets a banner after it.
            if (list.size() == 0) {
                list.add(Task.createDefaultBanner(list.size() + 1));
            } else if (list.size() == 1) {
                list.add(1, Task.createDefaultBanner(list.size() + 1));
            } else {
                // For two or more entries, i advances three places whether or not a banner went
                // in, so after an insert at i+1 the next check starts two entries past the banner.
                int i = 0;
                while (i < list.size()) {
                    // At the last entry, a banner is appended unless that entry has type 7, and
                    // the loop goes on over the longer list.
                    if ((i + 1) == list.size() && list.get(list.size() - 1).taskType != 7) {
                        list.add(Task.createDefaultBanner(i + 1));
                        continue;
                    }
                    if ((i + 1) == list.size()) {
                        break;
                    }
                    Task currentTask = list.get(i);
                    // A banner goes between the pair only when neither entry has type 7.
                    if (list.get(i + 1).taskType != 7 && currentTask.taskType != 7) {
                        list.add(i + 1, Task.createDefaultBanner(i + 1));
                    }
                    i += 3;
                }
                // The list ends with a banner unless its last entry has type 7.
                if (list.get(list.size() - 1).taskType != 7) {
                    list.add(Task.createDefaultBanner(list.size() + 1));
                }
            }
        }
        return list;
    }
    @Override
    public void onMissionSelected(Task task) {
        handleMissionClick(task);
    }

    /**
     * While any required permission is missing, only the permission dialog is shown: nothing is
     * opened, reported or logged.
     */
    public void handleMissionClick(Task task){
        permissionHelper = new PermissionHelper(getActivity());
        ArrayList<String> missingPermissions = permissionHelper.getMissingPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
        if (!missingPermissions.isEmpty()) {
            permissionHelper.showPermissionDialog(missingPermissions,
                    getResources().getString(R.string.wording_title_dialog_notification),
                    getResources().getString(R.string.permission_setting_usage_state), false);
        } else {
            final Task mission = task;
            // Both times are set to the moment of the click.
            mission.startTime = ConstantStrings.currentDateTime();
            mission.endTime = ConstantStrings.currentDateTime();
            Log.i("", "mission_name:" + mission.name + "  type:" + mission.taskType);
            // Only displayed missions are opened, but every click that passes the permission check
            // is reported and logged below.
            if (mission.isDisplayed) {
                // Any exception from opening is caught and ignored, so the report and analytics
                // steps still run.
                try {
                    // Types 10, 11 and 13 open an offer wall. Any other type except 12 starts the
                    // mission directly, or shows MissionTocDialog first when the mission has terms
                    // and conditions.
                    if (mission.taskType == 12) {
                        // this mission type opens nothing
                    } else if (mission.taskType == 13) {
                        eventManager.showOfferWall();
                    } else if (mission.taskType == 11) {
                        superSonicManager.showOfferwall();
                    }else if (mission.taskType == 10) {
                        admixManager.showOffersWall();
                    }else {
                        if (mission.termsAndCondition==null||mission.termsAndCondition.isEmpty()) {
                            MissionManager.startMission(this, getActivity(), mission);
                        } else {
                            new MissionTocDialog(this, getActivity(), admixManager, mission).show();
                        }
                    }
                } catch (Exception e) {
                }
            }
            ArrayList<Task> clickedMissions = new ArrayList<>();
            clickedMissions.add(mission);
            // The clicked mission is reported alone, in a one-element list.
            ApiHelper.reportAds(context, clickedMissions, "click_ads_list");

            //log ga
            String adsSource = "";
            // Campaign ids other than 1 and 2 leave the source empty in the event.
            switch (mission.campaignId) {
                case 1:
                    adsSource = "bagibagi";
                    break;
                case 2:
                    adsSource = "ADXMI";
                    break;
            }
            logEvent("Missions", mission.name + " (ID:" + mission.id + ") - ads_source: " + adsSource, "Click", 0);

        }

    }

    public void showDialog(String title, String message, int type, DialogActionListener callback) {
        // While the dialog field holds a TYPE_OPTION_E dialog, new dialogs are dropped. Otherwise
        // any showing dialog is dismissed, and DialogRunnable builds and shows the new one on the
        // UI thread.
        if ((dialog == null || dialog.type != MessageDialog.TYPE_OPTION_E)
                && getActivity() != null && !getActivity().isFinishing()) {
            dismissDialog();
            getActivity().runOnUiThread(new DialogRunnable(this, title, message, type, callback));
        }
    }

    @Override
    public void onActionSelected(int action) {
        // Only the TYPE_OPTION_E action returns to the splash screen; other actions are ignored
        // here.
        if (action == MessageDialog.TYPE_OPTION_E) {
            RequestHelper.returnToSplash(getActivity());
        }
    }

    /**
     * Requests a page with the current pageSize and offset. isLoadingMore makes onRequestSuccess
     * append this page to the shown list instead of replacing it.
     */
    public void loadMoreMissions() {
        isLoadingMore = true;
        showLoadMoreLoading();
        RequestHelper.requestMissions(getActivity(), pageSize, offset, this);
    }

    /**
     * lastOffset is the end position last passed to FetchRangeTask, first set on the first scroll
     * callback; prefetching becomes true once the list is seen at the top and is not cleared in
     * this class.
     */
    private int lastOffset;
    private boolean prefetching;

    /**
     * first is the first visible position and visible is the count of visible rows; all three
     * steps do nothing while displayedMissions is empty.
     */
    public void onListScrolled(int first, int visible) {
        int lastItem = first + visible;
        if (lastOffset == 0) {
            lastOffset = lastItem;
        }

        if (!displayedMissions.isEmpty()) {
            boolean atTop = first == 0;
            // FetchTask starts once, on the first callback that has the list at the top.
            if (atTop & !prefetching) {
                prefetching = true;
                new FetchTask(this, visible).execute();
            }
        }
        if(!displayedMissions.isEmpty()){
            // For example, first 0 and visible 5 set lastOffset to 5; scrolling to first 2 gives
            // lastItem 7 > 5, so FetchRangeTask gets 2 and 5 and lastOffset becomes 7. This
            // happens only after the top FetchTask has started.
            if (lastItem != 0 && lastItem > lastOffset) {
                if (prefetching) {
                    new FetchRangeTask(this, first, visible).execute();
                    lastOffset = lastItem;
                }
            }
        }
        if(!displayedMissions.isEmpty()) {
            if (first > 0) {
                // Each new highest first position goes to SendTask. Scrolling back up sends
                // nothing, so positions 0, 3, 2, 4 send 3 and then 4.
                if (first > lastPosition) {
                    new SendTask(this, first).execute();
                    lastPosition = first;
                }
            }
        }
    }

    public void showLoading() {
        // The indicator is touched only while the fragment is attached, so a late call after
        // detach does nothing.
        if (getActivity() != null && isAdded()) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadMoreLoading() {
        if (getActivity() != null && isAdded()) {
            loadMoreView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissDialog() {
        if (dialog!= null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * With a null context, nothing is queued.
     */
    public void stopBackgroundTasks(){
        if(context!=null)
            getActivity().runOnUiThread(new ClearImpressionsRunnable(this));
    }

    /**
     * Each event goes to both Google Analytics and Mixpanel; Mixpanel gets no value.
     */
    public void logEvent(String category, String action, String label, int value) {
        GoogleAnalyticsManager.logEvent(category, action, label, value);
        MixpanelManager.trackEvent(category, action, label);
    }

    /**
     * Logs the current offset, pageSize and metadata.resultset.count. If any of those keys is
     * missing, the JSONException is printed and no event is sent.
     */
    public void logListViewed(JSONObject jsonObject) {
        try {
            JSONObject metadata = jsonObject.getJSONObject("metadata");
            JSONObject resultset = metadata.getJSONObject("resultset");
            int count = resultset.getInt("count");
            logEvent("Missions", "Viewed Missions List", "offset:" + offset + ", limit:" + pageSize + ", count:" + count, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackScreen() {
        Tracker t = GoogleAnalyticsManager.getTracker();
        t.setScreenName(MissionListFragment.class.getName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onPause() {
        superSonicManager.onPause();
        stopBackgroundTasks();
        // On pause, every DFP banner is destroyed and the shared list is emptied; null entries are
        // skipped.
        if (!DFPBannerManager.getBanners().isEmpty()) {
            for (DFPBannerManager banner : DFPBannerManager.getBanners()) {
                if (banner != null) {
                    banner.getAds().destroy();
                }
            }
            DFPBannerManager.getBanners().clear();
            Log.d("stopRunningBackground", "Mission Pause stopRunningBackgroundProcess DFP Ads");
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        if(eventManager!=null)
        eventManager.createSession();
        if (superSonicManager != null) superSonicManager.onResume();
        // A missing context is filled from the activity before loadMissions, which does nothing
        // without one.
        if (context == null) {
            context = getActivity();
        }
        // Reloads only when nothing is shown and no request is in flight, so a filled list stays
        // as it is on resume.
        if ((displayedMissions == null || displayedMissions.isEmpty()) && !requesting) {
            loadMissions();
        }
        Log.i("", " onResume mission");
        super.onResume();

    }

    @Override
    public void onStop() {
        if (superSonicManager != null) {
            superSonicManager.onPause();
        }
        if (admixManager != null) {
            admixManager.unregisterListeners(context);
        }
        super.onStop();
    }
}
