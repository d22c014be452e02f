package biz.evtaro.swing.filter;

import biz.evtaro.swing.filter.entities.Field;

import java.util.Vector;

/**
 * Filter by conditions, each a logic, a field, an operation and a value
 */
public interface AdvancedFilter extends Filter {

    /**
     * Sets the fields conditions may be made on
     *
     * @param fields (patterns offering their logics, operations and values)
     */
    public void setAvailableFields (Vector<Field> fields);

    public void addAvailableField (Field field);

    public void removeAvailableField (Field field);

    /**
     * Returns the conditions made, one field each holding the logic, operation and value chosen
     * @return the selected fields
     */
    public Vector<Field> getSelectedFields ();

    public void setSelectedFields (Vector<Field> fields);

}
