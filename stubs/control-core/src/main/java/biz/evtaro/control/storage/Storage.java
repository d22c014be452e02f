/* Stand-in for the host program's object storage interface. */
package biz.evtaro.control.storage;

import java.util.Iterator;

/**
 * Store of entities and settings shared by the plug-ins
 */
public interface Storage {
	/** Mask bit: a stored object was modified */
	int UPDATED = 1;
	/** Mask bit: an object was added */
	int INSERTED = 2;
	/** Mask bit: an object was deleted */
	int DELETED = 4;

	/**
	 * Registers a listener for objects of the class
	 * @param type class of the objects
	 * @param mask sum of UPDATED, INSERTED and DELETED
	 * @param listener the listener
	 */
	void addListener(Class type, int mask, StorageListener listener);

	void removeListener(Class type, StorageListener listener);

	/**
	 * Selects the objects of a class whose public field equals a value
	 * @param type class of the objects
	 * @param query "field=value", the value quoted or not
	 * @return the matching objects in store order
	 */
	Iterator select(Class type, String query);

	void add(Object object);

	/**
	 * Tells the listeners about every settings object modified since the last commit
	 */
	void commit();
}
