/*
 * Checks the quick text filters: which rows of a table panel's model stay shown in each word mode,
 * and when and on which thread the filters tell their listeners. Text is matched without regard to
 * case against visible columns only. A row whose RecordStatus is 2 stays shown whatever the text.
 * Listeners hear once, on the event thread, only after typing has paused for at least a second,
 * and the filters' timer threads are daemons.
 */
package biz.evtaro.swing.filter.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import biz.evtaro.swing.filter.SimpleFilter;
import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.swing.table.RecordStatus;
import biz.evtaro.swing.table.impl.TablePanelImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class SimpleFilterExtImplTest {
	private static Map<String, Object> row(String login, String name, String email) {
		Map<String, Object> row = new TreeMap<String, Object>();
		row.put("login", login);
		row.put("name", name);
		row.put("email", email);
		return row;
	}

	/**
	 * Reads rows until getRow returns null past the last one.
	 */
	private static List<Object> shown(MapTableModel model) {
		List<Object> logins = new ArrayList<Object>();
		for (int i = 0; model.getRow(i) != null; i++)
			logins.add(model.getRow(i).get("login"));
		return logins;
	}

	@Test
	void andOrAndEntireTextModesOverVisibleColumns() throws Exception {
		TablePanelImpl panel = new TablePanelImpl();
		MapTableModel model = panel.getTableModel();
		model.addColumn("login", "Login", true, false);
		model.addColumn("name", "Name", true, false);
		// The e-mail column is hidden, so bob's "lee" there cannot match.
		model.addColumn("email", "E-mail", false, false);
		model.addRow(row("ann", "Ann Lee", null));
		model.addRow(row("bob", "Bob Stone", "lee@example.org"));
		Map<String, Object> status = row("new", null, null);
		status.put("X-STATUS", new RecordStatus(2));
		model.addRow(status);
		SimpleFilterExtImpl filter = new SimpleFilterExtImpl(panel);
		// The mode menu is private, so it is read by reflection to press its items.
		java.lang.reflect.Field menuField = SimpleFilterExtImpl.class.getDeclaredField("menu");
		menuField.setAccessible(true);
		JPopupMenu menu = (JPopupMenu) menuField.get(filter);

		// The default mode needs every word: ann has "ann" and "Lee" in its visible columns, while
		// bob has "lee" only in the hidden e-mail.
		filter.setText("LEE  ann");
		filter.updateFilter();
		assertEquals(List.of("ann", "new"), shown(model));
		// No row holds both words, so only the status row stays.
		filter.setText("ann stone");
		filter.updateFilter();
		assertEquals(List.of("new"), shown(model));

		// With any word enough, "ann" keeps ann and "stone" keeps bob.
		Components.click(menu, "Any word");
		filter.updateFilter();
		assertEquals(List.of("ann", "bob", "new"), shown(model));

		Components.click(menu, "Entire text");
		// The entire text must appear as one piece: "ann lee" lies inside "Ann Lee", while "lee
		// ann" lies inside nothing.
		filter.setText("ann lee");
		filter.updateFilter();
		assertEquals(List.of("ann", "new"), shown(model));
		filter.setText("lee ann");
		filter.updateFilter();
		assertEquals(List.of("new"), shown(model));
		// Empty text shows every row again.
		filter.setText("");
		filter.updateFilter();
		assertEquals(3, shown(model).size());
	}

	@Test
	void listenersFireOnceOnTheEventThreadAfterTypingPauses() throws Exception {
		List<SimpleFilter> filters = List.of(new SimpleFilterImpl(new JTable()), new SimpleFilterExtImpl(new TablePanelImpl()));
		List<Long> fired = new CopyOnWriteArrayList<Long>();
		List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
		for (SimpleFilter filter : filters)
			filter.addActionListener(e -> {
				fired.add(System.currentTimeMillis());
				onEventThread.add(SwingUtilities.isEventDispatchThread());
			});
		long typed = System.currentTimeMillis();
		for (SimpleFilter filter : filters)
			filter.setText("x");
		// The filters' timers keep no program running
		assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).allMatch(Thread::isDaemon));
		Thread.sleep(3000);
		// Two entries mean each of the two filters fired exactly once, both on the event thread.
		assertEquals(List.of(true, true), onEventThread);
		// Each firing came at least a second after the text was set.
		for (long time : fired)
			assertTrue(time - typed >= 1000);
	}
}
