/*
 * Builds a Swing panel where the user composes a filter as rows of logic, field, operation and
 * value, then confirms Perform to notify registered listeners. The panel holds a list of available
 * field patterns (`fields`) and a table model whose `data` vector holds one selected `Field` per
 * row, each using only the first slot of its logic, operation and value arrays. The four cell
 * editors fill their combo boxes from the available pattern whose name matches the row's field. A
 * trailing blank row lets the user add entries by picking a field. Closing any editor popup
 * commits the edit at once through `stopEditing`.
 */
package biz.evtaro.swing.filter.impl;

import biz.evtaro.swing.filter.AdvancedFilter;
import biz.evtaro.swing.filter.entities.Field;
import biz.evtaro.swing.filter.entities.Logic;
import biz.evtaro.swing.filter.entities.Operation;
import biz.evtaro.swing.filter.entities.Value;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AbstractDocument;

import org.apache.log4j.Logger;

/**
 * Advanced filter
 */
public class AdvancedFilterImpl extends JPanel implements AdvancedFilter {

    /**
     * Logger object
     */
    private static final Logger LOGGER = Logger.
            getLogger(AdvancedFilterImpl.class);
    /**
     * Localization of the component
     */
    private static final ResourceBundle RESOURCE = ResourceBundle.
            getBundle(AdvancedFilterImpl.class.getName());
    
