package biz.evtaro.swing.filter.entities;

/**
 * Operation comparing a field with a value, such as = or &lt;
 */
public class Operation {

    public long id;

    /** Text shown in the filter */
    public String label;

    public Operation (long id, String label) {
        this.id = id;
        this.label = label;
    }

    public String toString () {
        return label;
    }

}
