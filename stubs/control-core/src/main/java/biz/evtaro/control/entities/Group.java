/* Stand-in for the host program's Group entity. */
package biz.evtaro.control.entities;

/**
 * Group of customers
 */
public class Group {
	public String name;

	public Group(String name) {
		this.name = name;
	}
}
