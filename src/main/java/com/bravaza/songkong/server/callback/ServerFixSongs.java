/*
 * Serves the browser side of a fix-songs run. startTask reads the submitted start form, stores
 * every option into UserPreferences through the saveOptions chain, builds a FileMapping from
 * CmdRemote.currentPath and the basefolder parameter, and hands a Task to a single-thread
 * executor. Task.run drives FixSongsController and, whatever happens, sets
 * FixSongsController.isRemoteCompleted, which updateProgress polls to switch from progress bars to
 * the report URL. createProgress creates the progressPage that pauseTask, continueTask and
 * cancelTask later re-render, so it must run before them. exampleMask previews filename masks, and
 * playUrl returns a song file's bytes for playback.
 */
package com.bravaza.songkong.server.callback;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.schema.MediaFormat;
import com.bravaza.songkong.analyse.analyser.Counters;
import com.bravaza.songkong.analyse.filename.FileNameFormatter;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.analyse.musicbrainz.Genres;
import com.bravaza.songkong.analyse.toplevelanalyzer.FixSongsController;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.GenreList;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.FixSongsReport;
import com.bravaza.songkong.server.CmdRemote;
import com.bravaza.songkong.server.page.AbstractProgressPage;
import com.bravaza.songkong.server.page.FixSongsProgressPage;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.FixSongsCounters;
import com.bravaza.songkong.ui.startdialog.FilenameMaskHelper;
import com.bravaza.songkong.util.SongKongThreadFactory;
import com.bravaza.songkong.util.SongKongThreadGroup;
import com.bravaza.songlayer.Song;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

/**
 * Holds state that spans many HTTP requests (the executor and the progress page), so callers reach
 * it through getInstanceOf rather than constructing it per request.
 */
public class ServerFixSongs
{
    /**
     * Created lazily by startTask and replaced once cancelTask has shut it down; being
     * single-threaded, a second submitted Task waits until the first finishes.
     */
    private ExecutorService      currentExecutor;
    /**
     * Prefixes for exampleMask replies, which take the forms "ok", "ok:<example output>" or
     * "error:<message>".
     */
    public final static String   RESPONSE_OK          = "ok";
    public final static String   RESPONSE_ERROR       = "error";
    /**
     * Null until createProgress runs; pauseTask, continueTask, cancelTask and getProgressPage all
     * read it.
     */
    private FixSongsProgressPage progressPage;
    /**
     * Filled in on the first getInstanceOf call and returned unchanged from then on.
     */
    private static ServerFixSongs instance        = null;

    /**
     * Protected so outside code goes through getInstanceOf, while subclasses can still call it.
     */
    protected ServerFixSongs() {

    }

    /**
     * Creates the instance on first use; each later call returns that same object, so
     * currentExecutor and progressPage are shared by all request handlers.
     */
    public static ServerFixSongs getInstanceOf() {

        if (instance == null)
        {
            instance = new ServerFixSongs();
        }
        return instance;
    }

    public AbstractProgressPage getProgressPage(){
        return progressPage;
    }

    /**
     * Both mappings are cleared before setBaseFolder so only the pair (selected folder, base
     * folder) is present. If the basefolder parameter is absent, queryParams gives null and
     * Paths.get throws, which startTask's catch logs, and no task starts.
     */
    protected FileMapping configureFileMapping(Request request,Path path)
    {
        String baseFolder = request.queryParams("basefolder");

        FileMapping fileMapping = new FileMapping(path);
        fileMapping.getPathToBaseMapping().clear();
        fileMapping.getBaseToPathMapping().clear();
        fileMapping.setBaseFolder(path, Paths.get(baseFolder));
        return fileMapping;
    }

    /**
     * Changes the preference only when the parameter was sent; only the exact, case-sensitive text
     * "true" enables it, and any other value, such as "TRUE" or "on", disables it.
     */
    private void setStickyAdvanced(Request request)
    {
        if (request.queryParams("SHOW_ADVANCED_ENABLED") != null)
        {
            String result = request.queryParams("SHOW_ADVANCED_ENABLED");

            if (result.equals("true"))
            {
                GeneralPreferences.getInstance().setShowAdvanced(true);
            }
            else
            {
                GeneralPreferences.getInstance().setShowAdvanced(false);
            }
        }
    }

