/*
 * Handles the song-fixing task's options form and serves audio files for playback. saveOptions
 * works through the form one group at a time: basic, matching, artwork, artist artwork, genre, the
 * three format groups, classical and save options. Each group writes its values into the user
 * preferences, and all of them are persisted in one final call. The license type can override form
 * values, and several groups read their sub-options only when a toggle saved just before is on.
 * playUrl returns a file's bytes only if the file exists and isSongInDatabase finds it among the
 * loaded songs; the content type is chosen from the file suffix.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.schema.MediaFormat;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.FixSongsTaskDetail;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.callback.UserInput;
import com.bravaza.songkong.server.page.FixSongsPage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.hibernate.Session;
import spark.Request;
import spark.Response;

/**
 * Server Fix Songs Callback
 */
public class ServerFixSongs extends AbstractServerModifySongs
{
    /**
     * The single shared instance, created on the first call to getInstanceOf.
     */
    private static ServerFixSongs instance = null;

    protected ServerFixSongs()
    {
        // Sets the inherited taskDetail field once for the singleton.
        taskDetail = new FixSongsTaskDetail();
    }

    /**
     * @return singleton instance
     */
    public static ServerFixSongs getInstanceOf()
    {
        if (instance == null)
        {
            // Created lazily; every later call returns this same object.
            instance = new ServerFixSongs();
        }
        return instance;
    }

    /**
     * Save the users page inputw
     * <p>
     * @param req from webpage
     */
    @Override
    protected void saveOptions(Request req)
    {

        UserPreferences up = UserPreferences.getInstance();

        // The preview option is saved first, and setBasicOptions then writes IS_PREVIEW itself, so
        // its license rule decides the value that is finally stored.
        savePreviewOption(req);
        setBasicOptions(req, up);
        setMatchOptions(req, up);
        setArtworkOptions(req, up);
        setArtistArtworkOptions(req, up);
        setGenreOptions(req, up);
        setFormatOptions(req, up);
        setArtistFormatOptions(req, up);
        setAlbumFormatOptions(req, up);
        setClassicalOptions(req, up);
        setSaveOptions(req, up);
        // Persisting once at the end stores the results of every group together.
        up.saveSettingsAndIgnoreException();
    }

    /**
     * Save basic options
     * <p>
     * @param req from webpage
     * @param up userpreferences
     */
    private void setBasicOptions(Request req, UserPreferences up)
    {
        // Lite, reverted and Melco Lite licenses always have preview set to true whatever the form
        // says, so these users cannot turn preview off from this page.
        if(LicenseType.isLite() || LicenseType.isLicenseReverted() || LicenseType.isMelcoLite())
        {
            UserOption.IS_PREVIEW.getUserPref().setValue(true);
        }
        else
        {
            UserOption.IS_PREVIEW.getUserPref().setValue(req);
        }
        UserOption.IS_IGNORE_PREVIOUSLY_CHECKED_FILES.getUserPref().setValue(req);
        UserOption.COMBO_ACTION_IF_ALREADY_MATCHED.getUserPref().setValue(req);
        UserOption.IS_MODIFY_ARTWORK.getUserPref().setValue(req);
        // On a Standard license, BPM modification is always stored as off, whatever the form says.
        if(LicenseType.isStandard())
        {
            UserOption.IS_MODIFY_BPM.getUserPref().setValue(false);
        }
        else
        {
            UserOption.IS_MODIFY_BPM.getUserPref().setValue(req);
        }
        UserOption.IS_MODIFY_GENRES.getUserPref().setValue(req);
        UserOption.IS_MATCH_BY_FOLDER_ONLY.getUserPref().setValue(req);
        UserOption.IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY.getUserPref().setValue(req);
    }

