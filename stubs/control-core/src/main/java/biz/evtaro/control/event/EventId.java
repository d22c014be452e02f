/* Stand-in for the host program's event identifier: the name and version a plug-in serves. */
package biz.evtaro.control.event;

/**
 * Name and version of an event that a plug-in handles
 */
public class EventId {
	private final String name;
	private final String version;

	public EventId(String name, String version) {
		this.name = name;
		this.version = version;
	}

	/**
	 * @return true if the event carries this name and version
	 */
	public boolean matches(Event event) {
		return name.equals(event.getName()) && version.equals(event.getVersion());
	}
}
