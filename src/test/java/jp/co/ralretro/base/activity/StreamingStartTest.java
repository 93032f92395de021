/*
 * Covers how the streaming activity starts and how it then reacts to what the native client calls
 * back, using GCGamePad's recorded calls and its deliver methods to act as the native side. The
 * start tests check the client configuration for each system type, the view chosen, and the dialog
 * or finish for a stale start, a missing session or a refused connection. The rest feed
 * INPUTCONFIG and GAMESTART messages, native stops and frames, then check the game-start request,
 * input blocking, start-error dialogs, the render timer and when frames get drawn. The base
 * class's server socket decides whether connect succeeds, and closing it first forces the refused
 * path.
 */
package jp.co.ralretro.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.util.Arrays;

import org.junit.Test;

import jp.co.ralretro.base.nativeInterface.GCGamePad;
import jp.co.tb.kan4.R;
import render.BufferGLView;
import render.NativeBufferGLView;

/** The streaming start, a refused start and the session sequence from the native side. */
public class StreamingStartTest extends SessionTestBase
{
	@Test
	public void freshSessionConfiguresAndConnectsTheNativeClient()
	{
		startConnected(true);
		int port = server.getLocalPort();
		// Each configuration call is recorded with its arguments, and both setServer and connect
		// must name the local test server's port.
		assertTrue(calls().containsAll(Arrays.asList("setAudioConfig 44100 1024", "setRenderConfig 1 0 30.0",
				"setServer 127.0.0.1 " + port, "setSecurityToken token-1", "connect 127.0.0.1:" + port)));
		// With render config 1, the first child of the root layout is a NativeBufferGLView.
		assertTrue(activity.rootLayout.getChildAt(0) instanceof NativeBufferGLView);
		Button exit = activity.findViewById(R.id.button_backtoflash_exit_session);
		Button menu = activity.findViewById(R.id.button_streaming_menu);
		assertEquals(View.VISIBLE, exit.getVisibility());
		assertEquals("メニュー", menu.getText().toString());
		assertNull(dialog());
	}

	@Test
	public void otherSystemTypesTakeTheirAudioRateAndRenderPath()
	{
		// System type 0x101 gives 48000 Hz audio, render config 0 and a plain BufferGLView
		// instead.
		start(session("0x101", true));
		waitFor(() -> StreamingModeActivity.gameServerConnected);
		assertTrue(calls().contains("setAudioConfig 48000 1024"));
		assertTrue(calls().contains("setRenderConfig 0 0 0.0"));
		assertTrue(activity.rootLayout.getChildAt(0) instanceof BufferGLView);
	}

