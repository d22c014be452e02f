/*
 * Edits a Double cell in a text field that shows two decimals and hands a Double back to the
 * table. The text field built here replaces the one given to DefaultCellEditor. Editing ends on
 * Enter, through the delegate registered as action listener, or on loss of focus.
 */
package biz.evtaro.swing.table;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.text.NumberFormatter;

public class DoubleCellEditor
    extends DefaultCellEditor
{
    public DoubleCellEditor() {
       this(2);
    }
    public DoubleCellEditor(int clickCountToStart) {
        super(new JTextField());
        // The default constructor passes 2, so editing then starts on a double click.
        this.clickCountToStart = clickCountToStart;

        // Display rounds to two decimals, e.g. 3.14159 shows as "3.14" and 5 as "5.00", and zero
        // shows as an empty field. Parsing is not rounded.
        final DecimalFormat             format      = new DecimalFormat("0.00");
        final NumberFormatter           formatter   = new NumberFormatter(format);
        final JTextField                txtValue    = new JTextField();

        formatter.setAllowsInvalid(false);

        txtValue.addHierarchyListener(
            new HierarchyListener() {
                @Override
                public void hierarchyChanged(
                    HierarchyEvent he
                ) {
                    // Collapses any selection to the start whenever the field enters or leaves a
                    // hierarchy, so a new edit begins with no text selected.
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
                    // Losing focus commits the typed text.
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
                            (value instanceof Double ? ( ((Double) value).doubleValue() == 0 ? "" : format.format( ((Double) value).doubleValue() ) ) :
                                (value.toString())
                            )
                        )
                    );
                }

                @Override
                public Object getCellEditorValue() {
                    try {
                        // DecimalFormat.parse reads the leading number, so "12.5kg" gives 12.5,
                        // and the decimal separator follows the default locale. An empty field,
                        // which is how zero is shown, throws and comes back as 0.
                        return new Double(format.parse(txtValue.getText()).doubleValue());
                    }
                    catch (ParseException e) {
                        return new Double(0);
                    }
                }
            };
        // Enter in the field reaches the delegate's action handler, which stops editing.
        txtValue.addActionListener(delegate);
    }
}
