/*
 * Edits a cell that holds a packed IPv4 Integer with a single JIpTextField. Each edit loads the
 * cell into the field and reads it back as an Integer; a non-Integer cell starts at 0. Editing
 * ends when the field loses focus.
 */
package biz.evtaro.swing.table;

import biz.evtaro.swing.JIpTextField;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class IPv4CellEditor2
    extends AbstractCellEditor
    implements TableCellEditor
{
    JIpTextField    iptf    = new JIpTextField();
    /**
     * With no isCellEditable override, AbstractCellEditor lets any event start editing, including
     * a single click.
     */
    public IPv4CellEditor2() {
        iptf.addHierarchyListener(
            new HierarchyListener() {
                @Override
                public void hierarchyChanged(
                    HierarchyEvent he
                    ) {
                    iptf.repaint();
                }
            }
        );
        iptf.addFocusListener(
            new FocusListener() {

                @Override
                public void focusGained(
                    FocusEvent fe
                    ) {
                    // do nothing
                }

                @Override
                public void focusLost(
                    FocusEvent fe
                    ) {
                    // AbstractCellEditor.stopCellEditing fires editing stopped, and the table then
                    // takes getCellEditorValue.
                    stopCellEditing();
                }
            }
        );
    }
    public Component getTableCellEditorComponent(
        JTable table,
        Object value,
        boolean isSelected,
        int row,
        int column
        ) {
        if (value instanceof Integer) {
            iptf.setIp( ((Integer)value).intValue() );
        }
        else {
            iptf.setIp(0);
        }

        return iptf;
    }
    public Object getCellEditorValue() {
        return new Integer(iptf.getIp());
    }
}