    /**
     * Handles the start form's submit. With no current folder it redirects home; a cancel button
     * stores the sticky settings and returns to a rebuilt start page; a start button saves all
     * options and queues the task, then redirects to the progress page. A request with neither
     * button gets an empty body and no redirect.
     */
    public String startTask(Request request,Response response)
    {
        MainWindow.logger.severe("Start Fixing Songs");
        try
        {
            // Without a folder there is nothing to fix, so the user is sent back to the start page
            // instead.
            Path path = CmdRemote.currentPath;
            if (path == null)
            {
                MainWindow.logger.severe("No Folder Attribute");
                response.redirect("/");
                return "";
            }

            // Cancel is tested first, so a request carrying both cancel and start parameters is
            // treated as a cancel.
            if(request.queryParams("cancel") !=null)
            {
                setStickyAdvanced(request);
                UserInput.setStickyHelp(request);
                StartPage.recreateIndexPage();
                // Appending the current time in milliseconds makes each redirect URL differ, so
                // the browser fetches the rebuilt index page rather than a cached one.
                response.redirect("/?" +new Date().getTime());
                return "";
            }
            else if(request.queryParams("start") !=null)
            {
                setStickyAdvanced(request);
                UserInput.setStickyHelp(request);
                // Options must be saved before the Task runs, because Task.run reads them back
                // from UserPreferences (for example isPreview).
                saveOptions(request);
                Task    task = new Task(configureFileMapping(request, path));
                // cancelTask calls shutdownNow, after which submit would be rejected with
                // RejectedExecutionException, so a fresh executor is built whenever the old one is
                // missing, shut down or terminated.
                if (currentExecutor == null || currentExecutor.isShutdown() || currentExecutor.isTerminated())
                {
                    currentExecutor = Executors.newSingleThreadExecutor(new SongKongThreadFactory(SongKongThreadGroup.THREAD_REMOTE_FIX_SONGS));
                }
                // submit returns at once; the fixing runs on the executor's thread while this
                // request thread just redirects to the progress page.
                currentExecutor.submit(task);
                response.redirect("/fixsongs.check_progress");
                return "";
            }

            return "";
        }
        catch (Throwable e)
        {
            // Any failure, including a missing basefolder or an error while saving options, ends
            // here: it is logged to both logs and the response body is empty, with no redirect.
            MainWindow.logger.log(Level.SEVERE,e.getMessage(),e);
            CmdLogger.log("songkong:server unable to fix songs:" + e.getMessage());
            return "";
        }

    }




    /**
     * Only asks SongKong to pause and redraws the progress page without error, info or other
     * messages.
     */
    public String pauseTask(Request request,Response response)
    {
        SongKong.pauseTask();
        return progressPage.createPage(null, null, null, null);
    }

    /**
     * Counterpart of pauseTask; resumes the task and redraws the same page.
     */
    public String continueTask(Request request,Response response)
    {
        SongKong.continueTask();
        return progressPage.createPage(null, null, null, null);
    }

    /**
     * User has clicked cancel button so we interrupt threads
     */
    public String cancelTask(Request request,Response response)
    {
        // Cancelling works in stages. The first click marks the user cancellation, stops the task
        // and interrupts the executor thread; the second marks the report as cancelled; any
        // further click only redraws the page with the report-cancel message.
        if (!SongKong.getTaskMonitor().isUserCancelled())
        {
            CmdLogger.log("---------------ServerFixSongs:cancelTask");
            SongKong.getTaskMonitor().setUserCancelled(true);
            SongKong.stopTask();
            if (currentExecutor != null)
            {
                // shutdownNow interrupts the running Task thread and leaves the executor unusable,
                // which is why startTask checks isShutdown before reusing it.
                currentExecutor.shutdownNow();
            }
            return progressPage.createPage(null, null, null, InfoMessage.MSG_FIX_SONGS_CANCELLED.getMsg());
        }
        else if (!SongKong.getTaskMonitor().isReportCancelled())
        {
            CmdLogger.log("---------------ServerFixSongs:cancelReportCreation");
            SongKong.getTaskMonitor().setReportCancelled(true);
            return progressPage.createPage(null, null, null, InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg());
        }
        else
        {
            return progressPage.createPage(null, null, null, InfoMessage.MSG_REPORT_CREATION_CANCEL_COMPLETION.getMsg());
        }
    }

    /**
     * Builds a new progress page on each call, replacing any earlier one; remote error messages
     * added by Task.run when it fails are shown here.
     */
    public String createProgress(Request request,Response response)
    {
        progressPage = new FixSongsProgressPage();
        return progressPage.createPage(SongKong.songKong.getRemoteErrorMsg(), SongKong.songKong.getRemoteInfoMsg(), null, null);
    }


    /**
     * Polled by the progress page. Once Task.run has set isRemoteCompleted, the task monitor and
     * counters are reset and the report URL is returned as the body so the page can navigate to
     * it; until then the body is the progress-bar update built from the current counters.
     */
    public String updateProgress(Request request,Response response)
    {
        //Check if request completed
        if(FixSongsController.isRemoteCompleted)
        {
            // The start page is rebuilt and the shared monitor and counters are cleared, so the
            // next run starts from zero.
            StartPage.recreateIndexPage();
            SongKong.taskMonitor.reset();
            Counters.resetCounters();
            //Show report page to user
            String url = FixSongsReport.getInstance().getReport().getUrl();
            return url;
        }
        else
        {
            // A new FixSongsCounters is built on each poll and turned into the response text by
            // updateProgressBars.
            FixSongsCounters counters = new FixSongsCounters();
            String ajaxResponse = AbstractProgressPage.updateProgressBars(counters);
            return ajaxResponse;
        }
    }


    /**
     * Update user preferences based on input from the form
     * @param req
     */
    protected void saveOptions(Request req)
    {
        // Each section writes into the same UserPreferences instance and can stop early for some
        // licence types. Settings are saved once, after every section has run, so a failure
        // partway through leaves nothing saved.
        UserPreferences up = UserPreferences.getInstance();
        setBasicOptions(req, up);
        setMatchOptions(req, up);
        setArtworkOptions(req, up);
        setArtistArtworkOptions(req, up);
        setGenreOptions(req, up);
        setFormatOptions(req, up);
        setClassicalOptions(req, up);
        setFilenamingOptions(req, up);
        setSaveOptions(req, up);

        //Save Settings
        up.saveSettingsAndIgnoreException();
    }

