/*
 * Handles the server side of the match-to-one-album task. It copies the options form from a Spark
 * request into the shared UserPreferences and writes them to disk. It builds the file mapping for
 * the chosen folders, optionally replacing base folders sent by the page, answers progress polls
 * and routes the user from the results page to the edit or save step. It also renders an HTML card
 * that compares one candidate release with the user's files. The candidate list is read from
 * MatchAlbumController's static state, so the detail view only has data once a match run has
 * filled that list.
 */
package com.bravaza.songkong.server.callback.serverstartcontroller;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.schema.MediaFormat;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.DiscAndTrack;
import com.bravaza.songkong.analyse.general.ReleaseEventHelper;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.analyse.general.TrackHelper;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.analyse.musicbrainz.Genres;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.MatchAlbumController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MatchAlbumTaskDetail;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.GenreList;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.server.bootstrap.BSFlex;
import com.bravaza.songkong.server.bootstrap.BSMargin;
import com.bravaza.songkong.server.bootstrap.BSPadding;
import com.bravaza.songkong.server.bootstrap.BSTable;
import com.bravaza.songkong.server.bootstrap.BSText;
import com.bravaza.songkong.server.callback.UserInput;
import com.bravaza.songkong.server.page.MatchAlbumPage;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Html;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import j2html.TagCreator;
import j2html.tags.ContainerTag;
import j2html.tags.DomContent;
import j2html.utils.EscapeUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import spark.Request;
import spark.Response;

/**
 * Match To Album<p>
 *
 * Server side handling of the match album options, progress and release details
 *
 */
public class ServerMatchAlbum extends AbstractServerModifySongs
{
    /**
     * Request parameter that viewReleaseDetails reads to choose a candidate; its value must parse
     * as an integer index into MatchAlbumController.getMatchingReleases().
     */
    public static final String RELEASE_INDEX = "release_index";

    /**
     * Created lazily by getInstanceOf and then reused, so every caller shares the same taskDetail.
     */
    private static ServerMatchAlbum instance;

    protected ServerMatchAlbum()
    {
        // taskDetail is inherited; setting it here gives configureFileMapping the rule it passes
        // to configureBaseFolders.
        this.taskDetail = new MatchAlbumTaskDetail();
    }

    /**
     * Get the single instance of this class
     *
     * @return the instance
     */
    public static ServerMatchAlbum getInstanceOf()
    {
        // The instance is built on the first call, and later calls return that same object.
        if (instance==null)
        {
            instance = new ServerMatchAlbum();
        }
        return instance;
    }

    /**
     * Perform the saving of the options page to preferences
     *
     * @param req http request
     *
     */
    @Override
    protected void saveOptions(Request req)
    {
        UserPreferences up = UserPreferences.getInstance();

        // The preview option is read first, then each group copies its form fields into UserOption
        // preferences. Nothing reaches the file until every group has run, so an exception partway
        // leaves the saved file as it was, although the in-memory values may already have changed.
        savePreviewOption(req);
        setBasicOptions(req, up);
        setMatchOptions(req, up);
        setRenamingOptions(req, up);
        setArtworkOptions(req, up);
        setArtistArtworkOptions(req, up);
        setGenreOptions(req, up);
        setFormatOptions(req, up);
        setArtistFormatOptions(req, up);
        setAlbumFormatOptions(req, up);
        setClassicalOptions(req, up);
        setSaveOptions(req, up);

        //Write back to file
        up.saveSettingsAndIgnoreException();
    }

    private void setBasicOptions(Request req, UserPreferences up)
    {
        // The live MusicBrainz flag is only read from the form when an id was entered; with an
        // empty id the previously stored flag stays.
        UserOption.MUSICBRAINZ_OR_DISCOGS_ID.getUserPref().setValue(req);
        if(UserOption.MUSICBRAINZ_OR_DISCOGS_ID.getTextValue().length()>0)
        {
            UserOption.IS_FORCE_USE_LIVE_MUSICBRAINZ.getUserPref().setValue(req);
        }
        UserOption.IS_SKIP_EDIT.getUserPref().setValue(req);
        UserOption.IS_MODIFY_ARTWORK.getUserPref().setValue(req);
        // A standard licence forces BPM modification off whatever the form sent; other licences
        // take the form value.
        if(LicenseType.isStandard())
        {
            UserOption.IS_MODIFY_BPM.getUserPref().setValue(false);
        }
        else
        {
            UserOption.IS_MODIFY_BPM.getUserPref().setValue(req);
        }
        UserOption.IS_MODIFY_GENRES.getUserPref().setValue(req);
    }

