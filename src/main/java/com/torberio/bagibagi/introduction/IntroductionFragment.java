/*
 * Builds one page of the introduction pager. newInstance puts the page index in the arguments
 * bundle, and onCreate reads it back. onCreateView then uses it to pick the drawable and wording
 * string for the inflated layout. Indexes 0 to 3 each have their own image and text; any other
 * index gets the share image and keeps the layout's own text.
 */
package com.torberio.bagibagi.introduction;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.view.CustomTextView;

public final class IntroductionFragment extends Fragment implements View.OnClickListener {
	/**
	 * Only carried through the saved-state bundle: onSaveInstanceState writes it under
	 * "TestFragment:Content", and onCreate restores it when that key is present.
	 */
	private String content = "???";

	/**
	 * Static and overwritten by every onCreateView call, so it refers to whichever page was
	 * inflated last.
	 */
	public static View currentView;

	/**
	 * onCreate reads this from the arguments, and onCreate runs before onCreateView, so the
	 * arguments value decides the page shown.
	 */
	int position;

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		Log.i("", "intro CCCCCCCC " + position);

		currentView = pInflater.inflate(R.layout.introduction_fragment, null);

		ImageView wordingImage = (ImageView) currentView.findViewById(R.id.introduction_image);
		CustomTextView wordingText = (CustomTextView) currentView.findViewById(R.id.introduction_wording);

		switch (position) {
		case 0:
			wordingImage.setImageResource(R.drawable.logo_intro);
			wordingText.setText(getActivity().getResources().getString(R.string.introduction_1));
			break;
		case 1:
			wordingImage.setImageResource(R.drawable.ambil);
			wordingText.setText(getActivity().getResources().getString(R.string.introduction_2));
			break;
		case 2:
			wordingImage.setImageResource(R.drawable.tukar);
			wordingText.setText(getActivity().getResources().getString(R.string.introduction_3));
			break;
		case 3:
			wordingImage.setImageResource(R.drawable.share);
			wordingText.setText(getActivity().getResources().getString(R.string.introduction_4));
			break;

		default:
			wordingImage.setImageResource(R.drawable.share);
			break;
		}

		return currentView;
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		position = getArguments().getInt("position");

		// The null check covers a first creation with no saved state; the key check covers a
		// bundle saved without this entry.
		if ((pSavedInstanceState != null) && pSavedInstanceState.containsKey("TestFragment:Content")) {
			content = pSavedInstanceState.getString("TestFragment:Content");
		}
	}

	/**
	 * The position is kept in the arguments, so a fragment that the system recreates shows its
	 * own page again.
	 */
	public static IntroductionFragment newInstance(String text, int pPosition, Context pContext) {
		Log.i("", "intro BBBBBBBB " + pPosition);

		IntroductionFragment f = new IntroductionFragment();
		f.position = pPosition;
		Bundle args = new Bundle();
		args.putInt("position", pPosition);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onActivityCreated(Bundle pSavedInstanceState) {
		prepareView();

		super.onActivityCreated(pSavedInstanceState);
	}

	private void prepareView() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("TestFragment:Content", content);
	}

	@Override
	public void onClick(View v) {

	}

}
