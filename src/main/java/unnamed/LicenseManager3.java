/*
 * Presents one licensing interface over two back ends: a LicenseManager2 wrapper around license4j
 * and a CryptlexHandler in hosted or on-premise form. The licenseType field decides which back end
 * almost every query and action goes to; UNDEFINED makes most getters answer false, empty text,
 * null or UNDEFINED. A constructor, loadLicense's file probing, activate, applyTier, setLicense or
 * validate sets that field. Constructors either probe the local license files (load flag) or bind
 * a Cryptlex handler and verify it at once. Log texts, file suffixes, the date pattern and the
 * default URLs come from a static string table that is filled once when the class initializes.
 */
package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseKey;
import com.license4j.LicenseText;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;

import annotations.NotNull;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * Multi type license manager
 *
 */

public class LicenseManager3
{
	/**
	 * Created by every constructor through the three-argument one, so methods use it without a
	 * null check; it answers getProductType and getApplicationName whatever licenseType is.
	 */
	private LicenseManager2 license4jManager;
	/**
	 * Null until a Cryptlex constructor, validate or a Cryptlex activate sets it; HOSTED and
	 * ON_PREMISE are reached through the type rather than created here, so two managers can hold
	 * the same handler.
	 */
	private CryptlexHandler cryptlexManager;
	/**
	 * Routing key for almost all methods; stays UNDEFINED until a constructor, file probe or
	 * activation decides.
	 */
	private ProductType licenseType = ProductType.UNDEFINED;
	private AppContext appContext;
	
	/**
	 * Probes the local license files, because load is passed as true.
	 */
	public LicenseManager3(AppContext ac, Product product)
	{
		this(ac, product, true);
	}
	
	public LicenseManager3(AppContext ac, Product product, String cryptKey)
	{
		this(ac, product, cryptKey, false);
	}
	
	/**
	 * Skips file probing, then binds the hosted Cryptlex handler with the given key; the load
	 * argument is handed to verifyLicense as its silent flag, so it controls how quietly
	 * verification runs, not whether anything is loaded.
	 */
	public LicenseManager3(AppContext ac, Product product, String cryptKey, boolean load)
	{
		this(ac, product, false);
		this.licenseType = ProductType.CRYPTLEX;
		this.cryptlexManager = CryptlexHandler.HOSTED;
		this.cryptlexManager.initialize(cryptKey, true);
		verifyLicense(load);
	}
	
	/**
	 * Fixed to Product.MYSURVEYAPPLICATION and the on-premise handler, initialized with false
	 * where the hosted constructor passes true, and always verified with silent set to false.
	 */
	public LicenseManager3(AppContext ac, String cryptKey)
	{
		this(ac, Product.MYSURVEYAPPLICATION, false);
		this.licenseType = ProductType.CRYPTLEX;
		this.cryptlexManager = CryptlexHandler.ON_PREMISE;
		this.cryptlexManager.initialize(cryptKey, false);
		verifyLicense(false);
	}
	
	/**
	 * Base constructor that all others chain to; license4jManager is created only here, and the
	 * files are probed only when load is true.
	 */
	public LicenseManager3(AppContext ac, Product product, boolean load)
	{
		this.appContext = ac;
		this.license4jManager = new LicenseManager2(product);
		
		if(load)
		{
			loadLicense(product);
		}
	}

	
	
	/**
	 * Validate license
	 * @return true if valid, false otherwise
	 */
	public boolean validate(boolean showDialog)
	{
		Log.logger.info(strings[0x15], licenseType);
		// Cryptlex path: a missing handler falls back to the hosted one with an empty key, and the
		// dialog is shown before the activation check. Refresh runs only when already activated,
		// so the returned isActivated reads the state after that refresh.
		if(licenseType == ProductType.CRYPTLEX)
		{
			if(cryptlexManager == null)
			{
				cryptlexManager = CryptlexHandler.HOSTED;
				cryptlexManager.initialize("", false);
			}
			
			if(showDialog) LicenseDialogs.show(null, appContext);
			
			if(cryptlexManager.isActivated())
			{
				refreshLicense();
			}
			return cryptlexManager.isActivated();
		}
		// Any other type, UNDEFINED included, is committed to license4j before the check, so
		// licenseType stays LICENSE4J even when the check fails.
		licenseType = ProductType.LICENSE4J;

		if (license4jManager.checkLicense(appContext, showDialog))
			return true;
		
		return false;
	}

