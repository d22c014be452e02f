/*
 * Checks the table panel's header sorting, edit tracking, stored column layout, context items,
 * double clicks and summary bar, driving the panel without a screen. Each panel from panel() has
 * three editable columns and a listener that records modified and double-clicked records and
 * offers item for exactly one selected record. Mouse events go straight to the panel's own
 * listeners. The repaint check swaps in a recording RepaintManager, which is global, and restores
 * the previous one afterwards.
 */
package biz.evtaro.swing.table.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.swing.table.RecordStatus;
import biz.evtaro.swing.table.TablePanelAdapter;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.RepaintManager;

import org.junit.jupiter.api.Test;

class TablePanelImplTest {
	private final List<Map<String, Object>> modified = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> doubleClicked = new ArrayList<Map<String, Object>>();
	private final JMenuItem item = new JMenuItem("item");

	/**
	 * The name keys the stored column layout: panels with the same name share it, as the layout
	 * check shows.
	 */
	private TablePanelImpl panel(String name) {
		TablePanelImpl panel = new TablePanelImpl(name, true);
		panel.getTableModel().addColumn("a", "A", true, true);
		panel.getTableModel().addColumn("b", "B", true, true);
		panel.getTableModel().addColumn("c", "C", true, true);
		panel.setTablePanelListener(new TablePanelAdapter() {
			public JMenuItem[] getTableContextMenuItems(Map<String, Object>[] recordSet) {
				// One item for a single record and null otherwise; the panel still returns an
				// empty array when nothing is selected.
				return recordSet.length == 1 ? new JMenuItem[] {item} : null;
			}
			public void performTableRowDoubleClicked(Map<String, Object> record) {
				doubleClicked.add(record);
			}
			public void performRowModified(Map<String, Object> record) {
				modified.add(record);
			}
		});
		return panel;
	}

