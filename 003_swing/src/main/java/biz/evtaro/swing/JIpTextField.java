package biz.evtaro.swing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;

/**
 * Text field holding an IPv4 address, shown dotted and kept as an int
 */
public class JIpTextField extends JTextField {
    private static final Pattern ADDRESS = Pattern.compile("\\s*(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\s*");

    public JIpTextField() {
        super(15);
    }

    /**
     * Shows the address, e.g. 0x0A000001 as "10.0.0.1"
     */
    public void setIp(int ip) {
        setText(((ip >>> 24) & 0xFF) + "." + ((ip >>> 16) & 0xFF) + "." + ((ip >>> 8) & 0xFF) + "." + (ip & 0xFF));
    }

    /**
     * @return the address typed, or 0 if the text is no address with octets 0-255
     */
    public int getIp() {
        Matcher m = ADDRESS.matcher(getText());
        if (!m.matches()) {
            return 0;
        }
        int ip = 0;
        for (int i = 1; i <= 4; i++) {
            int octet = Integer.parseInt(m.group(i));
            if (octet > 255) {
                return 0;
            }
            ip = (ip << 8) | octet;
        }
        return ip;
    }
}
