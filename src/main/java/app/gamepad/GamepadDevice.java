/*
 * Tracks one joystick-class input device: its joystick axes are listed once at construction, and
 * each motion event forwards only the changed axes to GCGamePad.j, tagged with the player index
 * that GamepadInputHandler assigns.
 */
package app.gamepad;

import android.view.InputDevice;
import android.view.MotionEvent;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

public final class GamepadDevice
{
	private final InputDevice device;
	private int playerIndex = 0;
	private final int[] axisCodes;
	private final float[] axisValues;

	public GamepadDevice(InputDevice dev)
	{
		this.device = dev;
		
		// 有効なモーションレンジのコードを保持
		int cnt = 0;
		for (InputDevice.MotionRange range : device.getMotionRanges())
		{
			if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
				++cnt;
		}
		
		axisCodes = new int[cnt];
		axisValues = new float[cnt];
		
		// Two passes over the ranges: the first sizes the arrays, the second fills axisCodes in
		// the same order.
		cnt = 0;
		for (InputDevice.MotionRange range : device.getMotionRanges())
		{
			if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
				axisCodes[cnt++] = range.getAxis();
		}
	}
	
	public final int getAxisCount() {return axisCodes.length;}
	public final int getPlayerIndex() {return playerIndex;}
	
	public final void onMotionEvent(MotionEvent event)
	{
		for (int i = 0; i < axisCodes.length; ++i)
		{
			int code = axisCodes[i];
			float value = event.getAxisValue(code);
			// Last values start at 0, so an axis reading 0 on the first event is not sent.
			if (axisValues[i] == value) continue;
			
			final InputDevice.MotionRange range = device.getMotionRange(code, event.getSource());
			// Values inside the axis's flat zone become 0; others scale by 32768, so 0.5 sends
			// 16384 and -1.0 sends -32768.
			int sendValue = Math.abs(value) > range.getFlat() ? (int)(32768.0f * value) : 0;
			
			GCGamePad.j(playerIndex, code, sendValue);
			axisValues[i] = value;
		}
	}
	
	public final void setPlayerIndex(int index) {this.playerIndex = index;}
}
