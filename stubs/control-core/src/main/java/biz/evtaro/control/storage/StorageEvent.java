/* Stand-in for the host program's storage event. */
package biz.evtaro.control.storage;

/**
 * Change of one stored object
 */
public class StorageEvent {
	private final Object object;

	public StorageEvent(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