    /**
     * Table model
     */
    private FilterTableModel filterTableModel;
    /**
     * Table for filter definition
     */
    private JTable filterTable;
    /**
     * Perform button
     */
    private JButton performButton;
    /**
     * Clear button
     */
    private JButton clearButton;
    /**
     * LIst of action listeners
     */
    private List<ActionListener> actionListeners =
            new LinkedList<ActionListener>();
    /**
     * List of available fields
     */
    private Vector<Field> fields = new Vector<Field>();
    /**
     * Number of logic column
     */
    private static final int C_LOGIC = 0;
    /**
     * Number of field column
     */
    private static final int C_FIELD = C_LOGIC + 1;
    /**
     * Number of operation column
     */
    private static final int C_OPERATION = C_FIELD + 1;
    /**
     * Number of value column
     */
    private static final int C_VALUE = C_OPERATION + 1;
    /**
     * Color of the odd rows
     */
    private Color oddRowColor;
    /**
     * Color of the even rows
     */
    private Color evenRowColor;
    /**
     * Shadow color
     */
    private Color shadowRowColor;
    /**
     * A list of tooltips for columns
     */
    private static final String[] columnToolTips = { 
                RESOURCE.getString("logic_ToolTip"),
                RESOURCE.getString("field_ToolTip"),
                RESOURCE.getString("operation_ToolTip"),
                RESOURCE.getString("value_ToolTip")
    };

    
    /**
     * Fire actions
     */
    private void performActions () {
        // Each listener gets its own `ActionEvent` with the command "perform". The internal
        // stop-editing listener sits first in the list, so pending edits are committed before
        // outside listeners read `getSelectedFields`.
        Iterator<ActionListener> iter = actionListeners.iterator();
        while (iter.hasNext()) {
            iter.next().actionPerformed(
                    new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                    "perform")
            );
        }
    }


    /**
     * Fast popups
     */
    private PopupMenuListener fastPopupHider = new PopupMenuListener() {

        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}
        // Committing the edit when a combo popup closes makes the chosen item apply at once,
        // without the user clicking another cell.
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            stopEditing();
        }
        public void popupMenuCanceled(PopupMenuEvent e) {}
        
    };

    
    /**
     * Default constructor
     */
    public AdvancedFilterImpl () {

        // The header and table are placed in a `GridBagLayout` directly, not in a scroll pane, so
        // the header has to be added as a separate component below.
        super(new GridBagLayout());
        LOGGER.debug("Constructor");

        //Init components
        performButton = new JButton(RESOURCE.getString("button_Perform"));
        performButton.setToolTipText(RESOURCE.getString("perform_ToolTip"));
        LOGGER.debug("Init AdvancedFilter components");

        //Fill color components
        oddRowColor = new Color(
            new Integer(RESOURCE.getString("oddRowColor_R")).intValue(),
            new Integer(RESOURCE.getString("oddRowColor_G")).intValue(),
            new Integer(RESOURCE.getString("oddRowColor_B")).intValue()
        );
        // Each colour is three integer R, G, B strings from the bundle; a non-numeric entry makes
        // `Integer` throw `NumberFormatException`, and a value outside 0..255 makes `Color` throw
        // `IllegalArgumentException`.
        evenRowColor = new Color(
            new Integer(RESOURCE.getString("evenRowColor_R")).intValue(),
            new Integer(RESOURCE.getString("evenRowColor_G")).intValue(),
            new Integer(RESOURCE.getString("evenRowColor_B")).intValue()
        );
        shadowRowColor = new Color(
            new Integer(RESOURCE.getString("shadowRowColor_R")).intValue(),
            new Integer(RESOURCE.getString("shadowRowColor_G")).intValue(),
            new Integer(RESOURCE.getString("shadowRowColor_B")).intValue()
        );

        //Find empty tooltips
        for (int i=0; i<columnToolTips.length; i++) {
            // An empty tooltip string becomes null, so the header shows no tooltip for that column
            // instead of an empty one.
            if (columnToolTips[i].equals("")) {
                columnToolTips[i] = null;
            }
        }

        //Filter table model
        filterTableModel = new FilterTableModel();

        //Filter table
        filterTable = new JTable(filterTableModel) {

            // Row colours follow editability, not content: non-editable cells (the first row's
            // logic cell and the blank row's non-field cells) get the shadow colour, and other
            // cells alternate by row index, with row 0 counted as even.
            public Component prepareRenderer (TableCellRenderer renderer,
                    int row, int column) {

                Component component = super.prepareRenderer(renderer, row,
                        column);
                if (!getModel().isCellEditable(row, column)) {
                    //Not editable, shadow row
                    component.setBackground(shadowRowColor);
                } else {
                    //Even or odd row
                    if (row % 2 == 0) {
                        component.setBackground(evenRowColor);
                    } else {
                        component.setBackground(oddRowColor);
                    }
                }
                return component;
            }

            protected JTableHeader createDefaultTableHeader () {
                return new JTableHeader(columnModel) {

                    // Converts the mouse x position to a view column, then to its model index, so
                    // the tooltip stays tied to the model column.
                    public String getToolTipText (MouseEvent event) {
                        Point point = event.getPoint();
                        int index = columnModel.getColumnIndexAtX(point.x);
                        int realIndex = columnModel.getColumn(index)
                                .getModelIndex();
                        return columnToolTips[realIndex];
                    }
                };
            }
        };
        //Tricky - no column replacement is possible
        filterTable.getTableHeader().setReorderingAllowed(false);
        //Tricky - no row selection is possible
        filterTable.setRowSelectionAllowed(false);
        //Tricky - custom editors
        filterTable.setDefaultEditor(Logic.class, new LogicEditor());
        // Editors are picked by the column classes that `FilterTableModel.getColumnClass` reports:
        // Logic, Field, Operation, Value.
        filterTable.setDefaultEditor(Field.class, new FieldEditor());
        filterTable.setDefaultEditor(Operation.class, new OperationEditor());
        filterTable.setDefaultEditor(Value.class, new ValueEditor());
        //Column operations
        filterTable.addMouseListener(new MouseAdapter() {

            // `row` is saved by `popup` and read later by the menu item actions, so each action
            // works on the row that was under the cursor when the menu opened.
            JPopupMenu menu = new JPopupMenu();
            int row;
            JMenuItem deleteItem = new JMenuItem(RESOURCE.
                    getString("popup_Delete"));
            JMenuItem insertItem = new JMenuItem(RESOURCE.
                    getString("popup_Insert"));

            {
                //We wiil use an action listener
                deleteItem.addActionListener(new ActionListener() {

                    public void actionPerformed (ActionEvent e) {
                        LOGGER.info("Remove row " + row);
                        // `removeRow` ignores the trailing blank row, so deleting it does nothing.
                        filterTableModel.removeRow(row);
                    }
                });
                insertItem.addActionListener(new ActionListener() {

                    public void actionPerformed (ActionEvent e) {
                        LOGGER.info("Insert row " + row);
                        // On the blank row `row` equals `data.size()`, so the insert appends at
                        // the end of the list.
                        filterTableModel.insertRowAt(row);
                    }
                });
                menu.add(deleteItem);
                menu.add(insertItem);
            }

            public void mousePressed (MouseEvent event) {
                // The popup trigger is checked on both press and release because platforms differ
                // in which event signals it.
                if (menu.isPopupTrigger(event)) {
                    popup(event);
                }
            }

            public void mouseReleased (MouseEvent event) {
                if (menu.isPopupTrigger(event)) {
                    popup(event);
                }
            }

            private void popup (MouseEvent event) {
                row = filterTable.rowAtPoint(event.getPoint());
                // `rowAtPoint` gives -1 below the last row; no menu is shown then.
                if (row < 0) {
                    //No row under the cursor
                    return;
                }
                LOGGER.info("Popup for row = " + row);
                menu.show((Component) event.getSource(), event.getX(),
                        event.getY());
            }

        });

        //Add performing listener
        actionListeners.add(new ActionListener () {
            // Registered first, at index 0, so it runs before any listener added through
            // `addActionListener`; `removeActionListener` and `getActionListeners` skip this
            // index.
            public void actionPerformed (ActionEvent e) {
                //Stop editing on Perform event
                LOGGER.debug("Stop editing action");
                stopEditing();
            }
        });
        //Clear button component
        clearButton = new JButton (RESOURCE.getString("button_Clear"));
        clearButton.setToolTipText(RESOURCE.getString("clear_ToolTip"));
        clearButton.addActionListener(new ActionListener() {

            public void actionPerformed (ActionEvent event) {
                LOGGER.debug("Clear button pressed");
                int confResult = JOptionPane.showConfirmDialog(
                        AdvancedFilterImpl.this,
                        new JLabel(RESOURCE.getString("clear_Confirm_Text")),
                        RESOURCE.getString("clear_Confirm_Title"),
                        JOptionPane.YES_NO_OPTION
                );
                if (confResult == JOptionPane.YES_OPTION) {
                    //Confirmed
                    LOGGER.debug("Clear button confirmed");
                    // The open editor is stopped before the rows are cleared, so it does not write
                    // a value back into a row that has just been removed.
                    stopEditing();
                    filterTableModel.removeAllRows();
                }
            }
        });
        //Perform button component
        performButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                LOGGER.debug("Perform button pressed");
                int confResult = JOptionPane.showConfirmDialog(
                        AdvancedFilterImpl.this,
                        new JLabel(RESOURCE.getString("perform_Confirm_Text")),
                        RESOURCE.getString("perform_Confirm_Title"),
                        JOptionPane.YES_NO_OPTION
                );
                if (confResult == JOptionPane.YES_OPTION) {
                    //Confirmed
                    LOGGER.debug("Perform button confirmed");
                    // Runs only after the user answers Yes; closing the dialog or choosing No
                    // leaves everything as it was.
                    performActions();
                }
            }
        });
        //Put everything together
        add(filterTable.getTableHeader(), new GridBagConstraints(0, 0, 2, 1,
                1D, 0D, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
                0, 0)
        );

        // The table shares the header's two grid columns; the bottom row holds Clear (weightx 1,
        // anchored east, so it takes the spare width and sits next to Perform) and then Perform.
        add(filterTable, new GridBagConstraints(0, 1, 2, 1, 1D, 0D,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 5, 5), 0, 0)
        );
        add(clearButton, new GridBagConstraints(0, 2, 1, 1, 1D, 0D,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 0, 5, 5), 0, 0)
        );
        add(performButton, new GridBagConstraints(1, 2, 1, 1, 0D, 0D,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 0, 5, 5), 0, 0)
        );
        
    }

    /**
     * Checks value for compliance with the pattern
     * @param value
     * @param pattern
     * @return true if value matches pattern
     */
    private boolean checkValue (Value value, String pattern) {
        // Each character is matched on its own against the pattern, so the pattern describes one
        // allowed character. Example: with "[0-9]", "12" gives true, while "1a" fails at 'a' and
        // gives false. An empty label always gives true.
        Pattern p = Pattern.compile(pattern);
        for (int i=0; i<value.label.length(); i++) {
            if (!p.matcher(value.label.
                    subSequence(i, i+1)).matches()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stops editing
     */
    private void stopEditing () {
        LOGGER.debug("Stop editing");
        // Commits the editor's value into the model first; `fireTableDataChanged` then repaints
        // every row, because adding or changing a row can change which cells are editable and
        // therefore shaded.
        if (filterTable.getCellEditor() != null) {
            filterTable.getCellEditor().stopCellEditing();
        }
        filterTableModel.fireTableDataChanged();
    }
    
    /**
     * Finds available field for a selected one
     * @param field selected field - pattern
     * @return available field found by name
     */
    private Field getAvailableField (Field field) {
        // Matches by `name` only, so a row's field, which is a copy built by `createSelectedField`
        // or `setValueAt`, maps back to the pattern object held in `fields`. Returns null if no
        // pattern has that name.
        Iterator<Field> iter = fields.iterator();
        while (iter.hasNext()) {
            Field f = iter.next();
            if (field.name.equals(f.name)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Creates default field for a pattern
     * @param source pattern
     * @return newly created selected field
     */
    private Field createSelectedField (Field source) {
        // The new row takes the pattern's first logic and first operation, so the pattern must
        // have at least one of each. A non-editable pattern must also have at least one value.
        Logic[] logics = new Logic[] {
            source.logics[0]
        };
        Operation[] operations = new Operation[] {
            source.operations[0]
        };
        Value[] values = new Value[1];
        // A non-editable field can only hold values from its list, so it starts with the first
        // one. An editable field starts blank with `Value(-1, "")`, the same form used for any
        // typed value.
        if (!source.isEditable) {
            //Select first value
            values[0] = source.values[0];
        } else {
            //Remove value
            values[0] = new Value(-1, "");
        }
        // Fresh arrays are built so that later changes to this row's slot 0 (see `setValueAt`) do
        // not reach the pattern's arrays.
        return new Field(source.name, source.label, logics, operations, values,
                source.valueMask);
    }


    /**
     * @see biz.evtaro.swing.filter.AdvancedFilter#addActionListener(
     *  java.awt.event.ActionListener)
     */
    public void addActionListener (ActionListener actionListener) {
        LOGGER.info("Add action listener");
        actionListeners.add(actionListener);
    }

    /**
     * @see biz.evtaro.swing.filter.AdvancedFilter#removeActionListener(
     *  java.awt.event.ActionListener)
     */
    public void removeActionListener (ActionListener actionListener) {
        LOGGER.info("Removing action listener");
        int index = actionListeners.indexOf(actionListener);
        // Index 0 is the internal stop-editing listener, so it is never removed here. A listener
        // that is not found gives -1 and is also skipped.
        if (index > 0) {
            LOGGER.info("Removed!");
            actionListeners.remove(index);
        }
    }

    /**
     * @see biz.evtaro.swing.filter.AdvancedFilter#getActionListeners()
     */
    public ActionListener[] getActionListeners () {
        LOGGER.info("Get action listeners");
        if (actionListeners.size() > 1) {
            // Returns everything after the internal listener at index 0, so callers see only the
            // listeners they added.
            return actionListeners.subList(1,
                    actionListeners.size()).toArray(new ActionListener[0]);
        } else {
            return new ActionListener[] {};
        }
    }

    /**
     * @see biz.evtaro.swing.filter.AdvancedFilter#setAvailableFields(
     *  java.util.Vector)
     */
    public void setAvailableFields (Vector<Field> fields) {
        LOGGER.info("Set available fields [" + fields.size() + "]");
        // The caller's vector is stored as is, not copied, so later changes to it also change the
        // fields offered by the editors.
        this.fields = fields;
    }

    /**
     * @see biz.evtaro.swing.filter.AdvancedFilter#addAvailableField(
     *  biz.evtaro.swing.filter.entities.Field)
     */
    public void addAvailableField (Field field) {
        LOGGER.info("Add available field (name = " + field.name + ", label = " +
                field.label);
        // `indexOf` compares with `equals`, so a field that is already present is not added a
        // second time.
        if (fields.indexOf(field) < 0) {
            fields.add(field);
        }
    }

    /**
     * @see biz.evtaro.swing.filter.AdvancedFilter#removeAvailableField(
     *  biz.evtaro.swing.filter.entities.Field)
     */
    public void removeAvailableField (Field field) {
        LOGGER.info("Add available field (name = " + field.name + ", label = " +
                field.label);
        fields.remove(field);
    }

    /**
     * @see biz.evtaro.swing.filter.AdvancedFilter#getSelectedFields()
     */
    public Vector<Field> getSelectedFields () {
        LOGGER.info("Get selected fields");
        // Returns the model's live `data` vector; changing it without going through the model
        // gives no table events.
        return filterTableModel.getSelectedFields();
    }

    /**
     * @see biz.evtaro.swing.filter.AdvancedFilter#setSelectedFields(
     *  java.util.Vector)
     */
    public void setSelectedFields (Vector<Field> selected) {
        LOGGER.info("Set selected fields [" + selected.size() + "]");
        filterTableModel.setSelectedFields(selected);
    }
        

    /**
     * Keeps one `Field` per filter row in `data`, plus a virtual blank row at index `data.size()`
     * that is never stored. `setValueAt` turns an edit of that row's field cell into a real row.
     */
    private class FilterTableModel extends AbstractTableModel {

        /**
         * Column names
         */
        private String[] columnNames;
        /**
         * Table data
         */
        private Vector<Field> data = new Vector<Field>();
        /**
         * Column classes
         */
        private Class[] columnClasses;
        
        /**
         * Default constructor
         */
        public FilterTableModel () {
            columnNames = new String[] {
                RESOURCE.getString("Column_Logic"),
                RESOURCE.getString("Column_Field"),
                RESOURCE.getString("Column_Operation"),
                RESOURCE.getString("Column_Value")
            };
            // These classes tell `JTable` which of the four custom editors to use for each column.
            columnClasses = new Class[] {
                Logic.class, Field.class, Operation.class, Value.class
            };
        }

        public void insertRowAt (int row) {
            //Insert an empty row at rowIndex position; with no field available nothing is inserted
            if (fields.isEmpty()) {
                return;
            }
            // The new row copies the first available field's defaults, and `fireTableRowsInserted`
            // shifts the rows below it in the view.
            data.add(row, createSelectedField(fields.firstElement()));
            fireTableRowsInserted(row, row);
            // The field column is always editable, so an editor is started; the cast relies on
            // FieldEditor returning its combo box.
            filterTable.editCellAt(row, C_FIELD);
            ((JComboBox) filterTable.getEditorComponent()).showPopup();
        }

        public Class<?> getColumnClass (int num) {
            return columnClasses[num];
        }

        public int getColumnCount () {
            return 4;
        }

        public String getColumnName (int num) {
            return columnNames[num];
        }

        /**
         * The extra row is the blank entry row used for adding new conditions.
         */
        public int getRowCount () {
            return data.size() + 1;
        }


        /**
         * The number of real rows, without the blank entry row.
         */
        public int getCompleteRowCount () {
            return data.size();
        }

        public Object getValueAt (int row, int column) {
            // The blank row shows empty strings; an editor that receives "" instead of its own
            // type falls back to its combo's current selection.
            if (data.size() <= row) {
                return "";
            }
            switch (column) {
                case C_LOGIC: {
                    return getLogic(row);
                }
                case C_FIELD: {
                    return getField(row);
                }
                case C_OPERATION: {
                    return getOperation(row);
                }
                case C_VALUE: {
                    return getValue(row);
                }
                default: {
                    return null;
                }
            }
        }

        public void setValueAt (Object value, int row, int column) {
            // Null values and columns outside 0..3 are ignored, so a cancelled or empty editor
            // result leaves the row unchanged.
            if (value == null) {
                return;
            }
            if (column < C_LOGIC || column > C_VALUE) {
                return;
            }
            //We change only stored fields
            Field field = getRow(row);
            // Only the field cell of the blank row is editable (see `isCellEditable`), so any
            // other column reaching this branch means the model and the editors disagree.
            if (field == null) {
                //Were not real row, add one
                if (column == C_FIELD) {
                    // The chosen pattern is turned into a new row with default slots and appended;
                    // the blank row moves one row down.
                    addRow(createSelectedField((Field) value));
                    return;
                } else {
                    //Internal error
                    throw new RuntimeException("AdvancedFilter internal error: " +
                        "setValueAt() was called for new row, but value is not field.");
                }
            } else if (value.equals(getValueAt(row, column))) {
                //Value has not been changed
                return;
            }
            //Real row has been changed
            switch (column) {
                // Logic, operation and value edits overwrite slot 0 of this row's own arrays,
                // which `createSelectedField` made fresh for the row.
                case C_LOGIC: {
                    field.logics[0] = (Logic) value;
                    break;
                }
                case C_FIELD: {
                    //We need to change the field
                    Field old = data.get(row);
                    // The old choices are kept so they can be carried over if the new field allows
                    // them.
                    Logic logic = old.logics[0];
                    Operation operation = old.operations[0];
                    Value fieldValue = old.values[0];
                    //When replacing the field selected field
                    //Only first element of logics, operations and values is
                    //used, the rest is
                    //replaced by the corresponding pattern
                    Field newField = (Field) value;
                    Logic[] logics = new Logic[] {
                        newField.logics[0]
                    };
                    Operation[] operations = new Operation[] {
                        newField.operations[0]
                    };
                    Value[] values = new Value[] {
                        fieldValue
                    };
                    //If logic is available for pattern, enable it
                    for (int i=0; i<newField.logics.length; i++) {
                        // Comparison is by reference (`==`), so the old logic is kept only if the
                        // new pattern holds the very same object; otherwise the new pattern's
                        // first logic stays. The operation loop below works the same way.
                        if (newField.logics[i] == logic) {
                            //It is found
                            logics[0] = logic;
                            break;
                        }
                    }
                    //Enable operation
                    for (int i=0; i<newField.operations.length; i++) {
                        if (newField.operations[i] == operation) {
                            //It is found
                            operations[0] = operation;
                            break;
                        }
                    }
                    //If value is correct for new mask, use it
                    if (!checkValue(values[0], newField.valueMask)) {
                        // Example: an old value "12a" with a new mask "[0-9]" fails at 'a' and is
                        // replaced by a blank `Value(-1, "")`.
                        values[0] = new Value(-1, "");
                    }
                    //If value is not editable, change it to pattern value
                    if (!newField.isEditable) {
                        // This runs after the mask check, so a non-editable field always ends up
                        // with its pattern's first value, whatever the old value was.
                        values[0] = newField.values[0];
                    }
                    newField = new Field(newField.name, newField.label, logics,
                            operations, values, newField.valueMask);
                    // The old `Field` object is replaced, not changed in place, so other code
                    // holding the old object does not see the new field.
                    data.set(row, newField);
                    break;
                }
                case C_OPERATION: {
                    field.operations[0] = (Operation) value;
                    break;
                }
                case C_VALUE: {
                    field.values[0] = (Value) value;
                    break;
                }
            }
            // Fired only when something changed; the equality check above returns early for
            // unchanged values.
            fireTableRowsUpdated(row, row);
        }

        /**
         * Adds a new row
         * @param field
         */
        private void addRow (Field field) {

            data.add(field);

            // The new row always goes at the end, at index `size()-1`, just above the blank row.
            fireTableRowsInserted(data.size()-1, data.size()-1);

        }

        /**
         * Removes all entries
         */
        public void removeAllRows () {
            int max = data.size();
            data.clear();
            // When the list was already empty, this still fires a delete for row 0, which the
            // blank row then fills.
            fireTableRowsDeleted(0, max > 0 ? max-1 : 0);
        }

        /**
         * Return row by its index
         * @param row
         */
        private Field getRow (int row) {
            if (row < data.size()) {
                return data.get(row);
            }
            return null;
        }

        /**
         * Checks whether a value in the cell is editable
         * @param row
         * @param column
         */
        public boolean isCellEditable (int row, int column) {
            // The field column is editable on every row, the blank row included; that is how new
            // rows are created.
            if (column == C_FIELD) {
                return true;
            } else if (row == 0 && column == C_LOGIC) {
                //First logic cell is empty and not editable
                return false;
            } else if (data.size() <= row) {
                //Not existing row is not editable
                return false;
            } else {
                return true;
            }
        }

        /**
         * Removes the row with the specified index
         * @param row
         */
        public void removeRow (int row) {
            if (data.size() <= row) {
                return;
            }
            data.remove(row);
            fireTableRowsDeleted(row, row);
        }

        /**
         * Returns logic value by row index
         * @param row
         */
        public Logic getLogic (int row) {
            // Row 0 has no logic because nothing comes before it to join with; its logic cell is
            // also non-editable and shaded.
            if (row == 0) {
                //No logic in the first row : ALWAYS!!!
                return null;
            }
            return data.get(row).logics[0];
        }

        /**
         * Returns field by row index
         * @param row
         */
        public Field getField (int row) {
            // Throws for the blank row index; only the editors call it, for rows that can be
            // edited.
            return data.get(row);
        }

        /**
         * Returns operation for current field
         * @param row
         */
        public Operation getOperation (int row) {
            return data.get(row).operations[0];
        }

        /**
         * Returns value by row index
         * @param row
         */
        public Value getValue (int row) {
            return data.get(row).values[0];
        }

        /**
         * Get selected fields
         */
        public Vector<Field> getSelectedFields () {
            // The live vector is returned, not a copy.
            return data;
        }

        /**
         * Set selected fields
         */
        public void setSelectedFields (Vector<Field> selectedFields) {
            // The given vector becomes the model's data itself; the caller's later changes to it
            // show up only after the next repaint.
            this.data = selectedFields;
            fireTableDataChanged();
        }

    }

    /**
     * Edits the value cell with a plain text field when the row's pattern has no value list, or
     * with a combo box when it does. Both use the same mask filter.
     */
    private class ValueEditor extends AbstractCellEditor
        implements TableCellEditor {

        private JTextField textField;
        private JComboBox comboBox;

        /**
         * Set up on each edit with the current row's `valueMask`, so typed text is limited to the
         * pattern of that row.
         */
        private MaskedDocumentFilter valueFilter;

        /**
         * Records which component the last `getTableCellEditorComponent` call returned, so
         * `getCellEditorValue` reads from the same one.
         */
        private boolean isCombo = false;

        public ValueEditor () {
            this.comboBox = new JComboBox();
            this.textField = new JTextField();

            // The filter is put on the combo's inner text field and on the plain text field alike.
            this.valueFilter = new MaskedDocumentFilter();
            ((AbstractDocument) ((JTextField) comboBox.getEditor()
                    .getEditorComponent()).getDocument())
                    .setDocumentFilter(valueFilter);
            ((JTextField) comboBox.getEditor().getEditorComponent())
                    .addActionListener(new ActionListener() {
                // When Enter is pressed in the editable combo, the typed text becomes the
                // selection and the edit is committed at once.
                public void actionPerformed (ActionEvent e) {
                    //When user changes the content of the combo,
                    //we need to run editor listeners to set its
                    //value to the table
                    comboBox.setSelectedItem(comboBox.getEditor().getItem());
                    stopCellEditing();
                }
            });
            comboBox.addPopupMenuListener(fastPopupHider);

            ((AbstractDocument) textField.getDocument())
                    .setDocumentFilter(valueFilter);

        }

        public Component getTableCellEditorComponent (JTable table,
                Object value, boolean selected, int row, int column) {

            if (value == null) {
                value = new String();
            }

            // The options come from the available pattern, not from the row's copy, whose value
            // array holds only the current value.
            Field field = getAvailableField(filterTableModel.getField(row));

            //Setup filter
            valueFilter.setMaskPattern(field.valueMask);

            LOGGER.debug("Value editor created");
            // A pattern with no value list gets free text; `value.toString()` fills it with the
            // current value's text, or "" when the cell was null.
            if (field.values.length == 0) {
                this.textField.setText(value.toString());
                isCombo = false;
                return textField;
            } else {
                isCombo = true;
                comboBox.removeAllItems();
                for (int i = 0; i < field.values.length; i++) {
                    comboBox.addItem(field.values[i]);
                }
                // An editable pattern lets the user type values that are not in the list; a
                // non-editable one only allows picking from the list.
                comboBox.setEditable(field.isEditable);
                comboBox.setSelectedItem(value);
                return comboBox;
            }

        }

        public Value getCellEditorValue () {
            if (isCombo) {
                if (comboBox.isEditable()) {
                    // The typed text is matched to the list items by `toString`; the first item
                    // with equal text is returned, so an existing `Value` object is reused. Text
                    // that matches nothing becomes `new Value(-1, text)`.
                    String val = comboBox.getEditor().getItem().toString();
                    for (int i=0; i<comboBox.getItemCount(); i++) {
                        if (comboBox.getItemAt(i).toString().equals(val)) {
                            return (Value) comboBox.getItemAt(i);
                        }
                    }
                    //If there is no such value, user entered something
                    //completely new
                    return new Value(-1, val);
                }
                return (Value) comboBox.getSelectedItem();
            }
            // Text from the plain text field is always wrapped in a new `Value` with -1, the same
            // form used for all typed values in this class.
            return new Value(-1, textField.getText());
        }

    }

    /**
     * Edits the operation cell with a non-editable combo box holding only the operations of the
     * row's available pattern.
     */
    private class OperationEditor extends DefaultCellEditor {

        private JComboBox comboBox;

        public OperationEditor () {
            super(new JComboBox());
            this.comboBox = (JComboBox) getComponent();
            comboBox.setEditable(false);
            comboBox.addPopupMenuListener(fastPopupHider);
        }

        public Component getTableCellEditorComponent (JTable table,
                Object value, boolean selected, int row, int column) {

            Operation selectedValue;
            // Example: on the first click the cell value is the row's `Operation`; if the cell
            // passes anything else, the combo's previous selection is kept instead.
            if (value instanceof Operation) {
                selectedValue = (Operation) value;
            } else {
                selectedValue = (Operation) comboBox.getSelectedItem();
            }

            comboBox.removeAllItems();

            Field field = filterTableModel.getField(row);

            Field available = getAvailableField(field);

            for (int i=0; i<available.operations.length; i++) {
                comboBox.addItem(available.operations[i]);
            }

            // If the previous operation is not among the new items, nothing is selected and the
            // next step falls back to index 0.
            comboBox.setSelectedItem(selectedValue);

            //If we selected no operation, then set first operation active
            if (comboBox.getSelectedIndex() < 0) {
                comboBox.setSelectedIndex(0);
            }

            LOGGER.debug("Operation editor created");
            return comboBox;

        }

    }

    /**
     * Edits the field cell with a non-editable combo box that lists every available pattern, on
     * the blank row too.
     */
    private class FieldEditor extends DefaultCellEditor {

        JComboBox comboBox;

        public FieldEditor () {
            super(new JComboBox());
            this.comboBox = (JComboBox) getComponent();
            comboBox.setEditable(false);
            comboBox.addPopupMenuListener(fastPopupHider);
        }

        public Component getTableCellEditorComponent (JTable table,
                Object value, boolean selected, int row, int column) {

            Field selectedField;
            // The row's field is mapped to its pattern object by name, so `setSelectedItem` can
            // find it among the combo items.
            if (value instanceof Field) {
                selectedField = getAvailableField((Field) value);
            } else {
                //User clicked twice on the cell, it is not rendered
                selectedField = (Field) comboBox.getSelectedItem();
            }

            comboBox.removeAllItems();
            // With no available fields the combo stays empty and is returned at once; index 0
            // below would not exist.
            if (fields.size() == 0) {
                return comboBox;
            }

            Iterator<Field> iter = fields.iterator();
            while (iter.hasNext()) {
                comboBox.addItem(iter.next());
            }

            // Selecting the pattern object lets `setValueAt` receive a pattern, which it copies
            // with `createSelectedField` or merges in its field-change branch.
            comboBox.setSelectedItem(selectedField);

            //If we selected no field, then set first field active
            if (comboBox.getSelectedIndex() < 0) {
                comboBox.setSelectedIndex(0);
            }

            LOGGER.debug("Field editor created");
            return comboBox;

        }

    }

    /**
     * Edits the logic cell with a non-editable combo box holding only the logics of the row's
     * available pattern; row 0 never reaches it because its logic cell cannot be edited.
     */
    private class LogicEditor extends DefaultCellEditor {

        JComboBox comboBox;

        public LogicEditor () {

            super(new JComboBox());
            this.comboBox = (JComboBox) getComponent();
            comboBox.setEditable(false);
            comboBox.addPopupMenuListener(fastPopupHider);
        }

        public Component getTableCellEditorComponent (JTable table,
                Object value, boolean selected, int row, int column) {

            Logic selectedLogic;
            if (value instanceof Logic) {
                selectedLogic = (Logic) value;
            } else {
                //User clicked twice on the cell, it is not rendered
                selectedLogic = (Logic) comboBox.getSelectedItem();
            }

            comboBox.removeAllItems();

            //Find field selected in the row
            Field field = filterTableModel.getField(row);

            //Fill logics with valid data
            Field availableField = getAvailableField(field);

            for (int i=0; i<availableField.logics.length; i++) {
                comboBox.addItem(availableField.logics[i]);
            }

            // If the old logic is not among this pattern's logics, nothing is selected here and
            // the first logic is chosen below.
            comboBox.setSelectedItem(selectedLogic);

            //If we selected no logic, then set first logic active
            if (comboBox.getSelectedIndex() < 0) {
                comboBox.setSelectedIndex(0);
            }

            LOGGER.debug("Logic editor created");
            return comboBox;

        }

    }

}
