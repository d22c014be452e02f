/*
 * Builds a payment form for one customer and sends the payment as a transaction event. The
 * constructor stores its collaborators and builds the form; one storage listener, registered for
 * accounts, currency types, payment methods and marks, fills the three combo boxes from the
 * storage events that answer the requests sent during setup. performPayment, reached through the
 * OK button or Enter in the amount field, disables the inputs, counts an activity on the browser
 * and sends a new-payment event carrying a random mark. When a Mark with that id reaches storage,
 * the form asks its shell to close, and on the closed state it unregisters the listener and
 * releases the activity. The section-visibility array is static, so every form shares one array.
 */
package biz.evtaro.control.plugin.gui.customers_cashier_ext;

import biz.evtaro.control.entities.Account;
import biz.evtaro.control.entities.CurrencyType;
import biz.evtaro.control.entities.Customer;
import biz.evtaro.control.entities.Mark;
import biz.evtaro.control.entities.PaymentMethod;
import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.gui.PluginBrowser;
import biz.evtaro.control.gui.impl.defimpl.JRollPanel;
import biz.evtaro.control.gui.impl.defimpl.PluginConstants;
import biz.evtaro.control.handler.TransactionListener;
import biz.evtaro.control.plugin.gui.ShellStatusListener;
import biz.evtaro.control.storage.Storage;
import biz.evtaro.control.storage.StorageEvent;
import biz.evtaro.control.storage.StorageListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Random;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;

/**
 * Add payment
 *
 */
public class MakePayment extends JPanel {
	/**
	 * Besides the labels, this bundle holds the credit payment method id and the expiry offset in
	 * days, both parsed as long values in performPayment.
	 */
	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(MakePayment.class.getName());
	
	/**
	 * Generator of payment marks
	 */
	static Random random = new Random(new Date().getTime());
	
	/**
	 * Customer which makes payment
	 */
	private Customer customer;
	/**
	 * Storage to work with data
	 */
	private Storage storage;
	/**
	 * Carries the setup requests and the payment event.
	 */
	private TransactionListener transactionListener;
	/**
	 * Counts a pending payment: addActivity in performPayment is balanced either in its catch
	 * block or when the form closes.
	 */
	private PluginBrowser browser;
	
	/**
	 * Account combobox
	 */
	private JComboBox cbAccount;
	/**
	 * Currency combobox
	 */
	private JComboBox cbCurrency;
	/**
	 * Payment methods
	 */
	private JComboBox cbPaymentMethod;
	/**
	 * Value field 
	 */
	private JTextField txtValue;
	/**
	 * Admin comment
	 */
	private JTextArea taCommentAdmin;
	/**
	 * User comment
	 */
	private JTextArea taComment;
	private JLabel lblStatus;
	private JButton btnOK;
	/**
	 * A single instance is registered for four entity types, and it is kept so that the same
	 * instance can be removed on close.
	 */
	private StorageListener storageListener;
	/**
	 * Value of payment mark
	 */
	private String currentPaymentMark = null;
	
	/**
	 * Collapsed state of sections
	 */
	private static boolean[] panelsVisible = null;
	
	/**
	 * Per-instance logger; it is used only when sending a payment fails.
	 */
	Logger LOGGER = Logger.getLogger(MakePayment.class);
	
	/**
	 * Constructs payment form
	 * @param customer
	 * @param storage
	 * @param transactionListener
	 * @param browser
	 */
	@SuppressWarnings("unchecked")
	public MakePayment(Customer customer, Storage storage, TransactionListener transactionListener ,PluginBrowser browser) {
		// The scroll pane takes the center and the button row takes the south edge.
		super(new BorderLayout());
		this.customer = customer;
		this.storage = storage;
		this.transactionListener = transactionListener;
		this.browser = browser;
		
		// Runs after the fields are set, because it reads customer, storage and
		// transactionListener.
		initComponents();
	}