	/**
	 * Check for license
	 * @param product requested license product
	 */
	private void loadLicense(Product product)
	{
		// Reset first so that a probe finding nothing leaves UNDEFINED rather than an earlier
		// type.
		licenseType = ProductType.UNDEFINED;
		String name = appContext.getName();

		Log.logger.debug(strings[0x12] + name);

		File licenseFile = appContext.getRootPath().resolve(name + strings[0x0A]).toFile();

		// The license file content decides first; only when it yields UNDEFINED is license4j's
		// advanced check tried, and after that the hosted Cryptlex store, the latter only for
		// MYSURVEYAPPLICATION.
		licenseType = parseLicenseFile(licenseFile);
		
		// Undefined so far
		if(licenseType == ProductType.UNDEFINED)
		{
			if (license4jManager.checkAdvancedLicense(appContext))
			{
				licenseType = ProductType.LICENSE4J;
			}
			else
			{
				if(product == Product.MYSURVEYAPPLICATION)
				{
					if(checkHostedLicense())
					{
						licenseType = ProductType.CRYPTLEX;
					}
				}
			}
		}
		
		// Other products end on license4j whatever was detected: a file read as CRYPTLEX for a
		// different product becomes LICENSE4J, while UNDEFINED stays UNDEFINED.
		if(product != Product.MYSURVEYAPPLICATION)
		{
			if(licenseType != ProductType.UNDEFINED)
				licenseType = ProductType.LICENSE4J;
		}
	}
	
	private boolean checkHostedLicense()
	{
		// initialize is called on the hosted handler, with a null key, before hasLicense is asked.
		CryptlexHandler cmgr = CryptlexHandler.HOSTED;
		cmgr.initialize(null, false);
		return cmgr.hasLicense();
	}
	
	private ProductType parseLicenseFile(File f)
	{
		String licenseString;
		try
		{
			// A missing file and a read error both give UNDEFINED; a read error is only logged.
			if(f.exists())
			{
				licenseString = extractLicenseData(FileUtils.readFileToString(f));
				return ProductType.fromLicense(licenseString);
			}
		}
		catch(IOException e)
		{
			Log.logger.error(Log.stackTrace(e));
		}
		return ProductType.UNDEFINED;
	}
	
	private String extractLicenseData(String str)
	{
		// Null content maps to empty text. Content starting with the header marker keeps what lies
		// four characters past the start of the last occurrence of the other marker: a marker
		// starting at index 10 yields the text from index 14, and nothing beyond that gives empty
		// text. Other content passes through whole.
		if(str == null) return "";

		if(str.startsWith(strings[0x09]))
		{
			int pos = str.lastIndexOf(strings[0]);
			if (str.length() > pos + 4)
			{
				return str.substring(pos + 4);
			}
			return "";
		}
		return str;
	}

	public boolean hasLicense()
	{
		// license4j counts any loaded License object, valid or not; Cryptlex needs a handler that
		// is valid or activated.
		switch(licenseType)
		{
			case LICENSE4J:
			{
				if(license4jManager.getLicense() != null)
				{
					return true;
				}
				return false;
			}
			case CRYPTLEX:
			{
				if(cryptlexManager != null)
				{
					if(cryptlexManager.isValid() || cryptlexManager.isActivated())
					{
						return true;
					}
				}
				return false;
			}
			default:
			{
				return false;
			}
		}
	}
	
	public boolean isLicenseValid()
	{
		switch(licenseType)
		{
			case CRYPTLEX:
			{
				if(cryptlexManager != null)
				{
					return cryptlexManager.isValid();
				}
				return false;
			}
			case LICENSE4J:
			{
				// Only LICENSE_VALID counts; any other validation status, or no license, is false.
				License license = license4jManager.getLicense();
				if (license == null) return false;
				if (license.getValidationStatus() == ValidationStatus.LICENSE_VALID) return true;
				return false;
			}
			default:
			{
				return false;
			}
		}
	}
	
	public boolean isActivated()
	{
		switch(licenseType)
		{	
			case CRYPTLEX:
			{
				if(cryptlexManager != null)
				{
					return cryptlexManager.isActivated();
				}
				return false;
			}
			case LICENSE4J:
			{
				License license = license4jManager.getLicense();
				if (license == null) return false;
				ActivationStatus status = license.getActivationStatus();
				// Both a completed activation and a license that needs none count as activated.
				if ((status != ActivationStatus.ACTIVATION_COMPLETED && status != ActivationStatus.ACTIVATION_NOT_REQUIRED))
					return false;
				return true;
			}
			default:
			{
				return false;
			}
		}
	}
	
