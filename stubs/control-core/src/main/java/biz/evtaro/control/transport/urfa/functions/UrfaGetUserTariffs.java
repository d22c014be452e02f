/* Stand-in for the billing server function that lists the tariffs of a user's account. */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Tariff links of one account of a user
 */
public class UrfaGetUserTariffs {
	private final UrfaConnection connection;
	private int userId;
	private int accountId;
	private final List<Tariff> tariffs = new ArrayList<Tariff>();

	public UrfaGetUserTariffs(UrfaConnection connection) {
		this.connection = connection;
	}

	public void setUserID(int userId) {
		this.userId = userId;
	}

	public void setAccountID(int accountId) {
		this.accountId = accountId;
	}

	public void call() {
		tariffs.clear();
		for (String[] link : connection.records("tariff"))
			if (Integer.parseInt(link[1]) == userId && Integer.parseInt(link[2]) == accountId)
				tariffs.add(new Tariff(Integer.parseInt(link[3]), Integer.parseInt(link[4]), Integer.parseInt(link[5])));
	}

	public List<Tariff> getTariffs() {
		return tariffs;
	}

	public static class Tariff {
		private final int tplinkId;
		private final int current;
		private final int next;

		Tariff(int tplinkId, int current, int next) {
			this.tplinkId = tplinkId;
			this.current = current;
			this.next = next;
		}

		public int getTplink_id() {
			return tplinkId;
		}

		public int getCurrent() {
			return current;
		}

		public int getNext() {
			return next;
		}
	}
}
