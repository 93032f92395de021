package app.gamepad;

import androidx.preference.u_2;

final class GamepadShowChangeListener implements u_2
{
	final GamepadSettingsFragment settings;

	GamepadShowChangeListener(GamepadSettingsFragment gamepadSettingsFragment) {settings = gamepadSettingsFragment;}

	@Override
	public final void a(Object value)
	{
		// The checkbox value must be a Boolean; anything else throws ClassCastException.
		boolean newValue = ((Boolean)value).booleanValue();
		settings.applyCheckboxState(newValue);
	}
}
