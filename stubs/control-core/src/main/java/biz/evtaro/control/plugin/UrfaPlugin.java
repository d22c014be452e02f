/* Stand-in for the host program's base of plug-ins that answer events from the billing server. */
package biz.evtaro.control.plugin;

import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.EventId;
import biz.evtaro.control.handler.TransactionListener;
import biz.evtaro.control.transport.urfa.UrfaConnection;

/**
 * Plug-in handling the events named by getEventIds with the billing server's connection
 */
public abstract class UrfaPlugin {
	/** Connection to the billing server, set by the host */
	protected UrfaConnection urfaConnection;
	/** Where the answers go, set by the host */
	protected TransactionListener transactionListener;

	public abstract void handleEvent(Event event);

	public abstract PluginId getPluginId();

	public abstract EventId[] getEventIds();

	public void setUrfaConnection(UrfaConnection urfaConnection) {
		this.urfaConnection = urfaConnection;
	}

	public void setTransactionListener(TransactionListener transactionListener) {
		this.transactionListener = transactionListener;
	}
}
