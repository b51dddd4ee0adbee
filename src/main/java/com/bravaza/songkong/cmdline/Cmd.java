package com.bravaza.songkong.cmdline;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.IntegerUserPreference;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.reports.AbstractReport;
import com.bravaza.songkong.reports.ReportMode;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.LaunchBrowser;
import com.bravaza.songkong.util.Platform;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Class that handles funcs common to all CommandLine functions
 *
 */
public abstract class Cmd
{
    /**
     * Set from the task detail in start(), after the static counters are reset.
     */
    protected Counters counters;

    protected AbstractTaskDetail taskDetail;

    //Whether report creation progress has started being output
    protected boolean isStartedCreatingReport = false;

    //Whether task progress has been output yet
    protected boolean isOutputProgress = false;

    /**
     * May be null, meaning the current or default profile is used.
     */
    protected String profileFilename;

    /**
     * Entries of the form name=value that override profile settings.
     */
    protected List<String> options;

    /**
     * Create Command object
     */
    public Cmd()
    {
    }

    /**
     * Create Command object
     *
     * @param taskDetail
     * @param profileFilename
     * @param options
     */
    public Cmd(AbstractTaskDetail taskDetail, String profileFilename,List<String> options)
    {
        this.taskDetail = taskDetail;
        this.profileFilename = profileFilename;
        this.options = options;
    }