    /**
     * Set Match Options
     *
     * @param req
     * @param up
     */
    private void setMatchOptions(Request req, UserPreferences up)
    {
        // The stored country list changes only when the select is enabled. In that case the chosen
        // values are stored in request order, and if none are chosen an empty list is stored,
        // which clears the previous choice.
        if (UserInput.isEnabled(req, "preferred_countries_select") )
        {
            String[] prefCountries = req.queryParamsValues("preferred_countries_select");
            if(prefCountries!=null && prefCountries.length>0)
            {
                up.setPreferredCountries(Arrays.asList(prefCountries));
            }
            else
            {
                up.setPreferredCountries(new ArrayList<String>());
            }
        }
        UserOption.IS_CREATE_FINGERPRINTS.getUserPref().setValue(req);
        UserOption.IS_SEARCH_MUSICBRAINZ.getUserPref().setValue(req);
        UserOption.IS_USE_DISCOGS.getUserPref().setValue(req);
        UserOption.IS_SEARCH_DISCOGS.getUserPref().setValue(req);
        UserOption.IS_IGNORE_FOLDER_METADATA_SONG.getUserPref().setValue(req);
        UserOption.IS_NO_RANDOM_FOLDERS.getUserPref().setValue(req);

        // Builds a bitmask with one bit per ticked media checkbox. Each checkbox parameter is the
        // enum name in lower case, for example "cd" or "digital_media". If only CD and VINYL were
        // ticked and their bit numbers were 0 and 1, the mask would be 3. If nothing is ticked, 0
        // is stored.
        BigInteger mediaFormat = BigInteger.valueOf(0);
        if (UserInput.isEnabled(req, MediaFormat.CD.name().toLowerCase()))
        {
            mediaFormat = mediaFormat.setBit(MediaFormat.CD.getBitNo());
        }
        if (UserInput.isEnabled(req, MediaFormat.VINYL.name().toLowerCase()))
        {
            mediaFormat = mediaFormat.setBit(MediaFormat.VINYL.getBitNo());
        }
        if (UserInput.isEnabled(req, MediaFormat.CASSETTE.name().toLowerCase()))
        {
            mediaFormat = mediaFormat.setBit(MediaFormat.CASSETTE.getBitNo());
        }
        if (UserInput.isEnabled(req, MediaFormat.DIGITAL_MEDIA.name().toLowerCase()))
        {
            mediaFormat = mediaFormat.setBit(MediaFormat.DIGITAL_MEDIA.getBitNo());
        }
        // The mask is stored as an int taken from intValue.
        UserOption.PREFERRED_MEDIA.getUserPref().setValue(mediaFormat.intValue());
        UserOption.COMBO_PREFERRED_RELEASE_DATE_TYPE.getUserPref().setValue(req);
    }

    /**
     * Set Artwork Options
     *
     * @param req
     * @param up
     */
    private void setArtworkOptions(Request req, UserPreferences up)
    {
        UserOption.ARTWORK_MAX_SIZE.getUserPref().setValue(req);
        UserOption.ARTWORK_MIN_SIZE.getUserPref().setValue(req);
        UserOption.ARTWORK_IMAGE_FORMAT.getUserPref().setValue(req);
        UserOption.ARTWORK_MAX_FILE_SIZE.getUserPref().setValue(req);
        UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().setValue(req);
        // This reads back the value stored on the line above. The embed and filesystem choices are
        // read only when front cover search is on; otherwise their previous values are kept.
        if((Boolean)UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue())
        {
            UserOption.COMBO_SAVE_ARTWORK_EMBED.getUserPref().setValue(req);
            UserOption.COMBO_SAVE_ARTWORK_FS.getUserPref().setValue(req);
            // The filename is read only when artwork is actually saved to the filesystem. Empty or
            // missing text keeps the previously stored filename.
            if(((int)UserOption.COMBO_SAVE_ARTWORK_FS.getUserPref().getValue())!=SaveArtworkToFilesystemOptions.NO.ordinal())
            {
               String saveArtworkFilename = UserInput.getTextValue(req, UserOption.SAVE_ARTWORK_FILENAME);
               if (!Strings.isNullOrEmpty(saveArtworkFilename))
               {
                   UserOption.SAVE_ARTWORK_FILENAME.getUserPref().setValue(saveArtworkFilename);
               }
           }
        }
        UserOption.IS_FIND_BACK_COVER_ART.getUserPref().setValue(req);
        if((Boolean)UserOption.IS_FIND_BACK_COVER_ART.getUserPref().getValue())
        {
            UserOption.COMBO_SAVE_BACK_COVER_EMBED.getUserPref().setValue(req);
            UserOption.COMBO_SAVE_BACK_COVER_FS.getUserPref().setValue(req);
            // Unlike the front cover, the back cover also requires the filename field itself to be
            // enabled before the filename is read.
            if(UserInput.isEnabled(req,UserOption.SAVE_BACK_COVER_FILENAME) && ((int)UserOption.COMBO_SAVE_BACK_COVER_FS.getUserPref().getValue())!=SaveArtworkToFilesystemOptions.NO.ordinal())
            {
                String saveArtworkFilename = UserInput.getTextValue(req, UserOption.SAVE_BACK_COVER_FILENAME);
                if (!Strings.isNullOrEmpty(saveArtworkFilename))
                {
                    UserOption.SAVE_BACK_COVER_FILENAME.getUserPref().setValue(saveArtworkFilename);
                }
            }
        }
    }

