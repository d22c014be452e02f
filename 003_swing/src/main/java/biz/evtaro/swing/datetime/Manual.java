/*
 * Returns the begin and end dates exactly as chosen and keeps both enabled, so the user sets the
 * whole range by hand.
 */
package biz.evtaro.swing.datetime;

import java.util.Date;

/**
 * Span leaving both dates to the user
 */
public class Manual extends TimeSpan {
    public Manual(String name) {
        super(name);
    }

    @Override
    public Date from(Date from, Date to) {
        return from;
    }

    @Override
    public Date to(Date from, Date to) {
        return to;
    }

    @Override
    public boolean fromEnabled() {
        return true;
    }

    @Override
    public boolean toEnabled() {
        return true;
    }
}
