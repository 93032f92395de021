/*
 * Preference screen for streaming settings: onCreatePreferences loads the preference XML, hides
 * the gamepad-mode checkbox in mode 1, restyles checkbox rows by the gamepad-show setting, shows
 * the app version and a formatted user code, and attaches the FAQ, inquiry and license listeners.
 * The mode and user code are static, so every instance shares them; newInstance sets the mode
 * before the fragment is created, and InquiryClickListener reads userCode after
 * onCreatePreferences stores it.
 */
package app.gamepad;

import android.os.Bundle;
import android.util.Log;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import jp.co.tb.kan4.R;
import jp.gcluster.app.SharedApplication;

/**
 * 設定画面の共通部分を実装しているクラスです
 */
public class GamepadSettingsFragment extends PreferenceFragmentCompat
{
	/**
	 * Set by newInstance and read when preferences are created or toggled; 0 is defaultMode.
	 */
	private static int gamepadMode;
    public static final int defaultMode = 0;

	/**
	 * 設定項目の表示を切り替えます
	 */
	final void applyCheckboxState(boolean bEnabled)
	{
		String[] keys_mode0 =
		{
			"streaming_vibration_checkbox_key",
			"streaming_gamepad_fadeout_checkbox_key",
			"streaming_gamepad_mode_checkbox_key"
		};
		String[] keys_mode1 =
		{
			"streaming_vibration_checkbox_key",
			"streaming_gamepad_fadeout_checkbox_key"
		};

		Log.d("PAD ", "03 gamepadmode " + gamepadMode );
		// Mode 0 restyles all three checkboxes; any other mode leaves out the gamepad-mode
		// checkbox, which mode 1 hides.
		if (gamepadMode == defaultMode)
		{
			for (String key : keys_mode0)
			{
				CheckBoxPreference cbPreference = findPreference(key);
				// Keys absent from the loaded XML are skipped.
				if (cbPreference != null)
				{
					if (bEnabled)
					{
						cbPreference.setLayoutResource(R.layout.preference_row_enabled);
					}
					else {
						cbPreference.setLayoutResource(R.layout.preference_row_disabled);
					}
				}
			}
		}
		else
		{
			for (String key : keys_mode1)
			{
				CheckBoxPreference cbPreference = findPreference(key);
				if (cbPreference != null)
				{
					if (bEnabled)
					{
						cbPreference.setLayoutResource(R.layout.preference_row_enabled);
					}
					else {
						cbPreference.setLayoutResource(R.layout.preference_row_disabled);
					}
				}
			}
		}
	}

	public final GamepadSettingsFragment newInstance(String rootKey, int mode)
	{
		GamepadSettingsFragment fragment = new GamepadSettingsFragment();
		gamepadMode = mode;
		Log.d("PAD ", "02 gamepadmode " + gamepadMode );
		Bundle args = new Bundle();
		// This is the argument PreferenceFragmentCompat reads, so the key arrives as rootKey in
		// onCreatePreferences.
		args.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", rootKey);
		fragment.setArguments(args);
		return fragment;
	}

	static String userCode = null;

	@Override
	public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		// Without a root key nothing is loaded and userCode keeps its previous value.
		if ( rootKey == null )
		{
			return;
		}
		addPreferencesFromResource(R.xml.streaming_preferences);

		userCode = rootKey;

		CheckBoxPreference cpp = findPreference("streaming_gamepad_mode_checkbox_key");

		// Mode 1 both disables and hides the gamepad-mode checkbox.
		if (gamepadMode == 1)
		{
			cpp.setEnabled(false);
			cpp.setVisible(false);
		}

		// リスナ登録
		cpp = findPreference("streaming_gamepad_show_checkbox_key");
		if (cpp != null)
		{
			cpp.setOnPreferenceChangeListener(new GamepadShowChangeListener(this));
		}
		// The stored show setting counts as true when never saved.
		boolean bEnabled = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("streaming_gamepad_show_checkbox_key", true);
		if (bEnabled)
		{
			applyCheckboxState(bEnabled);
		}

		findPreference("streaming_preference_version").setSummary(SharedApplication.getInstance().getVersionName());

		String sCode;
		// rootKey needs at least 12 characters; for example abcdefghijkl becomes abcd-efgh--ijkl.
		sCode = userCode.substring(0, 4 ) + "-" + userCode.substring(4, 8 ) + "--" + userCode.substring(8, 12);
		findPreference("streaming_preference_user_information").setSummary( sCode );

		Preference faqPref = findPreference("streaming_preference_faq");

		if (faqPref != null)
		{
			faqPref.setOnPreferenceClickListener(new FaqClickListener(this));
		}

		// inquiry
		Preference inquiryPref = findPreference("streaming_preference_link_inquiry");
		if (inquiryPref != null)
		{
			inquiryPref.setOnPreferenceClickListener((new InquiryClickListener(this)));
		}

		// license
		Preference licensePref = findPreference("streaming_preference_link_license");
		if (licensePref != null)
		{
			licensePref.setOnPreferenceClickListener(new LicenseClickListener(this));
		}
	}
}
