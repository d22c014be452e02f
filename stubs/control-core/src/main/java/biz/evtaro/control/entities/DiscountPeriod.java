/* Stand-in for the host program's DiscountPeriod entity. */
package biz.evtaro.control.entities;

import java.util.Date;

/**
 * Discount period of the billing server
 */
public class DiscountPeriod {
	public long id;
	public Date start_date;
	public Date stop_date;

	public DiscountPeriod(long id, Date start_date, Date stop_date) {
		this.id = id;
		this.start_date = start_date;
		this.stop_date = stop_date;
	}
}
