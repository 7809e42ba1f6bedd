/*
 * Shows a loading screen with a back button and a progress bar. On creation it starts a Timer that
 * runs LoadingPageProgressTask every second after a one-second delay, and the back button is wired
 * to LoadingPageCloseClickListener.
 */
package com.torberio.bagibagi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.Timer;

public class LoadingPageNativeXActivity extends Activity {

	private ImageView backButton;
	private ProgressBar progressBar;
	Timer timer;
	int secondsElapsed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_page_pubnative_layout);
		initViews();
		startTimer();
	}

	public void initViews(){
		backButton = (ImageView) findViewById(R.id.back_button);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		backButton.setOnClickListener(new LoadingPageCloseClickListener(this));
	}

	public void startTimer(){
		timer = new Timer();
		timer.schedule(new LoadingPageProgressTask(this), 1000, 1000);
	}
	
}
