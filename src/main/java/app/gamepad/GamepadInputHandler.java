/*
 * Entry point for joystick motion: it keeps only joystick move events, registers an unknown device
 * on first sight with a free player index, reports each new pad to GCGamePad.k and hands every
 * event to the matching GamepadDevice. The devices map is shared with DeviceWatcher, which removes
 * vanished pads, so registration happens under its lock.
 */
package app.gamepad;

import android.util.SparseArray;
import android.view.InputDevice;
import android.view.MotionEvent;

import jp.co.ralretro.base.activity.StreamingModeActivity;
import jp.co.ralretro.base.nativeInterface.GCGamePad;

public final class GamepadInputHandler
{
	private StreamingModeActivity activity;
	SparseArray<GamepadDevice> devices;					// このハンドラが管理するデバイス (SparseArray: DeviceID => GamepadDevice)
	private DeviceWatcher watcher;			// 接続状況を監視するスレッド

	public GamepadInputHandler(StreamingModeActivity a)
	{
		activity = a;
		devices = new SparseArray<>();
		watcher = null;
	}

	public final boolean handleMotionEvent(MotionEvent event)
	{
		// ジョイスティック系のモーションイベントのみ
		if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != InputDevice.SOURCE_CLASS_JOYSTICK
			|| event.getAction() != MotionEvent.ACTION_MOVE) return false;
		
		// イベント中のデバイスIDに対応するデバイスが未登録なら登録
		GamepadDevice device = null;
		int deviceID = event.getDeviceId();
		synchronized (devices)
		{
			if ((device = devices.get(deviceID)) == null)
			{
				InputDevice dev = event.getDevice();
				if (dev != null)
				{
					device = new GamepadDevice(dev);
					// The player index is the lowest one that no registered device holds, so the first
					// device gets 1 and a later pad never shares the index of one still in use.
					int index = 1;
					// Setting i to -1 restarts the scan after each bump: with indices 2 and 1 in
					// use, 1 clashes, then 2, giving 3; with only 2 in use the result is 1.
					for (int i = 0; i < devices.size(); ++i)
					{
						if (devices.valueAt(i).getPlayerIndex() == index) {++index; i = -1;}
					}
					device.setPlayerIndex(index);
					devices.put(deviceID, device);
				
					String[] MY_DEVICE_NAMES = new String[]
					{
					    "Generic X-Box pad",
					    "Logitech Gamepad F710",
						"Logicool Logicool Cordless RumblePad 2",
						"Logitech Logitech Cordless RumblePad 2",
						"Mad Catz C.T.R.L.R",
						"Amazon Fire Game Controller",
						"Wireless Controller",
						"Air Commander",
						"TS-201 Remote",
						"SteelSeries Stratus XL",
						"Xbox Wireless Controller"
					};
				
					// Only an exact match on the trimmed name is passed on; any other pad is
					// reported with the generic name.
					final String name = dev.getName().trim();
					boolean isAffirmativeDevice = false;
					for (String checkName : MY_DEVICE_NAMES)
					{
						if (checkName.compareTo(name) == 0) {isAffirmativeDevice = true; break;}
					}
				
					GCGamePad.k(device.getPlayerIndex(), isAffirmativeDevice ? name : "Android common gamepad", device.getAxisCount());
				
					// A watcher that already exited after the map emptied is replaced by a new
					// thread, since a Thread cannot be started twice.
					if (watcher == null || !watcher.isAlive())
					{
						watcher = new DeviceWatcher(this);
						watcher.start();
					}
				}
			}
		}
		
		if (device != null)
		{
			device.onMotionEvent(event);
			return true;
		}
		else return false;
	}
}
