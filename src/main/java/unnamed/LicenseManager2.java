/*
 * Finds, reads, validates and records the license for one product, reporting each result through
 * Swing dialogs and the log. checkLicense is the entry point. It calls initLicenseFiles, which
 * fixes primaryFile, secondaryFile and requestedEdition, and then loadLicense, which reads those
 * fields, so that order must hold. The requested, parsed and current edition fields and license
 * are shared state that loadLicense, applyLicense and activateLicense each change. Each chosen
 * edition reaches FeatureSettings through setEdition. Message keys and log text come from a static
 * table built at class load by decodeStrings.
 */
package unnamed;

import com.license4j.License;
import com.license4j.LicenseText;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class LicenseManager2 {

	/**
	 * This must stay above every static field that indexes into it, because static initialisers
	 * run in textual order; moved below them, class loading would fail with a
	 * NullPointerException.
	 */
	private static final String[] strings = decodeStrings();

	public static final String supportUrl = strings[17];
	public static final String trialUrl = strings[36];

	public static final String companyName = strings[63];
	public static final String productName = strings[5];

	private static String licenseFileSuffix = strings[6];
	private static String buildDate = strings[18];

	private String licenseContent;

	/**
	 * Loaded once at class load and used only by the edition-mismatch dialogs in loadLicense.
	 */
	private static Icon dialogIcon = IconLoader.loadIcon(strings[48],
			strings[20], 24);

	private License license;
	private File licenseFile = null;

	private Product product;

	private Component parentComponent = null;

	/**
	 * Passed to LicenseChecker.applyFeatures by both loadLicense and activateLicense.
	 */
	public boolean silentMode = true;

	/**
	 * checkLicense reports failure while this is null or UNDEFINED.
	 */
	LicenseEdition edition = LicenseEdition.UNDEFINED;
	private boolean ready = false;

	private File primaryFile = null;
	private File secondaryFile = null;
	private String licensePath = null;

	private String expiryDate = "";
	private String licenseSource = "";

	/**
	 * parsedEdition comes from a file marker, requestedEdition is raised only when the advanced
	 * license file exists, and currentEdition is the value finally handed to setEdition.
	 */
	private LicenseEdition parsedEdition = null;
	private LicenseEdition requestedEdition = null;
	private LicenseEdition currentEdition = null;

	/**
	 * checked becomes true only after a generation date has been compared with buildDate;
	 * clockTampered records whether the license was generated after that date.
	 */
	private boolean checked = false;
	private boolean clockTampered = false;

	private boolean modified = false;

	private String clientId = null;
	private String hostName = null;
	private String vendorId = null;
	private String licenseKey = null;
	private String activationKey = null;

	/**
	 * Set only by applyLicense; once true, writeLicenseFile returns true without writing anything.
	 */
	private boolean loaded;

	public void setLicense(License license) {
		this.license = license;
	}

	public License getLicense() {
		return this.license;
	}

	public void setLicenseFile(File licenseFile) {
		this.licenseFile = licenseFile;
	}

	public File getLicenseFile() {
		return this.licenseFile;
	}

	public Product getProduct() {
		return product;
	}

	public LicenseEdition getEdition() {
		return edition;
	}

	/**
	 * Not a plain setter: every edition change also reconfigures features, so loadLicense and
	 * activateLicense route all changes through here.
	 */
	public void setEdition(LicenseEdition edition) {
		this.edition = edition;
		FeatureSettings.applyLicenseType(edition);
	}

	public boolean isReady() {
		return this.ready;
	}

	public File getPrimaryFile() {
		return primaryFile;
	}

	public File getSecondaryFile() {
		return secondaryFile;
	}

	public String getExpiryDate() {
		return this.expiryDate;
	}

	public String getLicenseSource() {
		return licenseSource;
	}

	public LicenseEdition getRequestedEdition() {
		return requestedEdition;
	}

	public LicenseEdition getCurrentEdition() {
		return currentEdition;
	}

	public void setCurrentEdition(LicenseEdition perfil) {
		this.currentEdition = perfil;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public String getLicenseContent() {
		return this.licenseContent;
	}

	public LicenseManager2(Product product, License license, File licenseFile) {

		this.product = product;

		this.license = license;
		this.licenseFile = licenseFile;
	}

	/**
	 * Leaves license and licenseFile null until checkLicense or loadLicense fills them.
	 */
	public LicenseManager2(Product product) {

		this.product = product;
	}

	/**
	 * Returns false when RuntimeGuard refuses the environment, when the edition ends up null or
	 * UNDEFINED, or when the settings are inactive; the license dialog opens when forced, on any
	 * status other than valid, on a valid license needing activation, or when there is no license
	 * and the app asks for the dialog.
	 */
	public boolean checkLicense(AppContext app, boolean forceShowDialog) {
		boolean show = forceShowDialog;

		// A new frame becomes the parent of every dialog in this check, replacing any parent set
		// earlier.
		this.parentComponent = new JFrame();
		this.initLicenseFiles(this.parentComponent, app);

		this.license = this.loadLicense(parentComponent);

		boolean resultado = true;

		if (this.license != null) {

			String clave = this.license.getLicenseString();

			// A license without a license string is logged with a fixed table text instead.
			if (clave == null) {
				clave = strings[41];
			} else {
				if (clave.indexOf("") > -1) {
					clave = clave.substring(0, clave.indexOf("") + 1);
				}
			}

			Log.logger.info(strings[4] + clave);

			// This exit comes before any dialog and leaves the edition as loadLicense set it.
			if (!RuntimeGuard.isAllowed(app.getEnvironment()))
				return false;

			if (this.license.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
				// A valid license with no activation days left is treated like one that still
				// requires activation.
				if (this.license.isActivationRequired() || this.license
						.getLicenseActivationDaysRemaining(null) == 0) {
					show = true;
					Log.logger.info(strings[8]);
					JOptionPane.showMessageDialog(this.parentComponent,
							BundledMessage.get(strings[59]),
							BundledMessage.get(strings[22]),
							JOptionPane.WARNING_MESSAGE);
				}
			} else if (this.license.getValidationStatus() == null) {
				Log.logger.info(strings[46]);
				JOptionPane.showMessageDialog(this.parentComponent,
						BundledMessage.get(strings[12]),
						BundledMessage.get(strings[23]),
						JOptionPane.ERROR_MESSAGE);

				show = true;
			} else {
				ValidationStatus status = this.license.getValidationStatus();
				String msg;
				String tittle;
				if (status == ValidationStatus.LICENSE_EXPIRED
						|| status == ValidationStatus.LICENSE_MAINTENANCE_EXPIRED) {
					// Expired licenses get a message carrying the expiry date in the table's date
					// pattern; every other non-valid status is shown by name.
					SimpleDateFormat sdf = new SimpleDateFormat(strings[13]);
					String fecha = sdf.format(this.license.getLicenseText().getLicenseExpireDate());
					msg = BundledMessage.get(strings[35])
							+ " "
							+ fecha
							+ strings[7];

					tittle = BundledMessage.get(strings[60]);
					Log.logger.info(strings[62] + fecha);
				} else {
					msg = BundledMessage.get(strings[0])
							+ this.license.getValidationStatus()
							+ "";

					tittle = BundledMessage.get(strings[43]);
					Log.logger.info(msg);
				}

				Log.logger.info(strings[55]);

				JOptionPane.showMessageDialog(this.parentComponent,
						msg + BundledMessage.get(strings[44]), tittle,
						JOptionPane.WARNING_MESSAGE);

				show = true;
			}
		} else if (app.isLicenseDialogRequested()) {

			show = true;
		}

		if (show) {

			LicenseDialogs.show(this.parentComponent, app);
		}

		// The flag is reused here: from now on it holds whether the settings are active, not
		// whether the dialog was shown.
		show = app.getSettings().isActive();

		if (this.getEdition() == null
				|| this.getEdition() == LicenseEdition.UNDEFINED || !show) {

			resultado = false;
			Log.logger.info(strings[37]);
		}

		return resultado;
	}

	/**
	 * Resets requestedEdition first, so only checkAdvancedLicense in the default branch can raise
	 * it; the first case never checks for the advanced file. Returns false only when the directory
	 * is missing and mkdirs fails, yet the file paths are still set in that case.
	 */
	public boolean initLicenseFiles(Component parent, AppContext app) {
		this.parentComponent = parent;

		this.requestedEdition = LicenseEdition.UNDEFINED;

		String name = "";
		String suffix = "";
		Path path = Checks.defaultPath;

		switch (this.getProduct()) {
		case MYSURVEYADMIN: {
			name = Product.MYSURVEYADMIN.getBaseName();

			path = app.getLicenseDirectory();

		}
			break;
		default: {
			name = app.getApplicationName();

			path = app.getLicenseDirectory();
			if (this.checkAdvancedLicense(app)) {
				suffix = strings[47];
			}

		}
			break;
		}

		File f = path.toFile();

		// ready starts true and is cleared only by a failed directory creation below.
		this.ready = true;
		if (!f.exists()) {
			if (!f.mkdirs()) {
				JOptionPane.showMessageDialog(parent,
						BundledMessage.get(strings[10]) + path,
						BundledMessage.get(strings[1]),
						JOptionPane.ERROR_MESSAGE);

				this.ready = false;
			}
		}

		// Both files share one base name; the suffix is non-empty only when the advanced file
		// exists, so advanced and regular setups keep separate files.
		this.primaryFile = path.resolve(name + suffix + strings[29]).toFile();
		this.secondaryFile = path.resolve(name + suffix + strings[57]).toFile();

		return isReady();
	}

	public boolean checkAdvancedLicense(AppContext app) {
		// licensePath is kept because loadLicense reads the license text from it once
		// requestedEdition is defined.
		this.licensePath = app.getInstallPath() + licenseFileSuffix;

		if (new File(this.licensePath).exists()) {
			this.requestedEdition = LicenseEdition.EDFAVANCEE;
			return true;
		}

		return false;
	}

	/**
	 * Tries three sources in turn: the advanced file (when requestedEdition is defined), then
	 * secondaryFile, then primaryFile. The first two return inside the first try as soon as they
	 * supply text; an IOException there is logged and control falls through to the primaryFile
	 * fallback.
	 */
	public License loadLicense(Component parentComponent) {
		try {
			boolean hasLicenseText = false;
			boolean advanced = false;
			String licenseText = "";
			this.licenseSource = "";

			// In the advanced case secondaryFile can override: a marker-prefixed file sets the
			// edition (EDFSTANDARD if the marker does not parse) and keeps the advanced text,
			// while any other content replaces the license text and gives EDFSTANDARD.
			if ((LicenseEdition.isDefined(requestedEdition))) {
				advanced = true;
				hasLicenseText = true;
				this.licenseSource = licensePath;

				licenseText = FileUtils.readFileToString(new File(licensePath));

				this.currentEdition = requestedEdition;

				if (this.secondaryFile.exists()) {
					String perfilLido = FileUtils
							.readFileToString(this.secondaryFile);
					parsedEdition = LicenseEdition.EDFSTANDARD;

					if (perfilLido.startsWith(strings[45])) {
						parsedEdition = LicenseEdition.parse(perfilLido);

						if (!LicenseEdition.isDefined(parsedEdition)) {

							parsedEdition = LicenseEdition.EDFSTANDARD;
						}

					} else {
						licenseText = perfilLido;
					}

					this.currentEdition = parsedEdition;
					Log.logger.info(strings[32]
							+ this.currentEdition.getCode() + strings[54]
							+ this.licenseSource);

				}

			} else {
				// Here the edition stays UNDEFINED unless secondaryFile starts with the marker.
				parsedEdition = LicenseEdition.UNDEFINED;
				this.licenseSource = this.secondaryFile.getAbsolutePath();
				if (this.secondaryFile.exists()) {
					hasLicenseText = true;

					String fileText = FileUtils
							.readFileToString(this.secondaryFile);

					if (fileText.startsWith(strings[45])) {
						parsedEdition = LicenseEdition.parse(fileText);
						int lastDot = fileText
								.lastIndexOf(strings[45]);

						// Text starts four characters after the last marker occurrence: a last
						// marker at index 10 makes the text begin at 14, and a file of 14
						// characters or fewer yields empty text, which later clears the license.
						if (fileText.length() > lastDot + 4) {
							licenseText = fileText.substring(lastDot + 4);
						} else {
							licenseText = "";
						}
					} else {
						licenseText = fileText;
					}

					this.currentEdition = parsedEdition;
					Log.logger.info(strings[50]
							+ this.currentEdition.getCode()
							+ strings[33] + this.licenseSource);
				}

			}

			if (hasLicenseText) {

				if (licenseText.startsWith("")) {
					String[] legacyParts = licenseText.split(" ");

					// expiryDate is taken from words 2 and 3 only when there are at least five
					// space-separated words and word 1 equals the table entry.
					if (legacyParts.length > 4 && legacyParts[1].equals(strings[30])) {
						expiryDate = legacyParts[2] + " "
								+ legacyParts[3];
					}
				}

				if (licenseText.equals("")) {
					this.license = null;
				} else {
					LicenseChecker licenseChecker = new LicenseChecker(
							licenseText, product);
					this.license = licenseChecker.fetchLicense(false);

					// Only non-advanced licenses are cross-checked: the edition read from the file
					// is compared with the one LicenseChecker.detectStatus derives from the
					// decoded license.
					if (!(advanced)) {

						LicenseEdition perfilLicencia = LicenseChecker
								.detectStatus(this.license);

						if (perfilLicencia != this.currentEdition) {
							if (perfilLicencia != null) {
								Log.logger.error(strings[26]
										+ this.currentEdition.getCode() + strings[61]
										+ perfilLicencia.getCode() + "");
							} else {
								Log.logger.error(strings[38]);
							}

							if (this.license == null || this.license.getLicenseText() == null) {
								Log.logger.error(strings[42] + licenseText);
							} else {
								Long generationDate = this.license.getLicenseText()
										.getLicenseGenerationDateTime();

								if (generationDate != null) {
									Date licenseDate = new Date(generationDate.longValue());
									Log.logger.error(strings[27] + licenseDate);

									// If buildDate fails to parse, the comparison falls back to
									// the current time.
									Date buildDateObj = new Date();
									try {
										buildDateObj = DateUtils.createDefaultFormat()
												.parse(buildDate);
									} catch (ParseException e) {
										Log.logger.error(strings[9] + buildDate);
									}

									this.checked = true;
									// A generation date after the build date sets clockTampered;
									// when the generation date is null, the flag keeps its earlier
									// value.
									if (licenseDate.compareTo(buildDateObj) > 0) {
										this.clockTampered = true;
									} else {
										this.clockTampered = false;
									}
								}

								if (this.clockTampered) {

									String tittle = BundledMessage.get(strings[11]);
									String msg = MessageFormat
											.format(BundledMessage.get(strings[31]),
													this.currentEdition,
													perfilLicencia);

									JOptionPane.showMessageDialog(parentComponent, msg,
											tittle, JOptionPane.WARNING_MESSAGE,
											dialogIcon);

									Log.logger.error(MessageFormat.format(strings[3],
											this.currentEdition,
											perfilLicencia));

									// The detected edition wins, and secondaryFile is rewritten
									// with its marker so the next load agrees with the license.
									this.currentEdition = perfilLicencia;
									writeLicenseFile(this.secondaryFile,
											this.currentEdition.getCode(),
											this.license.getLicenseString());

								} else {

									String tittle = BundledMessage.get(strings[34]);
									String msg = BundledMessage.get(strings[15]);
									JOptionPane.showMessageDialog(parentComponent, msg,
											tittle, JOptionPane.INFORMATION_MESSAGE,
											dialogIcon);
								}
							}
						}
					}

					// licenseContent is read from primaryFile only on this path, where license
					// text was decoded.
					if (this.primaryFile.exists()) {
						this.licenseContent = parseLicenseContent(FileUtils
								.readFileToString(this.primaryFile));
					}
				}

				if (this.license == null) {
					setLicense(null);
					// A null license clears requestedEdition and currentEdition only when an
					// edition had been requested; otherwise currentEdition keeps the value the
					// marker gave.
					if (requestedEdition != LicenseEdition.UNDEFINED) {
						requestedEdition = LicenseEdition.UNDEFINED;
						currentEdition = LicenseEdition.UNDEFINED;
					}
					setEdition(currentEdition);
				} else {
					setEdition(currentEdition);
					LicenseChecker.applyFeatures(this.license, silentMode);
					setLicense(this.license);
				}

				return this.license;
			}
		} catch (IOException e) {
			Log.logger.warn(e);
		}

		// Fallback when neither earlier source supplied text: the edition and content come from
		// primaryFile and are decoded with the flags-based LicenseChecker; without primaryFile the
		// current license field is returned unchanged.
		try {
			if (this.primaryFile.exists()) {
				String fileText = FileUtils.readFileToString(this.primaryFile);

				parsedEdition = LicenseEdition
						.parse(fileText);
				this.currentEdition = parsedEdition;
				this.licenseContent = parseLicenseContent(fileText);

				Log.logger.info(strings[40]
						+ this.currentEdition.getCode() + strings[33]
						+ this.primaryFile);

				LicenseChecker licenseChecker = new LicenseChecker(licenseContent,
						3, LicenseChecker.flags, this.getProduct());
				this.license = licenseChecker.decodeLicense();

				this.setEdition(this.currentEdition);
			}
			return this.license;
		} catch (IOException e) {
			Log.logger.error(e);
			return null;
		}
	}

	/**
	 * Sets all three edition fields alike and marks the manager loaded, which turns later
	 * writeLicenseFile calls into no-ops.
	 */
	public void applyLicense(License lic, LicenseEdition perfil) {
		this.license = lic;
		this.requestedEdition = perfil;
		this.currentEdition = perfil;
		this.parsedEdition = perfil;
		setEdition(perfil);
		this.loaded = true;
	}

	/**
	 * Overwrites the file with the wrapped edition line followed by the key. Returns true on
	 * success or when loaded; on IOException it logs the error, shows an error dialog and returns
	 * false.
	 */
	public boolean writeLicenseFile(File f, String edition, String key) {
		if (this.loaded)
			return true;
		try (FileWriter writer = new FileWriter(f, false);) {
			PrintWriter printWriter = new PrintWriter(writer);
			printWriter.println(wrapMarkers(edition));
			printWriter.print(key);
			printWriter.close();

			Log.logger.info(strings[53] + edition + strings[39]
					+ f.getAbsolutePath());
			return true;
		} catch (IOException e) {
			Log.logger.error(strings[2] + edition + strings[58] + f.getAbsolutePath());
			Log.logger.error(e);
			String msg = BundledMessage.get(strings[25]) + "\n"
					+ f.getAbsolutePath();
			JOptionPane.showMessageDialog(this.parentComponent, msg,
					BundledMessage.get(strings[51]), JOptionPane.ERROR_MESSAGE);
		}

		return false;
	}

	public static String wrapMarkers(String perfil) {
		return strings[19] + perfil + strings[49];
	}

	/**
	 * Skips a prefix as long as table entry 56 and cuts at the first entry 52 after it; if that
	 * closing text is absent, indexOf gives -1 and substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String unwrapMarkers(String linea) {
		int startPos = strings[56].length();
		return linea.substring(startPos, linea.indexOf(strings[52], startPos));
	}

	/**
	 * Null gives an empty string; with the prefix, the text after the last marker plus four
	 * characters is kept. If the marker is absent, lastIndexOf gives -1, so the result starts at
	 * index 3.
	 */
	public String parseLicenseContent(String licenseContent) {
		String result = "";

		if (licenseContent == null) {
			return "";
		}

		if (licenseContent.startsWith(strings[21])) {
			int lastDot = licenseContent.lastIndexOf(strings[45]);

			if (licenseContent.length() > lastDot + 4) {
				result = licenseContent.substring(lastDot + 4);
			} else {
				return result;
			}
		} else {
			result = licenseContent;
		}

		return result;
	}

	public boolean isModified() {
		return this.modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public String getVendorId() {
		return vendorId;
	}

	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public String getActivationKey() {
		return activationKey;
	}

	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}

	/**
	 * Returns an empty string when there is no license, no license text, a null field, or a field
	 * outside the three handled cases.
	 */
	public String getUserInfo(UserInfoField field) {

		if (this.license == null) {
			return "";
		}

		LicenseText lt = this.license.getLicenseText();

		if (lt == null) {
			return "";
		}

		String value;
		switch (field) {
		case USER_NAME: {
			value = lt.getUserFullName() != null ? lt
					.getUserFullName() : "";

		}
			break;
		case USER_MAIL: {
			value = lt.getUserEMail() != null ? lt.getUserEMail()
					: "";

		}
			break;
		case USER_COMPANY: {
			value = lt.getUserCompany() != null ? lt
					.getUserCompany() : "";

		}
			break;
		default: {
			value = "";
		}
			break;
		}

		return value;
	}

	/**
	 * Resets checked and currentEdition but does not store the decoded license; callers must pass
	 * it on, for example to applyLicense. A null argument fails at trim.
	 */
	public License loadLicenseString(String newLicense) {

		this.checked = false;
		this.currentEdition = LicenseEdition.UNDEFINED;

		newLicense = newLicense.trim();

		LicenseChecker licenseChecker = new LicenseChecker(newLicense, 3,
				LicenseChecker.flags, this.getProduct());
		return licenseChecker.decodeLicense();
	}

	/**
	 * Does something only when auto-activation completed or was not required. It then replaces the
	 * license, reconciles the edition, writes secondaryFile (the license string if activation
	 * completed, otherwise a fixed table entry) and reapplies features.
	 */
	public void activateLicense() {
		License lic = getLicense();
		if (lic != null) {
			License activated = LicenseValidator.autoActivate(lic);

			if (activated.isActivationCompleted() || !activated.isActivationRequired()) {

				setLicense(activated);

				LicenseEdition nuevoPerfil = LicenseChecker
						.detectStatus(activated);

				// Enum values compare by identity, so any edition detected after activation that
				// differs replaces the current one.
				if (nuevoPerfil != getCurrentEdition()) {
					Log.logger.error(strings[24]
							+ this.getCurrentEdition().getCode()
							+ strings[28] + nuevoPerfil.getCode()
							+ "");
					Log.logger.error(strings[14]
							+ nuevoPerfil.getCode());
					setCurrentEdition(nuevoPerfil);
				}

				setEdition(getCurrentEdition());

				String licenseString = strings[16];
				if (activated.isActivationCompleted()) {
					licenseString = this.license.getLicenseString();
				}

				writeLicenseFile(this.getSecondaryFile(), getCurrentEdition().getCode(),
						licenseString);

				LicenseChecker.applyFeatures(this.license, this.silentMode);
			}
		}
	}

	// The string table is stored in two segments of length-prefixed, XOR-masked entries.
	private static String[] decodeStrings() {
		// The first segment's entry count becomes the start index of the second segment, so the
		// entry order across segments fixes each table index.
		String[] decoded = new String[64];
		int count = decodeSegment("", '\u001b', 26, decoded, 0);
		decodeSegment("", '\u0017', 68, decoded, count);
		return decoded;
	}

	/**
	 * The first entry's length is the length parameter; each later entry is preceded by one
	 * character holding its length. Returns the next free table index.
	 */
	private static int decodeSegment(String packed, int length, int key,
			String[] target, int count) {
		int pos = 0;
		while (true) {
		    if (packed.isEmpty()) return count; // the table is empty: the strings stay unset
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			int index = 0;
			do {
				// Each character is XORed with key ^ mask(index), where index counts from zero
				// within the entry.
				chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
				index++;
			} while (index < chars.length);
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}

	/**
	 * The value depends only on index % 7, so the sequence repeats every seven characters: index 8
	 * gives 8 % 7 = 1 and returns 105.
	 */
	private static int mask(int index) {
		switch (index % 7) {
		case 0:
			return 48;
		case 1:
			return 105;
		case 2:
			return 42;
		case 3:
			return 17;
		case 4:
			return 45;
		case 5:
			return 41;
		default:
			return 106;
		}
	}

}
