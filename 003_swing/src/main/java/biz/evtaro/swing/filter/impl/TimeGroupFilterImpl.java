/*
 * Swing panel pairing a time-range picker with a group chooser: a combo box of time spans drives
 * two date editors, and a second combo box lists groups. Each change of span or date, and each
 * press of the Create button, runs update(). update() recomputes the dates the chosen span fixes
 * and enables only the editors the span leaves free. setDate works only after a Manual span has
 * been added through addTimeSpan, and outside action listeners are attached to the Create button.
 */
package biz.evtaro.swing.filter.impl;

import biz.evtaro.control.entities.Group;
import biz.evtaro.swing.datetime.JDateTime;
import biz.evtaro.swing.datetime.Manual;
import biz.evtaro.swing.datetime.TimeSpan;
import biz.evtaro.swing.filter.GroupFilter;
import biz.evtaro.swing.filter.TimeFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class TimeGroupFilterImpl extends JPanel implements TimeFilter, GroupFilter {

    /**
     * Strings come from the bundle named after TimeFilterImpl rather than this class, so that
     * bundle must hold the Create key or getString throws.
     */
    private static final ResourceBundle resource_ = 
            ResourceBundle.getBundle(TimeFilterImpl.class.getName());
    private static final org.apache.log4j.Logger LOGGER =
            org.apache.log4j.Logger.getLogger(TimeGroupFilterImpl.class);
    private JButton jButtonCreate;
    private JComboBox jComboBoxTimeSpan;
    private JDateTime jDateTimeFrom;
    private JDateTime jDateTimeTo;
    /**
     * Last Manual span passed to addTimeSpan; setDate throws while this is null.
     */
    private Manual manualItem = null;
    /**
     * Set while update() runs, so a nested call returns at once instead of recomputing dates that
     * are being written.
     */
    private boolean updating_ = false;
    private JComboBox groupList;

    public TimeGroupFilterImpl() {
        initComponents();
        // The span combo box is still empty here, so update() finds no selection and changes
        // nothing; spans take effect once addTimeSpan is called.
        update();
    }

    private void initComponents() {
        setLayout(new GridBagLayout());
        jComboBoxTimeSpan = new JComboBox();
        jDateTimeFrom = new JDateTime();
        jDateTimeTo = new JDateTime();
        jButtonCreate = new JButton();

        jComboBoxTimeSpan.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        update();
                    }
                });

        jDateTimeFrom.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        update();
                    }
                });
        jDateTimeTo.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        update();
                    }
                });
        jButtonCreate.setText(resource_.getString("Create"));
        jButtonCreate.addActionListener(
                new java.awt.event.ActionListener() {

                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        update();
                    }
                });

        jDateTimeFrom.getButton().setText("");
        jDateTimeFrom.getButton().setIcon(JDateTime.fromIcon);
        jDateTimeTo.getButton().setText("");
        jDateTimeTo.getButton().setIcon(JDateTime.toIcon);

        groupList = new JComboBox();
        add(jDateTimeFrom, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 3, 3), 0, 0));
        add(jDateTimeTo, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 3, 3), 0, 0));
        add(jComboBoxTimeSpan, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 3, 3), 0, 0));
        add(groupList, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 3, 3, 3), 0, 0));
        add(jButtonCreate, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
                new Insets(3, 3, 3, 3), 0, 0));

    }

    @Override
    public void addGroup(Group group) {
        LOGGER.info("Add group (" + group + ")");
        // Groups are matched by identity, so an equal but distinct Group object gets its own
        // entry; a group already listed only repaints the list, which redraws its current name.
        for (int i = 0; i < groupList.getItemCount(); ++i) {
            if (((GroupItem) groupList.getItemAt(i)).group == group) {
                groupList.repaint();
                return;
            }
        }
        groupList.addItem(new GroupItem(group));
    }

    @Override
    public void removeGroup(Group group) {
        LOGGER.info("Remove group (" + group + ")");
        // Removes the entry holding this very Group object, compared by identity; a group not in
        // the list is ignored.
        for (int i = 0; i < groupList.getItemCount(); ++i) {
            if (((GroupItem) groupList.getItemAt(i)).group == group) {
                groupList.removeItemAt(i);
            }
        }
    }

    @Override
    public Group getSelectedGroup() {
        LOGGER.debug("Get selected group");
        // getSelectedIndex is -1 when nothing is selected, for example in an empty list, and null
        // is returned then.
        if (groupList.getSelectedIndex() < 0) {
            return null;
        }
        return ((GroupItem) groupList.getSelectedItem()).group;
    }

    /**
     * Both dates are computed by the selected span from the current editor dates. Each date the
     * span does not let the user edit is overwritten with the computed one. Each editor is enabled
     * only if both the panel and the span allow it, and with no span selected nothing changes.
     */
    private void update() {
        if (updating_) {
            return;
        }
        updating_ = true;
        TimeSpan timeSpan = (TimeSpan) jComboBoxTimeSpan.getSelectedItem();
        if (timeSpan != null) {
            Date from = timeSpan.from(jDateTimeFrom.getDate(), jDateTimeTo.getDate());
            Date to = timeSpan.to(jDateTimeFrom.getDate(), jDateTimeTo.getDate());
            if (!timeSpan.fromEnabled()) {
                jDateTimeFrom.setDate(from);
            }
            if (!timeSpan.toEnabled()) {
                jDateTimeTo.setDate(to);
            }
            jDateTimeFrom.setEnabled(isEnabled() && timeSpan.fromEnabled());
            jDateTimeTo.setEnabled(isEnabled() && timeSpan.toEnabled());
        }
        updating_ = false;
    }

    /**
     * Keeps the rule update() uses: the date editors follow the span's fromEnabled and toEnabled
     * flags, and with no span selected they simply follow the panel.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        jButtonCreate.setEnabled(enabled);
        jComboBoxTimeSpan.setEnabled(enabled);
        TimeSpan timeSpan = (TimeSpan) jComboBoxTimeSpan.getSelectedItem();
        if (null != timeSpan) {
            jDateTimeFrom.setEnabled(enabled && timeSpan.fromEnabled());
            jDateTimeTo.setEnabled(enabled && timeSpan.toEnabled());
        } else {
            jDateTimeFrom.setEnabled(enabled);
            jDateTimeTo.setEnabled(enabled);
        }
        groupList.setEnabled(enabled);
    }

    /**
     * A JComboBox selects the first item added to an empty list, so the first span added becomes
     * active and update() applies it at once. If several Manual spans are added, the last one is
     * kept.
     */
    public void addTimeSpan(TimeSpan timeSpan) {
        jComboBoxTimeSpan.addItem(timeSpan);
        update();
        if (timeSpan instanceof Manual) {
            manualItem = (Manual) timeSpan;
        }
    }

    /**
     * Selects the Manual span before writing the dates, so any update() triggered by the selection
     * change runs first and the given dates are the last ones written.
     */
    public void setDate(Date from, Date to) {
        if (manualItem == null) {
            throw new IllegalStateException("TimeFilterImpl: Manual item is not added by addTimeSpan(...)");
        }
        jComboBoxTimeSpan.setSelectedItem(manualItem);
        jDateTimeFrom.setDate(from);
        jDateTimeTo.setDate(to);
    }

    public Date getBeginDate() {
        return jDateTimeFrom.getDate();
    }

    public Date getEndDate() {
        return jDateTimeTo.getDate();
    }

    /**
     * Outside listeners go on the Create button and fire when it is pressed, alongside the
     * button's own listener that calls update().
     */
    public void addActionListener(ActionListener l) {
        jButtonCreate.addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
        jButtonCreate.removeActionListener(l);
    }

    public ActionListener[] getActionListeners() {
        return jButtonCreate.getActionListeners();
    }

    public JButton getButton() {
        return jButtonCreate;
    }

    /**
     * Lets the combo box show the group's name while lookups compare the wrapped Group by
     * identity.
     */
    private static class GroupItem {

        private Group group;

        public GroupItem(Group group) {
            this.group = group;
        }

        @Override
        public String toString() {
            return group.name;
        }
    }
}
