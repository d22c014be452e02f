/* Stand-in for the host program's Mark entity. */
package biz.evtaro.control.entities;

/**
 * Confirmation that the request carrying this mark was carried out
 */
public class Mark {
	public String id;

	public Mark(String id) {
		this.id = id;
	}
}