	/**
	 * Makes UI forms
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {
		addPropertyChangeListener("shellState", new ShellStatusListener());
		addPropertyChangeListener("shellState", new PropertyListener());
		// Created only once: the first two of the four sections added below start open and the
		// last two start collapsed, and later forms reuse the same array.
		if (null==panelsVisible)
			panelsVisible = new boolean[] {true, true, false, false};

		JRollPanel rollPanel = new JRollPanel(panelsVisible);
		JScrollPane scrollPane = new JScrollPane(rollPanel);
		scrollPane.setBorder(new EmptyBorder(0,0,0,0));
		JPanel customerPanel = new JPanel(new GridBagLayout());
		JPanel paymentPanel = new JPanel(new GridBagLayout());
		
		add(scrollPane, BorderLayout.CENTER);
		
		JPanel bottomPanel = new JPanel(new GridBagLayout());
		add(bottomPanel, BorderLayout.SOUTH);
		
		btnOK = new JButton(RESOURCE.getString("button_ok"));
		btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				performPayment();
			}
		});
		JButton btnClose = new JButton(RESOURCE.getString("button_close"));
		// Close only asks the shell to close; cleanup runs when PropertyListener later sees the
		// closed state.
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Request the form to close
				firePropertyChange("shellState", 200, PluginConstants.SHELL_STATE_CLOSE_REQUESTED);
			}
		});
		lblStatus = new JLabel("");
		// The status label takes all spare width (weightx 1.0), which keeps both buttons at the
		// right end.
		bottomPanel.add(lblStatus, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		bottomPanel.add(btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		bottomPanel.add(btnClose, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
		
		JLabel lblLogin = new JLabel(RESOURCE.getString("label_login"),SwingConstants.LEFT);
		JLabel lblLoginV = new JLabel(customer.login);
		JLabel lblName = new JLabel(RESOURCE.getString("label_name"));
		JLabel lblNameV = new JLabel(customer.name);
		JLabel lblAccount = new JLabel(RESOURCE.getString("label_account"));
		 cbAccount = new JComboBox();
		  cbPaymentMethod = new JComboBox();
		 
		 NumberFormatter formatter = new NumberFormatter(new DecimalFormat("0.00"));
		 // Edits that would not parse as "0.00" are refused as they are typed, so the text stays a
		 // number or stays empty.
		 formatter.setAllowsInvalid(false);
		 txtValue = new JFormattedTextField(formatter);
		 // Enter in the amount field submits the payment, just as the OK button does.
		 txtValue.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent event) { }
			public void keyPressed(KeyEvent event) { 
				if (event.getKeyCode() == KeyEvent.VK_ENTER) {
					performPayment();
				}
			}
			public void keyReleased(KeyEvent event) { }
		});
		 cbCurrency = new JComboBox();
		 taComment = new JTextArea(1,30);
		 taCommentAdmin = new JTextArea(1,30);
		 
		 customerPanel.add(lblLogin,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 8), 0, 0));
		 customerPanel.add(lblLoginV,   new GridBagConstraints(1, 0, 1, 1, 2.0, 0.0, GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
		 customerPanel.add(lblName,     new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 8), 0, 0));
		 customerPanel.add(lblNameV,    new GridBagConstraints(1, 1, 1, 1, 2.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 0), 0, 0));
		 customerPanel.add(lblAccount,  new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 0, 0, 8), 0, 0));
		 customerPanel.add(cbAccount,   new GridBagConstraints(1, 2, 1, 1, 2.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 0, 0, 0), 0, 0));
		 
		 paymentPanel.add(txtValue,    new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 10), 0, 0));
		 paymentPanel.add(cbCurrency,    new GridBagConstraints(1, 0, 1, 1, 2.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
		 paymentPanel.add(cbPaymentMethod,    new GridBagConstraints(1, 1, 1, 1, 2.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
		 
		

		// Set storage listeners
		storageListener = new StorageList();
		// Registered before the requests are sent, so the answers fill the combo boxes; the Mark
		// registration lets the form notice the confirmation of its own payment.
		storage.addListener(Account.class, 7, storageListener);
		storage.addListener(CurrencyType.class, 7, storageListener);		
		storage.addListener(PaymentMethod.class, 7, storageListener);		
		storage.addListener(Mark.class, 7, storageListener);		
		
		// Make required events and send through transaction listener
		Transaction evTransaction = new Transaction();
		// Accounts are requested only for this customer's id; the currency and method requests
		// take no parameters, and all three go in one transaction.
		Event accountsEvent = new Event("evtaro:business:required_accounts", "1.0");
		accountsEvent.setParameter("customer_id", customer.id);
		evTransaction.addEvent(accountsEvent);
		
		evTransaction.addEvent(new Event("evtaro:business:required_currency_types", "1.0"));
		
		evTransaction.addEvent(new Event("evtaro:business:required_payment_methods", "1.0"));
		
		try {
			// On a failure the status line tells of it. The combo boxes stay empty, and
			// performPayment then returns at its null check.
			transactionListener.onTransaction(evTransaction);
		} catch (Exception  e) {
			e.printStackTrace();
			lblStatus.setText(RESOURCE.getString("error_request"));
		}
		
		rollPanel.addHideable(RESOURCE.getString("label_customer"), customerPanel);
		rollPanel.addMain(RESOURCE.getString("label_amount"), paymentPanel,false);
		rollPanel.addHideable(RESOURCE.getString("label_comment"),  taComment);
		rollPanel.addHideable(RESOURCE.getString("label_comment_admin"),  taCommentAdmin );
		// Called after all four sections are added.
		rollPanel.complete();
		// Timer to focus the value field
		Timer timer = new Timer(300, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				  txtValue.requestFocus();
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	/**
	 * Enables or disables all form elements
	 * @param value
	 */
	private void setEnableToAll(boolean value) {
		// The close button and the status label are not in the list, so the form can still be
		// closed while a payment is pending.
		JComponent[] components = new JComponent[] {cbAccount,cbCurrency, cbPaymentMethod, txtValue, taCommentAdmin, taComment, btnOK };
		for (JComponent component : components)
			component.setEnabled(value);
		
	}

