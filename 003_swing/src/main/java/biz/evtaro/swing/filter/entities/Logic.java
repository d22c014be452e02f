package biz.evtaro.swing.filter.entities;

/**
 * Logic joining a condition to the ones before it, such as AND or OR
 */
public class Logic {

    public long id;

    /** Text shown in the filter */
    public String label;

    public Logic (long id, String label) {
        this.id = id;
        this.label = label;
    }

    public String toString () {
        return label;
    }

}
