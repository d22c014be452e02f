package biz.evtaro.swing.table;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

public class IPv4CellEditor
    extends DefaultCellEditor
{
    public IPv4CellEditor() {
       this(2);
    }
    public IPv4CellEditor(int clickCountToStart) {
        super(new JTextField());
        this.clickCountToStart = clickCountToStart;

        final JTextField                txtValue    = new JTextField();

        txtValue.addHierarchyListener(
            new HierarchyListener() {
                @Override
                public void hierarchyChanged(
                    HierarchyEvent he
                ) {
                    txtValue.setSelectionStart(0);
                    txtValue.setSelectionEnd(0);
                }
            }
        );
        txtValue.addFocusListener(
            new FocusListener() {

                @Override
                public void focusGained(
                    FocusEvent fe
                ) {
                    // do nothing
                }

                @Override
                public void focusLost(
                    FocusEvent fe
                ) {
                    stopCellEditing();
                }
            }
        );

        this.editorComponent = txtValue;
        this.delegate = new EditorDelegate() {
                @Override
                public void setValue(Object value) {
                    txtValue.requestFocus();
                    try {
                        System.out.println ();
                        txtValue.setText(
                            (value == null ? "" :
                                (value instanceof String ? (ipv4_toString(ipv4Parse(value.toString()))) :
                                    ( value instanceof Integer ? (ipv4_toString(((Integer)value).intValue())) : (value.toString()) )
                                )
                            )
                        );
                    }
                    catch (ParseException e) {
                        txtValue.setText("0.0.0.0");
                    }
                }

                @Override
                public Object getCellEditorValue() {
                    try {
                        // The cell always receives a String here, even if it held a packed Integer
                        // before.
                        return ipv4_toString(ipv4Parse(txtValue.getText()));
                    }
                    catch (ParseException e) {
                        return "0.0.0.0";
                    }
                }
            };
        txtValue.addActionListener(delegate);
    }
    private String ipv4_toString(int ip) {
        String result = "";
        long address = ip;
        result = Long.toString((address & 0xFF000000L) >> 24);
        result += "." + Long.toString((address & 0x00FF0000) >> 16);
        result += "." + Long.toString((address & 0x0000FF00) >> 8);
        result += "." + Long.toString((address & 0x000000FF));
        return result;
    }

    private final int ipv4Parse(String address)
        throws     ParseException
    {
        // Each octet takes one to three digits; whitespace is allowed around the address but not
        // inside it.
        Pattern p = Pattern.compile("^\\s*([0-9]{1,3})\\.([0-9]{1,3})\\.([0-9]{1,3})\\.([0-9]{1,3})\\s*$");
        Matcher m = p.matcher(address);

        if (! m.matches() ) {
            throw new ParseException("Invalid IP address", 0);
        }

        if (4 != m.groupCount()) {
            throw new ParseException("Invalid IP address", 0);
        }

        int a = Integer.parseInt(m.group(1));
        int b = Integer.parseInt(m.group(2));
        int c = Integer.parseInt(m.group(3));
        int d = Integer.parseInt(m.group(4));

        // The pattern lets octets up to 999 through, so values above 255 are rejected here.
        if ( a > 255 || b > 255 || c > 255 || d > 255 ) {
            throw new ParseException("Invalid IP address: octets must be 0-255", 0);
        }

        // A first octet of 128 or more sets the sign bit, and the negative int still formats back
        // correctly.
        return (a << 24) + (b << 16) + (c << 8) + d;
    }
}
