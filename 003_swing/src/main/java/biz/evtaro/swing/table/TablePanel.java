package biz.evtaro.swing.table;

import javax.swing.JTable;

/**
 * Panel holding a table whose model is a MapTableModel
 */
public interface TablePanel {
    /**
     * @return the table shown
     */
    JTable getTable();

    /**
     * @return the table's model
     */
    MapTableModel getTableModel();
}
