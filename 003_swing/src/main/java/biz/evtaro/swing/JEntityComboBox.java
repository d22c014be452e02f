package biz.evtaro.swing;

import javax.swing.JComboBox;

/**
 * Combo box whose items are entities, shown by their text
 */
public class JEntityComboBox extends JComboBox {
    /**
     * @return the item chosen, or null when the text typed is no item
     */
    public Object getEntity() {
        int index = getSelectedIndex();
        return (index < 0) ? null : getItemAt(index);
    }
}
