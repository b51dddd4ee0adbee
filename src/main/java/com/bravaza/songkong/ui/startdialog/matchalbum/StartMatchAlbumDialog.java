/*
 * Sets up the match-album start dialog by reusing the fix-songs dialog. It builds the match-album
 * option panels plus several shared fix-songs and watch-folder panels, keyed by localized menu
 * labels. It then hands them in a fixed order to the inherited setup.
 */
package com.bravaza.songkong.ui.startdialog.matchalbum;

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
import com.bravaza.songkong.ui.startdialog.fixsongs.FixSongsSaveOptions;
import com.bravaza.songkong.ui.startdialog.fixsongs.StartFixSongsDialog;
import com.bravaza.songkong.ui.startdialog.watchfolder.WatchFolderFileRenamingMovingOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class StartMatchAlbumDialog extends StartFixSongsDialog
{
    public StartMatchAlbumDialog(AbstractTaskDetail taskDetail) throws SongKongException
    {
        // The panels are built after the superclass constructor returns, since setupDialog relies
        // on the inherited taskDetail and fileMapping fields.
        super(SongKong.mainWindow.frame, taskDetail.getTitle(), true, taskDetail);
        setupDialog();
    }

    @Override
    protected void setupDialog() throws SongKongException
    {
        // LinkedHashMap keeps insertion order, so panels appear in the order of the puts below; a
        // repeated label key would replace the earlier panel.
        Map<String, OptionsPanel> optionPanelsMap = new LinkedHashMap<String, OptionsPanel>();

        //We create our advanced options here so that they can be referenced by Classical Options Panel
        FixSongsClassicalAdvancedOptions fixSongsClassicalAdvancedOptions = new FixSongsClassicalAdvancedOptions(this, taskDetail);

        // Configured before MatchAlbumBasicOptions receives fileMapping.
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());

        optionPanelsMap.put(TextLabel.MENU_BASIC.getMsg(), new MatchAlbumBasicOptions(fileMapping, taskDetail));
        optionPanelsMap.put(TextLabel.MENU_MATCH.getMsg(), new MatchAlbumMatchOptions(this, taskDetail));
        optionPanelsMap.put(TextLabel.RENAMEBUTTON.getMsg(), new WatchFolderFileRenamingMovingOptions(this, taskDetail));
        optionPanelsMap.put(TextLabel.MENU_ARTWORK.getMsg(), new FixSongsAlbumArtworkOptions(this, taskDetail));
        optionPanelsMap.put(TextLabel.MENU_OTHER_ARTWORK.getMsg(), new FixSongsArtistArtworkOptions(this, taskDetail));
        optionPanelsMap.put(TextLabel.GENRES.getMsg(), new FixSongsGenreOptions(taskDetail));
        optionPanelsMap.put(TextLabel.MENU_FORMAT.getMsg(), new FixSongsFormatOptions(this, taskDetail));
        optionPanelsMap.put(TextLabel.MENU_FORMAT_ARTIST.getMsg(), new FixSongsArtistFormatOptions(this, taskDetail));
        optionPanelsMap.put(TextLabel.MENU_FORMAT_ALBUM.getMsg(), new FixSongsAlbumFormatOptions(this, taskDetail));
        optionPanelsMap.put(TextLabel.MENU_CLASSICAL.getMsg(), new FixSongsClassicalOptions(this, fixSongsClassicalAdvancedOptions, taskDetail));

        optionPanelsMap.put(TextLabel.MENU_CLASSICAL_ADVANCED.getMsg(), fixSongsClassicalAdvancedOptions);

        optionPanelsMap.put(TextLabel.SAVEBUTTON.getMsg(), new FixSongsSaveOptions(this, taskDetail));
        // Passes the ordered map to the shared fix-songs setup.
        super.setupDialog(optionPanelsMap,false, true);
    }
}
