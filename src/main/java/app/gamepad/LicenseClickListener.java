/*
 * Click handler for the license link: opens WebViewContainerActivity on a fixed information page
 * with back-activity extra 3, and returns true to mark the click handled.
 */
package app.gamepad;

import android.content.Intent;

import androidx.preference.Preference;

import jp.co.ralretro.base.activity.WebViewContainerActivity;

final class LicenseClickListener implements Preference.OnPreferenceClickListener
{
	final GamepadSettingsFragment settings;

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		// The context comes from the fragment's activity, so the fragment must be attached.
		Intent i = new Intent(settings.getActivity().getApplicationContext(), WebViewContainerActivity.class);
		i.putExtra("intent_key_open_url", "https://www2.service.example/smartphone_ui2/singleGameApp/info/ios/aboutApp.php");
		i.putExtra("intent_key_back_activity", 3);

		settings.startActivity(i);
		return true;
	}

	LicenseClickListener(GamepadSettingsFragment gamepadSettingsFragment) {settings = gamepadSettingsFragment;}
}
