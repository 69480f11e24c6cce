package unnamed;

import com.license4j.HardwareID;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.Serial;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;

public class LicenseDialog extends JDialog
{
	@Serial
	private static final long serialVersionUID = 1L;

	private static List<FileExtension> extensions;

	private Icon icon;

	AppContext session;
	LicenseManager3 licenseManager;
	ActionListener escapeListener;
	private JButton primaryButton;
	JButton registerButton;
	private JTextField companyField;
	private JTextField mailField;
	private JPanel productPanel;
	private JPanel userInfoPanel;
	private JTextField statusField;
	private JTextField messageField;
	private JTextField nameField;
	JLabel messageLabel;
	private JPanel bottomPanel;
	private JLabel productLabel;
	private JPanel detailsPanel;
	private JButton closeButton;
	private JTextField versionField;
	private JTextField hardwareIdField;
	JButton activateButton;
	private JTextField productIdField;
	private JButton loadLicenseButton;

	static boolean licenseChanged;

	private static final String[] strings;

	static
	{
		// Decodes the packed string table: two blocks of length-prefixed chunks, each XOR-ed with its own seed
		String[] decoded = new String[118];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\r';
		int position = -1;
		int seed = 17;
		boolean secondBlock = false;
		while (!packed.isEmpty())
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 98;
						break;
					case 1:
						mask = 125;
						break;
					case 2:
						mask = 29;
						break;
					case 3:
						mask = 56;
						break;
					case 4:
						mask = 68;
						break;
					case 5:
						mask = 66;
						break;
					default:
						mask = 32;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			}
			while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}

			if (secondBlock)
			{
				break;
			}

			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0003';
			position = -1;
			seed = 98;
			secondBlock = true;
		}

		strings = decoded;

		extensions = List.of(
				new FileExtension(strings[116]),
				new FileExtension(strings[101]),
				new FileExtension(strings[87]));
		licenseChanged = false;
	}

	@SuppressWarnings("UnusedReturnValue")
	public static boolean isChanged()
	{
		return licenseChanged;
	}

	public LicenseDialog(Window parent, AppContext session)
	{
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		icon            = IconLoader.loadIcon(strings[40], strings[32], 24);
		String argument = LicenseManager3.getProductName();
		escapeListener = (unused) -> closeDialog();
		this.session   = session;
		licenseManager = this.session.getProfile();

		BufferedImage img = IconLoader.loadImage(strings[66]);
		if (img != null)
		{
			setIconImage(img);
		}

		setResizable(false);

		addComponentListener(new DialogComponentListener(this));
		addWindowListener(new WindowCloseOnlyListener(this));

		initLayout();
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().registerKeyboardAction(escapeListener, escape, JComponent.WHEN_IN_FOCUSED_WINDOW);

		if (licenseManager.isOfflineCapable())
		{
			pack();
			setLocationRelativeTo(parent);
			if (argument != null)
			{
				return;
			}
		}

		closeDialog();
	}

	private Product getAppType()
	{
		var manager = licenseManager.getLicense4jManager();
		if (manager == null || manager.getProduct() == null)
		{
			return Product.MYSURVEYAPPLICATION;
		}
		return manager.getProduct();
	}

	public void showCentered(JFrame parent)
	{
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	@Override
	public void dispose()
	{
		if (!licenseManager.isLicenseValid())
		{
			System.exit(-1);
		}

		super.dispose();
	}

	final void refresh()
	{
		String argument = LicenseManager3.getProductName();
		detailsPanel.setVisible(true);
		userInfoPanel.setVisible(true);

		productIdField.setText(licenseManager.getLicenseData());
		if (!licenseManager.hasLicense())
		{
			productLabel.setText(LicenseDialog.strings[113]);

			setButtonsEnabled(false);
			messageField.setText(BundledMessage.lookupOrDefault(LicenseDialog.strings[48]));
			messageField.setForeground(Color.RED);

			nameField.setText("");
			mailField.setText("");
			companyField.setText("");

			updateDeactivateButton(false);
			if (argument != null)
			{
				updateFields();
				setSize(getWidth(), calculateHeight());
				pack();
				return;
			}
		}

		setButtonsEnabled(true);
		updateDeactivateButton(true);

		productLabel.setText(licenseManager.getLicenseKey());
		productIdField.setText(licenseManager.getLicenseData());
		versionField.setText(licenseManager.getActivationCode());
		versionField.setToolTipText(licenseManager.getActivationCode());

		updateFields();
		setSize(getWidth(), calculateHeight());
		pack();
	}

	private int calculateHeight()
	{
		int margin = 50;

		int height = margin + (int) productPanel.getBounds().getMaxY();

		if (userInfoPanel.isVisible())
		{
			height = margin + (int) userInfoPanel.getBounds().getMaxY();
		}

		height += bottomPanel.getHeight();

		return height;
	}

	private void updateFields()
	{
		String arg = LicenseManager3.getProductName();
		messageField.setText(licenseManager.getStatusText());

		validation:
		{
			if (licenseManager.isLicenseValid())
			{
				updateActivationState();
				if (arg != null)
				{
					break validation;
				}
			}

			String errorMsg = licenseManager.getValidationStatus();
			messageField.setText(errorMsg);
			Log.logger.error(LicenseDialog.strings[91] + errorMsg);

			messageField.setForeground(Color.RED);

			updateButtons(ButtonAction.NONE);
			updateDeactivateButton(false);
		}

		if (licenseManager.isLicense4jReady())
		{
			messageField.setText(messageField.getText() + " " + BundledMessage.lookupOrDefault(LicenseDialog.strings[51]));
		}

		updateStatusField();

		hardwareIdField.setText(licenseManager.getLicenseId());

		nameField.setText(licenseManager.getLicenseProperty(UserInfoField.USER_NAME));
		mailField.setText(licenseManager.getLicenseProperty(UserInfoField.USER_MAIL));
		companyField.setText(licenseManager.getLicenseProperty(UserInfoField.USER_COMPANY));
	}

	private void updateStatusField()
	{
		String arg = LicenseManager3.getProductName();
		statusField.setText(licenseManager.formatExpiryDate());

		if (licenseManager.isExpired())
		{
			statusField.setForeground(Color.RED);
			updateDeactivateButton(false);
			if (arg != null)
			{
				return;
			}
		}

		statusField.setForeground(Color.BLUE);
	}

	private void updateActivationState()
	{
		String arg = LicenseManager3.getProductName();

		if (licenseManager.isActivated())
		{
			if (licenseManager.getLicenseType() != ProductType.CRYPTLEX)
			{
				messageField.setText(BundledMessage.lookupOrDefault(LicenseDialog.strings[77]));
			}
			messageField.setForeground(new Color(0, 130, 0));
			updateDeactivateButton(true);

			updateButtons(ButtonAction.DEACTIVATE_LICENSE);

			closeButton.setEnabled(true);
			if (arg != null)
			{
				return;
			}
		}

		if (licenseManager.isActivationNotRequired())
		{
			if (licenseManager.getLicenseType() != ProductType.CRYPTLEX)
			{
				messageField.setText(BundledMessage.lookupOrDefault(LicenseDialog.strings[13]));
			}
			messageField.setForeground(new Color(0, 130, 0));
			statusField.setText(BundledMessage.lookupOrDefault(LicenseDialog.strings[64]));

			messageField.setForeground(Color.blue);
			statusField.setForeground(Color.blue);

			updateButtons(ButtonAction.NONE);
			updateDeactivateButton(true);

			closeButton.setEnabled(true);
			if (arg != null)
			{
				return;
			}
		}

		if (licenseManager.getLicenseType() != ProductType.CRYPTLEX)
		{
			messageField.setText(BundledMessage.lookupOrDefault(LicenseDialog.strings[12]));
		}
		statusField.setText(BundledMessage.lookupOrDefault(LicenseDialog.strings[111])
							+ licenseManager.getActivationDaysRemaining((Date) null));

		messageField.setForeground(Color.blue);
		statusField.setForeground(Color.blue);

		updateButtons(ButtonAction.ACTIVATE_LICENSE);
		updateDeactivateButton(false);
	}

	private void updateButtons(ButtonAction action)
	{
		String arg = LicenseManager3.getProductName();
		switch (action)
		{
			case ACTIVATE_LICENSE:
				primaryButton.setText(licenseManager.isCryptlexOnline() ? LicenseDialog.strings[95]
						: BundledMessage.lookupOrDefault(LicenseDialog.strings[85]));
				primaryButton.setActionCommand(action.name());
				primaryButton.setVisible(true);
				primaryButton.setEnabled(true);

				activateButton.setEnabled(licenseManager.isUsable());
				activateButton.setVisible(true);
				activateButton.setActionCommand(action.name());
				activateButton.setText(BundledMessage.lookupOrDefault(LicenseDialog.strings[97]));

				loadLicenseButton.setText(BundledMessage.lookupOrDefault(LicenseDialog.strings[89]));
				loadLicenseButton.setEnabled(licenseManager.isUsable());
				loadLicenseButton.setVisible(true);
				if (arg != null)
				{
					return;
				}

			case DEACTIVATE_LICENSE:
				primaryButton.setActionCommand(action.name());
				primaryButton.setText(BundledMessage.lookupOrDefault(LicenseDialog.strings[22]));
				primaryButton.setText(licenseManager.isCryptlexOnline() ? LicenseDialog.strings[8]
						: BundledMessage.lookupOrDefault(LicenseDialog.strings[76]));
				primaryButton.setEnabled(true);
				primaryButton.setVisible(true);

				activateButton.setActionCommand(action.name());
				activateButton.setText(BundledMessage.lookupOrDefault(LicenseDialog.strings[43]));
				activateButton.setEnabled(licenseManager.isAvailable());
				activateButton.setVisible(true);

				loadLicenseButton.setActionCommand(action.name());
				loadLicenseButton.setText(BundledMessage.lookupOrDefault(LicenseDialog.strings[4]));
				loadLicenseButton.setEnabled(licenseManager.isNotCryptlex());
				loadLicenseButton.setVisible(true);

				if (arg != null)
				{
					return;
				}

			default:
				primaryButton.setActionCommand(ButtonAction.NONE.name());
				primaryButton.setVisible(false);
				primaryButton.setEnabled(false);

				activateButton.setActionCommand(ButtonAction.NONE.name());
				activateButton.setVisible(false);
				activateButton.setEnabled(false);

				loadLicenseButton.setActionCommand(ButtonAction.NONE.name());
				loadLicenseButton.setVisible(false);
				loadLicenseButton.setEnabled(false);
		}
	}

	private void onRegister(ActionEvent e)
	{
		String arg = LicenseManager3.getProductName();
		boolean success = false;

		if (licenseManager.hasValidTier())
		{
			success = showRegistrationDialog();

			if (arg == null)
			{
				success = showActivationDialog();
			}
		}
		else
		{
			success = showActivationDialog();
		}

		if (success)
		{
			licenseChanged = true;
			refresh();
		}
	}

	private boolean showRegistrationDialog()
	{
		LicenseEdition currentTier = licenseManager.getLicenseTier();
		ModeChoiceDialog dialog    = new ModeChoiceDialog(this, currentTier);
		dialog.setVisible(true);

		if (dialog.getResult() != JOptionPane.OK_OPTION)
			return false;

		licenseManager.applyTier(dialog.getMode());
		return true;
	}

	private boolean showActivationDialog()
	{
		KeyEntryDialog dialog = new KeyEntryDialog(this);
		dialog.setVisible(true);

		if (dialog.getResult() != JOptionPane.OK_OPTION)
			return false;

		String key = dialog.getEnteredKey();
		if (key != null && !licenseManager.activate(key))
		{
			String error = licenseManager.getValidationStatus();
			JOptionPane.showMessageDialog(this,
					strings[62] + error,
					strings[39],
					JOptionPane.ERROR_MESSAGE);
		}

		return true;
	}

	private void onButtonClick(ActionEvent e)
	{
		String arg = LicenseManager3.getProductName();
		updateDeactivateButton(false);

		ButtonAction action = ButtonAction.fromCommand(primaryButton.getActionCommand());
		switch (action)
		{
			case ACTIVATE_LICENSE:
				startActivation(e);
				if (arg != null)
				{
					return;
				}

			case DEACTIVATE_LICENSE:
				startDeactivation(e);
		}
	}

	private void startActivation(ActionEvent e)
	{
		setButtonsEnabled(false);
		registerButton.setEnabled(false);

		new ActivationWorker(this).execute();

		messageLabel.setText(BundledMessage.lookupOrDefault(strings[6]));

		setButtonsEnabled(false);
		registerButton.setEnabled(false);
	}

	private void setButtonsEnabled(boolean enabled)
	{
		primaryButton.setEnabled(enabled);
		activateButton.setEnabled(enabled && licenseManager.isUsable());
		loadLicenseButton.setEnabled(enabled && licenseManager.isNotCryptlex());
	}

	private void startDeactivation(ActionEvent e)
	{
		new DeactivationWorker(this).execute();

		messageLabel.setText(BundledMessage.lookupOrDefault(strings[68]));

		setButtonsEnabled(false);
		registerButton.setEnabled(false);
	}

	private void updateDeactivateButton(boolean isLicensed)
	{
		String arg  = LicenseManager3.getProductName();
		String icon = strings[29];
		if (isLicensed)
		{
			closeButton.setText(BundledMessage.lookupOrDefault(strings[88]));
			closeButton.setIcon(IconLoader.loadIcon(icon, strings[47], 24));
			if (arg != null)
			{
				return;
			}
		}

		closeButton.setText(BundledMessage.lookupOrDefault(strings[2]));
		closeButton.setIcon(IconLoader.loadIcon(icon, strings[10], 24));
	}

	final void closeDialog()
	{
		if (AppContext3.getInstance() != null)
		{
			AppContext3.getInstance().shutdown();
		}

		if (licenseManager.getLicenseTier() == LicenseEdition.UNDEFINED)
		{
			LicenseDialogs.showDialog(this);
		}

		setVisible(false);
	}

	private void confirmExit()
	{
		String     arg3    = LicenseManager3.getProductName();
		boolean    changed = isChanged();
		if (!changed) return;

		boolean userChoice = true;

		confirmation:
		{
			if (userChoice)
			{
				JOptionPane.showMessageDialog(this,
						BundledMessage.lookupOrDefault(strings[1]),
						BundledMessage.lookupOrDefault(strings[15]),
						JOptionPane.INFORMATION_MESSAGE);
				if (arg3 != null)
				{
					break confirmation;
				}
			}

			String   message0 = BundledMessage.lookupOrDefault(strings[45]);
			String   message1 = BundledMessage.lookupOrDefault(strings[3]);

			int result = JOptionPane.showOptionDialog(
					this,
					message0, message1,
					JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE,
					null, null, null
			);

			if (result != 1)
			{
				return;
			}
		}

		App        app      = App.getInstance();
		AppSession instance = app == null ? null : app.getContext();
		if (instance != null) instance.shutdown();
	}

	private void initLayout()
	{
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(BundledMessage.lookupOrDefault(strings[112]));
		getContentPane().setLayout(new MigLayout("",
				strings[107],
				strings[9]));

		JPanel topPanel = new JPanel();
		topPanel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
		topPanel.setLayout(new MigLayout(strings[34],
				strings[41],
				strings[24]));

		JLabel logoLabel = new JLabel("");
		BufferedImage logoImg = IconLoader.loadImage(strings[50]);
		if (logoImg != null)
			logoLabel.setIcon(new ImageIcon(logoImg));
		topPanel.add(logoLabel, strings[28]);
		getContentPane().add(topPanel, strings[80]);

		JCheckBox marker2 = new JCheckBox(BundledMessage.lookupOrDefault(strings[46]));
		getContentPane().add(marker2, strings[5]);
		marker2.setVisible(false);

		initProductPanel();
		initUserPanel();
		initBottomPanel();
	}

	private void initProductPanel()
	{
		productPanel = new JPanel();
		productPanel.setBorder(new TitledBorder(UIManager.getBorder(strings[109]),
				BundledMessage.lookupOrDefault(strings[99]),
				TitledBorder.LEADING, TitledBorder.TOP, null));
		productPanel.setLayout(new MigLayout("",
				strings[31],
				strings[92]));

		JLabel productLabel = new JLabel(BundledMessage.lookupOrDefault(strings[58]));
		productPanel.add(productLabel, strings[23]);

		this.productLabel = new JLabel();
		this.productLabel.setFont(new Font(strings[93], Font.BOLD, 14));
		productPanel.add(this.productLabel, strings[36]);

		JLabel productIdLabel = new JLabel(BundledMessage.lookupOrDefault(strings[37]));

		productPanel.add(productIdLabel, strings[98]);

		productIdField = new JTextField();
		productIdField.setEnabled(false);
		productIdField.setEditable(false);
		productIdField.setColumns(10);
		productPanel.add(productIdField, strings[57]);

		initDetailsPanel();
		getContentPane().add(productPanel, strings[90]);
	}

	private void initDetailsPanel()
	{

		detailsPanel = new JPanel();
		detailsPanel.setLayout(new MigLayout(strings[110],
				strings[55],
				strings[11]));

		JLabel statusLabel = new JLabel();
		statusLabel.setText(BundledMessage.lookupOrDefault(strings[86]));
		detailsPanel.add(statusLabel, strings[27]);

		messageField = new JTextField();
		messageField.setEditable(false);
		detailsPanel.add(messageField, strings[94]);

		JLabel marker1 = new JLabel();
		marker1.setText(BundledMessage.lookupOrDefault(strings[33]));
		detailsPanel.add(marker1, strings[117]);

		statusField = new JTextField();
		statusField.setEditable(false);
		detailsPanel.add(statusField, strings[75]);

		JLabel hardwareIdLabel = new JLabel();
		hardwareIdLabel.setText(BundledMessage.lookupOrDefault(strings[79]));
		detailsPanel.add(hardwareIdLabel, strings[61]);

		hardwareIdField = new JTextField();
		hardwareIdField.setFont(new Font(strings[93], Font.PLAIN, 11));
		hardwareIdField.setEditable(false);
		detailsPanel.add(hardwareIdField, strings[7]);

		JLabel versionLabel = new JLabel();
		versionLabel.setText(BundledMessage.lookupOrDefault(strings[108]));
		detailsPanel.add(versionLabel, strings[21]);

		versionField = new JTextField();
		versionField.setFont(new Font(strings[93], Font.ITALIC, 10));
		versionField.setEditable(false);
		detailsPanel.add(versionField, strings[52]);

		initButtons();

		JPanel messagePanel = new JPanel();
		messagePanel.setLayout(new MigLayout(strings[34],
				strings[114],
				strings[63]));

		messageLabel = new JLabel();
		messageLabel.setForeground(Color.RED);
		messageLabel.setText(" ");
		messagePanel.add(messageLabel, strings[30]);

		detailsPanel.add(messagePanel, strings[38]);

		productPanel.add(detailsPanel, strings[19]);
	}

	private void initButtons()
	{
		primaryButton = new JButton(BundledMessage.lookupOrDefault(strings[49]));
		primaryButton.setFont(new Font(strings[82], Font.BOLD, 11));
		detailsPanel.add(primaryButton, strings[25]);
		primaryButton.addActionListener(LicenseDialog.this::onButtonClick);
		primaryButton.setActionCommand(ButtonAction.ACTIVATE_LICENSE.name());

		activateButton = new JButton(BundledMessage.lookupOrDefault(strings[53]));
		activateButton.addActionListener(e -> activate());
		activateButton.setFont(new Font(strings[93], Font.BOLD, 11));
		activateButton.setActionCommand(ButtonAction.ACTIVATE_LICENSE.name());
		detailsPanel.add(activateButton, strings[0]);

		loadLicenseButton = new JButton(BundledMessage.lookupOrDefault(strings[17]));
		loadLicenseButton.addActionListener(e -> loadLicenseFile());
		loadLicenseButton.setFont(new Font(strings[93], Font.BOLD, 11));
		loadLicenseButton.setActionCommand(ButtonAction.ACTIVATE_LICENSE.name());
		new DropHandler(loadLicenseButton, this::onFilesDropped);
		detailsPanel.add(loadLicenseButton, strings[102]);
	}

	private void activate()
	{
		boolean online = activateButton.getActionCommand().equals(ButtonAction.ACTIVATE_LICENSE.name());
		String version = session.getVersionString();
		String fp      = HardwareID.getHardwareIDFromHostName();
		if (!online)
		{
			FileUtils.deleteQuietly(licenseManager.getLicenseFile(false));
		}

		ReportDialog dialog = null;
		if (licenseManager.getLicenseType() == ProductType.CRYPTLEX)
		{
			dialog = new CryptlexActivationDialog(this, online, version, fp, licenseManager);
		}
		else
		{
			dialog = new ReportDialog(this, online, version, fp, licenseManager);
		}

		dialog.setVisible(true);
		refresh();
	}

	private void loadLicenseFile()
	{
		CustomFileChooser fileChooser = new CustomFileChooser();
		String            arg1        = LicenseManager3.getProductName();
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setDialogTitle(BundledMessage.lookupOrDefault(strings[100]));
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(
				BundledMessage.lookupOrDefault(strings[81]),
				FileExtension.extensionsOf(extensions)));

		File selectedFile = null;
		boolean cancelled = false;

		while (!cancelled && selectedFile == null)
		{
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				selectedFile = fileChooser.getSelectedFile();
				if (arg1 != null) continue;
			}

			cancelled = true;
		}

		if (!cancelled)
		{
			File chosenFile = fileChooser.getSelectedFile();

			licenseManager.importLicenseFile(chosenFile);

			refresh();

			if (!licenseManager.isActivated())
			{
				JOptionPane.showMessageDialog(this,
						BundledMessage.lookupOrDefault(strings[78])
								+ licenseManager.getActivationStatus() + strings[73],
						BundledMessage.lookupOrDefault(strings[69]),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void initBottomPanel()
	{
		bottomPanel = new JPanel();
		bottomPanel.setLayout(new MigLayout(strings[34],
				strings[115],
				strings[35]));

		registerButton = new JButton();
		registerButton.setIcon(IconLoader.loadIcon(strings[40], strings[16], 24));
		registerButton.setText(BundledMessage.lookupOrDefault(strings[84]));
		registerButton.addActionListener(e -> onRegister(e));
		bottomPanel.add(registerButton, strings[26]);

		closeButton = new JButton(BundledMessage.lookupOrDefault(strings[83]));
		closeButton.addActionListener((e) -> closeDialog());
		closeButton.setIcon(IconLoader.loadIcon(strings[40], strings[14], 24));
		bottomPanel.add(closeButton, strings[56]);

		getContentPane().add(bottomPanel, strings[96]);
	}

	private void initUserPanel()
	{
		userInfoPanel = new JPanel();
		userInfoPanel.setBorder(new TitledBorder(UIManager.getBorder(strings[20]),
				BundledMessage.lookupOrDefault(strings[44]),
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null));
		userInfoPanel.setLayout(new MigLayout("",
				strings[42],
				strings[74]));

		JLabel nameLabel = new JLabel();
		nameLabel.setText(BundledMessage.lookupOrDefault(strings[65]));
		nameField = new JTextField();
		nameField.setEditable(false);
		userInfoPanel.add(nameLabel, strings[54]);
		userInfoPanel.add(nameField, strings[105]);

		JLabel emailLabel = new JLabel();
		emailLabel.setText(BundledMessage.lookupOrDefault(strings[104]));
		mailField = new JTextField();
		mailField.setEditable(false);
		userInfoPanel.add(emailLabel, strings[70]);
		userInfoPanel.add(mailField, strings[67]);

		JLabel companyLabel = new JLabel();
		companyLabel.setText(BundledMessage.lookupOrDefault(strings[71]));
		companyField = new JTextField();
		companyField.setEditable(false);
		userInfoPanel.add(companyLabel, strings[60]);
		userInfoPanel.add(companyField, strings[103]);

		getContentPane().add(userInfoPanel, strings[72]);
	}

	private void onFilesDropped(File[] files)
	{
		if (CollectionUtil.isEmpty(files)) return;

		File file = files[0];
		if (!extensions.contains(FileExtension.fromFile(file))) return;

		licenseManager.importLicenseFile(file);
		refresh();

		if (!licenseManager.isActivated())
		{
			JOptionPane.showMessageDialog(this,
					BundledMessage.lookupOrDefault(strings[59])
							+ licenseManager.getActivationStatus() + strings[106],
					BundledMessage.lookupOrDefault(strings[18]),
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
