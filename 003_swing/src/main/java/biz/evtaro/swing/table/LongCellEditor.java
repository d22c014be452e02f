/*
 * Edits a Long cell in a text field and returns a Long, or default_value when the text is not a
 * plain integer in long range. The text field built here replaces the one given to
 * DefaultCellEditor. Editing ends on Enter or loss of focus.
 */
package biz.evtaro.swing.table;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.text.DecimalFormat;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class LongCellEditor
    extends DefaultCellEditor
{
    /**
     * getCellEditorValue reads this when it runs, so a later change affects the next edits.
     */
    public long default_value = 0;

    public LongCellEditor() {
        this(2, 0);
    }
    public LongCellEditor(int clickCountToStart, long default_value) {
        super(new JTextField());

        // The default constructor passes 2, so editing then starts on a double click.
        this.clickCountToStart = clickCountToStart;
        this.default_value = default_value;

        final DecimalFormat             format      = new DecimalFormat("0");
        final JTextField                txtValue    = new JTextField();

        txtValue.addHierarchyListener(
            new HierarchyListener() {
                @Override
                public void hierarchyChanged(
                    HierarchyEvent he
                ) {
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
                            (value instanceof Long ? (format.format(((Long) value))) :
                                    (value.toString())
                            )
                        )
                    );
                }

                @Override
                public Object getCellEditorValue() {
                    try {
                        // Long.parseLong takes only an optional sign and digits, so "", "12.0" or
                        // a number beyond long range gives default_value; valid text is autoboxed
                        // to a Long.
                        return Long.parseLong(txtValue.getText());
                    }
                    catch (NumberFormatException e) {
                        return new Long(default_value);
                    }
                }
            };
        txtValue.addActionListener(delegate);
    }
}
