/*
 * Stand-in for the connection to the billing server. It holds the server's data in memory, loaded
 * from a plain text file: one record a line, fields split by '|', '#' starting a comment line.
 *   user|id|login|full name|block code|basic account|card user (0 or 1)|IP entries
 *        (IP entries: ip/mask/type, split by ',' within a group and by ';' between groups)
 *   account|id|user id|balance
 *   group|user id|group id
 *   tariff|user id|account id|tariff link id|current tariff id|next tariff id
 *   currency|id|name
 *   method|id|name
 */
package biz.evtaro.control.transport.urfa;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Billing server's data, answering the Urfa functions
 */
public class UrfaConnection {
	private final Map<String, List<String[]>> records = new HashMap<String, List<String[]>>();

	/**
	 * Loads the data file
	 * @param file path of the data file
	 * @return connection holding its records
	 */
	public static UrfaConnection load(Path file) throws IOException {
		UrfaConnection connection = new UrfaConnection();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] fields = line.split("\\|", -1);
			connection.records.computeIfAbsent(fields[0], k -> new ArrayList<String[]>()).add(fields);
		}
		return connection;
	}

	/**
	 * @param kind first field of the records, such as "user"
	 * @return the records of that kind in file order, each starting with its kind
	 */
	public synchronized List<String[]> records(String kind) {
		return records.getOrDefault(kind, new ArrayList<String[]>());
	}

	/**
	 * @return the account record with this id, or null
	 */
	public synchronized String[] account(long accountId) {
		for (String[] account : records("account"))
			if (Long.parseLong(account[1]) == accountId)
				return account;
		return null;
	}

	/**
	 * Adds a payment to an account's balance
	 * @return the new balance
	 */
	public synchronized double pay(long accountId, double value) {
		String[] account = account(accountId);
		if (account == null)
			throw new IllegalArgumentException("No account " + accountId);
		double balance = Double.parseDouble(account[3]) + value;
		account[3] = Double.toString(balance);
		return balance;
	}
}
