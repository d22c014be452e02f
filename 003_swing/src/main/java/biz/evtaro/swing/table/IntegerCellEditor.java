/*
 * Edits an Integer cell in a text field and returns an Integer, or default_value when the text is
 * not a plain integer. The text field built here replaces the one given to DefaultCellEditor.
 * Editing ends on Enter or loss of focus.
 */
package biz.evtaro.swing.table;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.text.DecimalFormat;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class IntegerCellEditor
    extends DefaultCellEditor
{
    /**
     * getCellEditorValue reads this when it runs, so changing it after construction affects later
     * edits.
     */
    public int default_value = 0;

    public IntegerCellEditor() {
        this(2, 0);
    }
    public IntegerCellEditor(int clickCountToStart, int default_value) {
        super(new JTextField());
        this.clickCountToStart  = clickCountToStart;
        this.default_value      = default_value;

        final DecimalFormat     format      = new DecimalFormat("0");
        final JTextField        txtValue    = new JTextField();

        txtValue.addHierarchyListener(
            new HierarchyListener() {
                @Override
                public void hierarchyChanged(
                    HierarchyEvent he
                    ) {
                    // Collapses any selection to the start when the field enters or leaves a
                    // hierarchy, so a new edit begins unselected.
                    txtValue.setSelectionStart(0);
                    txtValue.setSelectionEnd(0);
                }
            }
        );
        txtValue.addFocusListener(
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
                    stopCellEditing();
                }
            }
        );

        this.editorComponent = txtValue;
        this.delegate = new EditorDelegate() {
                @Override
                public void setValue(Object value) {
                    txtValue.requestFocus();
                    txtValue.setText(
                        (value == null ? "" :
                            (value instanceof Integer ? (format.format(((Integer) value).intValue())) :
                                (value.toString())
                            )
                        )
                    );
                }

                @Override
                public Object getCellEditorValue() {
                    try {
                        // Integer.parseInt takes only an optional sign and digits, so "", " 5",
                        // "1,000" and "3000000000" all give default_value.
                        return new Integer( Integer.parseInt(txtValue.getText()) );
                    }
                    catch (NumberFormatException e) {
                        return new Integer(default_value);
                    }
                }
            };
        // Enter in the field reaches the delegate, which stops editing.
        txtValue.addActionListener(delegate);
    }
}
