/*
 * Serves remote API calls that start, monitor and cancel a Fix Songs run, shut the application
 * down, and read or change the language and profile settings. Each call answers in plain text: "0"
 * or a "0:"-prefixed value on success, otherwise a ServerApiMessage text. Unexpected exceptions
 * are logged and turned into such text rather than propagated. Long work runs on a fresh
 * single-thread executor so the request returns at once. Start, progress and cancel share the
 * static AbstractModifySongsController started and completed flags plus SongKong's task monitor
 * and counters, so progress and cancel only answer TASK_NOT_RUNNING until a run has started.
 */
package com.bravaza.songkong.server.callback;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.FixSongsController;
import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.licensing.LicenseVerifier;
import com.bravaza.songkong.logging.StandardLoggingUpdater;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.FixSongsProfiles;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsReport;
import com.bravaza.songkong.server.page.StartPage;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.Locales;
import com.bravaza.songkong.text.SongKongResourceBundle;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import spark.Request;
import spark.Response;

public class ServerApi
{
    /**
     * Query parameter name carrying the folder path that fixSongsStart scans.
     */
    private static String FOLDER = "folder";
    private static String PROFILE = "profile";

    /**
     * Create file mapping for the given folder
     */
    protected FileMapping configureFileMapping(Request request, Path path)
    {
        FileMapping fileMapping = new FileMapping(path.toString(), false);
        fileMapping.configureBaseFolders(false);
        return fileMapping;
    }

    /**
     * Start the fix songs
     */
    public String fixSongsStart(Request request, Response response)
    {
        try
        {
            //Check correct params provided
            if (request.queryParams(FOLDER) == null)
            {
                return ServerApiMessage.NO_FOLDER_PROVIDED.getErrorMsg();
            }

            //Another task is already running, we don't support running multiple task in the API
            if (AbstractModifySongsController.isRemoteStarted)
            {
                switch (SongKong.currentTask)
                {
                    case STATUS_REPORT:
                        return ServerApiMessage.STATUS_REPORT_ALREADY_STARTED.getErrorMsg();
                    case FIX_SONGS:
                        return ServerApiMessage.FIX_SONGS_ALREADY_STARTED.getErrorMsg();
                    case RENAME_FILES:
                        return ServerApiMessage.RENAME_FILES_ALREADY_STARTED.getErrorMsg();
                    case NAIM_IMPORT:
                        return ServerApiMessage.NAIM_IMPORT_ALREADY_STARTED.getErrorMsg();
                    case WATCH_SONGS:
                        return ServerApiMessage.WATCH_SONGS_ALREADY_STARTED.getErrorMsg();
                    case DELETE_DUPLICATES:
                        return ServerApiMessage.DELETE_DUPLICATES_ALREADY_STARTED.getErrorMsg();
                    case EDIT_SONGS:
                        return ServerApiMessage.EDIT_METADATA_ALREADY_STARTED.getErrorMsg();
                    case UNDO_CHANGES:
                        return ServerApiMessage.UNDO_CHANGES_ALREADY_STARTED.getErrorMsg();
                }
            }

            //Check files exist
            Path path = Paths.get(request.queryParams(FOLDER));
            if (!Files.exists(path))
            {
                // The rejected path is appended straight after the error text.
                return ServerApiMessage.FOLDER_DOES_NOT_EXIST.getErrorMsg() + path;
            }

            // shutdown() lets the one submitted task finish and then frees the thread. The call
            // returns "0" at once, so the client learns the outcome only through fixSongsProgress
            // or fixSongsReport.
            FixSongsStart task = new FixSongsStart(configureFileMapping(request, path));
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(task);
            executor.shutdown();

            return "0";
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return ServerApiMessage.FIX_SONGS_UNEXPECTED_ERROR.getErrorMsg() + ex.getMessage();
        }
    }

    /**
     * If there is a fix songs report available we return the relative url
     */
    public String fixSongsReport(Request request, Response response)
    {
        try
        {
            // getInstance() can be null before any report exists, so both levels are checked
            // before the URL is read.
            if (FixSongsReport.getInstance() == null || FixSongsReport.getInstance().getReport() == null)
            {
                return ServerApiMessage.NO_FIX_SONGS.getErrorMsg();
            }

            // The success reply is "0:" followed by the report's relative url.
            return "0:" + FixSongsReport.getInstance().getReport().getUrl();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return ServerApiMessage.FIX_SONGS_UNEXPECTED_ERROR.getErrorMsg() + ex.getMessage();
        }
    }

