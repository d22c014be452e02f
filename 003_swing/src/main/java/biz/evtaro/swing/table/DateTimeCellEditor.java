/*
 * Edits a date cell with a JDateTime component, which replaces the text field given to
 * DefaultCellEditor. Editing starts on a double click and ends when the component loses focus. The
 * value goes in and comes out as a Date.
 */
package biz.evtaro.swing.table;

import biz.evtaro.swing.datetime.JDateTime;

import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class DateTimeCellEditor
    extends DefaultCellEditor
{
    private JDateTime datetime;

    public DateTimeCellEditor(String nullDateValue)
    {
        super(new JTextField());

        this.clickCountToStart  = 2;
        this.datetime           = new JDateTime();

        this.datetime.setNullDateValue(nullDateValue);
        this.editorComponent = this.datetime;

        this.datetime.addHierarchyListener(
            new HierarchyListener() {
                @Override
                public void hierarchyChanged(HierarchyEvent e) {
                    // Repaints whenever the component is added to or removed from a hierarchy,
                    // such as when a new edit places it in the table.
                    datetime.repaint();
                }
            }
        );

        this.datetime.addFocusListener(
            new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent fe) {
                    // Losing focus is how the edit gets committed, since the delegate's action
                    // handler does nothing.
                    stopCellEditing();
                }
            }
        );

        this.delegate = new EditorDelegate() {
            @Override
            public void setValue(Object value) {
                if (value instanceof Date) {
                    datetime.setDate((Date)value);
                }
                else {
                    // A non-Date cell, including null, starts at the current date and time, so
                    // leaving the editor without changes writes that date into the cell.
                    datetime.setDate(new Date());
                }
            }

            @Override
            public Object getCellEditorValue() {
                return datetime.getDate();
            }

            @Override
            public boolean shouldSelectCell(EventObject anEvent) {
                if (anEvent instanceof MouseEvent) {
                    // A mouse drag does not select the cell; every other event does.
                    return ((MouseEvent) anEvent).getID() != MouseEvent.MOUSE_DRAGGED;
                }
                return true;
            }

            public boolean stopCellEditing() {
                return super.stopCellEditing();
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // Handle actionPerformed by stopCellEditing, not by
                // DefaultCellEditor
            }
        };
    }
}
