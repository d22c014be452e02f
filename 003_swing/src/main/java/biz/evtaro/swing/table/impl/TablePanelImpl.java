package biz.evtaro.swing.table.impl;

import biz.evtaro.control.storage.Settings;
import biz.evtaro.control.storage.Storage;
import biz.evtaro.control.storage.impl.StorageImpl;
import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.swing.table.RecordStatus;
import biz.evtaro.swing.table.TablePanel;
import biz.evtaro.swing.table.TablePanelListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Default implementation of the <code>TablePanel</code> interface
 */
public class TablePanelImpl extends JPanel implements TablePanel
{

  /** Resource bundle */
  private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(TablePanelImpl.class.getName());

  private String         stringNew = "";

  private String         stringNew0 = "";

  private String         tableName;

  /**
   * Panel's mouse listener is used for right click popup menu
   */
  private PanelMouseListener             panelMouseListener = new PanelMouseListener();

  /** Table column sorting enabled flag, default is <code>true</code> */
  boolean                                isSortable = true;

  /** Columns choice menu enabled flag, default is <code>true</code> */
  boolean                                isColumnsMenuEnabled = true;

  /** Table content modification enabled flag, default is <code>false</code> */
  boolean                                isEditable = false;

  /** Adding new rows enabled flag, default is <code>false</code> */
  boolean                                isAppendable = false;

  /** Table column configuration stored and loaded flag, default is <code>false</code> */
  boolean                                tableSettingsUsed = false;

  /** Column choice menu */
  JMenu                                  menuColumns;

  /** Data source */
  Storage                                storage = StorageImpl.getInstance();

  /** Main table control */
  private JTable                         mainTable;

  /** Summary data table */
  JTableHeader                           tableSummary;

  /** Application specific actions */
  TablePanelListener                     listener;

  /** Scrollpane for main table */
  private JScrollPane                    scrollPane = null;

  /** Summary content */
  private Map<String,Object>             summaryData;

  /** Common cell editor for all columns */
  private DefaultCellEditor              normalCellEditor = new DefaultCellEditorEx(new JTextField());

  /** Specific cell editors list */
  private Map<String,TableCellEditor>    cellEditors      = new HashMap();

  /** Specific common cell renderers list */
  private Map<String,TableCellRenderer>  cellRenderers    = new HashMap();

  /** Specific summary cell renderers list */
  private Map<String,TableCellRenderer>  summaryRenderers = new HashMap();

  /** Sorting arrow up icon */
  private static final Icon               upIcon   = new ImageIcon(TableHeaderCellRenderer.class.getResource("up.png"));

  /** Sorting arrow down icon */
  private static final Icon               downIcon = new ImageIcon(TableHeaderCellRenderer.class.getResource("down.png"));

  /** Empty row icon */
  private Icon                            iconEmpty        = new ImageIcon(new BufferedImage(20,20,BufferedImage.TYPE_4BYTE_ABGR));

  /** Row icon for new record */
  private Icon                            iconNewItem      = new ImageIcon(TableHeaderCellRenderer.class.getResource("NewBCard.png"));

  /** Row icon for modified record */
  private Icon                            iconEditItem     = new ImageIcon(TableHeaderCellRenderer.class.getResource("EditBCard.png"));

  /** Row icon for record being edited */
  private Icon                            iconEditing      = new ImageIcon(TableHeaderCellRenderer.class.getResource("Hourglass.png"));

  /** Row icon for deleted record */
  private Icon                            iconDeleted      = new ImageIcon(TableHeaderCellRenderer.class.getResource("DelBCard.png"));

  /**
   * Sets the labels shown in the first column of the appended empty row.
   * @param regular the label used when the table has other rows
   * @param first the label used when the appended row is the only one
   */
  public void setAppendLabels(String regular, String first)
  {
    stringNew = regular;
    stringNew0 = first;
  }

  /**
   * Method to define summary cell renderer for a specified <code>columnId</code>. The <code>TablePanelImpl</code> algorithms detects if summary visible
   * and draws the specified renderer. This method can be useful to draw special tooltips or some with another clue.
   * @param columnId the column id
   * @param renderer the summary cell renderer. if <code>null</code> default renderer be set.
   */
  public void setSummaryRenderer(String columnId,TableCellRenderer renderer)
  {
    summaryRenderers.put(columnId,renderer);
  }

  /**
   * Never returns null; the array is empty when there is no listener or no items.
   */
  JMenuItem [] getTableContextMenuItems()
  {
    if (null == listener)
      return new JMenuItem[0];

    JMenuItem [] res = listener.getTableContextMenuItems(getSelectedTableRows());
    if (null == res)
      return new JMenuItem[0];

    return res;
  }

  /** Updates table columns cell editors */
  private void updateCellEditors()
  {
    for (int i = 0, j = mainTable.getColumnCount();
         i < j;
         i++)
    {
      String columnId = getTableModel().getColumnId(mainTable.getColumnName(i));
      // The column id comes from the header name. Columns without their own editor share one text
      // editor.
      TableCellEditor cellEditor = cellEditors.containsKey(columnId) ? cellEditors.get(columnId) : normalCellEditor;
      mainTable.getColumnModel().getColumn(i).setCellEditor(cellEditor);
      tableSummary.getColumnModel().getColumn(i).setCellEditor(cellEditor);
    }
  }

