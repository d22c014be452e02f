/* Stand-in for the host program's PaymentMethod entity. */
package biz.evtaro.control.entities;

/**
 * Way a payment is made
 */
public class PaymentMethod {
	public long id;
	public String name;

	public PaymentMethod(long id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
