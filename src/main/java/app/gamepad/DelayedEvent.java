package app.gamepad;

/**
 * One tap (type 1) or move (type 2) waiting in MouseDelayThread's queue.
 */
final class DelayedEvent
{
	int type;
	long time;
	int state;
	boolean held;
	int code;
	int value;
	int codeX;
	int codeY;
	int x;
	int y;
}
