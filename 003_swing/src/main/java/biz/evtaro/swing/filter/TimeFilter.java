package biz.evtaro.swing.filter;

import java.util.Date;

/**
 * Filter by a time range
 */
public interface TimeFilter extends Filter {

    /**
     * Sets both dates of the range
     *
     * @param from begin of the range
     * @param to end of the range
     */
    public void setDate (Date from, Date to);

    public Date getBeginDate ();

    public Date getEndDate ();

}
