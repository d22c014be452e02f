/*
 * Builds a Swing panel that pairs a time-range picker (a combo of TimeSpan choices plus from and
 * to date pickers) with an editable four-column table of filter conditions and Clear and Perform
 * buttons. Callers supply the available fields, each carrying its full lists of logics, operations
 * and values. Each table row is a Field copy holding one chosen entry per list, and the cell
 * editors rebuild their choices by looking up the available field with the same name. Perform,
 * after a confirm dialog, calls the action listeners in order: an internal first listener commits
 * the open cell edit and refreshes the time part before external listeners read dates or rows. A
 * shared flag keeps the time update from re-entering itself while it writes dates.
 */
package biz.evtaro.swing.filter.impl;

import biz.evtaro.swing.datetime.JDateTime;
import biz.evtaro.swing.datetime.Manual;
import biz.evtaro.swing.datetime.TimeSpan;
import biz.evtaro.swing.filter.AdvancedFilter;
import biz.evtaro.swing.filter.TimeFilter;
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
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.BoxLayout;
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
 * The panel itself is the component and serves both filter interfaces, so the time part and the
 * condition table share one enabled state and one listener list.
 */
public class AdvancedTimeFilterImpl
        extends JPanel
        implements AdvancedFilter, TimeFilter
{
    private static final Logger LOGGER = Logger.getLogger(AdvancedTimeFilterImpl.class);
    /**
     * Strings are looked up in the bundle named after AdvancedFilterImpl, not this class; because
     * the lookup is static, a missing bundle or key fails when the class is first loaded.
     */
    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(AdvancedFilterImpl.class
            .getName());
    //  TimeFilter panel components area
    private JPanel timeSidePanel;
    // AdvancedFilter panel components area
    private FilterTableModel filterTableModel;
    private JTable filterTable;
    private JButton performButton;
    private JButton clearButton;
    /**
     * Slot 0 holds the internal listener added in the constructor; removeActionListener and
     * getActionListeners both skip that slot, so callers only ever see and remove their own
     * listeners.
     */
    private List<ActionListener> actionListeners = new LinkedList<ActionListener>();
    /**
     * Available fields, matched to rows by name in getAvailableField; the editors build their
     * choice lists from these, not from the rows.
     */
    private Vector<Field> fields =
                              new Vector<Field>();

    /**
     * A fresh ActionEvent with command "perform" and this panel as source goes to each listener;
     * the only caller is the Perform button after the user confirms.
     */
    private void performActions()
    {
        // Listeners run in list order, so the internal one stops editing and refreshes the time
        // part before any external listener reads the filter.
        for (ActionListener listener : actionListeners)
            listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "perform"));
    }

    /**
     * The time components must exist before the first update() and before layout; colors and
     * tooltips must be ready before the table can render or show its header. Instance field
     * initializers, including fastPopupHider, have already run by this point, so the editors
     * created below can attach it.
     */
    public AdvancedTimeFilterImpl()
    {
        super(new GridBagLayout());
        LOGGER.debug("Constructor");
        performButton = new JButton(RESOURCE.getString("button_Perform"));
        performButton.setToolTipText(RESOURCE.getString("perform_ToolTip"));
        LOGGER.debug("Init time components");
        // Init Time components
        initTimeComponents();
        // No time span has been added yet, so the combo has no selection and this call only sets
        // and clears the update flag.
        update();
        LOGGER.debug("Init AdvancedFilter components");
        // Init AdvancedFilter components
        oddRowColor = new Color(new Integer(RESOURCE.getString("oddRowColor_R")).intValue(),
                                new Integer(RESOURCE.getString("oddRowColor_G")).intValue(),
                                new Integer(RESOURCE.getString("oddRowColor_B")).intValue());
        evenRowColor = new Color(new Integer(RESOURCE.getString("evenRowColor_R")).intValue(),
                                 new Integer(RESOURCE.getString("evenRowColor_G")).intValue(),
                                 new Integer(RESOURCE.getString("evenRowColor_B")).intValue());
        shadowRowColor = new Color(new Integer(RESOURCE.getString("shadowRowColor_R")).intValue(),
                                   new Integer(RESOURCE.getString("shadowRowColor_G")).intValue(),
                                   new Integer(RESOURCE.getString(
                "shadowRowColor_B")).intValue());
        // An empty tooltip string becomes null so the header shows no tooltip for that column; the
        // array is static, so the change is shared by every instance and repeating it is harmless.
        for
                (int i = 0;
                        i < columnToolTips.length; i++)
            if (columnToolTips[i].equals(""))
                columnToolTips[i] = null;
        filterTableModel = new FilterTableModel();
        filterTable = new JTable(filterTableModel)
        {
            public Component prepareRenderer(TableCellRenderer renderer,
                                             int row,
                                             int column)
            {
                Component component = super.prepareRenderer(renderer, row, column);
                // Cells the model locks get the shadow color: the Logic cell of row 0 and every
                // cell of the trailing blank row except Field. Other cells alternate by row, so
                // the Operation cell of row 2 gets the even color and of row 3 the odd one.
                if (!getModel().isCellEditable(row, column))
                    component.setBackground(shadowRowColor);
                else if (row % 2 == 0)
                    component.setBackground(evenRowColor);
                else
                    component.setBackground(oddRowColor);
                return component;
            }

            // JTable calls this while it is being constructed; the header maps the hovered view
            // column to its model index to pick the tooltip, which works here because the static
            // tooltip array is loaded before any instance exists.
            protected JTableHeader createDefaultTableHeader()
            {
                return
                        new JTableHeader(columnModel)
                        {
                            public String getToolTipText(MouseEvent e)
                            {
                                Point p = e.getPoint();
                                int index = columnModel.getColumnIndexAtX(p.x);
                                int realIndex = columnModel.getColumn(index).getModelIndex();
                                return columnToolTips[realIndex];
                            }
                        };
            }
        };
        // With reordering disabled, view column indexes stay equal to the C_ model indexes used
        // throughout.
        filterTable.getTableHeader().setReorderingAllowed(false);
        filterTable.setRowSelectionAllowed(false);
        // The model reports these four classes from getColumnClass, so JTable picks each column's
        // editor by that class.
        filterTable.setDefaultEditor(Logic.class, new LogicEditor());
        filterTable.setDefaultEditor(Field.class, new FieldEditor());
        filterTable.setDefaultEditor(Operation.class, new OperationEditor());
        filterTable.setDefaultEditor(Value.class, new ValueEditor());
        // The adapter keeps the row under the last popup click in its own field, so the Delete and
        // Insert items act on that row.
        MouseAdapter mouseAdapter =
                         new MouseAdapter()
                         {
                             JPopupMenu menu = new JPopupMenu();
                             int row;
                             JMenuItem deleteItem =
                                       new JMenuItem(RESOURCE.getString("popup_Delete"));
                             JMenuItem insertItem =
                                       new JMenuItem(RESOURCE.getString("popup_Insert"));

                             public void mousePressed(MouseEvent event)
                             {
                                 // The popup trigger comes on press on some platforms and on
                                 // release on others, so both events are checked.
                                 if (menu.isPopupTrigger(event))
                                     popup(event);
                             }

                             public void mouseReleased(MouseEvent event)
                             {
                                 if (menu.isPopupTrigger(event))
                                     popup(event);
                             }

                             {
                                 // Instance initializer: wires the two menu items once, when the
                                 // adapter is created.
                                 deleteItem.addActionListener(new ActionListener()
                                 {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                         LOGGER.info("Remove row " + row);
                                         // On the trailing blank row this does nothing, because
                                         // removeRow ignores indexes at or past the data size.
                                         filterTableModel
                                                 .removeRow(row);
                                     }
                                 });
                                 insertItem.addActionListener(new ActionListener()
                                 {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                         LOGGER.info("Insert row " + row);
                                         // On the trailing blank row the index equals the data
                                         // size, so the new row is appended at the end.
                                         filterTableModel
                                                 .insertRowAt(row);
                                     }
                                 });
                                 menu.add(deleteItem);
                                 menu.add(insertItem);
                             }

                             private void popup(MouseEvent event)
                             {
                                 row = filterTable.rowAtPoint(event.getPoint())
                                         ;
                                 // rowAtPoint gives -1 for a click below the last row, and then no
                                 // menu is shown.
                                 if (row < 0)
                                     return;
                                 LOGGER.info("Popup for row = " + row);
                                 menu.show((Component)event.getSource(), event
                                         .getX(), event.getY());
                             }

                         };
        filterTable.addMouseListener(mouseAdapter);
        // Internal listener, always kept at index 0 of the list
        actionListeners.add(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                LOGGER.debug("Stop editing action");
                // Committing the open editor first puts its value into the row before listeners
                // read the selected fields; update() then recomputes the span's dates.
                stopEditing();
                update();
            }
        });
        clearButton = new JButton(RESOURCE.getString("button_Clear"));
        clearButton.setToolTipText(RESOURCE.getString("clear_ToolTip"));
        clearButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                LOGGER.debug("Clear button pressed");
                if (JOptionPane.showConfirmDialog(AdvancedTimeFilterImpl.this,
                                                  new JLabel(RESOURCE.getString(
                        "clear_Confirm_Text")),
                                                  RESOURCE.getString(
                        "clear_Confirm_Title"),
                                                  JOptionPane.YES_NO_OPTION) ==
                    JOptionPane
                            .YES_OPTION)
                {
                    LOGGER.debug("Clear button confirmed");
                    // Editing is stopped while its row still exists, so the open editor commits
                    // and closes before the rows are cleared. Clearing does not notify the action
                    // listeners.
                    stopEditing();
                    filterTableModel.removeAllRows();
                }
            }
        });
        performButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                LOGGER.debug("Perform button pressed");
                if (JOptionPane.showConfirmDialog(AdvancedTimeFilterImpl.this,
                                                  new JLabel(RESOURCE.getString(
                        "perform_Confirm_Text")),
                                                  RESOURCE.getString(
                        "perform_Confirm_Title"),
                                                  JOptionPane.YES_NO_OPTION) ==
                    JOptionPane
                            .YES_OPTION)
                {
                    LOGGER.debug("Perform button confirmed");
                    // Listeners run only on YES; closing or answering NO leaves the filter
                    // untouched.
                    performActions();
                }
            }
        });
        // The time panel sits in column 0 across all three rows; the header and table share
        // columns 1 and 2, and the buttons sit below them.
        add(timeSidePanel, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        // The table is not inside a scroll pane, which is what normally shows a JTable header, so
        // the header is added to the layout as a separate component.
        add(filterTable.getTableHeader(), new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(filterTable, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

        // The Clear cell takes all the spare width and anchors east, so Clear sits just left of
        // Perform at the right edge.
        add(clearButton, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        add(performButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    }

    /**
     * Creates the span combo and both date pickers and stacks them vertically; any action on any
     * of the three reruns update() so the pickers follow the chosen span.
     */
    private void initTimeComponents()
    {

        timeSidePanel = new JPanel();
        jComboBoxTimeSpan = new JComboBox();
        jDateTimeFrom = new JDateTime();
        jDateTimeTo = new JDateTime();

        // The pickers' buttons show only the from and to icons instead of text.
        jDateTimeFrom.getButton().setText("");
        jDateTimeFrom.getButton().setIcon(JDateTime.fromIcon);
        jDateTimeTo.getButton().setText("");
        jDateTimeTo.getButton().setIcon(JDateTime.toIcon);
        timeSidePanel.setLayout(new BoxLayout(timeSidePanel, BoxLayout.Y_AXIS));

        jComboBoxTimeSpan.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
        jDateTimeFrom.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                update();
            }
        });
        jDateTimeTo.addActionListener(
                new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                update();
            }
        });

        // Glue comes first, so any extra height the panel gets lands above the controls.
        timeSidePanel.add(Box.createVerticalGlue());
        timeSidePanel.add(jComboBoxTimeSpan);
        timeSidePanel.add(Box.createVerticalStrut(8));
        timeSidePanel.add(jDateTimeFrom);
        timeSidePanel.add(Box.createVerticalStrut(8));
        timeSidePanel.add(jDateTimeTo);
    }
    /**
     * The pattern is matched against each character of the label on its own, so a mask like
     * "[0-9]" accepts "123" but rejects "12a". An empty label passes, and the pattern is compiled
     * again on every call.
     */
    private boolean checkValue(Value value,
                               String regexp)
    {
        Pattern pattern = Pattern.compile(regexp);
        for (int index = 0; index < value.label.length(); index++)
            if (!pattern.matcher(value.label.subSequence(index, index + 1))
                    .matches())
                return false;
        return true;
    }

    /**
     * The editor may refuse to stop; its result is not checked. The full data-changed event then
     * repaints every row. It also runs whenever an editor combo closes its popup, through
     * fastPopupHider.
     */
    private void stopEditing()
    {
        LOGGER.debug("Stop editing");
        if (filterTable.getCellEditor() != null)
            filterTable.getCellEditor().stopCellEditing();
        filterTableModel.fireTableDataChanged();
    }

    /**
     * Returns the first available field whose name equals the given field's name, or null if none
     * matches; editors use the result for the full choice lists because rows hold only one-entry
     * arrays.
     */
    private Field getAvailableField(Field match)
    {
        for (Field available : fields)
            if (match.name.equals(available.name))
                return available;
        return null;
    }

    /**
     * Builds a new row from an available field: its first logic and operation, and either its
     * first value when values are fixed or an empty Value(-1, "") when the user types one. The
     * avail argument needs at least one logic and one operation, and at least one value when it is
     * not editable. The Logic, Operation and Value objects are shared with the available field,
     * not copied.
     */
    private Field createSelectedField(Field avail)
    {
        Logic logics[] = new Logic[1];
        logics[0] = avail.logics[0];
        Operation operations[] = new Operation[1];
        operations[0] = avail.operations[0];
        Value values[] = new Value[1];
        if (!avail.isEditable)
            values[0] = avail.values[0];
        else
            values[0] = new Value( -1, "");
        return new Field(avail.name,
                         avail.label,
                         logics, operations, values,
                         avail.valueMask);
    }
    /**
     * Appends after the internal listener; the same listener can be added more than once and is
     * then called once per entry.
     */
    public void addActionListener(ActionListener listener)
    {
        LOGGER.info("Add action listener");
        actionListeners.add(listener);
    }
    /**
     * The index must be above 0, so the internal listener cannot be removed; only the first equal
     * entry goes, and a listener that is not found (-1) is ignored.
     */
    public void removeActionListener(ActionListener listener)
    {
        LOGGER.info("Removing action listener");
        int index = actionListeners.indexOf(listener);
        if (index > 0)
        {
            LOGGER.info("Removed!");
            actionListeners.remove(index);
        }
    }
    /**
     * Returns a new array of the external listeners only, skipping slot 0; with just the internal
     * listener present, the array is empty.
     */
    public ActionListener[] getActionListeners()
    {
        LOGGER.info("Get action listeners");
        return (actionListeners.size() > 1) ?
                                  actionListeners
                                          .subList(1, actionListeners.size()).toArray(new ActionListener[0]) :
                                  new
                                  ActionListener[0];
    }
    public void setAvailableFields(Vector<Field> availableFields)
    {
        LOGGER.info("Set available fields [" + availableFields.size() + "]");
        // The vector is cloned, but the Field objects are shared. Selected rows whose field name
        // is no longer available are removed, as in removeAvailableField.
        fields = (Vector<Field>)availableFields.clone();
        filterTableModel.update();
    }
    /**
     * A field already present, by equals, is skipped. The model is not refreshed, since adding a
     * field cannot orphan a row; the field editor picks it up the next time it opens, because it
     * rebuilds its list from fields.
     */
    public void addAvailableField(Field field)
    {
        LOGGER.info("Add available field (name = " + field.name + ", label = " +
                    field.label);
        int index = fields.indexOf(field);
        if (index < 0)
            fields.add(field);
    }
    /**
     * Rows are dropped only when no remaining available field shares their name.
     */
    public void removeAvailableField(Field field)
    {
        LOGGER.info("Add available field (name = " + field.name + ", label = " +
                    field.label);
        fields.remove(field);
        filterTableModel.update();
    }
    /**
     * Returns the model's own vector, not a copy, so changes a caller makes to it change the
     * table's rows without any table event.
     */
    public Vector<Field> getSelectedFields()
    {
        LOGGER.info("Get selected fields");
        return filterTableModel.getSelectedFields();
    }
    /**
     * The model adopts the given vector as-is; its rows are not checked against the available
     * fields until the next setAvailableFields or removeAvailableField.
     */
    public void setSelectedFields(Vector<Field> selected)
    {
        LOGGER.info("Set selected fields [" + selected.size() + "]");
        filterTableModel.setSelectedFields(selected);
    }
    /**
     * Table model over the row Fields; each row holds one chosen logic, operation and value in
     * one-entry arrays, and the table shows one blank row past the data.
     */
    private class FilterTableModel
            extends AbstractTableModel
    {
        private String columnNames[];
        private Vector<Field> data =
                              new Vector<Field>();
        private Class columnClasses[];

        /**
         * Names and classes are indexed by the C_ constants, so their order must match C_LOGIC
         * through C_VALUE.
         */
        public FilterTableModel()
        {
            columnNames = new String[4];
            columnNames[0] = RESOURCE.getString("Column_Logic");
            columnNames[1] = RESOURCE.getString("Column_Field");
            columnNames[2] = RESOURCE.getString("Column_Operation");
            columnNames[3] = RESOURCE.getString("Column_Value");
            columnClasses = new Class[4];
            columnClasses[0] = Logic.class;
            columnClasses[1] = Field.class;
            columnClasses[2] = Operation.class;
            columnClasses[3] = Value.class;
        }

        public void insertRowAt(int row)
        {
            // The new row defaults to the first available field, then the field editor opens with
            // its popup shown so the user picks the real one. With no field available nothing is
            // inserted. The cast relies on FieldEditor returning a JComboBox.
            if (fields.isEmpty())
                return;
            // A row index equal to the data size, from the trailing blank row, appends. The row is
            // added before the editor opens so editCellAt finds a real row.
            data.add(row, createSelectedField(fields.firstElement()));
            fireTableRowsInserted(row, row);
            filterTable.editCellAt(row, C_FIELD);
            ( (JComboBox)filterTable.getEditorComponent()).showPopup();
        }

        /**
         * JTable uses this class to choose the column's default editor, so each column gets the
         * editor registered for its class.
         */
        public Class
                <?> getColumnClass(int columnIndex)
        {
            return columnClasses[columnIndex];
        }

        public int getColumnCount()
        {
            return 4;
        }

        public String getColumnName(int columnIndex)
        {
            return columnNames[columnIndex];
        }

        // One extra empty row at the end is used to add a new field
        public int getRowCount()
        {
            return data.size() + 1;
        }

        /**
         * Real rows only, without the trailing blank row.
         */
        public int getCompleteRowCount()
        {
            return data.size();
        }

        /**
         * Every cell of the trailing blank row shows an empty string; Logic in row 0 comes back
         * null from getLogic, and a column outside 0 to 3 gives null.
         */
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            if (data.size() <= rowIndex)
                return "";
            switch (columnIndex)
            {
                case C_LOGIC:
                    return getLogic(rowIndex);
                case C_FIELD:
                    return getField(rowIndex);
                case C_OPERATION:
                    return getOperation(rowIndex);
                case C_VALUE:
                    return getValue(rowIndex);
            }
            return null;
        }

        /**
         * A null value is dropped; the field editor yields null when no fields are available,
         * since its combo then has no selection. On the trailing blank row only Field may be set,
         * and that appends a new row: with 2 rows, editing Field in row 2 adds data index 2 and
         * the table grows to 4 rows.
         */
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            if (value == null)
                return;
            if (columnIndex < C_LOGIC || columnIndex > C_VALUE)
                return;
            Field row = getRow(rowIndex);
            if (row == null)
            {
                if (columnIndex != C_FIELD)
                    throw new RuntimeException(
                            "AdvancedFilter internal error: setValueAt() was called for new row, but value is not field.");
                addRow(createSelectedField((Field)value));
            }
            else
            {
                // When the edited value equals the cell's current value, nothing changes and no
                // update event fires.
                if (value.equals(getValueAt(rowIndex, columnIndex)))
                    return;
                switch (columnIndex)
                {
                    case C_LOGIC:
                        row.logics[0] = (Logic)value;
                        break;
                    // Changing the field rebuilds the row from the chosen available field instead
                    // of editing it in place, because the new field has its own lists, mask and
                    // editability.
                    case C_FIELD:
                        Field dataField = data.get(rowIndex);
                        Logic oldLogic = dataField.logics[0];
                        Operation oldOperation = dataField.operations[0];
                        Field avail = (Field)value;
                        Logic newLogics[] = new Logic[1];
                        Operation newOperations[] = new Operation[1];
                        Value newValues[] = new Value[1];
                        newLogics[0] = avail.logics[0];
                        newOperations[0] = avail.operations[0];
                        newValues[0] = dataField.values[0];
                        // Keep the old logic and operation if the new field supports them
                        for (Logic logic : avail.logics)
                            if (logic == oldLogic)
                                newLogics[0] = oldLogic;
                        // Logic and operation are compared by identity, so an old choice survives
                        // only if the same object is in the new field's list; otherwise the new
                        // field's first one is used.
                        for (Operation operation : avail.operations)
                            if (operation == oldOperation)
                                newOperations[0] = oldOperation;
                        // The old value is kept only if every character passes the new mask; with
                        // mask "[a-z]", an old value "12" becomes an empty Value(-1, ""). A field
                        // with fixed values then overrides this with its first value.
                        if (!checkValue(newValues[0], avail.valueMask))
                            newValues[0] = new Value( -1, "");
                        if (!avail.isEditable)
                            newValues[0] = avail.values[0];
                        Field field = new Field(avail.name, avail.label,
                                                 newLogics,
                                                 newOperations,
                                                 newValues, avail.valueMask);
                        data.set(rowIndex, field);
                        break;
                    case C_OPERATION:
                        row.operations[0] = (Operation)value;
                        break;
                    case C_VALUE:
                        row.values[0] = (Value)value;
                }
                // The edit changes the row in place, so only that row is reported as updated.
                fireTableRowsUpdated(rowIndex, rowIndex);
            }
        }

        private void addRow(Field field)
        {
            data.add(field);
            // The new row's index is the old data size, which is where the blank row was, so the
            // insert event names that index.
            fireTableRowsInserted(data.size() - 1, data.size() - 1);
        }

        public void removeAllRows()
        {
            int prevSize = data.size();
            data.clear();
            // The delete event spans the old rows, so 3 rows give 0 to 2.
            fireTableRowsDeleted(0, (prevSize > 0) ? prevSize - 1 : 0);
        }

        /**
         * Returns null for the trailing blank row, which setValueAt uses to tell a new row from an
         * edit.
         */
        private Field getRow(int rowIndex)
        {
            if (rowIndex < data.size())
                return data.get(rowIndex);
            else
                return null;
        }

        /**
         * Field is tested first, so the blank row's Field cell stays editable while its other
         * cells are locked. Row 0's Logic cell is locked too, and getLogic shows it empty.
         */
        public boolean isCellEditable(int
                                      rowIndex, int columnIndex)
        {
            if (columnIndex == C_FIELD)
                return true;
            if (rowIndex == 0 && columnIndex == C_LOGIC)
                return false;
            if (data.size() <= rowIndex)
                return false;
            return true;
        }

        /**
         * An index at or past the data size, such as the trailing blank row, is ignored.
         */
        public void removeRow(int rowIndex)
        {
            if (data.size() <= rowIndex)
                return;
            data.remove(rowIndex);
            fireTableRowsDeleted(rowIndex, rowIndex);
        }

        /**
         * Row 0 always reports no logic even though its Field still holds one in logics[0].
         */
        public Logic getLogic(int rowIndex)
        {
            if (rowIndex == 0)
                return null;
            return data.get(rowIndex).logics[0];
        }

        /**
         * These getters index data directly, so callers must pass a real row; getValueAt and the
         * row-0 and blank-row checks in isCellEditable keep the blank row away from them.
         */
        public Field getField(int rowIndex)
        {
            return data.get(rowIndex);
        }

        public Operation getOperation(int rowIndex)
        {
            return data.get(rowIndex).operations[0];
        }

        public Value getValue(int rowIndex)
        {
            return data.get(rowIndex).values[0];
        }

        /**
         * The live vector is returned, so the caller shares the rows with the table.
         */
        public Vector<Field> getSelectedFields()
        {
            return data;
        }

        /**
         * Replaces the row vector with the caller's own vector and redraws everything; the
         * trailing blank row follows its size.
         */
        public void setSelectedFields(Vector<Field> selectedFields)
        {
            data = selectedFields;
            fireTableDataChanged();
        }

        /**
         * Drops rows whose field name has no available match. The i-- keeps the loop on the
         * element that shifted into the gap: for rows A, X, B with X gone, i=1 removes X, steps
         * back to 0 and then checks B at index 1.
         */
        public void update()
        {
            for (int i = 0; i < data.size(); i++)
            {
                Field dataField = data.get(i);
                if (getAvailableField(dataField) == null)
                {
                    data.remove(dataField);
                    i--;
                }
            }
            fireTableDataChanged();
        }
    }

    /**
     * Combo editor for the Logic column; its choices come from the available field matching the
     * row's field name.
     */
    private class LogicEditor
            extends DefaultCellEditor
    {
        /**
         * Field initializers run after super(), so editorComponent already holds the combo passed
         * to the superclass constructor.
         */
        JComboBox comboBox = (JComboBox)editorComponent;

        public LogicEditor()
        {
            super(new JComboBox());
            comboBox.setEditable(false);
            comboBox.addPopupMenuListener(fastPopupHider);
        }

        /**
         * The list is rebuilt on every edit because each row's field offers different logics. The
         * row's current logic stays selected if it is in the list; otherwise, or when the cell
         * holds no Logic, the first entry is selected.
         */
        public Component getTableCellEditorComponent(JTable table,
                Object value,
                boolean
                isSelected, int row, int column)
        {
            Logic currentLogic;
            if (value instanceof Logic)
                currentLogic = (Logic)value;
            else
                currentLogic = (Logic)comboBox.getSelectedItem();
            comboBox.removeAllItems();
            Field dataField = filterTableModel.getField(row);
            Field avail = getAvailableField(dataField);
            for (int i = 0; i < avail.logics.length; i++)
                comboBox.addItem(avail.logics[i]);
            comboBox.setSelectedItem(currentLogic);
            if (comboBox.getSelectedIndex() < 0)
                comboBox.setSelectedIndex(0);
            LOGGER.debug("Logic editor created");
            return comboBox;
        }
    }

    /**
     * Combo editor for the Field column, listing every available field; it is also the editor used
     * to add a row from the trailing blank row.
     */
    private class FieldEditor
            extends DefaultCellEditor
    {
        JComboBox comboBox = (JComboBox)editorComponent;

        public FieldEditor()
        {
            super(new JComboBox());
            comboBox.setEditable(false);
            comboBox.addPopupMenuListener(fastPopupHider);
        }

        public Component getTableCellEditorComponent(JTable table,
                Object value,
                boolean
                isSelected, int row, int column)
        {
            // The cell's Field is swapped for its same-name available field, so the combo can
            // select that list object. The blank row holds a string, so the previous selection is
            // used instead.
            Field currentField;
            if (value instanceof Field)
                currentField = getAvailableField((Field)value);
            else
            {
                currentField = (Field)comboBox.getSelectedItem();
            }
            comboBox.removeAllItems();
            // With no available fields the combo is returned empty, its selection is null, and
            // setValueAt then ignores the result.
            if (fields.size() == 0)
                return comboBox;
            for (Field f : fields)
                comboBox.addItem(f);
            comboBox.setSelectedItem(currentField);
            if (comboBox.getSelectedIndex() < 0)
                comboBox.setSelectedIndex(0);
            LOGGER.debug("Field editor created");
            return comboBox;
        }
    }

    /**
     * Combo editor for the Operation column, built the same way as the logic editor from the
     * matching available field.
     */
    private class OperationEditor
            extends DefaultCellEditor
    {

        private JComboBox comboBox = (JComboBox)editorComponent;

        public OperationEditor()
        {
            super(new JComboBox());
            comboBox.setEditable(false);
            comboBox.addPopupMenuListener(fastPopupHider);
        }

        public Component getTableCellEditorComponent(JTable table,
                Object value,
                boolean
                isSelected, int row, int column)
        {
            Operation currentOperation;
            if (value instanceof Operation)
                currentOperation = (Operation)value;
            else
                currentOperation = (Operation)comboBox.getSelectedItem();
            comboBox.removeAllItems();
            Field dataField = filterTableModel.getField(row);
            Field avail = getAvailableField(dataField);
            for (Operation o : avail.operations)
                comboBox.addItem(o);
            comboBox.setSelectedItem(currentOperation);
            if (comboBox.getSelectedIndex() < 0)
                comboBox.setSelectedIndex(0);
            LOGGER.debug("Operation editor created");
            return comboBox;
        }
    }

    /**
     * Value editor with two components: a plain text field when the available field lists no
     * values, and a combo otherwise, which can be typed into when the field is editable. isCombo
     * records which component getCellEditorValue must read.
     */
    private class ValueEditor
            extends AbstractCellEditor
            implements TableCellEditor
    {
        private JTextField textField;
        private JComboBox comboBox;
        private MaskedDocumentFilter valueFilter;
        private boolean isCombo =
                        false;

        public ValueEditor()
        {
            comboBox = new JComboBox();
            textField = new JTextField();
            // One mask filter instance serves both the text field and the combo's editor; its mask
            // is reset from the field's valueMask each time an editor opens.
            valueFilter =
                    new MaskedDocumentFilter();
            ((AbstractDocument)((JTextField)comboBox.getEditor().
                                getEditorComponent()).getDocument())
                    .setDocumentFilter(valueFilter);
            ((JTextField)comboBox.getEditor().getEditorComponent()).
                    addActionListener(new ActionListener()
                    {
                        // Enter in the combo's text editor makes the typed text the selection and
                        // ends editing at once, so the typed text is committed.
                        public void actionPerformed(ActionEvent e)
                        {
                            comboBox
                                    .setSelectedItem(comboBox.getEditor()
                                    .getItem());
                            stopCellEditing();
                        }
                    });
            comboBox.addPopupMenuListener(fastPopupHider);
            ((AbstractDocument)textField.getDocument()).setDocumentFilter(
                    valueFilter);
        }

        public Component getTableCellEditorComponent(JTable table,
                Object value,
                boolean
                isSelected, int row, int column)
        {
            // A null value is shown as an empty string.
            if (value == null)
                value = new String();
            Field dataField = filterTableModel.getField(row);
            Field avail = getAvailableField(dataField);
            valueFilter.setMaskPattern(avail.valueMask);
            LOGGER.debug("Value editor created");
            if (avail.values.length == 0)
            {
                textField.setText(value.toString());
                isCombo = false;
                return textField;
            }
            comboBox.removeAllItems();
            for (Value availValue : avail.values)
                comboBox.addItem(availValue);
            // Editability follows the available field, so fixed-value fields only allow picking
            // from the list.
            comboBox.setEditable(avail.isEditable);
            comboBox.setSelectedItem(value);
            isCombo = true;
            return comboBox;
        }

        /**
         * For an editable combo the typed text is matched against each item's label, so typing an
         * existing label returns that Value object: with items "Low" and "High", typing "High"
         * returns the High value, while "Mid" gives a new Value(-1, "Mid"). Text typed in the
         * plain text field always gives a new Value(-1, text).
         */
        public Value getCellEditorValue()
        {
            if (isCombo)
            {
                if (comboBox.isEditable())
                {
                    String text = comboBox.getEditor().getItem().toString();
                    for
                            (int i = 0;
                                    i < comboBox.getItemCount(); i++)
                        if (comboBox.getItemAt(i).toString().equals(text))
                            return (Value)comboBox.getItemAt(i);
                    return new Value( -1, text);
                }
                else
                    return (Value)comboBox.getSelectedItem();
            }
            return new Value( -1, textField.getText());
        }

    }

    /**
     * Column indexes in model order; they must match the order of columnNames and columnClasses in
     * FilterTableModel.
     */
    private static final int C_LOGIC = 0;
    private static final
            int C_FIELD = 1;
    private static final int C_OPERATION = 2;
    private static final int C_VALUE = 3;
    /**
     * Loaded from the bundle in the constructor, before the table first renders.
     */
    private Color oddRowColor, evenRowColor, shadowRowColor;
    /**
     * Loaded once when the class initializes; the header looks entries up by model column index,
     * and empty ones are set to null by the constructor.
     */
    private static final String[] columnToolTips =
            {
            RESOURCE.getString("logic_ToolTip"),
            RESOURCE.getString("field_ToolTip"),
            RESOURCE.getString("operation_ToolTip"),
            RESOURCE.getString("value_ToolTip")
    };
    /**
     * When a combo's popup closes, whether an item was picked or it was dismissed, editing stops
     * at once, so the choice is committed without clicking elsewhere. It is created by a field
     * initializer, so it exists before the constructor builds the editors that attach it.
     */
    private PopupMenuListener fastPopupHider =
                              new PopupMenuListener()
                              {
                                  public void popupMenuCanceled(PopupMenuEvent
                        e)
                                  {
                                  }

                                  public void popupMenuWillBecomeInvisible(
                        PopupMenuEvent e)
                                  {
                                      stopEditing();
                                  }

                                  public void popupMenuWillBecomeVisible(
                        PopupMenuEvent e)
                                  {
                                  }

                              };

    private JComboBox jComboBoxTimeSpan;
    private JDateTime jDateTimeFrom;
    private JDateTime jDateTimeTo;
    /**
     * The Manual span recorded by addTimeSpan; setDate cannot work until one is added.
     */
    private Manual manualItem = null;
    /**
     * Re-entry guard for update().
     */
    private boolean updating_ = false;

    /**
     * Both dates are computed from the pickers' current values before either is written, so to is
     * based on the original from date. Only dates the span does not let the user edit are
     * overwritten, and each picker is enabled only when the panel is enabled and the span allows
     * it. If writing a date fires a picker's listeners, the nested update() returns at once
     * because of the flag instead of recursing.
     */
    private void update()
    {

        LOGGER.debug("Time part update()");
        if (updating_)
        {
            return;
        }
        updating_ = true;

        TimeSpan timeSpan = (TimeSpan) jComboBoxTimeSpan.getSelectedItem();
        // With no span selected, as before any addTimeSpan, the pickers are left as they are.
        if (timeSpan != null )
        {

            Date from = timeSpan.from(jDateTimeFrom.getDate(), jDateTimeTo.getDate());
            Date to = timeSpan.to(jDateTimeFrom.getDate(), jDateTimeTo.getDate());
            if (! timeSpan.fromEnabled())
                jDateTimeFrom.setDate(from);
            if (! timeSpan.toEnabled())
                jDateTimeTo.setDate(to);


            jDateTimeFrom.setEnabled(isEnabled() && timeSpan.fromEnabled());
            jDateTimeTo.setEnabled(isEnabled() && timeSpan.toEnabled());

        }

        updating_ = false;
    }

    /**
     * Besides the panel itself, only the span combo and the two pickers follow this flag; the
     * table and buttons keep their own state. With no span selected, both pickers simply take the
     * flag.
     */
    public void setEnabled(boolean enabled)
    {
        LOGGER.debug("Time part setEnabled()");
        super.setEnabled(enabled);
        jComboBoxTimeSpan.setEnabled(enabled);
        TimeSpan timespan = (TimeSpan) jComboBoxTimeSpan.getSelectedItem();
        if (null != timespan)
        {
            jDateTimeFrom.setEnabled(enabled && timespan.fromEnabled());
            jDateTimeTo.setEnabled(enabled && timespan.toEnabled());
        }
        else
        {
            jDateTimeFrom.setEnabled(enabled);
            jDateTimeTo.setEnabled(enabled);
        }
    }

    /**
     * The first span added to the empty combo becomes its selection. update() runs right after, so
     * the pickers follow that span at once. Only the last Manual span added is remembered.
     */
    public void addTimeSpan(TimeSpan timeSpan)
    {
        LOGGER.info("Time part addTimeSpan()");
        jComboBoxTimeSpan.addItem(timeSpan);
        this.update();
        if (timeSpan instanceof Manual)
        {
            manualItem = (Manual) timeSpan;
        }
    }

    /**
     * The Manual span is selected before the dates are written, so any update that selection
     * triggers runs before the requested dates are set. Throws IllegalStateException until a
     * Manual span has been added.
     */
    public void setDate(Date from, Date to)
    {
        LOGGER.info("Time part setDate()");
        if (manualItem == null)
        {
            throw new IllegalStateException(
                    "TimeFilterImpl: Manual item is not added by addTimeSpan(...)");
        }
        jComboBoxTimeSpan.setSelectedItem(manualItem);
        jDateTimeFrom.setDate(from);
        jDateTimeTo.setDate(to);
    }

    /**
     * Read straight from the picker, so the date is only as current as the last update(), which
     * the internal Perform listener runs before external listeners.
     */
    public Date getBeginDate()
    {
        return jDateTimeFrom.getDate();
    }

    /**
     * Same as getBeginDate, for the end picker.
     */
    public Date getEndDate()
    {
        return jDateTimeTo.getDate();
    }
}
