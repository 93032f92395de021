package jp.co.ralretro.base.activity;

import android.content.DialogInterface;

/**
 * Back on the exit confirmation: the dialog has closed and play goes on.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	DialogCancelListener(StreamingModeActivity activity) {}

	@Override
	public final void onCancel(DialogInterface dialog) {}
}
