package biz.evtaro.swing.datetime;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

/**
 * Date, with its time when shown, typed into a field or picked with the button beside it
 */
public class JDateTime extends JPanel {
    /** Icon for a begin date button */
    public static final Icon fromIcon = new ImageIcon(JDateTime.class.getResource("from.png"));
    /** Icon for an end date button */
    public static final Icon toIcon = new ImageIcon(JDateTime.class.getResource("to.png"));

    private final String pattern;
    private final JTextField text = new JTextField();
    private final JButton button = new JButton("...");
    private final List<ActionListener> listeners = new ArrayList<ActionListener>();
    private Date date = new Date();
    private String nullDateValue = "";

    public JDateTime() {
        this(true);
    }

    /**
     * @param showTime if the time is shown and chosen besides the date
     */
    public JDateTime(boolean showTime) {
        super(new BorderLayout(2, 0));
        pattern = showTime ? "dd.MM.yyyy HH:mm:ss" : "dd.MM.yyyy";
        text.setColumns(showTime ? 14 : 8);
        text.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commitText();
            }
        });
        text.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                commitText();
            }
        });
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pick();
            }
        });
        add(text, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        showDate();
    }

    /**
     * Takes the date typed; empty text or the null date text gives no date, other text that is
     * no date is replaced by the date held
     */
    private void commitText() {
        String typed = text.getText().trim();
        if (null != date && typed.equals(new SimpleDateFormat(pattern).format(date))) {
            return;
        }
        if (typed.isEmpty() || typed.equals(nullDateValue)) {
            setDate(null);
            return;
        }
        try {
            setDate(new SimpleDateFormat(pattern).parse(typed));
        } catch (ParseException e) {
            showDate();
        }
    }

    /** Lets the user pick the date in a dialog */
    private void pick() {
        JSpinner spinner = new JSpinner(new SpinnerDateModel(null == date ? new Date() : date, null, null, Calendar.DAY_OF_MONTH));
        spinner.setEditor(new JSpinner.DateEditor(spinner, pattern));
        if (JOptionPane.showConfirmDialog(this, spinner, null, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            setDate((Date) spinner.getValue());
        }
    }

    private void showDate() {
        text.setText(null == date ? nullDateValue : new SimpleDateFormat(pattern).format(date));
    }

    /**
     * @return the date, or null for none
     */
    public Date getDate() {
        return date;
    }

    /**
     * Sets the date and tells the listeners if it changed
     * @param date the date, or null for none
     */
    public void setDate(Date date) {
        boolean changed = !Objects.equals(this.date, date);
        this.date = date;
        showDate();
        if (changed) {
            for (ActionListener listener : new ArrayList<ActionListener>(listeners)) {
                listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "date"));
            }
        }
    }

    /**
     * @param nullDateValue the text shown when there is no date
     */
    public void setNullDateValue(String nullDateValue) {
        this.nullDateValue = nullDateValue;
        showDate();
    }

    public JButton getButton() {
        return button;
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        text.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