	/**
	 * Always taken from license4jManager, even when Cryptlex is the active type.
	 */
	public Product getProductType()
	{
		return license4jManager.getProduct();
	}
	
	public LicenseManager2 getLicense4jManager()
	{
		return license4jManager;
	}
	
	public LicenseEdition getLicenseTier()
	{
		switch(licenseType)
		{
			case LICENSE4J:
			{
				// The current edition, as set by applyTier, importLicenseFile or LicenseManager2
				// itself.
				return license4jManager.getCurrentEdition();
			}
			case CRYPTLEX:
			{
				if(cryptlexManager != null)
				{
					return cryptlexManager.getEdition();
				}
				return LicenseEdition.UNDEFINED;
			}
			default:
			{
				return LicenseEdition.UNDEFINED;
			}
		}
	}

	@NotNull
	public String getLicenseKey()
	{
		// Under license4j this is the current edition's key, not the license text; any other type,
		// UNDEFINED included, falls through to the Cryptlex key whenever a handler exists.
		if(licenseType == ProductType.LICENSE4J)
		{
			return getLicenseTier().getKey();
		}
		if(cryptlexManager != null)
		{
			return cryptlexManager.getLicenseKey();
		}
		return "";
	}
	
	public String getLicenseData()
	{
		// For license4j the expiry date text stands in as the license data.
		if(licenseType == ProductType.LICENSE4J)
		{
			return license4jManager.getExpiryDate();
		}
		if(cryptlexManager != null)
		{
			return cryptlexManager.getLicenseData();
		}
		return "";
	}
	
	public String getActivationCode()
	{
		// Only license4j has an activation code here, taken from its license source.
		if(licenseType == ProductType.LICENSE4J)
		{
			return license4jManager.getLicenseSource();
		}
		return "";
	}

	public boolean isLicense4jReady()
	{
		if(license4jManager != null) return license4jManager.isChecked();
		else return false;
	}
	
	public String getValidationStatus()
	{
		switch(licenseType)
		{	
			case CRYPTLEX:
			{
				if(cryptlexManager != null)
				{
					return cryptlexManager.getValidationStatus();
				}
				return "";
			}
			case LICENSE4J:
			{
				// A missing license or status becomes empty text rather than null.
				License license = license4jManager.getLicense();
				if (license == null) return "";
				ValidationStatus status = license.getValidationStatus();
				if(status == null) return "";
				return status.toString();
			}
			default:
			{
				return "";
			}
		}
	}
	
	public String getActivationStatus()
	{
		switch(licenseType)
		{	
			case CRYPTLEX:
			{
				if(cryptlexManager != null)
				{
					return cryptlexManager.getActivationStatus();
				}
				return "";
			}
			case LICENSE4J:
			{
				License license = license4jManager.getLicense();
				if (license == null) return "";
				ActivationStatus status = license.getActivationStatus();
				if (status == null) return "";
				return status.toString();
			}
			default:
			{
				return "";
			}
		}
	}
	
	public Date getExpiryDate()
	{
		switch (licenseType)
		{
			case LICENSE4J:
			{
				// license4j expiry comes from the loaded License's license text; a missing license
				// or text yields null.
				LicenseText licenseText = getLicenseText2();
				if (licenseText == null) return null;
				return licenseText.getLicenseExpireDate();
			}
			case CRYPTLEX:
			{
				if(cryptlexManager != null)
				{
					return cryptlexManager.getExpiryDate();
				}
				return null;
			}
			default:
			{
				return null;
			}
		}
	}

	/**
	 * Null when no License is loaded; otherwise the License's own text object.
	 */
	private LicenseText getLicenseText2()
	{
		if (license4jManager.getLicense() == null) return null;
		return license4jManager.getLicense().getLicenseText();
	}
	
	public String formatExpiryDate()
	{
		Date date = getExpiryDate();
		if(date == null) return "";
		// The pattern comes from the string table; a null expiry gives empty text instead of a
		// formatted date.
		DateFormat dateFormat = new SimpleDateFormat(strings[0x03]);
		return dateFormat.format(date);
	}
	
	public boolean isExpired()
	{
		Date now = new Date();
		Date expireDate = getExpiryDate();
        // A license without an expiry date never counts as expired, and since before is strict one
        // expiring at this exact millisecond is not expired yet.
        return expireDate != null && expireDate.before(now);
    }