    /**
     * Set Artist Artwork Options
     *
     * @param req
     * @param up
     */
    private void setArtistArtworkOptions(Request req, UserPreferences up)
    {
        //If Standard then atist artwork cannot be enabled
        if(LicenseType.isStandard())
        {
            UserOption.IS_ADD_ARTIST_ARTWORK.getUserPref().setValue(false);
        }
        else
        {
            UserOption.IS_ADD_ARTIST_ARTWORK.getUserPref().setValue(req);
        }

        // This tests the value just stored, after the license rule has run, so on a Standard
        // license none of the artist artwork sub-options are ever updated.
        if((Boolean)UserOption.IS_ADD_ARTIST_ARTWORK.getUserPref().getValue())
        {
            UserOption.ARTIST_ARTWORK_MAX_SIZE.getUserPref().setValue(req);
            UserOption.ARTIST_ARTWORK_MIN_SIZE.getUserPref().setValue(req);
            UserOption.COMBO_SAVE_ARTIST_ARTWORK_FS.getUserPref().setValue(req);
            // The album artist filename follows the same rule as cover filenames: it is read only
            // if the field is enabled and the filesystem choice is not NO, and empty text keeps
            // the old value.
            if (UserInput.isEnabled(req, UserOption.SAVE_ALBUMARTIST_ARTWORK_FILENAME)
                && ((int)UserOption.COMBO_SAVE_ARTIST_ARTWORK_FS.getUserPref().getValue())!=SaveArtworkToFilesystemOptions.NO.ordinal() )
            {
                String saveAlbumArtistArtworkFilename = UserInput.getTextValue(req, UserOption.SAVE_ALBUMARTIST_ARTWORK_FILENAME);
                if (!Strings.isNullOrEmpty(saveAlbumArtistArtworkFilename))
                {
                    UserOption.SAVE_ALBUMARTIST_ARTWORK_FILENAME.getUserPref().setValue(saveAlbumArtistArtworkFilename);
                }
            }
            UserOption.IS_SAVE_ALL_ARTIST_ARTWORK.getUserPref().setValue(req);
            // The artwork type list is read from the parameter named after the preference plus
            // "Hidden".
            UserOption.ARTIST_ARTWORK_TYPE.getUserPref().setValue(req.queryParams(UserOption.ARTIST_ARTWORK_TYPE.getUserPref().getPreferencesName()+"Hidden"));
            // The destination folder is stored only when saving all artist artwork is on and the
            // folder text is non-empty.
            if ((Boolean)UserOption.IS_SAVE_ALL_ARTIST_ARTWORK.getUserPref().getValue())
            {
                String saveArtistArtworkFolder = UserInput.getTextValue(req, UserOption.SAVE_ALL_ARTIST_FOLDER);
                if(!Strings.isNullOrEmpty(saveArtistArtworkFolder))
                {
                    UserOption.SAVE_ALL_ARTIST_FOLDER.getUserPref().setValue(saveArtistArtworkFolder);
                }
            }

        }
    }

    /**
     * Set Genre Options
     *
     * @param req
     * @param up
     */
    private void setGenreOptions(Request req, UserPreferences up)
    {
        // Genre and grouping settings are taken from the form every time, with no license or
        // toggle checks.
        UserOption.COMBO_GENRE.getUserPref().setValue(req);
        UserOption.COMBO_GENRE_FROM.getUserPref().setValue(req);
        UserOption.GENRE_MAX.getUserPref().setValue(req);
        //Grouping
        UserOption.COMBO_GROUPING.getUserPref().setValue(req);
        UserOption.COMBO_GROUPING_FROM.getUserPref().setValue(req);
        UserOption.GROUPING_MAX.getUserPref().setValue(req);
        UserOption.IS_USE_GREYLIST.getUserPref().setValue(req);
    }


