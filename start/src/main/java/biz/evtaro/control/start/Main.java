package biz.evtaro.control.start;

import biz.evtaro.control.plugin.gui.customers_cashier_ext.Customers;
import biz.evtaro.control.plugin.urfa.user.RequiredCustomersExPlugin;
import biz.evtaro.control.shell.BillingAnswers;
import biz.evtaro.control.shell.EventRouter;
import biz.evtaro.control.shell.Shell;
import biz.evtaro.control.storage.impl.StorageImpl;
import biz.evtaro.control.transport.urfa.UrfaConnection;

import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the program, doing the host's part: loads the billing server's data, connects the
 * handlers to it and opens the Customers plug-in
 */
public class Main {
	/** Data file used when none is named on the command line */
	static final String DATA_FILE = "stubs/billing-data.txt";

	/**
	 * Creates the host with its handlers and opens the Customers plug-in in it
	 * @param connection the billing server's connection
	 * @return the host's window content
	 */
	static Shell start(UrfaConnection connection) {
		EventRouter router = new EventRouter(StorageImpl.getInstance());
		router.register(new RequiredCustomersExPlugin(), connection);
		router.register(new BillingAnswers(), connection);
		Shell shell = new Shell(StorageImpl.getInstance(), router);
		shell.open(new Customers());
		return shell;
	}

	public static void main(String[] args) throws Exception {
		UrfaConnection connection = UrfaConnection.load(Path.of(args.length > 0 ? args[0] : DATA_FILE));
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame("Control center");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setContentPane(start(connection));
			frame.setSize(800, 600);
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		});
	}
}
