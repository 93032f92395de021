/*
 * STAND-IN for the native streaming client (JNI network client, decoder and renderer), which can't
 * be had here. It keeps and prints what the app hands it, connects a plain TCP socket to the server
 * it was given, and lets a run deliver what the native side calls back (deliver* methods).
 */
package jp.co.ralretro.base.nativeInterface;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ralretro.base.activity.StreamingModeActivity;

public final class GCGamePad
{
	/** Every call the app made, in order, as "name arg ...". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private static String host;
	private static int port;
	private static String token;
	private static Socket socket;
	private static int startError;

	private GCGamePad() {}

	private static void record(String call)
	{
		calls.add(call);
		System.out.println("GCGamePad " + call);
	}

	public static void setServer(String hostname, int portNumber)
	{
		host = hostname;
		port = portNumber;
		record("setServer " + hostname + " " + portNumber);
	}

	public static void setSecurityToken(String securityToken)
	{
		token = securityToken;
		record("setSecurityToken " + securityToken);
	}

	public static void setAudioConfig(int sampleRate, int framesPerBuffer) {record("setAudioConfig " + sampleRate + " " + framesPerBuffer);}

	public static void setRenderConfig(int mode, int option, float refreshRate) {record("setRenderConfig " + mode + " " + option + " " + refreshRate);}

	/** Opens a TCP connection to the server set before; false when none is set or it refuses. */
	public static synchronized boolean connect()
	{
		record("connect " + host + ":" + port);
		if (host == null || token == null) return false;
		try
		{
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), 3000);
			socket = s;
			return true;
		}
		catch (IOException e)
		{
			record("connect failed " + e.getMessage());
			return false;
		}
	}

	public static synchronized void disconnect()
	{
		record("disconnect");
		try {if (socket != null) socket.close();}
		catch (IOException e) {}
		socket = null;
	}

	/** True while connected: the key went out. */
	public static synchronized boolean sendKey(int code, int value)
	{
		record("sendKey " + code + " " + value);
		return socket != null;
	}

	public static void setPause(int pause) {record("setPause " + pause);}

	public static void sendAppMessage(String message) {record("sendAppMessage " + message);}

	public static void stopSession() {record("stopSession");}

	public static int getStartError() {return startError;}

	public static void clearStartError() {startError = 0;}

	/** Axis value of a player (0: the touch screen, 1..n: gamepads). */
	public static void j(int player, int axis, int value) {record("axis " + player + " " + axis + " " + value);}

	/** Registers a gamepad. */
	public static void k(int player, String name, int axisCount) {record("register " + player + " " + name + " " + axisCount);}

	/** Releases a gamepad. */
	public static void l(int player) {record("release " + player);}

	/** Delivers a message from the game server; a GAMESTART:<code>; reply's code is kept as the start error. */
	public static void deliverAppMessage(String json)
	{
		Matcher matcher = Pattern.compile("GAMESTART:(-?\\d+);").matcher(json);
		if (matcher.find()) startError = Integer.parseInt(matcher.group(1));
		StreamingModeActivity.recvAppMsgCallbackForNative(json);
	}

	/** Delivers a rendered frame. */
	public static void deliverFrame() {StreamingModeActivity.renderCallbackForNative();}

	/** Delivers the end of the native session. */
	public static void deliverStop() {StreamingModeActivity.stopCallbackForNative();}
}
