/* Stand-in for the host program's plug-in browser: the window that shows the plug-ins. */
package biz.evtaro.control.gui;

import biz.evtaro.control.plugin.impl.DefaultGeneralGuiPlugin;

import javax.swing.JComponent;

/**
 * Window showing each plug-in and its child forms in a tab
 */
public interface PluginBrowser {
	/**
	 * Opens a child form of a plug-in in a tab of its own
	 * @param plugin the plug-in the form belongs to
	 * @param title the tab's title
	 * @param component the form
	 */
	void openChild(DefaultGeneralGuiPlugin plugin, String title, JComponent component);

	/**
	 * Shows that one more request is pending
	 */
	void addActivity();

	/**
	 * Shows that a pending request was answered
	 */
	void removeActivity();
}
