/*
 * Provides a plain search field panel for a JTable that does no filtering itself; instead it tells
 * registered ActionListeners when the text has settled. An edit only stamps a time in
 * FilterDocumentListener, which a daemon timer polls every half second. After more than a second
 * without edits, the task posts one "Filter" action event to each listener on the event thread.
 * With no listeners registered, typing changes nothing beyond the field.
 */
package biz.evtaro.swing.filter.impl;

import biz.evtaro.swing.filter.SimpleFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SimpleFilterImpl extends JPanel implements SimpleFilter {
	/** panel filtering delay */
	private static final long FILTERING_DELAY = 1000L;
	/** simple filter text field */
	private JTextField textSimpleFilter;
	/** filtering listener */
	private FilterDocumentListener panelTimer;
	/** listeners */
    private List<ActionListener> listeners = new ArrayList<ActionListener>();
    /** table */
    private JTable table;
    
	/**
	 * create new simple filter
	 * @param table table to filter
	 */
    public SimpleFilterImpl(JTable table) {
		super(new GridBagLayout());
		this.table = table;
		this.textSimpleFilter = new JTextField();
		this.panelTimer = new FilterDocumentListener();
		this.textSimpleFilter.getDocument().addDocumentListener(panelTimer);
        this.textSimpleFilter.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {
				// Enter moves focus to the table and selects its first row.
				if (KeyEvent.VK_ENTER == e.getKeyCode()) {
					table.grabFocus();
					table.getSelectionModel().setSelectionInterval(0, 0);
				}
			}
		});
		add(this.textSimpleFilter, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// A daemon thread, so the timer does not keep the program running.
		Timer timer = new Timer(true);
        // The task runs at once and then every 500 ms, so a change is reported between one and
        // about one and a half seconds after the last edit.
        timer.schedule(this.panelTimer , 0, 500);
	}
    /**
     * get text
     * @return text field text
     */
    public String getText() {
		return this.textSimpleFilter.getText();
	}
    /**
     * set text
     * @param text to set
     */
	public void setText(String text) {
		this.textSimpleFilter.setText(text);
	}
	/** 
	 * set enabled
	 * @param enabled flag
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only the field follows the panel's state; text set through setText still reaches the
		// listeners while disabled.
		this.textSimpleFilter.setEnabled(enabled);
	}
	@Override
	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}
	@Override
	public void removeActionListener(ActionListener l) {
		listeners.remove(l);
	}
	@Override
	public ActionListener[] getActionListeners() {
		return listeners.toArray(new ActionListener[0]);
	}
	/** 
	 * FilterDocumentListener
	 */
	private class FilterDocumentListener extends TimerTask implements DocumentListener {
		/**
		 * Starts at construction time while lastSearch starts at 0, so the first poll more than a
		 * second later notifies once even if nothing was typed.
		 */
		volatile long lastModification  = Calendar.getInstance().getTimeInMillis();
		long lastSearch  = 0;
		public FilterDocumentListener() {}
		public void changedUpdate(DocumentEvent documentevent) {
			update(documentevent);
        }
		public void insertUpdate(DocumentEvent documentevent) {
			update(documentevent);
        }
		public void removeUpdate(DocumentEvent documentevent) {
			update(documentevent);
        }
		private void update(DocumentEvent documentevent) {
			lastModification  = Calendar.getInstance().getTimeInMillis();
        }
		public void run() {
			long now = Calendar.getInstance().getTimeInMillis();
			// lastSearch takes the poll time, which is later than the last edit, so each burst of
			// edits is reported once until a newer edit arrives.
			if(now - lastModification > FILTERING_DELAY && lastSearch < lastModification) {
				lastSearch = now;
				// Listeners run on the event thread, as they change the table. The event source is
				// this task, not the panel.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						for(ActionListener l :listeners)l.actionPerformed(new ActionEvent(FilterDocumentListener.this, ActionEvent.ACTION_PERFORMED, "Filter"));
					}
				});
			}
		}
	}
}