  /** Updates table columns cell renderers */
  private void updateCellRenderers()
  {
    for (int i = 0, j = mainTable.getColumnCount();
         i < j;
         i++)
    {
      String columnId = getTableModel().getColumnId(mainTable.getColumnName(i));
      // Columns without their own renderer each get a new InternalTableCellRenderer.
      TableCellRenderer cellRenderer = cellRenderers.containsKey(columnId) ? cellRenderers.get(columnId) : new InternalTableCellRenderer();
      mainTable.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
      tableSummary.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
    }
  }

  /** 
   * Sets specific cell editor for a column in the table panel. This editor is
   * used only for one column and replace the normal cell editor. 
   * @param columnId the columnId name that editor applies 
   * @param cellEditor the specialized cell editor or null to unbound
   */
  public void setCellEditor(String columnId,TableCellEditor cellEditor)
  {
    if (null == cellEditor)
      cellEditors.remove(columnId);
    else
      cellEditors.put(columnId,cellEditor);
    updateCellEditors();
  }

  /** 
   * Sets specific cell renderer for a column in the table panel. This renderer is
   * used only for one column and replace the normal cell renderer. 
   * @param columnId the columnId name that renderer applies 
   * @param cellRenderer the specialized cell renderer or null to unbound
   */
  public void setCellRenderer(String columnId,TableCellRenderer cellRenderer)
  {
    if (null == cellRenderer)
      cellRenderers.remove(columnId);
    else
      cellRenderers.put(columnId,cellRenderer);
    updateCellRenderers();
  }
  
  /**
   * Event generated if a row double clicked; the listener gets the first selected row, or null if none is selected.
   */
  void performTableRowDoubleClicked()
  {
    if (isEnabled() && null != listener)
    {
      // The listener gets the first selected row in table order.
      Map [] rows = getSelectedTableRows();
      if (rows.length == 0)
        listener.performTableRowDoubleClicked(null);
      else
        listener.performTableRowDoubleClicked(rows[0]);
    }
  }

  /**
   * Event generated if any table rows selection changed.
   */
  void performSelectionChanged()
  {
    if (null != listener)
      listener.performSelectionChanged(getSelectedTableRows());
  }


  /**
   * Event generated if table row modified (added or changedd)
   */
  void performRowModified(Map<String,Object> row)
  {
    if (null != listener)
      listener.performRowModified(row);
  }

  /**
   * Event generated if table column visibility changed
   */
  void performColumnVisibilityChanged(String columnId, boolean visible)
  {
    if (null != listener)
      listener.performColumnVisibilityChanged(columnId, visible);
  }




  /** Returns array of all selected table rows records */
  public Map<String,Object> [] getSelectedTableRows()
  {
    // Rows without a record, such as an append row not yet edited, are left out, so the result can
    // be shorter than the selection.
    int [] rows = mainTable.getSelectedRows();
    Vector vRows = new Vector();
    for (int i = 0;
         i < rows.length;
         i++)
    {
      Map row = getTableModel().getRow(rows[i]);
      if (null != row)
        vRows.add(row);
    }
    Map [] res = new Map[vRows.size()];
    for (int i = 0;
         i < res.length;
         i ++)
      res[i] = (Map) vRows.get(i);
    return res;
  }

  /**
   * Basic constructor, creates table panel control with empty name and internal scrollpane
   */
  public TablePanelImpl()
  {
    this("", true);
  }

