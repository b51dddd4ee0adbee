/*
 * Handles the options form for the Naim import task, with one shared handler that holds a
 * NaimImportTaskDetail. saveOptions copies submitted request values into the shared UserOption
 * preferences in a fixed order: preview, basic, artwork, format, then save options. It writes the
 * settings once at the end, so any new setter must be called before
 * saveSettingsAndIgnoreException. getOptionsPage builds the options page for the chosen folders.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.NaimImportTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.callback.UserInput;
import com.bravaza.songkong.server.page.NaimImportPage;

import java.nio.file.Path;
import java.util.List;

public class ServerNaimImport extends AbstractServerModifySongs
{
    /**
     * Shared instance, created on the first call of getInstanceOf and returned by every later
     * call.
     */
    private static ServerNaimImport instance;

    protected ServerNaimImport()
    {
        // taskDetail is inherited, and setting it here ties this handler to the Naim import task.
        taskDetail = new NaimImportTaskDetail();
    }

    public static ServerNaimImport getInstanceOf()
    {
        if(instance==null)
        {
            instance = new ServerNaimImport();
        }
        return instance;
    }

    @Override
    protected void saveOptions(spark.Request req)
    {
        UserPreferences up = UserPreferences.getInstance();
        savePreviewOption(req);
        setBasicOptions(req, up);
        setArtworkOptions(req, up);
        setFormatOptions(req, up);
        setSaveOptions(req, up);
        // Persisting only after all setters have run means the stored settings reflect the whole
        // submitted form.
        up.saveSettingsAndIgnoreException();
    }

    private void setBasicOptions(spark.Request req, UserPreferences up)
    {
        //Modify Artwork
        UserOption.IS_MODIFY_ARTWORK.getUserPref().setValue(req);
    }

    /**
     * The find-artwork flag is stored first, and its new value decides whether the embed and
     * filesystem save choices are read from the request. When the flag is off, those choices keep
     * their earlier stored values.
     */
    private void setArtworkOptions(spark.Request req, UserPreferences up)
    {
        //Artwork maximum size
        UserOption.ARTWORK_MAX_SIZE.getUserPref().setValue(req);

        //Artwork minimum size
        UserOption.ARTWORK_MIN_SIZE.getUserPref().setValue(req);

        //Find Artwork
        UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().setValue(req);

        //Save artwork actions
        if((Boolean)UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue())
        {
            //Save Artwork into Embedded Tag
            UserOption.COMBO_SAVE_ARTWORK_EMBED.getUserPref().setValue(req);

            //Save Artwork to Filesystem
            UserOption.COMBO_SAVE_ARTWORK_FS.getUserPref().setValue(req);

            // The artwork filename is read only when the filesystem choice is not the ordinal of
            // NO. When NO is chosen, the previously stored filename is left as it was.
            if((Integer) UserOption.COMBO_SAVE_ARTWORK_FS.getUserPref().getValue() != SaveArtworkToFilesystemOptions.NO.ordinal()) {
                //Save artwork as filename
                String saveArtworkFilename = UserInput.getTextValue(req, UserOption.SAVE_ARTWORK_FILENAME);
                // A missing or empty filename keeps the stored filename instead of clearing it.
                if (!Strings.isNullOrEmpty(saveArtworkFilename)) {
                    UserOption.SAVE_ARTWORK_FILENAME.getUserPref().setValue(saveArtworkFilename);
                }
            }
        }
    }

    private void setFormatOptions(spark.Request req, UserPreferences up)
    {
        //Add HD to Release Title
        UserOption.IS_ADD_HD_TO_RELEASE_TITLE.getUserPref().setValue(req);

        //Save Year Only
        UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS.getUserPref().setValue(req);

        //Save Year Only
        UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS.getUserPref().setValue(req);

        //Add Non Album Release Types to Title
        UserOption.IS_ADD_NON_ALBUM_RELEASE_TYPES_TO_TITLE.getUserPref().setValue(req);


        // Multi-select field lists arrive in a companion parameter named after the preference plus
        // "Hidden". For example, a preference named X is read from XHidden, and that raw string is
        // stored.
        UserOption.NEVER_MODIFY.getUserPref().setValue(req.queryParams(UserOption.NEVER_MODIFY.getUserPref().getPreferencesName() + "Hidden"));
        UserOption.MODIFY_IF_EMPTY.getUserPref().setValue(req.queryParams(UserOption.MODIFY_IF_EMPTY.getUserPref().getPreferencesName() + "Hidden"));
    }

    private void setSaveOptions(spark.Request req, UserPreferences up)
    {
        //Number Padding
        UserOption.COMBO_NUMBER_PADDING.getUserPref().setValue(req);

        //Save genre as text
        UserOption.IS_SAVE_GENRE_AS_TEXT.getUserPref().setValue(req);

        //Save iTunes Info
        UserOption.IS_SAVE_ITUNES.getUserPref().setValue(req);

        //Rescan Minim Server
        UserOption.IS_RESCAN_MINIMSERVER.getUserPref().setValue(req);

        //Is Force Save
        UserOption.IS_FORCE_SAVE.getUserPref().setValue(req);

        //Fields as multivalue
        UserOption.FIELDS_AS_MULTIVALUE.getUserPref().setValue(req.queryParams(UserOption.FIELDS_AS_MULTIVALUE.getUserPref().getPreferencesName() + "Hidden"));
    }

    /**
     * Builds the options page for the selected folders and passes null for all four createPage
     * arguments.
     */
    public String getOptionsPage(List<Path> folder)
    {
        return new NaimImportPage(folder).createPage(null, null, null, null);
    }

}
