package com.bravaza.songkong.text;

import com.google.common.base.Strings;
import com.bravaza.songkong.action.ExitAction;
import com.bravaza.songkong.cmdline.FolderCopying;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.CheckVersion;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.licensing.LicenseVerifier;
import com.bravaza.songkong.preferences.LicensePreferences;
import com.bravaza.songkong.ui.MainWindow;

import j2html.TagCreator;

import java.awt.FlowLayout;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Static helpers for version strings, the license name shown to the user and the license checks
 * run at startup. Everything here reads shared state from SongKong, MainWindow and
 * LicensePreferences.
 */
public class License
{
    public static final String N1_PLATFORM_TITLE = " N1 ";
    public static final String MIML_PLATFORM_TITLE = " MIML ";
    public static final String SONIC_TRANSPORTER_PLATFORM_TITLE = " SonicTransporter ";
    public static final String DOCKER_PLATFORM_TITLE = " Docker ";

    public static final String MELCO_LITE = "Dela Lite";
    /**
     * Expiry dates arrive as "yyyy-MM-dd HH:mm:ss" text and the build date as "dd/MM/yyyy". The
     * third pattern is used only in messages shown to the user.
     */
    private static DateTimeFormatter parseDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static DateTimeFormatter buildDateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern("dd/MMM/yyyy");

    public static final String APP_NAME = "SongKong";
    public static final String VERSION_ID = "12.10";
    public static final String VERSION_NAME = "Sumday";;

    private static String getAppName()
    {
        return APP_NAME;
    }

    public static String getVersion()
    {
        return getAppName() + " " + VERSION_ID + " " + VERSION_NAME;
    }

    public static String getVersionWithBuildDate()
    {
        // This build date literal must match the one parsed in checkVersionExpiryDate, or the
        // version text and the expiry check disagree.
        return (getVersion() + " " + "1207 15/10/2026");
    }

