package biz.evtaro.swing.table;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model whose rows are maps keyed by column id. Only visible columns are reported to the
 * table, in their display order. One trailing empty row follows the rows shown, for appending.
 */
public class MapTableModel extends AbstractTableModel {
    /**
     * Decides which rows are shown
     */
    public interface TableRowFilter {
        boolean isRowShown(Map<String, Object> row);
    }

    /** Column names by id, in the order the columns were added */
    private Map<String, String> columns = new LinkedHashMap<String, String>();
    /** Editable flags by column id */
    private Map<String, Boolean> editableColumns = new HashMap<String, Boolean>();
    /** Ids of the visible columns in display order */
    private Vector<String> visibleColumns = new Vector<String>();
    /** Every row, in the order added */
    private Vector<Map<String, Object>> allRows = new Vector<Map<String, Object>>();
    /** The rows shown, filtered and sorted */
    protected Vector<Map<String, Object>> data = new Vector<Map<String, Object>>();
    /** Visible column index of the sorted column */
    protected int sortedColumn = 0;
    /** Sort order: 0 none, 1 ascending, 2 descending */
    protected int sortOrder = 0;
    /** Id of the sorted column, kept across column visibility changes */
    private String sortedColumnId;
    private TableRowFilter filter;
    private boolean editable = false;
    /** Ids of the columns summed by getSummary */
    public Collection<String> summaryColumns = new Vector<String>();

    /**
     * Adds a column
     * @param id the key of the column in the row maps
     * @param name the header text
     * @param visible if the column is shown
     * @param editable if the column can be edited while the model is editable
     */
    public void addColumn(String id, String name, boolean visible, boolean editable) {
        columns.put(id, name);
        editableColumns.put(id, editable);
        if (visible && !visibleColumns.contains(id)) {
            visibleColumns.add(id);
        }
        fireTableStructureChanged();
    }

    @Override
    public int getColumnCount() {
        return visibleColumns.size();
    }

    @Override
    public String getColumnName(int column) {
        return columns.get(visibleColumns.get(column));
    }

    public String getColumnId(int column) {
        return visibleColumns.get(column);
    }

    /**
     * @return the id of the first column with this name, or null
     */
    public String getColumnId(String name) {
        for (Map.Entry<String, String> column : columns.entrySet()) {
            if (column.getValue().equals(name)) {
                return column.getKey();
            }
        }
        return null;
    }

    /**
     * @return the names of all columns, visible or not, by id
     */
    public Map<String, String> getAllColumns() {
        return new LinkedHashMap<String, String>(columns);
    }

    public boolean isColumnVisible(String id) {
        return visibleColumns.contains(id);
    }

    /**
     * Shows or hides a column; a column shown again goes last
     */
    public void setColumnVisible(String id, boolean visible) {
        if (visible && !visibleColumns.contains(id) && columns.containsKey(id)) {
            visibleColumns.add(id);
        } else if (!visible) {
            visibleColumns.remove(id);
        }
        columnsChanged();
    }

    /**
     * Shows the columns given, in that order, and hides the others. Unknown ids are skipped.
     */
    public void setVisibleColumns(String[] ids) {
        visibleColumns.clear();
        for (String id : ids) {
            if (columns.containsKey(id) && !visibleColumns.contains(id)) {
                visibleColumns.add(id);
            }
        }
        columnsChanged();
    }

    /** Keeps the sort on its column, or drops it if the column is hidden */
    private void columnsChanged() {
        sortedColumn = visibleColumns.indexOf(sortedColumnId);
        if (sortedColumn < 0) {
            sortedColumn = 0;
            sortOrder = 0;
        }
        fireTableStructureChanged();
    }

    @Override
    public int getRowCount() {
        return data.size() + 1;
    }

    /**
     * @return the record shown at this row, or null for a row without one
     */
    public Map<String, Object> getRow(int row) {
        return (row >= 0 && row < data.size()) ? data.get(row) : null;
    }

    /**
     * Appends a row; it is shown at the end if the filter lets it through, whatever the sort
     */
    public void addRow(Map<String, Object> row) {
        allRows.add(row);
        if (null == filter || filter.isRowShown(row)) {
            data.add(row);
            fireTableRowsInserted(data.size() - 1, data.size() - 1);
        }
    }

    public void removeRow(Map<String, Object> row) {
        allRows.remove(row);
        int index = data.indexOf(row);
        if (index >= 0) {
            data.remove(index);
            fireTableRowsDeleted(index, index);
        }
    }

    public void removeAllRows() {
        allRows.clear();
        data.clear();
        fireTableDataChanged();
    }

    @Override
    public Object getValueAt(int row, int column) {
        Map<String, Object> record = getRow(row);
        return (null == record) ? null : record.get(getColumnId(column));
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        Map<String, Object> record = getRow(row);
        if (null != record) {
            record.put(getColumnId(column), value);
            fireTableCellUpdated(row, column);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return editable && editableColumns.get(getColumnId(column));
    }

    /**
     * Sorts the rows shown by a column
     * @param column visible column index
     * @param order 0 none (the order added), 1 ascending, 2 descending
     */
    public void setColumnSortOrder(int column, int order) {
        sortedColumn = column;
        sortOrder = order;
        sortedColumnId = (column < visibleColumns.size()) ? visibleColumns.get(column) : null;
        refresh();
    }

    public int getColumnSortOrder(int column) {
        return (column == sortedColumn) ? sortOrder : 0;
    }

    /**
     * Sets the row filter
     * @param filter the filter, or null to show every row
     */
    public void setFilter(TableRowFilter filter) {
        this.filter = filter;
        refresh();
    }

    /** Rebuilds the rows shown from all rows, the filter and the sort */
    private void refresh() {
        data.clear();
        for (Map<String, Object> row : allRows) {
            if (null == filter || filter.isRowShown(row)) {
                data.add(row);
            }
        }
        if (sortOrder != 0 && null != sortedColumnId) {
            final String id = sortedColumnId;
            Comparator<Map<String, Object>> comparator = new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> row1, Map<String, Object> row2) {
                    return compareValues(row1.get(id), row2.get(id));
                }
            };
            data.sort(sortOrder == 1 ? comparator : comparator.reversed());
        }
        fireTableDataChanged();
    }

    /** Nulls first, then natural order for values of one class, else by text */
    @SuppressWarnings("unchecked")
    private static int compareValues(Object value1, Object value2) {
        if (null == value1 || null == value2) {
            return (null == value1 ? 0 : 1) - (null == value2 ? 0 : 1);
        }
        if (value1 instanceof Comparable && value1.getClass() == value2.getClass()) {
            return ((Comparable<Object>) value1).compareTo(value2);
        }
        return value1.toString().compareTo(value2.toString());
    }

    /**
     * Sums the numbers of each summary column over the rows shown
     * @return the sums by column id: Long for whole numbers, Double otherwise
     */
    public Map<String, Object> getSummary() {
        Map<String, Object> summary = new HashMap<String, Object>();
        for (String id : summaryColumns) {
            long whole = 0;
            double sum = 0;
            boolean fraction = false;
            for (Map<String, Object> row : data) {
                Object value = row.get(id);
                if (value instanceof Number) {
                    fraction |= (value instanceof Double || value instanceof Float);
                    whole += ((Number) value).longValue();
                    sum += ((Number) value).doubleValue();
                }
            }
            summary.put(id, fraction ? (Object) sum : (Object) whole);
        }
        return summary;
    }
}