    /**
     * Checks validation, activation, expiry and the domain of the application context
     * @return true if all checks pass
     */
    public boolean isFullyValid()
    {
        // All four checks run even after one fails, so each failing check logs its own warning
        // before the combined result is returned.
        boolean expTest, actTest, valTest, domTest;
        valTest = isLicenseValid();
        if(!valTest) Log.logger.warn(strings[0x01]);

        // Passes when activated or when activation is not needed; the latter can only be true
        // under license4j.
        actTest = isActivated() || isActivationNotRequired();
        if(!actTest) Log.logger.warn(strings[0x10]);

        expTest = !isExpired();
        if(!expTest) Log.logger.warn(strings[0x0D]);

        domTest = isDomainValid(appContext.getDomain());
        if(!domTest) Log.logger.warn(strings[0x13]);
        return(valTest && actTest && expTest && domTest);
    }
	
	public String getLicenseId()
	{
		switch (licenseType)
		{
			case LICENSE4J:
			{
				LicenseText licenseText = getLicenseText2();
				if (licenseText == null) return "";
				// The numeric license4j ID is returned as decimal text.
				return Long.toString(licenseText.getLicenseID());
			}
			case CRYPTLEX:
			{
				if(cryptlexManager != null)
				{
					return cryptlexManager.getLicenseId();
				}
				else
					return "";
			}
			default:
			{
				return "";
			}
		}
	}
	
	public String getLicenseHolder()
	{
		switch (licenseType)
		{
			case LICENSE4J:
			{
				// For license4j the license content is what is reported as the holder.
				return license4jManager.getLicenseContent();
			}
			case CRYPTLEX:
			{
				if(cryptlexManager != null)
				{
					return cryptlexManager.getLicenseHolder();
				}
				else
					return "";
			}
			default:
			{
				return "";
			}
		}
	}
	
	public String getLicenseProperty(UserInfoField field)
	{
		switch (licenseType)
		{
			case LICENSE4J:
			{
				return license4jManager.getUserInfo(field);
			}
			case CRYPTLEX:
			{
				if(cryptlexManager != null)
				{
					return cryptlexManager.getUserInfo(field);
				}
			}
			default:
			{
				return "";
			}
		}
	}
	
	/**
	 * Reapplies license4j features (honouring silentMode) or refreshes the Cryptlex handler,
	 * depending on type; validate calls it only on its Cryptlex path.
	 */
	private void refreshLicense()
	{
		if (licenseType == ProductType.LICENSE4J)
		{
			License license = license4jManager.getLicense();
			if (license == null) return;
			LicenseChecker.applyFeatures(license, license4jManager.silentMode);
		}
		if(licenseType == ProductType.CRYPTLEX && cryptlexManager != null)
		{
			cryptlexManager.refresh();
		}
	}
	
	/**
	 * Test if license has activation required or not
	 * @return false if activation required for type of license, true if not
	 */
	public boolean isActivationNotRequired()
	{
		// Only license4j can report that no activation is needed; every other type answers false.
		if (licenseType == ProductType.LICENSE4J)
		{
			License license = license4jManager.getLicense();
			if (license == null) return false;
			if (license.getActivationStatus() == ActivationStatus.ACTIVATION_NOT_REQUIRED) return true;
			return false;
		}
		return false;
	}
	
	/**
	 * Test if a license4j license is loaded and its requested edition is valid
	 */
	public boolean hasValidTier()
	{
		// Looks at the requested edition, not the current one, and only once a License is loaded.
		if (licenseType != ProductType.LICENSE4J) return false;

		License license = license4jManager.getLicense();
		if (license != null)
		{
			LicenseEdition resultedEdition = license4jManager.getRequestedEdition();
			if (LicenseEdition.isValid(resultedEdition)) return true;
		}
		return false;
	}

	public File getActivationFile()
	{
		// license4j keeps its own primary file; other types use a file under the app root named
		// from the app name plus a table suffix.
		if(licenseType == ProductType.LICENSE4J)
		{
			return license4jManager.getPrimaryFile();
		}
		
		String name = appContext.getName();
		File licenseFile = appContext.getRootPath().resolve(name + strings[0x16]).toFile();
		return licenseFile;
	}
	
	public File getLicenseFile(boolean exists)
	{
		// license4j uses its secondary file; other types get the same name-plus-suffix file that
		// loadLicense parses.
		if(licenseType == ProductType.LICENSE4J)
		{
			return license4jManager.getSecondaryFile();
		}
		
		String name = appContext.getName();
		String exp = exists ? strings[0x11] : "";
		File licenseFile = appContext.getRootPath().resolve(name + strings[0x0A]).toFile();
		return licenseFile;
	}

