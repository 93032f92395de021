package jp.co.ralretro.base.activity;

import android.view.View;

/**
 * Hides the on-screen controls (the overlay view) once fadeDelayMs pass without input;
 * reveal() shows them again. The views change on the UI thread.
 */
final class FadeOutThread extends Thread
{
	private volatile boolean running = true;
	private volatile boolean hidden = false;

	FadeOutThread() {super("FadeOutThread");}

	final boolean isHidden() {return hidden;}

	final void reveal()
	{
		hidden = false;
		setOverlayVisibility(View.VISIBLE);
	}

	final void terminate()
	{
		running = false;
		interrupt();
	}

	@Override
	public final void run()
	{
		while (running)
		{
			try {Thread.sleep(100L);}
			catch (InterruptedException e) {return;}

			if (running && !hidden && System.currentTimeMillis() - StreamingGamepadController.lastInputTime >= StreamingGamepadController.fadeDelayMs)
			{
				hidden = true;
				setOverlayVisibility(View.INVISIBLE);
			}
		}
	}

	private static void setOverlayVisibility(final int visibility)
	{
		final View overlay = StreamingGamepadController.overlayView;
		if (overlay == null) return;
		StreamingGamepadController.hostActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {overlay.setVisibility(visibility);}
		});
	}
}
