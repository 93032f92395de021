package jp.co.ralretro.base.activity;

import java.util.TimerTask;

/**
 * Polled every 100 ms while zoom is on: once nothing happened for timeoutMs, posts
 * MESSAGE_TYPE_STOPSCALING (zoom ends) and stops.
 */
final class PeriodicPollTask extends TimerTask
{
	@Override
	public final void run()
	{
		if (StreamingGamepadController.inputMode != 0
				&& System.currentTimeMillis() - StreamingGamepadController.lastActivityTime > StreamingGamepadController.timeoutMs)
		{
			StreamingGamepadController.messageHandler.sendEmptyMessage(StreamingModeActivity.MESSAGE_TYPE_STOPSCALING);
			cancel();
		}
	}
}
