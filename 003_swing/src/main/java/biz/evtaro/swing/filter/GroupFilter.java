package biz.evtaro.swing.filter;

import biz.evtaro.control.entities.Group;

/**
 * Filter by group
 */
public interface GroupFilter extends Filter { 

    /**
     * Adds new group to the filter
     *
     * @param group (group to be added)
     */
    abstract void addGroup (Group group);

    /**
     * Removes group from the filter
     *
     * @param group (group to be removed)
     */
    abstract void removeGroup (Group group);


    /**
     * Return selected entry, only if it was selected by an user
     * @return Group selected by user, or null if user did not select something
     */
    public Group getSelectedGroup ();

}
