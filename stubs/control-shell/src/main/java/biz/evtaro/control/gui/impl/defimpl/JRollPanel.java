/* Stand-in for the host program's roll panel: sections stacked, the hideable ones folding. */
package biz.evtaro.control.gui.impl.defimpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Titled sections one below the other. Section n is open while visible[n] is true; folding a
 * section writes its state back into the array.
 */
public class JRollPanel extends JPanel {
	private final boolean[] visible;
	private int sections = 0;

	public JRollPanel(boolean[] visible) {
		super(new GridBagLayout());
		this.visible = visible;
	}

	public void addHideable(String title, JComponent component) {
		addSection(title, component, true);
	}

	/**
	 * @param hideable if the section can be folded
	 */
	public void addMain(String title, JComponent component, boolean hideable) {
		addSection(title, component, hideable);
	}

	private void addSection(String title, final JComponent component, boolean hideable) {
		final int index = sections++;
		JComponent header;
		if (hideable) {
			final JToggleButton toggle = new JToggleButton(title, visible[index]);
			toggle.setHorizontalAlignment(SwingConstants.LEFT);
			toggle.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					visible[index] = toggle.isSelected();
					component.setVisible(visible[index]);
					revalidate();
				}
			});
			component.setVisible(visible[index]);
			header = toggle;
		} else {
			header = new JLabel(title);
		}
		add(header, new GridBagConstraints(0, 2 * index, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 2, 6), 0, 0));
		add(component, new GridBagConstraints(0, 2 * index + 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 16, 2, 6), 0, 0));
	}

	/**
	 * Ends the sections, leaving the spare height below them
	 */
	public void complete() {
		add(Box.createGlue(), new GridBagConstraints(0, 2 * sections, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		revalidate();
	}
}
