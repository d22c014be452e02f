/*
 * Forwards each action event it receives to the panel given at construction by calling its
 * resourceTypeChanged method.
 */
package biz.evtaro.swing.panels;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResourcePanelActionListener implements ActionListener {

    final ResourcePanel resourcePanel;

    ResourcePanelActionListener(ResourcePanel resourcePanel) {
        this.resourcePanel = resourcePanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        resourcePanel.resourceTypeChanged();
    }
}
