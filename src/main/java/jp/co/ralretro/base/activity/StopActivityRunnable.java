package jp.co.ralretro.base.activity;

import messages.ErrorMessages;

/**
 * The native session stopped. After an exit the game confirmed, the screen ends quietly; any other
 * stop shows the default error, whose OK ends the screen.
 */
final class StopActivityRunnable implements Runnable
{
	@Override
	public final void run()
	{
		StreamingModeActivity activity = StreamingModeActivity.instance;
		if (StreamingModeActivity.m_bSystemEnd)
		{
			activity.teardownSession();
			activity.finish();
		}
		else activity.showMessage(ErrorMessages.defaultTitle(), ErrorMessages.defaultMessage());
	}
}
