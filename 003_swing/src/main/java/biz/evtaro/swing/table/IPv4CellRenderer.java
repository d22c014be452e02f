/*
 * Shows an Integer cell as a dotted IPv4 address and leaves the default renderer to draw every
 * other value unchanged.
 */
package biz.evtaro.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class IPv4CellRenderer
    extends DefaultTableCellRenderer
{
    @Override
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column
    ) {
        if (value instanceof Integer) {
            return super.getTableCellRendererComponent(table, ipv4_toString(((Integer)value).intValue()), isSelected, hasFocus, row, column);
        }
        else {
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
    private String ipv4_toString(int ip) {
        String result = "";
        long address = ip;
        result = Long.toString((address & 0xFF000000L) >> 24);
        result += "." + Long.toString((address & 0x00FF0000) >> 16);
        result += "." + Long.toString((address & 0x0000FF00) >> 8);
        result += "." + Long.toString((address & 0x000000FF));
        return result;
    }

}
