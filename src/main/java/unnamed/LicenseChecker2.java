/*
 * Checks a license file for a project and records in a ready flag whether the application may
 * proceed. The window constructor finds the license file in the project's last-access folder,
 * loads it through loadLicense, and then checks it step by step: license key, license text,
 * validation status, expiry date, volume serial, host name and, for modified licenses, an entered
 * activation key. The first failing check shows a dialog and returns, so ready stays false.
 * loadLicense copies license features into a LicenseManager2, and getVolumeSerial supplies the
 * serial that the client ID is compared against.
 */
package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.ValidationStatus;

import annotations.Nullable;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class LicenseChecker2 {
    // Class used to validate a license
    private final long warnDays = 10;
    /**
     * Set true only when the window constructor reaches its end without an early return.
     */
    private boolean ready=false;
    /**
     * Static initializers run in textual order, so this table must be declared before fileFilter,
     * which reads from it.
     */
    private static final String[] strings = decodeStrings();
    private LicenseManager2 licenseInfo;

    public boolean isReady() {
        return this.ready;
    }

    private void setReady(boolean t) {
        this.ready = t;
    }

    public static final boolean debug = false;

    public LicenseManager2 getLicenseInfo() {
        return licenseInfo;
    }

    public void setLicenseInfo(LicenseManager2 l) {
        this.licenseInfo=l;
    }
    /**
     * Loads the license without a parent window for dialogs and runs no checks, so ready stays
     * false.
     */
    public LicenseChecker2(File licenseFile) {
        this.licenseInfo=loadLicense(null, licenseFile);
    }

    public LicenseChecker2(Window parentWindow, SystemInfo si, Project defaultProject) {
        String productName=LicenseManager3.getProductName();
        // Gives the dialogs an owner window when the caller passes none.
        if (parentWindow==null) parentWindow=new JFrame();
        setReady(false);
        // When the project is not usable, no check runs and the flag is set ready at the end.
        if (defaultProject.isUsable()) {
            Path d = defaultProject.lastAccess();
            File licenseFile = findLicenseFile(d.toFile());
            if (licenseFile==null) {
                JOptionPane.showMessageDialog(parentWindow,strings[33]+strings[1]+d+strings[5]+strings[10],strings[23],JOptionPane.ERROR_MESSAGE,ResourceLocator.getFallbackIcon());
                return;
            } else
            {
                licenseInfo = loadLicense(parentWindow, licenseFile);
                if (licenseInfo==null)
                    return;
            }
            String d2;
            // The license key read from the file must equal the project's temp path, and a null
            // key always fails this check.
            if (licenseInfo.getLicenseKey()==null || !licenseInfo.getLicenseKey().equals(defaultProject.tempPath())) {
                d2 = strings[45] + strings[32];
                // With a null key and a known product name, a shorter message is shown; otherwise
                // the key itself is appended to the message.
                if (licenseInfo.getLicenseKey()==null) {
                    d2 += strings[12];
                    if (productName!=null) {
                        JOptionPane.showMessageDialog(parentWindow,d2,strings[26],JOptionPane.ERROR_MESSAGE,ResourceLocator.getFallbackIcon());
                        return;
                    }
                }
                d2 += licenseInfo.getLicenseKey()+strings[2];
                JOptionPane.showMessageDialog(parentWindow,d2,strings[26],JOptionPane.ERROR_MESSAGE,ResourceLocator.getFallbackIcon());
                return;
            }
            License license = licenseInfo.getLicense();
            if (license.getLicenseText()==null || license.getLicenseText().getLicenseExpireDate()==null) {
                JOptionPane.showMessageDialog(parentWindow, strings[7]+strings[42],strings[37],JOptionPane.ERROR_MESSAGE,ResourceLocator.getFallbackIcon());
                return;
            }
            long licenseID = license.getLicenseText().getLicenseID();
            if (!license.getValidationStatus().equals(ValidationStatus.LICENSE_VALID)) {
                d2 = strings[17] + licenseID + strings[40];
                d2+=strings[28];
                JOptionPane.showMessageDialog(parentWindow, d2, strings[46], JOptionPane.ERROR_MESSAGE,ResourceLocator.getFallbackIcon());
                return;
            }
            Date d3 = license.getLicenseText().getLicenseExpireDate();
            Date dNow = new Date();
            // A negative diff means the expire date has already passed.
            int diff = daysBetween(dNow, d3);
            // For example, diff 5 with a known product name shows only the warning and continues,
            // while diff -2 skips the warning and shows the error.
            if  (diff <= warnDays) {
                if (diff >= 0) {
                    d2 = strings[14] + licenseID + strings[30];
                    if (diff == 1) {
                        d2 += strings[24];
                    }
                    // With diff 1 and a known product name, the day count is left out of the
                    // message.
                    if (diff != 1 || productName == null)
                        d2 += strings[8]+diff+strings[39];
                    JOptionPane.showMessageDialog(parentWindow, d2, strings[15], JOptionPane.WARNING_MESSAGE,ResourceLocator.getFallbackIcon());
                }
                // With no product name, even a license that has not yet expired ends here after
                // the warning.
                if (diff < 0 || productName == null) {
                    d2 = strings[34] + licenseID + strings[41];
                    d2 += strings[6];
                    JOptionPane.showMessageDialog(parentWindow, d2, strings[0], JOptionPane.ERROR_MESSAGE,ResourceLocator.getFallbackIcon());
                    return;
                }
            }
            String clientID=licenseInfo.getClientId();

            // The client ID check is skipped when the ID is null, empty or equal to a fixed table
            // entry.
            if ((clientID!=null && !clientID.equals("")) && !clientID.equals(strings[21])) {
                defaultProject.title().substring(0,2);
                String systemID= getVolumeSerial(defaultProject.descriptor());
                if (systemID==null || !clientID.equals(systemID))
                {
                    JOptionPane.showMessageDialog(parentWindow, strings[27]+strings[31], strings[29],JOptionPane.ERROR_MESSAGE,ResourceLocator.getFallbackIcon());
                    return;
                }
            }
            String hostName = licenseInfo.getHostName();
            if ((hostName!=null && !hostName.equals("")) && !hostName.equals(strings[22])) {
                String systemHostName=si.getHostName();
                // A missing system host name is compared as an empty string, so any set license
                // host name fails.
                if (systemHostName==null)
                    systemHostName="";
                if (!licenseInfo.getHostName().equalsIgnoreCase(systemHostName))
                {
                    JOptionPane.showMessageDialog(parentWindow, strings[16]+strings[25], strings[11],JOptionPane.ERROR_MESSAGE,ResourceLocator.getFallbackIcon());
                    return;
                }
            }
            // Modified licenses need an activation key; a cancelled or empty password dialog
            // returns before ready is set.
            if (licenseInfo.isModified()) {
                d2 = "";
                PasswordDialog pd = new PasswordDialog(parentWindow);
                d2 = pd.askPassword();
                if (d2==null || d2.equals(""))
                    return;
                licenseInfo.setActivationKey(d2);
            }
        }
        setReady(true);
    }

    /**
     * Takes the difference in milliseconds, divides it by the length of a day and rounds up. For
     * example, 36 hours gives 1.5, so 2, and 12 hours in the past gives -0.5, so 0.
     */
    public int daysBetween(Date d1, Date d2) {
        return (int) Math.ceil(( d2.getTime() - d1.getTime() ) / (double) 86400000);
    }

    /**
     * Returns the first file in the list from Checks.findFiles that matches fileFilter, or null
     * when none match.
     */
    private static File findLicenseFile(File directory) {
        List<File> foundL = Checks.findFiles(directory, fileFilter, false);
        return foundL.isEmpty() ? null : foundL.get(0);
	}
    private static final Product product = Product.MYSURVEYPROJECT;
    public static final AppInfo fileFilter=new FileExtension(strings[20]);

    /**
     * Returns null after showing an error dialog when the license cannot be read or its activation
     * status is neither completed nor not required.
     */
    public static LicenseManager2 loadLicense(Component parentWindow, File licenseFile) {
        License l=null;

        if (licenseFile!=null) {
            try {
                // This entry is used as the status when fetchLicense returns null, so that case
                // also fails the status check below.
                String status=strings[19];
                String licenseString = FileUtils.readFileToString(licenseFile);
                l = new LicenseChecker(licenseString,product).fetchLicense();
                if (l!=null)
                    status = l.getActivationStatus().toString();
                if (!(status.equals(ActivationStatus.ACTIVATION_COMPLETED.toString()) || status.equals(ActivationStatus.ACTIVATION_NOT_REQUIRED.toString()))) {
                    JOptionPane.showMessageDialog(parentWindow, strings[13]+status+strings[36],strings[38], JOptionPane.ERROR_MESSAGE);
                    return null;
                }
            } catch (IOException e1) {
                // Read failures get their own message; any other exception is described through
                // Log.describe.
                JOptionPane.showMessageDialog(parentWindow, strings[4], strings[43], JOptionPane.ERROR_MESSAGE);
                return null;
            } catch (Exception eg) {
                final String emsg=Log.describe(eg);
                JOptionPane.showMessageDialog(parentWindow, strings[35] + emsg, strings[3], JOptionPane.ERROR_MESSAGE);
                return null;
            }
        }

        String licensee=null;
        String licenseType=null;
        String clientId = null;
        String clientName = null;
        String lastDate=null;
        LicenseManager2 lm=null;
        // Each license feature is copied to a differently named setting: PROJECTID becomes the
        // license key, LICDNS the host name, LICHWID the client ID and KEYSTRING the vendor ID.
        licensee=LicenseChecker.readFeature(l,LicenseField.PROJECTID.name());
        licenseType=LicenseChecker.readFeature(l,LicenseField.LICCODE.name());
        lastDate= LicenseChecker.readFeature(l, LicenseField.LICDNS.name());
        clientId=LicenseChecker.readFeature(l,LicenseField.LICHWID.name());
        clientName=LicenseChecker.readFeature(l,LicenseField.KEYSTRING.name());
        l.getValidationStatus().toString();
        // Without license text no manager is built, and null is returned after the features are
        // applied.
        if (l.getLicenseText()!=null) {
            lm=new LicenseManager2(Product.MYSURVEYPROJECT,l, licenseFile);
            lm.setLicenseKey(licensee);
            boolean modified;
            // The license counts as modified when its LICCODE matches either of two table entries,
            // ignoring case.
            if (licenseType.equalsIgnoreCase(strings[44]) || licenseType.equalsIgnoreCase(strings[9])) {
                modified=true;
            }
            else
                modified=false;
            lm.setModified(modified);
            if (clientId!=null)
                lm.setClientId(clientId);
            if (lastDate!=null)
                lm.setHostName(lastDate);
            lm.setVendorId(padKey(clientName));
        }
        LicenseChecker.applyFeatures(l,debug);
        return lm;
    }
    public static String padKey(String prf) {
        if (prf==null) return null;

        String key=prf;
        while (key.length()<44)
            key=key+"";
        return key;
    }
    @Nullable
    public static String getVolumeSerial(Path dir) {
        LicenseManager3.getProductName();
        if (CollectionUtil.isEmpty(dir)) {
            return null;
        }
        try {
            FileStore store = Files.getFileStore(dir.getRoot());
            if (store==null) return null;
            // Reads a file-store attribute of the path's root, whose string form is taken as a
            // decimal number.
            String volumeSerialString = store.getAttribute(strings[18]).toString();
            if (volumeSerialString==null) return null;
            // The decimal value becomes uppercase hex, so "305419896" gives "12345678".
            String volumeSerialHex = Integer.toHexString(Integer.parseInt(volumeSerialString.trim())).toUpperCase();
            while (volumeSerialHex.length()<8)
                volumeSerialHex = "" + volumeSerialHex;
            return volumeSerialHex;
        } catch (IOException e) {
            Log.logger.error(e);
            return null;
        }
    }

    // Decodes the string table: two blocks, the first with key 94, the second with key 27
    private static String[] decodeStrings() {
		String[] s=new String[47];
		int i=0;
		String sa="";
		int leni=sa.length(),cb=42,ia=-1;
		int k=94;
		while (true)
		{	ia++;
		    if (sa.isEmpty()) return s; // the table is empty: the strings stay unset
			// Each entry is a chunk of cb characters; the character after the chunk gives the next
			// chunk's length.
			String sb=sa.substring(ia,cb+ia);
			char[] chars=sb.toCharArray();
			for (int ka=0; ka < chars.length; ka++)
			{
				int val;
				// Each character is XORed with k combined with one of seven constants, chosen by
				// its position modulo 7.
				switch (ka % 7)
				{
					case 0:
						val=k^94;
						break;
					case 1:
						val=k^78;
						break;
					case 2:
						val=k^35;
						break;
					case 3:
						val=k^6;
						break;
					case 4:
						val=k^96;
						break;
					case 5:
						val=k^60;
						break;
					default:
						val=k^7;
						break;
				}
				char val2=(char)(chars[ka] ^ val);
				chars[ka]=val2;
			}
			String cres=new String(chars);
			cres=cres.intern();
			s[i++]=cres;
			ia=ia+cb;
			if (ia < leni)
			{
				cb=sa.charAt(ia);
				continue;
			}
			// After the second block, decoded with key 27, the table is complete.
			if (k == 27)
				return s;
			sa="";
			leni=sa.length();
			k=27;
			cb=62;
			ia=-1;
		}
    }
}
