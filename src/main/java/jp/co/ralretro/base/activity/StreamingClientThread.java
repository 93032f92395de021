package jp.co.ralretro.base.activity;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

/**
 * Connects the native client to the server and token set before start(). Connected: the activity
 * is told and the render timer starts. Refused: MESSAGE_TYPE_FAIL_START.
 */
final class StreamingClientThread extends Thread
{
	private final StreamingModeActivity activity;

	StreamingClientThread(StreamingModeActivity activity)
	{
		super("StreamingClientThread");
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		if (GCGamePad.connect())
		{
			activity.onNetworkConnected();
			activity.startRenderTimer();
		}
		else
		{
			StreamingModeActivity.mHandler.sendMessage(StreamingModeActivity.mHandler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_FAIL_START));
		}
	}
}
