/*
 * Turns a given combo box into a table cell editor whose edit ends on Enter in its text editor, on
 * loss of focus, or when the table stops it. The constructor swaps DefaultCellEditor's delegate
 * for one whose action handler does nothing, so picking an item does not end editing by itself.
 * Stopping the edit first commits the typed text of an editable box through
 * JComboBox.actionPerformed. Values go in through setValue and come out through getValue, which
 * answers with the entity for a JEntityComboBox.
 */
package biz.evtaro.swing.table;

import biz.evtaro.swing.AutoCompletion;
import biz.evtaro.swing.JEntityComboBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class ComboBoxCellEditor
    extends DefaultCellEditor
{
    private JComboBox cb;

    public ComboBoxCellEditor(
        JComboBox cb,
        boolean autoComplete,
        boolean matchOption
    ) {
        super(cb);

        this.cb = cb;
        // Two clicks start editing, as in the other editors here.
        this.clickCountToStart  = 2;

        this.cb.addHierarchyListener(
            new HierarchyListener() {
                @Override
                public void hierarchyChanged(HierarchyEvent e) {
                    cb.repaint();
                }
            }
        );

        // The Enter listener is added only when the combo box's editor component is a JTextField.
        Component cu = this.cb.getEditor().getEditorComponent();

        if (cu instanceof JTextField) {
            ((JTextField) cu).addKeyListener(
                new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent e) {
                        if ( KeyEvent.VK_ENTER == e.getKeyCode() ) {
                            stopCellEditing();
                        }
                    }
                }
            );
        }

        this.cb.addFocusListener(
            new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent fe) {
                    stopCellEditing();
                }
            }
        );
        this.cb.getEditor().getEditorComponent().addFocusListener(
            new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent fe) {
                    // While the drop-down list is open, focus moving into it must not end the
                    // edit, or the value would be read before an item is chosen.
                    if (cb.isPopupVisible() )
                        return;

                    stopCellEditing();
                }
            }
        );

        this.delegate = new EditorDelegate() {
            @Override
            public void setValue(Object value) {
                ComboBoxCellEditor.this.setValue(ComboBoxCellEditor.this, value);
            }

            @Override
            public Object getCellEditorValue() {
                return ComboBoxCellEditor.this.getValue(ComboBoxCellEditor.this);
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
                if (cb.isEditable()) {
                    // For an editable box, this makes the combo box take the text typed in its
                    // editor as the selected item before the edit stops and the value is read.
                    cb.actionPerformed(new ActionEvent(ComboBoxCellEditor.this, 0, ""));
                }

                return super.stopCellEditing();
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                // Handle actionPerformed by stopCellEditing, not by
                // DefaultCellEditor
            }
        };

        // Removes every action listener, including the delegate that DefaultCellEditor registered
        // on the box, so the new delegate is the only one left.
        for (ActionListener listener: this.cb.getActionListeners()) {
            this.cb.removeActionListener(listener);
        }

        this.cb.addActionListener(this.delegate);
        // Tells the combo box UI not to treat the box as a table cell editor.
        this.cb.putClientProperty("JComboBox.isTableCellEditor", Boolean.FALSE);

        if (autoComplete) {
            // Auto-completion is enabled after the listener loop, so the loop does not remove any
            // listener it adds.
            AutoCompletion.enable(this.cb, matchOption);
        }
    }

    public JComboBox getComboBox() {
        return cb;
    }

    /**
     * The delegate calls this with this editor; the base version selects the value as the combo
     * box item, and a subclass can override it.
     */
    public void setValue(ComboBoxCellEditor editor, Object value) {
        (editor.getComboBox()).setSelectedItem(value);
    }

    public Object getValue(ComboBoxCellEditor editor) {
        Object result;

        // A JEntityComboBox yields its entity instead of the selected item.
        result = (editor.getComboBox() instanceof JEntityComboBox)
         ? ((JEntityComboBox) editor.getComboBox()).getEntity()
         : editor.getComboBox().getSelectedItem();

        return result;
    }
}