    /**
     * Cancel Fix Songs
     */
    public String fixSongsCancel(Request request, Response response)
    {
        try
        {
            // Checks run in a fixed order: no run started, run already finished, then one step of
            // cancel escalation per call.
            if (!AbstractModifySongsController.isRemoteStarted)
            {
                return ServerApiMessage.TASK_NOT_RUNNING.getErrorMsg();
            }

            if (AbstractModifySongsController.isRemoteCompleted)
            {
                return ServerApiMessage.TASK_ALREADY_COMPLETED.getOkMsg();
            }

            // The first cancel request sets the user-cancel flag and also stops the task itself.
            if (!SongKong.getTaskMonitor().isUserCancelled())
            {
                CmdLogger.log("----ServerApiFixSongs:cancelTask");
                SongKong.getTaskMonitor().setUserCancelled(true);

                //Stop the task as well as setting the user cancel flag
                SongKong.stopTask();
                return ServerApiMessage.TASK_CANCELLING.getOkMsg();
            }

            //Task already cancelled, so cancel report creation instead
            else if (!SongKong.getTaskMonitor().isReportCancelled())
            {
                CmdLogger.log("----ServerApiFixSongs:cancelReportCreation");
                SongKong.getTaskMonitor().setReportCancelled(true);
                return ServerApiMessage.TASK_CANCELLING_REPORT_CREATION.getOkMsg();
            }

            return ServerApiMessage.TASK_ALREADY_CANCELLED.getOkMsg();
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return ServerApiMessage.FIX_SONGS_CANCEL_UNEXPECTED_ERROR.getErrorMsg();
        }
    }

    /**
     * Retrieve progress
     */
    public String fixSongsProgress(Request request, Response response)
    {
        try
        {
            if (!AbstractModifySongsController.isRemoteStarted)
            {
                return ServerApiMessage.TASK_NOT_RUNNING.getErrorMsg();
            }

            // Once the run is completed the percentage is pinned at 100 whatever the counters say,
            // giving "0:100:" followed by the done count, a colon and the bar maximum.
            if (AbstractModifySongsController.isRemoteCompleted)
            {
                return String.format("0:%d:%d:%d", 100, Counters.getDone().getCount(), Counters.getDone().getBar().getMaximum());
            }

            // While files are still loading the total is unknown, so the percentage and the
            // maximum are sent as dashes around the done count, e.g. "0:-:0:-".
            if (Counters.getFileLoaded().getBar().isIndeterminate())
            {
                return String.format("0:%s:%d:%s", "-", Counters.getDone().getCount(), "-");
            }

            int max = Counters.getDone().getBar().getMaximum();
            int done = Counters.getDone().getCount();
            // Guards the division below: max 0 would divide by zero, and done 0 sends a dash
            // instead of a 0 percent.
            if (done == 0 || max == 0)
            {
                return String.format("0:%s:%d:%s", "-",  Counters.getDone().getCount(), "-");
            }

            // Float division avoids integer truncation to 0: done 37 and max 200 give 0.185 * 100
            // = 18.5, cast to 18, so the reply is "0:18:37:200".
            int progress = (int) ((float) done / max * 100.0);
            return String.format("0:%d:%d:%s", progress, Counters.getDone().getCount(), Counters.getDone().getBar().getMaximum());
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return ServerApiMessage.FIX_SONGS_PROGRESS_UNEXPECTED_ERROR.getErrorMsg();
        }
    }

    /**
     * Background job that runs Fix Songs for one file mapping on the executor thread. Its
     * exceptions stay inside run and are reported through SongKong's remote error message, not to
     * the HTTP caller.
     */
    class FixSongsStart implements Runnable
    {
        private FileMapping fileMapping;

        public FixSongsStart(FileMapping fileMapping)
        {
            this.fileMapping = fileMapping;
        }

