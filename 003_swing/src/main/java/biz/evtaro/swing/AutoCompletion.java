package biz.evtaro.swing;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Completes the text typed into a combo box to the first item starting with it
 */
public class AutoCompletion extends PlainDocument {
    private final JComboBox comboBox;
    private final boolean matchOption;
    private final JTextComponent editor;
    /** Set while the document is rewritten here, so that it is not completed again */
    private boolean selecting = false;

    private AutoCompletion(JComboBox comboBox, boolean matchOption) {
        this.comboBox = comboBox;
        this.matchOption = matchOption;
        this.editor = (JTextComponent) comboBox.getEditor().getEditorComponent();
    }

    /**
     * Makes the combo box editable and completes what is typed into it
     * @param comboBox the combo box
     * @param matchOption if true, only text that begins an item can be typed
     */
    public static void enable(JComboBox comboBox, boolean matchOption) {
        comboBox.setEditable(true);
        AutoCompletion completion = new AutoCompletion(comboBox, matchOption);
        completion.editor.setDocument(completion);
        Object selected = comboBox.getSelectedItem();
        completion.setText(null == selected ? "" : selected.toString());
    }

    @Override
    public void remove(int offs, int len) throws BadLocationException {
        if (!selecting) {
            super.remove(offs, len);
        }
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (selecting) {
            return;
        }
        String typed = getText(0, offs) + str;
        Object item = lookupItem(typed);
        if (null == item) {
            if (matchOption) {
                comboBox.getToolkit().beep();
            } else {
                super.insertString(offs, str, a);
            }
            return;
        }
        selecting = true;
        comboBox.setSelectedItem(item);
        selecting = false;
        setText(item.toString());
        // The completed part stays selected, so the next key typed replaces it
        editor.setCaretPosition(getLength());
        editor.moveCaretPosition(typed.length());
    }

    private void setText(String text) {
        try {
            super.remove(0, getLength());
            super.insertString(0, text, null);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the first item whose text starts with the prefix, ignoring case, or null
     */
    private Object lookupItem(String prefix) {
        ComboBoxModel model = comboBox.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            Object item = model.getElementAt(i);
            if (null != item && item.toString().toLowerCase().startsWith(prefix.toLowerCase())) {
                return item;
            }
        }
        return null;
    }
}
