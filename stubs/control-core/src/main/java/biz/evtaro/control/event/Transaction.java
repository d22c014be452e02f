/* Stand-in for the host program's transaction: events that travel together. */
package biz.evtaro.control.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered group of events delivered at once
 */
public class Transaction {
	private final List<Event> events = new ArrayList<Event>();

	public void addEvent(Event event) {
		events.add(event);
	}

	public int getTransactionSize() {
		return events.size();
	}

	public List<Event> getEvents() {
		return events;
	}
}
