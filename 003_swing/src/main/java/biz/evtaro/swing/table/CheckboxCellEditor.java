/*
 * Edits an integer flag cell with a check box: a non-zero Integer shows as checked, and finishing
 * the edit yields 1 or 0. The constructor replaces the component and delegate that
 * DefaultCellEditor built with its own check box. A click on that box stops editing and switches
 * its label text.
 */
package biz.evtaro.swing.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;

public class CheckboxCellEditor
    extends DefaultCellEditor
{
    public CheckboxCellEditor() {
        this("","");
    }
    public CheckboxCellEditor(
        String labelChecked,
        String labelUnchecked
    ) {
        super(new JCheckBox());

        // Two clicks are needed to start editing, so a single click only selects the cell.
        this.clickCountToStart = 2;

        final JCheckBox cb = new JCheckBox();

        this.editorComponent    = cb;
        this.delegate           = new EditorDelegate() {
            @Override
            public void setValue(
                Object object
            ) {
                cb.requestFocus();
                // Any other value leaves the box unchecked, including null, zero and a Boolean
                // true.
                boolean bool = (null != object && object instanceof Integer && 0 != ((Integer)object).intValue());
                cb.setSelected(bool);
            }
            @Override
            public Object getCellEditorValue() {
                if (cb.isSelected() ) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };

        cb.addActionListener(delegate);
        cb.addActionListener(
            new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    cb.setText(cb.isSelected() ? labelChecked : labelUnchecked);
                }
            }
        );
    }
}
