/* Stand-in for the host program's base of stored settings. */
package biz.evtaro.control.storage;

/**
 * Stored settings; a modification reaches the listeners on the next commit
 */
public abstract class Settings {
	private boolean modified;

	public void modify() {
		modified = true;
	}

	/**
	 * @return true if modified since the last call
	 */
	public boolean takeModified() {
		boolean result = modified;
		modified = false;
		return result;
	}
}
