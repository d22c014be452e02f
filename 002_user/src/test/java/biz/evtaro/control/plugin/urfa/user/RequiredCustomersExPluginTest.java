/*
 * Tests the plugin against a billing connection loaded from a test resource file, sending it one
 * request event built from name and value pairs. Every event of each transaction the plugin
 * reports is collected into the shared list, which the tests then check by position and parameter.
 * The connection and the listener must be set before handleEvent is called. JUnit makes a fresh
 * instance for each test, so the list starts empty every time.
 */
package biz.evtaro.control.plugin.urfa.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import biz.evtaro.control.event.Event;
import biz.evtaro.control.transport.urfa.UrfaConnection;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RequiredCustomersExPluginTest {
	private final List<Event> sent = new ArrayList<Event>();
	private final RequiredCustomersExPlugin plugin = new RequiredCustomersExPlugin();

	@BeforeEach
	void setUp() throws Exception {
		plugin.setUrfaConnection(UrfaConnection.load(Path.of("src/test/resources/billing-test.txt")));
		// Flattens each transaction into the list, so the tests can count all events sent,
		// whatever the number of transactions.
		plugin.setTransactionListener(transaction -> sent.addAll(transaction.getEvents()));
	}

	private void handle(Object... parameters) {
		Event request = new Event("evtaro:user:required_customers1", "1.0");
		// Arguments come in name and value pairs; an odd count fails on parameters[i + 1], and a
		// name that is not a String fails the cast.
		for (int i = 0; i < parameters.length; i += 2)
			request.setParameter((String) parameters[i], parameters[i + 1]);
		plugin.handleEvent(request);
	}

	@Test
	void customersCarryBlockTextAndIpVectorsWithProcessingLast() {
		handle("mark", "m1");
		// Two customer events are expected, then the processing event, which goes last.
		assertEquals(3, sent.size());
		Event ann = sent.get(0);
		assertEquals("evtaro:user:customer", ann.getName());
		assertEquals(1L, ann.getParameter("id"));
		assertEquals("ann", ann.getParameter("login"));
		assertEquals("System block (Recurring fee=no, Prepaid resources=no)", ann.getParameter("is_blocked"));
		assertEquals(0x13, ann.getParameter("block_id"));
		assertEquals(new Vector<Object>(List.of("10.1.1.1", "10.1.1.2", "10.2.2.2")), ann.getParameter("ip"));
		assertEquals(new Vector<Object>(List.of("255.0.0.0", "255.255.0.0", "255.255.255.0")), ann.getParameter("mask"));
		assertEquals(new Vector<Object>(List.of(0, 1, 2)), ann.getParameter("ip_type"));
		// Without get_groups in the request, the groups parameter is absent, not an empty vector.
		assertEquals(null, ann.getParameter("groups"));
		assertEquals("Admin block (Recurring fee=yes, Prepaid resources=no)", sent.get(1).getParameter("is_blocked"));
		Event processing = sent.get(2);
		assertEquals("evtaro:sys:processing", processing.getName());
		assertEquals("m1", processing.getParameter("mark"));
		assertEquals(100.0, processing.getParameter("percent_done"));
	}

	@Test
	void getGroupsAddsGroupAndTariffVectors() {
		// Even with FALSE as its value, get_groups brings the group and tariff vectors; with no
		// mark given, only the two customer events are expected.
		handle("get_groups", Boolean.FALSE);
		assertEquals(2, sent.size());
		Event ann = sent.get(0);
		assertEquals(new Vector<Object>(List.of(7)), ann.getParameter("groups"));
		assertEquals(new Vector<Object>(List.of(21)), ann.getParameter("tariffs_link"));
		assertEquals(new Vector<Object>(List.of(3)), ann.getParameter("tariffs_current"));
		assertEquals(new Vector<Object>(List.of(4)), ann.getParameter("tariffs_next"));
		// A customer with no groups gets an empty vector, not null.
		assertEquals(new Vector<Object>(), sent.get(1).getParameter("groups"));
	}

	@Test
	void cardUsersAreListedUpToTheirOwnCount() {
		handle("isCard", 1);
		assertEquals(List.of("card", "card2", "card3"), sent.stream().map(e -> e.getParameter("login")).toList());
	}

	@Test
	void failureSendsOnlyOneErrorEvent() {
		// Passing isCard as the String "1" instead of an int makes the plugin throw
		// ClassCastException, so only the error event, which carries the exception and the
		// request, is sent.
		handle("isCard", "1", "mark", "m2");
		assertEquals(1, sent.size());
		Event error = sent.get(0);
		assertEquals("evtaro:sys:error", error.getName());
		assertInstanceOf(ClassCastException.class, error.getParameter("exception"));
		assertEquals("evtaro:user:required_customers1", ((Event) error.getParameter("event")).getName());
		assertFalse(sent.stream().anyMatch(e -> e.getName().equals("evtaro:user:customer")));
	}
}
