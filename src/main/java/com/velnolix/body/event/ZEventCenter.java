package com.velnolix.body.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes events by type to their handlers, on the thread that dispatches. A handler may remove
 * itself, or others, while an event is being dispatched.
 */
public class ZEventCenter
{
	private static Map<String, List<ZEventDispatch>> listeners = new ConcurrentHashMap<String, List<ZEventDispatch>>();

	public static synchronized void addStateListener(String type, ZEventDispatch listener)
	{
		List<ZEventDispatch> list = listeners.get(type);
		if (list == null)
		{
			list = new CopyOnWriteArrayList<ZEventDispatch>();
			listeners.put(type, list);
		}
		if (!list.contains(listener))
		{
			list.add(listener);
		}
	}

	public static void removeStateListener(String type, ZEventDispatch listener)
	{
		List<ZEventDispatch> list = listeners.get(type);
		if (list != null)
		{
			list.remove(listener);
		}
	}

	/**
	 * Called by Unity's C# side and by UnityActivity. An event nobody listens to is dropped.
	 */
	public static void dispatchEvent(ZEvent zEvent)
	{
		List<ZEventDispatch> list = listeners.get(zEvent.type);
		if (list != null)
		{
			for (ZEventDispatch listener : list)
			{
				listener.Changed(zEvent);
			}
		}
	}
}
