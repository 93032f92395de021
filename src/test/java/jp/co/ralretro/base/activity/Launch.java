package jp.co.ralretro.base.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in its host as the launcher part of the app would: builds the session intent from
 * -D properties, starts StreamingModeActivity, lets the main looper run and prints what the screen
 * shows (the native stand-in prints what it receives). Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void launch() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamingModeActivity.class);
		intent.putExtra("hostname", System.getProperty("host", "127.0.0.1"));
		intent.putExtra("port", Integer.getInteger("port", 5000));
		intent.putExtra("securitytoken", System.getProperty("token", "token"));
		intent.putExtra("starttime", System.currentTimeMillis() - Long.getLong("age", 0));
		intent.putExtra("userinfo", System.getProperty("userinfo", "ABCDEFGHIJKL"));
		intent.putExtra("systemtype", System.getProperty("systemtype", "0x280"));
		intent.putExtra("purchase", Boolean.getBoolean("purchase"));
		intent.putExtra("playtime", Integer.getInteger("playtime", 30));

		StreamingModeActivity activity = Robolectric.buildActivity(StreamingModeActivity.class, intent).setup().get();
		for (int i = 0; i < 10 * Integer.getInteger("seconds", 3); i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}

		System.out.println("--- screen ---");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
		{
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
		printTexts(activity.getWindow().getDecorView(), "");
		System.out.println("screen ended: " + activity.isFinishing());
	}

	/** Texts on the screen; those of views faded out or gone are marked "(hidden)". */
	private static void printTexts(View view, String hidden)
	{
		if (view.getVisibility() != View.VISIBLE) hidden = " (hidden)";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText() + hidden);
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), hidden);
		}
	}
}
