/* Stand-in for the host program's storage event. */
package biz.evtaro.control.storage;

/**
 * Change of one stored object
 */
public class StorageEvent {
	private final Object object;
	private final int type;

	public StorageEvent(Object object, int type) {
		this.object = object;
		this.type = type;
	}

	public Object getObject() {
		return object;
	}

	/**
	 * @return Storage.UPDATED, INSERTED or DELETED
	 */
	public int getType() {
		return type;
	}
}
