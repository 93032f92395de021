package jp.co.ralretro.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The resume-session broadcast: the game is unpaused, as on coming back to the screen.
 */
final class ResumeSessionReceiver extends BroadcastReceiver
{
	private final StreamingModeActivity activity;

	ResumeSessionReceiver(StreamingModeActivity activity) {this.activity = activity;}

	@Override
	public final void onReceive(Context context, Intent intent) {activity.pressPauseButton(0);}
}
