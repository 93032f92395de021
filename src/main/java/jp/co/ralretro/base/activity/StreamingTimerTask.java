package jp.co.ralretro.base.activity;

import java.util.TimerTask;

import messages.ErrorMessages;

/**
 * Mode 0: three minutes in the background end the session and the screen. Mode 1: no frame came
 * within 30 s, so the default error is shown. Both run on the UI thread.
 */
final class StreamingTimerTask extends TimerTask
{
	private final StreamingModeActivity activity;
	private final int mode;

	StreamingTimerTask(StreamingModeActivity activity, int mode)
	{
		this.activity = activity;
		this.mode = mode;
	}

	@Override
	public final void run()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (mode == 0)
				{
					activity.teardownSession();
					activity.finish();
				}
				else activity.showMessage(ErrorMessages.defaultTitle(), ErrorMessages.defaultMessage());
			}
		});
	}
}
