/*
 * Forwards each toggle of the gamepad-show checkbox to applyCheckboxState and returns true so the
 * new value is saved.
 */
package app.gamepad;

import androidx.preference.Preference;

final class GamepadShowChangeListener implements Preference.OnPreferenceChangeListener
{
	final GamepadSettingsFragment settings;

	GamepadShowChangeListener(GamepadSettingsFragment gamepadSettingsFragment) {settings = gamepadSettingsFragment;}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object value)
	{
		boolean newValue = ((Boolean)value).booleanValue();
		settings.applyCheckboxState(newValue);
		return true;
	}
}
