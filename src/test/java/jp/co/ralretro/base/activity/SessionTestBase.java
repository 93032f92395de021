/*
 * Base for streaming-screen tests. Before each test it resets the screen's static flags by
 * reflection and opens a loopback ServerSocket on a free port; the session intent carries that
 * port. The helpers start StreamingModeActivity through Robolectric and wait for the server
 * connection or the game's input config. They also step the main looper in 10 ms slices, copy
 * GCGamePad.calls under its lock, find the dialog that is showing and send touch events. After
 * each test the session is torn down, the render timer is cancelled and the socket closed, and
 * then the call list is emptied.
 */
package jp.co.ralretro.base.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.ralretro.base.nativeInterface.GCGamePad;

/** Starts the streaming screen the way the launcher does, against a local server socket. */
@RunWith(RobolectricTestRunner.class)
public abstract class SessionTestBase
{
	ServerSocket server;
	ActivityController<StreamingModeActivity> controller;
	StreamingModeActivity activity;

	@Before
	public void freshProcess() throws Exception
	{
		// the app ends its process on destroy, so each session starts with these cleared
		for (String name : new String[] {"m_bSystemEnd", "m_bInputonly", "m_bConnectGame", "m_bStartGameMsg", "m_bstartingGame", "gameServerConnected"})
		{
			Field field = StreamingModeActivity.class.getDeclaredField(name);
			// setAccessible lets the test write the fields whatever their access; setBoolean with
			// a null target works only because they are static.
			field.setAccessible(true);
			field.setBoolean(null, false);
		}
		StreamingModeActivity.configName = null;
		GCGamePad.clearStartError();
		// Port 0 lets the system pick a free port, and binding to loopback keeps the socket local;
		// the backlog is 50.
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	@After
	public void endProcess() throws Exception
	{
		// Teardown is skipped when the screen is already finishing.
		if (activity != null && !activity.isFinishing()) activity.teardownSession();
		// The render timer is static, so it is cancelled here to keep it from firing into the next
		// test.
		if (StreamingModeActivity.mRenderTimer != null) StreamingModeActivity.mRenderTimer.cancel();
		server.close();
		// The short pause gives running threads time to add their last calls before the list is
		// emptied.
		Thread.sleep(20);
		GCGamePad.calls.clear();
	}

	Intent session(String systemType, boolean purchased)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreamingModeActivity.class);
		intent.putExtra("hostname", "127.0.0.1");
		intent.putExtra("port", server.getLocalPort());
		intent.putExtra("securitytoken", "token-1");
		intent.putExtra("starttime", System.currentTimeMillis());
		intent.putExtra("userinfo", "ABCDEFGHIJKL");
		intent.putExtra("systemtype", systemType);
		intent.putExtra("purchase", purchased);
		intent.putExtra("playtime", 30);
		return intent;
	}

	StreamingModeActivity start(Intent intent)
	{
		// setup() runs create, start and resume, so the session begins during this call.
		controller = Robolectric.buildActivity(StreamingModeActivity.class, intent).setup();
		activity = controller.get();
		return activity;
	}

	/** A fresh session, connected to the server. */
	StreamingModeActivity startConnected(boolean purchased)
	{
		start(session("0x280", purchased));
		// The connection comes from another thread, so waitFor polls the flag while running the
		// looper for messages that thread posts.
		waitFor(() -> StreamingModeActivity.gameServerConnected);
		idle();
		return activity;
	}

	/** Connected, and the game's own config came: the game runs. */
	StreamingModeActivity startGame()
	{
		startConnected(true);
		// The game's input-config message arrives as an app message; startGame treats it as the
		// point where the game runs.
		GCGamePad.deliverAppMessage("INPUTCONFIG:TechnoBrainATC4Sdj:pad");
		idle();
		return activity;
	}

	static void idle()
	{
		// The main looper is paused under Robolectric; idleFor moves its clock 10 ms ahead and
		// runs whatever falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** Runs the main looper until the condition holds, 3 s at most. */
	static void waitFor(BooleanSupplier condition)
	{
		// The deadline uses the wall clock because the awaited work often runs on real threads;
		// each 20 ms pass also runs the looper once.
		long end = System.currentTimeMillis() + 3000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			try {Thread.sleep(20);} catch (InterruptedException e) {}
			idle();
		}
		// The condition is checked once more, so a timeout fails with "timed out" instead of
		// returning quietly.
		assertTrue("timed out", condition.getAsBoolean());
	}

	static void sleep(long ms)
	{
		try {Thread.sleep(ms);} catch (InterruptedException e) {}
		idle();
	}

	static List<String> calls()
	{
		// Copying under the list's lock keeps callers from iterating while other threads add
		// calls.
		synchronized (GCGamePad.calls) {return new ArrayList<>(GCGamePad.calls);}
	}

	static void waitForCall(String call)
	{
		waitFor(() -> calls().contains(call));
	}

	static AlertDialog dialog()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog that has been dismissed counts as none.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	static String dialogText(AlertDialog dialog)
	{
		return shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage();
	}

	/** One touch event to the window, pointers given as x, y pairs. */
	void touch(int action, float... xy)
	{
		// An odd trailing value has no partner and is dropped.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids run 0, 1, … in the same order as the indexes.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time equals event time; the precisions are 1, and meta state, buttons, device, edge
		// flags, source and flags are all 0.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	int[] centreOf(int id)
	{
		View view = activity.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre is in window coordinates, the same frame getLocationInWindow gives, so
		// touching there hits the view.
		return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
	}
}
