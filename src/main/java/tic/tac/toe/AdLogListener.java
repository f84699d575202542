/*
 * Ad event listener that only logs shown ads, by type and name, under the tag "AdListener"; every
 * other callback does nothing.
 */
package tic.tac.toe;

import android.util.Log;

import com.ew.sdk.AdListener;
import com.ew.sdk.data.AdBase;

public class AdLogListener extends AdListener {
	@Override
	public void onAdLoadSucceeded(AdBase ad) {
	}

	@Override
	public void onAdNoFound(AdBase ad) {
	}

	@Override
	public void onAdShow(AdBase ad) {
		Log.i("AdListener","onAdShow: " + ad.type + " " + ad.name);
	}

	@Override
	public void onAdClosed(AdBase ad) {
	}

	@Override
	public void onAdError(AdBase ad, String name, Exception e) {
	}
}
