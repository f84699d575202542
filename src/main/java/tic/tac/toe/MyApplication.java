/*
 * Startup hook: after base setup, it saves the app package name to AppConfig and initialises
 * SdkInitializer with this class's Java package name.
 */
package tic.tac.toe;

import com.ew.sdk.BaseApplication;

import tic.tac.toe.utils.SdkInitializer;

public class MyApplication extends BaseApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		AppConfig.packageName = this.getPackageName();
		SdkInitializer.initSdk(this, this.getClass().getPackage().getName());
	}

}
