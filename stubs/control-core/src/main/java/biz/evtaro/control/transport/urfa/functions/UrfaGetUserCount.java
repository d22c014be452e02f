/* Stand-in for the billing server function that counts users. */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaConnection;

/**
 * Counts the users whose card-user flag is the one given
 */
public class UrfaGetUserCount {
	private final UrfaConnection connection;
	private int isCardUser;
	private int userCount;

	public UrfaGetUserCount(UrfaConnection connection) {
		this.connection = connection;
	}

	public void setIsCardUser(int isCardUser) {
		this.isCardUser = isCardUser;
	}

	public void call() {
		userCount = 0;
		for (String[] user : connection.records("user"))
			if (Integer.parseInt(user[6]) == isCardUser)
				userCount++;
	}

	public int getUserCount() {
		return userCount;
	}
}
