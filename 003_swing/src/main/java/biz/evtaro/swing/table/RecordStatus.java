package biz.evtaro.swing.table;

/**
 * Edit state of a table record, kept under its "X-STATUS" key
 */
public class RecordStatus {
    /** 1 updated, 2 inserted, 4 deleted */
    private int status;
    /** The record is being edited */
    private boolean editing = false;

    public RecordStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }
}
