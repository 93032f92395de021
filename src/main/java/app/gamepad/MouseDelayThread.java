/*
 * Delays tap and move events before posting them to a Handler: queueTap and queueMove timestamp
 * events into a shared list, cancelDelayed can drop pending events with code 258 or mark a recent
 * press held, and run dispatches each one once it is old enough. All state is static and guarded
 * by the class lock, so constructing a new instance discards queued events and replaces the
 * handler.
 */
package app.gamepad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.ArrayList;

import util.AppLog;

public final class MouseDelayThread extends Thread 
{
	private static Handler handler;
	private static boolean running;
	
	private static ArrayList<DelayedEvent> events;
	private static boolean processing;
	
	public MouseDelayThread(Handler handler)
	{
		running = false;
		events = new ArrayList<>();
		processing = false;
		MouseDelayThread.handler = handler;
	}
	
	public static synchronized void queueTap(int keycode, int keyvalue)
	{
		while (processing)
		{
			try {Thread.sleep(1);} catch (InterruptedException e) {}
		}
		
		DelayedEvent event = new DelayedEvent();
		{
			event.type = 1;
			event.time = System.currentTimeMillis();
			event.state = 0;
			event.code = keycode;
			event.value = keyvalue;
		}
		
		// A release inherits held from any queued held press of the same code, so press and
		// release wait the same delay.
		if (keyvalue == 0)
		{
			for (int i = events.size() - 1; i >= 0; --i)
			{
				DelayedEvent e = events.get(i);
				if (e.type == 1 && e.state == 0 && e.code == keycode && e.value == 1 && e.held) event.held = true;
			}
		}
		
		events.add(event);
	}
	
	public static synchronized void queueMove(int posX, int posY)
	{
		while (processing)
		{
			try {Thread.sleep(1);} catch (InterruptedException e) {}
		}
		
		DelayedEvent event = new DelayedEvent();
		{
			event.type = 2;
			event.time = System.currentTimeMillis();
			event.codeX = 256;
			event.codeY = 257;
			event.x = posX;
			event.y = posY;
		}
		
		events.add(event);
	}
	
	public final void quit() {running = false;}
	
	/**
	 * With rightclick 0, a press of code 258 queued under 100 ms ago is marked held and queued 258
	 * releases are removed; any other rightclick value removes every queued 258 event. Returns
	 * true if anything was removed.
	 */
	public final boolean cancelDelayed(int rightclick)
	{
		synchronized (MouseDelayThread.class)
		{
			while (processing)
			{
				try {Thread.sleep(1);} catch (InterruptedException e) {}
			}
		
			long time = System.currentTimeMillis();
			boolean hit = false;
		
			for (int i = 0; i < events.size();)
			{
				DelayedEvent event = events.get(i);
				boolean remove = false;
			
				if (event.type == 1 && event.state == 0 && event.code == 258)
				{
					if (rightclick == 0 && event.value == 1)
					{
						if (time - event.time < 100) event.held = true;
					}
					else remove = true;
				}
			
				if (remove) {events.remove(i); hit = true;}
				else ++i;
			}
		
			return hit;
		}
	}
	
	@Override
	public final void run()
	{
		Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_AUDIO);
		running = true;
		
		AppLog.log("RUN MOUSE DELAY");
		while(running)
		{
			synchronized (MouseDelayThread.class)
			{
				processing = true;
				long time = System.currentTimeMillis();
				// at most one event is dispatched or dropped per pass
				for (int i = 0; i < events.size(); ++i)
				{
					DelayedEvent event = events.get(i);
					if (event == null)
					{
						events.remove(i);
						break;
					}
				
					long delta = time - event.time;
					boolean done = false;
				
					// Plain events wait over 120 ms, held ones over 300 ms; a held event queued at
					// time 1000 goes out on the first pass after 1300.
					if (event.held && delta > 300) done = true;
					else if (!event.held && delta > 120) done = true;
				
					if (done)
					{
						Bundle b = new Bundle();
					
						// Taps post message 15 and moves post 16, each carrying its values in the
						// sendValue int array.
						switch (event.type)
						{
						case 1:
							{
								b.putIntArray("sendValue", new int[] {event.code, event.value});
								Message msg = handler.obtainMessage(15);
								{
									msg.setData(b);
								}
								handler.sendMessage(msg);
							}
							break;
						case 2:
							{
								b.putIntArray("sendValue", new int[] {event.codeX, event.x, event.codeY, event.y});
								Message msg = handler.obtainMessage(16);
								{
									msg.setData(b);
								}
								handler.sendMessage(msg);
							}
							break;
						}
					
						events.remove(i);
						break;
					}
				}
				processing = false;
			}
			
			// Sleeping outside the lock lets queueing calls get in between passes.
			try {Thread.sleep(5);} catch (InterruptedException e) {}
		}
	}
}
