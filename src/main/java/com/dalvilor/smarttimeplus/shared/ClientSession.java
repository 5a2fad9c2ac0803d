package com.dalvilor.smarttimeplus.shared;

import java.util.HashMap;
import java.util.Map;

/**
 * One static map shared by all client code; adding an existing key replaces the earlier object.
 */
public class ClientSession
{
	// storage for global client objects
	private static Map<String, Object> gObjects = new HashMap<String, Object>();

	public static Object getObject(String oname)
	{
		return gObjects.get(oname);
	}

	public static void addObjects(Map<String, Object> objects)
	{
		// Keys already present are overwritten by the given map.
		gObjects.putAll(objects);
	}

	// add one object to client global list
	public static void addObject(String key, Object object)
	{
		gObjects.put(key, object);
	}

	// remove specified object from global list
	public static void removeObject(String key)
	{
		gObjects.remove(key);
	}
}
