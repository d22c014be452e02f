/* Stand-in for the host program's Customer entity. */
package biz.evtaro.control.entities;

/**
 * Customer of the billing server
 */
public class Customer {
	public long id;
	public String login;
	public String name;
	public String email;

	public Customer(long id, String login, String name, String email) {
		this.id = id;
		this.login = login;
		this.name = name;
		this.email = email;
	}
}
