/*
 * Serves the web preferences screens. Each handler takes a Spark request, reads form fields or the
 * raw body, and updates the shared preference singletons (GeneralPreferences,
 * RenameMaskPreferences and ScripterPreferences) or files in the platform preferences folder. Most
 * handlers reply with text that starts with "ok" or "error", followed by a colon and detail, or
 * they redirect. Rename masks, javascript functions and scripts share one pattern: stored entries
 * are read by index from 0 until null comes back, then filtered or changed, then the whole
 * collection is written back. Masks and scripts are run against the example song data from
 * FilenameMaskHelper.setupExamples before they are stored, and the same checks return HTML
 * previews.
 */
package com.bravaza.songkong.server.callback;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.acoustid.AcoustId;
import com.bravaza.songkong.analyse.filename.FileNameFormatter;
import com.bravaza.songkong.analyse.multiselectoption.LogLevelOptions;
import com.bravaza.songkong.analyse.save.ExcludedFolderFilter;
import com.bravaza.songkong.analyse.scripter.OldNewValue;
import com.bravaza.songkong.analyse.scripter.ScriptProcessor;
import com.bravaza.songkong.cache.SongKongCacheManager;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.DbManager;
import com.bravaza.songkong.logging.StandardLoggingUpdater;
import com.bravaza.songkong.preferences.GeneralPreference;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.preferences.ScripterPreferences;
import com.bravaza.songkong.preferences.SortedProperties;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.profiles.FixSongsProfiles;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.server.bootstrap.BSData;
import com.bravaza.songkong.server.bootstrap.BSForm;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSPadding;
import com.bravaza.songkong.server.bootstrap.BSTable;
import com.bravaza.songkong.server.page.PreferencesPage;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.text.DiscogsFieldName;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.Locales;
import com.bravaza.songkong.text.MusicBrainzFieldName;
import com.bravaza.songkong.text.ScripterFieldName;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.SongKongResourceBundle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMask;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMaskHelper;
import com.bravaza.songkong.ui.startdialog.preferences.javascript.JavascriptFunction;
import com.bravaza.songkong.ui.startdialog.preferences.javascript.JavascriptFunctionHelper;
import com.bravaza.songkong.ui.startdialog.preferences.mask.AbstractMaskDialog;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterExampleContainer;
import com.bravaza.songkong.ui.startdialog.scripter.Script;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

import javax.script.ScriptException;

import spark.Request;
import spark.Response;

import static j2html.TagCreator.*;

/**
 * Has no instance fields, so an instance keeps no state between requests. Every handler works
 * through static singletons, static helpers and files, which means two requests editing the same
 * list can interleave.
 */
public class ServerPreferences
{
    /**
     *
     * Indicate successful completion
     */
    public static final String RESPONSE_OK = "ok";

    /**
     *
     * Indicate an error
     */
    public static final String RESPONSE_ERROR = "error";

    /**
     * Class applied to the song data input elements
     */
    public static final String SONGDATA_CLASS_NAME = "songdata";




    /**
     * Each tab name serves twice: as the id of a tab panel, and with a leading "#" as the data
     * target of its tab button. readExampleSongDataSongFields marks only the panel whose id equals
     * SONG_TAB as shown and active.
     */
    private static String SONG_TAB = "song";
    private static String MUSICBRAINZ_TAB = "musicbrainz";
    private static String DISCOGS_TAB = "discogs";




    /**
     * Ignores the request and the response, and builds the preferences page with an empty first
     * argument and null for the other three.
     */
    public String processRoute(Request request, Response response)
    {
        return new PreferencesPage().createPage("",null,null,null);
    }

    /**
     * Stores only the language part of the chosen locale's Locale, so a country part of that
     * locale is not kept.
     */
    private void saveAppearancePreferences(GeneralPreferences gp, Request req)
    {
        //Language
        Locales.SongKongLocale locale = Locales.getInstanceOf().getLocaleList().get(UserInput.getSelectedValue(req, UserOption.LANGUAGE));
        gp.setLanguage(locale.getLocale().getLanguage());

        //Appearance
        String appearance = UserInput.getTextValue(req, UserOption.APPEARANCE);
        gp.setAppearance(appearance);
    }

    /**
     * Writes the slash replacement and the excluded-folder flag into the settings properties, and
     * rewrites the excluded-folder file only when the flag is on.
     */
    private void saveFileAndFolderPreferences(GeneralPreferences gp, Request req)
    {
        String text = UserInput.getTextValue(req, UserOption.REPLACE_SLASH_WITH);
        // An empty field falls back to "-", so the stored slash replacement is never the empty
        // string.
        if (text.length() == 0)
        {
            text = "-";
        }
        gp.getSettings().setProperty(GeneralPreference.REPLACE_SLASH_WITH.getPreferencesName(), text);

        // The checkbox state is stored as the string "true" or "false", because the settings
        // object holds only string properties.
        boolean isUseExcludedFolderList = UserInput.isEnabled(req, UserOption.IS_USE_EXCLUDED_FOLDER_LIST);
        gp.getSettings().setProperty(GeneralPreference.IS_USE_EXCLUDED_FOLDER_LIST.getPreferencesName(), Boolean.toString(isUseExcludedFolderList));
        // When the option is off, the excluded-folder file is left as it was, so turning the
        // option on again later brings back the previous list.
        if (isUseExcludedFolderList)
        {
            // Read straight from the query parameters rather than through UserInput, so the text
            // goes into the file unchanged, line breaks included.
            String excludedFolderList = req.queryParams(UserOption.EXCLUDED_FOLDER_LIST.getOption());
            try
            {
                // The new list goes to the temporary file first, then replaces the live file, and
                // the list is reloaded. If the replace fails, the previous list stays in use.
                Files.write(ExcludedFolderFilter.excludedTmp, excludedFolderList.getBytes(StandardCharsets.UTF_8));
                Files.move(ExcludedFolderFilter.excludedTmp, ExcludedFolderFilter.excludedFolder, StandardCopyOption.REPLACE_EXISTING);
                ExcludedFolderFilter.readList();
            }
            catch(IOException ioe)
            {
                // An I/O failure is only logged. process goes on to save the remaining preferences
                // and still redirects, so the user sees no error.
                MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            }
        }
    }

