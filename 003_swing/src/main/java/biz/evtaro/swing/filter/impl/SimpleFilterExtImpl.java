/*
 * Provides a search field panel that filters the rows of a TablePanel's model by the words typed
 * into it. A button clears the field, and a popup menu switches between matching all words, any
 * word, or the whole text. An edit only stamps a time in FilterDocumentListener; a daemon timer
 * polls that time every half second. After a second without edits it does one of two things on the
 * event thread: it installs TableFilter on the table model, or, if listeners are registered, it
 * notifies them. TableFilter reads the field's text and the mode on each call, so the field, the
 * menu and the filter all share state through this panel.
 */
package biz.evtaro.swing.filter.impl;

import biz.evtaro.swing.filter.SimpleFilter;
import biz.evtaro.swing.table.MapTableModel;
import biz.evtaro.swing.table.TablePanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SimpleFilterExtImpl extends JPanel implements SimpleFilter {
	/** default resource bundle for localization **/
	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(SimpleFilterExtImpl.class.getName());
	
	/** panel filtering delay */
	private static final long FILTERING_DELAY = 1000L;
	/** display mode (entire text) */
	private static final int MODE_ENTIRE = 1;
	/** display mode (and) */
	private static final int MODE_AND = 2;
	/** display mode (or) */
	private static final int MODE_OR = 3;
	
	/** current mode */
	private int mode = MODE_AND;
	
	/** clean filter button */
	private JButton btnClear;
	/** simple filter text field */
	private JTextField textSimpleFilter;
	/** filtering listener */
	private FilterDocumentListener panelTimer;
	/** listeners */
    private List<ActionListener> listeners = new ArrayList<ActionListener>();
    /** table */
    private TablePanel table;
    /** table filter */
    public MapTableModel.TableRowFilter tableFilter = new TableFilter();
	/** icon */
    public static final Icon icon = new ImageIcon(SimpleFilterExtImpl.class.getResource("magnifier.png"));
	/** hover icon */
    public static final Icon iconHover = new ImageIcon(SimpleFilterExtImpl.class.getResource("magnifier_.png"));
    /** popup menu */
    private JPopupMenu menu;
    
	/**
	 * create new simple filter
	 * @param table table to filter
	 */
    public SimpleFilterExtImpl(TablePanel table) {
		super(new GridBagLayout());
		this.table = table;
        
		btnClear = new JButton(icon);
		add(btnClear, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 3), 0, 0));
		// The default border is kept before the button is made borderless, so that hovering can
		// restore it.
		Border borderHover = btnClear.getBorder();
		final Insets insets = new Insets(0, 0, 0, 0);
		Insets borderInsets = borderHover.getBorderInsets(null);
		// Each hover inset is the negated inset of the default border, read with a null component,
		// so the margin offsets the space that border takes while hovering.
		final Insets insetsHover = new Insets(-borderInsets.top, -borderInsets.left, -borderInsets.bottom, -borderInsets.right);
		final EmptyBorder border = new EmptyBorder(0, 0, 0, 0);
		btnClear.setMargin(insets);
		btnClear.setBorder(border);
		
		// Hovering swaps in the alternate icon, the kept border and the negated margin; leaving
		// the button restores the borderless, zero-margin look.
		btnClear.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				btnClear.setIcon(iconHover);
				btnClear.setMargin(insetsHover);
				btnClear.setBorder(borderHover);
			}
			@Override
			public void mouseExited(MouseEvent e) {
				btnClear.setIcon(icon);
				btnClear.setMargin(insets);
				btnClear.setBorder(border);
			}
		});
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clearing the text fires the document listener, so the filter is reapplied
				// through the usual delay rather than at once.
				textSimpleFilter.setText("");
			}
		});
		btnClear.setToolTipText(RESOURCE.getString("clear_filter"));
		this.textSimpleFilter = new JTextField();
		textSimpleFilter.setToolTipText(RESOURCE.getString("tooltip"));
		this.panelTimer = new FilterDocumentListener();
        textSimpleFilter.getDocument().addDocumentListener(panelTimer);
        textSimpleFilter.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {
				// Enter moves focus to the table and selects its first row, so the user can go
				// from typing to the results by keyboard.
				if (KeyEvent.VK_ENTER == e.getKeyCode()) {
					table.getTable().grabFocus();
					table.getTable().getSelectionModel().setSelectionInterval(0, 0);
				}
			}
		});
        
        menu = new JPopupMenu();

        ActionListener al;
        final JRadioButtonMenuItem miEntire = new JRadioButtonMenuItem	(RESOURCE.getString("entire"));
        final JRadioButtonMenuItem miOr = new JRadioButtonMenuItem		(RESOURCE.getString("or"));
        final JRadioButtonMenuItem miAnd = new JRadioButtonMenuItem		(RESOURCE.getString("and"));
        miAnd.setSelected(true);
        al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// All three items share this listener: the event source picks the mode, then each
				// item's selection is set from the mode, so exactly one item stays marked.
				if (miEntire == e.getSource())mode = MODE_ENTIRE;
				if (miOr == e.getSource())mode = MODE_OR;
				if (miAnd == e.getSource())mode = MODE_AND;
				
				miEntire.setSelected(mode == MODE_ENTIRE);
				miOr.setSelected(mode == MODE_OR);
				miAnd.setSelected(mode == MODE_AND);
				
				// Re-setting the current text passes through the document listener, which restarts
				// the delay so the rows are filtered again under the new mode.
				setText(getText());
			}
        };
        miEntire.addActionListener(al);
        miAnd.addActionListener(al);
        miOr.addActionListener(al);

        // header item
        JMenuItem headerItem;
        // A disabled first item serves as a title; its HTML font tag sets the text colour to
        // black, and its background matches buttons.
        menu.add(headerItem = new JMenuItem("<html><font color='black'>" + RESOURCE.getString("header")));
        headerItem.setBackground(UIManager.getColor("Button.background"));
        headerItem.setEnabled(false);
        menu.add(miAnd);
        menu.add(miEntire);
        menu.add(miOr);
        
        textSimpleFilter.addMouseListener(new MouseAdapter() {
			@Override
            public void mousePressed(MouseEvent e) {
                // The popup trigger is checked on both press and release because platforms differ
                // in which of the two reports it.
                if (menu.isPopupTrigger(e)) {
                	popup(e);
                }
            }
			@Override
            public void mouseReleased(MouseEvent e) {
                if (menu.isPopupTrigger(e)) {
                	popup(e);
                }
            }
        	private void popup(MouseEvent e) {
        		menu.show((Component) e.getSource(), e.getX(), e.getY());
        	}
        });

		add(textSimpleFilter, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// A daemon thread, so the timer does not keep the program running.
		Timer timer = new Timer(true);
        // The task runs at once and then every 500 ms; it is both the document listener and the
        // timer task, so the field and the timer share its timestamps.
        timer.schedule(panelTimer , 0, 500);
	}
    /**
     * get text
     * @return text field text
     */
    public String getText() {
		return textSimpleFilter.getText();
	}
    /**
     * set text
     * @param text text to set
     */
	public void setText(String text) {
		textSimpleFilter.setText(text);
	}
	/** 
	 * set enabled
	 * @param enabled flag
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		textSimpleFilter.setEnabled(enabled);
		btnClear.setEnabled(enabled);
	}
	/** 
	 * update filter
	 */
	public void updateFilter() {
		// Installs the row filter at once, without the timer and without notifying any registered
		// listener.
		table.getTableModel().setFilter(tableFilter);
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
	 * Decides row visibility from the current field text and mode; matching ignores case because
	 * both the text and the cell values are lowercased.
	 */
	public class TableFilter implements MapTableModel.TableRowFilter {
		@SuppressWarnings("unchecked")
		@Override
		public boolean isRowShown(Map<String, Object> rowData) {
			MapTableModel tableModel = table.getTableModel();
			int columnCount = tableModel.getColumnCount();
			String text = getText().toLowerCase();
			boolean success = true;
			Vector<String> items = new Vector<String>();
			// Entire mode keeps the whole text, spaces included, as one item; an empty field then
			// yields one empty item, which every non-null value contains.
			if(mode == MODE_ENTIRE) {
				items.add(text);
			}
			else {
				// The text is split on single spaces and empty pieces are dropped, so "  foo  bar"
				// gives the items foo and bar.
				String[] arrayItems = text.split(" ");
				for(String s : arrayItems) {
					if(!"".equals(s))items.add(s);
				}
			}
			int count = items.size();
			// No items means an empty or all-space field in AND or OR mode, and every row is
			// shown.
			if(0 == count)return true;
			else {
				if(rowData.containsKey("X-STATUS"))return true; // rows with a status entry are always shown
				// Only the model's column ids are searched. An item is removed as soon as any
				// column contains it, and the index runs backwards so a removal does not skip the
				// next item. For example, with the AND items foo and bar, a row holding "Foo" in
				// one column and "xbar" in another empties the list and is shown.
				for(int i = columnCount - 1; i >= 0; --i) {
					String colId = tableModel.getColumnId(i);
					for(int index = items.size() - 1; index >= 0; --index) {
						String item = items.get(index);
						if(null != rowData.get(colId)) {
							if(rowData.get(colId).toString().toLowerCase().contains(item)) {
								items.remove(index);
							}
						}
					}
					// success stays true only while every column value is null, so a row without
					// any values is shown even if items remain.
					success &= (null == rowData.get(colId));
				}
				// In OR mode a shorter list means at least one item matched. For example, the
				// items foo and bar against a row with only "foo" leave one item; 1 < 2, so the
				// row is shown, whereas AND mode falls through to success.
				if(mode == MODE_OR && items.size() < count){// one matching item is enough
					return true;
				}
				if(0 == items.size()){
					return true;
				}
				return success;
			}
		}
	}
	/** 
	 * FilterDocumentListener
	 */
	private class FilterDocumentListener extends TimerTask implements DocumentListener {
		/**
		 * Starts at construction time while lastSearch starts at 0, so the first poll more than a
		 * second later fires once even if nothing was typed; it is volatile because the event
		 * thread writes it and the timer thread reads it.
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
			// Fires once per burst of edits, after more than FILTERING_DELAY of quiet. For
			// example, with the last edit at t=0, the polls near 500 and 1000 do nothing, the
			// first poll past 1000 sets lastSearch, and later polls wait for a newer edit.
			if(now - lastModification > FILTERING_DELAY && lastSearch < lastModification) {
				lastSearch = now;
				// The table and the listeners are served on the event thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// With no listeners the panel applies its own filter; with listeners it
						// only notifies them, using this task as the event source.
						if(0 == listeners.size()) {
							table.getTableModel().setFilter(tableFilter);
						}
						for(ActionListener l :listeners)l.actionPerformed(new ActionEvent(FilterDocumentListener.this, ActionEvent.ACTION_PERFORMED, "Filter"));
					}
				});
			}
		}
	}
}
