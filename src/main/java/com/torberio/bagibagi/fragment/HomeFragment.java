/*
 * Shows the user's point total and a growing periodic point counter, lets the user claim that
 * counter, redeem gifts, open treasure boxes, and walks a tutorial whose step is stored as an
 * integer state. Requests go out through RequestHelper and OrderManager with this fragment as the
 * callback, and onRequestSuccess routes each reply by its tag string to a process method. Those
 * methods save the values into PulsaPrefs, then drive PeriodicPointAnimator from the old value to
 * the new one. Flags such as claimInProgress, timerActive, offerRequested and validateRequested
 * stop duplicate requests and hide the loading overlay during background work. A two-minute Timer
 * keeps the counter in sync, and onPause stops it. Error codes become MessageDialog types, and
 * onActionSelected carries out the action the user picks in those dialogs.
 */
package com.torberio.bagibagi.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.bagibagi.MainActivity;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.SplashScreenActivity;
import com.torberio.bagibagi.TreasureActivity;
import com.torberio.bagibagi.manager.AdSlotLoader;
import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.LocationUtils;
import com.torberio.bagibagi.manager.OrderCallback;
import com.torberio.bagibagi.manager.OrderManager;
import com.torberio.bagibagi.manager.PeriodicPointAnimator;
import com.torberio.bagibagi.manager.PulsaPrefs;
import com.torberio.bagibagi.manager.RedeemHelper;
import com.torberio.bagibagi.manager.RequestHelper;
import com.torberio.bagibagi.manager.ads.InterstitialManager;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.manager.analytics.MixpanelManager;
import com.torberio.bagibagi.manager.request.RequestParams;
import com.torberio.bagibagi.manager.tutorial.IntroductionTutorialManager;
import com.torberio.bagibagi.model.GiftModel;
import com.torberio.bagibagi.model.OffersMock;
import com.torberio.bagibagi.model.TaskViewHolder;
import com.torberio.bagibagi.parser.ProductParser;
import com.torberio.bagibagi.socialmedia.FacebookShareHelper;
import com.torberio.bagibagi.util.AppConfig;
import com.torberio.bagibagi.util.ConstantStrings;
import com.torberio.bagibagi.view.CustomTextView;
import com.torberio.bagibagi.view.DialogActionListener;
import com.torberio.bagibagi.view.MessageDialog;
import com.torberio.bagibagi.view.OfferPointNotEnoughDialog;
import com.torberio.bagibagi.view.OnRedeemedListener;
import com.torberio.bagibagi.view.OnShareSelectedListener;
import com.torberio.bagibagi.view.RedeemConfirmDialog;
import com.torberio.bagibagi.view.ShareChoiceDialog;
import com.torberio.bagibagi.view.TreasureInfoDialog;
import com.torberio.requestlib.ScoopRequestManager;
import com.torberio.requestlib.callback.RequestCallback;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the click, dismiss, order, request, share and dialog-action listener, so
 * every helper and dialog built here reports back to this one instance, and all handlers share its
 * fields.
 */
