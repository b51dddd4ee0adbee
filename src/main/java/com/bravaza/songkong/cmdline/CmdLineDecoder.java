/*
 * Turns the command-line arguments into a single task run. JCommander fills a CmdLineOptions, the
 * -o overrides are validated, and the first task flag set picks which Cmd subclass is built and
 * stored in SongKong.cmd. Before a task starts, its folder list is checked: it must not be empty
 * and every entry must exist. The task then runs inside a temporary shutdown hook. Invalid input
 * prints a message plus the usage text and ends the process with status 1, while -h ends it with
 * status 0; the parser field is shared by isRemote and start, and each call replaces it.
 */
package com.bravaza.songkong.cmdline;

import com.beust.jcommander.JCommander;
import com.bravaza.songkong.action.ExitWithoutGui;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AutoEditTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.BandcampTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.DeleteDuplicatesTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.FixCharsetEncodingTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.FixSongsTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.MetaGraterTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.NaimImportTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.RenameFilesTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ScripterTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.UndoChangesTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.WatchSongsTaskDetail;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.IntegerUserPreference;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.server.CmdRemote;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Process the command line and decide what needs doing
 */
public class CmdLineDecoder {

    /**
     * Replaced by every call to isRemote or start; the only thing set on it here is the program
     * name.
     */
    private JCommander parser;

    /**
     * Returns true when at least one path was given and each one exists and is either a directory
     * or a supported audio file. Otherwise it prints a reason and the usage text and returns false
     * without exiting. With no paths, the message comes from the task detail of the first matching
     * flag in this chain. Status report and match album have no entry here, so for them only the
     * usage is printed.
     */
    private boolean isMusicFolderExists(final CmdLineOptions options, List<File> musicFiles)
    {
        if(musicFiles.size()==0)
        {
            if(options.fixSongs)
            {
                System.out.println(new FixSongsTaskDetail().getNoFolderMessage());
            }
            else if(options.revert)
            {
                System.out.println(new UndoChangesTaskDetail().getNoFolderMessage());
            }
            else if(options.deleteDuplicates)
            {
                System.out.println(new DeleteDuplicatesTaskDetail().getNoFolderMessage());
            }
            else if(options.metagrater)
            {
                System.out.println(new MetaGraterTaskDetail().getNoFolderMessage());
            }
            else if(options.naimImport)
            {
                System.out.println(new NaimImportTaskDetail().getNoFolderMessage());
            }
            else if(options.renameFiles)
            {
                System.out.println(new RenameFilesTaskDetail().getNoFolderMessage());
            }
            else if(options.watchSongs)
            {
                System.out.println(new WatchSongsTaskDetail().getNoFolderMessage());
            }
            else if(options.autoEdit)
            {
                System.out.println(new AutoEditTaskDetail().getNoFolderMessage());
            }
            else if(options.bandcamp)
            {
                System.out.println(new BandcampTaskDetail().getNoFolderMessage());
            }
            else if(options.fixCharsetEncoding)
            {
                System.out.println(new FixCharsetEncodingTaskDetail().getNoFolderMessage());
            }
            else if(options.scripter)
            {
                System.out.println(new ScripterTaskDetail().getNoFolderMessage());
            }
            printUsage();
            return false;
        }
        // Stops at the first bad entry: for [musicDir, missing.mp3, notes.txt] only missing.mp3 is
        // reported. Existing directories pass without any check of their contents.
        for(File musicFile:musicFiles)
        {
            if (!musicFile.exists()) {
                System.out.println(InfoMessage.MSG_FOLDER_NOT_EXIST.getMsg(musicFile.getPath()));
                printUsage();
                return false;
            }
            else if (musicFile.isFile() && !AudioFormat.isValidFileType(musicFile))
            {
                System.out.println(InfoMessage.MSG_FOLDER_NOT_SUPPORTED_AUDIO.getMsg(musicFile.getPath()));
                printUsage();
                return false;
            }
        }
        return true;
    }