	/**
	 * Gets the customer page title
	 * @return the formed title
	 */
	public String getTitle() {
		// For example, a prefix "Payment" and login "abc" give "Payment: abc".
		return RESOURCE.getString("title_prefix") + ": " + customer.login;
	}
	
	/**
	 * Gather data and perform payment event
	 */
	private void performPayment() {
		// The method returns without any message if any combo box has no selection or the amount
		// is blank.
		if( null == cbPaymentMethod.getSelectedItem() ||
				null == cbCurrency.getSelectedItem() ||
				null == cbAccount.getSelectedItem() ||
				txtValue.getText().length() <= 0) {
			return;
		}
		// Disable form elements until payment completion
		try {
			// Get form elements
			browser.addActivity();
			// Inputs stay disabled until the payment fails or the form closes on its confirmation.
			setEnableToAll(false);
			lblStatus.setText(RESOURCE.getString("title_processing"));
			// Make required events and send through transaction listener
			Transaction transaction = new Transaction();
			Event event = new Event("evtaro:business:new_payment", "1.0");
			// cbAccount holds account ids rather than Account objects, so the selected item is
			// itself the id, while currency and method are entities whose id is read.
			event.setParameter("account_id", cbAccount.getSelectedItem());
			event.setParameter("customer_id", customer.id);
			event.setParameter("currency_id", ((CurrencyType) cbCurrency.getSelectedItem()).id);
			long methodId =  ((PaymentMethod)cbPaymentMethod.getSelectedItem()).id;
			event.setParameter("method", methodId);
			// Parsed with the same pattern as the field formatter, e.g. "12.50" becomes 12.5.
			event.setParameter("value", new DecimalFormat("0.00").parse(txtValue.getText()).doubleValue() );
			event.setParameter("comment",  taComment.getText());
			event.setParameter("admin_comment",  taCommentAdmin.getText());
			event.setParameter("draft",  "");
			// Only the credit method sets an expiry: now in milliseconds plus offset days times
			// 86,400,000, e.g. an offset of 30 adds 2,592,000,000 ms; the sum is computed in long.
			if (methodId == Long.parseLong(RESOURCE.getString("credit_payment_method_id"))) {
				event.setParameter("expire_date", (new Date()).getTime() +
						Long.parseLong(RESOURCE.getString("expire_date_offset")) * 86400 * 1000);
			}
			// The mark is set before the event is sent, so a Mark arriving in answer can be
			// matched; a random int may be negative, e.g. "-417".
			currentPaymentMark =  Integer.toString(random.nextInt()); 
			event.setParameter("mark", currentPaymentMark );
			
			transaction.addEvent(event);
			transactionListener.onTransaction(transaction);
		} catch (Exception e) {
			// Any failure, including an amount that does not parse, is logged here and the form is
			// restored for another try with an empty status.
			LOGGER.error(e);
			browser.removeActivity();
			// The activity is released here, so closing the form must not release it again.
			currentPaymentMark = null;
			setEnableToAll(true);
			lblStatus.setText("");
		}
	}
	