public class HomeFragment extends Fragment implements DialogInterface.OnDismissListener,View.OnClickListener,
		OrderCallback, DialogActionListener,OnShareSelectedListener,OnRedeemedListener,RequestCallback{
	/**
	 * Reset to 0 by startIntroTimer while CounterTask runs every second; it is reported in the
	 * tutorial tracking labels of advanceTutorial and trackCollectTap.
	 */
	public int introSeconds = 0;
    Context context;
    private View rootView;
    private TaskViewHolder adSlot1;
    private TaskViewHolder adSlot2;
    private TaskViewHolder adSlot3;
    private LinearLayout loadingLayout;
    private CustomTextView primaryPointText, periodicPointText;
    /**
     * periodicShown becomes true only after processCurrentPoint has animated the counter; until
     * then processPeriodic saves periodic values without animating them.
     */
    private boolean periodicShown,exiting=false;
    private OfferPointNotEnoughDialog notEnoughPointsDialog;
    MessageDialog alertDialog;
    /**
     * True while the two-minute sync timer runs; showLoading keeps the overlay hidden while it is
     * set.
     */
    boolean timerActive;
    /**
     * Amount taken in claimPoints; the same value is sent by requestClaim and used for the success
     * percentage in onRequestSuccess.
     */
    int claimablePoints;
    PulsaPrefs pointStore;
    OrderManager orderManager;
    AuthManager userSession;
    /**
     * Drives CounterTask each second; startIntroTimer replaces it and stopIntroTimer cancels it.
     */
    public Timer introTimer;
    /**
     * Gate for requestClaim so only one claim request is in flight; processClaim and both failure
     * handlers clear it for the claim tag.
     */
    public boolean claimInProgress;
    private int position;
    InterstitialManager bannerAd;
    private DonutProgress donutProgress;
    private RedeemConfirmDialog redeemDialog;
    private ArrayList<GiftModel> offers;
	public IntroductionTutorialManager introAnimator;
	private RelativeLayout treasureBox1,treasureBox2,treasureBox3,treasureBox4,treasureBox5;
	/**
	 * offerRequested is true from requestOffer until a reply or failure comes in;
	 * validateRequested is set by validatePayment, so a 401103 code triggers the token refresh
	 * only while it is still false.
	 */
	boolean offerRequested,validateRequested;
	/**
	 * syncRetryCount counts failed sync requests (at most 3 retries) and is reset by
	 * processPeriodic; oldPeriodicPoints is the stored counter taken before each periodic save,
	 * and processSync compares against it.
	 */
	private int syncRetryCount,oldPeriodicPoints = 0,oldUserPoints = 0;
	private PeriodicPointAnimator pointAnimator;
	/**
	 * Timer for PeriodicPointSyncTask; startPeriodicTimer cancels any previous one before
	 * scheduling a new one.
	 */
	private Timer pointTimer;
	/**
	 * True from onRetryStarted until the order succeeds or fails; onDismiss skips the tutorial
	 * replay while it is set.
	 */
	private boolean isRequestReddem;

	
	// tags of the nine tappable screen areas
	//first ROW//////////////////////////////////////
	private static final Integer TAG_TOP_CENTER = 1;
	/**
	 * onClick compares view tags with == against these boxed constants; this matches only because
	 * setTag stores these same Integer objects.
	 */
	private static final Integer TAG_TOP_LEFT= 2;
	private static final Integer TAG_TOP_RIGHT = 3;
	//SECOND ROW//////////////////////////////////////
	private static final Integer TAG_CENTER_CENTER = 4;
	private static final Integer TAG_CENTER_LEFT= 5;
	private static final Integer TAG_CENTER_RIGHT = 6;
	//THIRD ROW//////////////////////////////////////
	private static final Integer TAG_BOTTOM_CENTER = 7;
	private static final Integer TAG_BOTTOM_LEFT = 8;
	private static final Integer TAG_BOTTOM_RIGHT = 9;
	


	/**
	 * The order of setup matters: rootView and context must exist before the tutorial and point
	 * animators are built, and userSession must exist before initViews, which reads it in debug
	 * mode.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_bagibagi_page, null);
		context=getActivity();
		introAnimator = new IntroductionTutorialManager(rootView, context);
		pointAnimator = new PeriodicPointAnimator(rootView, getActivity(),this);
		userSession = new AuthManager(
                getActivity());
		orderManager=new OrderManager(getActivity(),this);
		pointStore=new PulsaPrefs();
		initViews();
		playIntroAnimation();
		trackScreenView();

		// Created with the interstitial ad unit id from resources.
		bannerAd=new InterstitialManager(getResources().getString(R.string.banner_ad_unit_id_bagibagi_interstitial));


		Log.i("", "START_PAGE COLECT_POINT "+MainActivity.currentPosition);
		// Points are fetched at creation only when MainActivity reports the point tab as the
		// current position; otherwise refreshPoints runs when some other code calls it.
		if(MainActivity.currentPosition==MainActivity.TAB_POINT_INDEX.intValue()){
			refreshPoints();
		}


	
        return rootView;
    }
	
	/**
	 * Finds and wires every view: the nine tap areas, the point texts, the donut, the bold
	 * headers, the animated car and balloon, the treasure boxes and the ad slots. It ends by
	 * loading the first ad slot.
	 */
	private void initViews(){
		LinearLayout layoutCirclePeriodicPoint=(LinearLayout)rootView.findViewById(R.id.layout_circle_periodic_point);
		RelativeLayout relativeexchangebtn=(RelativeLayout)rootView.findViewById(R.id.exchange_button);
		CustomTextView textviewInformationPositon=(CustomTextView)rootView.findViewById(R.id.informationTxt);
		donutProgress = (DonutProgress) rootView.findViewById(R.id.donut_progress);		
		final ImageView imgCar=(ImageView) rootView.findViewById(R.id.icon_car_anim);
		final ImageView imgBalon=(ImageView) rootView.findViewById(R.id.icon_balon);
		donutProgress.setUnfinishedStrokeColor(getResources().getColor(R.color.color_progres_claim_point_unfinish));
		donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.color_progres_claim_point_finish));
		primaryPointText=(CustomTextView)rootView.findViewById(R.id.primaryPointDigit1);
		periodicPointText=(CustomTextView)rootView.findViewById(R.id.current_periodic_point);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading);	
		LinearLayout buttonTopCenterdetail1=(LinearLayout)rootView.findViewById(R.id.top_center_layout);
        LinearLayout detailTopLeftbtn2=(LinearLayout)rootView.findViewById(R.id.top_left_layout);
        LinearLayout detailTopRightbtn3=(LinearLayout)rootView.findViewById(R.id.top_right_layout);
        LinearLayout detailCenterCenterbtn4=(LinearLayout)rootView.findViewById(R.id.center_center_layout);
        LinearLayout detailCenterLeftbtn5=(LinearLayout)rootView.findViewById(R.id.center_left_layout);
        LinearLayout detailCenterRightbtn6=(LinearLayout)rootView.findViewById(R.id.center_right_layout);
        LinearLayout detailBottomCenterbtn7=(LinearLayout)rootView.findViewById(R.id.bottom_center_layout);
        LinearLayout detailBottomLeftbtn8=(LinearLayout)rootView.findViewById(R.id.bottom_left_layout);
        LinearLayout detailBottomRightbtn9=(LinearLayout)rootView.findViewById(R.id.bottom_right_layout);
		//ROW 1 
		buttonTopCenterdetail1.setOnClickListener(this);
		buttonTopCenterdetail1.setTag(TAG_TOP_CENTER);
        detailTopLeftbtn2.setOnClickListener(this);
        detailTopLeftbtn2.setTag(TAG_TOP_LEFT);
        detailTopRightbtn3.setOnClickListener(this);
        detailTopRightbtn3.setTag(TAG_TOP_RIGHT);
        
        //ROW 2 
        detailCenterCenterbtn4.setOnClickListener(this);
        detailCenterCenterbtn4.setTag(TAG_CENTER_CENTER);
        detailCenterLeftbtn5.setOnClickListener(this);
        detailCenterLeftbtn5.setTag(TAG_CENTER_LEFT);
        detailCenterRightbtn6.setOnClickListener(this);
        detailCenterRightbtn6.setTag(TAG_CENTER_RIGHT);
        
        //ROW 3 
        detailBottomCenterbtn7.setOnClickListener(this);
        detailBottomCenterbtn7.setTag(TAG_BOTTOM_CENTER);
        detailBottomLeftbtn8.setOnClickListener(this);
        detailBottomLeftbtn8.setTag(TAG_BOTTOM_LEFT);
        detailBottomRightbtn9.setOnClickListener(this);
        detailBottomRightbtn9.setTag(TAG_BOTTOM_RIGHT);
        
        
		// Shows the stored total at once, before any request returns; refreshPoints later animates
		// it to the server value.
		primaryPointText.setText(String.valueOf(PulsaPrefs.getTotalPoint(getActivity())));	
		donutProgress.setPrefixText("");
		donutProgress.setSuffixText("");
		// The donut's maximum comes from stored prefs here and is set again on every periodic
		// reply in processPeriodic.
		donutProgress.setMax(PulsaPrefs.getMaxRecoveryPoints(getActivity()));
		donutProgress.setProgress(0);
        donutProgress.setInnerBackgroundColor(getResources().getColor(R.color.white));		
        
		//text view bold
		CustomTextView titleHeader = (CustomTextView) rootView.findViewById(R.id.title_header);
		String title = getResources().getString(R.string.wording_main_page);
		SpannableString titlebold = new SpannableString(title);
		// The bold span covers the whole string, from 0 to its length; the three labels below
		// repeat the same pattern.
		titlebold.setSpan(new StyleSpan(Typeface.BOLD),0,titlebold.length(), 0);
		titleHeader.setText(titlebold);
		
		CustomTextView titlePointPrimary = (CustomTextView) rootView.findViewById(R.id.wording_point_primary);
		String wording_point_primary="POIN";
		SpannableString wordingPointPrimarySpan = new SpannableString(wording_point_primary);
		wordingPointPrimarySpan.setSpan(new StyleSpan(Typeface.BOLD),0,wordingPointPrimarySpan.length(), 0);
		titlePointPrimary.setText(wordingPointPrimarySpan);
		
		CustomTextView titleWordingAmbil = (CustomTextView) rootView.findViewById(R.id.wording_ambil);
		String wording_ambil="AMBIL";
		SpannableString wordingAmbilSpan = new SpannableString(wording_ambil);
		wordingAmbilSpan.setSpan(new StyleSpan(Typeface.BOLD),0,wordingAmbilSpan.length(), 0);
		titleWordingAmbil.setText(wordingAmbilSpan);
		
		CustomTextView titlePoin = (CustomTextView) rootView.findViewById(R.id.wording_poin);
		String wordingPoin="POIN";
		SpannableString wordingPoinSpan = new SpannableString(wordingPoin);
		wordingPoinSpan .setSpan(new StyleSpan(Typeface.BOLD),0,wordingPoinSpan.length(), 0);
		titlePoin.setText(wordingPoinSpan);
		
	    imgCar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.move_car));
	    imgBalon.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.move_up));
	    relativeexchangebtn.setOnClickListener(new GiftRedeemClickListener(this));
	    imgBalon.setOnClickListener(new ShowAdClickListener(this));
	  treasureBox1=(RelativeLayout)rootView.findViewById(R.id.treasure_box1);
	  treasureBox2=(RelativeLayout)rootView.findViewById(R.id.treasure_box2);
	  treasureBox3=(RelativeLayout)rootView.findViewById(R.id.treasure_box3);
	  treasureBox4=(RelativeLayout)rootView.findViewById(R.id.treasure_box4);
	  treasureBox5=(RelativeLayout)rootView.findViewById(R.id.treasure_box5);
	  // The boxes stay hidden unless the stored tutorial state is 8; showTreasureHint reveals them
	  // once that state is reached.
	  if(IntroductionTutorialManager.getIntroductionState(getActivity().getApplicationContext())!=8){
		  treasureBox1.setVisibility(View.GONE);
		  treasureBox2.setVisibility(View.GONE);
		  treasureBox3.setVisibility(View.GONE);
		  treasureBox4.setVisibility(View.GONE);
		  treasureBox5.setVisibility(View.GONE);
		  
	  }
	  
	  // Three ad holders are filled with views, but loadAdSlot passes only adSlot1 to
	  // AdSlotLoader.
	  adSlot1=new TaskViewHolder();
		adSlot1.icon=(ImageView) rootView.findViewById(R.id.icon);
		adSlot1.dateText=(TextView) rootView.findViewById(R.id.sponsored);
		adSlot1.container=(LinearLayout) rootView.findViewById(R.id.ads_layout_container);

	  adSlot2=new TaskViewHolder();
	  adSlot2.icon=(ImageView) rootView.findViewById(R.id.icon2);
	  adSlot2.dateText=(TextView) rootView.findViewById(R.id.sponsored2);
	  adSlot2.container=(LinearLayout) rootView.findViewById(R.id.ads_layout_container2);

	  adSlot3=new TaskViewHolder();
	  adSlot3.icon=(ImageView) rootView.findViewById(R.id.icon3);
	  adSlot3.dateText=(TextView) rootView.findViewById(R.id.sponsored3);
	  adSlot3.container=(LinearLayout) rootView.findViewById(R.id.ads_layout_container3);

	  ImageView treasure_box1_icon=(ImageView) rootView.findViewById(R.id.treasure_box1_icon);
	  ImageView treasure_box2_icon=(ImageView) rootView.findViewById(R.id.treasure_box2_icon);
	  ImageView treasure_box3_icon=(ImageView) rootView.findViewById(R.id.treasure_box3_icon);
	  ImageView treasure_box4_icon=(ImageView) rootView.findViewById(R.id.treasure_box4_icon);
	  ImageView treasure_box5_icon=(ImageView) rootView.findViewById(R.id.treasure_box5_icon);
	  
	  // These drawables are cast to AnimationDrawable below, so each resource must be an animation
	  // list or the cast throws ClassCastException.
	  treasure_box1_icon.setBackgroundResource(R.drawable.anim_image_treasure_box);
	  treasure_box2_icon.setBackgroundResource(R.drawable.anim_image_treasure_box2);
	  treasure_box3_icon.setBackgroundResource(R.drawable.anim_image_treasure_box3);
	  treasure_box4_icon.setBackgroundResource(R.drawable.anim_image_treasure_box);
	  treasure_box5_icon.setBackgroundResource(R.drawable.anim_image_treasure_box2);
	  
	    AnimationDrawable frameAnimation1 = (AnimationDrawable)treasure_box1_icon.getBackground();
	    AnimationDrawable frameAnimation2 = (AnimationDrawable)treasure_box2_icon.getBackground();
	    AnimationDrawable frameAnimation3 = (AnimationDrawable)treasure_box3_icon.getBackground();
	    AnimationDrawable frameAnimation4 = (AnimationDrawable)treasure_box4_icon.getBackground();
	    AnimationDrawable frameAnimation5 = (AnimationDrawable)treasure_box5_icon.getBackground();
	    
	    frameAnimation1.start();
	    frameAnimation2.start();
	    frameAnimation3.start();
	    frameAnimation4.start();
	    frameAnimation5.start();
	    
	    treasureBox1.setOnClickListener(new TreasureBox1ClickListener(this));
	    treasureBox2.setOnClickListener(new TreasureBox2ClickListener(this));
	    treasureBox3.setOnClickListener(new TreasureBox3ClickListener(this));
	    treasureBox4.setOnClickListener(new TreasureBox4ClickListener(this));
	    treasureBox5.setOnClickListener(new TreasureBox5ClickListener(this));
	    // Tapping the periodic counter's circle goes through ClaimPointsClickListener, which is
	    // the tap path to claimPoints.
	    layoutCirclePeriodicPoint.setOnClickListener(new ClaimPointsClickListener(this));


	    String phone=ConstantStrings.getPhoneNumber(getActivity());
	    loadAdSlot();
	    Log.d("", "getPhoneNumber:"+phone);
	    // In debug mode only, the info text shows the phone numbers, the screen type resource and
	    // the user id.
	    if(AppConfig.isDebugMode){
		    textviewInformationPositon.setText("GSM:"+phone
		    		+" phone:"+userSession.getPhoneNumber()
		    		+" screen type :"+getResources().getString(R.string.screen)
		    		+" userID:"+userSession.getUserId());
		    
	    }
	    
	}

	/**
	 * Branches on resultCode, not requestCode: 1001 reports a share, 100 is a treasure result, and
	 * anything else goes to the Facebook callback manager when one exists.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==1001){
			RedeemHelper.reportShare(getActivity(),RequestParams.CLIENT_ID);
		}else
		if(resultCode==100){
			
			// For resultCode 100 the Intent must not be null. Example: a reward of 150 refreshes
			// points and opens share dialog type 1, a reward of 40 only refreshes, and 0 does
			// nothing.
			int pointReward=data.getIntExtra("point_reward", 0);
			Log.d("onActivityResult","onActivityResult Main Page View resultCode : "+resultCode+" requestCode:"+requestCode+" data pointReward:"+pointReward);
			if(pointReward>=100 
					){
				refreshPoints();
				showRewardDialog(1);
			}else
			if(pointReward>0){
				refreshPoints();
			}
		}else
		if(FacebookShareHelper.callbackManager!=null)		
			FacebookShareHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
		
	}

    /**
     * Uses getContext(), so it must only be called while the fragment is attached.
     */
    public void loadAdSlot(){
	    new AdSlotLoader(getContext(), getContext().getResources().getString(R.string.pubnative_placement_city)
	    		, 0, 1, adSlot1,null).loadAds();
    }

	// shows the treasure boxes and their info dialog once the tutorial is done
	private void showTreasureHint(){
		// Mode 0 is private mode. The is_displayed flag makes the boxes and the info dialog appear
		// only once, the first time state 8 is seen.
		SharedPreferences prefs=context.getSharedPreferences("com.torberio.pulsa", 0);
		boolean displayed=prefs.getBoolean("is_displayed", false);
		if(IntroductionTutorialManager.getIntroductionState(context)==8&&!displayed){
			treasureBox1.setVisibility(View.VISIBLE);
			treasureBox2.setVisibility(View.VISIBLE);
			treasureBox3.setVisibility(View.VISIBLE);
			treasureBox4.setVisibility(View.VISIBLE);
			treasureBox5.setVisibility(View.VISIBLE);
			new TreasureInfoDialog(getActivity()).show();
			SharedPreferences.Editor editor=prefs.edit();
			editor.putBoolean("is_displayed", true);
			// commit writes synchronously, so the flag is saved before any later check can read
			// it.
			editor.commit();
		}
	}

	/**
	 * Claims locally first, then tells the server. Example: counter 30 and total 500 give a stored
	 * total of 530; the total animates from 500 to 530, the counter from 30 to 0, and the request
	 * claims 30. With a counter of 0 nothing happens and no request is sent.
	 */
	public void claimPoints(){
		claimablePoints=PulsaPrefs.getPeriodicPoints(getActivity().getApplicationContext());
		if(claimablePoints>0){
			PulsaPrefs.setPeriodicBackupPoint(claimablePoints,getActivity().getApplicationContext());
			PeriodicPointAnimator.stopAnimations("button_claim");

			int currentUserPoint=PulsaPrefs.getTotalPoint(getActivity().getApplicationContext());
			PulsaPrefs.setTotalPoint(claimablePoints+currentUserPoint,getActivity().getApplicationContext());
			// startPoint already holds the new total, so it is the end of the animation, not its
			// start.
			int startPoint=PulsaPrefs.getTotalPoint(getActivity().getApplicationContext());
			pointAnimator.animatePoints(currentUserPoint,startPoint, "ANIM_TYPE_SHOW_USER_POINT");
			pointAnimator.cancelPeriodicTimer();
			// The counter must be read for this animation before resetPeriodicPoints clears it on
			// the next line.
			pointAnimator.animatePeriodicPoint(PulsaPrefs.getPeriodicPoints(getActivity().getApplicationContext()), 0, "ANIM_TYPE_CLAIM");
			PulsaPrefs.resetPeriodicPoints(getActivity().getApplicationContext());
			// claimablePoints was set above, so it must be assigned before this request reads it.
			requestClaim("button claim");
			trackCollectTap();
			
		}
	}
	
	/**
	 * Resets periodicShown so the two replies can come back in either order. If the periodic reply
	 * lands first it is only saved, and processCurrentPoint then animates the saved value.
	 */
	public void refreshPoints(){
		if(getActivity()==null){
			return;
		}
		periodicShown=false;
		showLoading();

		// Demo mode animates both values from 0 to a mock number and sends no request.
		if(AppConfig.isDemoMode){
			pointAnimator.animatePoints(0, OffersMock.sampleIdB, "testing");
			pointAnimator.animatePeriodicPoint(0, OffersMock.sampleIdB, "testing");
		}else{
			requestPeriodicPoint("RETRIVE_USER_PERIODIC_POINT_TAG", "on create");
			requestPoints("RETRIVE_USER_POINT_TAG");
		}
		showTreasureHint();
		
		loadAdSlot();
	}

    /**
     * Factory that stores the tab position on a new instance; the view itself is built later in
     * onCreateView.
     */
    public static HomeFragment newInstance(int position) {
		HomeFragment home = new HomeFragment();
		home.position = position;
		return home;
	}

	@Override
	public void onPause() {
		// Stops both the local animation timer and the sync timer before the fragment pauses.
		stopBackgroundProcess();
		super.onPause();
	}

    /**
     * The tag picks the handling: the plain tag starts the local timer with START_LOCAL_PERIODIC,
     * while the SYNC tag uses SYNC and is retried up to three times on failure.
     */
    public void requestPeriodicPoint(String tag,String camefrom) {
    	RequestHelper.requestPeriodicPoint(context, userSession.getUserId(), tag,this);
    }
    
    public void requestPoints(String tag){
		// Resets periodicShown for the same reason as refreshPoints: the counter waits to be
		// animated until this reply has been processed.
		periodicShown=false;

    	RequestHelper.requestUserPoint(context, userSession.getUserId(), tag,this);
    }

	/**
	 * The tag argument is not passed on; replies are matched against CLAIM_PERIODIC_TAG in the
	 * callbacks.
	 */
	public void requestClaim(String tag) {
    	if(!claimInProgress){
    		claimInProgress=true;
	    	RequestHelper.requestClaimPeriodicPoint(context, claimablePoints, this);
    	}
     }	
	
	/**
	 * Sends the location and offers requests together; the offers reply is handled by
	 * processOffers and the location reply is saved through LocationUtils.
	 */
	public void requestOffer(String callFrom){
		Log.i("", "requestOffer callFrom:"+callFrom);
		offerRequested=true;
		loadingLayout.setVisibility(View.VISIBLE);
		LocationUtils.requestLocation(context,this);
		RequestHelper.requestOffers(context, this);
	}
    

	
	
	/**
	 * The first sync runs two minutes (120000 ms) after scheduling and then every two minutes.
	 */
	public void startPeriodicTimer(String from){
		if(pointTimer!=null)
			pointTimer.cancel();
		
		timerActive=true;
		pointTimer = new Timer();
		pointTimer.schedule( new PeriodicPointSyncTask(this,from), 120000L, 120000L);
	}
	
	/**
	 * Returns true whenever a timer object exists, even one already cancelled; calling cancel on a
	 * Timer more than once has no further effect.
	 */
	public boolean stopPeriodicTimer(){
		boolean isStoped=false;
		if(pointTimer!=null){
			pointTimer.cancel();
			timerActive=false;
			isStoped=true;
		}
		return isStoped;
	}
	
	/**
	 * Request code 100; onActivityResult reacts to the result code the treasure screen returns.
	 */
	public void openTreasure(){
		 Intent myIntent = new Intent(getActivity(), TreasureActivity.class);
		 startActivityForResult(myIntent,100);
		
	}

	/**
	 * Called from RedeemConfirmDialog; the order result returns through onRetryStarted,
	 * onOrderSucceeded or onOrderFailed.
	 */
	@Override
	public void onRedeemed(int giftId) {
		orderManager.retryOrderRequest(giftId);
	}
	
	/**
	 * The first offer's price decides which dialog appears, so the list must not be empty. The
	 * price is also logged for the success message. Example: with 2345 points and a price of 5000,
	 * the not-enough dialog opens and the tracked range is 2 with label 2000-2999.
	 */
	public void showOffers(ArrayList<GiftModel> offers){
		int currentPoints=PulsaPrefs.getTotalPoint(context);
		int pricePoints=offers.get(0).pricePoint;
		PulsaPrefs.setPriceRedeemLog(context, pricePoints);
		if(currentPoints>=pricePoints){
			// A new dialog of each kind is built only when none exists or the old one is closed,
			// so repeated replies do not stack dialogs.
			if(redeemDialog==null||(redeemDialog!=null&&!redeemDialog.isShowing())){
				redeemDialog=	new RedeemConfirmDialog(context,offers,this);
				redeemDialog.setOnDismissListener(this);
				redeemDialog.show();
				trackEvent("Gifts", "Viewed Redeem Gift Confirmation Alert", "", 0);
			}
		} else {
			if(notEnoughPointsDialog==null||(notEnoughPointsDialog!=null&&!notEnoughPointsDialog.isShowing())){
				notEnoughPointsDialog=	new OfferPointNotEnoughDialog(context,currentPoints,pricePoints);
				notEnoughPointsDialog.setOnDismissListener(this);
				notEnoughPointsDialog.show();
				int range=PulsaPrefs.getTotalPoint(context)/1000;
				trackEvent("Gifts", "Viewed Reedem Gift Not Enough Points Alert", "Try to redeemed on range "+getRedeemRange()+", redeemable at "+pricePoints, range);
			}
				
		}
	}
	@Override
	public void onRequestFailed(final Object tag,int httpCode,final JSONObject data) {
		Log.i("", "onTaskRequestFailed  : " + tag + "--" + data);
		if(context==null||!isAdded()){
			return;
		}
		// Clears the in-flight flags first so a later retry is not blocked by the failed request.
		offerRequested=false;
		if(tag=="CLAIM_PERIODIC_TAG")
			claimInProgress=false;
		loadingLayout.setVisibility(View.GONE);
		try {
			String errorMessage;
			int userErrorNumber=httpCode;
			if (!data.isNull("error_code"))
            	userErrorNumber = data.getInt("error_code");

			if (!data.isNull("user_message"))
	            	errorMessage = data.getString("user_message");
	            else
	            	errorMessage = data.getString("developer_message");

        	// 400108 opens the option-E alert, which showAlert and dismissAlert never replace; its
        	// action returns the app to the splash.
        	if(userErrorNumber==400108){
      	           		showAlert(getResources().getString(R.string.wording_title_dialog_notification)
      	    	                		, errorMessage
      	    	                		, MessageDialog.TYPE_OPTION_E.intValue()
      	    	                		, this);
        	}else
    		if(userErrorNumber==400112){
    		showAlert(getResources().getString(R.string.wording_title_dialog_notification)
	                		, errorMessage
	                		, MessageDialog.TYPE_FINISH_ACTIVITY.intValue()
	                		, this);
        	}else
        	if(userErrorNumber==400111){
	    		showAlert(getResources().getString(R.string.wording_title_dialog_notification)
		                		, errorMessage
		                		, MessageDialog.TYPE_FINISH_ACTIVITY.intValue()
		                		, this);
	    	}else	
        	if(userErrorNumber==401103&&!validateRequested){
        		validatePayment(tag);
        	}else
    		if(tag=="RETRIVE_USER_PERIODIC_POINT_SYNC_TAG" ){
    			// Sync failures retry silently. With the count at 0, 1 and 2 the request is sent
    			// again; the fourth failure in a row shows an alert that opens the splash screen.
    			if(syncRetryCount<3){
    				syncRetryCount++;
    				requestPeriodicPoint("RETRIVE_USER_PERIODIC_POINT_SYNC_TAG","onTaskRequestFailed");
    			} else
    				 showAlert(getResources().getString(R.string.wording_title_dialog_notification)
    		                		, errorMessage
    		                		, MessageDialog.TYPE_OPEN_SPLASH.intValue()
    		                		, this);
    		}else
    			if(tag=="CLAIM_PERIODIC_TAG"){
    				claimInProgress=false;
    				requestPeriodicPoint("RETRIVE_USER_PERIODIC_POINT_TAG", "FAILED CLAIM_PERIODIC_POINT_TAG");
    				requestPoints("RETRIVE_USER_POINT_TAG");
    				trackEvent("Tasks", "Collect from Point Collector Failed", "HTTP "+httpCode+" "+errorMessage, 0);
			} else {
	        		showAlert(getResources().getString(R.string.wording_title_dialog_notification)
	    	                		, errorMessage
	    	                		, MessageDialog.TYPE_DISMISS.intValue()
	    	                		, this);
        	}
 	  
        	// Every handled error is tracked with the value -100, but only if parsing did not
        	// throw first.
        	String command=RequestHelper.getTagName(tag, context);
    		trackEvent("HTTP Errors", "Received HTTP "+httpCode, command+" HTTP "+httpCode+" error_code:"+userErrorNumber+", "+errorMessage, -100);
        } catch (JSONException ex) {
        	ex.printStackTrace();
        }		
		
	}
	@Override
	public void onRequestConnectionFailed(Object tag, int errorCode,String errorMessage) {
		Log.i("", "onTaskConnectionFailedWithErrorCode"+tag +" MainPulsa: "+ errorCode+" errorMessage:"+errorMessage);
		if(context==null||!isAdded()){
			return;
		}
		loadingLayout.setVisibility(View.GONE);
		offerRequested=false;
		if(tag=="CLAIM_PERIODIC_TAG")
			claimInProgress=false;
		if (errorCode == ScoopRequestManager.CODE_TIMEOUT) {
			showAlert(getResources().getString(R.string.wording_title_request_timeout)
			                		, getResources().getString(R.string.wording_request_timeout)
		    		                , MessageDialog.TYPE_OPEN_SPLASH.intValue()
		    		                , this);			
		}else
		if (errorCode == ScoopRequestManager.CODE_NO_CONNECTION) {
			showAlert(getResources().getString(R.string.wording_title_dialog_notification)
				                    	, getResources().getString(R.string.wording_no_internet)
		    		                	, MessageDialog.TYPE_OPEN_SPLASH.intValue()
		    		                	, this);			
		}else
		if (errorCode >= 500) {//http error
			showAlert(getResources().getString(R.string.wording_title_dialog_notification)
                		, getResources().getString(R.string.wording_global_error)
    	                , MessageDialog.TYPE_FINISH_ACTIVITY.intValue()
    	                , this);
		}
		
		String command=RequestHelper.getTagName(tag, context);
		trackEvent("HTTP Errors", "Received HTTP "+errorCode, command+" HTTP "+errorCode+", "+errorMessage, -1000);		
		
	}
	@Override
	public void onRequestSuccess(Object tag, int statusCode, JSONObject json) {
		Log.i("", "onTaskRequestSuccess response:"+tag+"--" + json,null);
		if(!isAdded()){
			return;
		}	
		if(tag=="RETRIVE_USER_POINT_TAG"){
			processCurrentPoint(json);

        } else if(tag=="RETRIVE_USER_PERIODIC_POINT_TAG" ||tag=="RETRIVE_USER_PERIODIC_POINT_SYNC_TAG"){
			loadingLayout.setVisibility(View.GONE);
        		processPeriodic(json,tag);
        	
        } else if(tag=="CLAIM_PERIODIC_TAG"){
			loadingLayout.setVisibility(View.GONE);				
			processClaim(json);	
			// Claim percentage against the donut maximum, for example 30 claimed of 120 gives
			// "25.0%"; the points claimed are the tracked value.
			trackEvent("Tasks", "Collect from Point Collector Succeed", (float)(claimablePoints*100)/PulsaPrefs.getMaxRecoveryPoints(context)+"%", claimablePoints);
        }
        else if(tag=="RETRIVE_OFFER_TAG"){
        	loadingLayout.setVisibility(View.GONE);			
        	// Cleared before processOffers, whose !offerRequested check then lets the list be
        	// shown.
        	offerRequested=false;
        	processOffers(json);	
        	
        }
        else if(tag=="RETREIVE_LOCATION_TAG"){
        	LocationUtils.saveLocation(json,context);		
        }else
        if(tag=="RETRIVE_USER_POINT_SYNC_TAG"){
        	processSync(json);
        }else
        if(tag=="SHARE_TAG" ){
        	loadingLayout.setVisibility(View.GONE);

     	   try {
				int newPoint=json.getInt("total_point");
				// Animates from the stored total before saving the new one, so the animation
				// starts from the old value.
				pointAnimator.animatePoints(PulsaPrefs.getTotalPoint(context), newPoint, "point from share");
				PulsaPrefs.saveTotalPoint(json, context);

			} catch (JSONException e) {
				e.printStackTrace();
			}
         }
			
	}
	
	/**
	 * The overlay is skipped while the sync timer runs or a claim is in flight, so background
	 * refreshes do not cover the screen.
	 */
	public void showLoading(){
		if(context==null||!isAdded()){
			return;
		}
		if(!timerActive&&!claimInProgress){
			loadingLayout.setVisibility(View.VISIBLE);
		}		
	}
 
	@Override
	public void onRetryStarted() {
		Log.i("", "purchase is starting");
		loadingLayout.setVisibility(View.VISIBLE);
		isRequestReddem=true;		
	}


	@Override
	public void onOrderSucceeded(Object tag,JSONObject json) {
		if(context==null||!isAdded()){
			return;
		}
		isRequestReddem=false;
		loadingLayout.setVisibility(View.GONE);		
		try {
			Log.i("", "purchase :"+json);
			int newPoint=json.getInt("total_point");
			json.getString("status");
			pointAnimator.animatePoints(PulsaPrefs.getTotalPoint(context), newPoint, "ANIM_TYPE_AFTER_VALIDATE");
			PulsaPrefs.saveTotalPoint(json, context); //save the new point data

			// The message uses the price logged in showOffers and the phone number the user typed;
			// its TYPE_REDEEM_SUCCESS action opens share dialog type 2.
			String notificationMessage=String.format(getActivity().getResources().getString(R.string.message_dialog_success_redeem)
	    				,String.valueOf(PulsaPrefs.getPriceRedeemLog(context))
	    				,userSession.getInputPhoneNumber());			
            showAlert(getActivity().getResources().getString(R.string.title_dialog_success_redeem)
	                		, notificationMessage
	                		, MessageDialog.TYPE_REDEEM_SUCCESS.intValue()
	                		, this);	
            
            int range=PulsaPrefs.getPriceRedeemLog(context);
            // The logged price is used both as the points spent and as the credit amount in the
            // label.
            trackEvent("Gifts", "Redeem Gift Succeed", "Redeemed "+range+" Points for "+range+" Phone Credits", 0);
		} catch (JSONException e) {
			Log.i("", "purchase :"+e.getMessage());
			e.printStackTrace();
        }        
	}



	@Override
	public void onOrderFailed(Object tag,int statusCode,JSONObject error) {
		Log.i("", "purchase failed :"+statusCode+" response :"+error);
		if(context==null||!isAdded()){
			return;
		}
		isRequestReddem=false;
		loadingLayout.setVisibility(View.GONE);	
		if(statusCode==401103&&!validateRequested)	{ 
			validatePayment(tag);
		} else {		
			try {
	            String errorMessage =getResources().getString(R.string.wording_global_error);
	            if(error!=null)
	            	errorMessage = error.getString("user_message");
	            // Every listed code maps to TYPE_DISMISS except 400113, whose action clears the
	            // session and restarts at the splash.
	            int  typeAlert=MessageDialog.TYPE_DISMISS ;
	            if(statusCode==400106)
	                typeAlert=MessageDialog.TYPE_DISMISS;
	            else if(statusCode==400104)
	            	typeAlert=MessageDialog.TYPE_DISMISS;
	            else if (statusCode==400113)
	            	typeAlert=MessageDialog.TYPE_CLEAR_SESSION;
	            else if(statusCode==400112)
	            	typeAlert=MessageDialog.TYPE_DISMISS;
		   	    	showAlert(getResources().getString(R.string.wording_title_dialog_notification)
	    	                		, errorMessage
	    	                		, typeAlert
	    	                		, this);	
	            
	            // Example: 400104 with message M is tracked as "HTTP 400104-M"; a no-connection
	            // code gets no "HTTP " prefix.
	            String errorTracker=statusCode+"-"+errorMessage;	           
	            if(statusCode!=ScoopRequestManager.CODE_NO_CONNECTION)
	            	errorTracker="HTTP "+errorTracker;
	            trackEvent("Gifts", "Redeem Gift Failed", errorTracker, 0);

	        } catch (JSONException e) {
				e.printStackTrace();
	        }
	        }	
		
	}

    
	
	/**
	 * oldPoint is read before the save so the animation can run from the previous total to the new
	 * one.
	 */
	private void processCurrentPoint(JSONObject json){
		int oldPoint=PulsaPrefs.getTotalPoint(context);
		PulsaPrefs.saveTotalPoint(json, context);
 	   // A new user with points gets a welcome alert. The animations are deferred until that
 	   // alert's TYPE_WELCOME_NEW_USER action in onActionSelected.
 	   if(AuthManager.isNewUser(context)&&PulsaPrefs.getTotalPoint(context)>0){
 		   String point=" <b><font color='"+getResources().getColor(R.color.red_button)+"'>"+PulsaPrefs.getTotalPoint(context)+"</font></b>";
 		  String message="Kamu mendapatkan "+point+" poin";
 		 showAlert(getResources().getString(R.string.wording_title_selamat),message,MessageDialog.TYPE_WELCOME_NEW_USER.intValue(),this);
        	}else{
	    	   int newPeriodic=PulsaPrefs.getPeriodicPoints(context);
	    	   int newUserPoint=PulsaPrefs.getTotalPoint(context);
	    	   Log.i("", "processResponseCurrentPoint: periodicPoint "+newPeriodic +" userPoint:"+newUserPoint);
	    	   // If the total went down, for example from 800 to 500, the animation starts from 0
	    	   // rather than counting down.
	    	   if(oldPoint>newUserPoint)
	    		   oldPoint=0;
	    	   PeriodicPointAnimator.stopAnimations("stopAnimPoint processResponseCurrentPoint");
	    	   pointAnimator.animatePoints(oldPoint,newUserPoint, "ANIM_TYPE_SHOW_USER_POINT");
	    		   pointAnimator.animatePeriodicPoint(0, newPeriodic, "ANIM_TYPE_SHOW_PERIODIC");
	    	   // From here on processPeriodic animates each new periodic value as it arrives.
	    	   periodicShown=true;
    	   } 

	}
	/**
	 * Saves the server counter and keeps the sync loop running: the old counter is kept for
	 * processSync, the donut maximum is refreshed, and the two-minute timer starts if it is not
	 * already active.
	 */
	private void processPeriodic(JSONObject json,Object tag){
		syncRetryCount=0;
		oldPeriodicPoints=PulsaPrefs.getPeriodicPoints(context);
		PulsaPrefs.savePeriodicPoint(json, context);
		donutProgress.setMax(PulsaPrefs.getMaxRecoveryPoints(context));
		if(periodicShown)
			pointAnimator.animatePeriodicPoint(0, PulsaPrefs.getPeriodicPoints(context), "ANIM_TYPE_SHOW_PERIODIC");
		if(!timerActive){
			startPeriodicTimer("saveDataPeriodicPoint");
		}
		
		// Reference comparison again: only the plain tag starts the local timer as a fresh start;
		// the SYNC tag, and any other, uses SYNC.
		String animationType=tag=="RETRIVE_USER_PERIODIC_POINT_TAG"?"ANIM_TYPE_START_LOCAL_PERIODIC":"ANIM_TYPE_SYNC";
		pointAnimator.startLocalPeriodicTimer(animationType);							
	}	
	/**
	 * oldPeriodicPoints comes from the last processPeriodic and is compared with the current
	 * stored value. oldUserPoints is the total before saving, while newUserPoint holds the total
	 * after saving.
	 */
	private void processSync(JSONObject json){
		int periodicPoint=PulsaPrefs.getPeriodicPoints(context);
		Log.i(" ", "localperiodic processResponseSync: old: " +oldPeriodicPoints+" new: "+periodicPoint);
		oldUserPoints=PulsaPrefs.getTotalPoint(context);
		PulsaPrefs.saveTotalPoint(json, context);
		int newUserPoint=PulsaPrefs.getTotalPoint(context);		
		// Example: a counter of 20 at the last periodic reply and 35 now animates 20 to 35; if it
		// is now lower, the app leaves for the splash.
		if(oldPeriodicPoints<=periodicPoint){
			pointAnimator.animatePoints(oldUserPoints,newUserPoint, "ANIM_TYPE_SYNC");
			pointAnimator.animatePeriodicPoint(oldPeriodicPoints, periodicPoint, "ANIM_TYPE_SYNC");

		} else {
			// periodic points went down: restart from the splash screen
			exiting=true;
			  getActivity().finish();
	          Intent splashIntent=new Intent(context, SplashScreenActivity.class);
	          startActivity(splashIntent);									
		}
	}	
	/**
	 * Server values replace the local ones that claimPoints set ahead of time. The total animates
	 * from its new stored value to itself, so it settles without counting, and the counter rises
	 * from 0 to the server's remainder.
	 */
	private void processClaim(JSONObject json){
		claimInProgress=false;
		PeriodicPointAnimator.stopAnimations("requestMultiPermission claim");
		
		PulsaPrefs.savePeriodicPoint(json, context);
		PulsaPrefs.saveTotalPoint(json, context);
		pointAnimator.animatePoints(PulsaPrefs.getTotalPoint(context), PulsaPrefs.getTotalPoint(context), "requestMultiPermission timerCircleProgress");
		pointAnimator.animatePeriodicPoint(0, PulsaPrefs.getPeriodicPoints(context), "requestMultiPermission claim");

		pointAnimator.startLocalPeriodicTimer("ANIM_TYPE_CLAIM");	
	}
	/**
	 * A reply without an offers array is logged and shows nothing. In demo mode a mock list is
	 * shown instead of the parsed one.
	 */
	private void processOffers(JSONObject json){
		try {
			JSONArray offersArray = json.getJSONArray("offers");

			offers=ProductParser.parseProducts(offersArray);
			if(AppConfig.isDemoMode){
				try {
					showOffers(ProductParser.parseProducts(OffersMock.createMockOffers().getJSONArray("offers")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				  
			} else {
				if(!offerRequested&&offers!=null&&!offers.isEmpty())
				showOffers(offers);
				 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks the refresh as requested so a second 401103 is handled as a normal error;
	 * SessionCallback receives the original tag.
	 */
	public void validatePayment(Object data) {
		validateRequested=true;
		RequestHelper.requestTokenRefresh(context,new SessionCallback(this,data));
	}

	@Override
	public void onClick(View v) {
        String view="";
        // The identity check works because each area was tagged with these same Integer constants;
        // an untagged view leaves the label empty.
        if(v.getTag()==TAG_CENTER_CENTER){
			view  = "Main Screen Middle-Center Area";
		}
		else if (v.getTag()==TAG_CENTER_LEFT){
			view  = "Main Screen Middle-Left Area";
		}
		else if (v.getTag()==TAG_CENTER_RIGHT){
			view  = "Main Screen Middle-Right Area";
		}
		else if (v.getTag()==TAG_TOP_CENTER){
			view  = "Main Screen Top-Center Area";
		}
		else if (v.getTag()==TAG_TOP_LEFT){
			view  = "Main Screen Top-Left Area";
		}
		else if (v.getTag()==TAG_TOP_RIGHT){
			view  = "Main Screen Top-Right Area";
		}
		else if (v.getTag()==TAG_BOTTOM_CENTER){
			view  = "Main Screen Bottom-Center Area";
		}
		else if (v.getTag()==TAG_BOTTOM_LEFT){
			view  = "Main Screen Bottom-Left Area";
		}
		else if (v.getTag()==TAG_BOTTOM_RIGHT){
			view  = "Main Screen Bottom-Right Area";
		}
        Log.i("","v.getTag():"+v.getTag());

				
		// At tutorial state 6 any tap advances to 7; playIntroAnimation then finishes the
		// tutorial. The cast requires the host activity to be MainActivity.
		if(IntroductionTutorialManager.getIntroductionState(context)==6){
			IntroductionTutorialManager.saveIntroductionState(context, 7);
			playIntroAnimation();
			((MainActivity)context).selectInitialTab();
		}
		
		trackEvent("Random Hits", "Random Hit", view, 0);		
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Log.i("","isRequestReddem:"+isRequestReddem);
		if(!isRequestReddem){
	   		playIntroAnimation();
		}
	}

	@Override
	public void onShareSelected(int type, int dialogType) {
		AuthManager authManager=new AuthManager(context);
		// Types 1 to 4 choose a RedeemHelper.share overload; 3 and 4 differ only in the last flag,
		// and any other type does nothing.
		switch(type){
		case 1:	
			RedeemHelper.share(this,getActivity(), dialogType, false);
			break;
		case 2:
			RedeemHelper.share(getActivity(),dialogType, false);
			break;			
		case 3:
			RedeemHelper.share(this,getActivity(),authManager, dialogType, false);
			break;			
		case 4:
			RedeemHelper.share(this,getActivity(),authManager, dialogType,true);
			break;		
		}
	}

	@Override
	public void onActionSelected(int actionType) {
		// The error-400108 action starts the app over at the splash. Type 6 clears the session and
		// restarts at the splash screen.
		if(actionType==MessageDialog.TYPE_OPTION_E.intValue()){
			RequestHelper.returnToSplash(getActivity());
		} else if(actionType==MessageDialog.TYPE_WELCOME_NEW_USER.intValue()){
			// Clears the new-user flag first, so the next points reply takes the normal branch of
			// processCurrentPoint.
			AuthManager.setNewUser(false, context);
			playIntroAnimation();
			pointAnimator.animatePoints(0, PulsaPrefs.getTotalPoint(context), "ANIM_TYPE_SHOW_USER_POINT");
			pointAnimator.animatePeriodicPoint(0, PulsaPrefs.getPeriodicPoints(context), "ANIM_TYPE_SHOW_PERIODIC");
		} else if(actionType==MessageDialog.TYPE_REDEEM_SUCCESS.intValue()) {
			// Share dialog type 2 follows a successful redeem, while type 1 follows a treasure
			// reward of 100 or more.
			showRewardDialog(2);
		} else if (actionType==MessageDialog.TYPE_CLEAR_SESSION.intValue()){
			AuthManager authManager=new AuthManager(context);
			authManager.clearSession();
			exiting=true;
			getActivity().finish();
			startActivity(new Intent(getActivity(),SplashScreenActivity.class));
		}
	
	}

	/**
	 * The dismiss listener is this fragment, so closing the share dialog runs onDismiss and
	 * replays the tutorial step.
	 */
	public void showRewardDialog(int shareType){
		ShareChoiceDialog shareDialog = new ShareChoiceDialog(context,shareType,this);
		shareDialog.setCancelable(true);
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.setOnDismissListener(this);
		shareDialog.show();
		
	}
	
	/**
	 * From state 5 the step is tracked with the elapsed seconds and the timer stops. Any state
	 * other than 8 is then set to 6; for example state 3 goes to 6 without tracking, and state 8
	 * stays as it is.
	 */
	final void advanceTutorial() {
		if(IntroductionTutorialManager.getIntroductionState(getActivity().getApplicationContext())==5) {
			trackEvent("Tutorials", "Viewed Follow Through Tutorial STEP 2", "Initial tutorial view ("+introSeconds +") Sec ", 10);
			stopIntroTimer();
		}		
		if (IntroductionTutorialManager.getIntroductionState(getActivity().getApplicationContext())!=8) {
			IntroductionTutorialManager.saveIntroductionState(getActivity().getApplicationContext(), 6);
			introAnimator.scheduleStepReveal();
		}	
	}
	
	/**
	 * Google Analytics gets the numeric value; Mixpanel gets only the category, action and label.
	 */
	public void trackEvent(String category, String action, String label, int value) {
		GoogleAnalyticsManager.logEvent(category, action, label, value);
		MixpanelManager.trackEvent(category, action, label);
	}
	
	public String getRedeemRange(){
		// Rounds down to the thousand: 2345 gives "2000-2999" and 999 gives "0-999".
		int rangeStart=(int) (Math.floor(PulsaPrefs.getTotalPoint(context)/1000f)*1000);
		int rangeEnd=rangeStart+999;
		return rangeStart+"-"+rangeEnd;
	}
	
	public void showAlert(String title,String message, int alertType, DialogActionListener dialogListener) {
		// An option-E alert that is showing is never replaced; otherwise the current alert is
		// dismissed and a new one is posted. Nothing is shown once the activity is gone or
		// finishing.
		if((alertDialog == null || !alertDialog.isShowing() || alertDialog.type != MessageDialog.TYPE_OPTION_E.intValue())&&
				getActivity()!=null && !getActivity().isFinishing() ) {
			dismissAlert();
			// Posted with runOnUiThread so callers on timer threads can show alerts.
			getActivity().runOnUiThread(new ShowDialogTask(this,title, message, alertType, dialogListener));
		}
	}
	
	
	public void dismissAlert() {		
		// Leaves an option-E alert open, matching the rule in showAlert.
		if(alertDialog != null && alertDialog.isShowing() && alertDialog.type != MessageDialog.TYPE_OPTION_E.intValue()) {
			alertDialog.dismiss();
			alertDialog.cancel();
		}
	}

	/**
	 * Restarts the count from 0: any old timer is cancelled and CounterTask runs at once and then
	 * every 1000 ms.
	 */
	public void startIntroTimer() {
		introSeconds=0;
		if(introTimer != null){
			introTimer.cancel();
		}
		introTimer = new Timer();
		introTimer.schedule(new CounterTask(this), 0, 1000);
		IntroductionTutorialManager.getIntroductionState(context);
	}
	public void stopIntroTimer() {
		if(introTimer != null){
			introTimer.cancel();
		}
	}
	public void trackScreenView() {
		Tracker tracker = GoogleAnalyticsManager.getTracker();
		tracker.setScreenName(HomeFragment.class.getName());
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {		
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Only the intro timer is stopped here; the point timers are stopped in onPause.
		stopIntroTimer();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
        if(context==null){
            context=getActivity();
        }

        if(userSession==null){
            userSession=new AuthManager(getActivity());
        }
		// Each resume fetches the counter with the SYNC tag, so failures retry up to three times
		// and success restarts the local timer.
		requestPeriodicPoint("RETRIVE_USER_PERIODIC_POINT_SYNC_TAG", "onResume");
		
		super.onResume();
	}
	
	public void trackCollectTap() {
		trackEvent("Tasks", "Started Collect from Point Collector", "Button Hit", 10);
		// State 3 is the claim step of the tutorial; a claim there is tracked with the elapsed
		// seconds and the intro timer stops.
		if(IntroductionTutorialManager.getIntroductionState(getActivity().getApplicationContext())==3) {
			trackEvent("Tutorials", "Viewed Follow Through Tutorial STEP 1", "Initial tutorial view ("+introSeconds +") Sec ", 10);
			stopIntroTimer();
		}		
	}
	/**
	 * Each call handles the current step once. States 1 and 2 advance by one (1 to 2, 2 to 3), so
	 * state 1 needs two calls to reach 3. States 3, 5, 6 and 7 only run their animation. State 4,
	 * state 8 and any other value only stop the intro timer.
	 */
	public void playIntroAnimation() {
		int step=IntroductionTutorialManager.getIntroductionState(context);
    	Log.i("","animIntro "+step);

		if(step==1) {
    		introAnimator.resetStepHighlight();
    		IntroductionTutorialManager.saveIntroductionState(context, 2);
    	} else if(step==2) {
    		introAnimator.showPeriodicStep();
    		IntroductionTutorialManager.saveIntroductionState(context, 3);
    	} else if(step==3) {
    		introAnimator.hideClaimStep();
    	} else if(step==5) {
    		introAnimator.startExchangeStep();
    	} else if(IntroductionTutorialManager.getIntroductionState(context)==6) {
			startIntroTimer();
    		introAnimator.showWaitingStep();
    	} else if(IntroductionTutorialManager.getIntroductionState(context)==7) {
    		stopIntroTimer();
    		introAnimator.scheduleStepReveal();
			// State 7 is the last tutorial step; MainActivity's onComplete is called here.
			MainActivity.getInstance().onComplete();
    	} else {
    		stopIntroTimer();
    	}
	}
	/**
	 * The claim step of the tutorial is over: its pointer and wording go, and the intro timer
	 * starts again to time the exchange step.
	 */
	public void hidePointScreen(){
		introAnimator.hideClaimStep();
		startIntroTimer();
	}
	/**
	 * The cancel calls run while the log message is built, so both timers are stopped only when
	 * context is set.
	 */
	public void stopBackgroundProcess(){
		if(context!=null){
			Log.d("stopRunningBackground","Point Pause stopRunningBackgroundProcess A:"+pointAnimator.cancelPeriodicTimer()+" B:"+stopPeriodicTimer());
		}
	}

	
}