	public boolean activate(String license)
	{
		// The license text itself chooses the back end and overrides licenseType; text of neither
		// kind returns false without changing any state.
		ProductType type = ProductType.fromLicense(license);
		if(type == ProductType.LICENSE4J)
		{
			licenseType = type;
			// When license4j has no activation file yet, its files are set up before the license
			// is loaded, so the later write has a target.
			File activationFile = getActivationFile();
			if(activationFile == null)
			{
				license4jManager.initLicenseFiles(null, appContext);
			}
			License lic = license4jManager.loadLicenseString(license);
			if (lic.getValidationStatus() == ValidationStatus.LICENSE_VALID)
			{
				license4jManager.setLicense(lic);
				LicenseEdition edition = LicenseChecker.detectStatus(lic);

				Log.logger.info(edition);
				// The license is written to the activation file with the edition key, then the
				// secondary file is removed, leaving only the new activation on disk.
				license4jManager.writeLicenseFile(getActivationFile(), getLicenseKey(), license);
				FileUtils.deleteQuietly(getLicenseFile(false));
				return true;
			}
		}
		else if(type == ProductType.CRYPTLEX)
		{
			licenseType = type;
			// An on-premise handler is deactivated and dropped so that the key is activated on the
			// hosted handler; a hosted handler already bound is reused without a new initialize.
			if(cryptlexManager == CryptlexHandler.ON_PREMISE)
			{
				cryptlexManager.deactivate();
				cryptlexManager = null;
			}
			if(cryptlexManager == null)
			{
				cryptlexManager = CryptlexHandler.HOSTED;
				cryptlexManager.initialize("", false);
			}
			cryptlexManager.activate(license);
			// Success is judged by isValid after activation; both local license files are deleted
			// then, so a later loadLicense does not pick up a stale license4j file.
			if(cryptlexManager.isValid())
			{
				FileUtils.deleteQuietly(getLicenseFile(false));
				FileUtils.deleteQuietly(getActivationFile());
				return true;
			}
		}
		return false;
	}

	public void verifyLicense(boolean silent)
	{
		// Cryptlex verifies through its handler, skipping quietly when there is none; license4j
		// runs its activation; UNDEFINED is only logged.
		if (licenseType == ProductType.CRYPTLEX)
		{
			if(cryptlexManager == null) return;
			cryptlexManager.verify(silent);
			return;
		}
		if (licenseType == ProductType.LICENSE4J)
		{
			license4jManager.activateLicense();
		}
		else
		{
			Log.logger.error(strings[0x07] + licenseType);
		}
	}

	public void deactivate()
	{
		if(licenseType == ProductType.CRYPTLEX)
		{
			if(cryptlexManager == null) return;
			cryptlexManager.deactivate();
		}
		if (licenseType == ProductType.LICENSE4J)
		{
			License license = license4jManager.getLicense();
			if (license != null)
			{
				// autoDeactivate returns a License whose status decides the outcome; isActivated
				// here still reads the stored old License, so a stored license that is already not
				// activated also passes.
				License deactivatedLicense = LicenseValidator.autoDeactivate(license);
				ActivationStatus status = deactivatedLicense.getActivationStatus();
				Log.logger.info(strings[0x0B] + status.toString());
				if (status == ActivationStatus.DEACTIVATION_COMPLETED || !isActivated())
				{
					// The deactivated License replaces the stored one, the secondary file is
					// deleted with a failure only logged, and license4j reloads from disk with no
					// parent component for dialogs.
					license4jManager.setLicense(deactivatedLicense);
					File file = license4jManager.getSecondaryFile();

					if (!FileUtils.deleteQuietly(file))
					{
						Log.logger.error(strings[0x0E] + file.toString());
					}
					license4jManager.loadLicense((Component) null);
				}
			}
		}
	}
	
	public String getActivationDaysRemaining(Date floatingDate)
	{
		if(license4jManager != null)
		{
			License license = license4jManager.getLicense();
			if (license != null)
			{
                license.getLicenseActivationDaysRemaining(floatingDate);
			}
			else return null;
		}
		return null;
	}

