/*
 * Checks the HTML export of a table panel: header and cells follow the view's column order, hidden
 * columns are left out, formats apply per column id, text is escaped and missing values become
 * &nbsp;.
 */
package biz.evtaro.swing.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import biz.evtaro.swing.table.impl.TablePanelImpl;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TableExportManagerTest {
	@Test
	void exportsHeaderAndRowsInViewOrderWithFormatsAndEscaping(@TempDir Path dir) throws Exception {
		TablePanelImpl panel = new TablePanelImpl();
		MapTableModel model = panel.getTableModel();
		model.addColumn("name", "Name & co", true, false);
		model.addColumn("price", "Price", true, false);
		model.addColumn("hidden", "Hidden", false, false);
		Map<String, Object> first = new HashMap<String, Object>();
		first.put("name", "<b>");
		first.put("price", 2.5);
		first.put("hidden", "secret");
		model.addRow(first);
		model.addRow(new HashMap<String, Object>(Map.of("price", 1)));
		model.addRow(new HashMap<String, Object>(Map.of("name", "x")));
		// Moves price in front of name in the view only, so the export has to follow the view, not
		// the model.
		panel.getTable().getColumnModel().moveColumn(1, 0);

		Path out = dir.resolve("out.html");
		// The format applies to both the double 2.5 and the integer 1, giving 2.50 and 1.00.
		TableExportManager.exportToHtml(panel, out.toString(), Map.<String, Format>of("price", new DecimalFormat("0.00")));
		// All whitespace is removed before matching, so line breaks and indentation in the output
		// do not matter.
		String html = Files.readString(out, StandardCharsets.UTF_8).replaceAll("\\s+", "");
		assertTrue(html.contains("<tr><th>Price</th><th>Name&amp;co</th></tr>"), html);
		assertTrue(html.contains("<tr><td>2.50</td><td>&lt;b&gt;</td></tr><tr><td>1.00</td><td>&nbsp;</td></tr><tr><td>&nbsp;</td><td>x</td></tr></table>"), html);
		// The hidden column's value must not appear anywhere.
		assertEquals(-1, html.indexOf("secret"));
	}
}
