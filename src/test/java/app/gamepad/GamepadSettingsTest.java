/*
 * Robolectric tests of the gamepad settings screen. Each test opens
 * StreamingModePreferenceActivity through open() with a user code and gamepad mode, then reads the
 * PreferenceFragmentCompat placed in the content frame. The checks cover row summaries, how the
 * show-gamepad checkbox swaps the row layouts, and the links, which start
 * WebViewContainerActivity.
 */
package app.gamepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.ralretro.base.activity.StreamingModePreferenceActivity;
import jp.co.ralretro.base.activity.WebViewContainerActivity;

/** The settings screen the menu opens, and its links. */
@RunWith(RobolectricTestRunner.class)
public class GamepadSettingsTest
{
	/**
	 * Keys of the rows whose layout resource is expected to switch between two ids as the
	 * show-gamepad checkbox toggles.
	 */
	static final String[] ROWS = {"streaming_vibration_checkbox_key", "streaming_gamepad_fadeout_checkbox_key", "streaming_gamepad_mode_checkbox_key"};

	StreamingModePreferenceActivity activity;

	PreferenceFragmentCompat open(String userinfo, int mode)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamingModePreferenceActivity.class);
		intent.putExtra("gamepadmode", mode);
		intent.putExtra("userinfo", userinfo);
		// setup() takes the activity through create, start and resume, so the fragment replace
		// committed in onCreate is in place when findFragmentById looks it up.
		activity = Robolectric.buildActivity(StreamingModePreferenceActivity.class, intent).setup().get();
		return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void showsUserCodeAndVersionAndShowGamepadSwitchesTheRows()
	{
		PreferenceFragmentCompat settings = open("ABCDEFGHIJKL", 0);
		// Twelve characters are expected in groups of four: ABCDEFGHIJKL becomes ABCD-EFGH--IJKL,
		// with a double dash before the last group.
		assertEquals("ABCD-EFGH--IJKL", settings.findPreference("streaming_preference_user_information").getSummary());
		assertEquals("1.0.0", settings.findPreference("streaming_preference_version").getSummary());
		for (String key : ROWS) assertEquals(0x7f0b0038, settings.findPreference(key).getLayoutResource());

		CheckBoxPreference show = settings.findPreference("streaming_gamepad_show_checkbox_key");
		// The first click unchecks the box, so it starts checked.
		show.performClick();
		for (String key : ROWS) assertEquals(0x7f0b0039, settings.findPreference(key).getLayoutResource());
		// Passing true as the default makes the check fail if the key was never stored.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("streaming_gamepad_show_checkbox_key", true));
		// A second click re-checks the box, and every row returns to its first layout.
		show.performClick();
		for (String key : ROWS) assertEquals(0x7f0b0038, settings.findPreference(key).getLayoutResource());
	}

	@Test
	public void modeOneTakesTheModeCheckboxAwayAndLeavesItsRow()
	{
		PreferenceFragmentCompat settings = open("ABCDEFGHIJKL", 1);
		CheckBoxPreference mode = settings.findPreference("streaming_gamepad_mode_checkbox_key");
		// In mode 1 the mode checkbox is both disabled and hidden.
		assertFalse(mode.isEnabled());
		assertFalse(mode.isVisible());
		int modeRow = mode.getLayoutResource();
		((CheckBoxPreference) settings.findPreference("streaming_gamepad_show_checkbox_key")).performClick();
		assertEquals(0x7f0b0039, settings.findPreference(ROWS[0]).getLayoutResource());
		// Toggling show-gamepad changes the other rows but must leave the hidden mode row's layout
		// as it was.
		assertEquals(modeRow, mode.getLayoutResource());
	}

	@Test
	public void noUserInfoLeavesTheScreenEmpty()
	{
		// Without userinfo the fragment is expected to set no preference screen at all.
		assertNull(open(null, 0).getPreferenceScreen());
	}

	@Test
	public void linksOpenTheirPagesInTheWebViewAndBackReturns()
	{
		PreferenceFragmentCompat settings = open("ABCDEFGHIJKL", 0);
		// Pairs of a preference key and the exact URL its click should load; the inquiry URL
		// carries the user code as a query value.
		String[][] links = {
				{"streaming_preference_faq", "https://service.example/sp/app/faq2.html"},
				{"streaming_preference_link_inquiry", "https://www2.service.example/game/user/input?ref=singleApp&notes=ABCDEFGHIJKL&title=TechnoBrainATC4Sdj"},
				{"streaming_preference_link_license", "https://www2.service.example/smartphone_ui2/singleGameApp/info/ios/aboutApp.php"}};
		for (String[] link : links)
		{
			settings.findPreference(link[0]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// start caused by its own click.
			Intent page = shadowOf(activity).getNextStartedActivity();
			assertEquals(WebViewContainerActivity.class.getName(), page.getComponent().getClassName());
			// The page screen is built from the captured intent, as the system would start it.
			WebViewContainerActivity web = Robolectric.buildActivity(WebViewContainerActivity.class, page).setup().get();
			assertEquals(link[1], shadowOf(webViewOf(web)).getLastLoadedUrl());
			// With a single page loaded canGoBack is false, so Back must finish the screen.
			web.onBackPressed();
			assertTrue(web.isFinishing());
		}
	}

	static WebView webViewOf(WebViewContainerActivity web)
	{
		// The WebView is the content frame's only child because onCreate hands it to
		// setContentView.
		android.view.ViewGroup content = web.findViewById(android.R.id.content);
		return (WebView) content.getChildAt(0);
	}
}