    /**
     * Each combo returns an index that LogLevelOptions maps to a logging level. The logger update
     * runs after both setters so that it picks up the new levels at once.
     */
    private void saveSupportPreferences(GeneralPreferences gp, Request req)
    {
        gp.setDebugLevel(LogLevelOptions.getLevelForIndex(UserInput.getSelectedValue(req, UserOption.DEBUG_LEVEL)));
        gp.setIoDebugLevel(LogLevelOptions.getLevelForIndex(UserInput.getSelectedValue(req, UserOption.DEBUG_IOLEVEL)));
        new StandardLoggingUpdater().configureLoggerLevels();
    }

    /**
     * Stores the ID3 version and the Vorbis album-artist choice as selected values, and the server
     * URL and AcoustId key as free text. None of these is validated here; checkAcoustidUserKey
     * checks the key separately.
     */
    private void saveSavePreferences(GeneralPreferences gp, Request req)
    {
        gp.setId3v2Version(UserInput.getSelectedValue(req, UserOption.COMBO_ID3_SAVEVERSION));
        gp.setVorbisAlbumArtistSave(UserInput.getSelectedValue(req, UserOption.COMBO_VORBIS_ALBUMARTIST));
        gp.setMinimServerUrl(UserInput.getTextValue(req, UserOption.MINIMSERVER_URL));

        //Acoustid
        gp.setAcoustidUserKey(UserInput.getTextValue(req, UserOption.ACOUSTID_USER_KEY));

        //Apple Specific
        boolean isUseAppleGrouping = UserInput.isEnabled(req, UserOption.IS_ID3_USE_APPLEMUSIC_GROUPING);
        // Stored as a "true" or "false" string under the preference name, in the same way as the
        // other checkbox settings.
        gp.getSettings().setProperty(GeneralPreference.IS_ID3_USE_APPLEMUSIC_GROUPING.getPreferencesName(), Boolean.toString(isUseAppleGrouping));
    }

    /**
     * The database and the cache are moved only when the submitted path differs from the option's
     * current text value. Resubmitting an unchanged form therefore moves nothing.
     */
    private void saveSystemPreferences(GeneralPreferences gp, Request req)
    {
        String dbLocation = UserInput.getTextValue(req, UserOption.DATABASE_LOCATION);
        if(!dbLocation.equals(UserOption.DATABASE_LOCATION.getTextValue()))
        {
            DbManager.moveDatabase(dbLocation);
        }
        String cacheLocation = UserInput.getTextValue(req, UserOption.CACHE_LOCATION);
        if(!cacheLocation.equals(UserOption.CACHE_LOCATION.getTextValue()))
        {
            // The current cache folder is fetched before the move, because moveCache needs both
            // the old folder and the new location.
            File oldCacheFolder = SongKongCacheManager.getCacheFolder();
            SongKongCacheManager.moveCache(oldCacheFolder,cacheLocation);
        }

        // Retention and minimum disk space are stored as the selected values of their combos.
        gp.setReportRetention(UserInput.getSelectedValue(req, UserOption.REPORT_RETENTION));
        gp.setMinimumDiskSpace(UserInput.getSelectedValue(req, UserOption.MINIMUM_DISK_SPACE));
    }

