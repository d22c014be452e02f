/* Stand-in for the billing server function that lists users. */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Users whose card-user flag is the one given, from index "from" up to but not including "to"
 */
public class UrfaGetUsersList {
	private final UrfaConnection connection;
	private int cardUser;
	private int from;
	private int to;
	private final List<User> users = new ArrayList<User>();

	public UrfaGetUsersList(UrfaConnection connection) {
		this.connection = connection;
	}

	public void setCard_user(int cardUser) {
		this.cardUser = cardUser;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public void setTo(int to) {
		this.to = to;
	}

	public void call() {
		users.clear();
		int index = 0;
		for (String[] user : connection.records("user")) {
			if (Integer.parseInt(user[6]) != cardUser)
				continue;
			if (index >= from && index < to)
				users.add(new User(user, connection.account(Long.parseLong(user[5]))));
			index++;
		}
	}

	public List<User> getUsers() {
		return users;
	}

	public static class User {
		private final String[] record;
		private final double balance;
		private final List<Ipgroup2[]> ips = new ArrayList<Ipgroup2[]>();

		User(String[] record, String[] basicAccount) {
			this.record = record;
			this.balance = basicAccount == null ? 0 : Double.parseDouble(basicAccount[3]);
			for (String group : record[7].split(";")) {
				if (group.isBlank())
					continue;
				String[] entries = group.split(",");
				Ipgroup2[] ipGroup = new Ipgroup2[entries.length];
				for (int i = 0; i < entries.length; i++)
					ipGroup[i] = new Ipgroup2(entries[i].trim().split("/"));
				ips.add(ipGroup);
			}
		}

		public int getId() {
			return Integer.parseInt(record[1]);
		}

		public String getLogin() {
			return record[2];
		}

		public String getFullName() {
			return record[3];
		}

		public int getIsBlocked() {
			return Integer.decode(record[4]);
		}

		public int getBasicAccount() {
			return Integer.parseInt(record[5]);
		}

		public double getBalance() {
			return balance;
		}

		public List<Ipgroup2[]> getIps() {
			return ips;
		}

		public static class Ipgroup2 {
			private final String[] entry;

			Ipgroup2(String[] entry) {
				this.entry = entry;
			}

			public String getIp() {
				return entry[0];
			}

			public String getMask() {
				return entry[1];
			}

			public int getIp_type() {
				return Integer.parseInt(entry[2]);
			}
		}
	}
}