	/**
	 * Listen store actions
	 *
	 */
	private class StorageList implements StorageListener {
		@SuppressWarnings("unchecked")
		public void storageChanged(StorageEvent event) {
			// Only accounts of this form's customer are offered; a repeated account is recognised
			// by comparing its id as a Long with the stored items.
			if (event.getObject() instanceof Account) {
				Account account = (Account) event.getObject();
				if (account.customer.id != customer.id)
					return;

				// Search such Account element
				for (int i = 0; i < cbAccount.getModel().getSize(); i++) {
					if (cbAccount.getModel().getElementAt(i).equals(new Long(account.id))) {
						return;
					}
				}
				cbAccount.addItem(account.id);
				}
			 else if(event.getObject() instanceof CurrencyType){
				CurrencyType currencyType  = (CurrencyType)event.getObject();
				// Search such currency element
				for(int i=0;i<cbCurrency.getModel().getSize();++i){
					// Only the same instance counts as already present for currencies and payment
					// methods.
					if(cbCurrency.getModel().getElementAt(i)==currencyType){
						return;
					}
				}
				cbCurrency.addItem(currencyType);
			}
			if(event.getObject() instanceof PaymentMethod){
				PaymentMethod paymentMethod  = (PaymentMethod)event.getObject();
				for(int i=0;i<cbPaymentMethod.getModel().getSize();++i){
					if(cbPaymentMethod.getModel().getElementAt(i)==paymentMethod){
						return;
					}
				}
				cbPaymentMethod.addItem(paymentMethod);
			}
			if (   event.getObject() instanceof Mark) {
				Mark mark = (Mark) event.getObject();
				// No Mark matches while no payment is pending, because equals(null) is false for a
				// non-null id.
				if (!mark.id.equals(currentPaymentMark )) {
					return;
				}
				synchronized (currentPaymentMark) {
					// Asks for the close only; listener removal and activity release follow when
					// the closed state arrives.
					firePropertyChange("shellState", 200, PluginConstants.SHELL_STATE_CLOSE_REQUESTED);
				}
				
			}
		}
	}

	/**
	 * Listens the state at which the form could be
	 *
	 */
	private class PropertyListener implements PropertyChangeListener, PluginConstants {
		public void propertyChange(PropertyChangeEvent event) {
			// Shell state events only
			if (!"shellState".equals(event.getPropertyName()))
				return;

			// All four registrations of the shared listener are removed, so this form gets no more
			// storage events once closed.
			if (((Number) event.getNewValue()).longValue() == SHELL_STATE_CLOSED) {
				// Unset all listeners
				storage.removeListener(Account.class, storageListener);
				storage.removeListener(CurrencyType.class, storageListener);
				storage.removeListener(PaymentMethod.class, storageListener);
				storage.removeListener(Mark.class, storageListener);
				
				// currentPaymentMark is set only in performPayment, and cleared again where that
				// payment failed. This release therefore pairs with the addActivity made there.
				if (currentPaymentMark!=null) {
					browser.removeActivity();
				}
			}
		}
	}
}
