package jp.co.ralretro.base.activity;

import android.content.DialogInterface;

/**
 * 1: OK on the error dialog ends the session and the screen. 0: Cancel on the exit confirmation;
 * the dialog closes by itself and play goes on.
 */
final class DialogButtonListener implements DialogInterface.OnClickListener
{
	private final StreamingModeActivity activity;
	private final int action;

	DialogButtonListener(StreamingModeActivity activity, int action)
	{
		this.activity = activity;
		this.action = action;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (action == 1)
		{
			activity.teardownSession();
			activity.finish();
		}
	}
}
