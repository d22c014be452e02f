/*
 * Provides a vertical panel for picking a date range: a combo of TimeSpan items, a from and a to
 * date field, and a create button, stacked with 8-pixel gaps. update() asks the selected span for
 * both dates and writes them into any field the span does not let the user edit. It also enables
 * only the editable fields. It runs on construction, on combo selection, on either date change, on
 * each button click and after each span is added. Listener registration passes straight to the
 * create button, so callers hear the range as button clicks and then read getBeginDate and
 * getEndDate.
 */
package biz.evtaro.swing.filter.impl;

import biz.evtaro.swing.datetime.JDateTime;
import biz.evtaro.swing.datetime.Manual;
import biz.evtaro.swing.datetime.TimeSpan;
import biz.evtaro.swing.filter.TimeFilter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * TimeFilterImpl
 */
public class TimeFilterImpl extends JPanel implements TimeFilter {
	/** show time flag */
	private boolean showTime = true;
	/** submit button */
	private JButton jButtonCreate;
	/** time span dropdown */
	private JComboBox jComboBoxTimeSpan;
	/** from date */
	private JDateTime jDateTimeFrom;
	/** to date */
	private JDateTime jDateTimeTo;
	/** manual */
	private Manual manualItem = null;
	/** in update flag, need because of recursive dependence */
	private boolean updating_ = false;
	/** resources */
	private static final ResourceBundle resource_ = ResourceBundle.getBundle(TimeFilterImpl.class.getName());
	/** 
	 * create TimeFilterImpl
	 */
	public TimeFilterImpl() {
		this(true);
	}
	/** 
	 * create TimeFilterImpl
	 * @param showTime flag
	 */
	public TimeFilterImpl(boolean showTime) {
		this.showTime = showTime;
		initComponents();
		update();
	}
	/**
	 * init components
	 */
	private void initComponents() {
		jComboBoxTimeSpan = new JComboBox();
		jDateTimeFrom = new JDateTime(showTime);
		jDateTimeTo = new JDateTime(showTime);
		jButtonCreate = new JButton();

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		jComboBoxTimeSpan.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	update();
            }
        });
		jDateTimeFrom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	update();
            }
		});
		jDateTimeTo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	update();
            }
		});

		jButtonCreate.setText(resource_.getString("Create"));
		// The button's own listener re-runs update(); it is registered here, before any listener a
		// caller adds through addActionListener.
		jButtonCreate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	update();
            }
		});

		jDateTimeFrom.getButton().setText("");
		jDateTimeFrom.getButton().setIcon(JDateTime.fromIcon);
		jDateTimeTo.getButton().setText("");
		jDateTimeTo.getButton().setIcon(JDateTime.toIcon);

		add(jComboBoxTimeSpan);
        add(Box.createVerticalStrut(8));
		add(jDateTimeFrom);
        add(Box.createVerticalStrut(8));
		add(jDateTimeTo);
        add(Box.createVerticalStrut(8));
        jButtonCreate.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(jButtonCreate);
	}
	/**
	 * update
	 */
	private void update() {
		// Guards against re-entry, since writing a date can fire that field's listener and call
		// update() again.
		if(updating_)return;
		updating_ = true;
		TimeSpan timeSpan = (TimeSpan)jComboBoxTimeSpan.getSelectedItem();
		if(timeSpan != null) {
			// Both dates are computed from the current field values before either is written.
			Date from = timeSpan.from(jDateTimeFrom.getDate(), jDateTimeTo.getDate());
			Date to = timeSpan.to(jDateTimeFrom.getDate(), jDateTimeTo.getDate());
			if(!timeSpan.fromEnabled())jDateTimeFrom.setDate(from);
			if(!timeSpan.toEnabled())jDateTimeTo.setDate(to);
			// isEnabled() keeps the fields disabled while the panel is disabled, whatever the span
			// allows.
			jDateTimeFrom.setEnabled(isEnabled() && timeSpan.fromEnabled());
			jDateTimeTo.setEnabled(isEnabled() && timeSpan.toEnabled());
		}
		updating_ = false;
	}
	/** 
	 * set enabled flag
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
        // The button and combo follow the flag directly.
        jButtonCreate.setEnabled(enabled);
        jComboBoxTimeSpan.setEnabled(enabled);
        // As in update(), a field is enabled only when the panel is enabled and the span allows
        // editing it; with no span selected, both fields follow the flag.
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
	 * add time span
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
		if(manualItem == null)throw new IllegalStateException("TimeFilterImpl: Manual item is not added by addTimeSpan(...)");
		jComboBoxTimeSpan.setSelectedItem(manualItem);
		jDateTimeFrom.setDate(from);
		jDateTimeTo.setDate(to);
	}
	/**
	 * get from
	 */
	@Override
	public Date getBeginDate() {
		return jDateTimeFrom.getDate();
	}
	/**
	 * get to
	 */
    @Override
	public Date getEndDate() {
		return jDateTimeTo.getDate();
	}
	/**
	 * add action listener
	 */
    @Override
	public void addActionListener(ActionListener l) {
		// Listeners go straight onto the create button, so they fire on each click, not on date or
		// span changes.
		jButtonCreate.addActionListener(l);
	}
	/**
	 * remove action listener
	 */
    @Override
	public void removeActionListener(ActionListener l) {
		jButtonCreate.removeActionListener(l);
	}
	/**
	 * get action listeners
	 */
    @Override
	public ActionListener[] getActionListeners() {
		// The returned array also holds the internal update() listener added in initComponents,
		// not only the listeners added by callers.
		return jButtonCreate.getActionListeners();
	}
	/**
	 * get button
	 * @return submit button
	 */
	public JButton getButton() {
		// Exposes the button itself, so callers can relabel or restyle it.
		return jButtonCreate;
	}
}
