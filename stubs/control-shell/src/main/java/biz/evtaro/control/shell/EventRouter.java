/*
 * Stand-in for the host program's event routing: hands each event to the plug-in serving it,
 * turns answers into entities of the storage, and logs every event.
 */
package biz.evtaro.control.shell;

import biz.evtaro.control.entities.Account;
import biz.evtaro.control.entities.CurrencyType;
import biz.evtaro.control.entities.Customer;
import biz.evtaro.control.entities.Mark;
import biz.evtaro.control.entities.PaymentMethod;
import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.EventId;
import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.handler.TransactionListener;
import biz.evtaro.control.plugin.UrfaPlugin;
import biz.evtaro.control.storage.Storage;
import biz.evtaro.control.transport.urfa.UrfaConnection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The host's transaction listener
 */
public class EventRouter implements TransactionListener {
	private static final Logger LOGGER = Logger.getLogger(EventRouter.class);
	private final Storage storage;
	private final List<UrfaPlugin> plugins = new ArrayList<UrfaPlugin>();

	public EventRouter(Storage storage) {
		this.storage = storage;
	}

	/**
	 * Connects a plug-in to the billing server and to this listener
	 */
	public void register(UrfaPlugin plugin, UrfaConnection connection) {
		plugin.setUrfaConnection(connection);
		plugin.setTransactionListener(this);
		plugins.add(plugin);
	}

	public void onTransaction(Transaction transaction) {
		for (Event event : transaction.getEvents()) {
			if ("evtaro:sys:error".equals(event.getName()))
				LOGGER.error(event);
			else
				LOGGER.info(event);
			UrfaPlugin plugin = pluginFor(event);
			if (plugin != null)
				plugin.handleEvent(event);
			else
				store(event);
		}
	}

	private UrfaPlugin pluginFor(Event event) {
		for (UrfaPlugin plugin : plugins)
			for (EventId id : plugin.getEventIds())
				if (id.matches(event))
					return plugin;
		return null;
	}

	/**
	 * Turns an answer into an entity of the storage; other events are only logged
	 */
	private void store(Event event) {
		switch (event.getName()) {
			case "evtaro:user:customer":
				storage.add(new Customer((Long) event.getParameter("id"), (String) event.getParameter("login"),
						(String) event.getParameter("name"), (String) event.getParameter("email")));
				break;
			case "evtaro:business:account":
				long customerId = (Long) event.getParameter("customer_id");
				Iterator customers = storage.select(Customer.class, "id=" + customerId);
				Customer customer = customers.hasNext() ? (Customer) customers.next() : new Customer(customerId, null, null, null);
				storage.add(new Account((Long) event.getParameter("id"), customer));
				break;
			case "evtaro:business:currency_type":
				storage.add(new CurrencyType((Long) event.getParameter("id"), (String) event.getParameter("name")));
				break;
			case "evtaro:business:payment_method":
				storage.add(new PaymentMethod((Long) event.getParameter("id"), (String) event.getParameter("name")));
				break;
			case "evtaro:business:mark":
				storage.add(new Mark((String) event.getParameter("mark")));
				break;
			default:
		}
	}
}
