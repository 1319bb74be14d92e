package com.melnorex.callrecorder;

import android.app.Activity;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class InterstitialAdd implements AdListener {

	private static final String LOG_TAG = "InterstitialSample";
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	public InterstitialAdd(Activity context){
		mcontext = context;
	}

	Activity mcontext;
	// The interstitial
	private InterstitialAd interstitial;



	// Initialize and call loadAd for the interstitial


 public void showAdd() {
	 // Create the interstitial and set the adUnitId (id from AdMob) and the
	 // Activity
	 if (interstitial == null)
		interstitial = new InterstitialAd(mcontext, AD_UNIT_ID);
	

	// Initiate a generic request to load it with an ad
	AdRequest adRequest = new AdRequest();
	interstitial.loadAd(adRequest);
	// The listener is set right after loadAd; onReceiveAd then shows the ad as soon as it is
	// ready.
	interstitial.setAdListener(this);
}

@Override
public void onDismissScreen(Ad ad) {
	
	
}

@Override
public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
	
	
}

@Override
public void onLeaveApplication(Ad ad) {
	
}

@Override
public void onPresentScreen(Ad ad) {
	
}

@Override
public void onReceiveAd(Ad ad) {
	// Check whether we received an ad
	// Interstitial ad is ready to show if isReady() returns true
    if (ad == interstitial) {
       if (interstitial.isReady()) {
    	
             interstitial.show();
       }
    }
	
}
}
