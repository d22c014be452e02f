package biz.evtaro.swing.table;

import java.util.Map;

import javax.swing.JMenuItem;

/**
 * Application actions of a TablePanel
 */
public interface TablePanelListener {
    /**
     * @param recordSet the selected records
     * @return items added to the table's context menu; a null item becomes a separator
     */
    JMenuItem[] getTableContextMenuItems(Map<String, Object>[] recordSet);

    /**
     * @param record the first selected record, or null if none is selected
     */
    void performTableRowDoubleClicked(Map<String, Object> record);

    void performSelectionChanged(Map<String, Object>[] selection);

    /**
     * @param record the record added or changed by an edit
     */
    void performRowModified(Map<String, Object> record);

    void performColumnVisibilityChanged(String columnId, boolean visible);
}
