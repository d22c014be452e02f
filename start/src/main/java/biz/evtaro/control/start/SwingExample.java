/*
 * Builds one window of five tabs showing the Swing library's parts with sample data: an editable
 * table panel with its own editor or renderer per column, a quick filter and HTML export, three
 * time filters, the period filter, two advanced filters, and the apply and resource panels. main
 * creates everything inside invokeLater, so all components are made on the event thread. The
 * filters report their state by printing to standard output from their action listeners. Each time
 * filter gets its spans from spans, since its dates come from them.
 */
package biz.evtaro.control.start;

import biz.evtaro.control.entities.DiscountPeriod;
import biz.evtaro.control.entities.Group;
import biz.evtaro.swing.JEntityComboBox;
import biz.evtaro.swing.datetime.Manual;
import biz.evtaro.swing.datetime.TimeSpan;
import biz.evtaro.swing.filter.AdvancedFilter;
import biz.evtaro.swing.filter.TimeFilter;
import biz.evtaro.swing.filter.entities.Field;
import biz.evtaro.swing.filter.entities.Logic;
import biz.evtaro.swing.filter.entities.Operation;
import biz.evtaro.swing.filter.entities.Value;
import biz.evtaro.swing.filter.impl.AdvancedFilterImpl;
import biz.evtaro.swing.filter.impl.AdvancedTimeFilterImpl;
import biz.evtaro.swing.filter.impl.PeriodGroupFilterImpl;
import biz.evtaro.swing.filter.impl.SimpleFilterExtImpl;
import biz.evtaro.swing.filter.impl.TimeFilter2Impl;
import biz.evtaro.swing.filter.impl.TimeFilterImpl;
import biz.evtaro.swing.filter.impl.TimeGroupFilterImpl;
import biz.evtaro.swing.panels.ApplyPanel;
import biz.evtaro.swing.panels.ResourcePanel;
import biz.evtaro.swing.table.CheckboxCellEditor;
import biz.evtaro.swing.table.CheckboxCellRenderer;
import biz.evtaro.swing.table.ComboBoxCellEditor;
import biz.evtaro.swing.table.DateTimeCellEditor;
import biz.evtaro.swing.table.DoubleCellEditor;
import biz.evtaro.swing.table.IPv4CellEditor;
import biz.evtaro.swing.table.IPv4CellEditor2;
import biz.evtaro.swing.table.IPv4CellRenderer;
import biz.evtaro.swing.table.IntegerCellEditor;
import biz.evtaro.swing.table.LongCellEditor;
import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.swing.table.TableExportManager;
import biz.evtaro.swing.table.impl.TablePanelImpl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Example of the Swing library: one window with its table panel, filters and panels. Run it from
 * 003_swing, where the export template lies.
 */
public class SwingExample {
	private static final long DAY = 86400000L;

	public static void main(String[] args) {
		SwingUtilities.invokeLater(() -> {
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab("Table", table());
			tabs.addTab("Time filters", timeFilters());
			tabs.addTab("Periods", periods());
			tabs.addTab("Advanced filters", advancedFilters());
			tabs.addTab("Panels", panels());
			JFrame frame = new JFrame("Swing library example");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setContentPane(tabs);
			frame.setSize(900, 600);
			frame.setVisible(true);
		});
	}

	private static JPanel table() {
		// The name example keys where this panel's column layout is stored.
		TablePanelImpl table = new TablePanelImpl("example", true);
		MapTableModel model = table.getTableModel();
		// The ids are also the column labels, and their order must match the values array built
		// for each row below.
		String[] ids = {"check", "combo", "date", "double", "int", "long", "ip", "ip2", "password"};
		for (String id : ids)
			model.addColumn(id, id, true, true);
		// Only the double column gets a sum in the summary bar.
		model.summaryColumns.add("double");
		JEntityComboBox combo = new JEntityComboBox();
		combo.addItem("Moscow");
		combo.addItem("Minsk");
		combo.addItem("Kiev");
		// Editor and renderer get the same two labels, so editing and display agree.
		table.setCellEditor("check", new CheckboxCellEditor("yes", "no"));
		table.setCellRenderer("check", new CheckboxCellRenderer("yes", "no"));
		table.setCellEditor("combo", new ComboBoxCellEditor(combo, true, true));
		table.setCellEditor("date", new DateTimeCellEditor("never"));
		table.setCellEditor("double", new DoubleCellEditor());
		table.setCellEditor("int", new IntegerCellEditor());
		table.setCellEditor("long", new LongCellEditor());
		table.setCellEditor("ip", new IPv4CellEditor());
		table.setCellEditor("ip2", new IPv4CellEditor2());
		table.setCellRenderer("ip2", new IPv4CellRenderer());
		// PasswordCellRenderer is an inner class, so it needs this table as its outer instance.
		table.setCellRenderer("password", table.new PasswordCellRenderer());
		for (int i = 1; i <= 3; i++) {
			Map<String, Object> row = new TreeMap<String, Object>();
			// Row i gets: check i % 2, so 1, 0, 1; the city at i - 1; the current time; 1.5 × i;
			// i; 10^12 × i; the address 10.0.0.i as text for ip and as the int 0x0A000000 + i for
			// ip2; and secret followed by i.
			Object[] values = {i % 2, combo.getItemAt(i - 1), new Date(), 1.5 * i, i, 1000000000000L * i, "10.0.0." + i, 0x0A000000 + i, "secret" + i};
			for (int j = 0; j < ids.length; j++)
				row.put(ids[j], values[j]);
			model.addRow(row);
		}
		// Editing is turned on before the settings are applied, so the trailing row for new
		// records is there when any stored layout for example is restored.
		table.setEditable(true);
		table.applyTableSettings();
		// The quick filter works on this panel's rows and sits above the table.
		SimpleFilterExtImpl filter = new SimpleFilterExtImpl(table);
		JButton export = new JButton("Export to table-export.html");
		export.addActionListener(e -> {
			try {
				// Writes table-export.html in the working directory with double in two decimals; a
				// RuntimeException from the export is shown in a dialog instead of escaping the
				// handler.
				TableExportManager.exportToHtml(table, "table-export.html", Map.<String, Format>of("double", new DecimalFormat("0.00")));
				System.out.println("Exported to table-export.html");
			} catch (RuntimeException ex) {
				JOptionPane.showMessageDialog(table, ex.getMessage());
			}
		});
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(filter, BorderLayout.NORTH);
		panel.add(table, BorderLayout.CENTER);
		panel.add(export, BorderLayout.SOUTH);
		return panel;
	}

