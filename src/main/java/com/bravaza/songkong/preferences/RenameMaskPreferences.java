package com.bravaza.songkong.preferences;

import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMask;
import com.bravaza.songkong.ui.startdialog.preferences.javascript.JavascriptFunction;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Singleton class that holds the Rename Mask value
 */
public class RenameMaskPreferences
{
    public static final String PROPERTIES_FILE_NAME = "renamemask.properties";
    public static final String FILENAME_MASKS = "filenameMasks";
    public static final String JAVASCRIPT_FUNCTIONS = "javascriptFunctions";

    //The Properties file used for settings
    private File renameMaskPropertiesFile = new File(Platform.getPlatformPreferencesFolder(), PROPERTIES_FILE_NAME);
    private Properties settings;

    private static RenameMaskPreferences renameMaskPreferences;

    /**
     * Reads the properties file into the properties objects
     */
    private RenameMaskPreferences()
    {
        settings = new SortedProperties();

        //Now load it
        try (InputStreamReader ir = new InputStreamReader(new FileInputStream(renameMaskPropertiesFile), "UTF8"))
        {
            // A missing file or any read error throws RuntimeException, so getInstance fails and
            // caches nothing. Unlike the license file, there is no fallback to an empty state.
            settings.load(ir);
        }
        catch (FileNotFoundException fnfe)
        {
            //Change exeception ?
            throw new RuntimeException("Missing file:" + renameMaskPropertiesFile);
        }
        catch (IOException fnfe)
        {
            //TODO how to handle this ?
            throw new RuntimeException("Error accessing file:" + renameMaskPropertiesFile);
        }
    }

    public static RenameMaskPreferences getInstance()
    {
        if (renameMaskPreferences == null)
        {
            renameMaskPreferences = new RenameMaskPreferences();
        }
        return renameMaskPreferences;
    }

    /**
     * Returns null for a key that is absent, since no defaults are attached.
     */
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
     * @throws java.io.IOException
     */
    public void saveSettings() throws IOException
    {
        //Store
        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(renameMaskPropertiesFile), "UTF8"))
        {
            settings.store(osw, null);
        }
        //Save to file (closed by try-with-resources)
    }

    /**
     * @param index index to retrieve
     * @return filename mask, null if index doesnt exist
     */
    public String getFilenameMasks(int index)
    {
        // Masks are stored under numbered keys filenameMasks0, filenameMasks1 and so on. The index
        // is appended in decimal with no padding.
        return settings.getProperty(FILENAME_MASKS + index);
    }

    /**
     * Count number of FilenameMasks
     */
    public int getFileNameMaskCount()
    {
        // Counts contiguous entries from index 0. A missing index ends the count even if higher
        // ones exist, e.g. keys 0, 1 and 3 give 2.
        int count = 0;
        while(true)
        {
            final String path = getInstance().getFilenameMasks(count);
            if (path == null)
            {
                break;
            }
            count++;
        }
        return count;
    }

    /**
     * @param maskName name to retrieve
     * @return filename mask, empty if name doesnt exist
     */
    public String getFilenameMaskByName(String maskName)
    {
        // Scans in index order and returns the first mask whose name matches. An unknown name
        // yields "" rather than null.
        int count = 0;
        while(true)
        {
            final String path = getInstance().getFilenameMasks(count);
            if (path == null)
            {
                break;
            }
            FilenameMask fm = new FilenameMask(path);
            if(fm.getName().equals(maskName))
            {
                return fm.getMask();
            }
            count++;
        }
        return "";
    }


    /**
     * @param index index to set
     * @param value to set
     */
    public void setFilenameMasks(int index, String value)
    {
        settings.setProperty(FILENAME_MASKS + index, value);
    }

    /**
     * Removes numbered keys from 0 up to the first gap and logs how many were removed. Entries
     * after a gap are left in place.
     */
    public void clearFilenameMasks()
    {
        int count = 0;
        while(true)
        {
            final String path = settings.getProperty(FILENAME_MASKS + count);
            if (path == null)
            {
                MainWindow.logger.severe("RemovedUptoCount:" + count);
                break;
            }
            settings.remove(FILENAME_MASKS + count);
            count++;
        }
    }

    /**
     * Init RneameMask List from File
     */
    public static Vector<FilenameMask> initRenameMaskListFromFile()
    {
        // Entries come back in index order, and reading stops at the first missing index.
        Vector<FilenameMask> masks=new Vector<>();
        int count = 0;
        while(true)
        {
            final String path = getInstance().getFilenameMasks(count);
            if (path == null)
            {
                break;
            }
            masks.add(new FilenameMask(path));
            count++;
        }
        return masks;
    }






    /**
     * @param index index to retrieve
     * @return functions, null if index doesnt exist
     */
    public String getJavascriptFunctions(int index)
    {
        return settings.getProperty(JAVASCRIPT_FUNCTIONS + index);
    }

    /**
     * @return javascript functions
     */
    public List<JavascriptFunction> getJavascriptFunctions()
    {
        // Uses the same numbered-key scheme as the masks, with javascriptFunctions as the prefix.
        // Each entry is parsed into a JavascriptFunction.
        List<JavascriptFunction> functions=new ArrayList<>();
        int count = 0;
        while(true)
        {
            final String path = getInstance().getJavascriptFunctions(count);
            if (path == null)
            {
                break;
            }
            JavascriptFunction function = new JavascriptFunction(path);
            functions.add(function);
            count++;
        }
        return functions;
    }

    public void clearJavascriptFunctions()
    {
        int count = 0;
        while(true)
        {
            final String path = getInstance().getJavascriptFunctions(count);
            if (path == null)
            {
                break;
            }
            // Removes entries from index 0 up to the first gap.
            settings.remove(JAVASCRIPT_FUNCTIONS + count);
            count++;
        }
    }
    
    /**
     * @param index index to retrieve
     * @param value to set
     */
    public void setJavascriptFunctions(int index,String value)
    {
        settings.setProperty(JAVASCRIPT_FUNCTIONS + index, value);
    }

    /**
     * Count number of Javascript Functions
     */
    public int getJavascriptFunctionsCount()
    {
        int count = 0;
        while(true)
        {
            final String path = getInstance().getJavascriptFunctions(count);
            if (path == null)
            {
                break;
            }
            count++;
        }
        return count;
    }
    
    /**
     * Replace all custom filenames
     *
     * @param filenames
     */
    public void replaceMasks(Set<FilenameMask> filenames) throws IOException
    {
        // Clearing first matters: when the new set is smaller, the old higher-numbered keys would
        // otherwise remain and still be read as masks. New indices follow the set's iteration
        // order. The file is saved immediately and any IOException reaches the caller.
        int count=0;

        //First remove old ones
        clearFilenameMasks();

        //Now add the new ones
        for(FilenameMask next:filenames)
        {
            setFilenameMasks(count,next.toPreference());
            count++;
        }

        saveSettings();
    }
}