        public void run()
        {
            try
            {
                CmdLogger.log("----ServerApiFixSongs:start");

                //Runs with the current Fix Songs profile
                UserPreferences.switchProfiles(new Profile(new File(Platform.getPlatformPreferencesFolder(), GeneralPreferences.getInstance().getFixSongsProfile()).toPath()));
                FixSongsController.checkPreviewStatus();

                if (UserPreferences.getInstance().isPreview())
                {
                    CmdLogger.log(InfoMessage.MSG_START_FIX_PREVIEW.getMsg());
                }
                else
                {
                    CmdLogger.log(InfoMessage.MSG_FIX_SONGS_START.getMsg());
                }
                // The monitor and counters are reset before start so that fixSongsProgress and
                // fixSongsCancel do not read the previous run's values.
                SongKong.taskMonitor.reset();
                Counters.resetCounters();
                new FixSongsController().start(fileMapping);
            }
            catch (Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                CmdLogger.log("----ServerApiFixSongs::unable to start fix songs:" + ex.getMessage());

                // Records the failure for the remote pages and marks the remote run completed, so
                // it is not left started but never finished.
                SongKong.songKong.addRemoteErrorMsg(ex.getClass() + ":" + ex.getMessage());
                FixSongsController.isRemoteCompleted = true;
            }
        }
    }

    /**
     * Start shutdown of application unless a task is running
     */
    public String shutdownStart(Request request, Response response)
    {
        try
        {

            //Another task is already running, so cannot shutdown
            if (AbstractModifySongsController.isRemoteStarted)
            {
                switch (SongKong.currentTask)
                {
                    case STATUS_REPORT:
                        return ServerApiMessage.CANNOT_SHUTDOWN_EDIT_METADATA_ALREADY_STARTED.getErrorMsg();
                    case FIX_SONGS:
                        return ServerApiMessage.CANNOT_SHUTDOWN_FIX_SONGS_ALREADY_STARTED.getErrorMsg();
                    case RENAME_FILES:
                        return ServerApiMessage.CANNOT_SHUTDOWN_RENAME_FILES_ALREADY_STARTED.getErrorMsg();
                    case NAIM_IMPORT:
                        return ServerApiMessage.CANNOT_SHUTDOWN_NAIM_IMPORT_ALREADY_STARTED.getErrorMsg();
                    case WATCH_SONGS:
                        return ServerApiMessage.CANNOT_SHUTDOWN_WATCH_SONGS_ALREADY_STARTED.getErrorMsg();
                    case DELETE_DUPLICATES:
                        return ServerApiMessage.CANNOT_SHUTDOWN_DELETE_DUPLICATES_ALREADY_STARTED.getErrorMsg();
                    case EDIT_SONGS:
                        return ServerApiMessage.CANNOT_SHUTDOWN_EDIT_METADATA_ALREADY_STARTED.getErrorMsg();
                    case UNDO_CHANGES:
                        return ServerApiMessage.CANNOT_SHUTDOWN_UNDO_CHANGES_ALREADY_STARTED.getErrorMsg();
                }
            }

            // Uses the same executor pattern as fixSongsStart; the "0" reply means the shutdown
            // was queued, not that it has finished.
            Shutdown task = new Shutdown();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(task);
            executor.shutdown();

            return String.valueOf("0");
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return ServerApiMessage.SHUTDOWN_UNEXPECTED_ERROR.getErrorMsg() + ex.getMessage();
        }
    }

    /**
     * Exit sequence run off the request thread: the license exit step, closing the Hibernate
     * factory, a 3000 ms wait, then System.exit(0).
     */
    class Shutdown implements Runnable
    {
        public Shutdown()
        {

        }

        public void run()
        {
            try
            {
                CmdLogger.log("----ServerApiShutdown");
                LicenseVerifier.exitSongKong();
                HibernateUtil.closeFactory();
                try

                {
                    // An interrupted or failed sleep is ignored, so the exit still follows.
                    Thread.sleep(3000);
                }
                catch (Exception e)
                {
                }
                System.exit(0);
            }
            catch (Exception ex)
            {
                // Reached only if a step before System.exit throws; the process then keeps running
                // and the error is recorded for the remote pages.
                MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                CmdLogger.log("----ServerApiShutdown:unable to shutdown:" + ex.getMessage());

                SongKong.songKong.addRemoteErrorMsg(ex.getClass() + ":" + ex.getMessage());
                FixSongsController.isRemoteCompleted = true;
            }
        }
    }

