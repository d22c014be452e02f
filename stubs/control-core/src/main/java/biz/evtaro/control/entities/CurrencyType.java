/* Stand-in for the host program's CurrencyType entity. */
package biz.evtaro.control.entities;

/**
 * Currency that a payment may be made in
 */
public class CurrencyType {
	public long id;
	public String name;

	public CurrencyType(long id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
