package biz.evtaro.swing.panels;

import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;

/**
 * Panel choosing a resource type and showing the amount held for the type chosen
 */
public class ResourcePanel extends JPanel {
    /** Amounts by resource type */
    private Map<Object, Object> amounts = new LinkedHashMap<Object, Object>();
    private JComboBox comboType = new JComboBox();
    private JFormattedTextField textAmount = new JFormattedTextField(new ResourcePanelFormat(this));

    public ResourcePanel() {
        super(new FlowLayout(FlowLayout.LEFT));
        textAmount.setColumns(10);
        textAmount.setEditable(false);
        comboType.addActionListener(new ResourcePanelActionListener(this));
        add(comboType);
        add(textAmount);
    }

    /**
     * Adds a resource type with its amount; the first one added is chosen
     */
    public void addResourceType(Object type, Object amount) {
        amounts.put(type, amount);
        comboType.addItem(type);
    }

    /**
     * Shows the amount of the type chosen, or nothing when no type is chosen
     */
    void resourceTypeChanged() {
        textAmount.setValue(amounts.get(comboType.getSelectedItem()));
    }
}
