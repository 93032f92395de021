/*
 * Click handler for the FAQ preference: opens WebViewContainerActivity on a fixed FAQ page with
 * back-activity extra 3, and returns true so the click counts as handled.
 */
package app.gamepad;

import android.content.Intent;

import androidx.preference.Preference;

import jp.co.ralretro.base.activity.WebViewContainerActivity;

final class FaqClickListener implements Preference.OnPreferenceClickListener
{
	final GamepadSettingsFragment settings;

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		// The context comes from the fragment's activity, so the fragment must be attached when
		// clicked.
		Intent i = new Intent(settings.getActivity().getApplicationContext(), WebViewContainerActivity.class);
		i.putExtra("intent_key_open_url", "https://service.example/sp/app/faq2.html");
		i.putExtra("intent_key_back_activity", 3);

		settings.startActivity(i);
		return true;
	}

	FaqClickListener(GamepadSettingsFragment gamepadSettingsFragment) {settings = gamepadSettingsFragment;}
}
