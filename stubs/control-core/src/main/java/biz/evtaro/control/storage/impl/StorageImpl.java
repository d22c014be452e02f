/* Stand-in for the host program's storage: one in-memory store for the whole program. */
package biz.evtaro.control.storage.impl;

import biz.evtaro.control.storage.Settings;
import biz.evtaro.control.storage.Storage;
import biz.evtaro.control.storage.StorageEvent;
import biz.evtaro.control.storage.StorageListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory storage. An added object replaces a stored one of its class with the same public id.
 */
public class StorageImpl implements Storage {
	private static final StorageImpl INSTANCE = new StorageImpl();
	private static final Pattern QUERY = Pattern.compile("\\s*(\\w+)\\s*=\\s*'?(.*?)'?\\s*");

	private final List<Object> objects = new ArrayList<Object>();
	private final Map<Class, Map<StorageListener, Integer>> listeners = new HashMap<Class, Map<StorageListener, Integer>>();

	public static StorageImpl getInstance() {
		return INSTANCE;
	}

	public synchronized void addListener(Class type, int mask, StorageListener listener) {
		listeners.computeIfAbsent(type, t -> new LinkedHashMap<StorageListener, Integer>()).put(listener, mask);
	}

	public synchronized void removeListener(Class type, StorageListener listener) {
		if (listeners.containsKey(type))
			listeners.get(type).remove(listener);
	}

	public synchronized Iterator select(Class type, String query) {
		Matcher m = QUERY.matcher(query);
		if (!m.matches())
			throw new IllegalArgumentException("Unsupported query: " + query);
		List<Object> result = new ArrayList<Object>();
		for (Object object : objects)
			if (object.getClass() == type && m.group(2).equals(String.valueOf(read(object, m.group(1)))))
				result.add(object);
		return result.iterator();
	}

	public void add(Object object) {
		int type = INSERTED;
		synchronized (this) {
			Object id = read(object, "id");
			for (int i = 0; i < objects.size() && id != null; i++) {
				if (objects.get(i).getClass() == object.getClass() && id.equals(read(objects.get(i), "id"))) {
					objects.set(i, object);
					type = UPDATED;
				}
			}
			if (type == INSERTED)
				objects.add(object);
		}
		fire(object, type);
	}

	public void commit() {
		List<Object> modified = new ArrayList<Object>();
		synchronized (this) {
			for (Object object : objects)
				if (object instanceof Settings && ((Settings) object).takeModified())
					modified.add(object);
		}
		for (Object object : modified)
			fire(object, UPDATED);
	}

	/**
	 * Tells the listeners of the object's class; a listener may remove itself meanwhile
	 */
	private void fire(Object object, int type) {
		Map<StorageListener, Integer> copy;
		synchronized (this) {
			copy = new LinkedHashMap<StorageListener, Integer>(listeners.getOrDefault(object.getClass(), new HashMap<StorageListener, Integer>()));
		}
		for (Map.Entry<StorageListener, Integer> entry : copy.entrySet())
			if ((entry.getValue() & type) != 0)
				entry.getKey().storageChanged(new StorageEvent(object));
	}

	/**
	 * @return the public field's value, or null if the class has no such field
	 */
	private static Object read(Object object, String name) {
		try {
			Field field = object.getClass().getField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (NoSuchFieldException e) {
			return null;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