    /**
     * Set Common Format Options
     *
     * @param req
     * @param up
     */
    protected void setFormatOptions(Request req, UserPreferences up)
    {
        // This method is protected, unlike the other option groups, so a subclass can override it.
        UserOption.IS_MODIFY_METADATA_IF_SONG_ONLY.getUserPref().setValue(req);
        UserOption.IS_USE_RECORDING_TITLE.getUserPref().setValue(req);
        // Both field lists come from their "Hidden" request parameters, not from the preference
        // names themselves.
        UserOption.NEVER_MODIFY.getUserPref().setValue(req.queryParams(UserOption.NEVER_MODIFY.getUserPref().getPreferencesName()+"Hidden"));
        UserOption.MODIFY_IF_EMPTY.getUserPref().setValue(req.queryParams(UserOption.MODIFY_IF_EMPTY.getUserPref().getPreferencesName()+"Hidden"));
    }

    /**
     * Set Artist Format Options
     *
     * @param req
     * @param up
     */
    private void setArtistFormatOptions(Request req, UserPreferences up)
    {
        // Artist format settings are stored every time, with no gating.
        UserOption.IS_TRANSLATE_FOREIGN_ARTISTS.getUserPref().setValue(req);
        UserOption.IS_USE_ARTIST_NAME.getUserPref().setValue(req);
        UserOption.IS_USE_ARTIST_NAME_FROM_RECORDING.getUserPref().setValue(req);
        UserOption.IS_COMPLETE_ARTIST_METADATA.getUserPref().setValue(req);
        UserOption.COMBO_FEATURED_ARTIST.getUserPref().setValue(req);
        UserOption.COMBO_FEATURED_ALBUM_ARTIST.getUserPref().setValue(req);
        UserOption.MAX_ALBUM_ARTISTS.getUserPref().setValue(req);
    }

    /**
     * Set Album Format Options
     *
     * @param req
     * @param up
     */
    private void setAlbumFormatOptions(Request req, UserPreferences up)
    {
        // Album format settings are stored every time, with no gating.
        UserOption.IS_ADD_HD_TO_RELEASE_TITLE.getUserPref().setValue(req);
        UserOption.IS_USE_RELEASE_GROUP_TITLE.getUserPref().setValue(req);
        UserOption.IS_PUT_ORIGINAL_RELEASE_YEAR_INTO_YEAR.getUserPref().setValue(req);
        UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS.getUserPref().setValue(req);
        UserOption.IS_ADD_NON_ALBUM_RELEASE_TYPES_TO_TITLE.getUserPref().setValue(req);
        UserOption.IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE.getUserPref().setValue(req);
        UserOption.IS_SET_ROON_BOXSET.getUserPref().setValue(req);
        UserOption.COMBO_DISC_SUB_TITLE_IN_TITLE.getUserPref().setValue(req);
    }

    /**
     * Classical Tab
     * @param req
     * @param up
     */
    private void setClassicalOptions(Request req, UserPreferences up)
    {
        UserOption.COMBO_IDENTIFY_CLASSICAL.getUserPref().setValue(req);
        UserOption.IS_APPLY_CLASSICAL.getUserPref().setValue(req);
        // Classical sub-options are updated only while applying classical is on; otherwise they
        // keep their earlier values.
        if((Boolean)UserOption.IS_APPLY_CLASSICAL.getUserPref().getValue())
        {
            UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_ALBUM_TITLE.getUserPref().setValue(req);
            UserOption.IS_CLASSICAL_REMOVE_COMPOSER.getUserPref().setValue(req);
            UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_MINIM_WORK.getUserPref().setValue(req);
            UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_MINIM_GROUP.getUserPref().setValue(req);
            UserOption.IS_ALWAYS_USE_ARTIST_TYPE.getUserPref().setValue(req);
            UserOption.COMBO_CLASSICAL_MOVEMENT_TO_TITLE.getUserPref().setValue(req);
            UserOption.COMBO_CLASSICAL_WORK_TO_GROUP.getUserPref().setValue(req);
            UserOption.COMBO_CLASSICAL_SAVE_OPERA_FORMAT.getUserPref().setValue(req);
            UserOption.COMBO_CLASSICAL_ARTIST.getUserPref().setValue(req);
            UserOption.COMBO_CLASSICAL_MOVEMENT_TO_TITLE.getUserPref().setValue(req);
            UserOption.COMBO_CLASSICAL_WORK_TO_GROUP.getUserPref().setValue(req);
            // The classical field lists come from their "Hidden" parameters, as the non-classical
            // ones do.
            UserOption.CLASSICAL_NEVER_MODIFY.getUserPref().setValue(req.queryParams(UserOption.CLASSICAL_NEVER_MODIFY.getUserPref().getPreferencesName()+"Hidden"));
            UserOption.CLASSICAL_MODIFY_IF_EMPTY.getUserPref().setValue(req.queryParams(UserOption.CLASSICAL_MODIFY_IF_EMPTY.getUserPref().getPreferencesName()+"Hidden"));
        }
    }

