/*
 * Runs the app's five-tab main screen: a ViewPager with one fragment per tab, linked to a
 * TabLayout whose tab headers are rebuilt as custom views whenever the selection or the tutorial
 * state changes. onCreate wires this in a fixed order: it fills the adapter, then links the tabs,
 * then draws the headers, then picks the starting tab. selectTab stops background work in the tab
 * being left, refreshes the tab being entered and records it in the static currentPosition, which
 * also routes activity results to a fragment. The activity also acts as the introduction
 * tutorial's step callback through a static instance, whose onComplete paints the tutorial look
 * and shows the mission step overlay.
 */
package com.torberio.bagibagi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.bagibagi.adapter.TabPagerAdapter;
import com.torberio.bagibagi.fragment.HistoryFragment;
import com.torberio.bagibagi.fragment.HomeFragment;
import com.torberio.bagibagi.fragment.MissionListFragment;
import com.torberio.bagibagi.fragment.MoreMenuFragment;
import com.torberio.bagibagi.fragment.ShareReferralFragment;
import com.torberio.bagibagi.manager.LocationUtils;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.manager.analytics.MixpanelManager;
import com.torberio.bagibagi.manager.api.ApiHelper;
import com.torberio.bagibagi.manager.core.AppInitializer;
import com.torberio.bagibagi.manager.tutorial.IntroductionStep;
import com.torberio.bagibagi.manager.tutorial.IntroductionTutorialManager;
import com.torberio.bagibagi.receiver.RemainderPointBroadcastReceiver;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements IntroductionStep {
    /**
     * Tab indexes are page positions, so they must match the order of addFragment calls in
     * setupViewPager and the order of tabTitles.
     */
    public static final Integer TAB_POINT_INDEX = 0;
    public static final Integer TAB_MISSION_INDEX = 1;
    private static final Integer TAB_ACCOUNT_INDEX = 2;
    public static final Integer TAB_ACTIVITY_INDEX = 3;
    private static final Integer TAB_MORE_INDEX = 4;
    /**
     * Set to the activity in onCreate and handed out by getInstance; null until the first
     * onCreate.
     */
    private static IntroductionStep instance;
    ViewPager viewPager;
    ViewGroup rootView;
    private PermissionHelper permissionHelper;
    private TabLayout tabLayout;
    private String[] tabTitles = {"Ambil Poin", "Misi", "Akun", "Aktivitas", "More"};
    /**
     * The tab that selectTab last switched to. It decides which fragment selectTab stops and which
     * fragment receives forwarded activity results.
     */
    public static int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_bagibagi);
        // The root of the inflated layout, taken as the first child of the content frame; the
        // tutorial mission step is shown on it and hidden from it.
        rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        instance = this;


        GoogleAnalyticsManager.enableAdvertisingId();
        AppInitializer.init(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager opens on the first page, so a value left by an earlier activity is dropped.
        currentPosition = TAB_POINT_INDEX;
        // The adapter must be set before setupWithViewPager so that one tab exists per page;
        // updateTabViews calls getTabAt(0..4) and depends on those five tabs.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        updateTabViews(false);
        ApiHelper.setup(this);
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
        selectInitialTab();


        //request permission
        permissionHelper = new PermissionHelper(this);
        // The user's answer comes back through onRequestPermissionsResult.
        if (!PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionHelper.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        TextView viewLocation = (TextView) findViewById(R.id.location);

        // Only the debug resource flag shows the current coordinates; getCurrentLocation is called
        // once for each of latitude and longitude.
        if (getResources().getBoolean(R.bool.IS_DEBUG_MODE)) {
            viewLocation.setVisibility(View.VISIBLE);
            viewLocation.setText(" location: " + LocationUtils.getCurrentLocation().getLatitude() + "  -- " + LocationUtils.getCurrentLocation().getLongitude() + "");
        } else {
            viewLocation.setVisibility(View.GONE);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is read, as one permission is requested at a time; an interrupted
        // request brings no result and is ignored. The explanation dialog appears only when it is
        // denied and the system will no longer show its own rationale.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (!permissionHelper.shouldShowRationale(permissions[0])) {

                ArrayList<String> permissionList = new ArrayList<String>();

                permissionHelper.showPermissionDialog(permissionList, getResources().getString(R.string.wording_title_dialog_notification), permissionHelper.getPermissionMessage(permissions[0]), true);
            }
        }

    }

    /**
     * Tutorial state 8 opens the mission tab at once, and state 7 replays the mission step through
     * onComplete; any other state leaves the pager on the point tab. selectTab is called as well
     * as setCurrentItem so the point tab's work is stopped and the missions are loaded.
     */
    public void selectInitialTab() {
        if (IntroductionTutorialManager.getIntroductionState(this) == 8) {
            viewPager.setCurrentItem(TAB_MISSION_INDEX);
            selectTab(TAB_MISSION_INDEX);
        } else if (IntroductionTutorialManager.getIntroductionState(this) == 7) {
            onComplete();
        }
    }

    /**
     * Example: moving from 0 to 1 stops HomeFragment's background process, loads cached missions
     * with false, and sets currentPosition to 1. The account and more tabs get no stop or refresh
     * step.
     */
    public void selectTab(int tabPosition) {
        // Once the activity is finishing, no fragment is touched.
        if (isFinishing()) {
            return;
        }

        // The casts below assume page 0 holds a HomeFragment and page 1 a MissionListFragment, as
        // built in setupViewPager.
        Fragment currentFragment = ((TabPagerAdapter) viewPager.getAdapter()).getItem(currentPosition);

        if (currentPosition == TAB_POINT_INDEX) {
            ((HomeFragment) currentFragment).stopBackgroundProcess();
        } else if (currentPosition == TAB_MISSION_INDEX) {

            ((MissionListFragment) currentFragment).stopBackgroundTasks();
        }

        Fragment fragment = ((TabPagerAdapter) viewPager.getAdapter()).getItem(tabPosition);

        //refresh the newly selected tab
        if (fragment instanceof HomeFragment) {
            ((HomeFragment) fragment).refreshPoints();
        } else if (fragment instanceof MissionListFragment) {
            ((MissionListFragment) fragment).loadCachedMissions(false);
        } else if (fragment instanceof HistoryFragment) {
            ((HistoryFragment) fragment).showData(false);
        }

        // Updated only after the old tab has been stopped, because the stop step reads the old
        // value.
        currentPosition = tabPosition;
        // Reaching the mission tab ends the tutorial's mission step (state 7 -> 8).
        if (tabPosition == TAB_MISSION_INDEX && IntroductionTutorialManager.getIntroductionState(this) == 7) {
            IntroductionTutorialManager.hideMissionStep(this, rootView);
        }
        // The state is read again after hideMissionStep, so the headers leave the black tutorial
        // look as soon as the step is finished.
        updateTabViews(IntroductionTutorialManager.getIntroductionState(this) == 7);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started by this activity for a tab (e.g. a Twitter share) go to
        // the tab shown; results started by a fragment (upper bits set) already reached it.
        if ((requestCode >> 16) == 0) {
            ((TabPagerAdapter) viewPager.getAdapter()).getItem(currentPosition).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Rebuilds all five headers from custom_tab. Each header gets its title from tabTitles, plus
     * an on icon with white text when its tab is selected, or an off icon with disabled-colour
     * text otherwise. When isTutorialMissionRunning is true, the bar and indicator turn black, the
     * point tab is drawn off even when it is selected, and the mission tab is drawn on even when
     * it is not selected.
     */
    private void updateTabViews(boolean isTutorialMissionRunning) {

        tabLayout.getTabAt(TAB_POINT_INDEX).setCustomView(null);
        if (isTutorialMissionRunning) {
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.black));
            tabLayout.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.red_dark_toolbar));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));
        }


        View tabPoint = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView titlePoint = (TextView) tabPoint.findViewById(R.id.tab_text);
        ImageView iconPoint = (ImageView) tabPoint.findViewById(R.id.icon_tab);
        titlePoint.setText(tabTitles[TAB_POINT_INDEX]);
        int resourceIdPointOn = R.drawable.ambil_off;
        // Example: with tab 0 selected and no tutorial, the header gets ambil_on with white text;
        // during the tutorial it gets ambil_off.
        if (tabLayout.getSelectedTabPosition() == TAB_POINT_INDEX && !isTutorialMissionRunning) {
            resourceIdPointOn = R.drawable.ambil_on;
            titlePoint.setTextColor(getResources().getColor(R.color.white));
        } else {
            titlePoint.setTextColor(getResources().getColor(R.color.text_menu_color_disable));
        }
        iconPoint.setImageResource(resourceIdPointOn);
        titlePoint.setSelected(true);
        tabPoint.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        tabLayout.getTabAt(TAB_POINT_INDEX).setCustomView(tabPoint);


        tabLayout.getTabAt(TAB_MISSION_INDEX).setCustomView(null);
        View tabMission = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView titleMission = (TextView) tabMission.findViewById(R.id.tab_text);
        ImageView iconMission = (ImageView) tabMission.findViewById(R.id.icon_tab);
        titleMission.setText(tabTitles[TAB_MISSION_INDEX]);
        int resourceIdMissionOn = R.drawable.misi_off;
        Log.i("", "isTutorialMissionRunning:" + isTutorialMissionRunning);
        // The OR makes the mission header stand out during the tutorial while the real selection
        // is still the point tab.
        if (tabLayout.getSelectedTabPosition() == TAB_MISSION_INDEX || isTutorialMissionRunning) {
            resourceIdMissionOn = R.drawable.misi_on;
            titleMission.setTextColor(getResources().getColor(R.color.white));
        } else {
            titleMission.setTextColor(getResources().getColor(R.color.text_menu_color_disable));
        }
        iconMission.setImageResource(resourceIdMissionOn);
        titleMission.setSelected(true);
        tabMission.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        tabLayout.getTabAt(TAB_MISSION_INDEX).setCustomView(tabMission);

        tabLayout.getTabAt(TAB_ACCOUNT_INDEX).setCustomView(null);
        View tabAccount = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView titleAccount = (TextView) tabAccount.findViewById(R.id.tab_text);
        ImageView iconAccount = (ImageView) tabAccount.findViewById(R.id.icon_tab);
        titleAccount.setText(tabTitles[TAB_ACCOUNT_INDEX]);
        int resourceIdAccountOn = R.drawable.akun_off;
        if (tabLayout.getSelectedTabPosition() == TAB_ACCOUNT_INDEX) {
            resourceIdAccountOn = R.drawable.akun_on;
            titleAccount.setTextColor(getResources().getColor(R.color.white));
        } else {
            titleAccount.setTextColor(getResources().getColor(R.color.text_menu_color_disable));
        }
        iconAccount.setImageResource(resourceIdAccountOn);
        titleAccount.setSelected(true);
        tabAccount.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        tabLayout.getTabAt(TAB_ACCOUNT_INDEX).setCustomView(tabAccount);

        tabLayout.getTabAt(TAB_ACTIVITY_INDEX).setCustomView(null);
        View tabActivity = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView titleActivity = (TextView) tabActivity.findViewById(R.id.tab_text);
        ImageView iconActivity = (ImageView) tabActivity.findViewById(R.id.icon_tab);
        titleActivity.setText(tabTitles[TAB_ACTIVITY_INDEX]);
        int resourceIdActivityOn = R.drawable.aktivitas_off;
        if (tabLayout.getSelectedTabPosition() == TAB_ACTIVITY_INDEX) {
            titleActivity.setTextColor(getResources().getColor(R.color.white));
            resourceIdActivityOn = R.drawable.aktivitas_on;
        } else {
            titleActivity.setTextColor(getResources().getColor(R.color.text_menu_color_disable));
        }
        iconActivity.setImageResource(resourceIdActivityOn);
        tabActivity.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        tabLayout.getTabAt(TAB_ACTIVITY_INDEX).setCustomView(tabActivity);


        tabLayout.getTabAt(TAB_MORE_INDEX).setCustomView(null);
        View tabMore = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView titleMore = (TextView) tabMore.findViewById(R.id.tab_text);
        ImageView iconMore = (ImageView) tabMore.findViewById(R.id.icon_tab);
        titleMore.setText(tabTitles[TAB_MORE_INDEX]);
        int resourceIdMoreOn = R.drawable.more_off;
        if (tabLayout.getSelectedTabPosition() == TAB_MORE_INDEX) {
            resourceIdMoreOn = R.drawable.more_on;
            titleMore.setTextColor(getResources().getColor(R.color.white));
        } else {
            titleMore.setTextColor(getResources().getColor(R.color.text_menu_color_disable));
        }
        iconMore.setImageResource(resourceIdMoreOn);
        titleMore.setSelected(true);
        tabMore.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        tabLayout.getTabAt(TAB_MORE_INDEX).setCustomView(tabMore);

    }

    /**
     * Each fragment is given its own tab index through newInstance, and the order of adding fixes
     * the page positions used across the class.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(HomeFragment.newInstance(TAB_POINT_INDEX), tabTitles[TAB_POINT_INDEX]);
        adapter.addFragment(MissionListFragment.newInstance(TAB_MISSION_INDEX), tabTitles[TAB_MISSION_INDEX]);
        adapter.addFragment(ShareReferralFragment.newInstance(TAB_ACCOUNT_INDEX), tabTitles[TAB_ACCOUNT_INDEX]);
        adapter.addFragment(HistoryFragment.newInstance(TAB_ACTIVITY_INDEX), tabTitles[TAB_ACTIVITY_INDEX]);
        adapter.addFragment(MoreMenuFragment.newInstance(TAB_MORE_INDEX), tabTitles[TAB_MORE_INDEX]);
        viewPager.setAdapter(adapter);
    }

    /**
     * Queued Mixpanel events are sent only if the API object exists; a return reminder is then
     * scheduled through a new receiver instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MixpanelManager.mixpanelApi != null) {
            MixpanelManager.mixpanelApi.flush();
        }

        new RemainderPointBroadcastReceiver().scheduleReminder(this);
    }

    /**
     * Back closes the activity at once; super is not called, so no fragment back stack is popped
     * first.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    public static IntroductionStep getInstance() {
        return instance;
    }

    /**
     * Reached from selectInitialTab in state 7. It paints the tutorial headers before showing the
     * mission step on rootView.
     */
    @Override
    public void onComplete() {
        updateTabViews(true);
        IntroductionTutorialManager.showMissionStep(rootView);
    }


}