    private void setMatchOptions(Request req, UserPreferences up)
    {
        // Countries are only touched when the select is enabled. An enabled select with nothing
        // chosen gives null or an empty array, and that stores an empty list, clearing earlier
        // choices.
        if (UserInput.isEnabled(req, "preferred_countries_select"))
        {
            String[] prefCountries  = req.queryParamsValues("preferred_countries_select");
            if (prefCountries!=null && prefCountries.length > 0)
            {
                up.setPreferredCountries(Arrays.asList(prefCountries));
            }
            else
            {
                up.setPreferredCountries(new ArrayList<String>());
            }
        }
        UserOption.IS_SEARCH_MUSICBRAINZ.getUserPref().setValue(req);
        UserOption.IS_USE_DISCOGS.getUserPref().setValue(req);
        UserOption.IS_SEARCH_DISCOGS.getUserPref().setValue(req);

        // Builds a bit mask with one bit set per ticked media format at that format's getBitNo.
        // For example, ticking two formats whose bit numbers are 0 and 2 stores 5, and ticking
        // none stores 0.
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
        // intValue keeps only the low 32 bits of the mask, so format bit numbers must stay within
        // an int for the stored value to be correct.
        UserOption.PREFERRED_MEDIA.getUserPref().setValue(mediaFormat.intValue());

        UserOption.COMBO_PREFERRED_RELEASE_DATE_TYPE.getUserPref().setValue(req);
    }

    private void setRenamingOptions(Request req, UserPreferences up)
    {
        UserOption.COMBO_RENAME_FILE.getUserPref().setValue(req);
        // Each mask is replaced only by non-empty text, so a blank field keeps the previously
        // stored mask.
        if (UserInput.isEnabled(req, UserOption.RENAME_MASK))
        {
            String renameMask = UserInput.getTextValue(req, UserOption.RENAME_MASK);
            if(!Strings.isNullOrEmpty(renameMask))
            {
                UserOption.RENAME_MASK.getUserPref().setValue(renameMask);
            }
        }
        if (UserInput.isEnabled(req, UserOption.COMPILATION_MASK))
        {
            String compMask = UserInput.getTextValue(req, UserOption.COMPILATION_MASK);
            if(!Strings.isNullOrEmpty(compMask))
            {
                UserOption.COMPILATION_MASK.getUserPref().setValue(compMask);
            }
        }
        UserOption.IS_FILENAME_AND_FOLDER_REPLACE_ASCII.getUserPref().setValue(req);
        UserOption.IS_FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY.getUserPref().setValue(req);
        UserOption.IS_MOVE_FOLDER.getUserPref().setValue(req);

        // When moving is on, a destination is required. A missing or empty folder turns moving
        // back off instead of storing a blank destination.
        if((Boolean)UserOption.IS_MOVE_FOLDER.getUserPref().getValue())
        {
            String moveFolder = UserInput.getTextValue(req, UserOption.MOVE_FOLDER);
            if (moveFolder != null && moveFolder.length() > 0)
            {
                UserOption.MOVE_FOLDER.getUserPref().setValue(moveFolder);
            }
            else
            {
                UserOption.IS_MOVE_FOLDER.getUserPref().setValue(false);
            }
        }
        UserOption.IS_MOVE_UNMATCHED_FOLDER.getUserPref().setValue(req);
        // Applies the same rule to the unmatched-files move: no folder text means the option is
        // switched off.
        if((Boolean)UserOption.IS_MOVE_UNMATCHED_FOLDER.getUserPref().getValue())
        {
            String moveUnmatchedFolder = UserInput.getTextValue(req, UserOption.MOVE_UNMATCHED_FOLDER);
            if (moveUnmatchedFolder != null && moveUnmatchedFolder.length() > 0)
            {
                UserOption.MOVE_UNMATCHED_FOLDER.getUserPref().setValue(moveUnmatchedFolder);
            }
            else
            {
                UserOption.IS_MOVE_UNMATCHED_FOLDER.getUserPref().setValue(false);
            }
        }
        UserOption.COMBO_MOVE_FOLDER_CONTENTS.getUserPref().setValue(req);

        // Both the Windows-compatible-names flag and the file length combo are only read when the
        // page marks those fields enabled, so otherwise the stored values stay.
        if (UserInput.isEnabled(req, UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES))
        {
            UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES.getUserPref().setValue(req);
        }
        UserOption.IS_SET_MAX_PATH_LENGTH.getUserPref().setValue(req);
        if (!(Boolean) UserOption.IS_SET_MAX_PATH_LENGTH.getUserPref().getValue())
        {
        }
        // The max path length is stored whenever the parameter is present, whatever
        // IS_SET_MAX_PATH_LENGTH was set to just above.
        String maxFilePath = UserInput.getTextValue(req, UserOption.MAX_PATH_LENGTH);
        if (maxFilePath != null)
        {
            UserOption.MAX_PATH_LENGTH.getUserPref().setValue(maxFilePath);
        }
        if (UserInput.isEnabled(req, UserOption.COMBO_WINDOWS_FILE_LENGTH))
        {
            UserOption.COMBO_WINDOWS_FILE_LENGTH.getUserPref().setValue(req);
        }
    }

