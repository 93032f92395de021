package jp.co.ralretro.base.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Back on the exit confirmation cancels it; its cancel listener says what follows.
 */
class DialogKeyListener implements DialogInterface.OnKeyListener
{
	DialogKeyListener(StreamingModeActivity activity) {}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode != KeyEvent.KEYCODE_BACK) return false;
		if (event.getAction() == KeyEvent.ACTION_UP) dialog.cancel();
		return true;
	}
}
