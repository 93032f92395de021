package jp.gcluster.app;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * The app's Application: reachable from static code, and knows whether a streaming session runs.
 */
public class SharedApplication extends Application
{
	private static SharedApplication instance;
	private static boolean streamingActive;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}

	public static SharedApplication getInstance() {return instance;}

	public static void setStreamingActive(boolean active) {streamingActive = active;}

	/** Forgets the session that ended. */
	public static void clearSession() {streamingActive = false;}

	/** The manifest's versionName. */
	public final String getVersionName()
	{
		try {return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;}
		catch (PackageManager.NameNotFoundException e) {return "";}
	}
}
