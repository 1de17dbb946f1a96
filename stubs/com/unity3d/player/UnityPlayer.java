/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (the engine is not rebuilt here).
 * UnitySendMessage prints the reply and keeps it, so the example and the tests can read what Unity
 * would have received.
 */
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer
{
	/** Every call, oldest first, as {object, method, message}. */
	public static final List<String[]> sent = new CopyOnWriteArrayList<>();

	public static void UnitySendMessage(String object, String method, String message)
	{
		System.out.println("UnitySendMessage " + object + "." + method + ": " + message);
		sent.add(new String[] { object, method, message });
	}
}
