package biz.evtaro.swing.filter;

import java.awt.event.ActionListener;

/**
 * Filter panel telling its listeners when its conditions are to be applied
 */
public interface Filter {

    public void addActionListener (ActionListener listener);

    public void removeActionListener (ActionListener listener);

    /**
     * @return the listeners added
     */
    public ActionListener[] getActionListeners ();

}