    /**
     * Check whether remote mode has been requested
     * @param args command line arguments
     * @return true if the remote option is set
     */
    public boolean isRemote(String[] args)
    {
        // Uses a throwaway options object; only its -r flag is read.
        CmdLineOptions options = new CmdLineOptions();

        try
        {
            parser = new JCommander(options, args);
        }
        //We cant parse, but doesnt matter because we are just interested in the remote option at this stage
        catch(Exception cme)
        {
            // Any parse error, such as an unknown flag, is treated as not remote rather than
            // reported here.
            return false;
        }
        if(options.remote)
        {
            return true;
        }
        return false;
    }

    /**
     * Verify that values are as expected
     * @param options
     */
    protected void checkOverrideOptions(List<String> options)
    {
        // Each entry must have the form name=value with exactly one '='. Any failure prints to
        // standard error, prints the usage and exits with status 1, so returning means every entry
        // passed. An empty list passes.
        for(String next:options)
        {
            String[] option = next.split("=");
            // split drops trailing empty strings, so 'name=' yields one part and 'a=b=c' yields
            // three; both reach the incorrect-format branch.
            if(option.length==2)
            {
                String optionName        = option[0];
                String optionValue       = option[1];

                //Preview mode, must be boolean and we cannot disable for lite
                if(optionName.equals(BooleanUserPreference.IS_PREVIEW.getPreferencesName()))
                {
                    // Under a lite or reverted license any preview value is rejected, even one
                    // that is a valid boolean. This branch is tested before the general boolean
                    // check, so the license rule cannot be bypassed by that check.
                    if(LicenseType.isLite()||LicenseType.isLicenseReverted())
                    {
                        System.err.println(String.format(InfoMessage.MSG_CANNOT_CHANGE_PREVIEW_WITH_LITE.getMsg()));
                        printUsage();
                        System.exit(1);
                    }
                    else
                    {
                        // Values are compared case-sensitively, so 'True' or 'TRUE' are rejected.
                        if(optionValue.equals("true"))
                        {
                            //ok
                        }
                        else if(optionValue.equals("false"))
                        {
                            //ok
                        }
                        else
                        {
                            System.err.println(String.format(InfoMessage.MSG_OVERRIDE_OPTION_MUST_BE_BOOLEAN.getMsg(),optionName,optionValue));
                            printUsage();
                            System.exit(1);
                        }
                    }
                }
                //Text Option
                else if(TextUserPreference.isPreference(optionName))
                {
                    //We do nothing
                }
                //Integer Option
                else if(IntegerUserPreference.isPreference(optionName))
                {
                    try
                    {
                        // Only parsability is checked and the parsed number is discarded. '007'
                        // and '-5' pass, while '1.5' and '3000000000' (beyond int range) fail.
                        Integer.parseInt(optionValue);
                    }
                    catch(NumberFormatException nfe)
                    {
                        System.err.println(String.format(InfoMessage.MSG_OVERRIDE_OPTION_MUST_BE_INTEGER.getMsg(),optionName,optionValue));
                        printUsage();
                        System.exit(1);
                    }
                }
                //Boolean Option
                else if(BooleanUserPreference.isPreference(optionName))
                {
                    if(optionValue.equals("true"))
                    {
                        //ok
                    }
                    else if(optionValue.equals("false"))
                    {
                        //ok
                    }
                    else
                    {
                        System.err.println(String.format(InfoMessage.MSG_OVERRIDE_OPTION_MUST_BE_BOOLEAN.getMsg(),optionName,optionValue));
                        printUsage();
                        System.exit(1);
                    }
                }
                else
                {
                    // Reached when none of the preference types recognises the name.
                    System.err.println(String.format(InfoMessage.MSG_OVERRIDE_OPTION_UNKNOWN.getMsg(),optionName));
                    printUsage();
                    System.exit(1);
                }
            }
            else
            {
                System.err.println(String.format(InfoMessage.MSG_OVERRIDE_OPTION_INCORRECT.getMsg(),next));
                printUsage();
                System.exit(1);
            }
        }
    }