  /**
   * Constructor creates table panel with all custom names
   * @param name the table name used to load/store column settings
   * @param hasScrollbar if <code>true</code> the internal scrollpane used, otherwise it suppressed.
   */
  public TablePanelImpl(String name, boolean hasScrollbar)
  {
    tableName = name;
    mainTable = new JTable(new TrackingMapTableModel())
    {
      protected JTableHeader createDefaultTableHeader()
      {
        return new JTableHeader(columnModel)
        {
          // Shows the full header text, which a narrow column may cut off.
          public String getToolTipText(MouseEvent e)
          {
            Point p = e.getPoint();
            int index = columnModel.getColumnIndexAtX(p.x);
            // No column lies under the pointer, e.g. in a table without columns.
            if (index < 0)
              return null;
            TableColumn column = columnModel.getColumn(index);
            return column.getHeaderValue().toString();
          }
        };
      }
      // Editing starts only when the edited row is the single selected row, so a click inside a
      // multi-row selection opens no editor. Passing null instead of the event means a
      // DefaultCellEditor skips its click-count check.
      public boolean editCellAt(int row, int column, EventObject e)
      {
        boolean result = false;
        int[] selectedRows = getSelectedRows();
        if (1 == selectedRows.length && selectedRows[0] == row)
           result = super.editCellAt(row, column, null);
        return result;
      }
      public TableCellEditor getCellEditor(int row, int column)
      {
        TableCellEditor res = null;
        if (getTableModel().getRow(row) != null)
        {
          // A row may carry its own editors in "X-EDITORS", keyed by column id. Such an editor
          // takes precedence over the column editor and is returned as it is, without the row
          // colouring applied below.
          Map editors = (Map)getTableModel().getRow(row).get("X-EDITORS");
          if (null != editors)
          {
            res = (TableCellEditor)editors.get(getTableModel().getColumnId(column));
            if (null != res)
              return res;
          }
        }
        if (null == res)
          res = super.getCellEditor(row, column);
        final TableCellEditor delegate = res;
        // The wrapper only restyles a checkbox editor, so it keeps the row's selection or stripe
        // colours while editing. Every other call goes straight to the delegate.
        return new TableCellEditor()
               {
                 public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
                 {
                   Component result = delegate.getTableCellEditorComponent(table, value, isSelected, row, column);
                   if (null != result)
                   {
                     if (result instanceof JCheckBox)
                     {
                       if (isSelected)
                       {
                         result.setForeground(table.getSelectionForeground());
                         result.setBackground(table.getSelectionBackground());
                       }
                       else
                       {
                         Object color = ((MapTableModel)table.getModel()).getRow(row) != null ? ((MapTableModel)table.getModel()).getRow(row).get("X-COLOR") : null;
                         if (null == color)
                           result.setBackground((row % 2 == 1) ? new Color(0xF2,0xF2,0xDC) : ((Component)table).getBackground());
                         else
                         {
                           Color rowColor = (Color)color;
                           // Even rows use the row's "X-COLOR" made 5% lighter, and odd rows use
                           // the colour as given. Each channel is capped at 255, so (200, 100,
                           // 250) becomes (210, 105, 255).
                           rowColor = new Color(Math.min(255,(int)(1.05*rowColor.getRed())),
                                                Math.min(255,(int)(1.05*rowColor.getGreen())),
                                                Math.min(255,(int)(1.05*rowColor.getBlue())));
                           result.setBackground((row % 2 == 1) ? (Color)color : rowColor);
                         }
                       }
                     }
                   }
                   return result;
                 }
                 public void addCellEditorListener(CellEditorListener l)
                 {
                   delegate.addCellEditorListener(l);
                 }
                 public void cancelCellEditing()
                 {
                   delegate.cancelCellEditing();
                 }
                 public Object getCellEditorValue()
                 {
                   return delegate.getCellEditorValue();
                 }
                 public boolean isCellEditable(EventObject anEvent)
                 {
                   return delegate.isCellEditable(anEvent);
                 }
                 public void removeCellEditorListener(CellEditorListener l)
                 {
                   delegate.removeCellEditorListener(l);
                 }
                 public boolean shouldSelectCell(EventObject anEvent)
                 {
                   return delegate.shouldSelectCell(anEvent);
                 }
                 public boolean stopCellEditing()
                 {
                   return delegate.stopCellEditing();
                 }
               };
      }
      public TableCellRenderer getCellRenderer(int row, int column)
      {
        TableCellRenderer base = super.getCellRenderer(row, column);
        return new DefaultTableCellRenderer()
        {
          // Wraps whatever renderer the column or type resolves to, so striping and selection
          // colours apply to custom renderers too.
          public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
          {
            Component result = base.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (null == result)
              result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Unselected cells get the table foreground and striped background. Selected cells
            // then take the selection colours instead.
            if (!isSelected)
            {
              result.setForeground(table.getForeground());
              Object color = ((MapTableModel)table.getModel()).getRow(row) != null ? ((MapTableModel)table.getModel()).getRow(row).get("X-COLOR") : null;
              // Without "X-COLOR", odd rows get a fixed light stripe and even rows the table
              // background.
              if (null == color)
                result.setBackground((row % 2 == 1) ? new Color(0xF2,0xF2,0xDC) : table.getBackground());
              else
              {
                Color rowColor = (Color)color;
                // Same 5% lightening and cap as in the editor wrapper.
                rowColor = new Color(Math.min(255,(int)(1.05*rowColor.getRed())),
                                     Math.min(255,(int)(1.05*rowColor.getGreen())),
                                     Math.min(255,(int)(1.05*rowColor.getBlue())));
                result.setBackground((row % 2 == 1) ? (Color)color : rowColor);
              }
            }
            if (isSelected)
            {
              result.setForeground(table.getSelectionForeground());
              result.setBackground(table.getSelectionBackground());
            }
            return result;
          }
        };
      }
    };
    mainTable.addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent evt)
      {
        // After a resize the selected row is scrolled back into view.
        int iRow = mainTable.getSelectedRow();
        Rectangle r = mainTable.getCellRect(iRow, 0, true);
        mainTable.scrollRectToVisible(r);
      }
    });
    mainTable.getTableHeader().setDefaultRenderer(new TableHeaderCellRenderer());
    mainTable.setDefaultRenderer(Object.class, new InternalTableCellRenderer());
    mainTable.getTableHeader().addMouseListener(new TableHeaderMouseListener());
    mainTable.getTableHeader().addMouseListener(panelMouseListener);
    mainTable.getSelectionModel().addListSelectionListener(new TableSelectionListener());
    mainTable.addMouseListener(new TableMouseListener());
    mainTable.addMouseListener(panelMouseListener);
    mainTable.addKeyListener(new KeyListener()
    {
      public void keyTyped(KeyEvent keyEvent)
      {
      }
      public void keyPressed(KeyEvent keyEvent)
      {
        // Enter acts like a double click, except while a cell editor is active, where Enter
        // belongs to the editor.
        if (!mainTable.isEditing() && KeyEvent.VK_ENTER == keyEvent.getKeyCode())
          performTableRowDoubleClicked();
      }
      public void keyReleased(KeyEvent keyEvent)
      {
      }
    });
    // Typing into a cell starts editing and moves keyboard focus into the editor component.
    mainTable.setSurrendersFocusOnKeystroke(true);
    JPanel tablePanel = new JPanel(new BorderLayout());
    if (hasScrollbar)
    {
      scrollPane = new JScrollPane(mainTable);
      scrollPane.addMouseListener(panelMouseListener);
      tablePanel.add(scrollPane,BorderLayout.CENTER);
    }
    else
    {
      // Without a scroll pane the JTable does not place its own header, so the header is added
      // above the table here.
      tablePanel.setBorder(new EtchedBorder());
      tablePanel.add(mainTable,BorderLayout.CENTER);
      tablePanel.add(mainTable.getTableHeader(),BorderLayout.NORTH);
    }
    menuColumns = new JMenu(RESOURCE.getString("menu_Columns"));
    mainTable.getColumnModel().addColumnModelListener(new TableColumnModelListener()
    {
      public void columnAdded(TableColumnModelEvent evt)
      {
        update();
      }
      public void columnRemoved(TableColumnModelEvent evt)
      {
        update();
      }
      public void columnMoved(TableColumnModelEvent evt)
      {
        update();
      }
      public void columnMarginChanged(ChangeEvent e)
      {
        update();
      }
      public void columnSelectionChanged(ListSelectionEvent e)
      {
      }
      private void update()
      {
        // Column changes are saved only after applyTableSettings has run, so column setup done
        // before that does not overwrite a stored layout. Every add, remove, move and width change
        // commits to storage.
        if (!tableSettingsUsed)
          return;
        TableSettings tableSettings = null;
        // The first record with this name is reused, otherwise one is created, so there is one
        // record per table name.
        Iterator i = storage.select(TableSettings.class, "tableName='" + tableName + "'");
        if (i.hasNext())
          tableSettings = (TableSettings)i.next();
        if (null == tableSettings)
        {
          tableSettings = new TableSettings();
          tableSettings.tableName = tableName;
          storage.add(tableSettings);
        }
        tableSettings.init(mainTable);
        tableSettings.modify();
        storage.commit();
      }
    });

    mainTable.getModel().addTableModelListener(new TableModelListener(){
      public void tableChanged(TableModelEvent evt)
      {
        // The summary bar is turned on once the model reports summary columns, and it stays
        // visible after that. It is repainted so that it shows the sums of the rows now shown.
        tableSummary.setVisible(tableSummary.isVisible() || getTableModel().summaryColumns.size()>0);
        tableSummary.repaint();
      }
    });
    
    // The summary bar is a second header sharing the table's column model, so its cells follow
    // column widths and order.
    tableSummary = new JTableHeader(mainTable.getColumnModel());
    tableSummary.setVisible(false);
    tableSummary.setPreferredSize(new Dimension(10,20));
    tableSummary.setBorder(new EtchedBorder());
    tableSummary.setDefaultRenderer(new DefaultTableCellRenderer()
    {
      public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
        String columnId = ((MapTableModel)mainTable.getModel()).getColumnId(mainTable.getColumnName(column));
        // The model's sums of its summary columns join the values put through putSummary.
        if (null == summaryData)
          summaryData = new HashMap<String,Object>();
        summaryData.putAll(((MapTableModel)mainTable.getModel()).getSummary());

        TableCellRenderer cellRenderer;
        // When no renderer is registered for the column, this header renderer shows the summary
        // value itself.
        if (null == (cellRenderer=summaryRenderers.get(columnId)))
        {
          setBorder(UIManager.getBorder("TableHeader.cellBorder"));
          setValue(summaryData.get(columnId));
          return this;
        }
        // A registered summary renderer gets the main table and the summary value, and its
        // component is given the "Button.background" UI colour.
        Component comp  = cellRenderer.getTableCellRendererComponent(mainTable,summaryData.get(columnId),isSelected,hasFocus,row,column);
        comp.setBackground(UIManager.getColor("Button.background"));
        return comp;
      }
    });
    tablePanel.add(tableSummary,BorderLayout.SOUTH);
    
    setLayout(new BorderLayout());
    add(tablePanel, BorderLayout.CENTER);
  }

  /** Returns summary data */
  public Object getSummary(String columnId)
  {
    if (null == summaryData)
      summaryData = new HashMap<String,Object>();
    return summaryData.get(columnId);
  }

  /** Sets summary data */
  public void putSummary(String columnId,Object data)
  {
    // Any call shows the summary bar, even one with null data.
    tableSummary.setVisible(true);
    if (null == summaryData)
      summaryData = new HashMap<String,Object>();
    // A null value removes the column's entry, so its summary cell shows blank.
    if (data != null)
      summaryData.put(columnId,data);
    else
      summaryData.remove(columnId);
    tableSummary.repaint();
  }

  /**
   * Reads table column settings from database. Table columns configuration calculated by table's name.
   * Table configuration remembers table column sizes, order an visibility. If configuration for this
   *  table already previously stored, then it applies, otherwise new configuration created and stored in the future.
   * Because table columns configuration stored in one-to-one relationship  with name that`s why it can be remembered
   * only by one instance of TablePanelImpl class. Other instances with the same name do not remember their
   * column configuration.
   */
  public void applyTableSettings()
  {
    // Only the first stored record is applied. The flag is set after initTable, so the column
    // changes made while restoring are not written back. It is also set when nothing was stored,
    // so the first later change creates a record.
    for (Iterator i = storage.select(TableSettings.class, "tableName='" + tableName + "'");
         i.hasNext();)
    {
      TableSettings tableSettings = (TableSettings)i.next();
      tableSettings.initTable(mainTable);
      tableSettingsUsed = true;
      // Column ids are looked up again by name once the visible set is restored, so per-column
      // editors and renderers are attached to the current columns.
      updateCellEditors();
      updateCellRenderers();
      return;
    }
    tableSettingsUsed = true;
  }

  /**
   * Returns control table model cast as <code>MapTableModel</code>.
   * @return the table model
   */
  public MapTableModel getTableModel()
  {
    return (MapTableModel)mainTable.getModel();
  }

  /**
   * Returns control minimum size. There are a difference between tables with scrolling or not control.
   * If table has scrolling, then minimum height is four rows.
   * @return the minimum dimenstion size
   */
  public Dimension getMinimumSize()
  {
    Dimension size = mainTable.getMinimumSize();
    // Without a scroll pane, the height covers all rows, the header, 4 pixels and a visible
    // summary bar. With one, it is four rows plus 2 pixels, so 66 for a row height of 16.
    if (null == scrollPane)
      size.height = mainTable.getPreferredSize().height+mainTable.getTableHeader().getPreferredSize().height+4+(tableSummary.isVisible() ? tableSummary.getPreferredSize().height :0);
    else
      size.height = mainTable.getRowHeight()*4+2;
    return size;
  }

  /**
   * Returns control preferred size. Same as minimum size.
   * @return the minimum dimenstion size
   */
  public Dimension getPreferredSize()
  {
    // Preferred size equals minimum size, so a layout that uses preferred size gives a scrolling
    // table four rows.
    return getMinimumSize();
  }

  /**
   * Sets the listener invoked when container actions occur.
   * @param listener the listener to this object
   */
  public void setTablePanelListener(TablePanelListener listener)
  {
    this.listener = listener;
  }

  /**
   * Sets table model. Recall that table models as always MapTableModell based.
   * @param model the MapTableModel model to init the table
   */
  public void setTableModel(MapTableModel model)
  {
    // The edit tracking and append-row counting of TrackingMapTableModel stay with the model
    // created in the constructor, and so does the summary listener added there. A model set here
    // has neither.
    mainTable.setModel(model);
  }

  /**
   * Sets column sorting enable to this container. Initially is <code>true</code>.
   * @param sortable if <code>false</code> sorting is disabled
   */
  public void setSortingEnabled(boolean sortable)
  {
    isSortable = sortable;
  }

  /**
   * Returns column sorting enable state of this container. Initially is <code>true</code>.
   * @return <code>true</code> if sorting enabled, otherwise <code>false</code>
   */
  public boolean isSortingEnabled()
  {
    return isSortable;
  }

  /**
   * Sets table column choice mene enabled or disabled. Initially is <code>true</code>.
   * @param enabled if <code>true</code> choice menu appears, otherwise it suppressed
   */
  public void setColumnsMenuEnabled(boolean enabled)
  {
    isColumnsMenuEnabled = enabled;
  }

  /**
   * Sets table content editable or not
   * @param editable if true, then container content can be modified by user
   */
  public void setEditable(boolean editable)
  {
    isEditable = editable;
    // Editing also switches appending, so call setAppendable afterwards to have one without the
    // other.
    isAppendable = editable;
    getTableModel().setEditable(editable);
  }

  /**
   * Returns table  editing enabled state. Initially is <code>false</code>.
   * @return <code>true</code> if the content can modified, otherwise <code>false</code>
   */
  public boolean isEditable()
  {
    return isEditable;
  }

  /**
   * Sets ability to append rows at the end of table.
   * @param appendable if <code>true</code> the user can append and edit new records, otherwise - disallowed
   */
  public void setAppendable(boolean appendable)
  {
    isAppendable = appendable;
  }

  /**
   * Returns row appending allowed state. Initially is <code>false</code>
   * @return <code>true</code> if user can append and edit new record, otherwise <code>false</code>
   */
  public boolean isAppendable()
  {
    return isAppendable;
  }

  /**
   * Changes default cell editors for type. It can be used after table reconfiguration
   * @param type the class of object for which editor changes
   * @param cellEditor the table cell editor
   */
  public void setDefaultCellEditor(Class type,TableCellEditor cellEditor)
  {
    mainTable.setDefaultEditor(type, cellEditor);
  }

  /**
   * Changes default cell renderers for type
   * @param type the class of object for which editor changes
   * @param cellRenderer the table cell renderer
   */
  public void setDefaultRenderer(Class type,InternalTableCellRenderer cellRenderer)
  {
    mainTable.setDefaultRenderer(type, cellRenderer);
  }

  /**
   * Returns internal main table control. Internal table appriopriate JTable control.
   * @return the table
   */
  public JTable getTable()
  {
    return mainTable;
  }

  /**
   * Sets enabled state to this a control. If control disabled, then it cannot accept user events.
   * @param isEnabled the enabled flag
   */
  public void setEnabled(boolean isEnabled)
  {
    // Enabled state is kept on the inner table, header and summary bar, not on the panel. The
    // listeners here check it through isEnabled, which reads the table.
    mainTable.setEnabled(isEnabled);
    mainTable.getTableHeader().setEnabled(isEnabled);
    tableSummary.setEnabled(isEnabled);
  }

  /**
   * Returns enabled state. If control disabled, then it cannot accept user events.
   * @return <code>true</code> enabled, otherwise <code>false</code>
   */
  public boolean isEnabled()
  {
    return mainTable.isEnabled();
  }

  /**
   * Cell editor that ends editing when its component loses focus, so a typed value is committed
   * before the user clicks elsewhere.
   */
  public static class DefaultCellEditorEx extends DefaultCellEditor
  {
    /**
     * Table cell editor constructor created for specified text field editing
     * @param textField the text field creator
     */
    public DefaultCellEditorEx(JTextField textField)
    {
      super(textField);
      textField.addFocusListener(new FocusAdapter()
      {
        public void focusLost(FocusEvent e)
        {
          stopCellEditing();
        }
      });
    }

    /**
     * Table cell editor constructor created for specified combobox editing
     * @param comboBox the combox box creator
     */
    public DefaultCellEditorEx(JComboBox comboBox)
    {
      super(comboBox);
      comboBox.addFocusListener(new FocusAdapter()
      {
        public void focusLost(FocusEvent e)
        {
          stopCellEditing();
        }
      });
    }
  }

  /**
   * Mouse listener showing the popup menu with column choice and context menu items.
   *
   */
  private class PanelMouseListener extends MouseAdapter
  {
    JPopupMenu                    menu              = new JPopupMenu();
    Map<String,JCheckBoxMenuItem> columnItems = new TreeMap();


    public void mousePressed(MouseEvent e)
    {
      // The popup trigger is checked on press, release and click because platforms report it on
      // different events.
      if (menu.isPopupTrigger(e))
        popup(e);
    }
    public void mouseReleased(MouseEvent e)
    {
      if (menu.isPopupTrigger(e))
        popup(e);
    }
    public void mouseClicked(MouseEvent e)
    {
      if (menu.isPopupTrigger(e))
        popup(e);
    }
    private void popup(MouseEvent e)
    {
      if (!isEnabled())
        return;
      // Rebuilt on every opening, so the column list and context items match the current state.
      menu.removeAll();
      if (e.getSource() == mainTable || e.getSource() == scrollPane || e.getSource() == mainTable.getTableHeader())
      {
        menuColumns.removeAll();
        if (isColumnsMenuEnabled)
          menu.add(menuColumns);
        MapTableModel model = (MapTableModel)mainTable.getModel();
        Map cols = model.getAllColumns();
        // Columns are listed by display name, not by id.
        Comparator c = new Comparator<String>(){
          public int compare(String key1, String key2) {
            return ((String)cols.get(key1)).compareTo((String)cols.get(key2)); 
          }
        };
        SortedSet<String> keys = new TreeSet(c);
        keys.addAll(cols.keySet());
        for (String col : keys)
        {
          JCheckBoxMenuItem columnItem = null;
          // Check items are cached per column id, so each keeps a single action listener across
          // openings.
          if (columnItems.containsKey(col))
            columnItem = (JCheckBoxMenuItem)columnItems.get(col);
          else
          {
            columnItem = new JCheckBoxMenuItem((String)cols.get(col));
            columnItem.addActionListener(new ColumnChoiceListener(col));
            columnItems.put(col, columnItem);
          }
          columnItem.setSelected(model.isColumnVisible(col));
          menuColumns.add(columnItem);
        }
        JMenuItem [] items = getTableContextMenuItems();
        // A separator precedes the context items only when there are any. Null entries become
        // separators.
        if (items.length>0)
          menu.add(new JPopupMenu.Separator());
        for (int i = 0;
             i < items.length;
             i++)
        {
          if (null == items[i])
            menu.add(new JPopupMenu.Separator());
          else
            menu.add(items[i]);
        }
      }
      // A source other than the table, its scroll pane or its header gives an empty menu, which is
      // not shown.
      if (menu.getSubElements().length > 0)
        menu.show((Component)e.getSource(), e.getX(), e.getY());
    }

    /**
     * Column choice listener, alters table columns visible state
     */
    private class ColumnChoiceListener implements ActionListener
    {
      String   columnId;

      /** Constructor forses listener to refer to specific column id */
      public ColumnChoiceListener(String columnId)
      {
        this.columnId = columnId;
      }

      public void actionPerformed(ActionEvent e)
      {
        MapTableModel model = ((MapTableModel)mainTable.getModel());
        model.setColumnVisible(columnId, !model.isColumnVisible(columnId));
        // Columns have changed, so editors and renderers are attached again before the listener is
        // told the new state.
        updateCellEditors();
        updateCellRenderers();

        //Invoke listener
        performColumnVisibilityChanged(columnId, model.isColumnVisible(columnId));
      }
    }

  }

  public class PasswordCellRenderer extends InternalTableCellRenderer
  {
    public PasswordCellRenderer()
    {}
    
    public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected,    boolean hasFocus, int row, int column)
    {
      // One '*' per character, so the length is kept: "abc" renders as "***". A null value
      // renders empty.
      int size = (null == value) ? 0 : value.toString().length();
      char [] result = new char[size];
      for (int i = 0; i < size; i++)
        result[i] = '*';
      String val = new String(result);
      setValue(val);
      return super.getTableCellRendererComponent(table, val, isSelected, hasFocus, row, column);
    }
  }
  /**
   * Default cell renderer: formats numbers and dates, draws row status icons and alternating row colors.
   *
   */
  public  class InternalTableCellRenderer extends DefaultTableCellRenderer
  {


    public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      //Make rounded string representations.
      if (value instanceof Double)
      {
        // Rounded to two decimals, so 3.14159 shows as "3.14" and 7.0 as "7.00".
        double d = ((Double)value).doubleValue();
        d = Math.round(100*d);
        d = d/100;
        value = new DecimalFormat("0.00").format(d);
        setValue(value);
      }
      else
      if (value instanceof Date)
      {
        value = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(value);
        setValue(value);
      }
      //Fires text appending if required
      if (isAppendable && row == getTable().getRowCount()-1 && column == 0)
      {
        // The first cell of the append row shows a label instead of its value. It shows stringNew0
        // when it is the only row and stringNew otherwise.
        value = (row == 0) ? stringNew0 : stringNew;
        setValue(value);
      }
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // The super call sets the border again on every call, so this padding of 1 pixel vertically
      // and 2 horizontally is not stacked.
      setBorder(new CompoundBorder(getBorder(),new EmptyBorder(new Insets(1, 2, 1, 2))));
      RecordStatus status = ((MapTableModel)table.getModel()).getRow(row) != null ? (RecordStatus)((MapTableModel)table.getModel()).getRow(row).get("X-STATUS") : null;
      Icon icon = null;
      Font font = table.getFont();
      if (status != null)
      {
        // Status codes are 1 updated, 2 inserted and 4 deleted. Any other status gets the blank
        // 20×20 icon, so text in column 0 stays aligned with rows that have an icon. Rows without
        // "X-STATUS" get no icon.
        switch (status.getStatus())
        {
          case Storage.UPDATED:
               if (column == 0)
                 icon = iconEditItem;
               break;
          case Storage.INSERTED:
               if (column == 0)
                 icon = iconNewItem;
               break;
          case Storage.DELETED:
               if (column == 0)
                 icon = iconDeleted;
               break;
          default:
               if (column == 0)
                 icon = iconEmpty;
               break;
        }
        // A row being edited shows the hourglass in column 0 in place of its status icon, and
        // italic text in all columns.
        if (status.isEditing())
        {
          if (column == 0)
            icon = iconEditing;
          font=font.deriveFont(Font.ITALIC);
        }
      }
      setIcon(icon);
      setFont(font);
      //No metters to render the last fictive cell.
      if (isAppendable && row == table.getRowCount()-1)
      {
        setForeground(table.getForeground());
        setBackground(table.getBackground());
      }
      // Selected or focused cells keep the colours set by the super call.
      if (!isSelected && !hasFocus)
      {
        //Alternative rows colors scheme
        Object color = ((MapTableModel)table.getModel()).getRow(row) != null ? ((MapTableModel)table.getModel()).getRow(row).get("X-COLOR") : null;
        if (null == color)
          setBackground((row % 2 == 1) ? new Color(0xF2,0xF2,0xDC) : table.getBackground());
        else
        {
          Color rowColor = (Color)color;
          // Same 5% lightening and cap as above: odd rows get the colour as given, even rows the
          // lighter one.
          rowColor = new Color(Math.min(255,(int)(1.05*rowColor.getRed())),
                               Math.min(255,(int)(1.05*rowColor.getGreen())),
                               Math.min(255,(int)(1.05*rowColor.getBlue())));
          setBackground((row % 2 == 1) ? (Color)color : rowColor);
        }
      }
      return this;
    }
  }

  /**
   * Cell renderer used only for column header of the table
   *
   *
   */
  private class TableHeaderCellRenderer extends DefaultTableCellRenderer
  {
    public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      int sortOrder = 0;
      if (null != table)
      {
        JTableHeader header = table.getTableHeader();
        if (null != header)
        {
          setForeground(header.getForeground());
          setBackground(header.getBackground());
          setFont(header.getFont());
        }
        // Sort state is kept per model column, so the arrow follows a column when it is moved.
        sortOrder = ((MapTableModel)mainTable.getModel()).getColumnSortOrder(
                   table.convertColumnIndexToModel(column));
      }
      //Draw sorting icon if any: 1 ascending, 2 descending
      if (sortOrder == 1)
        setIcon(upIcon);
      else if (sortOrder == 2)
        setIcon(downIcon);
      else
        setIcon(null);
      setText((value ==null) ? "" : value.toString());
      setBorder(new CompoundBorder(UIManager.getBorder("TableHeader.cellBorder"),new EmptyBorder(new Insets(1, 2, 1, 2))));
      setHorizontalAlignment(SwingConstants.LEFT);
      return this;
    }
  }

  /**
   * Mouse client listener for table and it`s descendants.
   *
   *
   */
  private class TableMouseListener extends MouseAdapter
  {
    public void mousePressed(MouseEvent e)
    {
      //Discards action is table locked
      if (!isEnabled())
        return;
      //Select row
      if (e.getButton() == MouseEvent.BUTTON3)
      {
        //Calculates row number takes into account scrolling
        int iRow = mainTable.rowAtPoint(e.getPoint());
        int iCol = mainTable.columnAtPoint(e.getPoint());
        if (iRow >= 0 && iCol >= 0)
        {
          mainTable.requestFocus();
          TableCellEditor tce = mainTable.getCellEditor();
          if (tce != null)
            tce.cancelCellEditing();
          // An open edit is cancelled first. The row under the pointer is selected only if it is
          // not already, so an existing multi-row selection stays for the context menu.
          if (!mainTable.isRowSelected(iRow))
            mainTable.changeSelection(iRow, iCol, false, false);
        }
      }
      else
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
      {
        int iRow = mainTable.rowAtPoint(e.getPoint());
        int iCol = mainTable.columnAtPoint(e.getPoint());
        // A double click on an editable cell is left to editing; elsewhere it reports the row.
        if (!mainTable.isCellEditable(iRow,iCol))
          performTableRowDoubleClicked();
      }
    }
  }

  /**
   * Mouse listener for table column header
   *
   *
   */
  private class TableHeaderMouseListener extends MouseAdapter
  {
    public void mouseClicked(MouseEvent e)
    {
      //Discards user action if table is locked
      if (!isEnabled())
        return;
      //If sort disabled, then return
      if (!isSortingEnabled())
        return;
      //Listen leftmouse button event will do
      if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1)
      {
        JTableHeader tableHeader = (JTableHeader)e.getSource();
        int iCol = tableHeader.columnAtPoint(e.getPoint());
        Rectangle r = tableHeader.getHeaderRect(iCol);
        // Clicks within 2 pixels of the left edge or 3 of the right edge are ignored, so grabbing
        // a border to resize does not toggle sorting.
        if ((r.x + 2) < e.getPoint().x && (r.x + r.width - 3) > e.getPoint().x)
        {
          int iModel = tableHeader.getTable().convertColumnIndexToModel(iCol);
          MapTableModel model   = (MapTableModel)mainTable.getModel();
          int           newOrder;
          //Cycles unsorted -> ascending -> descending -> unsorted
          switch (model.getColumnSortOrder(iModel))
          {
            // Any unknown sort code resets to unsorted.
            case 0:
                 newOrder = 1;
                 break;
            case 1:
                 newOrder = 2;
                 break;
            default:
                 newOrder = 0;
                 break;
          }
          model.setColumnSortOrder(iModel, newOrder);
        }
      }
    }
  }

  /**
   * Table row selection changed event listener.
   */
  private class TableSelectionListener implements ListSelectionListener
  {
    public void valueChanged(ListSelectionEvent event)
    {
      performSelectionChanged();
    }
  }
  
  private class TrackingMapTableModel extends MapTableModel
  {
    /**
     * Records edit state in the row map. "X-STATUS" holds 2 for inserted or 1 for updated, and
     * "X-LAST-MODIFIED" holds the column id of the last edited cell. "X-FIRST-TIME" is present
     * only after the first edit of a row. Listeners are told through performRowModified after each
     * real change.
     */
    public synchronized void setValueAt(Object aValue, int row, int column)
    {
      Object oldValue = getValueAt(row, column);
      // Unchanged values are ignored. Writing null over a non-null value counts as a change; null
      // over null does not.
      if (aValue != oldValue && (null==aValue || !aValue.equals(oldValue)))
      {
        // Must be computed before any row is added below, while the edited row is still the last
        // one.
        boolean isNew = isAppendable && row == getRowCount()-1;
        Map r = getRow(row);
        // Status is read before the row may be created, so a row created here goes through the
        // status == null branch further down.
        RecordStatus status = (r != null ? (RecordStatus)r.get("X-STATUS") : null);
        // Editing the append row, which has no record yet, creates one. The "X-STATUS" set here is
        // replaced further down according to isNew.
        if (getRow(row) == null)
        {
          Map map = new TreeMap();
          addRow(map);
          map.put("X-STATUS", new RecordStatus(Storage.INSERTED));
        }
        super.setValueAt(aValue, row, column);
        if (status != null)
        {
          switch(status.getStatus())
          {
            // An inserted row stays inserted however often it is edited. Only its last-modified
            // column changes, and the first-time marker is dropped.
            case Storage.INSERTED:
            {
              r.put("X-LAST-MODIFIED", getTableModel().getColumnId(getColumnName(column)));
              r.remove("X-FIRST-TIME");
              performRowModified(r);
              break;
            }
            default:
            {
              // Any other existing status becomes updated on the first real change.
              status.setStatus(Storage.UPDATED);
              r.put("X-LAST-MODIFIED", getTableModel().getColumnId(getColumnName(column)));
              r.remove("X-FIRST-TIME");
              performRowModified(r);
            }
          }
        }
        // Read again because the row may only now exist.
        r = getRow(row);
        if (status == null && r != null)
        {
          r.put("X-STATUS", new RecordStatus(isNew ? Storage.INSERTED : Storage.UPDATED));
          r.put("X-LAST-MODIFIED", getTableModel().getColumnId(getColumnName(column)));
          r.put("X-FIRST-TIME", 1);
          performRowModified(r);
        }
        // The status icon is drawn in column 0, so that cell is repainted when another column of
        // the row changes.
        if (column != 0)
          fireTableCellUpdated(row, 0); //Update first column for icons.
      }
    }
    
    /**
     * When appending is off, the last row held by the underlying model is not reported. That
     * trailing row is seen only while appending is enabled, and then it is the blank row for new
     * records. With appending off, a model holding 5 rows shows 4.
     */
    public int getRowCount()
    {
      if (isAppendable)
        return super.getRowCount();
      return super.getRowCount()-1;
    }
  }
  
  
  
  /**
   * Table persistent container's layout
   *
   */
  private static class TableSettings extends Settings
  {
    /** Table name to identify table container. One-to-one relationship. */
    public String       tableName;
    /** Table column's ids string */
    public String       ids;
    /** Column's width string */
    public String       width;

    public TableSettings()
    {
    }

    /**
     * Decomposition: reads table columns configuration and store it in persistent fields.
     * @param table the table that column configuration to store
     */
    public void init(JTable table)
    {
      ids   = "";
      width = "";
      TableColumnModel tableColumnModel = table.getColumnModel();
      int nCols = tableColumnModel.getColumnCount();
      for (int i = 0;
           i < nCols;
           i++)
      {
        // Each value is followed by ';' in view order; two columns give widths like "75;120;" and
        // ids like "name;phone;".
        width += "" + tableColumnModel.getColumn(i).getWidth() + ";";
        ids += ((MapTableModel)table.getModel()).getColumnId((String) tableColumnModel.getColumn(i).getIdentifier()) + ";";
      }
    }

    /**
     * Composition: sets up table columns configuration by persistent fields loaded.
     * @param table the table to configure
     */
    public void initTable(JTable table)
    {
      // split drops the trailing empty entry, so "75;120;" gives two widths. Widths are applied by
      // position after the visible columns are set. Entries beyond the column count are ignored,
      // and each entry must parse as an integer.
      String [] idsInfo = ids.split(";");
      ((MapTableModel)table.getModel()).setVisibleColumns(idsInfo);
      String [] widthInfo = width.split(";");
      for (int i = 0;
           i < widthInfo.length;
           i++)
      {
        if (i < table.getColumnModel().getColumnCount())
          table.getColumnModel().getColumn(i).setPreferredWidth(Integer.parseInt(widthInfo[i]));
      }
    }
  }
}
