/*
 * Bar that prompts the user to apply or cancel, or shows an error, using a message label and two
 * icon buttons on a white etched panel. setVisible is overridden to show or hide the label and
 * buttons and to reset the prompt. When the panel is built with alwaysVisible, the panel itself
 * stays shown and only its contents change. The size overrides keep the bar at roughly the same
 * height whether or not its contents are shown.
 */
package biz.evtaro.swing.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class ApplyPanel extends JPanel {

    private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(ApplyPanel.class.getName());
    /** Признак постоянной видимости */
    private boolean alwaysVisible = false;
    private JLabel labelApply;
    private JButton buttonApply;
    private JButton buttonCancel;
    static Icon warningIcon;
    static Icon errorIcon;

    static {
        Icon i = UIManager.getIcon("OptionPane.warningIcon");
        BufferedImage im = new BufferedImage(i.getIconWidth(), i.getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        i.paintIcon(null, im.getGraphics(), 0, 0);
        warningIcon = new ImageIcon(im.getScaledInstance(24, 24, Image.SCALE_SMOOTH));

        i = UIManager.getIcon("OptionPane.errorIcon");
        im = new BufferedImage(i.getIconWidth(), i.getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR);
        i.paintIcon(null, im.getGraphics(), 0, 0);
        errorIcon = new ImageIcon(im.getScaledInstance(24, 24, Image.SCALE_SMOOTH));

    }

    public JButton getApplyButton() {
        return buttonApply;
    }

    public JButton getCancelButton() {
        return buttonCancel;
    }

    public JLabel getLabel() {
        return labelApply;
    }

    /**
     * The message is escaped before the html prefix is added, so characters such as < in it show
     * as text instead of markup; showButton controls only the Apply button.
     */
    public void showError(String msg, boolean showButton) {
        getApplyButton().setVisible(showButton);
        labelApply.setText("<html>" + forHTMLTag(msg));
        labelApply.setIcon(ApplyPanel.errorIcon);
    }

    /** Создаёт новый экземпляр ApplyPanel
     */
    public ApplyPanel(boolean alwaysVisible) {
        super(new BorderLayout());
        this.alwaysVisible = alwaysVisible;
        setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
        JPanel p = new JPanel(new GridBagLayout());
        p.setBackground(Color.WHITE);
        p.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(new Insets(5, 5, 5, 5))));
        add(p, BorderLayout.CENTER);
        // The label starts with the error icon; setVisible and setProcessing replace it with the
        // warning icon.
        labelApply = new JLabel(RESOURCE.getString("panelApply_Prompt"), ApplyPanel.errorIcon, SwingConstants.LEFT);
        p.add(labelApply, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 10), 0, 0));
        buttonApply = new JButton(new ImageIcon(getClass().getResource("ok.png")));
        buttonApply.setToolTipText(RESOURCE.getString("panelApply_Apply"));
        buttonApply.setMargin(new Insets(1, 1, 1, 1));
        // Cancel sits in grid column 1 and Apply in column 2, so Cancel appears left of Apply
        // although it is added later.
        p.add(buttonApply, new GridBagConstraints(2, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
        buttonCancel = new JButton(new ImageIcon(getClass().getResource("cancel.png")));
        buttonCancel.setToolTipText(RESOURCE.getString("panelApply_Cancel"));
        buttonCancel.setMargin(new Insets(1, 1, 1, 1));
        p.add(buttonCancel, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 5), 0, 0));
        // The overridden setVisible(false) hides the label and buttons, and the panel too unless
        // alwaysVisible. super.setVisible(true) then shows the panel itself, so a new panel is
        // shown but empty until setVisible(true) is called.
        setVisible(false);
        super.setVisible(true);
    }

    /**
     * In processing mode the Apply button is hidden and the text changes; both modes use the
     * warning icon.
     */
    public void setProcessing(boolean processing) {
        if (processing) {
            labelApply.setText(RESOURCE.getString("panelApply_processing"));
            buttonApply.setVisible(false);
            labelApply.setIcon(warningIcon);
        } else {
            labelApply.setText(RESOURCE.getString("panelApply_Prompt"));
            buttonApply.setVisible(true);
            labelApply.setIcon(warningIcon);
        }
    }

    @Override
    public void setVisible(boolean aFlag) {
        // Showing resets to the prompt text and brings Apply back, undoing an earlier showError or
        // setProcessing(true).
        if (aFlag) {
            setProcessing(false);
        }
        buttonApply.setVisible(aFlag);
        buttonCancel.setVisible(aFlag);
        labelApply.setVisible(aFlag);
        labelApply.setIcon(warningIcon);
        // With alwaysVisible the panel itself is never hidden here; only its three children are.
        if (!alwaysVisible) {
            super.setVisible(aFlag);
        }
    }

    @Override
    public Dimension getMinimumSize() {
        Dimension d = super.getMinimumSize();
        double h = 0;
        // Hidden components do not count in GridBagLayout's size, so with the label hidden the
        // tallest preferred height among label and buttons is added back. Example: buttons 26 px,
        // label 24 px and a base of 12 px give 38 px.
        if (!labelApply.isVisible()) {
            h = Math.max(h, buttonApply.getPreferredSize().getHeight());
            h = Math.max(h, buttonCancel.getPreferredSize().getHeight());
            h = Math.max(h, labelApply.getPreferredSize().getHeight());
        }
        d.setSize(d.getWidth(), d.getHeight() + h);
        return d;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Preferred height is never below the minimum height, so the height added back for hidden
        // contents applies here too.
        double h = Math.max(d.getHeight(), getMinimumSize().getHeight());
        d.setSize(d.getWidth(), h);
        return d;
    }

    /**
     * Replaces six characters with entities, e.g. "a<b & c" becomes "a&lt;b &amp; c". An empty
     * string yields an empty string.
     */
    public static String forHTMLTag(String aText) {
        final StringBuffer result = new StringBuffer();
        final StringCharacterIterator iterator = new StringCharacterIterator(aText);
        char character = iterator.current();
        while (character != CharacterIterator.DONE) {
            if (character == '<') {
                result.append("&lt;");
            } else if (character == '>') {
                result.append("&gt;");
            } else if (character == '\"') {
                result.append("&quot;");
            } else if (character == '\'') {
                result.append("&#039;");
            } else if (character == '\\') {
                result.append("&#092;");
            } else if (character == '&') {
                result.append("&amp;");
            } else {
                //the char is not a special one
                //add it to the result as is
                result.append(character);
            }
            character = iterator.next();
        }
        return result.toString();
    }
}
