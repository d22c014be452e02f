/*
 * Stand-in for the host program's base of plug-ins with a table: a filter field, the library's
 * table panel and a summary line.
 */
package biz.evtaro.control.plugin.impl;

import biz.evtaro.control.event.EventId;
import biz.evtaro.control.gui.PluginBrowser;
import biz.evtaro.control.handler.TransactionListener;
import biz.evtaro.control.plugin.PluginId;
import biz.evtaro.control.storage.Storage;
import biz.evtaro.swing.filter.impl.SimpleFilterImpl;
import biz.evtaro.swing.table.TablePanelAdapter;
import biz.evtaro.swing.table.impl.TablePanelImpl;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Plug-in showing a table of records, filtered by the text typed above it
 */
public abstract class DefaultGeneralGuiPlugin {
	private final String title;
	private final String description;
	private Storage storage;
	private PluginBrowser browser;
	/** Where the plug-in's events go, set by the host */
	protected TransactionListener transactionListener;
	/** The table shown, set by createRootComponent */
	protected JTable mainTable;
	private TablePanelImpl tablePanel;
	private SimpleFilterImpl simpleFilter;
	private JLabel summary;

	public DefaultGeneralGuiPlugin(String title, String description) {
		this.title = title;
		this.description = description;
	}

	public abstract PluginId getPluginId();

	public abstract EventId[] getEventIds();

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Hands in what the host offers, before createRootComponent
	 */
	public void setHost(Storage storage, PluginBrowser browser, TransactionListener transactionListener) {
		this.storage = storage;
		this.browser = browser;
		this.transactionListener = transactionListener;
	}

	public Storage getStorage() {
		return storage;
	}

	public PluginBrowser getBrowser() {
		return browser;
	}

	public Icon getIcon() {
		return null;
	}

	/**
	 * Lays out the filter field, the table and the summary line
	 */
	public JComponent createRootComponent() {
		tablePanel = new TablePanelImpl(getClass().getName(), true);
		mainTable = tablePanel.getTable();
		tablePanel.setTablePanelListener(new TablePanelAdapter() {
			public JMenuItem[] getTableContextMenuItems(Map<String, Object>[] recordSet) {
				return DefaultGeneralGuiPlugin.this.getTableContextMenuItems();
			}
			public void performTableRowDoubleClicked(Map<String, Object> record) {
				DefaultGeneralGuiPlugin.this.performTableRowDoubleClicked();
			}
		});
		simpleFilter = new SimpleFilterImpl(mainTable);
		simpleFilter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				performSimpleFiltering();
			}
		});
		summary = new JLabel(" ");
		JPanel root = new JPanel(new BorderLayout(4, 4));
		root.add(simpleFilter, BorderLayout.NORTH);
		root.add(tablePanel, BorderLayout.CENTER);
		root.add(summary, BorderLayout.SOUTH);
		return root;
	}

	protected void addTableColumn(String id, String name, boolean visible) {
		tablePanel.getTableModel().addColumn(id, name, visible, true);
	}

	protected void addTableRow(Map<String, Object> record) {
		tablePanel.getTableModel().addRow(record);
	}

	protected void removeAllTableRows() {
		tablePanel.getTableModel().removeAllRows();
	}

	protected void setEditable(boolean editable) {
		tablePanel.setEditable(editable);
	}

	protected void applyTableSettings() {
		tablePanel.applyTableSettings();
	}

	protected Map<String, Object>[] getSelectedTableRows() {
		return tablePanel.getSelectedTableRows();
	}

	protected void setSummaryText(String text) {
		summary.setText(text);
	}

	protected String getSimpleFilterText() {
		return simpleFilter.getText();
	}

	/**
	 * @return the items of the table's context menu
	 */
	protected JMenuItem[] getTableContextMenuItems() {
		return new JMenuItem[0];
	}

	/**
	 * Called on a double click or Enter in the table
	 */
	protected void performTableRowDoubleClicked() {
	}

	/**
	 * Called once typing into the filter field pauses
	 */
	protected void performSimpleFiltering() {
	}
}
