package jp.co.ralretro.base.activity;

import android.content.DialogInterface;

/**
 * OK on the exit confirmation: the session ends and the screen closes.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener
{
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		StreamingModeActivity.instance.teardownSession();
		StreamingModeActivity.instance.finish();
	}
}
