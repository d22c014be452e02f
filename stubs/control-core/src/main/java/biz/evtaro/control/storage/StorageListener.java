/* Stand-in for the host program's storage listener interface. */
package biz.evtaro.control.storage;

/**
 * Told when an object of the class it listens to changes
 */
public interface StorageListener {
	void storageChanged(StorageEvent event);
}