    /**
     * Force Shutdown of Application
     */
    public String shutdownForce(Request request, Response response)
    {
        try
        {
            // Queues the same Shutdown job as shutdownStart but skips the running-task check, so
            // it exits even in the middle of a task.
            Shutdown task = new Shutdown();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(task);
            executor.shutdown();
            return String.valueOf("0");
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return ServerApiMessage.SHUTDOWN_UNEXPECTED_ERROR.getErrorMsg() + ex.getMessage();
        }
    }

    /**
     * Return language currently configured in preferences
     */
    public String getLanguage(Request request, Response response)
    {
        try
        {
            String origLanguage = GeneralPreferences.getInstance().getLanguage();
            return origLanguage;
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return ServerApiMessage.GET_LANGUAGE_UNEXPECTED_ERROR.getErrorMsg() + ex.getMessage();
        }
    }

    /**
     * Return list of supported Languages
     */
    public String getLanguages(Request request, Response response)
    {
        try
        {
            return Locales.getInstanceOf().getLocaleLangList();
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return ServerApiMessage.GET_LANGUAGES_UNEXPECTED_ERROR.getErrorMsg() + ex.getMessage();
        }
    }

    /**
     * Return list of Profiles
     */
    public String getProfiles(Request request, Response response)
    {
        try
        {
            FixSongsProfiles fixSongsProfiles = new FixSongsProfiles();
            return fixSongsProfiles.getProfilesList();
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return ServerApiMessage.GET_PROFILES_UNEXPECTED_ERROR.getErrorMsg() + ex.getMessage();
        }
    }

    /**
     * Set language currently configured in preferences and reconfigure logging for the app
     */
    public String modifyLanguage(Request request, Response response)
    {
        try
        {
            GeneralPreferences gp = GeneralPreferences.getInstance();

            String origLanguage = GeneralPreferences.getInstance().getLanguage();
            // UserInput reads the LANGUAGE option from the request; a null or empty value is
            // rejected before validation.
            String newLanguage = UserInput.getTextValue(request, UserOption.LANGUAGE);

            if (Strings.isNullOrEmpty(newLanguage))
            {
                return ServerApiMessage.MODIFY_LANGUAGE_NO_LANGUAGE_PROVIDED.getErrorMsg();
            }
            boolean isValidLanguage = false;
            List<Locales.SongKongLocale> locales = Locales.getInstanceOf().getLocaleList();
            // Validation compares the bare language code of each supported Locale: "de" matches a
            // locale whose getLanguage() is "de", but "de_DE" matches nothing because
            // getLanguage() carries no region.
            for (Locales.SongKongLocale locale : locales)
            {
                if (locale.getLocale().getLanguage().equals(newLanguage))
                {
                    isValidLanguage = true;
                    break;
                }
            }
            if (!isValidLanguage)
            {
                MainWindow.logger.log(Level.SEVERE, "Not supported language:" + newLanguage);
                return ServerApiMessage.MODIFY_LANGUAGE_NOT_SUPPORTED_LANGUAGE.getErrorMsg() + newLanguage;
            }

            //Only update if language has actually changed
            if (!origLanguage.equals(newLanguage))
            {
                // The new language is stored and saved first, and only then are logging levels,
                // locale, resource bundle and index page refreshed.
                gp.setLanguage(newLanguage);
                gp.saveSettingsAndIgnoreException();

                //SET LOGGER TO CORRECT LANGUAGE
                new StandardLoggingUpdater().configureLoggerLevels();
                SongKong.setLocale();

                //INITIALIZE INTERNATIONALIZATION
                SongKongResourceBundle.modifyLanguage();

                //Recreate index page so is in new language
                StartPage.recreateIndexPage();
            }

            // Return ok response
            return String.valueOf("0");
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            return ServerApiMessage.MODIFY_LANGUAGE_UNEXPECTED_ERROR.getErrorMsg() + ex.getMessage();
        }
    }
}
