package jp.co.ralretro.base.activity;

/**
 * Back on the error dialog cancels it, and ErrorCancelListener ends the session and the screen.
 */
final class ErrorKeyListener extends DialogKeyListener
{
	ErrorKeyListener(StreamingModeActivity activity) {super(activity);}
}
