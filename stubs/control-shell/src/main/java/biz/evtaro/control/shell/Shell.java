/* Stand-in for the host program's window: a tab per plug-in and per child form. */
package biz.evtaro.control.shell;

import biz.evtaro.control.gui.PluginBrowser;
import biz.evtaro.control.gui.impl.defimpl.PluginConstants;
import biz.evtaro.control.handler.TransactionListener;
import biz.evtaro.control.plugin.impl.DefaultGeneralGuiPlugin;
import biz.evtaro.control.storage.Storage;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Tabs of the plug-ins opened, and a line telling how many requests are pending
 */
public class Shell extends JPanel implements PluginBrowser, PluginConstants {
	private final Storage storage;
	private final TransactionListener transactionListener;
	private final JTabbedPane tabs = new JTabbedPane();
	private final JLabel activityLabel = new JLabel(" ");
	private int activity = 0;

	public Shell(Storage storage, TransactionListener transactionListener) {
		super(new BorderLayout());
		this.storage = storage;
		this.transactionListener = transactionListener;
		add(tabs, BorderLayout.CENTER);
		add(activityLabel, BorderLayout.SOUTH);
	}

	/**
	 * Hands the host's parts to a plug-in and shows it in a tab
	 */
	public void open(DefaultGeneralGuiPlugin plugin) {
		plugin.setHost(storage, this, transactionListener);
		JComponent component = plugin.createRootComponent();
		tabs.addTab(plugin.getTitle(), plugin.getIcon(), component, plugin.getDescription());
		tabs.setSelectedComponent(component);
	}

	public void openChild(DefaultGeneralGuiPlugin plugin, String title, JComponent component) {
		tabs.addTab(title, plugin.getIcon(), component);
		tabs.setSelectedComponent(component);
	}

	/**
	 * Closes a tab and tells its component that it was closed
	 */
	public void close(JComponent component) {
		tabs.remove(component);
		component.firePropertyChange("shellState", SHELL_STATE_CLOSE_REQUESTED, SHELL_STATE_CLOSED);
	}

	public synchronized void addActivity() {
		activity++;
		activityLabel.setText("Pending requests: " + activity);
	}

	public synchronized void removeActivity() {
		activity--;
		activityLabel.setText(activity > 0 ? "Pending requests: " + activity : " ");
	}
}