    private void setBasicOptions(Request req,UserPreferences up)
    {
        // These three licence types always run as a preview whatever the form says; only the
        // remaining types take PREVIEW from the form.
        if(LicenseType.isLite() || LicenseType.isLicenseReverted() || LicenseType.isFull())
        {
            //Ensure Lite use on previews only
            up.setPreview(true);
        }
        else
        {
            up.setPreview(UserInput.isEnabled(req, UserOption.PREVIEW));
        }

        //Do these apply to Melco
        if(LicenseType.isMelcoLite())
        {
            // For this licence type the rest of the basic options are not read, so their stored
            // values stay as they were.
            return;
        }

        // Checkbox options are overwritten from isEnabled on every save, while select options are
        // only changed when isEnabled reports them, so an absent select keeps its stored value.
        up.setIgnorePreviouslyCheckedFiles(UserInput.isEnabled(req, UserOption.IS_IGNORE_PREVIOUSLY_CHECKED_FILES));
        if(UserInput.isEnabled(req,UserOption.ACTION_IF_ALREADY_MATCHED))
        {
            up.setActionIfSongAlreadyMatched(UserInput.getSelectedValue(req, UserOption.ACTION_IF_ALREADY_MATCHED));
        }
        if(UserInput.isEnabled(req,UserOption.RENAME_FILE))
        {
            up.setRenameFile(UserInput.getSelectedValue(req, UserOption.RENAME_FILE));
        }
        up.setModifyArtwork(UserInput.isEnabled(req,UserOption.MODIFY_ARTWORK));


        //Modify BPM
        if(LicenseType.isFull() || LicenseType.isMelcoLite())
        {
            //Ensure Full doesnt bother trying to test BPM
            up.setModifyAcousticAnalysisOption(false);
        }
        else
        {
            up.setModifyAcousticAnalysisOption(UserInput.isEnabled(req,UserOption.MODIFY_BPM));
        }

        //Got to do always because might be change to unradio disabled
        up.setModifyGenres(UserInput.isEnabled(req,UserOption.MODIFY_GENRES));

        //Splits folder into releases
        up.setMatchByFolderOnly(UserInput.isEnabled(req,UserOption.MATCH_BY_FOLDER_ONLY));
        up.setAllSongsOnReleaseOnly(UserInput.isEnabled(req,UserOption.MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY));
    }

    private void setMatchOptions(Request req,UserPreferences up)
    {
        //AMG and Melco require Amg Data
        if(LicenseType.isMelco() || LicenseType.isLite())
        {
            // Only these two licence types take PARSE_AMG from the form; all others have it forced
            // off.
            up.setParseAmg(UserInput.isEnabled(req, UserOption.PARSE_AMG));
        }
        //Other products cant use it
        else
        {
            up.setParseAmg(false);
        }

        // The literal field name is used because this is a multi-select; when enabled, its values
        // replace the stored list, and no selected values store an empty list rather than leaving
        // the old one.
        if(UserInput.isEnabled(req, "preferred_countries_select"))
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

        if(LicenseType.isMelcoLite())
        {
            // Placed after the country list, so this licence type still saves preferred countries
            // but nothing after this point.
            return;
        }


        // Each of these flags is overwritten on every save from whether the form reported it
        // enabled.
        up.setAcousticFingperprint(UserInput.isEnabled(req, UserOption.CREATE_FINGERPRINTS));
        up.setSearchMusicBrainz(UserInput.isEnabled(req, UserOption.SEARCH_MUSICBRAINZ));
        up.setUseDiscogs(UserInput.isEnabled(req, UserOption.USE_DISCOGS));
        up.setSearchDiscogs(UserInput.isEnabled(req, UserOption.SEARCH_DISCOGS));
        up.setIgnoreMetadataWhenSongMatching(UserInput.isEnabled(req, UserOption.IGNORE_METADATA_WHEN_SONG_MATCHING));
        up.setIgnoreFileMetadataWhenSongMatching(UserInput.isEnabled(req, UserOption.IGNORE_FOLDER_METADATA_SONG));
        up.setNoRandomFolder(UserInput.isEnabled(req, UserOption.NO_RANDOM_FOLDERS));




        // Builds a bit mask with one bit per ticked format, at the position each MediaFormat
        // reports through getBitNo; for instance bits 0 and 2 set give 1 + 4 = 5, and nothing
        // ticked stores 0.
        BigInteger mediaFormat = BigInteger.valueOf(0L);
        if(UserInput.isEnabled(req,MediaFormat.CD.name().toLowerCase()))
        {
             mediaFormat = mediaFormat.setBit(MediaFormat.CD.getBitNo());
        }
        if(UserInput.isEnabled(req,MediaFormat.VINYL.name().toLowerCase()))
        {
            mediaFormat = mediaFormat.setBit(MediaFormat.VINYL.getBitNo());
        }
        if(UserInput.isEnabled(req,MediaFormat.CASSETTE.name().toLowerCase()))
        {
            mediaFormat = mediaFormat.setBit(MediaFormat.CASSETTE.getBitNo());
        }
        if(UserInput.isEnabled(req,MediaFormat.DIGITAL_MEDIA.name().toLowerCase()))
        {
            mediaFormat = mediaFormat.setBit(MediaFormat.DIGITAL_MEDIA.getBitNo());
        }
        // intValue keeps only the low 32 bits of the BigInteger, so the mask holds as long as
        // every getBitNo is below 32.
        UserPreferences.getInstance().setPreferredMedia(mediaFormat.intValue());

        if(UserInput.isEnabled(req,UserOption.PREFERRED_RELEASE_DATE_TYPE))
        {
            up.setPreferredReleaseDateType(UserInput.getSelectedValue(req, UserOption.PREFERRED_RELEASE_DATE_TYPE));
        }

     }

