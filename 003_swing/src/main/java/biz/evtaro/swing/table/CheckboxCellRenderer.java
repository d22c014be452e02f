/*
 * Renders an integer flag cell as a check box that is checked for a non-zero Integer and shows one
 * of two labels for the checked and unchecked states.
 */
package biz.evtaro.swing.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class CheckboxCellRenderer
    extends JCheckBox
    implements TableCellRenderer {
    String labelChecked = "";
    String labelUnchecked = "";

    public CheckboxCellRenderer() {
        this("","");
    }
    public CheckboxCellRenderer(String labelChecked, String labelUnchecked) {
        this.labelChecked = labelChecked;
        this.labelUnchecked = labelUnchecked;
    }
    @Override
    public Component getTableCellRendererComponent(
        JTable table,
        Object value,
        boolean isSelected,
        boolean hasFocus,
        int row,
        int column
    ) {
        // For example, 5 or -1 checks the box, while 0, null or a Boolean true leaves it
        // unchecked.
        setSelected( (null != value && value instanceof Integer && 0 != ((Integer)value).intValue() ) );
        setText(isSelected() ? labelChecked : labelUnchecked);
        if (value == null || "".equals(value))
                return null;
        else
        return this;
    }
}
