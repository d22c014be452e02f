package biz.evtaro.swing.filter.entities;

/**
 * Value a field is compared with
 */
public class Value {

    public long id;

    /** Text shown in the filter */
    public String label;

    public Value (long id, String label) {
        this.id = id;
        this.label = label;
    }

    public String toString () {
        return label;
    }

}
