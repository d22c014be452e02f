/*
 * Checks the apply panel's HTML escaping and its pending, processing and error states, and that
 * the resource panel shows the amount of the chosen resource type.
 */
package biz.evtaro.swing.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;

import org.junit.jupiter.api.Test;

class PanelsTest {
	@Test
	void applyPanelEscapesHtmlAndSwitchesStates() {
		// Each of <, >, &, both quotes and the backslash becomes an entity; other text is kept as
		// it is.
		assertEquals("a&lt;b &amp; &#039;c&#039; &#092; &quot;d&quot;&gt;", ApplyPanel.forHTMLTag("a<b & 'c' \\ \"d\">"));
		assertEquals("", ApplyPanel.forHTMLTag(""));

		// Built with true, the panel is visible at once but its label stays hidden until
		// setVisible(true) shows the pending text and the apply button.
		ApplyPanel panel = new ApplyPanel(true);
		assertTrue(panel.isVisible());
		assertFalse(panel.getLabel().isVisible());
		panel.setVisible(true);
		assertEquals("Changes are not applied yet", panel.getLabel().getText());
		assertTrue(panel.getApplyButton().isVisible());
		// Processing hides the apply button; an error shows the escaped message as HTML and brings
		// the button back.
		panel.setProcessing(true);
		assertEquals("Applying the changes...", panel.getLabel().getText());
		assertFalse(panel.getApplyButton().isVisible());
		panel.showError("x<y", true);
		assertEquals("<html>x&lt;y", panel.getLabel().getText());
		assertTrue(panel.getApplyButton().isVisible());

		ApplyPanel hiding = new ApplyPanel(false);
		// Built with false, setVisible(false) does hide the panel.
		hiding.setVisible(false);
		assertFalse(hiding.isVisible());
	}

	@Test
	void resourceTypeChangeShowsItsAmount() {
		ResourcePanel panel = new ResourcePanel();
		panel.addResourceType("Traffic", 10);
		panel.addResourceType("Time", null);
		// The combo box and amount field are the first two children; the first type added is
		// selected and shows 10, while Time, added with null, shows empty text.
		JComboBox type = (JComboBox) panel.getComponent(0);
		JFormattedTextField amount = (JFormattedTextField) panel.getComponent(1);
		assertEquals("10", amount.getText());
		type.setSelectedItem("Time");
		assertEquals("", amount.getText());
	}
}