    /**
     * Size limits change only when sent; embed and filesystem choices for each cover are read only
     * while that cover's search is enabled, otherwise the stored choices remain.
     */
    private void setArtworkOptions(Request req,UserPreferences up)
    {
        if(LicenseType.isMelcoLite())
        {
            return;
        }

        if(UserInput.isEnabled(req,UserOption.ARTWORK_MAX_SIZE))
        {
            up.setMaxImageSize(UserInput.getIntValue(req, UserOption.ARTWORK_MAX_SIZE));
        }
        if(UserInput.isEnabled(req,UserOption.ARTWORK_MIN_SIZE))
        {
            up.setMinImageSize(UserInput.getIntValue(req, UserOption.ARTWORK_MIN_SIZE));
        }

        up.setFindFrontCoverart(UserInput.isEnabled(req,UserOption.IS_FIND_FRONT_COVER_ART));
        if(up.isFindFrontCoverart())
        {
            if(UserInput.isEnabled(req,UserOption.SAVE_ARTWORK_EMBED))
            {
                up.setEmbedArtwork(UserInput.getSelectedValue(req, UserOption.SAVE_ARTWORK_EMBED));
            }
            if(UserInput.isEnabled(req,UserOption.SAVE_ARTWORK_FS))
            {
                up.setFsArtwork(UserInput.getSelectedValue(req, UserOption.SAVE_ARTWORK_FS));
                if(UserInput.isEnabled(req,UserOption.SAVE_ARTWORK_FILENAME))
                {
                    // getFsArtwork returns an ordinal of SaveArtworkToFilesystemOptions, so the
                    // filename is stored only when some filesystem save is chosen; an empty
                    // filename keeps the previous one.
                    if(up.getFsArtwork() != SaveArtworkToFilesystemOptions.NO.ordinal())
                    {
                        String saveArtworkFilename = UserInput.getTextValue(req, UserOption.SAVE_ARTWORK_FILENAME);
                        if(!Strings.isNullOrEmpty(saveArtworkFilename))
                        {
                            up.setSaveArtworkFilename(saveArtworkFilename);
                        }
                    }
                }
            }
        }

        // Same steps as the front cover above, applied to the back-cover setters.
        up.setFindBackCoverart(UserInput.isEnabled(req,UserOption.IS_FIND_BACK_COVER_ART));
        if(up.isFindBackCoverart())
        {
            if(UserInput.isEnabled(req,UserOption.SAVE_BACK_COVER_EMBED))
            {
                up.setEmbedBackCover(UserInput.getSelectedValue(req, UserOption.SAVE_BACK_COVER_EMBED));
            }
            if(UserInput.isEnabled(req,UserOption.SAVE_BACK_COVER_FS))
            {
                up.setFsBackCover(UserInput.getSelectedValue(req, UserOption.SAVE_BACK_COVER_FS));
                if(UserInput.isEnabled(req,UserOption.SAVE_BACK_COVER_FILENAME))
                {
                    if(up.getFsBackCover() != SaveArtworkToFilesystemOptions.NO.ordinal())
                    {
                        String saveArtworkFilename = UserInput.getTextValue(req, UserOption.SAVE_BACK_COVER_FILENAME);
                        if(!Strings.isNullOrEmpty(saveArtworkFilename))
                        {
                            up.setSaveBackCoverFilename(saveArtworkFilename);
                        }
                    }
                }
            }
        }

    }

