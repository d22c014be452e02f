package biz.evtaro.swing.datetime;

import java.util.Date;

/**
 * Rule deriving a time range from the dates chosen, shown in a span list by its name
 */
public abstract class TimeSpan {
    private final String name;

    protected TimeSpan(String name) {
        this.name = name;
    }

    /**
     * @param from the begin date chosen
     * @param to the end date chosen
     * @return the begin date of the range
     */
    public abstract Date from(Date from, Date to);

    /**
     * @param from the begin date chosen
     * @param to the end date chosen
     * @return the end date of the range
     */
    public abstract Date to(Date from, Date to);

    /**
     * @return true if the user chooses the begin date, false if the span fixes it
     */
    public abstract boolean fromEnabled();

    /**
     * @return true if the user chooses the end date, false if the span fixes it
     */
    public abstract boolean toEnabled();

    @Override
    public String toString() {
        return name;
    }
}