	@Test
	public void staleStartShowsTheErrorAndOkEndsTheScreen()
	{
		Intent intent = session("0x280", true);
		// A start time 5001 ms in the past counts as stale: the error shows and connect is never
		// called.
		intent.putExtra("starttime", System.currentTimeMillis() - 5001);
		start(intent);
		AlertDialog dialog = dialog();
		assertEquals("エラー / 通信エラーが発生しました。ゲームを終了します。", dialogText(dialog));
		assertFalse(calls().stream().anyMatch(call -> call.startsWith("connect")));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backOnTheErrorDialogEndsTheScreen()
	{
		// An intent without session extras still opens a dialog, and back on it finishes the
		// activity.
		start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), StreamingModeActivity.class));
		AlertDialog dialog = dialog();
		assertNotNull(dialog);
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedConnectionEndsTheScreen() throws Exception
	{
		// With the server closed connect fails, and the activity then disconnects and finishes on
		// its own.
		server.close();
		start(session("0x280", true));
		waitFor(() -> activity.isFinishing());
		assertTrue(calls().contains("disconnect"));
	}

	@Test
	public void portalConfigStartsThePurchasedGameOnceAndItsConfigRunsIt()
	{
		startConnected(true);
		// The portal config sends one game-start request, which carries 1 and -1 when purchased,
		// and input stays blocked until the game's own config arrives.
		GCGamePad.deliverAppMessage("INPUTCONFIG:portal:menu");
		// GCGamePad keeps 1 as the start error here, yet no dialog shows at this point.
		GCGamePad.deliverAppMessage("GAMESTART:1;");
		idle();
		assertTrue(calls().contains("sendAppMessage GAMESTART:TechnoBrainATC4Sdj;pABCDEFGHIJKL;1;-1;"));
		assertTrue(activity.inputBlocked);
		assertNull(dialog());

		// An INPUTCONFIG naming ribbon unblocks input.
		GCGamePad.deliverAppMessage("INPUTCONFIG:ribbon:pad");
		idle();
		assertFalse(activity.inputBlocked);

		// A second portal config sends no second request and stops the session instead.
		GCGamePad.deliverAppMessage("INPUTCONFIG:portal:menu");
		assertEquals(1, calls().stream().filter(call -> call.startsWith("sendAppMessage")).count());
		assertTrue(calls().contains("stopSession"));
	}

	@Test
	public void portalConfigSendsPlayTimeWhenNotPurchased()
	{
		startConnected(false);
		GCGamePad.deliverAppMessage("INPUTCONFIG:portal:menu");
		// When not purchased, the request carries 0 and 30 in place of 1 and -1.
		assertTrue(calls().contains("sendAppMessage GAMESTART:TechnoBrainATC4Sdj;pABCDEFGHIJKL;0;30;"));
	}

	@Test
	public void portalConfigWithoutTheServerConnectionSendsNothing() throws Exception
	{
		// Without a server connection the portal config sends nothing.
		server.close();
		start(session("0x280", true));
		GCGamePad.deliverAppMessage("INPUTCONFIG:portal:menu");
		assertFalse(calls().stream().anyMatch(call -> call.startsWith("sendAppMessage")));
	}

	@Test
	public void anotherGamesConfigShowsTheError()
	{
		startConnected(true);
		// A config naming any other game is treated as a communication error and keeps input
		// blocked.
		GCGamePad.deliverAppMessage("INPUTCONFIG:OtherGame:pad");
		idle();
		assertEquals("エラー / 通信エラーが発生しました。ゲームを終了します。", dialogText(dialog()));
		assertTrue(activity.inputBlocked);
	}

	@Test
	public void startErrorsShowTheirDialogAndOthersEndTheSession()
	{
		startConnected(true);
		GCGamePad.deliverAppMessage("GAMESTART:1;");
		// After GAMESTART:1 the start-failure dialog shows the busy-server text, and the kept
		// start error reads 0 afterwards.
		activity.showStartFailure();
		assertEquals("ゲームを開始できません / サーバーが混み合っています。しばらくしてから再度お試しください。", dialogText(dialog()));
		assertEquals(0, GCGamePad.getStartError());

		GCGamePad.deliverAppMessage("GAMESTART:2;");
		idle();
		assertEquals("ゲームを開始できません / プレイ時間が終了しました。", dialogText(dialog()));

		// Code 13 shows an authentication error without finishing, whereas the negative code -3
		// disconnects and finishes.
		GCGamePad.deliverAppMessage("GAMESTART:13;");
		idle();
		assertEquals("エラー / 認証に失敗しました。", dialogText(dialog()));
		assertFalse(activity.isFinishing());

		GCGamePad.deliverAppMessage("GAMESTART:-3;");
		idle();
		assertTrue(activity.isFinishing());
		assertTrue(calls().contains("disconnect"));
	}

	@Test
	public void nativeStopAfterAConfirmedExitEndsTheScreenQuietly()
	{
		startGame();
		// A native stop that follows the exit confirmation message finishes without any dialog.
		GCGamePad.deliverAppMessage("GC_ExitFromSystemMenuConfirmation");
		GCGamePad.deliverStop();
		idle();
		assertTrue(activity.isFinishing());
		assertNull(dialog());
	}

	@Test
	public void unexpectedNativeStopShowsTheErrorWhoseOkEndsTheScreen()
	{
		startGame();
		// The same stop without that confirmation shows the communication error instead.
		GCGamePad.deliverStop();
		idle();
		AlertDialog dialog = dialog();
		assertEquals("エラー / 通信エラーが発生しました。ゲームを終了します。", dialogText(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstFrameCancelsTheRenderTimerAndNoFrameShowsTheError()
	{
		startConnected(true);
		// The render timer is set once connected and cleared by the first frame.
		assertNotNull(StreamingModeActivity.mRenderTimer);
		GCGamePad.deliverFrame();
		assertNull(StreamingModeActivity.mRenderTimer);

		// Running the timer task built with 1 shows the communication error.
		new StreamingTimerTask(activity, 1).run();
		idle();
		assertEquals("エラー / 通信エラーが発生しました。ゲームを終了します。", dialogText(dialog()));
	}

	@Test
	public void framesAreRenderedOnlyOnceTheGameRuns()
	{
		start(session("0x100", true));
		waitFor(() -> StreamingModeActivity.gameServerConnected);
		idle();
		BufferGLView view = (BufferGLView) activity.rootLayout.getChildAt(0);
		// Frames request no render until the game's own config arrives; afterwards each frame
		// requests one.
		GCGamePad.deliverFrame();
		assertEquals(0, view.renderRequests);
		GCGamePad.deliverAppMessage("INPUTCONFIG:TechnoBrainATC4Sdj:pad");
		idle();
		GCGamePad.deliverFrame();
		assertEquals(1, view.renderRequests);
	}
}