    private void setArtistArtworkOptions(Request req,UserPreferences up)
    {
        if(LicenseType.isMelcoLite())
        {
            return;
        }


        // Full licences always have artist artwork turned off; other types take it from the form.
        if(LicenseType.isFull() || LicenseType.isMelcoLite())
        {
            //Ensure Full doesnt bother trying to write any artist artwork
            up.setAddArtistArtwork(false);
        }
        else
        {
            up.setAddArtistArtwork(UserInput.isEnabled(req,UserOption.IS_ADD_ARTIST_ARTWORK));
        }

        // Sizes, fields, filesystem choice and folder are read only while artist artwork is on;
        // otherwise their stored values are kept.
        if(up.isAddArtistArtwork())
        {
            if(UserInput.isEnabled(req,UserOption.ARTIST_ARTWORK_MAX_SIZE))
            {
                up.setMaxArtistImageSize(UserInput.getIntValue(req, UserOption.ARTIST_ARTWORK_MAX_SIZE));
            }
            if(UserInput.isEnabled(req,UserOption.ARTIST_ARTWORK_MIN_SIZE))
            {
                up.setMinArtistImageSize(UserInput.getIntValue(req, UserOption.ARTIST_ARTWORK_MIN_SIZE));
            }

            if(UserInput.isEnabled(req,"artist_artwork_select"))
            {
                up.setArtistArtworkField(UserInput.getMultiValueSelect(req,"artist_artwork_select"));
            }

            if(UserInput.isEnabled(req,UserOption.SAVE_ARTIST_ARTWORK_FS))
            {
                up.setFsArtistArtwork(UserInput.getSelectedValue(req, UserOption.SAVE_ARTIST_ARTWORK_FS));
            }

            up.setSaveAllArtistArtworkFilesToFolder(UserInput.isEnabled(req, UserOption.IS_SAVE_ALL_ARTIST_ARTWORK));
            // The folder is stored only when the field is present, the save-all flag was just set,
            // and the text is not empty.
            if(UserInput.isEnabled(req,UserOption.SAVE_ALL_ARTIST_FOLDER) && up.isSaveAllArtistArtworkFilesToFolder())
            {
                String saveArtistArtworkFolder = UserInput.getTextValue(req, UserOption.SAVE_ALL_ARTIST_FOLDER);
                if(!Strings.isNullOrEmpty(saveArtistArtworkFolder))
                {
                    up.setAllArtistArtworkFolder(saveArtistArtworkFolder);
                }
            }
        }
    }

    private void setGenreOptions(Request req,UserPreferences up)
    {
        if(LicenseType.isMelcoLite())
        {
            return;
        }

        // Genre and grouping options follow the same rule: each select or number changes only when
        // the form reports it.
        if(UserInput.isEnabled(req,UserOption.GENRE))
        {
            up.setDiscogsGenreOverwriteOption(UserInput.getSelectedValue(req, UserOption.GENRE));
        }
        if(UserInput.isEnabled(req,UserOption.GENRE_FROM))
        {
            up.setDiscogsGenreFromOption(UserInput.getSelectedValue(req, UserOption.GENRE_FROM));
        }
        if(UserInput.isEnabled(req,UserOption.GENRE_MAX))
        {
            up.setDiscogsGenreMaxFieldsOption(UserInput.getIntValue(req, UserOption.GENRE_MAX));
        }


        if(UserInput.isEnabled(req,UserOption.GROUPING))
        {
            up.setDiscogsGenreGroupingOverwriteOption(UserInput.getSelectedValue(req, UserOption.GROUPING));
        }
        if(UserInput.isEnabled(req,UserOption.GROUPING_FROM))
        {
            up.setDiscogsGenreGroupingFromOption(UserInput.getSelectedValue(req, UserOption.GROUPING_FROM));
        }
        if(UserInput.isEnabled(req,UserOption.GROUPING_MAX))
        {
            up.setDiscogsGenreGroupingMaxFieldsOption(UserInput.getIntValue(req, UserOption.GROUPING_MAX));
        }

        // The submitted list is written to a temporary file and then moved over the genre file
        // with REPLACE_EXISTING, so the genre file is swapped for a fully written one before
        // GenreList.init reloads it.
        if(UserInput.isEnabled(req,UserOption.GENRE_GREY_LIST))
        {
            String genres = req.queryParams(UserOption.GENRE_GREY_LIST.getOption());
            try
            {
                Files.write(Genres.genreTmp, genres.getBytes(StandardCharsets.UTF_8));
                Files.move(Genres.genreTmp, Genres.genreFile, StandardCopyOption.REPLACE_EXISTING);
                GenreList.init();
            }
            catch(IOException ioe)
            {
                // Only IOException is caught, so a failed write is logged and the other option
                // sections still run; other exceptions pass through saveOptions to startTask's
                // catch.
                MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
            }
        }

    }

