package jp.co.ralretro.base.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.gamepad.GamepadSettingsFragment;

/**
 * The settings screen the menu button opens, for the user info and gamepad mode it is handed.
 */
public class StreamingModePreferenceActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) return;

		int gamepadmode = getIntent().getIntExtra("gamepadmode", GamepadSettingsFragment.defaultMode);
		String userinfo = getIntent().getStringExtra("userinfo");
		getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, new GamepadSettingsFragment().newInstance(userinfo, gamepadmode))
				.commit();
	}
}
