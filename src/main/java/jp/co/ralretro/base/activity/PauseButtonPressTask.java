package jp.co.ralretro.base.activity;

import java.util.TimerTask;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

/**
 * Releases the pause key (116) pressed 150 ms before.
 */
final class PauseButtonPressTask extends TimerTask
{
	@Override
	public final void run() {GCGamePad.sendKey(116, 0);}
}
