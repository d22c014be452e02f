package biz.evtaro.swing.filter;

import biz.evtaro.control.entities.DiscountPeriod;

import java.util.List;

/**
 * Filter by period
 */
public interface PeriodFilter extends Filter { 

    /**
     * Adds period entry to the filter
     *
     * @param period
     */
    abstract void addPeriod (DiscountPeriod period);


    /**
     * Removes period entry from the filter
     *
     * @param period
     */
    abstract void removePeriod (DiscountPeriod period);

    /**
     * Returns periods, selected by an user
     * @return empty list (never null) if nothing is selected, or a list of
     * one or more selected entries
     */
    public List<DiscountPeriod> getSelectedPeriods ();
    
}
