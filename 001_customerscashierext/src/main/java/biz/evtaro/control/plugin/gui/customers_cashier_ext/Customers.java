/*
 * Lists customers in a read-only table and opens a payment form for the one selected customer.
 * createRootComponent builds the menu items, columns and listeners, then calls refresh, which
 * clears the table and sends a customer-list request through the transaction listener. Customer
 * objects that reach storage arrive through StorageList and are added as rows; a model listener
 * keeps the summary's row count current. A double click or the payment menu item loads the
 * selected customer from storage and opens a MakePayment form for it as a child page.
 */
package biz.evtaro.control.plugin.gui.customers_cashier_ext;

import biz.evtaro.control.entities.Customer;
import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.EventId;
import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.gui.impl.defimpl.PluginConstants;
import biz.evtaro.control.plugin.PluginId;
import biz.evtaro.control.plugin.gui.ShellStatusListener;
import biz.evtaro.control.plugin.impl.DefaultGeneralGuiPlugin;
import biz.evtaro.control.storage.StorageEvent;
import biz.evtaro.control.storage.StorageListener;
import biz.evtaro.swing.table.MapTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Plugin listing customers and making payments for them
 *
 */
public class Customers extends DefaultGeneralGuiPlugin {
	/**
	 * Bundle named after this class; it supplies the titles, column headers, menu texts, the
	 * summary pattern and the error text.
	 */
	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(Customers.class.getName());
	private StorageListener storageListener;
	
	private JMenuItem miMakePayment = null;
	/**
	 * Popup menu for refresh action
	 */
	private JMenuItem miRefresh = null;
		
	/**
	 * Identity returned by getPluginId; each getter returns a fixed string.
	 */
	private static final PluginId pluginId = new PluginId() {
		public String getFile() {
			return "$URL: svn+ssh://developer@svn.example/control_center_se/trunk/plugin/src/biz/evtaro/control/plugin/gui/customers_cashier_ext/Customers.java $";
		}
		public String getRevision() {
			return "$Rev: 903 $";
		}
		public String getDate() {
			return "$Date: 2006-12-06 18:03:11 +0300 (Wed, 06 Dec 2006) $";
		}
		
	};
	private static final EventId[] eventIds = {
		new EventId("custmgmt/custmers","1.0"),
	};

	/**
	 * Resolved relative to this class's package by getIcon.
	 */
	private final String iconPath = "users.png";
	
	
	public Customers() {
		super(RESOURCE.getString("title_Customers"),RESOURCE.getString("Customer_Management"));
	}

	@Override
	public PluginId getPluginId() {
		return pluginId;
	}

	@Override
	public EventId[] getEventIds() {
		return eventIds;
	}
	
