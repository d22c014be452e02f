/*
 * Stand-in for the billing server's answers to the payment form's requests, computed from the
 * data of the billing server stand-in.
 */
package biz.evtaro.control.shell;

import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.EventId;
import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.plugin.PluginId;
import biz.evtaro.control.plugin.UrfaPlugin;

import org.apache.log4j.Logger;

/**
 * Answers the evtaro:business requests: accounts of a customer, currency types, payment methods,
 * and new payments, which are added to the account's balance and confirmed with a mark
 */
public class BillingAnswers extends UrfaPlugin {
	private static final Logger LOGGER = Logger.getLogger(BillingAnswers.class);
	private static final EventId[] EVENT_IDS = {
		new EventId("evtaro:business:required_accounts", "1.0"),
		new EventId("evtaro:business:required_currency_types", "1.0"),
		new EventId("evtaro:business:required_payment_methods", "1.0"),
		new EventId("evtaro:business:new_payment", "1.0"),
	};
	private static final PluginId PLUGIN_ID = new PluginId() {
		public String getFile() {
			return "BillingAnswers.java";
		}
		public String getRevision() {
			return "1";
		}
		public String getDate() {
			return "";
		}
	};

	@Override
	public void handleEvent(Event event) {
		Transaction answer = new Transaction();
		try {
			switch (event.getName()) {
				case "evtaro:business:required_accounts":
					for (String[] account : urfaConnection.records("account"))
						if (Long.parseLong(account[2]) == ((Number) event.getParameter("customer_id")).longValue())
							answer.addEvent(answer("account", "id", Long.parseLong(account[1]), "customer_id", Long.parseLong(account[2])));
					break;
				case "evtaro:business:required_currency_types":
					for (String[] currency : urfaConnection.records("currency"))
						answer.addEvent(answer("currency_type", "id", Long.parseLong(currency[1]), "name", currency[2]));
					break;
				case "evtaro:business:required_payment_methods":
					for (String[] method : urfaConnection.records("method"))
						answer.addEvent(answer("payment_method", "id", Long.parseLong(method[1]), "name", method[2]));
					break;
				default:
					long accountId = (Long) event.getParameter("account_id");
					double balance = urfaConnection.pay(accountId, (Double) event.getParameter("value"));
					LOGGER.info("Payment of " + event.getParameter("value") + " to account " + accountId + ", balance now " + balance);
					answer.addEvent(answer("mark", "mark", event.getParameter("mark")));
			}
		} catch (Exception e) {
			LOGGER.error(e);
			answer = new Transaction();
			Event error = new Event("evtaro:sys:error", "1.0");
			error.setParameter("exception", e);
			error.setParameter("description", e.getMessage());
			error.setParameter("event", event);
			answer.addEvent(error);
		}
		try {
			transactionListener.onTransaction(answer);
		} catch (Exception e) {
			LOGGER.error(e);
		}
	}

	private static Event answer(String name, Object... parameters) {
		Event event = new Event("evtaro:business:" + name, "1.0");
		for (int i = 0; i < parameters.length; i += 2)
			event.setParameter((String) parameters[i], parameters[i + 1]);
		return event;
	}

	@Override
	public PluginId getPluginId() {
		return PLUGIN_ID;
	}

	@Override
	public EventId[] getEventIds() {
		return EVENT_IDS;
	}
}