    /**
     * Set UserPreferences to use for this task
     *
     * <p>Load correct preferences file dependent upon profile selected
     * @param profileFilename (if null uses currently set profile, if exists)
     */
    protected void setUserPreferencesFromProfile(AbstractTaskDetail taskDetails, String profileFilename)
            throws IOException
    {
        // An IOException, including the one for a missing profile, is passed to the caller; any
        // other exception is caught and printed.
        try
        {
            Profile profile = null;


            //Profile filename specified so lets use it, try loading from SongKong Preference Directory
            if(profileFilename != null)
            {
                // Relative to the platform preferences folder, not the working directory.
                Path profileFile = new File(Platform.getPlatformPreferencesFolder(), profileFilename).toPath();
                if (!Files.exists(profileFile))
                {
                    throw new IOException(String.format(CmdMessages.UNABLE_TO_FIND_PROFILE, profileFile));
                }
                profile = new Profile(profileFile);
                CmdLogger.log(String.format(CmdMessages.USING_SUPPLIED_PROFILE, profile.getDisplayName(), profileFile.toString()));
            }
            //Otherwise use current profile is one is set
            else if (!Strings.isNullOrEmpty(taskDetails.getCurrentProfile()))
            {
                profile = new Profile(new File(Platform.getPlatformPreferencesFolder(), taskDetails.getCurrentProfile()).toPath());
                CmdLogger.log(String.format(CmdMessages.USING_CURRENT_PROFILE, profile.getDisplayName(), taskDetails.getCurrentProfile()));
            }
            //If no profile set report the first one in the preferences directory
            else
            {
                // In this branch profile stays null; the first profile found is only reported, not
                // selected.
                Profiles profiles = taskDetails.getProfiles();
                List<Profile> profileList = profiles.findProfiles();
                if (profileList.size() > 0)
                {
                    Profile firstProfile = profileList.get(0);
                    CmdLogger.log(
                            String.format(CmdMessages.NO_PROFILE, firstProfile.getDisplayName(), firstProfile.getPath()));
                }
            }
            // Called even when profile is null.
            UserPreferences.switchProfiles(profile);
        }
        catch(IOException ioe)
        {
            throw ioe;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Refresh Status bar create report progress
     *
     */
    protected void refreshReportCreationProgress()
    {
        // Capped at 100, so a count above 100 still shows as 100.
        int progress = Counters.getReportCreation().getCount();
        if(progress > 100)
        {
            progress = 100;
        }
        // The first report line starts with a newline so it does not overwrite the task status
        // line.
        if(!isStartedCreatingReport)
        {
            CmdLogger.refreshStatus("\n" + String.format(CmdMessages.REPORT_CREATION_FULL_MSG, progress));
            isStartedCreatingReport = true;
        }
        else
        {
            CmdLogger.refreshStatus(String.format(CmdMessages.REPORT_CREATION_FULL_MSG, progress));
        }
    }

    public void refreshProgress(int index)
    {
        // Indexes with no counter are ignored.
        if(getCounters().getCounters().get(index) != null)
        {
            //Currently outputting Report creation progress
            if(isOutputProgress && Counters.getReportCreation().getCount() > 0)
            {
                refreshReportCreationProgress();
            }
            //Not started task yet, dont want to display Report creation progress because previous task can not have run
            else
            {
                isOutputProgress = true;
                refreshProgress();
            }
        }
    }

    /**
     * Process Options and set UserPreferences
     *
     * <p> UserPreferences will be initially set using the the currently selected profile
     */
    protected void processOptions()
    {
        //Override options from profile
        for(String next:options)
        {
            // Exactly one '=' is required. "a=b=c" splits into three parts and "a=" into one,
            // because split drops trailing empty strings; both are rejected as incorrect.
            String[] option = next.split("=");
            if(option.length == 2)
            {
                String optionName = option[0];
                String optionValue = option[1];
                // Text, then integer, then boolean preferences are checked, so a name known to
                // more than one type is set as text.
                if(TextUserPreference.isPreference(optionName))
                {
                    TextUserPreference.getPreference(optionName).setValue(optionValue);
                    CmdLogger.log(String.format(InfoMessage.MSG_OVERRIDE_OPTION.getMsg(), optionName, optionValue));
                }
                else if(IntegerUserPreference.isPreference(optionName))
                {
                    IntegerUserPreference.getPreference(optionName).setValue(optionValue);
                    CmdLogger.log(String.format(InfoMessage.MSG_OVERRIDE_OPTION.getMsg(), optionName, optionValue));
                }
                else if(BooleanUserPreference.isPreference(optionName))
                {
                    // Any value other than "true" (case-insensitive) sets false.
                    BooleanUserPreference.getPreference(optionName).setValue(Boolean.valueOf(optionValue));
                    CmdLogger.log(String.format(InfoMessage.MSG_OVERRIDE_OPTION.getMsg(), optionName, optionValue));
                }
                else
                {
                    CmdLogger.log(String.format(InfoMessage.MSG_OVERRIDE_OPTION_UNKNOWN.getMsg(), optionName));
                }
            }
            else
            {
                CmdLogger.log(String.format(InfoMessage.MSG_OVERRIDE_OPTION_INCORRECT.getMsg(), next));
            }
        }
    }

    /**
     * Get Counters for class
     *
     * @return the counters
     */
    public Counters getCounters()
    {
        return counters;
    }

    /**
     * Start single File task
     *
     * @param musicFile
     */
    public void start(File musicFile)
    {
        // Wraps a single file so both start methods share one path.
        List<File> files = new ArrayList<>();
        files.add(musicFile);
        start(files);
    }

    /**
     * Check that action is allowed for this edition,can be forced via Java setting
     *
     */
    protected void forceLicenseAndForcePreview()
    {
        AbstractModifySongsController.checkPreviewStatus();
    }

    /**
     *
     * @return true if remove empty folders as part of this action
     */
    protected boolean isRemoveEmptyFolders()
    {
        // Default for tasks; CmdFixSongs overrides it.
        return false;
    }

    public void start(List<File> musicFiles)
    {
        try
        {
            // Order matters: the profile loads first, the command-line options then override it,
            // and the counters are reset before this task's set is taken.
            setUserPreferencesFromProfile(taskDetail, profileFilename);
            processOptions();
            Counters.resetCounters();
            counters = taskDetail.getCounters();

            //Check not using modes that not allowed for this edition
            forceLicenseAndForcePreview();

            //Log Message that this task is starting
            if(UserPreferences.getInstance().isPreview())
            {
                CmdLogger.log(taskDetail.getStartedPreviewMessage());
            }
            else
            {
                CmdLogger.log(taskDetail.getStartedMessage());
            }

            FileMapping fileMapping = new FileMapping(musicFiles);
            fileMapping.configureBaseFolders(isRemoveEmptyFolders());

            taskDetail.getController().start(fileMapping);

            //Display the report
            showReports();

        }
        catch(InterruptedException ie)
        {
            CmdLogger.log(taskDetail.getCmdLineInterruptedMessage());
        }
        catch(IOException ie)
        {
            MainWindow.logger.log(Level.SEVERE, ie.getMessage(), ie);
            CmdLogger.log(ie.getMessage());
        }
        finally
        {
            // Runs whether the task finishes or is interrupted.
            if(counters != null)
            {
                counters.outputCounters();
            }
        }

    }

    /**
     * Show the report for the task just completed
     */
    protected void showReports()
    {
        // The report is opened only when a display is available.
        if(!GraphicsEnvironment.isHeadless())
        {
            try
            {
                // The desktop-mode query is appended to the report file URL.
                LaunchBrowser.openURL(AbstractReport.getInstance().getFile().toURI().toURL() + ReportMode.initDesktopMode());
            }
            catch(IOException ioe)
            {
                MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, "Unable to display Report:" + ioe.getMessage());
            }
        }
    }

    /**
     * Refresh Progress to Command Line
     */
    public void refreshProgress()
    {

        CmdLogger.refreshStatus(taskDetail.getCmdLineStatusMessage().getMsg(
            Counters.getFileLoaded().getCountAsString(),
            Counters.getSongFingerprint().getCountAsString(),
            Counters.getSongMatchedMusicBrainz().getCountAsString(),
            Counters.getSongMatchedDiscogs().getCountAsString(),
            Counters.getFileSaved().getCountAsString()
            ));
    }

    /**
     * Refresh with max progress
     *
     * @param count
     */
    public void setMaxProgress(int count)
    {
    }
}
