/*
 * Builds the HTML options block of the rename-files report as four j2html div sections, each an h4
 * heading over a ul of option entries, with values read from UserPreferences and UserOption. Combo
 * settings stored as integer indices are turned into display names by indexing the matching enum's
 * values(), so a stored index outside that enum's range throws ArrayIndexOutOfBoundsException.
 * Dependent entries are wrapped in iff or iffElse, so they appear only when their enabling yes/no
 * option is on or the platform condition holds.
 */
package com.bravaza.songkong.reports.renamefilesreport;

import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.analyse.multiselectoption.RenameFileOptions;
import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.analyse.multiselectoption.WindowsLimitPathLength;
import com.bravaza.songkong.analyse.save.MoveFolderContentsOptions;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsOptionsReportSection;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.util.Platform;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

/**
 * Options used for Report
 */
public class RenameFilesOptionsReportSection extends FixSongsOptionsReportSection
{
    @Override
    public ContainerTag outputOptions()
    {
        // Sections appear in the order they are passed to main.with, so reordering these calls
        // reorders the report.
        ContainerTag main = div();
        // Stored as an index into MoveFolderContentsOptions.values(); for example, a stored 1
        // shows the name of the second constant.
        int moveFolderOption = UserPreferences.getInstance().getMoveFolderContents();
        // The Windows path-limit entry is shown on Windows or when the config is remote; the
        // Windows-compatible-names entry is shown only off Windows; the max path value is shown
        // only when IS_SET_MAX_PATH_LENGTH is true.
        main.with(div(
            h4(TextLabel.MENU_BASIC.getMsg()),
            ul(addTextOption(UserOption.COMBO_MOVE_FOLDER_CONTENTS, MoveFolderContentsOptions.values()[moveFolderOption].getName()),
               iff(Platform.isWindows()||SongKong.songKong.config.isRemote(),addTextOption(UserOption.COMBO_WINDOWS_FILE_LENGTH,WindowsLimitPathLength.values()[UserPreferences.getInstance().getWindowsPathLimit()].getName())),
               iff(!Platform.isWindows(),addYesNoOption(UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES)),
               addYesNoOption(UserOption.IS_SET_MAX_PATH_LENGTH),
               iff(UserOption.IS_SET_MAX_PATH_LENGTH.getBooleanValue(),addTextOption(UserOption.MAX_PATH_LENGTH,UserPreferences.getInstance().getMaxFilePath())))
        ));

        // The rename mode index is resolved through RenameFileOptions.values(), followed by the
        // masks used for normal and compilation file names.
        main.with(div(
            h4(TextLabel.FILENAME_AND_FOLDER_CORRECT_TAB0.getMsg()),
            ul(addTextOption(UserOption.COMBO_RENAME_FILE, RenameFileOptions.values()[UserPreferences.getInstance().getRenameFile()].getName()),
                addYesNoOption(UserOption.IS_FILENAME_AND_FOLDER_REPLACE_ASCII),
                addYesNoOption(UserOption.IS_FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY),
                addTextOption(UserOption.RENAME_MASK,UserPreferences.getInstance().getRenameMaskName()),
               addTextOption(UserOption.COMPILATION_MASK,UserPreferences.getInstance().getCompilationMaskName()))
        ));


        // Move-folder settings: each destination path is listed only when its own toggle is on, so
        // a disabled move shows just the No entry.
        main.with(div(
                h4(TextLabel.FILENAME_AND_FOLDER_CORRECT_TAB0.getMsg()),
                ul(
                   addYesNoOption(UserOption.IS_MOVE_FOLDER),
                    iff(UserOption.IS_MOVE_FOLDER.getBooleanValue(),addTextOption(UserOption.MOVE_FOLDER,UserPreferences.getInstance().getMoveFolder())),
                    addYesNoOption(UserOption.IS_MOVE_UNMATCHED_FOLDER),
                    iff(UserOption.IS_MOVE_UNMATCHED_FOLDER.getBooleanValue(),addTextOption(UserOption.MOVE_UNMATCHED_FOLDER,UserPreferences.getInstance().getMoveUnmatchedFolder())))));


        // The ID3 and Vorbis indices come from UserOption.getIntValue rather than UserPreferences;
        // iffElse lists the Music app option when macOS Music is supported and the iTunes option
        // otherwise.
        main.with(div(
            h4(TextLabel.SAVEBUTTON.getMsg()),
            ul(addTextOption(UserOption.COMBO_ID3_SAVEVERSION, ID3SaveVersionAction.values()[UserOption.COMBO_ID3_SAVEVERSION.getIntValue()].getName()),
               addTextOption(UserOption.COMBO_VORBIS_ALBUMARTIST, VorbisAlbumArtistSaveOptions.values()[UserOption.COMBO_VORBIS_ALBUMARTIST.getIntValue()].getName()),
               addYesNoOption(UserOption.IS_ID3_USE_APPLEMUSIC_GROUPING),
               iffElse(SongKong.songKong.config.isMacosMusicSupported(),addYesNoOption(UserOption.IS_SAVE_MUSIC_APP),addYesNoOption(UserOption.IS_SAVE_ITUNES)),
               addYesNoOption(UserOption.IS_RESCAN_MINIMSERVER)) ));

        return main;
    }
}