    private void setFormatOptions(Request req,UserPreferences up)
    {
        // This runs before the licence check below, so those licence types still get this flag
        // forced to false.
        if(LicenseType.isFull() || LicenseType.isMelcoLite())
        {
            //Ensure Full doesnt bother trying to add HD to release title
            up.setAddHdToReleaseTitle(false);
        }
        else
        {
            up.setAddHdToReleaseTitle(UserInput.isEnabled(req,UserOption.IS_ADD_HD_TO_RELEASE_TITLE));
        }

        if(LicenseType.isMelcoLite())
        {
            return;
        }

        // For the remaining licence types each of these flags is overwritten on every save.
        up.setModifyMetadataIfSongOnly(UserInput.isEnabled(req,UserOption.MODIFY_METADATA_IF_SONG_ONLY));
        up.setTranslateForeignArtists(UserInput.isEnabled(req,UserOption.TRANSLATE_FOREIGN_ARTISTS));
        up.setUseArtistName(UserInput.isEnabled(req,UserOption.USE_ARTIST_NAME));
        up.setUseRecordingTitle(UserInput.isEnabled(req,UserOption.USE_RECORDING_TITLE));
        up.setUseReleaseGroupTitle(UserInput.isEnabled(req,UserOption.USE_RELEASE_GROUP_TITLE));
        up.setPutOriginalReleaseYearIntoYear(UserInput.isEnabled(req,UserOption.PUT_ORIGINAL_RELEASE_YEAR_INTO_YEAR));
        up.setStoreYearOnlyInDateFields(UserInput.isEnabled(req,UserOption.STORE_YEAR_ONLY_IN_DATE_FIELDS));
        up.setAddNonAlbumReleaseTypesToTitle(UserInput.isEnabled(req,UserOption.ADD_NON_ALBUM_RELEASE_TYPES_TO_TITLE));
        up.setAddAudioEncodingToReleaseTitle(UserInput.isEnabled(req,UserOption.IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE));
        up.setBoxsetRoonAlbumTag(UserInput.isEnabled(req,UserOption.IS_SET_ROON_BOXSET));

        // Each multi-select list is replaced only when its field was sent; an absent field keeps
        // the stored list.
        if(UserInput.isEnabled(req,"never_modify_select"))
        {
            up.setFieldsNeverModify(UserInput.getMultiValueSelect(req,"never_modify_select"));
        }
        if(UserInput.isEnabled(req,"ifempty_modify_select"))
        {
            up.setFieldsModifyIfEmpty(UserInput.getMultiValueSelect(req, "ifempty_modify_select"));
        }
        if(UserInput.isEnabled(req,"fields_delete_select"))
        {
            up.setFieldsDelete(UserInput.getMultiValueSelect(req,"fields_delete_select"));
        }

        if(UserInput.isEnabled(req,UserOption.FEATURED_ARTIST))
        {
            up.setFeaturedArtists(UserInput.getSelectedValue(req, UserOption.FEATURED_ARTIST));
        }
        if(UserInput.isEnabled(req,UserOption.FEATURED_ALBUM_ARTIST))
        {
            up.setFeaturedAlbumArtists(UserInput.getSelectedValue(req, UserOption.FEATURED_ALBUM_ARTIST));
        }

        if(UserInput.isEnabled(req,UserOption.DISC_SUB_TITLE_IN_TITLE))
        {
            up.setDiscSubTitleInTitle(UserInput.getSelectedValue(req,UserOption.DISC_SUB_TITLE_IN_TITLE));
        }
    }

    private void setClassicalOptions(Request req,UserPreferences up)
    {
        // Read before the licence check, so this licence type still saves how classical music is
        // identified, but no other classical option.
        if(UserInput.isEnabled(req,UserOption.IDENTIFY_CLASSICAL))
        {
            up.setIdentifyClassical(UserInput.getSelectedValue(req, UserOption.IDENTIFY_CLASSICAL));
        }

        if(LicenseType.isMelcoLite())
        {
            return;
        }

        up.setApplyClassical(UserInput.isEnabled(req,UserOption.APPLY_CLASSICAL));
        // When apply-classical is off, the other classical settings keep their stored values. When
        // it is on, every setting in this block is read from the request without an isEnabled
        // check.
        if(up.isApplyClassical())
        {


                up.setClassicalAddComposerToAlbumTitle(UserInput.isEnabled(req, UserOption.CLASSICAL_ADD_COMPOSER_TO_ALBUM_TITLE));
                up.setRemoveClassicalAlbumArtist(UserInput.isEnabled(req, UserOption.CLASSICAL_REMOVE_COMPOSER));
                up.setClassicalAddComposerToMinimWork(UserInput.isEnabled(req, UserOption.CLASSICAL_ADD_COMPOSER_TO_MINIM_WORK));
                up.setClassicalAddComposerToMinimGroup(UserInput.isEnabled(req, UserOption.CLASSICAL_ADD_COMPOSER_TO_MINIM_GROUP));

                up.setAlwaysUseArtistType(UserInput.isEnabled(req, UserOption.ALWAYS_USE_ARTIST_TYPE));

                up.setMovementToTitle(UserInput.getSelectedValue(req, UserOption.CLASSICAL_MOVEMENT_TO_TITLE));
                up.setWorkToGroup(UserInput.getSelectedValue(req, UserOption.CLASSICAL_WORK_TO_GROUP));
                up.setSaveOperaWork(UserInput.getSelectedValue(req, UserOption.CLASSICAL_SAVE_OPERA_FORMAT));

                up.setClassicalTrackArtist(UserInput.getSelectedValue(req, UserOption.CLASSICAL_ARTIST));


                up.setClassicalFieldsNeverModify(UserInput.getMultiValueSelect(req, "classical_never_modify_select"));
                up.setClassicalFieldsModifyIfEmpty(UserInput.getMultiValueSelect(req, "classical_ifempty_modify_select"));



        }
    }

