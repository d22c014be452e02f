/*
 * Starts the whole program against billing data loaded from a text file and drives its Swing
 * interface directly. The tests read the customer table, type into the filter, click context-menu
 * items and fill in the payment form. A log4j appender on the EventRouter logger records each
 * Event it logs, and sent(name) checks those recordings. Components are found by searching the
 * shell depth-first, so the tests depend on the order of the layout.
 */
package biz.evtaro.control.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import biz.evtaro.control.entities.Account;
import biz.evtaro.control.entities.Customer;
import biz.evtaro.control.event.Event;
import biz.evtaro.control.plugin.gui.customers_cashier_ext.MakePayment;
import biz.evtaro.control.shell.EventRouter;
import biz.evtaro.control.shell.Shell;
import biz.evtaro.control.storage.impl.StorageImpl;
import biz.evtaro.control.transport.urfa.UrfaConnection;
import biz.evtaro.swing.filter.impl.SimpleFilterImpl;
import biz.evtaro.swing.table.impl.TablePanelImpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProgramTest {
	/** Events the host logged */
	private final List<Event> logged = new ArrayList<Event>();
	/**
	 * Keeps only log messages that are Event objects; any other message logged through EventRouter
	 * is dropped.
	 */
	private final AppenderSkeleton appender = new AppenderSkeleton() {
		protected void append(LoggingEvent event) {
			if (event.getMessage() instanceof Event)
				logged.add((Event) event.getMessage());
		}
		public void close() {
		}
		// Messages are kept as objects and never formatted, so no layout is needed.
		public boolean requiresLayout() {
			return false;
		}
	};
	private UrfaConnection connection;
	private Shell shell;
	private JTabbedPane tabs;
	private JTable table;

	@BeforeEach
	void start() throws Exception {
		// The appender is attached before Main.start so that events sent during startup are also
		// recorded; the refresh test counts one request from startup and one from the refresh.
		Logger.getLogger(EventRouter.class).addAppender(appender);
		// The path is relative, so it resolves against the working directory the tests run in.
		connection = UrfaConnection.load(Path.of("src/test/resources/billing-test.txt"));
		shell = Main.start(connection);
		// Assumes the shell's first child is the tab pane; child 1 is read later as the status
		// label.
		tabs = (JTabbedPane) shell.getComponent(0);
		table = all(shell, JTable.class).get(0);
	}

	@AfterEach
	void stop() {
		// Without this, the appender of each finished test would stay on the shared logger and
		// keep collecting events.
		Logger.getLogger(EventRouter.class).removeAppender(appender);
	}

	/**
	 * Pre-order walk that includes root itself, so get(0) and get(2) in the tests mean the first
	 * and third matches in layout order.
	 */
	static <T> List<T> all(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				found.addAll(all(child, type));
		return found;
	}

	private static AbstractButton button(Component root, String text) {
		for (AbstractButton button : all(root, AbstractButton.class))
			if (text.equals(button.getText()))
				return button;
		// Fails the test with a clear message instead of returning null.
		throw new AssertionError("No button " + text);
	}

	private List<Object> logins() {
		List<Object> logins = new ArrayList<Object>();
		for (int i = 0; i < table.getRowCount(); i++)
			logins.add(table.getValueAt(i, 0));
		return logins;
	}

	/**
	 * The menu is built for the current row selection, so call this again after each selection
	 * change; the tests see 1 item with no row or two rows selected, and 2 items with one row
	 * selected.
	 */
	private JMenuItem[] contextItems() throws Exception {
		Method method = TablePanelImpl.class.getDeclaredMethod("getTableContextMenuItems");
		method.setAccessible(true);
		return (JMenuItem[]) method.invoke(all(shell, TablePanelImpl.class).get(0));
	}

	/**
	 * Returns only events logged since this test attached the appender, in the order they were
	 * sent.
	 */
	private List<Event> sent(String name) {
		List<Event> events = new ArrayList<Event>();
		for (Event event : logged)
			if (name.equals(event.getName()))
				events.add(event);
		return events;
	}

	@Test
	void customersAreListedWithLoginNameAndTheirCount() {
		assertEquals(List.of("ann", "bob"), logins());
		assertEquals(2, table.getColumnCount());
		assertEquals("Name", table.getColumnName(1));
		assertEquals("Customers: 2", all(tabs.getComponentAt(0), JLabel.class).get(0).getText());
		assertEquals("Customers", tabs.getTitleAt(0));
	}

	@Test
	void filterNarrowsRowsIgnoringCaseAndEmptyTextShowsAll() throws Exception {
		JTextField field = all(all(shell, SimpleFilterImpl.class).get(0), JTextField.class).get(0);
		field.setText("BO");
		// Filtering is not finished when setText returns, so the test polls; "BO" leaves only bob
		// because matching ignores case.
		waitFor(() -> logins().equals(List.of("bob")));
		field.setText("");
		waitFor(() -> logins().size() == 2);
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		// Polls for up to about five seconds; the empty invokeAndWait lets the Swing event thread
		// run the events already queued before the condition is checked again.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> { });
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void refreshRebuildsRowsFromANewRequest() throws Exception {
		// The split limit of -1 keeps the trailing empty IP field, so the record has all 8 fields.
		// The new user is cleo, with id 4 and basic account 41.
		connection.records("user").add("user|4|cleo|Cleo|0|41|0|".split("\\|", -1));
		JMenuItem[] items = contextItems();
		assertEquals(1, items.length);
		items[0].doClick(0);
		assertEquals(List.of("ann", "bob", "cleo"), logins());
		// Two requests: one sent at startup and one sent by the refresh.
		assertEquals(2, sent("evtaro:user:required_customers1").size());
	}

	@Test
	void paymentFormOpensForOneCustomerWithItsChoices() throws Exception {
		// With two rows selected only the single refresh item is offered, because a payment needs
		// exactly one customer.
		table.setRowSelectionInterval(0, 1);
		assertEquals(1, contextItems().length);
		table.setRowSelectionInterval(0, 0);
		JMenuItem[] items = contextItems();
		assertEquals(2, items.length);
		items[0].doClick(0);

		assertEquals("Payment: ann", tabs.getTitleAt(1));
		List<JComboBox> combos = all(tabs.getComponentAt(1), JComboBox.class);
		// The form's combo boxes are account, currency and method, in that order; ann has two
		// accounts, the first being 11.
		assertEquals(2, combos.get(0).getItemCount());
		assertEquals(11L, combos.get(0).getItemAt(0));
		assertEquals("Rouble", combos.get(1).getItemAt(0).toString());
		assertEquals("Credit", combos.get(2).getItemAt(1).toString());
	}

	@Test
	void paymentIsSentOnlyWithAnAmountAndTheMarkClosesTheForm() throws Exception {
		table.setRowSelectionInterval(1, 1);
		contextItems()[0].doClick(0);
		MakePayment form = (MakePayment) tabs.getComponentAt(1);
		JFormattedTextField amount = all(form, JFormattedTextField.class).get(0);
		// OK with an empty amount sends nothing and leaves the form open as the second tab.
		button(form, "OK").doClick(0);
		assertTrue(sent("evtaro:business:new_payment").isEmpty());
		assertEquals(2, tabs.getTabCount());

		amount.setText("12.50");
		// Enter is passed straight to the field's key listeners, so the payment runs before this
		// loop ends.
		KeyEvent enter = new KeyEvent(amount, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
		for (KeyListener listener : amount.getKeyListeners())
			listener.keyPressed(enter);
		Event payment = sent("evtaro:business:new_payment").get(0);
		// Bob's account 21; currency 810 and method 1 are the first entries of their combo boxes;
		// "12.50" is parsed to 12.5.
		assertEquals(21L, payment.getParameter("account_id"));
		assertEquals(2L, payment.getParameter("customer_id"));
		assertEquals(810L, payment.getParameter("currency_id"));
		assertEquals(1L, payment.getParameter("method"));
		assertEquals(12.5, payment.getParameter("value"));
		assertEquals("", payment.getParameter("comment"));
		assertNull(payment.getParameter("expire_date"));
		assertEquals(payment.getParameter("mark"), sent("evtaro:business:mark").get(0).getParameter("mark"));
		// The balance was 5 before the payment: 5 + 12.5 gives 17.5, and Double.toString stores it
		// as "17.5".
		assertEquals("17.5", connection.account(21)[3]);
		assertEquals(1, tabs.getTabCount());
		assertEquals(" ", ((JLabel) shell.getComponent(1)).getText());

		// After the form has closed, an account added for the same customer does not show up in
		// its account list, which stays at one item.
		JComboBox accounts = all(form, JComboBox.class).get(0);
		StorageImpl.getInstance().add(new Account(22, (Customer) StorageImpl.getInstance().select(Customer.class, "id=2").next()));
		assertEquals(1, accounts.getItemCount());
	}

	@Test
	void creditPaymentCarriesAnExpiryAndCloseButtonClosesTheForm() throws Exception {
		table.setRowSelectionInterval(0, 0);
		contextItems()[0].doClick(0);
		MakePayment form = (MakePayment) tabs.getComponentAt(1);
		// Index 1 of the method combo is "Credit", the method that gives the payment an expiry
		// date.
		all(form, JComboBox.class).get(2).setSelectedIndex(1);
		all(form, JFormattedTextField.class).get(0).setText("3");
		long before = System.currentTimeMillis();
		button(form, "OK").doClick(0);
		long expiry = (Long) sent("evtaro:business:new_payment").get(0).getParameter("expire_date");
		// 86400000 ms is one day, so the expiry must fall five days after the moment OK was
		// clicked, measured against the clock before and after the click.
		assertTrue(expiry >= before + 5 * 86400000L && expiry <= System.currentTimeMillis() + 5 * 86400000L);

		// Row 0 is still selected, so the first item again opens a fresh payment form as tab 1.
		contextItems()[0].doClick(0);
		MakePayment second = (MakePayment) tabs.getComponentAt(1);
		button(second, "Close").doClick(0);
		assertEquals(1, tabs.getTabCount());
		assertFalse(sent("evtaro:business:new_payment").size() > 1);
		// Closing the form brings the customer tab back as the selected tab.
		assertSame(tabs.getComponentAt(0), tabs.getSelectedComponent());
	}
}
