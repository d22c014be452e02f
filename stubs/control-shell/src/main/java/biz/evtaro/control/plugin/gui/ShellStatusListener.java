/* Stand-in for the host program's listener of a component's shell state. */
package biz.evtaro.control.plugin.gui;

import biz.evtaro.control.gui.impl.defimpl.PluginConstants;
import biz.evtaro.control.shell.Shell;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Closes the tab of a component that asks to be closed; the host then tells the component that it
 * was closed
 */
public class ShellStatusListener implements PropertyChangeListener, PluginConstants {
	public void propertyChange(PropertyChangeEvent event) {
		if (!"shellState".equals(event.getPropertyName()) || ((Number) event.getNewValue()).intValue() != SHELL_STATE_CLOSE_REQUESTED)
			return;
		JComponent component = (JComponent) event.getSource();
		Shell shell = (Shell) SwingUtilities.getAncestorOfClass(Shell.class, component);
		if (shell != null)
			shell.close(component);
	}
}