	public String getActivationRequest()
	{
		// Types other than the two back ends log an error and give empty text.
		switch (licenseType)
		{
			case LICENSE4J:
			{
				License license = license4jManager.getLicense();
				if (license != null) return license.getManualActivationRequestString();
				else return "";
			}
			case CRYPTLEX:
			{
				if(cryptlexManager != null)
				{
					return cryptlexManager.getActivationRequest();
				}
				else
					return "";
			}
			default:
			{
				Log.logger.error(strings[0x05] + licenseType);
				return "";
			}
		}
	}

	public boolean isServerConnectionError()
	{
		// Looks only at the license4j license, whatever licenseType is.
		License license = license4jManager.getLicense();
		if (license == null) return false;
		if (license.getActivationStatus() == ActivationStatus.ACTIVATION_SERVER_CONNECTION_ERROR) return true;
		return false;
	}

	public boolean isDeactivated()
	{
		if (licenseType == ProductType.LICENSE4J)
		{
			License license = license4jManager.getLicense();
			if (license != null)
			{
				Log.logger.debug(strings[0x14] + license.getActivationStatus().toString());
                // Both a completed deactivation and a license the server no longer finds count as
                // deactivated.
                return license.getActivationStatus() == ActivationStatus.DEACTIVATION_COMPLETED || license.getActivationStatus() == ActivationStatus.ACTIVATION_NOT_FOUND_ON_SERVER;
            }
		}
		return false;
	}

	/**
	 * Returns a code string for activation/deactivation
	 * @param activation
	 * @return
     */
	public String getRequestString(boolean activation)
	{
		return activation ? getActivationRequest() : getDeactivationRequest();
	}

	/**
	 * Returns the manual deactivation request
	 * @return
	 */
	private String getDeactivationRequest()
	{
		switch (licenseType) {
			case LICENSE4J: {
				License license = license4jManager.getLicense();
				if (license != null) {
					return license.getManualDeactivationRequestString();
				}

				else return "";
			}
			case CRYPTLEX: {
				if (cryptlexManager != null) {
					return cryptlexManager.getDeactivationRequest();
				} else
					return "";
			}
			default: {
				Log.logger.error(strings[0x06] + licenseType);
				return "";
			}
		}
	}

	/**
	 * Get the key from the license
	 * @return
     */
	public String getLicenseKeyText()
	{
		switch (licenseType)
		{
            case LICENSE4J:
                {
                    License license = license4jManager.getLicense();
                    if (license == null) return "";
                    LicenseKey licenseKey = license.getLicenseKey();
                    if (licenseKey == null) return "";
                    return licenseKey.getTheKey();
                }
            case CRYPTLEX:
                {
                    if (cryptlexManager != null)
                    {
                        return cryptlexManager.getLicenseHolder();
                    }
                    break;
                }
        }
		return "";
	}

	public String getApplicationName()
	{
		if(license4jManager.getProduct() == null) return "";
		return license4jManager.getProduct().toString();
	}

	public void importLicenseFile(File licFile)
	{
		try
		{
			// Cryptlex imports only a file that exists and hands over its path unread; UNDEFINED
			// does nothing.
			if (licenseType == ProductType.CRYPTLEX && cryptlexManager != null)
			{
				if (licFile != null && licFile.exists())
				{
					cryptlexManager.importLicense(licFile.toPath());
				}
				return;
			}
			if (licenseType != ProductType.LICENSE4J) return;

			// The fetched License is stored whatever its status, but edition detection, the file
			// write and feature application happen only for ACTIVATION_COMPLETED.
			String licenseString = FileUtils.readFileToString(licFile);
			LicenseChecker checker = new LicenseChecker(licenseString, getProductType());
			License license = checker.fetchLicense();
            ActivationStatus status = license.getActivationStatus();
			license4jManager.setLicense(license);

			if (status == ActivationStatus.ACTIVATION_COMPLETED)
			{
				LicenseEdition type = LicenseChecker.detectStatus(license);
				license4jManager.setCurrentEdition(type);
				// getLicenseKey reads the edition set just above, so the file gets the new
				// edition's key together with the license string.
				license4jManager.writeLicenseFile(license4jManager.getSecondaryFile(), getLicenseKey(), license.getLicenseString());
				LicenseChecker.applyFeatures(license, license4jManager.silentMode);
			}
		}
		catch (IOException ex)
		{
			Log.logger.error(Log.stackTrace(ex));
		}
	}

	/**
	 * Checks if the manager was loaded
	 * @return
	 */
	public boolean isReady()
	{
		// Only license4j can report not ready; any other type counts as ready.
		if(licenseType == ProductType.LICENSE4J) return license4jManager.isReady();
		return true;
	}

