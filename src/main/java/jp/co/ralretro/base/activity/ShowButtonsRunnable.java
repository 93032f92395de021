package jp.co.ralretro.base.activity;

/**
 * Posted by showButtons: the two buttons go away again.
 */
final class ShowButtonsRunnable implements Runnable
{
	@Override
	public final void run() {StreamingGamepadController.animateButtonsOut();}
}