    /**
     * Saves the submitted preferences, or just returns to the index page on cancel
     */
    public String process(Request req, Response response)
    {
        try
        {
            // A "cancel" parameter with any value, even an empty one, sends the redirect and saves
            // nothing. Only a missing parameter gives null.
            if(req.queryParams("cancel")!=null)
            {
                response.redirect("/index.html");
            }
            else
            {
                // All the save helpers change this one shared instance in place, and nothing
                // reaches storage until saveSettingsAndIgnoreException runs after the last of
                // them.
                GeneralPreferences gp = GeneralPreferences.getInstance();

                // The language is captured before any helper runs, so the comparison after saving
                // can tell whether the user changed it.
                String origLanguage = GeneralPreferences.getInstance().getLanguage();

                //Appearance
                saveAppearancePreferences(gp,req);

                //FileAndFolder
                saveFileAndFolderPreferences(gp,req);

                //Support
                saveSupportPreferences(gp,req);

                //Save
                saveSavePreferences(gp, req);

                //System
                saveSystemPreferences(gp, req);

                //Save Settings
                gp.saveSettingsAndIgnoreException();

                // On a language change, the locale and the resource bundle are reset before the
                // index page is rebuilt, so the rebuilt page uses the new language. The
                // unconditional rebuild below then runs a second time.
                if (!origLanguage.equals(GeneralPreferences.getInstance().getLanguage())) {
                    SongKong.setLocale();
                    SongKongResourceBundle.modifyLanguage();
                    StartPage.recreateIndexPage();
                }

                // The index page is rebuilt on every save, so it reflects the new settings before
                // the browser follows the redirect to it.
                StartPage.recreateIndexPage();
                response.redirect("/index.html");
            }
            // Both branches send an empty body, and the browser navigates through the redirect.
            return "";
        }
        catch(Exception ex)
        {
            // Unlike the other handlers, this one logs the exception and rethrows it instead of
            // turning it into an error reply, so the server framework handles the failure.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * Removes the named mask from the rename masks, unless a profile uses it
     */
    public String deleteMask(Request request,Response response)
    {
        // Handler traces in this class are logged at SEVERE level, so they appear whatever level
        // the support preferences set.
        MainWindow.logger.severe("deleteRenameMask:"+request.body());
        // Stays false when no stored mask has the given name. The method then answers with the
        // generic cannot-delete message, even though the stored list was rewritten unchanged.
        boolean isMatched = false;
        try
        {
            // The whole body is the mask name, with no prefix or separator.
            String maskName = request.body();

            //Check if mask used by any profile
            FixSongsProfiles otherProfiles = new FixSongsProfiles();
            Vector<Profile> profiles  = otherProfiles.findProfilesWithFilenamemasks();
            for(Profile profile :profiles)
            {
                MainWindow.logger.severe("Checking " + profile.getDisplayName() + ":" + maskName + ":" + profile.getRenameMask()+":"+profile.getCompilationMask());
                // Both the rename mask and the compilation mask of each profile are checked. The
                // first profile that uses the name stops the delete with a message naming that
                // profile, before any mask is touched.
                if(maskName.equals(profile.getRenameMask()))
                {
                    return RESPONSE_ERROR + ":" + InfoMessage.MSG_CANNOT_DELETE_MASK_USED_AS_MASK_IN_PROFILE.getMsg(maskName,profile.getDisplayName());
                }

                if(maskName.equals(profile.getCompilationMask()))
                {
                    return RESPONSE_ERROR + ":" + InfoMessage.MSG_CANNOT_DELETE_MASK_USED_AS_COMPILATION_MASK_IN_PROFILE.getMsg(maskName,profile.getDisplayName());
                }
            }

            //Delete
            Set<FilenameMask> masks = new TreeSet<FilenameMask>();
            int count = 0;

            // Masks are read by index from 0 until getFilenameMasks returns null. For example,
            // with three stored masks, indexes 0 to 2 return text and index 3 ends the loop. The
            // index must also advance on the skipped entry, or the loop would read it forever.
            while (true)
            {
                String path = RenameMaskPreferences.getInstance().getFilenameMasks(count);

                //No more
                if (path == null)
                {
                    break;
                }
                FilenameMask mask= new FilenameMask(path);
                // Every mask with this name is dropped, not only the first, because the loop goes
                // on to the end after a match.
                if(mask.getName().equals(maskName))
                {
                    //don't copy this one
                    isMatched = true;
                    count++;
                    continue;
                }
                else
                {
                    // Kept masks go into a TreeSet, so replaceMasks receives them in the set's
                    // sort order, and masks that compare equal are kept once.
                    masks.add(mask);
                    count++;
                }
            }

            //Now replace Masks with update list of masks
            RenameMaskPreferences.getInstance().replaceMasks(masks);
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }

        // Decided after the try block, so a thrown exception has already produced an error reply
        // and never reaches this point.
        if(isMatched)
        {
            return RESPONSE_OK;
        }
        return RESPONSE_ERROR + ":" + InfoMessage.MSG_CANNOT_DELETE_MASK.getMsg();
    }


    /**
     * Adds a new mask to the rename masks if it is valid and its name is not already used
     */
    public String addMask(Request request,Response response)
    {
        MainWindow.logger.severe("addMask:"+request.body());
        boolean isDuplicate = false;

        try
        {
            // The body carries both the name and the mask in the single text form that
            // FilenameMask parses, the same form read back from storage.
            String maskNameAndMask = request.body();

            FilenameMask newMask =  new FilenameMask(maskNameAndMask);

            //Blank names and masks are not allowed
            if(newMask.getName().isEmpty())
            {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_MASK_NAME_CANOT_BE_BLANK.getMsg();
            }
            // A mask made of only "\n" is treated as blank, as well as an empty one.
            if((newMask.getMask().isEmpty()) || (newMask.getMask().equals("\n")))
            {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_MASK_CANNOT_BE_BLANK.getMsg();
            }

            //Validate against example data
            String result = verifyMaskAgainstExampleData(request,newMask.getMask());
            // If any example fails to format, the mask is rejected. The HTML preview from
            // verification is dropped, and only the generic script error text is returned.
            if(result.startsWith(RESPONSE_ERROR))
            {
                return RESPONSE_ERROR + ":" + TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg();
            }

            //Check if mask exists
            Set<FilenameMask> masks = new TreeSet<FilenameMask>();
            int count = 0;
            // A duplicate name stops the scan early. The partly filled set is then never saved,
            // because the write below runs only when no duplicate was found.
            while (true)
            {
                String path = RenameMaskPreferences.getInstance().getFilenameMasks(count);

                //No more finished
                if (path == null)
                {
                    break;
                }
                FilenameMask filenameMask= new FilenameMask(path);
                if(filenameMask.getName().equals(newMask.getName()))
                {
                    //Already exists
                    isDuplicate = true;
                    MainWindow.logger.severe("Mask with this name already exists:"+newMask.getName());
                    break;
                }
                else
                {
                    masks.add(filenameMask);
                    count++;
                }
            }

            //Add mask to list
            if(!isDuplicate)
            {
                // The new mask joins the full set of existing masks, and the set is written back
                // as a whole in its sort order.
                masks.add(newMask);
                RenameMaskPreferences.getInstance().replaceMasks(masks);
            }

        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }

        // Reported after the try block, so nothing has been saved when this error comes back.
        if(isDuplicate)
        {
            return RESPONSE_ERROR + ":" + InfoMessage.MSG_MASK_NAME_ALREADY_EXISTS.getMsg();
        }
        return RESPONSE_OK;
    }

    /**
     * Replaces the mask with the old name given before the first colon of the body
     */
    public String editMask(Request request,Response response)
    {
        MainWindow.logger.severe("editMask:"+request.body());

        try
        {
            // The old name is the text before the first colon, and the rest is the new name and
            // mask. For example, the body "A:rest" gives the old name "A" and the text "rest". A
            // body with no colon makes indexOf return -1, substring throws, and the catch turns
            // that into an error reply.
            String oldMaskName = request.body().substring(0,request.body().indexOf(':'));
            String maskNameAndMask = request.body().substring(request.body().indexOf(':')+1);

            FilenameMask newMask =  new FilenameMask(maskNameAndMask);

            //Blank names and masks are not allowed
            if(newMask.getName().isEmpty())
            {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_MASK_NAME_CANOT_BE_BLANK.getMsg();
            }

            if((newMask.getMask().isEmpty()) || (newMask.getMask().equals("\n")))
            {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_MASK_CANNOT_BE_BLANK.getMsg();
            }

            //Validate against example data
            String result = verifyMaskAgainstExampleData(request,newMask.getMask());
            if(result.startsWith(RESPONSE_ERROR))
            {
                return RESPONSE_ERROR + ":" + TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg();
            }

            //Update the mask with the old name
            Set<FilenameMask> masks = new TreeSet<FilenameMask>();
            int count=0;
            while(true)
            {
                String path = RenameMaskPreferences.getInstance().getFilenameMasks(count);

                //No more
                if(path == null)
                {
                    break;
                }

                FilenameMask filenameMask= new FilenameMask(path);

                // The matching mask keeps its old name's place while scanning but takes the new
                // name and mask. If no stored mask has the old name, the list is rewritten
                // unchanged and the reply is still ok.
                if(filenameMask.getName().equals(oldMaskName))
                {
                    filenameMask.setName(newMask.getName());
                    filenameMask.setMask(newMask.getMask());
                }
                masks.add(filenameMask);

                count++;
            }

            //Now replace Masks with update list of masks
            RenameMaskPreferences.getInstance().replaceMasks(masks);
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }

        return RESPONSE_OK;
    }

    /**
     * Removes the named javascript function and saves the remaining functions
     */
    public String deleteJavascriptFunction(Request request,Response response)
    {
        MainWindow.logger.severe("deleteJavascriptFunction:"+request.body());
        boolean isMatched = false;
        try
        {
            String functionName = request.body();

            Vector<JavascriptFunction> functions = new Vector<JavascriptFunction>();
            int count = 0;
            while(true)
            {
                // Javascript functions are kept in RenameMaskPreferences, indexed from 0, and the
                // loop ends at the first null.
                String path = RenameMaskPreferences.getInstance().getJavascriptFunctions(count);
                //No more
                if(path == null)
                {
                    break;
                }
                JavascriptFunction function = new JavascriptFunction(path);
                // Every function with the given name is skipped, and the index still advances so
                // the loop moves on.
                if(function.getName().equals(functionName))
                {
                    //don't copy this one
                    isMatched = true;
                    MainWindow.logger.severe("Found function to Remove:"+functionName);
                    count++;
                    continue;
                }
                else
                {
                    functions.add(function);
                    count++;
                }
            }

            //Save remaining functions
            Collections.sort(functions);
            // The same counter is reused as the write index, starting at 0 again so the kept
            // functions are stored at consecutive indexes.
            count = 0;

            // The stored functions are cleared before the rewrite. Without that, an entry past the
            // end of the shorter new list would stay, and the read loop would still find it.
            RenameMaskPreferences.getInstance().clearJavascriptFunctions();

            for(JavascriptFunction next:functions)
            {
                // Each function is written in its preference text form, the same form the
                // JavascriptFunction constructor reads back.
                RenameMaskPreferences.getInstance().setJavascriptFunctions(count, next.toPreference());
                count++;
            }

            //Save Settings
            RenameMaskPreferences.getInstance().saveSettings();
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }

        if(isMatched)
        {
            return RESPONSE_OK;
        }
        // Reached when no function had the name. The stored functions have still been cleared,
        // rewritten and saved unchanged.
        return RESPONSE_ERROR + ":Unable to find function to delete";
    }


    /**
     * Adds a new javascript function if it is valid and its name is not already used, then saves the functions
     */
    public String addJavascriptFunction(Request request,Response response)
    {
        JavascriptFunction newJf = null;
        try
        {
            String bodyText = request.body();
            MainWindow.logger.severe("addJavascriptFunction:" + bodyText);
            // The whole body is the function source, and the name is derived from that source
            // rather than sent separately.
            newJf = new JavascriptFunction(JavascriptFunctionHelper.deriveNameFromFunction(bodyText), bodyText);
            //Blank names are not allowed
            if (newJf.getName().isEmpty())
            {
                // A blank derived name reuses the mask name message, because no separate
                // function-name message is used here.
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_MASK_NAME_CANOT_BE_BLANK.getMsg();
            }

            // The validity check runs before the single-function check, so text that fails both
            // gets the invalid-function message.
            if (!JavascriptFunctionHelper.isFunctionValid(newJf.getFunction()))
            {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_FUNCTION_INVALID.getMsg();
            }

            if (!JavascriptFunctionHelper.isOneFunction(newJf.getFunction()))
            {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_DEFINE_ONE_FUNCTION_ONLY.getMsg();
            }

            //Check if function exists
            List<JavascriptFunction> javascriptFunctions = new ArrayList<JavascriptFunction>();
            int count = 0;
            while (true)
            {
                String path = RenameMaskPreferences.getInstance().getJavascriptFunctions(count);

                //No more finished
                if (path == null)
                {
                    break;
                }
                JavascriptFunction jf = new JavascriptFunction(path);
                // A duplicate name returns at once, before the clear and write steps, so the
                // stored functions stay as they were.
                if (jf.getName().equals(newJf.getName()))
                {
                    //Already exists
                    return RESPONSE_ERROR + ":" + InfoMessage.MSG_FUNCTION_NAME_ALREADY_EXISTS.getMsg();
                } else
                {
                    javascriptFunctions.add(jf);
                    count++;
                }
            }

            //Add function to list leaving existing functions untouched
            javascriptFunctions.add(newJf);

            //Write functions to memory
            Collections.sort(javascriptFunctions);
            // The sorted list, with the new function included, is written from index 0 after
            // clearing, so the stored order is the sort order.
            count = 0;
            RenameMaskPreferences.getInstance().clearJavascriptFunctions();
            for (JavascriptFunction next : javascriptFunctions)
            {
                RenameMaskPreferences.getInstance().setJavascriptFunctions(count, next.toPreference());
                count++;
            }
            RenameMaskPreferences.getInstance().saveSettings();
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }

        // newJf is never null here, because this point is reached only when the try block finished
        // without returning. The reply "ok:" plus the name tells the caller which name was
        // derived.
        MainWindow.logger.severe(RESPONSE_OK+":"+newJf.getName());
        return RESPONSE_OK+":"+newJf.getName();
    }

    /**
     * Replaces the javascript function with the old name given before the first colon of the body, then saves the functions
     */
    public String editJavascriptFunction(Request request,Response response)
    {
        JavascriptFunction newJf = null;
        try
        {
            String bodyText = request.body();
            MainWindow.logger.severe("editJavascriptFunction:"+bodyText);
            // The old name is the text before the first colon, and the function source is
            // everything after it, so a colon inside the source is kept. A body without a colon
            // throws and becomes an error reply.
            String oldName = bodyText.substring(0,bodyText.indexOf(':'));
            String newJfText = bodyText.substring(bodyText.indexOf(':')+1);

            newJf = new JavascriptFunction(JavascriptFunctionHelper.deriveNameFromFunction(newJfText),newJfText);

            //Blank names are not allowed
            if(newJf.getName().isEmpty())
            {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_MASK_NAME_CANOT_BE_BLANK.getMsg();
            }

            if(!JavascriptFunctionHelper.isFunctionValid(newJf.getFunction()))
            {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_FUNCTION_INVALID.getMsg();
            }

            if(!JavascriptFunctionHelper.isOneFunction(newJf.getFunction()))
            {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_DEFINE_ONE_FUNCTION_ONLY.getMsg();
            }

            //Update the function with the old name
            List<JavascriptFunction> javascriptFunctions = new ArrayList<JavascriptFunction>();
            int count = 0;
            while(true)
            {
                //Load functions in saved order, they are sorted afterwards
                String path = RenameMaskPreferences.getInstance().getJavascriptFunctions(count);

                //No more
                if(path == null)
                {
                    break;
                }
                JavascriptFunction jf = new JavascriptFunction(path);
                // Only entries named like the old name take the new name and source. All others
                // are copied as loaded and then re-sorted with the changed one.
                if(jf.getName().equals(oldName))
                {
                    jf.setName(newJf.getName());
                    jf.setFunction(newJf.getFunction());
                }
                javascriptFunctions.add(jf);
                count++;
            }

            //Write functions to memory
            Collections.sort(javascriptFunctions);
            count = 0;
            RenameMaskPreferences.getInstance().clearJavascriptFunctions();
            for(JavascriptFunction next:javascriptFunctions)
            {
                RenameMaskPreferences.getInstance().setJavascriptFunctions(count, next.toPreference());
                count++;
            }
            RenameMaskPreferences.getInstance().saveSettings();
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }

        MainWindow.logger.severe(RESPONSE_OK+":"+newJf.getName());
        return RESPONSE_OK+":"+newJf.getName();
    }

    /**
     * Checks whether the AcoustId user key is valid, result prefixed with 0 if valid and 1 otherwise
     */
    public String checkAcoustidUserKey(Request request, Response response)
    {
        String acoustidUserKey = request.body();

        // An empty key is answered with "1" without calling AcoustId. These replies use "0" for
        // valid and "1" for not valid, not the ok and error prefixes.
        if (acoustidUserKey.length() == 0)
        {
            return "1" + ":" + TextLabel.ACOUSTID_NO_USER_KEY.getMsg();
        }
        boolean result = AcoustId.isValidAcoustidUser(acoustidUserKey);

        if (!result)
        {
            // The message text is a format template, and the key is put into it with
            // String.format.
            return "1" + ":" + String.format(TextLabel.ACOUSTID_USER_KEY_INVALID.getMsg(), acoustidUserKey);
        }
        else
        {
            return "0" + ":" + String.format(TextLabel.ACOUSTID_USER_KEY_VALID.getMsg(), acoustidUserKey);
        }
    }

    /**
     * Perform verification of the mask against example data
     */
    public String verifyMaskAgainstExampleData(Request request, Response response)
    {
        String mask = request.body();
        // A blank mask, or one made only of "\n", returns "ok" with no preview and no formatting
        // run.
        if (mask.isEmpty() || mask.equals("\n"))
        {
            return "ok";
        }
        // Hands the body to the overload that formats the mask against every example and returns
        // an HTML list.
        return verifyMaskAgainstExampleData(request, mask);
    }

    /**
     * Perform verification of the script against saved example data
     */
    public String verifyScriptAgainstExampleData(Request request, Response response)
    {
        String mask = request.body();
        // Same blank rule as for masks: an empty script or a lone "\n" is reported as "ok" without
        // being run.
        if (mask.isEmpty() || mask.equals("\n"))
        {
            return "ok";
        }
        return verifyScriptAgainstExampleData(request, mask);
    }

    /**
     * Runs the script against each example and returns a table of the changed fields
     */
    public String verifyScriptAgainstExampleData(Request request, String mask)
    {
        try
        {
            boolean isFailure = false;
            // The table gets four columns: example number, field, original value and new value.
            // The tbody is attached now and filled row by row inside the loop.
            ContainerTag table = BSTable.getTable(true, true);
            table.with(thead(tr(th(TextLabel.SCRIPTER_EXAMPLE.getMsg()), th(TextLabel.SCRIPTER_SCRIPT_FIELD.getMsg()),th(TextLabel.REPORT_ORIGINAL_VALUE.getMsg()),th(TextLabel.REPORT_NEW_VALUE.getMsg()))).withClass("songkong-table-header"));
            ContainerTag tbody = tbody();
            table.with(tbody);
            // Examples are numbered from 1 in the map's iteration order, and the number advances
            // for failed examples too, so the labels still match the example order.
            int i=1;
            for (Map.Entry<Path, ScripterExampleContainer> entrySet : FilenameMaskHelper.setupExamples().entrySet())
            {
                try
                {
                    // The ScriptProcessor evaluates the script against one example's data and
                    // returns, for each field, its value before and after the script.
                    Map<String, OldNewValue> mapResult = new ScriptProcessor().evaluateScriptExample(mask,entrySet.getValue());
                    for (Map.Entry<String, OldNewValue> mapEntry : mapResult.entrySet())
                    {
                        //Show fields which have changed
                        if (!mapEntry.getValue().getOldValue().equals(mapEntry.getValue().getNewValue()))
                        {
                            ContainerTag tr = tr();
                            tr.with(td(TextLabel.SCRIPTER_EXAMPLE.getMsg() + " " + i));
                            tr.with(td(mapEntry.getKey()));
                            tr.with(td(mapEntry.getValue().getOldValue()));
                            tr.with(td(mapEntry.getValue().getNewValue()));
                            tbody.with(tr);
                        }
                    }
                }
                catch(ScriptException se)
                {
                    //Failure
                    isFailure = true;
                    ContainerTag tr = tr();
                    tr.with(td(TextLabel.SCRIPTER_EXAMPLE.getMsg() + " " + i));
                    tr.with(td(TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg()).withStyle("color:red"));
                    tr.with(td(se.getMessage()).withStyle("color:red").attr(Html.COLSPAN,"2"));
                    tbody.with(tr);
                }
                i++;
            }
            if(isFailure)
            {
                // On failure the reply is error, the script error label and the rendered table,
                // separated by colons, so callers that only test the prefix still see the failure.
                String result = RESPONSE_ERROR + ":" + TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg() + ":" +  Html.rendern(table);
                return result;
            }
            return RESPONSE_OK + ":" +  Html.rendern(table);
        }
        catch (Exception ex)
        {
            // Any other exception ends the whole check, and only its message is returned, with no
            // table.
            ex.printStackTrace();
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }
    }

    /**
     * Verify mask against example data
     *
     * @return  returns html showing results
     */
    public String verifyMaskAgainstExampleData(Request request, String mask)
    {
        try
        {
            boolean isFailure = false;
            // Builds an ordered list with one item per example, in the map's iteration order.
            ContainerTag list = ol();
            for (Map.Entry<Path, ScripterExampleContainer> entrySet : FilenameMaskHelper.setupExamples().entrySet())
            {
                try
                {
                    // Each item is the name that the mask produces for that example's data.
                    String exampleResult = FileNameFormatter.getInstance().formatFromMaskForExamples(mask, entrySet.getValue());
                    list.with(li(exampleResult));
                }
                catch (ScriptException se)
                {
                    //Failure
                    isFailure = true;
                    // A failing example shows its exception message in red, and the other examples
                    // are still formatted.
                    list.with(li(se.getMessage()).withStyle("color:red"));
                }
            }

            // One failed example is enough to make the reply start with the error prefix, while
            // the rendered list still shows the results for every example.
            if (isFailure)
            {
                String result = RESPONSE_ERROR + ":" + TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg() + ":" + Html.rendern(list);
                return result;
            }
            return RESPONSE_OK + ":" + Html.rendern(list);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }
    }

    /**
     * Body is the property file name, then ">>>>", then rows separated by ";;;;" each holding name "::::" value
     */
    public String saveExampleSongData(Request request, Response response)
    {
        try
        {
            Properties properties = new SortedProperties();

            String songData = request.body();
            // For example, "ex.properties>>>>artist::::A;;;;album::::" splits into the file name
            // and "artist::::A;;;;album::::". That gives the rows "artist::::A" and "album::::",
            // and the second row stores album as "". A body with no separator, or with several,
            // gives a length other than 2 and the invalid-data reply.
            String[] fileAndData = songData.split(">>>>");
            if(fileAndData.length==2)
            {
                String propertyFileName = fileAndData[0];
                // requireInFolder rejects a name that resolves outside the preferences folder, for
                // example one using "..", before the file is opened.
                File propertyFile = requireInFolder(new File(Platform.getPlatformPreferencesFolder(), ""), new File(Platform.getPlatformPreferencesFolder(), propertyFileName));
                // Existing values are loaded first, so keys missing from the body keep their
                // stored values. If the file does not exist, opening it throws, and the catch
                // returns the generic error.
                try (InputStreamReader isr = new InputStreamReader(new FileInputStream(propertyFile), "UTF8"))
                {
                    properties.load(isr);
                }

                String[] rows = fileAndData[1].split(";;;;");
                for(int i=0;i<rows.length;i++)
                {
                    String[] nameAndValue = rows[i].split("::::");
                    String scriptVar = nameAndValue[0];
                    String propertyValue = "";
                    // A row with no "::::" stores an empty value. A value that itself contains
                    // "::::" splits into more than two parts and is also stored as "".
                    if(nameAndValue.length==2)
                    {
                        propertyValue=nameAndValue[1];
                    }
                    properties.setProperty(scriptVar,propertyValue);
                }

                // The whole property file is rewritten as UTF-8 with no header comment, so any
                // other content in it is lost.
                try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(propertyFile), "UTF8"))
                {
                    properties.store(osw, null);
                }

                // The reply carries a freshly built example selector, so its embedded editors show
                // the values just saved.
                return RESPONSE_OK + ":" + Html.rendern(getExampleSongDataList());
            }
            return RESPONSE_ERROR + ":" + "Invalid Data:"+fileAndData.length;
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" +"Invalid Mask";
        }
    }


