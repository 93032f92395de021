package jp.co.ralretro.base.activity;

import android.os.Bundle;
import android.os.Message;

/**
 * Sends a tap on the centre area to the game as the start key (19: press, release 100 ms later),
 * off the UI thread, however long between taps, until shutdown().
 */
final class SessionThread extends Thread
{
	private boolean running = true;
	private int taps = 0;

	SessionThread() {super("SessionThread");}

	final synchronized void notifyTap()
	{
		++taps;
		notifyAll();
	}

	final synchronized void shutdown()
	{
		running = false;
		notifyAll();
	}

	@Override
	public final void run()
	{
		try
		{
			while (true)
			{
				synchronized (this)
				{
					while (running && taps == 0) wait();
					if (!running) return;
					--taps;
				}
				sendStartKey(1);
				Thread.sleep(100L);
				sendStartKey(0);
			}
		}
		catch (InterruptedException e) {}
	}

	private static void sendStartKey(int value)
	{
		Bundle bundle = new Bundle();
		bundle.putIntArray("sendValue", new int[] {19, value});
		Message message = StreamingGamepadController.messageHandler.obtainMessage(StreamingModeActivity.MESSAGE_TYPE_KEY);
		message.setData(bundle);
		StreamingGamepadController.messageHandler.sendMessage(message);
	}
}
