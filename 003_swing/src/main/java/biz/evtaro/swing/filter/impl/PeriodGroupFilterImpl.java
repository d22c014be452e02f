/*
 * A Swing panel for choosing discount periods and a group, then confirming a "perform" action that
 * notifies registered listeners. Periods arrive through addPeriod and are kept in periodList by
 * id. The two table models hold only id and date maps and turn rows back into DiscountPeriod
 * objects through that map. The arrow buttons move rows between the available and selected models.
 * Listeners get an ActionEvent only after the user confirms, and can read getSelectedPeriods and
 * getSelectedGroup. initComponents runs in the constructor, so the models and combo box exist
 * before any add or remove call.
 */
package biz.evtaro.swing.filter.impl;

import biz.evtaro.control.entities.DiscountPeriod;
import biz.evtaro.control.entities.Group;
import biz.evtaro.swing.filter.GroupFilter;
import biz.evtaro.swing.filter.PeriodFilter;
import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.swing.table.impl.TablePanelImpl;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class PeriodGroupFilterImpl extends JPanel implements PeriodFilter, GroupFilter {
	
	private final static Logger			LOGGER		= Logger.getLogger(PeriodGroupFilterImpl.class);

	private final static ResourceBundle	RESOURCE	= ResourceBundle.getBundle(PeriodGroupFilterImpl.class.getName());

	/**
	 * Notified in registration order by performActions. A LinkedList allows the same listener to
	 * be registered twice, and it is then called twice.
	 */
	private List<ActionListener>	actionListeners	= new LinkedList<ActionListener>();

	/**
	 * Master store from period id to the latest DiscountPeriod. Table rows carry only the id and
	 * dates, so every lookup back to a period object goes through this map.
	 */
	private Map<Long, DiscountPeriod>	periodList	= new HashMap<Long, DiscountPeriod>();

	// buttons	
	private JButton				performButton;

	private JButton				selectPeriodButton;

	private JButton				selectAllPeriodsButton;

	private JButton				deselectPeriodButton;

	private JButton				deselectAllPeriodsButton;

	// tables
	private TablePanelImpl		periodTablePanel;

	private TablePanelImpl		selectedPeriodTablePanel;

	private PeriodTableModel	periodTableModel;

	private PeriodTableModel	selectedPeriodTableModel;

	// lists
	private JComboBox<GroupItem> groupList;

	public PeriodGroupFilterImpl() {
		super(new GridBagLayout());

		LOGGER.info("Constructor");

		initComponents();
	}

	/** {@inheritDoc} */
	public void addPeriod(DiscountPeriod period) {
		if (LOGGER.isDebugEnabled()) LOGGER.debug("Add period #" + period.id +
		" (" + period.start_date + " - " + period.stop_date + ")");
		// A new id goes into the available table. For a known id, the period replaces the one kept
		// and the dates of its row are refreshed, in whichever table it sits.
		if (periodList.get(period.id) == null) {
			periodList.put(period.id, period);
			periodTableModel.addRow(period);
		} else {
			periodList.put(period.id, period);
			periodTableModel.updateRow(period);
			// Both models are updated because a known period may sit in either table; in the model
			// without that id no row matches and nothing changes.
			selectedPeriodTableModel.updateRow(period);
		}
	}

	/** {@inheritDoc} */
	public void removePeriod(DiscountPeriod period) {
		if (LOGGER.isDebugEnabled()) LOGGER.debug("Remove period #" + period.id +
		" (" + period.start_date + " - " + period.stop_date + ")");
		// Only a period whose id is known causes row removal, and removal is tried on both models
		// since the row may be in either. An unknown id is ignored.
		if (periodList.remove(period.id) != null) {
			periodTableModel.removeRow(period);
			selectedPeriodTableModel.removeRow(period);
		}
	}

	/** {@inheritDoc} */
	public List<DiscountPeriod> getSelectedPeriods() {
		LOGGER.debug("get selected periods");
		// Builds a fresh list in the selected model's current data order, resolving each row id
		// through periodList.
		return selectedPeriodTableModel.getRows();
	}

	/** {@inheritDoc} */
	public void addGroup(Group group) {
		LOGGER.info("Add group (" + group + ")");
		// Matching is by identity (==), not equals. A distinct but equal Group object is added as
		// a new item. For the same instance, repaint redraws the combo so a changed group.name
		// shows.
		for (int i = 0; i < groupList.getItemCount(); i++) {
			if (groupList.getItemAt(i).group == group) {
				groupList.repaint();
				return;
			}
		}
		groupList.addItem(new GroupItem(group));
	}

	/** {@inheritDoc} */
	public void removeGroup(Group group) {
		LOGGER.info("Remove group (" + group + ")");
		for (int i = 0; i < groupList.getItemCount(); i++) {
			// Items are matched by identity, as in addGroup.
			if (groupList.getItemAt(i).group == group) { groupList.removeItemAt(i); }
		}
	}

	/** {@inheritDoc} */
	public Group getSelectedGroup() {
		LOGGER.debug("Get selected group");
		// Returns null when nothing is selected, for example while the combo is empty.
		if (groupList.getSelectedIndex() < 0) { return null; }
		return ((GroupItem) groupList.getSelectedItem()).group;
	}

	/** {@inheritDoc} */
	public void addActionListener(ActionListener listener) {
		LOGGER.info("Add action listener");
		actionListeners.add(listener);
	}

	/** {@inheritDoc} */
	public void removeActionListener(ActionListener listener) {
		LOGGER.info("Remove action listener");
		actionListeners.remove(listener);
	}

	/** {@inheritDoc} */
	public ActionListener[] getActionListeners() {
		LOGGER.info("Get action listeners");
		// A new array is returned, so changing it does not change the registered listeners.
		return actionListeners.toArray(new ActionListener[0]);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only the perform button follows the panel's enabled state; JPanel.setEnabled does not
		// pass the state to children, so the arrow buttons, tables and combo stay usable.
		performButton.setEnabled(enabled);
	}

	private void performActions() {
		LOGGER.debug("Perform actions");
		for (ActionListener listener : actionListeners) {
			// Each listener gets its own event with this panel as source and "perform" as the
			// command.
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
					"perform"));
		}
	}

	/**
	 * Tables and buttons must be created before addComponents places them in the grid.
	 */
	private void initComponents() {
		// groups list
		groupList = new JComboBox<GroupItem>();

		// tables
		initTables();

		// buttons
		initButtons();

		// add components
		addComponents();
	}

	private void initTables() {
		LOGGER.debug("Init tables");

		periodTableModel = new PeriodTableModel();
		selectedPeriodTableModel = new PeriodTableModel();
		// The local subclass keeps TablePanelImpl's preferred width but fixes the preferred height
		// at 140 pixels for both tables.
		class PeriodTablePanelImpl extends TablePanelImpl {
			@Override
			public Dimension getPreferredSize() {
				Dimension preferredSize = super.getPreferredSize();
				preferredSize.height = 140;
				return preferredSize;
			}
		}
		periodTablePanel = new PeriodTablePanelImpl();
		selectedPeriodTablePanel = new PeriodTablePanelImpl();

		periodTablePanel.setTableModel(periodTableModel);
		selectedPeriodTablePanel.setTableModel(selectedPeriodTableModel);

		periodTablePanel.getTable().getColumnModel().getColumn(0).setPreferredWidth(100);
		periodTablePanel.getTable().getColumnModel().getColumn(1).setPreferredWidth(100);

		selectedPeriodTablePanel.getTable().getColumnModel().getColumn(0).setPreferredWidth(100);
		selectedPeriodTablePanel.getTable().getColumnModel().getColumn(1).setPreferredWidth(100);
	}

	private void initButtons() {
		LOGGER.debug("Init buttons");

		// perform button
		performButton = new JButton(RESOURCE.getString("button_Perform"));
		performButton.setToolTipText(RESOURCE.getString("perform_ToolTip"));
		performButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				LOGGER.debug("Perform button pressed");
				// The confirm dialog is parented on this panel. Listeners run only on Yes; No or
				// closing the dialog does nothing.
				if (JOptionPane.showConfirmDialog(PeriodGroupFilterImpl.this,
						new JLabel(RESOURCE.getString("perform_Confirm_Text")),
						RESOURCE.getString("perform_Confirm_Title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					LOGGER.debug("Perform button confirmed");
					performActions();
				}
			}
		});

		// periods buttons
		selectPeriodButton = new JButton(">");
		selectAllPeriodsButton = new JButton(">>");
		deselectPeriodButton = new JButton("<");
		deselectAllPeriodsButton = new JButton("<<");

		selectPeriodButton.setToolTipText(RESOURCE.getString("select_tooltip"));
		selectAllPeriodsButton.setToolTipText(RESOURCE.getString("select_all_tooltip"));
		deselectPeriodButton.setToolTipText(RESOURCE.getString("deselect_tooltip"));
		deselectAllPeriodsButton.setToolTipText(RESOURCE.getString("deselect_all_tooltip"));

		selectPeriodButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// All selected rows are resolved to periods before any is moved, so the moving
				// loop does not read rows from the table it is changing.
				Map[] selectedTableRows = periodTablePanel.getSelectedTableRows();
				DiscountPeriod[] periods = new DiscountPeriod[selectedTableRows.length];
				for (int i = 0; i < selectedTableRows.length; i++) {
					periods[i] = periodList.get(selectedTableRows[i].get("id"));
				}
				for (int i = 0; i < selectedTableRows.length; i++) {
					periodTableModel.removeRow(periods[i]);
					selectedPeriodTableModel.addRow(periods[i]);
				}
				// Clears any selection left in the available table. The guard skips the call on an
				// empty table, where the interval would be (0, -1).
				if (periodTableModel.getRowCount() > 0) {
					periodTablePanel.getTable().removeRowSelectionInterval(0,
							periodTableModel.getRowCount() - 1);
				}
			}
		});
		selectAllPeriodsButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Copies every available row across, then empties the available model. addRow
				// skips ids already in the selected table.
				for (DiscountPeriod period : periodTableModel.getRows()) {
					selectedPeriodTableModel.addRow(period);
				}
				periodTableModel.removeAllRows();
			}
		});
		deselectPeriodButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Mirror of the select handler, moving the selected rows back to the available
				// table.
				Map[] selectedTableRows = selectedPeriodTablePanel.getSelectedTableRows();
				DiscountPeriod[] periods = new DiscountPeriod[selectedTableRows.length];
				for (int i = 0; i < selectedTableRows.length; i++) {
					periods[i] = periodList.get(selectedTableRows[i].get("id"));
				}
				for (int i = 0; i < selectedTableRows.length; i++) {
					selectedPeriodTableModel.removeRow(periods[i]);
					periodTableModel.addRow(periods[i]);
				}
				if (selectedPeriodTableModel.getRowCount() > 0) {
					selectedPeriodTablePanel.getTable().removeRowSelectionInterval(0,
							selectedPeriodTableModel.getRowCount() - 1);
				}
			}
		});
		deselectAllPeriodsButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Mirror of select-all: everything returns to the available table and the selected
				// model is emptied.
				for (DiscountPeriod period : selectedPeriodTableModel.getRows()) {
					periodTableModel.addRow(period);
				}
				selectedPeriodTableModel.removeAllRows();
			}
		});
	}

	/**
	 * Adds components to the panel.
	 */
	private void addComponents() {
		LOGGER.debug("Add components");

		// add type label
		add(new JLabel(RESOURCE.getString("table_periods")), new GridBagConstraints(0, 0, 2, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

		add(new JLabel(RESOURCE.getString("table_selected_periods")), new GridBagConstraints(3, 0, 2,
				1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3),
				0, 0));

		add(periodTablePanel, new GridBagConstraints(0, 1, 2, 5, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));

		// The outer arrow buttons take vertical weight 0.5 each and are anchored SOUTH and NORTH.
		// This packs the four arrows together near the middle of the table height.
		add(selectAllPeriodsButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.5,
				GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		add(selectPeriodButton, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 10, 0), 0, 0));

		add(deselectPeriodButton, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 5,
						0), 0, 0));

		add(deselectAllPeriodsButton, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.5,
				GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0,
						0), 0, 0));

		add(selectedPeriodTablePanel, new GridBagConstraints(3, 1, 2, 5, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));

		add(groupList, new GridBagConstraints(0, 6, 2, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

		add(performButton, new GridBagConstraints(4, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
	}

	/**
	 * Contains date for table model
	 */
	private static class TableDate implements Comparable {

		/** Date */
		private Date			date;

		/** String date */
		private String			stringDate;

		/** A calendar, that is used to get string date format */
		private static final GregorianCalendar	calendar	= new GregorianCalendar();

		/**
		 * Creates table date object
		 * 
		 * @param date date to set
		 */
		public TableDate(Date date) {
			// The text is built once with a calendar shared by every instance, in d.MM.yyyy form
			// with only the month padded. Day 5 with month index 2 gives "5.03." followed by the
			// year.
			this.date = date;
			calendar.setTime(date);
			int i = calendar.get(Calendar.MONTH) + 1;
			stringDate = calendar.get(Calendar.DAY_OF_MONTH) + "." + ( ( i < 10) ? "0" : "") + i +
					"." + calendar.get(Calendar.YEAR);
		}

		public Date getDate() {
			return date;
		}

		/**
		 * Ordering uses the Date alone. Against any non-TableDate the result is 0, so such values
		 * count as equal.
		 */
		public int compareTo(Object o) {
			if (o instanceof TableDate) { return date.compareTo( ( (TableDate) o).getDate()); }
			return 0;
		}

		@Override
		public String toString() {
			return stringDate;
		}
	}

	/**
	 * Model for period table
	 */
	private class PeriodTableModel extends MapTableModel {

		public PeriodTableModel() {
			// Column keys are the map keys that addRow, updateRow and removeRow read and write.
			addColumn("id", RESOURCE.getString("column_number"), false, false);
			addColumn("start_date", RESOURCE.getString("column_begin"), true, false);
			addColumn("stop_date", RESOURCE.getString("column_end"), true, false);
		}

		@Override
		public int getRowCount() {
			return data.size();
		}

		/**
		 * Returns <code>true</code> if the table contains a row for this period
		 * 
		 * @param discountPeriod discount period
		 * @return <code>true</code> if a row with the period id exists
		 */
		public boolean hasRow(DiscountPeriod discountPeriod) {
			for (int i = 0; i < data.size(); i++) {
				// The stored id is boxed when put into the row map, and the cast unboxes it for a
				// value comparison with period.id.
				if ( (long) data.get(i).get("id") == discountPeriod.id) { return true; }
			}
			return false;
		}

		/**
		 * Adds row to table
		 * 
		 * @param period discount period
		 */
		public void addRow(DiscountPeriod period) {
			// An id already present is logged and skipped, so this method never puts two rows with
			// one id into the same table.
			if (hasRow(period)) {
				LOGGER.warn("row " + period + " already added");
				return;
			}
			Map row = new HashMap();
			row.put("id", period.id);
			row.put("start_date", new TableDate(period.start_date));
			row.put("stop_date", new TableDate(period.stop_date));
			addRow(row);
			// Reapplies the base model's current sort column and order so the new row lands in
			// sorted position.
			setColumnSortOrder(sortedColumn, sortOrder);
		}

		/**
		 * Updates row in table
		 * 
		 * @param discountPeriod discount period
		 */
		public void updateRow(DiscountPeriod discountPeriod) {
			for (int i = 0; i < data.size(); i++) {
				if ( (long) data.get(i).get("id") == discountPeriod.id) {
					// Fresh TableDate objects replace the old ones. The update is fired, then the
					// sort is reapplied because new dates may move the row.
					data.get(i).put("start_date", new TableDate(discountPeriod.start_date));
					data.get(i).put("stop_date", new TableDate(discountPeriod.stop_date));
					fireTableRowsUpdated(i, i);
					setColumnSortOrder(sortedColumn, sortOrder);
				}
			}
		}
		
		/**
		 * Removes discount period from table
		 * 
		 * @param discountPeriod discount period
		 */
		public void removeRow(DiscountPeriod discountPeriod) {
			if (LOGGER.isDebugEnabled()) LOGGER.debug("remove row " + discountPeriod);
			for (int i = 0; i < data.size(); i++) {
				if ( (long) data.get(i).get("id") == discountPeriod.id) {
					// Delegates to the base model's map-based removeRow for the row with the
					// matching id.
					removeRow(data.get(i));
				}
			}
		}

		/**
		 * Returns all discount periods in table
		 * 
		 * @return  discount periods list
		 */
		public List<DiscountPeriod> getRows() {
			List<DiscountPeriod> result = new LinkedList<DiscountPeriod>();
			for (Map<String, Object> row : data) {
				// Objects come from periodList, so callers get the latest version passed to
				// addPeriod; an id missing from the map yields null.
				result.add(periodList.get(row.get("id")));
			}
			return result;
		}
	}

	/**
	 * Contains group to show in the group list
	 */
	private static class GroupItem {

		private Group			group;

		public GroupItem(Group group) {
			this.group = group;
		}

		@Override
		public String toString() {
			// The combo box shows the group's name, read each time the item is rendered.
			return group.name;
		}
	}

}