    /**
     * The class passed in must be an enum whose constants are ScripterFieldName values, because
     * the constants are cast to that array type.
     */
    private ContainerTag readExampleSongDataSongFields(SortedProperties properties, Class scripterFieldName, String tabId, String tooltip)
    {
        ContainerTag tbody = tbody();

        ScripterFieldName[] values = (ScripterFieldName[]) scripterFieldName.getEnumConstants();
        // Fields are sorted with the comparator from AbstractMaskDialog, which sets the order of
        // the rows.
        Arrays.sort(values, new AbstractMaskDialog.ScripterFieldNameComparator());
        for (ScripterFieldName fieldName : values)
        {
            // Fields without a script variable get no row, because there would be no property key
            // to read or save.
            if (fieldName.getScriptVar() != null)
            {
                // A key missing from the file shows as an empty input rather than the text "null".
                String value = Strings.nullToEmpty(properties.getProperty(fieldName.getScriptVar()));
                Tag input = input()
                        .withName(fieldName.getScriptVar())
                        .withId(fieldName.getScriptVar())
                        .withValue(value)
                        .withType(Html.TEXT)
                        .withStyle("width:100%")
                        .withClasses(new String[]{SONGDATA_CLASS_NAME});

                // The label reads "Name (var)", and the input's name and id are the script
                // variable, which is also the property key saveExampleSongData writes.
                tbody.with(
                        tr(
                                td(String.format("%s (%s)",fieldName.getName(),fieldName.getScriptVar())).attr(Html.READONLY,Html.READONLY).withClasses(new String[]{BSPadding.pad(0)}),
                                td(input).withClasses(new String[]{BSPadding.pad(0)})
                        )
                );
            }
        }

        ContainerTag table = BSTable.getTable(true, true);
        table.with(
                thead(
                        tr(
                                th(TextLabel.AUDIOTAGNAME_FIELDNAME.getMsg()),
                                th(TextLabel.REPORT_VALUE.getMsg())
                        )
                )
        );
        table.with(tbody);

        //Tab Container
        ContainerTag tabContent = div(
                div(
                        label(tooltip)
                                .attr(Html.FOR, "edit_example")
                                .withId("edit_examplelabel"),
                        table
                ).withClasses(BSMargin.margin(3)),
                div().withId("editModalExampleAlerts")
        ).withClass(BSPadding.pad("t", 2));
        // Only the song panel is rendered visible and active, matching the active song tab button
        // built in readExampleSongDataPropertiesFile.
        tabContent.withRole("tabpanel")
                .withId(tabId)
                .withClasses(SONG_TAB.equals(tabId) ? new String[]{"tab-pane", "fade", "show", "active"} : new String[]{"tab-pane", "fade"});

        return tabContent;
    }