	/**
	 * Keys and values alternate, so an odd count of arguments throws
	 * ArrayIndexOutOfBoundsException at the last key.
	 */
	static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new TreeMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return row;
	}

	private static void mouse(Component source, int id, int clicks) {
		// The point (30, 5) lies in the first column and first row, which the header and
		// double-click checks rely on.
		MouseEvent event = new MouseEvent(source, id, 0, 0, 30, 5, clicks, false, MouseEvent.BUTTON1);
		for (MouseListener listener : source.getMouseListeners()) {
			// Only the panel's own listeners: the look and feel's need a screen
			if (listener.getClass().getEnclosingClass() != TablePanelImpl.class)
				continue;
			// Listeners are called directly rather than posted, so their effect is complete when
			// this method returns.
			if (id == MouseEvent.MOUSE_CLICKED)
				listener.mouseClicked(event);
			else
				listener.mousePressed(event);
		}
	}

	private static List<Object> column(MapTableModel model, String id) {
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; model.getRow(i) != null; i++)
			values.add(model.getRow(i).get(id));
		return values;
	}

	@Test
	void headerClicksCycleAscendingDescendingAndUnsorted() {
		TablePanelImpl panel = panel("sort");
		MapTableModel model = panel.getTableModel();
		// Adding b, a, c lets the unsorted order be told apart from both sorted ones.
		model.addRow(row("a", "b"));
		model.addRow(row("a", "a"));
		model.addRow(row("a", "c"));
		mouse(panel.getTable().getTableHeader(), MouseEvent.MOUSE_CLICKED, 1);
		assertEquals(List.of("a", "b", "c"), column(model, "a"));
		assertEquals(1, model.getColumnSortOrder(0));
		// The second click reverses the order; the third brings back the order of adding and sort
		// order 0.
		mouse(panel.getTable().getTableHeader(), MouseEvent.MOUSE_CLICKED, 1);
		assertEquals(List.of("c", "b", "a"), column(model, "a"));
		mouse(panel.getTable().getTableHeader(), MouseEvent.MOUSE_CLICKED, 1);
		assertEquals(List.of("b", "a", "c"), column(model, "a"));
		assertEquals(0, model.getColumnSortOrder(0));
	}

	@Test
	void editsMarkRowsUpdatedOrInsertedAndTellTheListener() {
		TablePanelImpl panel = panel("edit");
		MapTableModel model = panel.getTableModel();
		Map<String, Object> existing = row("a", 1);
		model.addRow(existing);
		// Making the panel editable adds a trailing empty row for new records, so one real row
		// gives two.
		panel.setEditable(true);
		assertEquals(2, model.getRowCount());

		// Editing an existing row marks it updated, status 1, and stores the edited column's id,
		// "b", as X-LAST-MODIFIED.
		model.setValueAt("x", 0, 1);
		assertEquals(1, ((RecordStatus) existing.get("X-STATUS")).getStatus());
		assertEquals("b", existing.get("X-LAST-MODIFIED"));
		model.setValueAt("x", 0, 1);
		// After two writes of "x", the listener has heard of existing just once.
		assertEquals(List.of(existing), modified);

		// Writing to the trailing row makes it a real record with status 2; a later edit keeps
		// status 2 and adds no X-FIRST-TIME key, and both edits are reported, bringing the count
		// to three.
		model.setValueAt("new", 1, 0);
		Map<String, Object> appended = model.getRow(1);
		assertEquals("new", appended.get("a"));
		assertEquals(2, ((RecordStatus) appended.get("X-STATUS")).getStatus());
		model.setValueAt("more", 1, 2);
		assertEquals(2, ((RecordStatus) appended.get("X-STATUS")).getStatus());
		assertFalse(appended.containsKey("X-FIRST-TIME"));
		assertEquals(3, modified.size());

		// Turning appending off removes only the trailing row; the inserted record stays.
		panel.setAppendable(false);
		assertEquals(2, model.getRowCount());
	}

	@Test
	void columnLayoutIsStoredAndAppliedByName() {
		TablePanelImpl first = panel("layout");
		// The first panel applies its settings and then hides b; a second panel named layout gets
		// b hidden and C at view index 1, while a panel named other keeps all three columns.
		first.applyTableSettings();
		first.getTableModel().setColumnVisible("b", false);

		TablePanelImpl second = panel("layout");
		second.applyTableSettings();
		assertFalse(second.getTableModel().isColumnVisible("b"));
		assertEquals("C", second.getTable().getColumnName(1));
		assertEquals(3, panel("other").getTableModel().getColumnCount());
	}

	@Test
	void contextItemsAndDoubleClickGetTheSelectedRecord() {
		TablePanelImpl panel = panel("select");
		Map<String, Object> record = row("a", "x");
		panel.getTableModel().addRow(record);
		panel.getTableModel().addRow(row("a", "y"));
		// Nothing selected gives an empty array.
		assertEquals(0, panel.getTableContextMenuItems().length);
		panel.getTable().setRowSelectionInterval(0, 0);
		assertArrayEquals(new JMenuItem[] {item}, panel.getTableContextMenuItems());
		// A press with a click count of 2 on the first row counts as a double click and passes
		// that row's record.
		mouse(panel.getTable(), MouseEvent.MOUSE_PRESSED, 2);
		assertSame(record, doubleClicked.get(0));
	}

	@Test
	void summaryBarShowsTheModelSumAndPasswordsRenderMasked() {
		TablePanelImpl panel = panel("render");
		panel.getTableModel().summaryColumns.add("a");
		panel.getTableModel().addRow(row("a", 1.5));
		// Row -1 asks the summary renderer for the bar's cell in column 0, which shows the sum
		// 1.5.
		Component sum = panel.tableSummary.getDefaultRenderer().getTableCellRendererComponent(panel.getTable(), null, false, false, -1, 0);
		assertEquals("1.5", ((JLabel) sum).getText());
		// "abc" shows as "***", and null shows as empty text.
		TablePanelImpl.PasswordCellRenderer password = panel.new PasswordCellRenderer();
		assertEquals("***", ((JLabel) password.getTableCellRendererComponent(panel.getTable(), "abc", false, false, 0, 1)).getText());
		assertEquals("", ((JLabel) password.getTableCellRendererComponent(panel.getTable(), null, false, false, 0, 1)).getText());
	}

	@Test
	void summaryBarIsRepaintedWhenTheRowsChange() {
		TablePanelImpl panel = panel("summary");
		MapTableModel model = panel.getTableModel();
		model.summaryColumns.add("a");
		model.addRow(row("a", 1.5));
		List<JComponent> repainted = new ArrayList<JComponent>();
		// The repaint manager is shared by all components, so the previous one is put back in
		// finally.
		RepaintManager previous = RepaintManager.currentManager(panel);
		RepaintManager.setCurrentManager(new RepaintManager() {
			public void addDirtyRegion(JComponent component, int x, int y, int width, int height) {
				repainted.add(component);
			}
		});
		try {
			// A value change and a filter change must both mark the summary bar dirty, since its
			// sum depends on the rows shown.
			model.setValueAt(2.25, 0, 0);
			assertTrue(repainted.contains(panel.tableSummary));
			repainted.clear();
			model.setFilter(record -> false);
			assertTrue(repainted.contains(panel.tableSummary));
		} finally {
			RepaintManager.setCurrentManager(previous);
		}
	}
}