	/** Adds a Manual span and one fixing the begin date a week before the end date */
	private static void spans(TimeFilter filter, Consumer<TimeSpan> addTimeSpan) {
		// Begin lies seven days before end: for an end on day 10, begin is day 3.
		TimeSpan lastWeek = new TimeSpan("Last week") {
			public Date from(Date from, Date to) {
				return new Date(to.getTime() - 7 * DAY);
			}
			public Date to(Date from, Date to) {
				return to;
			}
			public boolean fromEnabled() {
				return false;
			}
			public boolean toEnabled() {
				return true;
			}
		};
		// Last week is added first, so it applies at once and the filter has dates before Manual
		// is added.
		addTimeSpan.accept(lastWeek);
		addTimeSpan.accept(new Manual("Manual"));
		// Each action prints the filter's class name with its begin and end dates.
		filter.addActionListener(e -> System.out.println(filter.getClass().getSimpleName() + ": " + filter.getBeginDate() + " - " + filter.getEndDate()));
	}

	private static JPanel timeFilters() {
		TimeFilterImpl time = new TimeFilterImpl();
		// Each filter gets fresh span objects from its own call to spans.
		TimeFilter2Impl time2 = new TimeFilter2Impl(false);
		TimeGroupFilterImpl timeGroup = new TimeGroupFilterImpl();
		spans(time, time::addTimeSpan);
		spans(time2, time2::addTimeSpan);
		spans(timeGroup, timeGroup::addTimeSpan);
		timeGroup.addGroup(new Group("Dial-up"));
		timeGroup.addGroup(new Group("Leased line"));
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 10));
		panel.add(time);
		panel.add(time2);
		panel.add(timeGroup);
		return panel;
	}

	private static PeriodGroupFilterImpl periods() {
		PeriodGroupFilterImpl filter = new PeriodGroupFilterImpl();
		for (int i = 1; i <= 4; i++)
			filter.addPeriod(new DiscountPeriod(i, new Date((i - 1) * 30 * DAY), new Date(i * 30 * DAY)));
		// The first group added becomes selected, so the listener below has a group to name.
		filter.addGroup(new Group("Dial-up"));
		filter.addGroup(new Group("Leased line"));
		filter.addActionListener(e -> System.out.println("Periods " + filter.getSelectedPeriods().size() + ", group " + filter.getSelectedGroup().name));
		return filter;
	}

	/** Adds a typed field and one with fixed values, and prints the conditions on Perform */
	private static void fields(AdvancedFilter filter) {
		Logic[] logics = {new Logic(1, "AND"), new Logic(2, "OR")};
		Operation[] operations = {new Operation(1, "="), new Operation(2, "<>")};
		// login takes typed text limited per character to lowercase letters and digits; state
		// offers only its two fixed values.
		filter.addAvailableField(new Field("login", "Login", logics, operations, new Value[0], "[a-z0-9]"));
		filter.addAvailableField(new Field("state", "State", logics, operations,
				new Value[] {new Value(0, "Active"), new Value(1, "Blocked")}, ".", false));
		filter.addActionListener(e -> {
			Vector<Field> selected = filter.getSelectedFields();
			for (int i = 0; i < selected.size(); i++) {
				Field field = selected.get(i);
				// A row's chosen logic, operation and value sit at index 0; the first row prints
				// without its logic, since no earlier row comes before it.
				System.out.println((i == 0 ? "" : field.logics[0] + " ") + field.label + " " + field.operations[0] + " " + field.values[0]);
			}
		});
	}

	private static JPanel advancedFilters() {
		AdvancedFilterImpl advanced = new AdvancedFilterImpl();
		AdvancedTimeFilterImpl advancedTime = new AdvancedTimeFilterImpl();
		fields(advanced);
		fields(advancedTime);
		// The advanced time filter also needs spans for its dates.
		spans(advancedTime, advancedTime::addTimeSpan);
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.add(advanced, BorderLayout.NORTH);
		panel.add(advancedTime, BorderLayout.CENTER);
		return panel;
	}

	private static JPanel panels() {
		ApplyPanel apply = new ApplyPanel(true);
		apply.setVisible(true);
		// Apply switches to processing; cancel shows an error whose <nothing> is escaped by
		// showError and so appears as text.
		apply.getApplyButton().addActionListener(e -> apply.setProcessing(true));
		apply.getCancelButton().addActionListener(e -> apply.showError("Cancelled: <nothing> was applied", true));
		ResourcePanel resource = new ResourcePanel();
		// Each type carries its own amount; the first type added is selected and shows 1024.
		resource.addResourceType("Traffic, MB", 1024);
		resource.addResourceType("Time, hours", 12.5);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(apply, BorderLayout.NORTH);
		panel.add(resource, BorderLayout.CENTER);
		return panel;
	}
}
