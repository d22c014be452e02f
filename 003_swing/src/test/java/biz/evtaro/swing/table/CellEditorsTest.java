/*
 * Checks that the number, address and checkbox cell editors turn typed text into the committed
 * value, and what each commits for text it cannot take. commit opens an editor on a value,
 * optionally replaces its text, and reads the committed value, all without a shown table.
 */
package biz.evtaro.swing.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import biz.evtaro.swing.JIpTextField;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class CellEditorsTest {
	private final JTable table = new JTable(1, 1);

	/** Opens the editor on a value, types the text and commits */
	private Object commit(DefaultCellEditor editor, Object value, String typed) {
		JTextField field = (JTextField) editor.getTableCellEditorComponent(table, value, false, 0, 0);
		if (typed != null)
			field.setText(typed);
		return editor.getCellEditorValue();
	}

	@Test
	void numberEditorsParseOrFallBack() {
		assertEquals(42, commit(new IntegerCellEditor(2, 7), 1, "42"));
		// 1.5 is not an integer, so the second constructor argument, 7, is committed instead.
		assertEquals(7, commit(new IntegerCellEditor(2, 7), 1, "1.5"));
		assertEquals(12345678901L, commit(new LongCellEditor(2, 3L), 1L, "12345678901"));
		// Empty text also falls back to the given default, 3.
		assertEquals(3L, commit(new LongCellEditor(2, 3L), 1L, ""));
		// Leading digits are parsed and the rest ignored; text with no number gives 0.0.
		assertEquals(12.5, commit(new DoubleCellEditor(), 1.0, "12.5abc"));
		assertEquals(0.0, commit(new DoubleCellEditor(), 1.0, "abc"));
		// 3.14159 is shown as "3.14", so committing it unchanged gives the rounded value, while
		// 0.01 keeps all its digits.
		assertEquals("3.14", commit(new DoubleCellEditor(), 3.14159, null).toString());
		assertEquals(0.01, commit(new DoubleCellEditor(), 0.01, null));
	}

	@Test
	void ipv4EditorsParseAddressesAndCheckOctets() {
		assertEquals("10.1.2.3", commit(new IPv4CellEditor(), null, " 010.1.2.3 "));
		assertEquals("0.0.0.0", commit(new IPv4CellEditor(), null, "10.0.0.256"));
		assertEquals("192.168.0.1", commit(new IPv4CellEditor(), 0xC0A80001, null));

		IPv4CellEditor2 editor = new IPv4CellEditor2();
		JIpTextField field = (JIpTextField) editor.getTableCellEditorComponent(table, 0x0A000001, false, 0, 0);
		assertEquals("10.0.0.1", field.getText());
		field.setText("255.255.255.0");
		assertEquals(0xFFFFFF00, editor.getCellEditorValue());
		field.setText("1.2.3.300");
		assertEquals(0, editor.getCellEditorValue());
	}

	@Test
	void checkboxEditorCommitsOneOrZero() {
		CheckboxCellEditor editor = new CheckboxCellEditor("on", "off");
		// A non-zero number shows ticked and commits 1; unticking, or a value that is not a
		// number, commits 0.
		JCheckBox box = (JCheckBox) editor.getTableCellEditorComponent(table, 5, false, 0, 0);
		assertEquals(1, editor.getCellEditorValue());
		box.setSelected(false);
		assertEquals(0, editor.getCellEditorValue());
		editor.getTableCellEditorComponent(table, "text", false, 0, 0);
		assertEquals(0, editor.getCellEditorValue());
	}
}