	public void setAutoRefresh(boolean value)
	{
		// silentMode is later passed to applyFeatures by refreshLicense and importLicenseFile.
		license4jManager.silentMode = value;
	}

	public LicenseEdition getEdition()
	{
		switch(licenseType)
		{
			case LICENSE4J:
				return license4jManager.getEdition();
			case CRYPTLEX:
				if (cryptlexManager != null)
				{
					return cryptlexManager.getEdition();
				}
		}
		return LicenseEdition.UNDEFINED;
	}

	/**
	 * Enables license by edition type
	 * @param applyEdition
	 */
	public void applyTier(LicenseEdition applyEdition)
	{
		// Invalid editions are ignored. licenseType is switched before getLicenseFile is called so
		// the write lands in license4j's secondary file, which then holds the edition key and no
		// license text.
		if (LicenseEdition.isValid(applyEdition))
		{
			licenseType = ProductType.LICENSE4J;
			license4jManager.setCurrentEdition(applyEdition);
			license4jManager.writeLicenseFile(getLicenseFile(true), applyEdition.getKey(), "");
		}
	}

	/**
	 * @param license
	 * @param forceTier
	 */
	public void setLicense(License license, LicenseEdition forceTier)
	{
		// Forces license4j and leaves it to LicenseManager2 to apply the license with the forced
		// edition.
		licenseType = ProductType.LICENSE4J;
		license4jManager.applyLicense(license, forceTier);
	}

	public boolean isUsable()
	{
		// license4j is always usable, Cryptlex only while its handler is not online, and UNDEFINED
		// never.
		if(licenseType == ProductType.LICENSE4J) return true;
		if(licenseType == ProductType.CRYPTLEX) return !isCryptlexOnline();
		return false;
	}

	public boolean isAvailable()
	{
		return isUsable();
	}

	/**
	 * Check if license is not cryptlex type
	 * @return
     */
	public boolean isNotCryptlex()
	{
		return licenseType != ProductType.CRYPTLEX;
	}

	public ProductType getLicenseType()
	{
		return licenseType;
	}

	public String getStatusText()
	{
		// Cryptlex shows its activation status text directly; license4j prefers activation status,
		// then a prefixed validation status, and otherwise falls back to a bundled message looked
		// up by a table key.
		if(licenseType == ProductType.CRYPTLEX) return getActivationStatus();
		if(isActivated()) return getActivationStatus();
		else if(isLicenseValid()) return strings[0x0C].concat(getValidationStatus());
		else return BundledMessage.lookupOrDefault(strings[0x17]);
	}

	public boolean isCryptlexOnline()
	{
		if(licenseType == ProductType.CRYPTLEX && cryptlexManager != null)
		{
			return cryptlexManager.isOnline();
		}
		return false;
	}

	public void resetHosted()
	{
		// Reset reaches the handler only when Cryptlex is active, bound and online.
		if(isCryptlexOnline()) cryptlexManager.reset();
	}

	/**
	 *
	 * @param key
	 * @return
     */
	public String getCryptlexValue(String key, CryptlexParams type)
	{
		if(licenseType == ProductType.CRYPTLEX)
		{
			return cryptlexManager.getValue(key, type);
		}
		return "";
	}
	
	
	/**
	 * Returns the activation URL for the current license type
	 * @param mode
	 * @return
	 */
	public URL getUrl(boolean mode)
	{
		try
		{
			// Every type other than Cryptlex, UNDEFINED included, gets one of two fixed table URLs
			// chosen by mode; a malformed URL is logged and gives null.
			switch (licenseType)
			{
				case CRYPTLEX:
				{
					if(cryptlexManager != null)
					{
						return cryptlexManager.getUrl(mode);
					}
					else
					{
						Log.logger.error(strings[0x08]);
						return null;
					}
				}
				default:
				{
					return mode ? new URL(strings[0x04]) : new URL(strings[0x02]);
				}
			}
		}
		catch (MalformedURLException ex)
		{
			Log.logger.error(Log.stackTrace(ex));
			return null;
		}
	}

    /**
     * Domain binding applies only while the TieToDomain feature is enabled: then a null domain, or
     * one not equal to FeatureSettings.getMessage with case ignored, fails. With the feature off
     * any value passes, null included.
     */
    public static boolean isDomainValid(@NotNull String str)
    {
        if(Feature2.TieToDomain.isEnabled())
        {
            if(str == null) return false;
            if(!str.equalsIgnoreCase(FeatureSettings.getMessage()))
            {
                Log.logger.info(strings[0x0F]);
                return false;
            }
        }
        return true;
    }

