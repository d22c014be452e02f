/*
 * Provides a compact panel for picking a date range: a combo of TimeSpan items next to a from and
 * a to date field. update() asks the selected span for both dates and writes them into any field
 * the span does not let the user edit. It also enables only the editable fields. It runs on
 * construction, on combo selection, on a from-date change and after each span is added. The
 * updating_ flag stops update() from re-entering when writing a date fires a field's listener.
 * Action listeners are ignored, so callers read the range through getBeginDate and getEndDate.
 */
package biz.evtaro.swing.filter.impl;

import biz.evtaro.swing.datetime.JDateTime;
import biz.evtaro.swing.datetime.Manual;
import biz.evtaro.swing.datetime.TimeSpan;
import biz.evtaro.swing.filter.TimeFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimeFilter2Impl extends JPanel implements TimeFilter {
	/** combo box */
	private JComboBox jComboBoxTimeSpan;
	/** from date  */
	private JDateTime jDateTimeFrom;
	/** to date */
	private JDateTime jDateTimeTo;
	/** label */
	private JLabel jLabel;
	/** manual */
	private Manual manualItem = null;
	/** resource bundle */
	private final static ResourceBundle resource_ = ResourceBundle.getBundle(TimeFilter2Impl.class.getName());
	/** show time */
	private boolean showTime = true;
	/** updating */
	private boolean updating_ = false;

	/**
	 * create filter
	 */
	public TimeFilter2Impl() {
		this(true);
	}
	/**
	 * create filter
	 */
	public TimeFilter2Impl(boolean showTime) {
		this.showTime = showTime;
		// The components must exist before update() reads the combo; with no span added yet,
		// update() changes nothing.
		initComponents();
		update();
	}
	/**
	 * init components
	 */
	private void initComponents() {
		jLabel = new JLabel(resource_.getString("timespan"));
		jComboBoxTimeSpan = new JComboBox();
		jDateTimeFrom = new JDateTime(showTime);
		jDateTimeTo = new JDateTime(showTime);

		setLayout(new GridBagLayout());

		jComboBoxTimeSpan.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	update();
            }
        });
		// A new from date goes through update(), which hands it to the selected span's from and to
		// methods.
		jDateTimeFrom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	update();
            }
		});

		jDateTimeFrom.getButton().setText("");
		jDateTimeFrom.getButton().setIcon(JDateTime.fromIcon);
		jDateTimeTo.getButton().setText("");
		jDateTimeTo.getButton().setIcon(JDateTime.toIcon);

		// Column 0 holds the label above the combo; column 1 holds the from field above the to
		// field.
		add(jLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(1, 1, 0, 0), 0, 0));
		add(jDateTimeFrom, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(1, 5, 0, 1), 0, 0));
		add(jComboBoxTimeSpan, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 1, 1, 0), 0, 0));
		add(jDateTimeTo, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 5, 1, 1), 0, 0));
	}
	/**
	 * update
	 */
	private void update() {
		// Guards against re-entry, since setDate on a field can fire its listener and call
		// update() again.
		if(updating_)return;
		updating_ = true;
		TimeSpan timeSpan = (TimeSpan)jComboBoxTimeSpan.getSelectedItem();
		if(timeSpan != null) {
			// Both dates are computed from the current field values before either is written, so
			// both calls see the same inputs.
			Date from = timeSpan.from(jDateTimeFrom.getDate(), jDateTimeTo.getDate());
			Date to = timeSpan.to(jDateTimeFrom.getDate(), jDateTimeTo.getDate());
			if(!timeSpan.fromEnabled())jDateTimeFrom.setDate(from);
			if(!timeSpan.toEnabled())jDateTimeTo.setDate(to);
			// isEnabled() keeps both fields disabled while the panel is disabled, whatever the
			// span allows.
			jDateTimeFrom.setEnabled(isEnabled() && timeSpan.fromEnabled());
			jDateTimeTo.setEnabled(isEnabled() && timeSpan.toEnabled());
		}
		updating_ = false;
	}
	/**
	 * set enabled
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
        jComboBoxTimeSpan.setEnabled(enabled);
        // Same rule as update(): a field is enabled only when the panel is enabled and the span
        // allows editing it; with no span selected, both fields follow the flag.
        TimeSpan selectedItem = (TimeSpan)jComboBoxTimeSpan.getSelectedItem();
        if(null != selectedItem) {
        	jDateTimeFrom.setEnabled(enabled && selectedItem.fromEnabled());
            jDateTimeTo.setEnabled(enabled && selectedItem.toEnabled());
        }
        else {
        	jDateTimeFrom.setEnabled(enabled);
        	jDateTimeTo.setEnabled(enabled);
        }
	}
	/**
	 * add timespan
	 * @param timeSpanItem for adding
	 */
	public void addTimeSpan(TimeSpan timeSpanItem) {
		// Adding the first item to an empty combo selects it, and update() then applies that span.
		jComboBoxTimeSpan.addItem(timeSpanItem);
		update();
		// A Manual span is remembered for setDate; if several are added, the last one wins.
		if(timeSpanItem instanceof Manual)manualItem = (Manual) timeSpanItem;
	}
	/**
	 * set dates
	 * @param from date
	 * @param to date
	 */
	@Override
	public void setDate(Date from, Date to) {
		// Requires a Manual span added earlier. Selecting it runs update() on the old dates, and
		// the given dates then overwrite both fields.
		if(manualItem == null)throw new IllegalStateException("TimeFilter2Impl: Manual item is not added by addTimeSpan(...)");
		jComboBoxTimeSpan.setSelectedItem(manualItem);
		jDateTimeFrom.setDate(from);
		jDateTimeTo.setDate(to);
	}
	/** get begin date
	 * @return begin date
	 */
	@Override
	public Date getBeginDate() {
		return jDateTimeFrom.getDate();
	}
	/** get end date
	 * @return end date
	 */
	@Override
	public Date getEndDate() {
		return jDateTimeTo.getDate();
	}
	/**
	 * get action listeners
	 * @return always null, listeners are not supported
	 */
	@Override
	public ActionListener[] getActionListeners() {
		return null;
	}
	/**
	 * add action listener, ignored
	 * @param l action listener
	 */
	@Override
	public void addActionListener(ActionListener l) {
	}
	/**
	 * remove action listener, ignored
	 * @param l action listener
	 */
	@Override
	public void removeActionListener(ActionListener l) {
	}
}
