package com.bravaza.songkong.preferences;

import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Singleton class that holds all the License preference values
 */
public class LicensePreferences
{
    public static final String PROPERTIES_FILE_NAME = "license.properties";

    private static LicensePreferences licensePreferences;

    //The Properties file used for settings
    private File licenseFile = new File(Platform.getPlatformPreferencesFolder(), PROPERTIES_FILE_NAME);
    /**
     * Backed by settingDefaults, which starts empty and is never filled here, so absent keys fall
     * back to the default passed to each getProperty call.
     */
    private Properties settings;

    public static final String LICENSE_EMAIL = "licenseEmail";
    public static final String LICENSE_KEY1 = "licenseKey1";
    public static final String LICENSE_KEY2 = "licenseKey2";

    //Used for default properties
    private Properties settingDefaults = new Properties();

    /**
     * Reads the properties file into the properties objects
     */
    private LicensePreferences()
    {
        //Create Properties
        settings = new Properties(settingDefaults);

        //Now load it
        try (InputStreamReader ir = new InputStreamReader(new FileInputStream(licenseFile), "UTF8"))
        {
            settings.load(ir);
        }
        catch (FileNotFoundException fnfe)
        {
            // A missing license file is logged but not fatal. The instance starts with no values,
            // so each getter returns "".
            MainWindow.logger.severe("Unable to Find License file:" + licenseFile);
        }
        catch (IOException fnfe)
        {
            // Any other read error escapes the constructor, so getInstance throws and caches
            // nothing, and the next call tries again.
            throw new RuntimeException("Error accessing file:" + licenseFile);
        }
    }

    /**
     * Creates and caches the single instance on first call.
     */
    public static LicensePreferences getInstance()
    {
        if (licensePreferences == null)
        {
            licensePreferences = new LicensePreferences();
        }
        return licensePreferences;
    }

    public String getLicenseEmail()
    {
        return settings.getProperty(LICENSE_EMAIL, "");
    }

    public void setLicenseEmail(String email)
    {
        settings.setProperty(LICENSE_EMAIL, email);
    }

    public String getLicenseKey1()
    {
        return settings.getProperty(LICENSE_KEY1, "");
    }

    public void setLicenseKey1(String licenseKey1)
    {
        settings.setProperty(LICENSE_KEY1, licenseKey1);
    }

    public String getLicenseKey2()
    {
        return settings.getProperty(LICENSE_KEY2, "");
    }

    public void setLicenseKey2(String licenseKey2)
    {
        settings.setProperty(LICENSE_KEY2, licenseKey2);
    }

    /**
     * Saves the preferences, this method ignores any Exception
     */
    public void saveSettingsAndIgnoreException()
    {
        try
        {
            saveSettings();
        }
        catch (IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            //TODO should do something here like tell the user their settings were not saved and ignored their last session
        }
    }


    /**
     * Saves the preferences to file
     *
     * @throws java.io.IOException
     */
    public void saveSettings() throws IOException
    {
        //Store
        OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(licenseFile), "UTF8");
        // Overwrites the whole file in UTF-8 with every current property and no custom comment
        // line.
        settings.store(osw, null);

        //Save to file
        osw.close();
    }
}
