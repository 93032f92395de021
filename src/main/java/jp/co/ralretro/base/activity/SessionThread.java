package jp.co.ralretro.base.activity;

import android.os.Bundle;
import android.os.Message;

/**
 * Sends a tap on the centre area to the game as the start key (19: press, release 100 ms later),
 * off the UI thread. Ends after idleTimeoutMs without a tap, or on shutdown().
 */
final class SessionThread extends Thread
{
	private boolean running = true;
	private int taps = 0;
	private long lastTapTime = System.currentTimeMillis();

	SessionThread() {super("SessionThread");}

	final synchronized void notifyTap()
	{
		++taps;
		lastTapTime = System.currentTimeMillis();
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
					long idle;
					while (running && taps == 0
							&& (idle = System.currentTimeMillis() - lastTapTime) < StreamingGamepadController.idleTimeoutMs)
					{
						wait(StreamingGamepadController.idleTimeoutMs - idle);
					}
					if (!running || taps == 0) return;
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
		Message message = StreamingGamepadController.messageHandler.obtainMessage(2);
		message.setData(bundle);
		StreamingGamepadController.messageHandler.sendMessage(message);
	}
}
