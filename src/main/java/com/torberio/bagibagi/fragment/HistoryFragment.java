/*
 * Shows the user's point history in a paged list backed by a local cache. loadHistory asks the
 * server for a first page of 40. On success the cache is rewritten, or extended on a load-more,
 * and showData re-reads it into the adapter through FetchDataRunnable. LoadMoreScrollListener
 * advances offset by limit near the end of the list and calls loadMore, with hasMore and
 * isLoadingMore gating repeated requests. Failures hide the spinners and show a MessageDialog
 * whose type decides whether the user is sent back to splash or the activity finishes.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.bagibagi.MainActivity;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.adapter.PointHistoryAdapter;
import com.torberio.bagibagi.manager.HistoryManager;
import com.torberio.bagibagi.manager.RequestHelper;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.manager.analytics.MixpanelManager;
import com.torberio.bagibagi.model.PointHistory;
import com.torberio.bagibagi.util.ConstantStrings;
import com.torberio.bagibagi.view.DialogActionListener;
import com.torberio.bagibagi.view.MessageDialog;
import com.torberio.requestlib.ScoopRequestManager;
import com.torberio.requestlib.callback.RequestCallback;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for History data
 * 
 */
public class HistoryFragment extends Fragment implements
		 DialogActionListener, RequestCallback {

	/**
	 * This list is shared with the adapter and with FetchDataRunnable, which clears and refills
	 * it. Replacing the reference would detach the adapter.
	 */
	ArrayList<PointHistory> histories = new ArrayList<PointHistory>();

	private RelativeLayout loadingView,loadMoreView;
	/**
	 * hasMore comes from each page's size. isLoadingMore tells onRequestSuccess to append to the
	 * list instead of replacing the cache.
	 */
	boolean hasMore, isLoading,isLoadingMore;
	TextView noResultText;
	PointHistoryAdapter adapter;
    private ListView historyList;
    /**
     * Set in onAttach; showData does nothing while it is null.
     */
    Context context;

    private MessageDialog dialog;
	private View rootView;

	/**
	 * onCreateView and loadHistory set limit to 40 and offset to 0 before any request is made.
	 */
	int limit	=	20;
	int offset	=	0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.history_layout, null);
		noResultText	=	(TextView) rootView.findViewById(R.id.no_result);
		historyList	=	(ListView)rootView.findViewById(R.id.list_history);
		loadingView	=	(RelativeLayout)	rootView.findViewById(R.id.loading);
		loadMoreView=	(RelativeLayout)	rootView.findViewById(R.id.loading_load_more);
		
		loadingView.setVisibility(View.GONE);
        loadMoreView.setVisibility(RelativeLayout.GONE);

		trackScreen();

		// Paging restarts each time the view is rebuilt.
		limit	=	40;
		offset	=	0;
		
		adapter = new PointHistoryAdapter(getActivity(), histories);

		historyList.setAdapter(adapter);

        // Cached data is shown only when this tab is the current one; otherwise the list stays
        // empty until showData is called.
        if (MainActivity.currentPosition == MainActivity.TAB_ACTIVITY_INDEX)
            showData(false);
        return rootView;
	}

    /**
     * position is not used; each call returns a new fragment with no arguments.
     */
    public static HistoryFragment newInstance(int position) {
        return new HistoryFragment();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
	/**
	 * Calls API to retrieve the history data
	 */
	public void loadHistory(){
		// Paging restarts at offset 0, and a new scroll listener replaces any earlier one.
		if (getActivity() != null) {
			isLoading = true;

			limit	=	40;
			offset	=	0;

			historyList.setOnScrollListener(new LoadMoreScrollListener(this));
			
			showLoading();

			RequestHelper.requestPointHistories(getActivity(),limit,offset,this);
		}
		
	
		// The view event is logged even when the fragment is detached and no request was sent.
		trackEvent("User Point Histories","Viewed Point History List","",0);

	}


	public void showData(final boolean isFromRequest){
		if(context!=null) {
			// FetchDataRunnable touches views and the adapter, so it is posted to the UI thread.
			getActivity().runOnUiThread(new FetchDataRunnable(this, isFromRequest));
		}
	}

	/**
	 * Returns true when the first stored entry was recorded at least 30 seconds ago
	 * 
	 * @return
	 */
	public boolean isDataOld(ArrayList<PointHistory> entries) {
        // entries must be non-empty, and FetchDataRunnable only passes a non-empty list. Example:
        // an entry recorded 45 seconds ago gives diff_second 45, which counts as old.
        Date recordedDate = ConstantStrings.stringToDate(entries.get(0).getDataRecorded());
        Long diff_second = (new Date().getTime() - recordedDate.getTime()) / 1000;
        Log.i("", "stringToDate isDataOld:"+diff_second);
		return diff_second >= 30;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 100 from a launched activity forces a reload from the first page.
		if (resultCode == 100) {
			loadHistory();
		}

	}

    @Override
    public void onRequestFailed(Object requestObject, int httpCode, JSONObject response) {
        Log.i("", "Activities_onTaskRequestFailed:" + response);
        if (getActivity() != null && isAdded()) {
            isLoadingMore =   false;
            loadingView.setVisibility(RelativeLayout.GONE);
            loadMoreView.setVisibility(RelativeLayout.GONE);
            try {
                // errorCode starts as the HTTP status and is replaced by the body's error_code
                // when present. The message prefers user_message, then developer_message, and
                // otherwise stays empty.
                int errorCode =   httpCode;

                String message="";
                if(!response.isNull("error_code")) {
                    errorCode = response.getInt("error_code");
                }
                if(!response.isNull("user_message")) {
                    message = response.getString("user_message");
                }else if(!response.isNull("developer_message")) {
                    message = response.getString("developer_message");
                }

                int type    =   MessageDialog.TYPE_DISMISS;
                // 400108 gives a TYPE_OPTION_E dialog, which onActionSelected answers by returning
                // to splash. 400111 gives TYPE_FINISH_ACTIVITY. Any other code gives a plain
                // TYPE_DISMISS dialog.
                if(errorCode==400108){
                    type = MessageDialog.TYPE_OPTION_E;
                }else if(errorCode==400111){
                    type = MessageDialog.TYPE_FINISH_ACTIVITY;
                }
                showDialog(getResources().getString(R.string.wording_title_dialog_notification), message,
                        type, this);


                String tagName = RequestHelper.getTagName(requestObject,getActivity());
                // The event is logged with count -100 to both analytics services. The label joins
                // the request tag, HTTP code, error code and message.
                logTrackedEvent("HTTP Errors","Received HTTP " + httpCode, tagName+" HTTP " + httpCode+" error_code:" + errorCode + ", "+ message , -100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestConnectionFailed(Object requestObject, int errorCode, String message) {
        Log.i("", "Activities_onTaskConnectionFailedWithErrorCode:"+errorCode);
        if (getActivity() != null && isAdded()) {
            isLoadingMore    =   false;
            loadingView.setVisibility(RelativeLayout.GONE);
            loadMoreView.setVisibility(RelativeLayout.GONE);

            // A 204 (no more entries) shows no dialog and logs nothing. Paging stops, and the
            // no-result text shows only for an empty list.
            if(errorCode==HttpURLConnection.HTTP_NO_CONTENT){
                hasMore = false;
                if (histories.isEmpty()) noResultText.setVisibility(TextView.VISIBLE);
            }else{
                if (errorCode == ScoopRequestManager.CODE_TIMEOUT) {
                    // Request timed out
                    showDialog(getResources().getString(R.string.wording_title_request_timeout),
                            getResources().getString(R.string.wording_request_timeout),
                            MessageDialog.TYPE_OPEN_SPLASH, this);
                } else if(errorCode == ScoopRequestManager.CODE_NO_CONNECTION){
                    // No internet connection
                    showDialog(getResources().getString(R.string.wording_title_dialog_notification),
                            getResources().getString(R.string.wording_no_internet),
                            MessageDialog.TYPE_OPEN_SPLASH, this);
                }else if (errorCode >=500) {
                    // Internal server error
                    showDialog(getResources().getString(R.string.wording_title_dialog_notification),
                            getResources().getString(R.string.wording_global_error),
                            MessageDialog.TYPE_FINISH_ACTIVITY, this);

                }
                // Every failure except 204 is logged with count -1000, including codes below 500
                // that show no dialog.
                String tagName = RequestHelper.getTagName(requestObject,getActivity());
                logTrackedEvent("HTTP Errors","Received HTTP " + errorCode, tagName+" HTTP " + errorCode + ", "+ message , -1000);

            }
        }
    }

    @Override
    public void onRequestSuccess(Object requestObject, int httpCode, JSONObject response) {
        if (getActivity() != null && isAdded()) {

            loadingView.setVisibility(RelativeLayout.GONE);
            loadMoreView.setVisibility(RelativeLayout.GONE);

            Log.i("", "Activities_onTaskRequestSuccess: responseCode: " + httpCode + " response: " + response);

            ArrayList<PointHistory> additionalHistories	=	PointHistory.parseHistories(response);

            // A full page means more entries may exist. With limit 40, a page of 40 sets hasMore,
            // and a page of 39 clears it and stops paging.
            hasMore	=	false;

            if(additionalHistories.size() >= limit){
                hasMore	=	true;
            }

            // A load-more appends the page to the in-memory list and saves the whole list. A first
            // load clears the cache and saves only this page.
            if(isLoadingMore){

                isLoadingMore = false;

                histories.addAll(additionalHistories);
                HistoryManager.saveHistories(context,histories);
            }else{
                HistoryManager.deleteAllHistories(context);
                HistoryManager.saveHistories(context,additionalHistories);

                if(additionalHistories.isEmpty()){
                    noResultText.setVisibility(TextView.VISIBLE);
                }
            }

            // The list is refreshed from the cache, not from additionalHistories. Passing true
            // keeps an empty cache from starting another load.
            showData(true);
        }
    }

    public void showDialog(String title, String wording, int type, DialogActionListener listener) {
        // While the stored dialog is TYPE_OPTION_E, later calls show nothing, so the
        // return-to-splash prompt is never replaced. In every other case the current dialog is
        // dismissed first, so only one dialog shows at a time.
        if (dialog == null || dialog.type != MessageDialog.TYPE_OPTION_E) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                dismissDialog();

                dialog = new MessageDialog(getActivity(), title, wording, type);
                dialog.setListener(listener);

                // These types can't be cancelled by tapping outside or pressing back, so the user
                // has to use the dialog's own action.
                if (type == MessageDialog.TYPE_OPTION_E
                        || type == MessageDialog.TYPE_OPEN_SPLASH
                        || type == MessageDialog.TYPE_FINISH_ACTIVITY) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                }

                dialog.show();
            }
        }
    }

    @Override
	public void onActionSelected(int type) {
        // Only the TYPE_OPTION_E action is handled here; other types do nothing in this listener.
        if (type == MessageDialog.TYPE_OPTION_E) {
            RequestHelper.returnToSplash(getActivity());
        }
	}

    /**
     * LoadMoreScrollListener has already advanced offset before calling this. Setting
     * isLoadingMore blocks further scroll triggers until a response arrives.
     */
    public void loadMore() {
        isLoadingMore = true;

        showLoadMore();
        RequestHelper.requestPointHistories(getActivity(), limit, offset,
                this);
    }

	public void showLoading() {
        if (getActivity() != null && isAdded())
		    loadingView.setVisibility(RelativeLayout.VISIBLE);
	}

    public void showLoadMore() {
        if (getActivity() != null && isAdded())
            loadMoreView.setVisibility(RelativeLayout.VISIBLE);
    }


	/**
	 * Dismisses the message dialog if it is showing
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Sends the same event to Google Analytics and Mixpanel, exactly as logTrackedEvent does.
	 */
	public void trackEvent(String category,String action,String label,int count){
		GoogleAnalyticsManager.logEvent(category, action, label, count);
        MixpanelManager.trackEvent(category,action,label);
	}


	public void trackScreen(){

		// The screen is reported under the fully qualified class name.
		Tracker mTracker = GoogleAnalyticsManager.getTracker();
        mTracker.setScreenName(HistoryFragment.class.getName());
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	public void logTrackedEvent(String category, String action, String label, int count) {
		GoogleAnalyticsManager.logEvent(category, action, label, count);
       	MixpanelManager.trackEvent(category,action, label);

	}

    @Override
    public void onResume(){
        super.onResume();

    }
}
