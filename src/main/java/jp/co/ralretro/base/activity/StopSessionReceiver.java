package jp.co.ralretro.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The stop-session broadcast: the session ends and the screen closes.
 */
final class StopSessionReceiver extends BroadcastReceiver
{
	private final StreamingModeActivity activity;

	StopSessionReceiver(StreamingModeActivity activity) {this.activity = activity;}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		activity.teardownSession();
		activity.finish();
	}
}
