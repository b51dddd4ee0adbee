/*
 * Builds the watch-folder start dialog by reusing the fix-songs dialog and supplying its own
 * ordered set of option panels. The constructor hands the main window frame, the task title and
 * the task detail to the superclass, then builds the panels. Each panel is keyed by its localized
 * menu label, and the finished map is passed back to the superclass to build the dialog. Most
 * panels are the shared fix-songs panels; the basic and renaming/moving panels are the
 * watch-folder versions.
 */
package com.bravaza.songkong.ui.startdialog.watchfolder;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.fixsongs.FixSongsAlbumArtworkOptions;
import com.bravaza.songkong.ui.startdialog.fixsongs.FixSongsAlbumFormatOptions;
import com.bravaza.songkong.ui.startdialog.fixsongs.FixSongsArtistArtworkOptions;
import com.bravaza.songkong.ui.startdialog.fixsongs.FixSongsArtistFormatOptions;
import com.bravaza.songkong.ui.startdialog.fixsongs.FixSongsClassicalAdvancedOptions;
import com.bravaza.songkong.ui.startdialog.fixsongs.FixSongsClassicalOptions;
import com.bravaza.songkong.ui.startdialog.fixsongs.FixSongsFormatOptions;
import com.bravaza.songkong.ui.startdialog.fixsongs.FixSongsGenreOptions;
import com.bravaza.songkong.ui.startdialog.fixsongs.FixSongsMatchOptions;
import com.bravaza.songkong.ui.startdialog.fixsongs.FixSongsSaveOptions;
import com.bravaza.songkong.ui.startdialog.fixsongs.StartFixSongsDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Leads on from the initial dialog that begins an operation
 */
public class StartWatchFolderDialog extends StartFixSongsDialog
{

    /**
     * Creates a new StartWatchFolderDialog object
     */
    public StartWatchFolderDialog(AbstractTaskDetail taskDetail) throws SongKongException
    {
        // The owner frame comes from the application's main window, so that window must exist
        // before this dialog is created.
        super(SongKong.mainWindow.frame, taskDetail.getTitle(), true, taskDetail);
        // Panels are built only after the superclass constructor has returned, because setupDialog
        // reads taskDetail and fileMapping from the superclass.
        setupDialog();
    }

    /**
     *  Add the panels for this option
     */
    @Override
    protected void setupDialog() throws SongKongException
    {
        // LinkedHashMap keeps insertion order, so the order of the put calls below is the order
        // the panels are handed to the dialog; if two labels had the same text, the later panel
        // would replace the earlier one in its original position.
        Map<String,OptionsPanel> panels = new LinkedHashMap<String,OptionsPanel>();
        // Base folders are configured from the task's rule on whether a folder must hold valid
        // music files, before any panel is built.
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());

        // The advanced classical panel is created first because the same instance is passed to the
        // classical panel and also registered as its own entry.
        FixSongsClassicalAdvancedOptions advancedOptions = new FixSongsClassicalAdvancedOptions(this,taskDetail);

        panels.put(TextLabel.MENU_BASIC.getMsg(),new WatchSongsBasicOptions(taskDetail));
        panels.put(TextLabel.MENU_MATCH.getMsg(),new FixSongsMatchOptions(this,taskDetail));
        panels.put(TextLabel.RENAMEBUTTON.getMsg(),new WatchFolderFileRenamingMovingOptions(this,taskDetail));
        panels.put(TextLabel.MENU_ARTWORK.getMsg(),new FixSongsAlbumArtworkOptions(this,taskDetail));
        panels.put(TextLabel.MENU_OTHER_ARTWORK.getMsg(),new FixSongsArtistArtworkOptions(this,taskDetail));
        panels.put(TextLabel.GENRES.getMsg(),new FixSongsGenreOptions(taskDetail));
        panels.put(TextLabel.MENU_FORMAT.getMsg(),new FixSongsFormatOptions(this,taskDetail));
        panels.put(TextLabel.MENU_FORMAT_ARTIST.getMsg(),new FixSongsArtistFormatOptions(this,taskDetail));
        panels.put(TextLabel.MENU_FORMAT_ALBUM.getMsg(),new FixSongsAlbumFormatOptions(this,taskDetail));
        panels.put(TextLabel.MENU_CLASSICAL.getMsg(),new FixSongsClassicalOptions(this,advancedOptions,taskDetail));
        panels.put(TextLabel.MENU_CLASSICAL_ADVANCED.getMsg(),advancedOptions);
        panels.put(TextLabel.SAVEBUTTON.getMsg(),new FixSongsSaveOptions(this,taskDetail));
        // The panel map is passed back to the superclass, which assembles the dialog from it.
        super.setupDialog(panels,false,true);
    }

}