    /**
     * Process command line options and execute appropriate task
     *
     * @param args
     */
    public void start(String[] args) {
        List<File> musicFolders;
        CmdLineOptions options = new CmdLineOptions();
        try
        {
            // JCommander throws on arguments it cannot bind, such as an unknown flag or an option
            // missing its value, which leads to the exit below.
            parser = new JCommander(options, args);
        }
        catch(Exception cme)
        {
            // Reparses with just the help flag so that parser is reassigned from a parse of known
            // arguments before the process exits with status 1.
            args = new String[1];
            args[0] = "-h";
            parser = new JCommander(options, args);
            System.err.println(InfoMessage.MSG_UNRECOGNISED_CMDLINE_OPTIONS.getMsg());
            printUsage();
            System.exit(1);
        }

        try
        {
            // For example, os.arch 'amd64' contains 64 and gives songkong64.exe, while 'x86' gives
            // songkong.exe.
            if(Platform.isWindows())
            {
                String osArch = System.getProperty("os.arch").toLowerCase();
                if(!osArch.contains("64"))
                {
                    parser.setProgramName("songkong.exe");
                }
                else
                {
                    parser.setProgramName("songkong64.exe");
                }
            }
            else
            {
                parser.setProgramName("songkong");
            }

            // Paths are only wrapped here; their existence is checked per task by
            // isMusicFolderExists.
            musicFolders = new ArrayList<File>();
            for(String next:options.files)
            {
                musicFolders.add(new File(next));
            }
            // Runs before the help check, so a bad -o entry exits with status 1 even when -h is
            // also given.
            checkOverrideOptions(options.options);

            // Only the first flag set in this chain runs: -m -d runs fix songs and ignores -d, and
            // -h wins over everything. -g and -p are not tested here, so giving only those ends in
            // the unrecognised-options branch.
            if (options.help) {
                printUsage();
                System.exit(0);
            }
            else if(options.remote)
            {
                //TODO perhaps we should verify files are valid first. But when using the remote configuration
                //the user could specify files using the displayed UI so this would mean SongKong would not work
                //if files set to not exist
                SongKong.cmd = new CmdRemote();
                SongKong.writeSystemInfo();
                SongKong.cmd.start(musicFolders);
            }
            else if (options.statusReport)
            {
                if(isMusicFolderExists(options, musicFolders))
                {
                    SongKong.cmd = new CmdStatusReport(options.profile, options.options);
                    // Every task branch below follows the same steps: validate the folders, store
                    // the command in SongKong.cmd, then run it through startCmd, which returns
                    // when the command's start returns.
                    startCmd(SongKong.cmd, musicFolders);
                }
            }
            else if (options.fixSongs)
            {
                if(isMusicFolderExists(options, musicFolders))
                {
                    SongKong.cmd = new CmdFixSongs(options.profile, options.options);
                    startCmd(SongKong.cmd,musicFolders);
                }
            }
            else if (options.matchAlbum)
            {
                // The release id override is checked before the folders, so a missing id exits
                // with status 1 even if the folders are also invalid.
                if(!checkSpecifiedReleaseId(options.options))
                {
                    System.err.println(TextLabel.CMDLINE_MATCH_ONE_ALBUM_URL_REQUIRED.getMsg());
                    printUsage();
                    System.exit(1);
                }
                if(isMusicFolderExists(options, musicFolders))
                {
                    SongKong.cmd = new CmdMatchOneAlbum(options.profile, options.options);
                    startCmd(SongKong.cmd,musicFolders);
                }
            }
            else if (options.renameFiles)
            {
                if(isMusicFolderExists(options, musicFolders))
                {
                    SongKong.cmd = new CmdRenameFiles(options.profile, options.options);
                    startCmd(SongKong.cmd,musicFolders);
                }
            }
            else if(options.naimImport)
            {
                if(isMusicFolderExists(options, musicFolders))
                {
                    SongKong.cmd = new CmdNaimImport(options.profile, options.options);
                    startCmd(SongKong.cmd, musicFolders);
                }
            }
            else if(options.metagrater)
            {
                if(isMusicFolderExists(options, musicFolders))
                {
                    SongKong.cmd = new CmdMetaGrater(options.profile, options.options);
                    startCmd(SongKong.cmd, musicFolders);
                }
            }
            else if(options.watchSongs)
            {
                if(isMusicFolderExists(options, musicFolders))
                {
                    SongKong.cmd = new CmdWatchFolder(options.profile, options.options);
                    startCmd(SongKong.cmd, musicFolders);
                }
            }
            else if(options.deleteDuplicates)
            {
                if(isMusicFolderExists(options, musicFolders))
                {
                    SongKong.cmd = new CmdDeleteDuplicates(options.profile, options.options);
                    startCmd(SongKong.cmd, musicFolders);
                }
            }
            else if(options.revert)
            {
                if(isMusicFolderExists(options, musicFolders))
                {
                    SongKong.cmd = new CmdUndoChanges(options.profile, options.options);
                    startCmd(SongKong.cmd, musicFolders);
                }
            }
            else if(options.autoEdit)
            {
                if(isMusicFolderExists(options, musicFolders))
                {
                    SongKong.cmd = new CmdAutoEditChanges(options.profile, options.options);
                    startCmd(SongKong.cmd, musicFolders);
                }
            }
            else if(options.scripter)
            {
                if(isMusicFolderExists(options, musicFolders))
                {
                    SongKong.cmd = new CmdScripter(options.profile, options.options);
                    startCmd(SongKong.cmd, musicFolders);
                }
            }
            else if(options.bandcamp)
            {
                if(isMusicFolderExists(options, musicFolders))
                {
                    SongKong.cmd = new CmdBandcampMatcher(options.profile, options.options);
                    startCmd(SongKong.cmd, musicFolders);
                }
            }
            else if(options.fixCharsetEncoding)
            {
                if(isMusicFolderExists(options, musicFolders))
                {
                    SongKong.cmd = new CmdFixCharsetEncoding(options.profile, options.options);
                    startCmd(SongKong.cmd, musicFolders);
                }
            }
            else
            {
                // Reached when no task flag is set, including an empty command line.
                System.err.println(InfoMessage.MSG_UNRECOGNISED_CMDLINE_OPTIONS.getMsg());
                printUsage();
                System.exit(1);
            }
        }
        catch (Exception cme)
        {
            // Any exception from the checks or from the running task prints its stack trace and
            // exits with status 1. Because System.exit does not return, the finally block is
            // reached when the try body completes without exiting, such as after a task finishes
            // or a folder check fails, and not after these exits.
            cme.printStackTrace();
            System.err.println(InfoMessage.MSG_SONGKONG_OPTIONS.getMsg());
            System.exit(1);
        }
        finally
        {
            //No GUI is open
            new ExitWithoutGui().exit();
        }
    }