    private void setFilenamingOptions(Request req,UserPreferences up)
    {
        if (LicenseType.isMelcoLite())
        {
            return;
        }

        // Each of these flags is overwritten on every save.
        up.setReplaceAsciiChars(UserInput.isEnabled(req,UserOption.FILENAME_AND_FOLDER_REPLACE_ASCII));
        up.setRenameFileOnly(UserInput.isEnabled(req,UserOption.FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY));

        up.setUseWindowsCompatibleNames(UserInput.isEnabled(req,UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES));

        up.setSetIsMaxFilePath(UserInput.isEnabled(req, UserOption.IS_SET_MAX_PATH_LENGTH));
        // The length is stored as the raw text; only null is skipped, so an empty string is still
        // stored.
        if(up.isSetMaxFilePath())
        {
            String maxFilePath = UserInput.getTextValue(req, UserOption.MAX_PATH_LENGTH);
            if (maxFilePath != null)
            {
                up.setMaxFilePath(maxFilePath);
            }
        }

        up.setMoveMatchedFilesToFolder(UserInput.isEnabled(req, UserOption.IS_MOVE_FOLDER));
        // Turning the move on with no folder text would leave no target, so the flag is switched
        // back off; for example a ticked box with an empty folder field saves the move as
        // disabled.
        if(up.isMoveMatchedFilesToFolder())
        {
            String moveFolder = UserInput.getTextValue(req, UserOption.MOVE_FOLDER);

            if(moveFolder != null  && moveFolder.length()>0)
            {
                up.setMoveFolder(moveFolder);
            }
            else
            {
                up.setMoveMatchedFilesToFolder(false);
            }
        }

        // Same rule as for matched files: an empty or missing folder disables moving unmatched
        // files.
        up.setMoveUnmatchedFilesToFolder(UserInput.isEnabled(req, UserOption.IS_MOVE_UNMATCHED_FOLDER));
        if(up.isMoveUnmatchedFilesToFolder())
        {
            String moveUnmatchedFolder = UserInput.getTextValue(req, UserOption.MOVE_UNMATCHED_FOLDER);

            if(moveUnmatchedFolder != null  && moveUnmatchedFolder.length()>0)
            {
                up.setMoveUnmatchedFolder(moveUnmatchedFolder);
            }
            else
            {
                up.setMoveUnmatchedFilesToFolder(false);
            }
        }
        if(UserInput.isEnabled(req,UserOption.WINDOWS_FILE_LENGTH))
        {
            up.setWindowsPathLimit(UserInput.getSelectedValue(req, UserOption.WINDOWS_FILE_LENGTH));
        }

        // Empty masks are ignored, so the previously stored mask names stay.
        if(UserInput.isEnabled(req,UserOption.RENAME_MASK))
        {
            String renameMask = UserInput.getTextValue(req, UserOption.RENAME_MASK);
            if(!Strings.isNullOrEmpty(renameMask))
            {
                up.setRenameMaskName(renameMask);
            }
        }

        if(UserInput.isEnabled(req,UserOption.COMPILATION_MASK))
        {
            String compMask = UserInput.getTextValue(req, UserOption.COMPILATION_MASK);
            if(!Strings.isNullOrEmpty(compMask))
            {
                up.setCompilationMaskName(compMask);
            }
        }
    }




    /**
     * Modifying settings
     * @param req
     * @param up
     */
    private void setSaveOptions(Request req,UserPreferences up)
    {
        // Like the other sections, this licence type leaves every save option unchanged.
        if(LicenseType.isMelcoLite())
        {
            return;
        }

        if(UserInput.isEnabled(req,UserOption.MOVE_FOLDER_CONTENTS))
        {
            up.setMoveFolderContents(UserInput.getSelectedValue(req, UserOption.MOVE_FOLDER_CONTENTS));
        }


        if(UserInput.isEnabled(req,UserOption.NUMBER_PADDING))
        {
            up.setNumberPadding(UserInput.getSelectedValue(req, UserOption.NUMBER_PADDING));
        }

        if(UserInput.isEnabled(req,UserOption.ID3_SAVEVERSION))
        {
            up.setId3v2Version(UserInput.getSelectedValue(req,UserOption.ID3_SAVEVERSION));
        }

        if(UserInput.isEnabled(req,UserOption.VORBIS_ALBUMARTIST))
        {
            up.setVorbisAlbumArtistSave(UserInput.getSelectedValue(req, UserOption.VORBIS_ALBUMARTIST));
        }

        // Overwritten on every save, unlike the selects above, which change only when sent.
        up.setSaveItunes(UserInput.isEnabled(req,UserOption.SAVE_ITUNES));

        if(UserInput.isEnabled(req,"add_role_involvedpeople_select"))
        {
            up.setAddRolesToInvolvedPeople(UserInput.getMultiValueSelect(req,"add_role_involvedpeople_select"));
        }

        if(UserInput.isEnabled(req,"field_as_multi_value_select"))
        {
            up.setFieldsAsMultiValue(UserInput.getMultiValueSelect(req,"field_as_multi_value_select"));
        }

    }






    /**
     * Inner class so it is created by startTask with the mapping for the selected folder, and runs
     * on the executor's thread.
     */
    class Task implements Runnable
    {
        /**
         * Fixed when startTask builds the task and passed to FixSongsController when run starts.
         */
        private FileMapping      fileMapping;

        public Task(FileMapping fileMapping)
        {
            this.fileMapping = fileMapping;
        }

