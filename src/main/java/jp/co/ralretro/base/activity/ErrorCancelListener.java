package jp.co.ralretro.base.activity;

import android.content.DialogInterface;

/**
 * The error dialog cancelled: the session ends and the screen closes, as on OK.
 */
final class ErrorCancelListener implements DialogInterface.OnCancelListener
{
	private final StreamingModeActivity activity;

	ErrorCancelListener(StreamingModeActivity activity) {this.activity = activity;}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.teardownSession();
		activity.finish();
	}
}