    private void setArtworkOptions(Request req, UserPreferences up)
    {
        UserOption.ARTWORK_MAX_SIZE.getUserPref().setValue(req);
        UserOption.ARTWORK_MIN_SIZE.getUserPref().setValue(req);
        UserOption.ARTWORK_IMAGE_FORMAT.getUserPref().setValue(req);
        UserOption.ARTWORK_MAX_FILE_SIZE.getUserPref().setValue(req);

        UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().setValue(req);
        // The save choices are only read when front cover search is on; when it is off, the
        // earlier stored values are left untouched.
        if ((Boolean)UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue())
        {
            UserOption.COMBO_SAVE_ARTWORK_EMBED.getUserPref().setValue(req);
            UserOption.COMBO_SAVE_ARTWORK_FS.getUserPref().setValue(req);
            // The combo is stored as an ordinal, so it is compared against NO.ordinal(). A
            // filename is only needed when artwork is also written to the file system, and a blank
            // filename keeps the old one.
            if ((Integer) UserOption.COMBO_SAVE_ARTWORK_FS.getUserPref().getValue() != SaveArtworkToFilesystemOptions.NO.ordinal())
            {
                String saveArtworkFilename = UserInput.getTextValue(req, UserOption.SAVE_ARTWORK_FILENAME);
                if(!Strings.isNullOrEmpty(saveArtworkFilename))
                {
                    UserOption.SAVE_ARTWORK_FILENAME.getUserPref().setValue(saveArtworkFilename);
                }
            }
        }
        UserOption.IS_FIND_BACK_COVER_ART.getUserPref().setValue(req);
        if ((Boolean)UserOption.IS_FIND_BACK_COVER_ART.getUserPref().getValue())
        {
            UserOption.COMBO_SAVE_BACK_COVER_EMBED.getUserPref().setValue(req);
            UserOption.COMBO_SAVE_BACK_COVER_FS.getUserPref().setValue(req);
            // Back cover follows the same pattern but also needs the filename field to be enabled
            // before the filename is read.
            if (UserInput.isEnabled(req, UserOption.SAVE_BACK_COVER_FILENAME))
            {
                if ((Integer) UserOption.COMBO_SAVE_BACK_COVER_FS.getUserPref().getValue() != SaveArtworkToFilesystemOptions.NO.ordinal())
                {
                    String saveArtworkFilename = UserInput.getTextValue(req, UserOption.SAVE_BACK_COVER_FILENAME);
                    if(!Strings.isNullOrEmpty(saveArtworkFilename))
                    {
                        UserOption.SAVE_BACK_COVER_FILENAME.getUserPref().setValue(saveArtworkFilename);
                    }
                }
            }
        }
    }

    private void setArtistArtworkOptions(Request req, UserPreferences up)
    {
        // A standard licence forces artist artwork off. The check below reads the stored value, so
        // in that case none of the artist artwork settings are read.
        if(LicenseType.isStandard())
        {
            UserOption.IS_ADD_ARTIST_ARTWORK.getUserPref().setValue(false);
        }
        else
        {
            UserOption.IS_ADD_ARTIST_ARTWORK.getUserPref().setValue(req);
        }
        if((Boolean) UserOption.IS_ADD_ARTIST_ARTWORK.getUserPref().getValue())
        {
            UserOption.ARTIST_ARTWORK_MAX_SIZE.getUserPref().setValue(req);
            UserOption.ARTIST_ARTWORK_MIN_SIZE.getUserPref().setValue(req);
            UserOption.COMBO_SAVE_ARTIST_ARTWORK_FS.getUserPref().setValue(req);
            if (UserInput.isEnabled(req,UserOption.SAVE_ALBUMARTIST_ARTWORK_FILENAME))
            {
                if ((Integer) UserOption.COMBO_SAVE_ARTIST_ARTWORK_FS.getUserPref().getValue() != SaveArtworkToFilesystemOptions.NO.ordinal())
                {
                    String saveAlbumArtistArtworkFilename = UserInput.getTextValue(req, UserOption.SAVE_ALBUMARTIST_ARTWORK_FILENAME);
                    if(!Strings.isNullOrEmpty(saveAlbumArtistArtworkFilename))
                    {
                        UserOption.SAVE_ALBUMARTIST_ARTWORK_FILENAME.getUserPref().setValue(saveAlbumArtistArtworkFilename);
                    }
                }
            }
            UserOption.IS_SAVE_ALL_ARTIST_ARTWORK.getUserPref().setValue(req);
            // The artwork type is taken from the parameter named after the preference with
            // "Hidden" appended and is stored exactly as sent, null included when the parameter is
            // absent; NEVER_MODIFY, MODIFY_IF_EMPTY and the save lists are read the same way.
            UserOption.ARTIST_ARTWORK_TYPE.getUserPref().setValue(req.queryParams(UserOption.ARTIST_ARTWORK_TYPE.getUserPref().getPreferencesName()+ "Hidden"));
            if((Boolean) UserOption.IS_SAVE_ALL_ARTIST_ARTWORK.getUserPref().getValue())
            {
                String saveArtistArtworkFolder = UserInput.getTextValue(req, UserOption.SAVE_ALL_ARTIST_FOLDER);
                if(!Strings.isNullOrEmpty(saveArtistArtworkFolder))
                {
                    UserOption.SAVE_ALL_ARTIST_FOLDER.getUserPref().setValue(saveArtistArtworkFolder);
                }
            }
        }
    }

