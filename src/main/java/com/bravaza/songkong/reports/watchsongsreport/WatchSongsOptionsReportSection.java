/*
 * Builds the options part of the Watch Songs report as an HTML fragment with j2html, reusing the
 * fix-songs options section and supplying its own list of rename and move settings. outputOptions
 * creates one root div, and each helper then appends its own block to it, so the order of the
 * calls is the order a reader sees the sections in the report.
 */
package com.bravaza.songkong.reports.watchsongsreport;

import com.bravaza.songkong.analyse.multiselectoption.RenameFileOptions;
import com.bravaza.songkong.analyse.multiselectoption.WindowsLimitPathLength;
import com.bravaza.songkong.analyse.save.MoveFolderContentsOptions;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsOptionsReportSection;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Platform;

import j2html.tags.ContainerTag;

import static com.bravaza.songkong.cmdline.SongKong.songKong;
import static com.bravaza.songkong.preferences.UserOption.*;
import static j2html.TagCreator.*;

public class WatchSongsOptionsReportSection extends FixSongsOptionsReportSection
{
    /**
     * Appends a heading and a bullet list of rename and move settings. Each combo setting is
     * stored as an index and shown through values()[index] of its enum, so a stored index outside
     * that enum makes the lookup throw. Items wrapped in iff appear only when their condition
     * holds; for example, the move folder path is listed only when moving is switched on.
     */
    protected void addMoveOptions(ContainerTag main)
    {
        // Read once here and used later as the index into MoveFolderContentsOptions.values().
        int moveFolderOption = UserPreferences.getInstance().getMoveFolderContents();
        // The path items depend on the platform. The Windows path length limit is listed on
        // Windows or when the configuration is remote, and the Windows-compatible names option is
        // listed when not on Windows, so a remote non-Windows setup lists both.
        main.with(div(h4(TextLabel.MENU_RENAME_FILES.getMsg()),
                ul(
                        addTextOption(COMBO_RENAME_FILE, RenameFileOptions.values()[UserPreferences.getInstance().getRenameFile()].getName()),
                        addTextOption(RENAME_MASK, UserPreferences.getInstance().getRenameMaskName()),
                        addTextOption(COMPILATION_MASK, UserPreferences.getInstance().getCompilationMaskName()),
                        addYesNoOption(IS_FILENAME_AND_FOLDER_REPLACE_ASCII),
                        addYesNoOption(IS_FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY),
                        addYesNoOption(IS_MOVE_FOLDER),
                        iff(IS_MOVE_FOLDER.getBooleanValue(), addTextOption(MOVE_FOLDER, UserPreferences.getInstance().getMoveFolder())),
                        addYesNoOption(IS_MOVE_UNMATCHED_FOLDER),
                        iff(IS_MOVE_UNMATCHED_FOLDER.getBooleanValue(), addTextOption(MOVE_UNMATCHED_FOLDER, UserPreferences.getInstance().getMoveUnmatchedFolder())),
                        addTextOption(COMBO_MOVE_FOLDER_CONTENTS, MoveFolderContentsOptions.values()[moveFolderOption].getName()),
                        iff(Platform.isWindows() || songKong.config.isRemote(), addTextOption(COMBO_WINDOWS_FILE_LENGTH, WindowsLimitPathLength.values()[UserPreferences.getInstance().getWindowsPathLimit()].getName())),
                        (iff(!Platform.isWindows(), addYesNoOption(IS_USE_WINDOWS_COMPATIBLE_NAMES))),
                        addYesNoOption(IS_SET_MAX_PATH_LENGTH),
                            (iff(IS_SET_MAX_PATH_LENGTH.getBooleanValue(), addTextOption(MAX_PATH_LENGTH, UserPreferences.getInstance().getMaxFilePath())))
                        )));
    }

    @Override
    public ContainerTag outputOptions()
    {
        // Each helper below writes into this single div, which is returned whole.
        ContainerTag main = div();

        addBasicOptions(main);
        addMatchOptions(main);
        addMoveOptions(main);
        addArtworkOptions(main);
        addGenreOptions(main);
        addFormatOptions(main);
        addArtistFormatOptions(main);
        addAlbumFormatOptions(main);
        addClassicalOptions(main);
        addSaveOptions(main);
        return main;
    }
}
