/* Stand-in for the host program's Account entity. */
package biz.evtaro.control.entities;

/**
 * Account of a customer
 */
public class Account {
	public long id;
	public Customer customer;

	public Account(long id, Customer customer) {
		this.id = id;
		this.customer = customer;
	}
}