    /**
     * If loading the file fails, the tabs are never added, and the method returns the rendered
     * empty div instead of throwing.
     */
    private String readExampleSongDataPropertiesFile(Path propertyFile)
    {
        ContainerTag div = div();
        try
        {
            SortedProperties properties = new SortedProperties();
            try (InputStreamReader isr = new InputStreamReader(new FileInputStream(propertyFile.toFile()), "UTF8"))
            {
                properties.load(isr);
            }

            //Tabs for Song or Musicbrainz or Discogs
            ContainerTag tabs = ul(
                    li(
                            button(TextLabel.SCRIPTER_SCRIPT_FIELDS.getMsg())
                                    .withClasses(new String[]{"nav-link", "active"})
                                    .attr(BSData.bsDataToggle(), BSData.bsTab())
                                    .attr(BSData.bsDataTarget(), "#" +  SONG_TAB)
                                    .withId("song_tab")
                    ).withClasses(new String[]{"nav-item"}).withRole("presentation"),
                    li(
                            button(TextLabel.SCRIPTER_MUSICBRAINZ_SCRIPT_FIELDS.getMsg())
                                    .withClasses(new String[]{"nav-link"})
                                    .attr(BSData.bsDataToggle(), BSData.bsTab())
                                    .attr(BSData.bsDataTarget(), "#" +  MUSICBRAINZ_TAB)
                                    .withId("musicbrainz_tab")
                    ).withClasses(new String[]{"nav-item"}).withRole("presentation"),
                    li(
                            button(TextLabel.SCRIPTER_DISCOGS_SCRIPT_FIELDS.getMsg())
                                    .withClasses(new String[]{"nav-link"})
                                    .attr(BSData.bsDataToggle(), BSData.bsTab())
                                    .attr(BSData.bsDataTarget(), "#" +  DISCOGS_TAB)
                                    .withId("discogs_tab")
                    ).withClasses(new String[]{"nav-item"}).withRole("presentation")
            ).withClasses(new String[]{"nav", "nav-tabs"}).withRole("tablist").withId("fieldsTab");

            //Tabs for Song, Musicbrainz, Discogs
            ContainerTag tabContent = div().withClasses(new String[]{"tab-content"}).withId("tabContent");
            div.with(tabs);
            // All three tabs read from the same loaded properties, so one example file holds the
            // keys for song, MusicBrainz and Discogs fields together.
            tabContent.with(readExampleSongDataSongFields(properties,SongFieldName.class, SONG_TAB, InfoMessage.MSG_EXAMPLE_SONG_DATA_TOOLTIP.getMsg()));
            tabContent.with(readExampleSongDataSongFields(properties,MusicBrainzFieldName.class,  MUSICBRAINZ_TAB,InfoMessage.MSG_EXAMPLE_SONG_MUSICBRAINZ_TOOLTIP.getMsg()+" "+InfoMessage.MSG_EXAMPLE_SONG_DATA_TOOLTIP.getMsg()));
            tabContent.with(readExampleSongDataSongFields(properties,DiscogsFieldName.class, DISCOGS_TAB,InfoMessage.MSG_EXAMPLE_SONG_DISCOGS_TOOLTIP.getMsg()+" "+InfoMessage.MSG_EXAMPLE_SONG_DATA_TOOLTIP.getMsg()));
            div.with(tabContent);
        }
        catch(IOException ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
        return Html.rendern(div);
    }

    public ContainerTag getExampleSongDataList()
    {
        ContainerTag select = select();
        select.withClasses(new String[]{BSForm.BS_FORM_CONTROL,BSForm.BS_FORM_SELECT,"w-50"});

        // Each example file becomes one option, with its file name as the visible text.
        Map<Path, ScripterExampleContainer> map = FilenameMaskHelper.setupExamples();
        for(Map.Entry<Path,ScripterExampleContainer> next:map.entrySet())
        {
            Tag option = option().withText(next.getKey().getFileName().toString());
            // The option value is the full rendered HTML of that file's field editor, so every
            // example's editor is carried inside the select itself.
            option.withValue(readExampleSongDataPropertiesFile(next.getKey()));
            select.with(option);
        }
        return select;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Path.startsWith
     * compares whole name elements, so a sibling folder whose name merely begins with the folder's
     * name does not pass.
     */
    private static File requireInFolder(File folder, File file) throws IOException
    {
        if (!file.getCanonicalFile().toPath().startsWith(folder.getCanonicalFile().toPath()))
        {
            throw new IOException("File is not within folder:" + file.getName());
        }
        return file;
    }

    public String getPropertyFileContents(Request request, Response response)
    {
        try
        {
            // The body is taken as a file name inside the preferences folder, and the contents are
            // returned raw, without an ok prefix.
            String filename = request.body();
            File file = requireInFolder(new File(Platform.getPlatformPreferencesFolder(), ""), new File(Platform.getPlatformPreferencesFolder(),filename));
            return Files.readString(file.toPath());
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }
    }

    public String getLogFileContents(Request request, Response response)
    {
        try
        {
            // Works like getPropertyFileContents but is confined to the platform log folder.
            String filename = request.body();
            File file = requireInFolder(new File(Platform.getPlatformLogFolder(), ""), new File(Platform.getPlatformLogFolder(),filename));
            return Files.readString(file.toPath());
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }
    }

    public String savePropertyFileContents(Request request, Response response)
    {
        try
        {
            String body = request.body();
            // The file name is the text before the first colon, so it cannot contain one.
            // Everything after that colon, other colons included, becomes the new file contents.
            String filename = body.substring(0,body.indexOf(':'));
            String newContents = body.substring(body.indexOf(':')+1);
            File file = requireInFolder(new File(Platform.getPlatformPreferencesFolder(), ""), new File(Platform.getPlatformPreferencesFolder(),filename));
            // The contents are written as UTF-8 and replace the existing file entirely.
            Files.write(file.toPath(),newContents.getBytes(StandardCharsets.UTF_8));
            return RESPONSE_OK + ":" ;
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }
    }

    /**
     * Removes the named script from the scripter preferences
     */
    public String deleteScript(Request request,Response response)
    {
        MainWindow.logger.severe("deleteScript:"+request.body());
        boolean isMatched = false;
        try
        {
            // The whole body is the script name. Unlike deleteMask, no profile check is made
            // before the script is removed.
            String scriptName = request.body();


            Set<Script> scripts = new TreeSet<Script>();
            int count = 0;

            // Scripts are read by index from 0 until getScripts returns null, and the index
            // advances past skipped entries so the loop always moves on.
            while (true)
            {
                String path = ScripterPreferences.getInstance().getScripts(count);

                //No more
                if (path == null)
                {
                    break;
                }
                Script script = new Script(path);
                if(script.getName().equals(scriptName))
                {
                    //don't copy this one
                    isMatched = true;
                    count++;
                    continue;
                }
                else
                {
                    // Kept scripts go into a TreeSet, so replaceScripts receives them in sorted
                    // order, and scripts that compare equal are kept once.
                    scripts.add(script);
                    count++;
                }
            }

            //Now replace scripts with update list of scripts
            ScripterPreferences.getInstance().replaceScripts(scripts);
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }

        if(isMatched)
        {
            return RESPONSE_OK;
        }
        return RESPONSE_ERROR + ":" + InfoMessage.MSG_CODE_CANNOT_DELETE.getMsg();
    }


    /**
     * Adds a new script if it is valid and its name is not already used
     */
    public String addScript(Request request,Response response)
    {
        MainWindow.logger.severe("addScript:"+request.body());
        boolean isDuplicate = false;

        try
        {
            String scriptNameAndScript = request.body();

            // The body holds the name and the script together, in the single text form that Script
            // parses.
            Script newScript =  new Script(scriptNameAndScript);

            //Blank names and scripts are not allowed
            if(newScript.getName().isEmpty())
            {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_CODE_NAME_BLANK.getMsg();
            }
            if((newScript.getMask().isEmpty()) || (newScript.getMask().equals("\n")))
            {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_SCRIPTER_BLANK.getMsg();
            }

            //Validate against example data
            String result = verifyScriptAgainstExampleData(request,newScript.getMask());
            // A script error in any example rejects the script, and only the generic error label
            // is returned, not the preview table.
            if(result.startsWith(RESPONSE_ERROR))
            {
                return RESPONSE_ERROR + ":" + TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg();
            }

            //Check if script exists
            Set<Script> scripts = new TreeSet<Script>();
            int count = 0;
            // The scan stops at the first script with the same name. The partly built set is then
            // discarded, because the write below runs only when no duplicate was found.
            while (true)
            {
                String path = ScripterPreferences.getInstance().getScripts(count);

                //No more finished
                if (path == null)
                {
                    break;
                }
                Script script= new Script(path);
                if(script.getName().equals(newScript.getName()))
                {
                    //Already exists
                    isDuplicate = true;
                    MainWindow.logger.severe("Script with this name already exists:"+newScript.getName());
                    break;
                }
                else
                {
                    scripts.add(script);
                    count++;
                }
            }

            //Add script to list
            if(!isDuplicate)
            {
                scripts.add(newScript);
                ScripterPreferences.getInstance().replaceScripts(scripts);
            }
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }

        if(isDuplicate)
        {
            return RESPONSE_ERROR + ":" + InfoMessage.MSG_CODE_NAME_DUPLICATE.getMsg();
        }
        return RESPONSE_OK;
    }


    /**
     * Replaces the script with the old name given before the first colon of the body
     */
    public String editScript(Request request,Response response)
    {
        MainWindow.logger.severe("editScript:"+request.body());

        try
        {
            // The old name comes before the first colon, and the new name and script follow it. A
            // body without a colon throws and becomes an error reply.
            String oldScriptName = request.body().substring(0,request.body().indexOf(':'));
            String scriptNameAndScript = request.body().substring(request.body().indexOf(':')+1);

            Script newScript =  new Script(scriptNameAndScript);

            //Blank names and scripts are not allowed
            if(newScript.getName().isEmpty())
            {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_CODE_NAME_BLANK.getMsg();
            }


            if((newScript.getMask().isEmpty()) || (newScript.getMask().equals("\n")))
            {
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_SCRIPTER_BLANK.getMsg();
            }

            //Validate against example data
            String result = verifyScriptAgainstExampleData(request,newScript.getMask());
            if(result.startsWith(RESPONSE_ERROR))
            {
                return RESPONSE_ERROR + ":" + TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg();
            }

            //Check for duplicates on name, if name has changed only
            if(!newScript.getName().equals(oldScriptName))
            {
                int count = 0;
                while (true)
                {
                    String path = ScripterPreferences.getInstance().getScripts(count);

                    //No more finished
                    if (path == null)
                    {
                        break;
                    }
                    Script script = new Script(path);
                    // Any other stored script with the new name stops the edit before anything is
                    // written.
                    if (script.getName().equals(newScript.getName()))
                    {
                        //Already exists
                        return RESPONSE_ERROR + ":" + InfoMessage.MSG_CODE_NAME_DUPLICATE.getMsg();
                    }
                    else
                    {
                        count++;
                    }
                }
            }

            //Update the script with the old name
            Set<Script> scripts = new TreeSet<Script>();
            int count=0;
            while(true)
            {
                String path = ScripterPreferences.getInstance().getScripts(count);

                //No more
                if(path == null)
                {
                    break;
                }

                Script script= new Script(path);

                // The matching script takes the new name and body. Others are copied unchanged,
                // and the whole set is written back in sorted order.
                if(script.getName().equals(oldScriptName))
                {
                    script.setName(newScript.getName());
                    script.setMask(newScript.getMask());
                }
                scripts.add(script);

                count++;
            }

            //Now replace scripts with update list of scripts
            ScripterPreferences.getInstance().replaceScripts(scripts);
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }

        return RESPONSE_OK;
    }

}
