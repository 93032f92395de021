package jp.co.ralretro.base.activity;

import java.util.TimerTask;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

/**
 * Releases the unpause key (117) pressed 150 ms before.
 */
final class PauseButtonReleaseTask extends TimerTask
{
	@Override
	public final void run() {GCGamePad.sendKey(117, 0);}
}