	@Override
	public JComponent createRootComponent() {
		miMakePayment = new JMenuItem(RESOURCE.getString("menu_make_payment"));
		miMakePayment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The menu item takes the same path as a double click, so both share the
				// single-selection check.
				performTableRowDoubleClicked();
			}
		});
		miRefresh = new JMenuItem(RESOURCE.getString("menu_refresh"));
		miRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				refresh();
			}
		});
		JComponent component = super.createRootComponent();
		component.addPropertyChangeListener("shellState", new ShellStatusListener());
		component.addPropertyChangeListener("shellState", new PropertyListener());
		setEditable(false);
		// Column ids match the keys written by createRecord; the "email" key is kept in each
		// record but gets no column.
		addTableColumn("id", RESOURCE.getString("column_ID"), false);
		addTableColumn("login", RESOURCE.getString("column_Login"), true);
		addTableColumn("name", RESOURCE.getString("column_Name"), true);
		applyTableSettings();
		storageListener = new StorageList();
		// Registered before refresh() is called, so customer records stored in answer to its
		// request are added as rows.
		getStorage().addListener(Customer.class, 7, storageListener);
		mainTable.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent event) {
				// The "{total}" placeholder is replaced with the current row count, e.g. three
				// rows turn "{total}" into "3".
				setSummaryText(RESOURCE.getString("summary_text").replace("{total}",""+mainTable.getModel().getRowCount()));
			}
		});
		refresh();
		return component;
	}

	/**
	 * Creates map for table model
	 * @param id
	 * @param login
	 * @param name
	 * @param email
	 * @return
	 */
	private TreeMap<String,Object> createRecord(Long id, String login, String name, String email) {
		// Keys must match the column ids given to addTableColumn for the values to show.
		TreeMap<String, Object> record = new TreeMap<String, Object>();
		record.put("id", id);
		record.put("login", login);
		record.put("name", name);
		record.put("email", email);
		return record;
	}
	
	@Override
	protected JMenuItem[] getTableContextMenuItems() {
		// Payment needs exactly one row, so with none or several rows selected only refresh is
		// offered.
		if (getSelectedTableRows().length!=1)
			return new JMenuItem[]{miRefresh};
		else
			return new JMenuItem[]{miMakePayment, miRefresh};
	}
	
	@Override
	protected void performTableRowDoubleClicked() {
		Map<String, Object>[] records = getSelectedTableRows();
		// Payment is made for exactly one customer at a time
		if (records.length != 1)
			return;
		Map<String, Object> record = records[0];
		// The customer is read again from storage by its id and the first match is used.
		Customer customer = (Customer) getStorage().select(Customer.class, "id="+record.get("id")).next();
		// The form gets this plugin's storage, transaction listener and browser, so its requests
		// go through the same channel as refresh.
		MakePayment makePayment = new MakePayment(customer, getStorage(),transactionListener,getBrowser());
		getBrowser().openChild(this,makePayment.getTitle() , makePayment);
	}
	
	/**
	 * Applies the simple filter text to the table
	 */
	@Override
	protected void performSimpleFiltering() {
		String filter = getSimpleFilterText();
		// An empty filter removes filtering, so every row shows again.
		if ("".equals(filter))
			((MapTableModel)mainTable.getModel()).setFilter(null);
		else 
			((MapTableModel)mainTable.getModel()).setFilter(new TableFilter(filter));
	}
	
	private class StorageList implements StorageListener {
		public void storageChanged(StorageEvent event) {
			Customer customer = (Customer) event.getObject();
			// Each Customer event adds one row; refresh empties the table before asking for the
			// list again.
			addTableRow(createRecord(customer.id, customer.login, customer.name, customer.email));
		}
	}

	/**
	 * Clears the table and requests the customer list
	 */
	private void refresh() {
		// Rows are cleared first because the answer to the request arrives again as storage
		// events.
		removeAllTableRows();
		// Make required events and send it through transaction listener	
		Event event = new Event("evtaro:user:required_customers1", "1.0");
		Transaction transaction = new Transaction();
		transaction.addEvent(event);
		try {
			transactionListener.onTransaction(transaction);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the summary shows the error; a later row change rewrites it with the row
			// count.
			setSummaryText(RESOURCE.getString("error_request"));
		}
	}
	
	/**
	 * Listens to shell state changes of the plugin
	 */
	private class PropertyListener implements PropertyChangeListener, PluginConstants {
		public void propertyChange(PropertyChangeEvent event) {
			// Shell state events only
			if (!"shellState".equals(event.getPropertyName()))
				return;

			if (((Number) event.getNewValue()).longValue() == SHELL_STATE_CLOSED) {
			}
		}
	}
	
	/**
	 * Filters table records according simple filtering rules
	 */
	private class TableFilter implements MapTableModel.TableRowFilter {
		private String filter;

		public TableFilter(String filter) {
			// Lower-cased once here, so each row check only lower-cases the cell value.
			this.filter = filter.toLowerCase();
		}

		public boolean isRowShown(Map<String, Object> record) {
			int i = mainTable.getModel().getColumnCount()-1;
			boolean isAllNull = true;
			
			// Status rows processing
			if (record.containsKey("X-STATUS"))
				return true;
			
			// Columns are checked from last to first, and the first cell that matches shows the
			// row.
			for (; i >=0; i--) {
				// Maps the visible column name to its record key, e.g. the login header to
				// "login".
				String identifier = ((MapTableModel) mainTable.getModel()).getColumnId(mainTable.getColumnName(i));
				
				// Row is shown if the value is not null and contains the filter text
				if (null!=record.get(identifier) && record.get(identifier).toString().toLowerCase().contains(filter)) {
					return true;
				}
				// Stays true only while every cell checked so far is null.
				isAllNull &= null==record.get(identifier);
			}
			// A row whose checked cells are all null is shown; e.g. with filter "ab", login "Abc"
			// matches, while id 5 with a null login and name is hidden.
			return isAllNull;
		}
	}
	
	@Override
	public Icon getIcon() {
		// A new icon is loaded from the class's package on each call.
		return new ImageIcon(this.getClass().getResource(iconPath));
	}
}