	/**
	 *
	 * @param key
	 * @param count
	 * @return
     */
	public boolean enableFeature(String key, int count)
	{
		// This and the next three feature methods work only with an active, bound Cryptlex
		// handler; otherwise they answer false, false, -1 and null respectively.
		if (licenseType == ProductType.CRYPTLEX && cryptlexManager != null)
		{
			return cryptlexManager.enableFeature(key, count);
		}
		return false;
	}

	/**
	 *
	 * @param key
	 * @param count
	 * @return
     */
	public boolean hasFeature(String key, int count)
	{
		if (licenseType == ProductType.CRYPTLEX && cryptlexManager != null)
		{
			return cryptlexManager.hasFeature(key, count);
		}
		return false;
	}

	/**
	 *
	 * @param featureName
	 * @return
     */
	public int getFeatureValue(String featureName)
	{
		if (licenseType == ProductType.CRYPTLEX && cryptlexManager != null)
		{
			return cryptlexManager.getFeatureValue(featureName);
		}
		return -1;
	}

	/**
	 *
	 * @param featureName
	 * @return
     */
	public LicenseMeter getFeatureObject(String featureName)
	{
		if (licenseType == ProductType.CRYPTLEX && cryptlexManager != null)
		{
			return cryptlexManager.getFeature(featureName);
		}
		return null;
	}
	
	/**
	 * Static, so shared by all managers; the static block sets it to empty text when the class
	 * initializes.
	 */
	private static String productName;

    public static void setProductName(String productName)
	{
		LicenseManager3.productName = productName;
	}

	public static String getProductName()
	{
		return productName;
	}

	/**
	 * Filled once by the static block; entries are read by fixed index throughout the class.
	 */
	private static final String[] strings;

	static
	{
		// Twenty-four slots, filled in order, one per decoded chunk.
		String[] table = new String[24];
		int count = 0;
		setProductName("");
		// Two encoded blocks, each a run of length-prefixed chunks
		String data = "";
		int length = data.length();
		int size = 2;
		int index = -1;
		int key = 6;
		// Each pass decodes size characters starting just after index, then reads the character
		// following that chunk as the next chunk's length. The first block starts with size 2 and
		// key 6; when it runs out the loop switches once to a second block with size 10 and key
		// 76, and stops at that block's end.
		while (!data.isEmpty())
		{
			index++;
			table[count++] = decodeString(data.substring(index, index + size), key);
			index += size;
			if (index < length)
			{
				size = data.charAt(index);
				continue;
			}
			if (key == 76) break;
			data = "";
			length = data.length();
			size = 10;
			index = -1;
			key = 76;
		}
		strings = table;
	}

	private static String decodeString(String chunk, int key)
	{
		// Each character is XORed with the key combined with a mask that repeats every seven
		// positions, so position 7 uses the same mask as position 0; the decoded text is interned.
		char[] chars = chunk.toCharArray();
		int pos = 0;
		do
		{
			int mask;
			switch (pos % 7)
			{
				case 0:
					mask = 70;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 48;
					break;
				case 3:
					mask = 110;
					break;
				case 4:
					mask = 95;
					break;
				case 5:
					mask = 66;
					break;
				default:
					mask = 106;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ (key ^ mask));
			pos++;
		}
		while (pos < chars.length);
		return new String(chars).intern();
	}

	/** Whether the licence can be activated offline (by a request file): licence files can, hosted keys cannot. */
	public boolean isOfflineCapable()
	{
		return licenseType != ProductType.CRYPTLEX;
	}

	/** The edition of the licence, as the splash window shows it. */
	public LicenseEdition getInfo()
	{
		LicenseEdition tier = getLicenseTier();
		// A null tier from a back end becomes UNDEFINED, so callers never see null.
		return tier == null ? LicenseEdition.UNDEFINED : tier;
	}

	/** Whether the program is registered: a licence is there and valid. */
	public boolean isRegistered()
	{
		// Both checks must agree; for Cryptlex hasLicense alone would also accept a license that
		// is activated but not valid.
		return hasLicense() && isLicenseValid();
	}

	/** The licensed user, named as the licence's holder. */
	public java.security.Principal getUser()
	{
		String holder = getLicenseHolder();
		// The holder is read once when getUser is called, so later license changes do not alter
		// the name, and a null holder reads as empty text.
		return () -> holder == null ? "" : holder;
	}
}