    private void setGenreOptions(Request req, UserPreferences up)
    {
        UserOption.COMBO_GENRE.getUserPref().setValue(req);
        UserOption.COMBO_GENRE_FROM.getUserPref().setValue(req);
        UserOption.GENRE_MAX.getUserPref().setValue(req);

        UserOption.COMBO_GROUPING.getUserPref().setValue(req);
        UserOption.COMBO_GROUPING_FROM.getUserPref().setValue(req);
        UserOption.GROUPING_MAX.getUserPref().setValue(req);

        // The grey list text is first written to the temporary genre file, and only then moved
        // over the real file. A failed write therefore leaves the real file as it was, and
        // GenreList.init reloads only after the replacement succeeds.
        if (UserInput.isEnabled(req, UserOption.GENRE_GREY_LIST))
        {
            //Save Greylist
            String genres = req.queryParams(UserOption.GENRE_GREY_LIST.getOption());
            try
            {
                Files.write(Genres.genreTmp, genres.getBytes(StandardCharsets.UTF_8));
                Files.move(Genres.genreTmp, Genres.genreFile, StandardCopyOption.REPLACE_EXISTING);
                GenreList.init();
            }
            catch (IOException ioe)
            {
                // An IOException is logged, and saveOptions still goes on to the remaining groups
                // and the final save.
                MainWindow.logger.log(Level.SEVERE,ioe.getMessage(), ioe);
            }

        }
    }

    private void setFormatOptions(Request req, UserPreferences up)
    {
        // Metadata-format flags are copied straight from the request with no conditions.
        UserOption.IS_MODIFY_METADATA_IF_SONG_ONLY.getUserPref().setValue(req);

        UserOption.IS_USE_RECORDING_TITLE.getUserPref().setValue(req);

        //Never Modify
        UserOption.NEVER_MODIFY.getUserPref().setValue(req.queryParams(UserOption.NEVER_MODIFY.getUserPref().getPreferencesName() + "Hidden"));

        //Modify If Empty
        UserOption.MODIFY_IF_EMPTY.getUserPref().setValue(req.queryParams(UserOption.MODIFY_IF_EMPTY.getUserPref().getPreferencesName() + "Hidden"));
    }

    private void setArtistFormatOptions(Request req, UserPreferences up)
    {
        // Each artist format setting is read unconditionally, so a field missing from the form is
        // handled by each preference's own setValue(req).
        UserOption.IS_TRANSLATE_FOREIGN_ARTISTS.getUserPref().setValue(req);
        UserOption.IS_USE_ARTIST_NAME.getUserPref().setValue(req);
        UserOption.IS_USE_ARTIST_NAME_FROM_RECORDING.getUserPref().setValue(req);
        UserOption.IS_COMPLETE_ARTIST_METADATA.getUserPref().setValue(req);
        UserOption.COMBO_FEATURED_ARTIST.getUserPref().setValue(req);
        UserOption.COMBO_FEATURED_ALBUM_ARTIST.getUserPref().setValue(req);
        UserOption.MAX_ALBUM_ARTISTS.getUserPref().setValue(req);
    }

    private void setAlbumFormatOptions(Request req, UserPreferences up)
    {
        // Album title and date settings are read unconditionally, like the artist settings above.
        UserOption.IS_ADD_HD_TO_RELEASE_TITLE.getUserPref().setValue(req);
        UserOption.IS_USE_RELEASE_GROUP_TITLE.getUserPref().setValue(req);
        UserOption.IS_PUT_ORIGINAL_RELEASE_YEAR_INTO_YEAR.getUserPref().setValue(req);
        UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS.getUserPref().setValue(req);
        UserOption.IS_ADD_NON_ALBUM_RELEASE_TYPES_TO_TITLE.getUserPref().setValue(req);
        UserOption.IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE.getUserPref().setValue(req);

        UserOption.IS_SET_ROON_BOXSET.getUserPref().setValue(req);

        UserOption.COMBO_DISC_SUB_TITLE_IN_TITLE.getUserPref().setValue(req);
    }

