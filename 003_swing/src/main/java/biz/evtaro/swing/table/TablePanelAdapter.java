/*
 * Gives every TablePanelListener callback an empty body, so a subclass overrides only the events
 * it needs.
 */
package biz.evtaro.swing.table;

import java.util.Map;

import javax.swing.JMenuItem;

public abstract class TablePanelAdapter
    implements TablePanelListener
{
    @Override
    public JMenuItem[] getTableContextMenuItems(Map<String, Object>[] recordSet) {
        // An empty array, not null, means there are no extra context menu items.
        return new JMenuItem[0];
    }
    @Override
    public void performTableRowDoubleClicked(Map<String, Object> record) {

    }
    @Override
    public void performSelectionChanged(Map<String, Object>[] selection) {

    }
    @Override
    public void performRowModified(Map<String, Object> record) {

    }
    @Override
    public void performColumnVisibilityChanged(String columnId, boolean visible) {

    }
}
