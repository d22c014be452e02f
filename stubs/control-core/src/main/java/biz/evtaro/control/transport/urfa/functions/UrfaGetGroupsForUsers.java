/* Stand-in for the billing server function that lists the groups of a user. */
package biz.evtaro.control.transport.urfa.functions;

import biz.evtaro.control.transport.urfa.UrfaConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups that a user belongs to
 */
public class UrfaGetGroupsForUsers {
	private final UrfaConnection connection;
	private int userId;
	private final List<Group> groups = new ArrayList<Group>();

	public UrfaGetGroupsForUsers(UrfaConnection connection) {
		this.connection = connection;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void call() {
		groups.clear();
		for (String[] link : connection.records("group"))
			if (Integer.parseInt(link[1]) == userId)
				groups.add(new Group(Integer.parseInt(link[2])));
	}

	public List<Group> getGroups() {
		return groups;
	}

	public static class Group {
		private final int groupId;

		Group(int groupId) {
			this.groupId = groupId;
		}

		public int getGroupId() {
			return groupId;
		}
	}
}