    private void setClassicalOptions(Request req, UserPreferences up)
    {
        UserOption.COMBO_IDENTIFY_CLASSICAL.getUserPref().setValue(req);
        UserOption.IS_APPLY_CLASSICAL.getUserPref().setValue(req);
        // The classical sub-options, including the classical never-modify and modify-if-empty
        // lists, are only read when classical handling is applied; otherwise their stored values
        // remain.
        if((Boolean) UserOption.IS_APPLY_CLASSICAL.getUserPref().getValue())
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

            //Never Modify
            UserOption.CLASSICAL_NEVER_MODIFY.getUserPref().setValue(req.queryParams(UserOption.CLASSICAL_NEVER_MODIFY.getUserPref().getPreferencesName() + "Hidden"));

            //Modify If Empty
            UserOption.CLASSICAL_MODIFY_IF_EMPTY.getUserPref().setValue(req.queryParams(UserOption.CLASSICAL_MODIFY_IF_EMPTY.getUserPref().getPreferencesName() + "Hidden"));
        }
    }

    private void setSaveOptions(Request req, UserPreferences up)
    {
        // Save settings are copied directly; the last two are lists taken from their "Hidden"
        // companion parameters.
        UserOption.COMBO_NUMBER_PADDING.getUserPref().setValue(req);
        UserOption.IS_SAVE_GENRE_AS_TEXT.getUserPref().setValue(req);
        UserOption.IS_SAVE_ITUNES.getUserPref().setValue(req);
        UserOption.IS_RESCAN_MINIMSERVER.getUserPref().setValue(req);
        UserOption.IS_FORCE_SAVE.getUserPref().setValue(req);

        UserOption.ADD_ROLE_TO_INVOLVED_PEOPLE.getUserPref().setValue(req.queryParams(UserOption.ADD_ROLE_TO_INVOLVED_PEOPLE.getUserPref().getPreferencesName() + "Hidden"));
        UserOption.FIELDS_AS_MULTIVALUE.getUserPref().setValue(req.queryParams(UserOption.FIELDS_AS_MULTIVALUE.getUserPref().getPreferencesName() + "Hidden"));
    }

    /**
     * Get Options Page
     */
    @Override
    public String getOptionsPage(List<Path> currentPaths)
    {
        // The options page is built for the current selection with every createPage argument null.
        return new MatchAlbumPage(currentPaths).createPage(null,null,null,null);
    }

    /**
     * Create the file mapping, applying any base folders sent with the request
     */
    @Override
    protected FileMapping configureFileMapping(Request request, List<Path> path)
    {
        // The mapping is built from the selected paths, and configureBaseFolders computes the
        // default base folders before any override below.
        FileMapping fileMapping = new FileMapping(path, false);
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());

        //Collect base folders sent as basefolder0, basefolder1, ...
        List<String> baseFolders = new ArrayList<>();
        // Reads basefolder0, basefolder1 and so on, stopping at the first missing index; for
        // example, sending basefolder0 and basefolder2 yields only one folder.
        int index = 0;
        while(true)
        {
            String baseFolder = request.queryParams("basefolder" + index);
            if(baseFolder==null)
            {
                break;
            }
            baseFolders.add(baseFolder);
            index++;
        }

        if(!baseFolders.isEmpty())
        {
            // Sent folders are paired by position with getDistinctFolders, so the counts must
            // match exactly or an IllegalStateException is thrown. If nothing was sent, the
            // defaults stay.
            if (baseFolders.size() != fileMapping.getDistinctFolders().size())
            {
                throw new IllegalStateException("Expected " + fileMapping.getDistinctFolders().size() + " base folder mappings but received " + baseFolders.size());
            }

            //Replace the existing base folder mapping with the one sent
            fileMapping.getPathToBaseMapping().clear();
            // The reverse mapping is cleared as well, so no computed default survives next to the
            // folders that were sent.
            fileMapping.getBaseToPathMapping().clear();
            int i = 0;
            // The i-th sent folder becomes the base of the i-th distinct folder, in that
            // collection's iteration order.
            for (Path next : fileMapping.getDistinctFolders())
            {
                fileMapping.setBaseFolder(next, Paths.get(baseFolders.get(i)));
                i++;
            }
        }
        return fileMapping;
    }

    /**
     * Handle asynchronous update
     *
     * @param request
     * @param response
     * @return
     */
    @Override
    public String updateProgress(Request request, Response response)
    {
        // Returns the find page path once the remote controller flag is set, otherwise whatever
        // updatedCounters gives. Any exception is logged and turned into "/start".
        try
        {
            //Seeing if remote task has finished
            if (AbstractModifySongsController.isRemoteCompleted)
            {
                return "/matchalbum_find.go";
            }
            else
            {
                return updatedCounters();
            }
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return "/start";
        }
    }

    /**
     * User has either pressed continue or exit from the show result page
     *
     * @param request
     * @param response
     * @return
     */
    public String processShowResultsTask(Request request, Response response)
    {
        try
        {
            // Cancel is checked first, so it wins if both buttons are present. With neither
            // button, the method returns an empty string and no redirect happens.
            if (request.queryParams("cancel") != null)
            {
                recreateStartPageAndRedirectToIt(request, response);
                return "";
            }
            else if (request.queryParams("start") != null)
            {
                //Redirect to the edit page for the selected release
                String releaseIndex = request.queryParams("selectedRelease");
                // The chosen index is passed through unchanged; skipping edit goes straight to the
                // save route instead of the edit page.
                if(UserOption.IS_SKIP_EDIT.getBooleanValue())
                {
                    response.redirect("/matchalbum_edit.save?selectedRelease=" + releaseIndex);
                }
                else
                {
                    response.redirect("/matchalbum_edit.go?selectedRelease=" + releaseIndex);
                }
            }
            return "";
        }
        catch (Throwable e)
        {
            // Any Throwable is logged to both the window logger and the command-line log, and the
            // caller gets an empty string.
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable to run controller:" + e.getMessage());
            return "";
        }
    }

    private ContainerTag labelWithValue(String label, String value)
    {
        // Renders the label in italics followed by a colon and then the value, inside a label
        // element inside a div.
        return TagCreator.div(TagCreator.label(TagCreator.join(TagCreator.i(label + ":"), value)));
    }

    private String unknownIfEmpty(String value)
    {
        // Null or empty values become the localised unknown message.
        return Strings.isNullOrEmpty(value) ? InfoMessage.MSG_UNKNOWN.getMsg() : value;
    }


    /**
     * Builds a Bootstrap card for one candidate release: a header, a summary of release facts, and
     * three side-by-side tables with one row per matched song.
     */
    public String viewReleaseDetails(Request request, Response response)
    {
        try
        {
            // A missing, non-numeric or out-of-range index throws. The exception ends in the catch
            // below, so the caller gets an empty string.
            String releaseIndex = request.queryParams(RELEASE_INDEX);
            Score score = MatchAlbumController.getMatchingReleases().get(Integer.valueOf(releaseIndex));
            Release release = score.getRelease();

            // The format string is inserted as raw HTML, so the title and artist name are escaped
            // first; the release id and score are inserted as they are.
            ContainerTag header = TagCreator.h5(TagCreator.rawHtml(String.format(InfoMessage.MSG_MATCH_TO_ALBUM_RELEASE_SUMMARY2.getMsg(),
                    EscapeUtil.escape(release.getTitle()), release.getId(),
                    EscapeUtil.escape(ArtistCreditHelper.getArtistNameFromArtistCredit(release.getArtistCredit())),
                    score.getScore())));

            ContainerTag summary = TagCreator.div();
            // Year, country, label and catalogue number show unknown when empty, while barcode and
            // media show an empty string instead.
            summary.with(labelWithValue(TextLabel.AUDIOTAGNAME_YEAR.getMsg(),
                    unknownIfEmpty(ReleaseEventHelper.getReleaseYear(release))));
            summary.with(labelWithValue(TextLabel.AUDIOTAGNAME_COUNTRY.getMsg(),
                    unknownIfEmpty(ReleaseEventHelper.getReleaseCountry(release))));
            summary.with(labelWithValue(TextLabel.AUDIOTAGNAME_RECORD_LABEL.getMsg(),
                    unknownIfEmpty(ReleaseEventHelper.getReleaseLabel(release))));
            summary.with(labelWithValue(TextLabel.AUDIOTAGNAME_NO_TRACKS.getMsg(),
                    String.valueOf(ReleaseHelper.countTracksInRelease(release))));
            summary.with(labelWithValue(TextLabel.AUDIOTAGNAME_CATALOG_NO.getMsg(),
                    unknownIfEmpty(ReleaseEventHelper.getReleaseCatno(release))));
            summary.with(labelWithValue(TextLabel.AUDIOTAGNAME_BARCODE.getMsg(),
                    Strings.nullToEmpty(release.getBarcode())));
            summary.with(labelWithValue(TextLabel.ID3TAGNAME_MEDIA.getMsg(),
                    Strings.nullToEmpty(ReleaseEventHelper.getReleaseMedia(release))));

            // The disc and track list is indexed by position, and the map sends each matched song
            // to an index into that list.
            List<DiscAndTrack> discAndTracks = com.bravaza.songkong.analyse.general.ReleaseHelper.createListOfDiscTracksInRelease(release);
            Map<Song, Integer> songTracks = score.getMatchedSongsToTrackPositionMap();

            ContainerTag fileTable = createFileDetailsTable();
            ContainerTag matchedTrackTable = createMatchedTrackDetailsTable();
            ContainerTag qualityTable = createMatchQualityTable();

            ContainerTag fileBody = TagCreator.tbody();
            ContainerTag matchedTrackBody = TagCreator.tbody();
            ContainerTag qualityBody = TagCreator.tbody();

            // Rows are numbered from 1 in the map's iteration order, which also sets the row order
            // of all three tables.
            int rowNumber = 1;
            for (Map.Entry<Song, Integer> next : songTracks.entrySet())
            {
                // The map value is used directly as a list index, so it must fall within
                // discAndTracks.
                DiscAndTrack discAndTrack = discAndTracks.get(next.getValue());
                Medium.TrackList.Track track = discAndTrack.getTrack();
                Song song = next.getKey();

                // Both durations go through formatDuration, which treats them as seconds. A song
                // duration that is missing or not an integer becomes null.
                Long songDuration = parseDuration(song.getFieldValue(SongFieldKey.DURATION));
                Long releaseTrackDuration = track.getLength() != null ? Long.valueOf(track.getLength().longValue()) : null;
                // The difference exists only when both durations are known. For example, 245 and
                // 241 give 4, which durationDifferenceCssClass marks as good.
                Long durationDifference = songDuration != null && releaseTrackDuration != null
                        ? Math.abs(songDuration - releaseTrackDuration)
                        : null;
                Integer trackScore = score.getTrackScore(song);

                fileBody.with(TagCreator.tr(
                        TagCreator.td(String.valueOf(rowNumber)),
                        TagCreator.td(song.getFilename()),
                        TagCreator.td(song.getFieldValueOrEmptyString(SongFieldKey.DISC_NO)),
                        TagCreator.td(song.getFieldValueOrEmptyString(SongFieldKey.TRACK)),
                        TagCreator.td(song.getFieldValueOrEmptyString(SongFieldKey.ARTIST)),
                        TagCreator.td(song.getFieldValueOrEmptyString(SongFieldKey.TITLE)),
                        TagCreator.td(formatDuration(songDuration))));

                // Disc and track numbers are zero padded by the sorting formatter, and the artist
                // is the track-level credit resolved against the release.
                matchedTrackBody.with(TagCreator.tr(
                        TagCreator.td(TrackFormatter.getInstanceForSorting().zeroPadder(String.valueOf(discAndTrack.getDiscNo()))),
                        TagCreator.td(TrackFormatter.getInstanceForSorting().zeroPadder(String.valueOf(track.getPosition().intValue()))),
                        TagCreator.td(ArtistCreditHelper.getArtistNameFromArtistCredit(
                                ArtistCreditHelper.getTrackLevelArtistCredit(track, release))),
                        TagCreator.td(TrackHelper.getTitle(track)),
                        TagCreator.td(formatDuration(releaseTrackDuration))));

                // Each loop pass adds exactly one row to each of the three bodies, so row n of
                // every table describes the same song.
                ContainerTag durationDifferenceCell = TagCreator.td(formatDurationDifference(durationDifference));
                durationDifferenceCell.withClasses(durationDifferenceCssClass(durationDifference));
                ContainerTag scoreCell = TagCreator.td(trackScore == null ? InfoMessage.MSG_UNKNOWN.getMsg() : String.valueOf(trackScore));
                scoreCell.withClasses(matchScoreCssClass(trackScore));
                // The score cell gets a left border that matches the header cell in
                // createMatchQualityTable.
                qualityBody.with(TagCreator.tr(
                        durationDifferenceCell,
                        scoreCell.attr("style", "border-left:1px solid var(--bs-border-color);")));
                rowNumber++;
            }

            fileTable.with(fileBody);
            matchedTrackTable.with(matchedTrackBody);
            qualityTable.with(qualityBody);

            // The three sections sit in one non-wrapping flex row that scrolls horizontally when
            // too wide.
            ContainerTag tables = TagCreator.div(
                            createTableSection(InfoMessage.MSG_YOUR_FILES.getMsg(), fileTable),
                            createTableSection(InfoMessage.MSG_MATCHED_TRACKS.getMsg(), matchedTrackTable),
                            createTableSection(InfoMessage.MSG_MATCH_QUALITY.getMsg(), qualityTable))
                    .withClasses(BSFlex.flexContainerXSmall(), "flex-nowrap", "gap-2", "overflow-auto",
                            BSFlex.flexAlignStart(), BSMargin.marginTop(3), BSPadding.pad("b", 2));

            ContainerTag card = BSCard.getCard(
                    BSCard.getCardHeader(header),
                    BSCard.getCardBody(summary, tables));

            return Html.rendern(card);
        }
        catch (Throwable e)
        {
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.log("songkong:server unable show viewdetails:" + e.getMessage());
            return "";
        }
    }

    private ContainerTag createFileDetailsTable()
    {
        // The file and matched-track tables share the same styling: no wrapping and no bottom
        // margin.
        ContainerTag table = BSTable.getTable(false, true, true)
                .attr("style", "white-space:nowrap;margin-bottom:0;");
        table.with(TagCreator.thead(TagCreator.tr(
                TagCreator.th("#"),
                TagCreator.th(TextLabel.AUDIOTAGNAME_FILENAME.getMsg()),
                TagCreator.th(TextLabel.AUDIOTAGNAME_DISCNO.getMsg()),
                TagCreator.th(TextLabel.AUDIOTAGNAME_TRACK_NO.getMsg()),
                TagCreator.th(TextLabel.AUDIOTAGNAME_ARTIST.getMsg()),
                TagCreator.th(TextLabel.AUDIOTAGNAME_TITLE.getMsg()),
                TagCreator.th(TextLabel.AUDIOTAGNAME_DURATION.getMsg()))));
        return table;
    }

    private ContainerTag createMatchedTrackDetailsTable()
    {
        ContainerTag table = BSTable.getTable(false, true, true)
                .attr("style", "white-space:nowrap;margin-bottom:0;");
        table.with(TagCreator.thead(TagCreator.tr(
                TagCreator.th(TextLabel.AUDIOTAGNAME_DISCNO.getMsg()),
                TagCreator.th(TextLabel.AUDIOTAGNAME_TRACK_NO.getMsg()),
                TagCreator.th(TextLabel.AUDIOTAGNAME_ARTIST.getMsg()),
                TagCreator.th(TextLabel.AUDIOTAGNAME_TITLE.getMsg()),
                TagCreator.th(TextLabel.AUDIOTAGNAME_DURATION.getMsg()))));
        return table;
    }

    private ContainerTag createMatchQualityTable()
    {
        // The quality table centres its text and draws a left border before the score column.
        ContainerTag table = BSTable.getTable(false, true, true)
                .attr("style", "white-space:nowrap;margin-bottom:0;text-align:center;");
        table.with(TagCreator.thead(TagCreator.tr(
                TagCreator.th(InfoMessage.MSG_DURATION_DIFF.getMsg()),
                TagCreator.th(InfoMessage.MSG_SCORE.getMsg()).attr("style", "border-left:1px solid var(--bs-border-color);"))));
        return table;
    }

    private ContainerTag createTableSection(String title, ContainerTag table)
    {
        // Wraps a table in a bordered, padded box under a centred title; flex-shrink-0 keeps it
        // from being squeezed in the scrolling row.
        return TagCreator.div(
                        TagCreator.h5(title).withClasses(BSMargin.marginBottom(2), BSText.BS_TEXT_CENTER),
                        table)
                .withClasses("border", "rounded", BSPadding.pad(2), "flex-shrink-0");
    }

    private Long parseDuration(String value)
    {
        // Returns null for empty or non-integer text; for example "215" gives 215, while "3:35"
        // gives null.
        if (Strings.isNullOrEmpty(value))
        {
            return null;
        }

        try
        {
            return Long.parseLong(value);
        }
        catch (NumberFormatException ex)
        {
            return null;
        }
    }

    private String formatDuration(Long seconds)
    {
        if (seconds == null)
        {
            return InfoMessage.MSG_UNKNOWN.getMsg();
        }

        // Formats seconds as minutes:seconds; for example 215 gives "3:35", 60 gives "1:00", and
        // null gives unknown.
        long minutes = seconds / 60;
        long remainingSeconds = seconds % 60;
        return String.format("%d:%02d", minutes, remainingSeconds);
    }

    private String formatDurationDifference(Long seconds)
    {
        // The difference is shown as a plain number of seconds, or unknown when it is null.
        if (seconds == null)
        {
            return InfoMessage.MSG_UNKNOWN.getMsg();
        }

        return String.valueOf(seconds);
    }

    private String matchScoreCssClass(Integer score)
    {
        // The bands are: 90 and above excellent, 75 to 89 good, 50 to 74 warning, and below 50
        // poor. A missing score counts as warning, not poor. For example, 80 gives good.
        if (score == null)
        {
            return "songkong-match-warning";
        }

        if (score >= 90)
        {
            return "songkong-match-excellent";
        }

        if (score >= 75)
        {
            return "songkong-match-good";
        }

        if (score >= 50)
        {
            return "songkong-match-warning";
        }

        return "songkong-match-poor";
    }

    private String durationDifferenceCssClass(Long difference)
    {
        // The bands are: up to 2 seconds excellent, 3 to 5 good, 6 to 10 warning, and above that
        // poor. An unknown difference counts as warning; for example, 7 gives warning.
        if (difference == null)
        {
            return "songkong-match-warning";
        }

        if (difference <= 2)
        {
            return "songkong-match-excellent";
        }

        if (difference <= 5)
        {
            return "songkong-match-good";
        }

        if (difference <= 10)
        {
            return "songkong-match-warning";
        }

        return "songkong-match-poor";

    }

    /**
     * Process the user selection from the start page, validate single or multiple selected folders (or files)
     * and return the start page with an error message if the selection is not valid
     *
     * @param request
     * @param response
     * @param folders
     * @return
     * @throws IOException
     */
    public String processRoute(Request request, Response response, String folders) throws IOException
    {
        //The format gives for multiple selection is , "<dir1>" "<dir2>" so a regex is the best way to grab the data
        List<Path> paths = new ArrayList<>();
        // Quoted input such as "/a" "/b" yields one path per quoted run, and the possessive
        // quantifier stops at the closing quote. Input without quotes is taken as a single path.
        if (folders.contains("\""))
        {
            Pattern p = Pattern.compile("\"([^\"]++)\"");
            Matcher matcher = p.matcher(folders);
            while (matcher.find())
            {
                String nextPath = matcher.group(1);
                paths.add(Paths.get(nextPath));
            }
        }
        else
        {
            paths.add(Paths.get(folders));
        }

        String errorMsg;
        // A single path is checked by matchAlbumFileSelection, and a non-null result is shown as
        // an error on a new start page.
        if(paths.size()==1)
        {
            errorMsg = FileMapping.matchAlbumFileSelection(paths.iterator().next().toString());
            if (errorMsg != null)
            {
                return new StartPage().createPage(errorMsg, null, null, null);
            }
        }
        else if (paths.size()>1)
        {
            // More than one path is always rejected with a fixed message. Zero paths, which
            // happens when quotes were present but nothing matched, skip both checks.
            errorMsg = "Only one folder should be selected for use with Match To One Album";
            if (errorMsg != null)
            {
                return new StartPage().createPage(errorMsg, null, null, null);
            }

        }

        // An empty string tells the caller the selection was accepted.
        return "";
    }
}