        /**
         * THREAD ENTRY POINT
         */
        @Override
        public void run() 
        {
            // Runs the whole fix on the executor thread: check the preview status, log the start,
            // reset counters, then start the controller with the folder mapping.
            try
            {
                //Check preview is allowed based on thresholds for completions
                FixSongsController.checkPreviewStatus();

                // checkPreviewStatus runs first, so the preview flag read here is the value after
                // that check.
                if (UserPreferences.getInstance().isPreview())
                {
                    CmdLogger.log(InfoMessage.MSG_START_FIX_PREVIEW.getMsg());
                }
                else
                {
                    CmdLogger.log(InfoMessage.MSG_FIX_SONGS_START.getMsg());
                }

                //Not fully under control of maintask so reset here
                Counters.resetCounters();

                //Pass in the mapping of base folders
                new FixSongsController().start(fileMapping);
            }
            catch (Exception ex)
            {
                // Errors are logged, written to the command log and queued as a remote error
                // message so the progress page can show them.
                MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
                CmdLogger.log("songkong:server unable to start fix songs:" + ex.getMessage());
                // The message is built from the exception's class and text, for example "class
                // java.io.IOException:disk full".
                SongKong.songKong.addRemoteErrorMsg(ex.getClass() + ":" + ex.getMessage());
            }
            finally
            {
                //Must ensure this is set so we can go from showing progress bar to showing report
                //even if error occurs
                FixSongsController.isRemoteCompleted = true;
            }
        }
        
    }


    /**
     * Takes the raw mask from the request body and renders it against an example song. An empty
     * mask or a lone newline gives "ok", a leading plus gives an error, otherwise "ok:" and the
     * rendered output, or an error when formatting fails or returns NaN.
     */
    public String exampleMask(Request request,Response response)
    {
        try
        {
            //mask =+Track %T %G_LowerCase %YFull %E
            String mask = request.body();
            // Logged with a trailing colon so trailing whitespace in the mask shows up in the log.
            MainWindow.logger.severe("exampleMask:" + mask+":");

            //Create an example Song
            Song exampleSong = FilenameMaskHelper.setupExample();

            //Mask examples will be empty on start which generates a NaN
            if(mask.isEmpty() || mask.equals("\n"))
            {
                // Only exactly "\n" is matched, so a body such as "\r\n" or spaces goes on to the
                // formatter.
                return RESPONSE_OK;
            }
            else if(mask.startsWith("+"))
            {
                // Checked before formatting, so a mask like "+Track %T" is rejected with this
                // message rather than reaching the formatter.
                return RESPONSE_ERROR + ":" + InfoMessage.MSG_PLUS_AT_START.getMsg();
            }

            //Generate example output
            try
            {
                // The example song from FilenameMaskHelper supplies the field values the mask
                // refers to.
                String exampleOutput = FileNameFormatter.getInstance().formatFromMask(mask,exampleSong,0,0,false,0);
                //User has entered an pattern that has a + but its not followed by a number so generates a NaN
                if(exampleOutput.contains("NaN"))
                {
                    return RESPONSE_ERROR + ":" + InfoMessage.MSG_PLUS_WITHOUT_NUMBER.getMsg();
                }
                return RESPONSE_OK + ":" + exampleOutput;
            }
            //Its an invalid mask handle it
            catch (Exception se)
            {
                //Ignore
            }

            //If we get all the way down to here it's an invalid mask
            return RESPONSE_ERROR + ":Invalid Mask";

        }
        catch(Exception ex)
        {
            // Catches failures outside the formatting step, such as in building the example song,
            // and returns their message after "error:".
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            return RESPONSE_ERROR + ":" + ex.getMessage();
        }

    }

    /**
     * Returns the bytes of the audio file named by the url parameter, with a content type chosen
     * from its suffix, or null when the file is absent, unknown to the database, or reading fails.
     */
    public byte[] playUrl(Request request,Response response)
    {
        String filename = request.queryParams("url");
        MainWindow.logger.severe("playMusic:" + filename);
        try
        {
            // The suffix is the text after the last dot, so "/music/a.flac" gives "flac"; a name
            // with no dot gives lastIndexOf -1, so the whole name is used.
            AudioFormat af = AudioFormat.getFormatForSuffix(filename.substring(filename.lastIndexOf(".") + 1));

            // A format matching none of these branches leaves the response type unset.
            if (af.isWavEncoder())
            {
                response.type("audio/wav");
            }
            else if (af.isMp3Encoder())
            {
                response.type("audio/mpeg");
            }
            else if (af.isFlacEncoder())
            {
                response.type("audio/flac");
            }
            else if (af.isOggEncoder())
            {
                response.type("audio/ogg");
            }
            else if (af.isMp4Encoder())
            {
                response.type("audio/mp4");
            }

            if (filename == null)
            {
                return null;
            }
            Path path = Paths.get(filename);
            // A file is returned only if it exists and the database lookup in the
            // serverstartcontroller class of the same name reports it as a known song.
            if (!Files.exists(path) || !com.bravaza.songkong.server.callback.serverstartcontroller.ServerFixSongs.isSongInDatabase(filename))
            {
                return null;
            }

            // The whole file is read into memory at once, so the response holds data.length bytes
            // for the full song.
            byte[] data = Files.readAllBytes(path);
            MainWindow.logger.severe("playMusic:" + filename + ":" + data.length);

            return data;
        }
        catch(Exception ex)
        {
            // Any failure, including an unreadable file, is logged and turned into a null body.
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            return null;
        }
    }


}
