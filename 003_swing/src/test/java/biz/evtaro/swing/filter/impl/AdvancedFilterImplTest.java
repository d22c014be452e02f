/*
 * Checks the advanced filter's editable condition table through its table model alone: each row
 * picks a field, and the row's logic, operation and value follow from that field. Setting a field
 * on the trailing empty row adds a new trailing row. Changing a row's field rebuilds its choices
 * from the new field, keeping a current choice only when the new field offers it. It also checks
 * that new offered fields drop rows of fields no longer offered, that the filter's own listener is
 * hidden, and that the masked document refuses text with any character outside its pattern.
 */
package biz.evtaro.swing.filter.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import biz.evtaro.swing.filter.entities.Field;
import biz.evtaro.swing.filter.entities.Logic;
import biz.evtaro.swing.filter.entities.Operation;
import biz.evtaro.swing.filter.entities.Value;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableModel;
import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;

class AdvancedFilterImplTest {
	private final Logic and = new Logic(1, "AND");
	private final Logic or = new Logic(2, "OR");
	private final Operation equal = new Operation(1, "=");
	private final Operation less = new Operation(2, "<");
	private final Value active = new Value(1, "Active");
	/**
	 * login offers both logics, one operation and no fixed values, so its value is typed; state
	 * offers only OR, two operations and two fixed values, and these differences decide what the
	 * rows below keep or reset.
	 */
	private final Field login = new Field("login", "Login", new Logic[] {and, or}, new Operation[] {equal}, new Value[0], "[a-z]");
	private final Field state = new Field("state", "State", new Logic[] {or}, new Operation[] {equal, less},
			new Value[] {active, new Value(2, "Blocked")}, ".", false);

	@Test
	void rowsAreAddedThroughTheTrailingRowAndRebuiltOnFieldChange() {
		AdvancedFilterImpl filter = new AdvancedFilterImpl();
		filter.addAvailableField(login);
		filter.addAvailableField(state);
		filter.addAvailableField(login);
		// Column 1 holds the field, 2 the operation and 3 the value.
		TableModel model = Components.all(filter, JTable.class).get(0).getModel();

		model.setValueAt(login, 0, 1);
		model.setValueAt(state, 1, 1);
		// Each field set on the last row adds a new empty row, so two chosen fields leave three
		// rows.
		assertEquals(3, model.getRowCount());
		Field first = filter.getSelectedFields().get(0);
		assertEquals("", first.values[0].label);
		assertSame(active, filter.getSelectedFields().get(1).values[0]);

		model.setValueAt(new Value(-1, "abc"), 0, 3);
		// Row 0 switches from login to state: the typed "abc" goes, and state's first logic,
		// operation and value are taken.
		model.setValueAt(state, 0, 1);
		Field changed = filter.getSelectedFields().get(0);
		assertSame(or, changed.logics[0]);
		assertSame(equal, changed.operations[0]);
		assertSame(active, changed.values[0]);

		model.setValueAt(less, 1, 2);
		// Row 1 holds OR and "<". Login's first logic is AND, so getting OR shows the logic was
		// kept, while "<", which login lacks, falls back to "=".
		model.setValueAt(login, 1, 1);
		Field kept = filter.getSelectedFields().get(1);
		assertSame(or, kept.logics[0]);
		assertSame(equal, kept.operations[0]);
		assertEquals("", kept.values[0].label);
	}

	@Test
	void newAvailableFieldsDropTheRowsOfFieldsNoLongerOffered() {
		AdvancedTimeFilterImpl filter = new AdvancedTimeFilterImpl();
		filter.addAvailableField(login);
		filter.addAvailableField(state);
		TableModel model = Components.all(filter, JTable.class).get(0).getModel();
		model.setValueAt(login, 0, 1);
		model.setValueAt(state, 1, 1);
		// Only state stays offered, so the login row is dropped.
		filter.setAvailableFields(new Vector<Field>(List.of(state)));
		assertEquals(1, filter.getSelectedFields().size());
		assertEquals("state", filter.getSelectedFields().get(0).name);
	}

	@Test
	void internalListenerStaysWhenListenersAreRemoved() {
		AdvancedFilterImpl filter = new AdvancedFilterImpl();
		ActionListener listener = e -> { };
		filter.addActionListener(listener);
		assertEquals(1, filter.getActionListeners().length);
		filter.removeActionListener(listener);
		filter.removeActionListener(listener);
		// The filter's own listener is never counted, and a second remove of the same listener
		// leaves the count at zero.
		assertEquals(0, filter.getActionListeners().length);
		filter.addActionListener(listener);
		assertEquals(1, filter.getActionListeners().length);
	}

	@Test
	void maskRefusesTextWithACharacterOutsideIt() throws Exception {
		PlainDocument document = new PlainDocument();
		MaskedDocumentFilter mask = new MaskedDocumentFilter();
		// The pattern is checked per character: "3a" is refused whole because of "a", and "x"
		// cannot replace "1", so the text stays "12".
		mask.setMaskPattern("[0-9]");
		document.setDocumentFilter(mask);
		document.insertString(0, "12", null);
		document.insertString(2, "3a", null);
		document.replace(0, 1, "x", null);
		assertEquals("12", document.getText(0, document.getLength()));
	}
}
