package biz.evtaro.swing.filter.entities;

/**
 * Field a condition is made on. As an available field it offers the logics, operations and values
 * to choose from; as a selected field each array holds the one chosen.
 */
public class Field {

    /** Name identifying the field */
    public String name;

    /** Text shown in the filter */
    public String label;

    public Logic[] logics;

    public Operation[] operations;

    /** Values offered; with none, the value is typed */
    public Value[] values;

    /** Pattern every character of a typed value must match, such as "[0-9]" */
    public String valueMask;

    /** If a value may be typed; if not, one of the values offered must be chosen */
    public boolean isEditable;

    /**
     * Creates a field whose value may be typed
     */
    public Field (String name, String label, Logic[] logics,
            Operation[] operations, Value[] values, String valueMask) {
        this(name, label, logics, operations, values, valueMask, true);
    }

    public Field (String name, String label, Logic[] logics,
            Operation[] operations, Value[] values, String valueMask,
            boolean isEditable) {
        this.name = name;
        this.label = label;
        this.logics = logics;
        this.operations = operations;
        this.values = values;
        this.valueMask = valueMask;
        this.isEditable = isEditable;
    }

    public String toString () {
        return label;
    }

}
