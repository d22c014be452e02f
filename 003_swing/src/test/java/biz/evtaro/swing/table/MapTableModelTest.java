/*
 * Checks that filtering, sorting and the summary of the map table model work on the rows shown,
 * and that hiding a column shifts column indexes. The summary adds up each summary column, leaving
 * out null, and gives a long for whole numbers but a double once a fraction is added.
 */
package biz.evtaro.swing.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class MapTableModelTest {
	private static Map<String, Object> row(String name, Object amount) {
		Map<String, Object> row = new TreeMap<String, Object>();
		row.put("name", name);
		row.put("amount", amount);
		return row;
	}

	@Test
	void filterSortAndSummaryWorkOnTheRowsShown() {
		MapTableModel model = new MapTableModel();
		model.addColumn("name", "Name", true, false);
		model.addColumn("amount", "Amount", true, false);
		model.summaryColumns.add("amount");
		model.addRow(row("b", 2));
		model.addRow(row("a", 3));
		model.addRow(row("c", null));
		assertEquals(Map.of("amount", 5L), model.getSummary());
		// Past the last row, getRow returns null instead of throwing.
		assertNull(model.getRow(3));

		// Order 1 sorts column 0 ascending, and the filter leaves only a and b in data.
		model.setColumnSortOrder(0, 1);
		model.setFilter(row -> !"c".equals(row.get("name")));
		assertEquals(2, model.data.size());
		assertEquals("a", model.getValueAt(0, 0));
		// A row added while sorted goes to its sorted place, after a and b, and counts in the sum:
		// 2 + 3 + 1.5 = 6.5.
		model.addRow(row("d", 1.5));
		assertEquals("d", model.getValueAt(2, 0));
		assertEquals(Map.of("amount", 6.5), model.getSummary());

		model.setFilter(null);
		assertEquals(4, model.data.size());
		// With name hidden, index 0 is amount, which is unsorted; the label Amount maps back to
		// its id.
		model.setColumnVisible("name", false);
		assertEquals(0, model.getColumnSortOrder(0));
		assertEquals("Amount", model.getColumnName(0));
		assertEquals("amount", model.getColumnId("Amount"));
	}
}
