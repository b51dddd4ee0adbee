package com.bravaza.songkong.cmdline;

import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.MatchAlbumController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MatchAlbumTaskDetail;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.progressdialog.counters.MatchAlbumCounters;
import com.bravaza.songkong.ui.startdialog.matchalbum.MatchAlbumHelper;
import com.bravaza.songkong.ui.swingstartcontroller.FinishMatchToOneAlbumTask;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;

/**
 * Runs under command line.
 * <p/>
 * <p>We suppose we are matching the metadata of each file in the selected directory against just one
 * release.
 */
public class CmdMatchOneAlbum extends Cmd {

    /**
     * Creates a new instance
     *
     * @param profileFilename
     * @param options
     */
    public CmdMatchOneAlbum(String profileFilename, List<String> options) {
        // The task detail supplies the start, preview, interrupted and status messages used by
        // start and refreshProgress.
        super(new MatchAlbumTaskDetail(), profileFilename, options);
    }

    /**
     * Start Processing One Album
     *
     * @param musicFiles
     */
    @Override
    public void start(List<File> musicFiles) {
        System.out.println("SongKong:start");
        boolean isError = false;
        try {
            this.setUserPreferencesFromProfile(taskDetail, profileFilename);
            processOptions();

            //We are saving changes
            BooleanUserPreference.getPreference(UserOption.IS_SKIP_EDIT.getOption()).setValue(true);

            // Runs after the profile and command options are applied, so the preview check and the
            // start message below see the final settings.
            AbstractModifySongsController.checkPreviewStatus();
            if (UserPreferences.getInstance().isPreview()) {
                CmdLogger.log(taskDetail.getStartedPreviewMessage());
            }
            else {
                CmdLogger.log(taskDetail.getStartedMessage());
            }
            // Counters are reset before this run's MatchAlbumCounters are created, so the totals
            // printed in finally cover only this run.
            Counters.resetCounters();
            counters = new MatchAlbumCounters();

            //Map files used
            FileMapping fileMapping = new FileMapping(musicFiles);
            fileMapping.configureBaseFolders(true);

            //Match and add summary info to database
            MatchAlbumController controller = new MatchAlbumController();
            controller.start(fileMapping);
            // Only the first matching release is used. With no match nothing is saved
            // and the error message goes to stderr.
            if (MatchAlbumController.getMatchingReleases().size() > 0) {
                Score score = MatchAlbumController.getMatchingReleases().get(0);
                MatchAlbumHelper mah = new MatchAlbumHelper(score);
                mah.updateFromMatchAndSaveToDatabase();

                //Save metadata changes to files
                FinishMatchToOneAlbumTask smtf = new FinishMatchToOneAlbumTask(fileMapping, new MatchAlbumTaskDetail(), score);
                smtf.saveChangesAndCreateReport();
            } else {
                // Failing to match is not flagged as an error, so the "Exiting because of error"
                // line is not printed for it.
                System.err.println(MatchAlbumController.getFailedToMatchErrorMessage());
            }
        } catch (InterruptedException ie) {
            // An interrupted run is logged with its own message but is still flagged as an error.
            CmdLogger.log(taskDetail.getCmdLineInterruptedMessage());
            isError = true;
        } catch (IOException ie) {
            MainWindow.logger.log(Level.SEVERE, ie.getMessage(), ie);
            CmdLogger.logError(ie.getMessage());
            isError = true;
        } catch (Exception e) {
            MainWindow.logger.log(Level.SEVERE, e.getMessage(), e);
            CmdLogger.logError(e.getMessage());
            isError = true;
        } finally {
            // Counters are printed on every path once set, including after a failure.
            if (counters != null) {
                counters.outputCounters();
            }
            if (isError == true) {
                CmdLogger.log("SongKong Exiting because of error");
            }
        }
    }

    /**
     * Display Progress Matching
     */
    public void refreshProgress() {
        // The five counts are passed in a fixed order: loaded, fingerprinted, matched MusicBrainz,
        // matched Discogs, saved. The status message's placeholders must follow that order.
        CmdLogger.refreshStatus(taskDetail.getCmdLineStatusMessage().getMsg(Counters.getFileLoaded().getCountAsString(),
                Counters.getSongFingerprint().getCountAsString(),
                Counters.getSongMatchedMusicBrainz().getCountAsString(),
                Counters.getSongMatchedDiscogs().getCountAsString(),
                Counters.getFileSaved().getCountAsString()
        ));
    }
}
