/* Stand-in for the host program's event class: a named, versioned set of parameters. */
package biz.evtaro.control.event;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Event sent between plug-ins through the host
 */
public class Event {
	private final String name;
	private final String version;
	private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	public Event(String name, String version) {
		this.name = name;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public void setParameter(String key, Object value) {
		parameters.put(key, value);
	}

	public Object getParameter(String key) {
		return parameters.get(key);
	}

	@Override
	public String toString() {
		return name + " " + version + " " + parameters;
	}
}