    /**
     * Wraps the run so that, if the JVM begins shutting down while cmd.start is still running, the
     * registered hook runs.
     */
    private void startCmd(Cmd cmd,List<File> musicFolders)
    {
        //Start the cmd
        ShutdownHook sh = new ShutdownHook(SongKong.cmd);
        Runtime.getRuntime().addShutdownHook(sh);
        cmd.start(musicFolders);
        // Removing the hook after a normal return keeps it from firing at the eventual process
        // exit.
        Runtime.getRuntime().removeShutdownHook(sh);
    }

    /**
     * Print Command Line usage
     */
    public void printUsage() {
        // Writes to standard output, even when called right after an error printed to standard
        // error.
        System.out.println(InfoMessage.MSG_SONGKONG_OPTIONS.getMsg());

        StringBuilder sb = new StringBuilder();
        // The listing is built by hand from message labels rather than from the parser, so a flag
        // added to CmdLineOptions needs a matching entry here. Flags are listed alphabetically,
        // and -p is the one entry with no default line.
        sb.append(TextLabel.CMDLINE_USAGE.getMsg() + " " + TextLabel.CMDLINE_FILES.getMsg() + "\n");
        sb.append("  " + TextLabel.CMDLINE_OPTIONS.getMsg() + "\n");
        sb.append("    -a\n");
        sb.append("       " + TextLabel.CMDLINE_AUTO_EDIT.getMsg() + "\n");
        sb.append("       Default: false\n");
        sb.append("    -b\n");
        sb.append("       " + TextLabel.CMDLINE_METAGRATER.getMsg() + "\n");
        sb.append("       Default: false\n");
        sb.append("    -c\n");
        sb.append("       " + TextLabel.CMDLINE_MATCH_ONE_ALBUM.getMsg() + "\n");
        sb.append("       Default: false\n");
        sb.append("    -d\n");
        sb.append("       " + TextLabel.CMDLINE_DELETE_DUPLCIATES.getMsg() + "\n");
        sb.append("       Default: false\n");
        sb.append("    -e\n");
        sb.append("       " + TextLabel.CMDLINE_BANDCAMP.getMsg() + "\n");
        sb.append("       Default: false\n");
        sb.append("    -f\n");
        sb.append("       " + TextLabel.CMDLINE_RENAME_OR_MOVE.getMsg() + "\n");
        sb.append("       Default: false\n");
        sb.append("    -g\n");
        sb.append("       " + TextLabel.CMDLINE_RUN_GUI.getMsg() + "\n");
        sb.append("       Default: false\n");
        sb.append("    -h\n");
        sb.append("       " + TextLabel.CMDLINE_SHOW_USAGE.getMsg() + "\n");
        sb.append("       Default: false\n");
        sb.append("    -i\n");
        sb.append("       " + TextLabel.CMDLINE_FIX_CHARSET.getMsg() + "\n");
        sb.append("       Default: false\n");
        sb.append("    -j\n");
        sb.append("       " + TextLabel.CMDLINE_SCRIPTER.getMsg() + "\n");
        sb.append("       Default: false\n");
        sb.append("    -m\n");
        sb.append("       " + TextLabel.CMDLINE_FIX_SONGS.getMsg() + "\n");
        sb.append("       Default: false\n");
        sb.append("    -n\n");
        sb.append("       " + TextLabel.CMDLINE_NAIM_IMPORT.getMsg() + "\n");
        sb.append("       Default: false\n");
        sb.append("    -o\n");
        sb.append("       " + TextLabel.CMDLINE_OVERRIDE.getMsg() + "\n");
        sb.append("       Default: []\n");
        sb.append("    -p\n");
        sb.append("       " + TextLabel.CMDLINE_PROFILE.getMsg() + "\n");
        sb.append("    -r\n");
        sb.append("       " + TextLabel.CMDLINE_REMOTE.getMsg() + "\n");
        sb.append("       Default: false\n");
        sb.append("    -s\n");
        sb.append("       " + TextLabel.CMDLINE_STATUS_REPORT.getMsg() + "\n");
        sb.append("       Default: false\n");
        sb.append("    -u\n");
        sb.append("       " + TextLabel.CMDLINE_UNDO_CHANGES.getMsg() + "\n");
        sb.append("       Default: false\n");
        sb.append("    -w\n");
        sb.append("       " + TextLabel.CMDLINE_WATCH_FOLDER.getMsg() + "\n");
        sb.append("       Default: false\n");

        System.out.println(sb);
    }

    /**
     * Verify that a release id has been specified
     * @param options
     */
    protected boolean checkSpecifiedReleaseId(List<String> options)
    {
        // Returns true when any name=value entry has the release id option's name. The value is
        // not inspected, and entries without exactly one '=' are skipped, so 'name=' splits to one
        // part and does not count.
        boolean isFoundOption = false;
        for(String next:options)
        {
            String[] option = next.split("=");
            if(option.length==2)
            {
                String optionName        = option[0];
                if(optionName.equals(UserOption.MUSICBRAINZ_OR_DISCOGS_ID.getOption()))
                {
                    isFoundOption = true;
                }
            }
        }
        return isFoundOption;
    }
}