    public static String getLicenseName()
    {
        try
        {
            if (Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseKey1()))
            {
                LicenseType licenseType = LicenseType.LITE;
                return licenseType.getMsg();
            }
            // The first character of key1 is an ordinal into LicenseType, so a key starting "2"
            // picks values()[2]. A non-digit or out-of-range digit throws and falls through to the
            // Lite catch below.
            LicenseType licenseType = LicenseType.values()[Integer.valueOf(LicensePreferences.getInstance().getLicenseKey1().substring(0, 1))];

            // Lite is renamed to MELCO_LITE only on the N1New platform.
            if(SongKong.songKong.config.isN1New() && licenseType == LicenseType.LITE)
            {
                return MELCO_LITE;
            }

            //Melco license type is shown as Premium
            if(licenseType.getMsg().equals("Melco"))
            {
                return LicenseType.PREMIUM.getMsg();
            }
            return licenseType.getMsg();
        }
        //On any runtime problem fall back to Lite
        catch(RuntimeException re)
        {
            return LicenseType.LITE.getMsg();
        }
    }



    /**
     * for Title bar of SongKong
     *
     * @return
     */
    public static String getVersionForTitle()
    {
        String title = "";
        title += getAppName() + " v" + VERSION_ID + " " + VERSION_NAME;
        // Only the first matching platform is appended, and N1Old is tested before N1New.
        if (SongKong.songKong.config.isN1Old())
        {
            title += N1_PLATFORM_TITLE;
        }
        else if(SongKong.songKong.config.isN1New())
        {
            title += MIML_PLATFORM_TITLE;
        }
        else if(SongKong.songKong.config.isDocker())
        {
            title += DOCKER_PLATFORM_TITLE;
        }

        String extra = "";
        //Show that the license level has been reverted to Lite
        if(LicenseType.isLicenseReverted())
        {
            extra = " /"+LicenseType.LITE.getMsg()+" - " + InfoMessage.MSG_VERSION_UPDATES_EXPIRED.getMsg();
        }
        // With no platform and nothing reverted this gives "SongKong v12.10 Sumday (Lite)". The
        // reverted suffix goes inside the same brackets.
        title += " (" + getLicenseName() +  extra + ")";

        return title;
    }

    public static String getBuildVersion()
    {
        String title = "";
        title += getAppName() + " v" + VERSION_ID;
        return title;
    }

    public static void buyVersionUpdates()
    {
        // The text is wrapped in html so the Swing label renders the h3 heading.
        JLabel updatesNeededLabel1 = new JLabel("<html>" + TagCreator.h3(InfoMessage.MSG_LICENSE_VERSION_UPDATES_NEEDED_1.getMsg()).render() + "</html");
        JLabel updatesNeededLabel2 = new JLabel("<html>" + TagCreator.h3(InfoMessage.MSG_LICENSE_VERSION_UPDATES_NEEDED_2.getMsg()).render() + "</html>");
        JLabel[] labels = {updatesNeededLabel1, updatesNeededLabel2};
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
        buttonPanel.add(CheckVersion.createBuyVersionUpdatesButton());
        // Passing an array stacks the labels above the button panel in a single dialog.
        JOptionPane.showMessageDialog(SongKong.mainWindow.frame, new Object[] {labels, buttonPanel }, InfoMessage.MSG_VERSION_UPDATES_EXPIRED.getMsg(), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Check that version is not expired
     */
    public static void checkVersionExpiryDate()
    {
        //Only check online if not yet checked
        if (Strings.isNullOrEmpty(MainWindow.licenseExpiryDate))
        {
            LicenseVerifier.checkLicenseOnline(false);
        }

        // Tested again because the online check may have filled licenseExpiryDate. If it is still
        // empty, no expiry is applied.
        if(!Strings.isNullOrEmpty(MainWindow.licenseExpiryDate))
        {
            LocalDate expiryDate;
            // Only the date part is kept, so the time of day never affects the comparison.
            expiryDate = LocalDateTime.parse(MainWindow.licenseExpiryDate, parseDateFormatter).toLocalDate();
            LocalDate thisVersionDate = LocalDate.parse("15/10/2026",buildDateFormatter);
            // isBefore is strict, so an expiry date equal to the build date does not count as
            // expired.
            if(expiryDate.isBefore(thisVersionDate))
            {
                SongKong.setIsVersionUpdatesExpired(true);

                //Update main window title
                if(SongKong.songKong.mainWindow != null)
                {
                    SongKong.songKong.mainWindow.updateTitle();
                    buyVersionUpdates();
                }
                else
                {
                    System.err.println(InfoMessage.MSG_LICENSE_VERSION_EXPIRY_CMD.getMsg(displayDateFormatter.format(expiryDate),getBuildVersion(),displayDateFormatter.format(thisVersionDate)));
                }
            }
        }
    }

    /**
     * Checks license locally and then online
     *
     * @param alwaysShowDialog we want the license details dialog showing if invalid
     * @throws Exception
     * @return true if valid
     */
    private static boolean checkLicense(boolean alwaysShowDialog) throws Exception
    {
        try
        {
            // Called only so that a failure to load the preferences raises the RuntimeException
            // handled below.
            LicensePreferences.getInstance();
        } catch (RuntimeException re)
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame,
                    InfoMessage.MSG_LICENSE_FILE_MISSING.getMsg());
            // The installation copy is restored first, then a Lite license is written over it
            // locally.
            FolderCopying.copyLicensePreferencesFileFromInstallation();

            //Create a Lite license locally
            LicenseVerifier.createLocalLiteLicense();
        }

        //Check licence file contents, showing the enter details dialog if required
        LicenseVerifier.checkLicenseLocally(alwaysShowDialog);

        //check the email and keys against values stored locally
        boolean result = LicenseVerifier.checkLicenseLocally(LicensePreferences.getInstance().getLicenseEmail(),
                LicensePreferences.getInstance().getLicenseKey1(),
                LicensePreferences.getInstance().getLicenseKey2());

        //if we have a local license key valid then check online to see if still valid
        if (result)
        {
            // The online result replaces the local one, so a locally valid key can still fail
            // here.
            result = LicenseVerifier.checkLicenseOnline(true);
            return result;
        }
        return false;
    }

    /**
     * Check license on startup
     *
     * @throws Exception
     */
    public static void checkLicenseOnStartup() throws Exception
    {
        // The first pass does not force the details dialog; it is forced only after the user
        // chooses to re-enter.
        boolean alwaysShowDialog = false;

        //Keep looping until license is valid or user chooses to exit
        while(true)
        {
            // Expiry is checked only after a successful license check, so an invalid license never
            // reaches the updates dialog.
            if (checkLicense(alwaysShowDialog))
            {
                checkVersionExpiryDate();
                return;
            }

            //We could not check the license, so we display dialog asking if we should try again
            if (SongKong.isLicenseCheckInconclusive())
            {
                //Display dialog askng to retry else exit
                int buttonSelected = JOptionPane.showConfirmDialog(SongKong.mainWindow.frame, InfoMessage.MSG_SERVER_REVERIFY.getMsg(),"Message",  JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);

                //Retry
                if (buttonSelected == JOptionPane.YES_OPTION)
                {
                    // A retry keeps alwaysShowDialog as it was.
                    continue;
                }
                // Any answer other than Yes, including closing the dialog, exits.
                new ExitAction(true).actionPerformed(null);
                return;
            }
            //Local data is invalid, so we display buttons asking if user wants to try reentering or exit
            else
            {
                //Display dialog askng to enter data or exit
                int buttonSelected = JOptionPane.showConfirmDialog(SongKong.mainWindow.frame, InfoMessage.MSG_REENTER_LICENSE.getMsg(),"Message",  JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);

                //Enter License
                if (buttonSelected == JOptionPane.YES_OPTION)
                {
                    alwaysShowDialog = true;
                }
                else if (buttonSelected == JOptionPane.NO_OPTION)
                {
                    // Only an explicit No exits. Closing the dialog returns another value, and the
                    // loop runs again without forcing the dialog.
                    new ExitAction(true).actionPerformed(null);
                    return;
                }
            }
        }
    }

    /**
     * Check License without showing any GUI
     *
     * @return true if license is valid
     * @throws Exception
     */
    public static boolean checkLicenseWithoutAnyGui() throws Exception
    {
        // Unlike checkLicense, missing preferences cause no dialog and no local Lite license, and
        // the online check passes false.
        try
        {
            LicensePreferences.getInstance();
        } catch (RuntimeException re)
        {
            FolderCopying.copyLicensePreferencesFileFromInstallation();
        }

        //check the email and keys against values stored locally
        boolean result = LicenseVerifier.checkLicenseLocally(LicensePreferences.getInstance().getLicenseEmail(),
                LicensePreferences.getInstance().getLicenseKey1(),
                LicensePreferences.getInstance().getLicenseKey2());

        //if valid locally then check online too
        if (result)
        {
            result = LicenseVerifier.checkLicenseOnline(false);
            if(result)
            {
                checkVersionExpiryDate();
            }
        }
        return result;
    }


    /**
     * Returns true only on N1New when any credential is blank or the email contains one of the
     * listed domains. Every other platform returns false.
     */
    public static boolean isNoValidMelcoLiteLicense()
    {
        if(SongKong.songKong.config.isN1New())
        {
            if (Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseEmail())
                    || Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseKey1())
                    || Strings.isNullOrEmpty(LicensePreferences.getInstance().getLicenseKey2()))
            {
                return true;
            }
            else
            {
                if (LicensePreferences.getInstance().getLicenseEmail().contains("@songkongmelcolite.com")
                || LicensePreferences.getInstance().getLicenseEmail().contains("@songkonglite.com")
                || LicensePreferences.getInstance().getLicenseEmail().contains("@trial.com")
                )
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        else
        {
            return false;
        }
    }
}
