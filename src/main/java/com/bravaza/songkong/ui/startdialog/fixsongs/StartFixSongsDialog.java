/*
 * Modal dialog that collects every Fix Songs setting. It builds an ordered map of option pages
 * keyed by menu label and passes the map to AbstractStartDialog.setupDialog. The public
 * constructor takes the owner frame and folder from SongKong.mainWindow, builds a FileMapping from
 * the folder text and sets up the pages at once. The protected constructor builds the FileMapping
 * but leaves page setup to the caller. setupDialog creates the classical advanced page first
 * because the classical page is given it, and it configures the base folders before the pages go
 * into the map.
 */
package com.bravaza.songkong.ui.startdialog.fixsongs;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.AbstractStartDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Dialog which configures options for fixing songs
 */
public class StartFixSongsDialog extends AbstractStartDialog
{
    /**
     * Only the basic page is kept in a field; the other pages live only in the map passed to the
     * superclass.
     */
    protected FixSongsBasicOptions basicOptions;

    /**
     * @param taskDetail
     * @throws SongKongException if unable to set up the dialog
     */
    public StartFixSongsDialog(AbstractTaskDetail taskDetail) throws SongKongException
    {
        // The owner frame and the folder text both come from SongKong.mainWindow; the FileMapping
        // is built with false as its second argument.
        super(SongKong.mainWindow.frame, taskDetail.getTitle(), true,taskDetail,new FileMapping(SongKong.mainWindow.getFolderField().getText(),false));
        // Page setup runs right after the superclass constructor, and any SongKongException it
        // throws is passed to the caller.
        setupDialog();
    }

    /**
     * Constructor which does not set up the dialog panels
     * @param frame
     */
    protected StartFixSongsDialog(JFrame frame, String title, boolean isModal,AbstractTaskDetail taskDetail)
    {
        // This constructor sets a window-closing listener and does not call setupDialog, so it
        // builds no pages.
        super(frame, title, isModal,taskDetail,new FileMapping(SongKong.mainWindow.getFolderField().getText(),false));
        setWindowClosingListener();
    }

    /**
     * Setup the dialog
     */
    protected void setupDialog() throws SongKongException
    {
        // A LinkedHashMap keeps pages in insertion order. If two menu labels were equal, the later
        // put would replace the earlier page and keep the earlier position.
        Map<String, OptionsPanel> panels = new LinkedHashMap<String, OptionsPanel>();
        basicOptions = new FixSongsBasicOptions(true,taskDetail);
        // Created ahead of the map entries because FixSongsClassicalOptions receives it below; it
        // is put into the map after the classical page.
        FixSongsClassicalAdvancedOptions advancedOptions = new FixSongsClassicalAdvancedOptions(this,taskDetail);
        // Base folders are configured from the task's isFolderMustHaveValidMusicFiles flag before
        // the remaining pages are constructed.
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());
        panels.put(TextLabel.MENU_BASIC.getMsg(), basicOptions);
        panels.put(TextLabel.MENU_MATCH.getMsg(), new FixSongsMatchOptions(this, taskDetail));
        panels.put(TextLabel.MENU_ARTWORK.getMsg(), new FixSongsAlbumArtworkOptions(this, taskDetail));
        panels.put(TextLabel.MENU_OTHER_ARTWORK.getMsg(), new FixSongsArtistArtworkOptions(this, taskDetail));
        panels.put(TextLabel.GENRES.getMsg(), new FixSongsGenreOptions(taskDetail));
        panels.put(TextLabel.MENU_FORMAT.getMsg(), new FixSongsFormatOptions(this,taskDetail));
        panels.put(TextLabel.MENU_FORMAT_ARTIST.getMsg(), new FixSongsArtistFormatOptions(this, taskDetail));
        panels.put(TextLabel.MENU_FORMAT_ALBUM.getMsg(), new FixSongsAlbumFormatOptions(this, taskDetail));
        panels.put(TextLabel.MENU_CLASSICAL.getMsg(), new FixSongsClassicalOptions(this,advancedOptions, taskDetail));
        panels.put(TextLabel.MENU_CLASSICAL_ADVANCED.getMsg(),advancedOptions);
        panels.put(TextLabel.SAVEBUTTON.getMsg(), new FixSongsSaveOptions(this, taskDetail));
        // Passes the finished map with the flags false and true.
        super.setupDialog(panels,false, true);
    }

}
