/* Stand-in for the host program's transaction handler type. */
package biz.evtaro.control.handler;

import biz.evtaro.control.event.Transaction;

/**
 * Receives the transactions that plug-ins send
 */
public interface TransactionListener {
	void onTransaction(Transaction transaction) throws Exception;
}
