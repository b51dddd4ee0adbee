package com.bravaza.songkong.preferences;

import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.scripter.Script;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Singleton class
 */
public class ScripterPreferences
{
    public static final String PROPERTIES_FILE_NAME = "scripter.properties";
    public static final String SCRIPTS = "scripts";

    //The Properties file used for settings
    private File scripterPropertiesFile = new File(Platform.getPlatformPreferencesFolder(), PROPERTIES_FILE_NAME);
    private Properties settings;

    private static ScripterPreferences scripterPreferences;

    /**
     * Reads the properties file into the properties objects
     */
    private ScripterPreferences()
    {
        settings = new SortedProperties();

        //Now load it
        try (InputStreamReader ir = new InputStreamReader(new FileInputStream(scripterPropertiesFile), "UTF8"))
        {
            // As with rename masks, a missing file or read error throws from the constructor, so
            // getInstance throws and caches nothing.
            settings.load(ir);
        }
        catch (FileNotFoundException fnfe)
        {
            //Change exeception ?
            throw new RuntimeException("Missing file:" + scripterPropertiesFile);
        }
        catch (IOException fnfe)
        {
            //TODO how to handle this ?
            throw new RuntimeException("Error accessing file:" + scripterPropertiesFile);
        }
    }

    public static ScripterPreferences getInstance()
    {
        if (scripterPreferences == null)
        {
            scripterPreferences = new ScripterPreferences();
        }
        return scripterPreferences;
    }

    public String getValue(String propertyName)
    {
        return settings.getProperty(propertyName);
    }

    public void saveSettingsAndIgnoreException()
    {
        try
        {
            saveSettings();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            //TODO should do something here like tell the user their settings were not saved and ignored their last session
        }
    }


    /**
     * @throws IOException
     */
    public void saveSettings() throws IOException
    {
        //Store
        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(scripterPropertiesFile), "UTF8"))
        {
            //Save to file
            settings.store(osw, null);
        }
    }

    /**
     * @param index index to retrieve
     * @return javascript, null if index doesnt exist
     */
    public String getScripts(int index)
    {
        // Scripts are stored under numbered keys scripts0, scripts1 and so on. Null means that
        // index is not present.
        return settings.getProperty(SCRIPTS + index);
    }

    /**
     * @return numer of scripts in file
     */
    public int getScriptsCount()
    {
        // Counts from 0 up to the first missing index. Entries after a gap are not counted.
        int count = 0;
        while(true)
        {
            final String script = getInstance().getScripts(count);
            if (script == null)
            {
                break;
            }
            count++;
        }
        return count;
    }

    /**
     * @param index index to set
     * @param value to set
     */
    public void setScripts(int index,String value)
    {
        settings.setProperty(SCRIPTS + index, value);
    }

    /**
     * Removes from scripts0 up to the first gap and logs how many were removed. Later entries
     * after a gap stay.
     */
    public void clearScripts()
    {
        int count = 0;
        while(true)
        {
            final String path = settings.getProperty(SCRIPTS + count);
            if (path == null)
            {
                MainWindow.logger.severe("RemovedUptoCount:" + count);
                break;
            }
            settings.remove(SCRIPTS + count);
            count++;
        }
    }

    /**
     * Init Scripts List from File
     */
    public static Vector<Script> initScriptListFromFile()
    {
        // Returns scripts in index order, each parsed by Script, and stops at the first missing
        // index.
        Vector<Script> masks=new Vector<>();
        int count = 0;
        while(true)
        {
            final String path = getInstance().getScripts(count);
            if (path == null)
            {
                break;
            }
            masks.add(new Script(path));
            count++;
        }
        return masks;
    }

    /**
     * Replace all scripts
     *
     * @param scripts to replace the current list
     */
    public void replaceScripts(Set<Script> scripts) throws IOException
    {
        // Old keys are cleared before renumbering from 0, so a shorter set leaves no stale entries
        // behind. The new order is the set's iteration order. The file is saved immediately and
        // IOException propagates.
        int count=0;

        //First remove old ones
        clearScripts();

        //Now add the new ones
        for(Script next:scripts)
        {
            setScripts(count,next.toPreference());
            count++;
        }

        saveSettings();
    }





}
