/*
 * Controller for the Bandcamp task, kept as one lazily created instance. saveOptions copies the
 * preview choice and the matching, artwork, genre, format and save settings from the request into
 * user options, then saves the preferences. The options page comes from BandcampPage.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.BandcampTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.callback.UserInput;
import com.bravaza.songkong.server.page.BandcampPage;
import com.bravaza.songkong.ui.MainWindow;

import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;

import spark.Request;

public class ServerBandcamp extends AbstractServerModifySongs
{
    private static ServerBandcamp instance;

    protected ServerBandcamp()
    {
        super();
        // The task detail is set after super() so that the inherited task logic uses the Bandcamp
        // detail.
        taskDetail = new BandcampTaskDetail();
    }

    public static ServerBandcamp getInstanceOf()
    {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if(instance==null)
        {
            instance = new ServerBandcamp();
        }
        return instance;
    }

    @Override
    protected void saveOptions(Request req)
    {
        // There is no exception handling here, so a failure in any setter skips the final save and
        // passes to the caller.
        UserPreferences up = UserPreferences.getInstance();
        savePreviewOption(req);
        setBasicOptions(req, up);
        setArtworkOptions(req, up);
        setGenreOptions(req, up);
        setFormatOptions(req, up);
        setSaveOptions(req, up);
        up.saveSettingsAndIgnoreException();
    }

    private void setBasicOptions(Request req, UserPreferences up)
    {
        UserOption.COMBO_ACTION_IF_ALREADY_MATCHED.getUserPref().setValue(req);
        UserOption.IS_IGNORE_MUSICBRAINZ_OR_DISCOGS_MATCHED.getUserPref().setValue(req);
    }

    private void setArtworkOptions(Request req, UserPreferences up)
    {
        UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().setValue(req);

        // Artwork sizes and save choices are read only when front cover finding is on, tested
        // after it was updated from this request; otherwise their earlier values stay.
        if ((boolean) UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue())
        {
            UserOption.ARTWORK_MAX_SIZE.getUserPref().setValue(req);
            UserOption.ARTWORK_MIN_SIZE.getUserPref().setValue(req);
            UserOption.COMBO_SAVE_ARTWORK_EMBED.getUserPref().setValue(req);
            UserOption.COMBO_SAVE_ARTWORK_FS.getUserPref().setValue(req);
            // The filename is read only when saving artwork to the filesystem is not set to NO,
            // comparing the stored int with that option's ordinal.
            if ((int) UserOption.COMBO_SAVE_ARTWORK_FS.getUserPref().getValue() != SaveArtworkToFilesystemOptions.NO.ordinal())
            {
                String saveArtworkFilename = UserInput.getTextValue(req, UserOption.SAVE_ARTWORK_FILENAME);
                // A missing or empty filename keeps the stored name, so this form cannot set it to
                // empty.
                if (!Strings.isNullOrEmpty(saveArtworkFilename))
                {
                    UserOption.SAVE_ARTWORK_FILENAME.getUserPref().setValue(saveArtworkFilename);
                }
            }
        }
    }

    private void setGenreOptions(Request req, UserPreferences up)
    {
        UserOption.COMBO_GENRE.getUserPref().setValue(req);
        UserOption.GENRE_MAX.getUserPref().setValue(req);
    }

    protected void setFormatOptions(Request req, UserPreferences up)
    {
        // Both field lists come from parameters named after the preference plus "Hidden".
        UserOption.NEVER_MODIFY.getUserPref().setValue(req.queryParams(UserOption.NEVER_MODIFY.getUserPref().getPreferencesName() + "Hidden"));
        UserOption.MODIFY_IF_EMPTY.getUserPref().setValue(req.queryParams(UserOption.MODIFY_IF_EMPTY.getUserPref().getPreferencesName() + "Hidden"));

        UserOption.IS_ADD_HD_TO_RELEASE_TITLE.getUserPref().setValue(req);
        UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS.getUserPref().setValue(req);
        UserOption.IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE.getUserPref().setValue(req);
    }

    private void setSaveOptions(Request req, UserPreferences up)
    {
        UserOption.COMBO_NUMBER_PADDING.getUserPref().setValue(req);
        UserOption.IS_SAVE_GENRE_AS_TEXT.getUserPref().setValue(req);
        UserOption.IS_SAVE_ITUNES.getUserPref().setValue(req);
        UserOption.IS_RESCAN_MINIMSERVER.getUserPref().setValue(req);
        UserOption.IS_FORCE_SAVE.getUserPref().setValue(req);

        // Read from the "Hidden" parameter, like the other list options.
        UserOption.ADD_ROLE_TO_INVOLVED_PEOPLE.getUserPref().setValue(req.queryParams(UserOption.ADD_ROLE_TO_INVOLVED_PEOPLE.getUserPref().getPreferencesName() + "Hidden"));
    }

    @Override
    public String getOptionsPage(List<Path> currentPaths)
    {
        // A failure while building the page is logged and then rethrown, so the caller still sees
        // it.
        try
        {
            return new BandcampPage(currentPaths).createPage(null, null, null, null);
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            throw ex;
        }
    }
}
