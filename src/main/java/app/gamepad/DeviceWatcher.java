/*
 * Background poller that drops registered gamepads once the system no longer lists their device
 * IDs, calling GCGamePad.l with each dropped pad's player index first. It shares the owner's
 * devices map and locks it for each scan. The thread exits when the map empties or when
 * interrupted, so GamepadInputHandler starts a fresh watcher on the next registration.
 */
package app.gamepad;

import android.os.Process;
import android.view.InputDevice;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

final class DeviceWatcher extends Thread
{
	final GamepadInputHandler owner;

	DeviceWatcher(GamepadInputHandler gamepadInputHandler) {owner = gamepadInputHandler;}

	@Override
	public final void run()
	{
		Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_BACKGROUND);
		
		int size = owner.devices.size();
		while (size > 0)
		{
			synchronized (owner.devices)
			{
				// このデバイスIDが、InputDevice.getDeviceIds() の配列内にないものをチェックし、利用中リストから除去
				for (int i = 0; i < owner.devices.size(); ++i)
				{
					int deviceID = owner.devices.keyAt(i);
					boolean exists = false;
					for (int id : InputDevice.getDeviceIds())
					{
						if (id == deviceID)
						{
							exists = true;
							break;
						}
					}
				
					if (!exists)
					{
						GamepadDevice device = owner.devices.get(deviceID);
						GCGamePad.l(device.getPlayerIndex());
						owner.devices.delete(deviceID);
						size = owner.devices.size();
					}
				}
			}
			
			// Scans run once a second; an interrupt calls GCGamePad.l for every remaining pad,
			// empties the map and ends the thread.
			try {Thread.sleep(1000);}
			catch (InterruptedException e)
			{
				for (int i = 0; i < size; ++i)
				{
					int deviceID = owner.devices.keyAt(i);
					GamepadDevice device = owner.devices.get(deviceID);
					GCGamePad.l(device.getPlayerIndex());
				}
				owner.devices.clear();
				break;
			}
			// A pad registered during the sleep keeps this watcher running.
			synchronized (owner.devices) {size = owner.devices.size();}
		}
	}
}
