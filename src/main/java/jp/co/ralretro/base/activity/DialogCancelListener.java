package jp.co.ralretro.base.activity;

import android.content.DialogInterface;

/**
 * Back on the exit confirmation: it closes and play goes on.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	private final StreamingModeActivity activity;

	DialogCancelListener(StreamingModeActivity activity) {this.activity = activity;}

	@Override
	public final void onCancel(DialogInterface dialog) {dialog.dismiss();}
}