    /**
     * Set Save Options
     *
     * @param req
     * @param up
     */
    private void setSaveOptions(Request req, UserPreferences up)
    {
        // Number padding, iTunes, MinimServer and force-save options are read directly from the
        // form.
        UserOption.COMBO_NUMBER_PADDING.getUserPref().setValue(req);
        UserOption.IS_SAVE_GENRE_AS_TEXT.getUserPref().setValue(req);
        UserOption.IS_SAVE_ITUNES.getUserPref().setValue(req);
        UserOption.IS_RESCAN_MINIMSERVER.getUserPref().setValue(req);
        UserOption.IS_FORCE_SAVE.getUserPref().setValue(req);
        // These three field lists come from their "Hidden" request parameters.
        UserOption.INCLUDE_RELATIONS_WITH_ATTR.getUserPref().setValue(req.queryParams(UserOption.INCLUDE_RELATIONS_WITH_ATTR.getUserPref().getPreferencesName()+"Hidden"));
        UserOption.ADD_ROLE_TO_INVOLVED_PEOPLE.getUserPref().setValue(req.queryParams(UserOption.ADD_ROLE_TO_INVOLVED_PEOPLE.getUserPref().getPreferencesName()+"Hidden"));
        UserOption.FIELDS_AS_MULTIVALUE.getUserPref().setValue(req.queryParams(UserOption.FIELDS_AS_MULTIVALUE.getUserPref().getPreferencesName()+"Hidden"));
    }

    /**
     *
     * Return the contents of the song loaded into the database named by the url parameter, setting the response type
     *
     * @param request
     * @return
     */
    public byte[] playUrl(Request request, Response response)
    {
        // The path comes from the "url" query parameter; if it is absent, the method returns null
        // before touching the response.
        String filename = request.queryParams("url");
        MainWindow.logger.severe("playMusic:" + filename);
        byte[] data;
        try
        {
            if (filename == null)
            {
                return null;
            }

            //Set the audio type
            AudioFormat af = AudioFormat.getFormatForSuffix(filename.substring(filename.lastIndexOf(".") + 1));
            // The suffix is the text after the last dot, so "/music/a.flac" gives "flac"; a name
            // with no dot passes the whole name. For a suffix that matches none of the five checks
            // below, the response type is left unset.
            if(af.isWavEncoder())
            {
                response.type("audio/wav");
            }
            else if(af.isMp3Encoder())
            {
                response.type("audio/mpeg");
            }
            else if(af.isFlacEncoder())
            {
                response.type("audio/flac");
            }
            else if(af.isOggEncoder())
            {
                response.type("audio/ogg");
            }
            else if(af.isMp4Encoder())
            {
                response.type("audio/mp4");
            }

            // The content type has already been set, so it stays on the response even when this
            // method returns null below.
            Path path = Paths.get(filename);
            // A file is served only if it exists on disk and is recorded in the song database; any
            // other path gets null.
            if (Files.exists(path) == false || isSongInDatabase(filename) == false)
            {
                return null;
            }
            // The whole file is read into memory and returned as a single array.
            data = Files.readAllBytes(path);
            MainWindow.logger.severe("playMusic:" + filename + ":" + data.length);
            return data;
        }
        catch (Exception ex)
        {
            // Any exception is logged and turned into a null result instead of being passed to the
            // caller.
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return null;
        }
    }

    /**
     * @return true if the file is a song loaded into the database
     */
    public static boolean isSongInDatabase(String filename)
    {
        // Declared outside the try block so the finally block can close whatever session
        // beginTransaction returned, even when the lookup throws.
        Session session = null;
        try
        {
            session = HibernateUtil.beginTransaction();
            // Returns true when the song cache finds a record number for this filename.
            return SongCache.findSongFileRecNoByFilename(session, filename) != null;
        }
        finally
        {
            HibernateUtil.closeSession(session);
        }
    }

    @Override
    public String getOptionsPage(List<Path> currentPaths)
    {
        try
        {
            return new FixSongsPage(currentPaths).createPage(null, null, null, null);
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            // A failure while building the page is logged with its stack trace and then rethrown.
            throw ex;
        }
    }
}
