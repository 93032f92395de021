/*
 * Click handler for the inquiry link: builds a query string carrying the static user code and a
 * fixed title, then opens WebViewContainerActivity on that address with back-activity extra 3.
 */
package app.gamepad;

import android.content.Intent;

import androidx.preference.Preference;

import jp.co.ralretro.base.activity.WebViewContainerActivity;

final class InquiryClickListener implements Preference.OnPreferenceClickListener
{
	final GamepadSettingsFragment settings;

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		// If onCreatePreferences has not stored a code yet, string concatenation inserts the text
		// null.
		String param = "?ref=singleApp&notes=" + GamepadSettingsFragment.userCode + "&title=" + "TechnoBrainATC4Sdj";
		String inquiryUrl = "https://www2.service.example/game/user/input" + param;

		Intent i = new Intent(settings.getActivity().getApplicationContext(), WebViewContainerActivity.class);
		i.putExtra("intent_key_open_url", inquiryUrl);
		i.putExtra("intent_key_back_activity", 3);
		settings.startActivity(i);
		return true;
	}

	InquiryClickListener(GamepadSettingsFragment gamepadSettingsFragment) {settings = gamepadSettingsFragment;}
}
