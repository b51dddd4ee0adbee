/*
 * Builds the modal start dialog for a Bandcamp task. The constructor hands the superclass the main
 * window's frame, the task title and a FileMapping made from the main window's folder field text,
 * then calls setupDialog. setupDialog creates the five option panels, configures the mapping's
 * base folders, and passes the panels to the superclass setup.
 */
package com.bravaza.songkong.ui.startdialog.bandcamp;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.AbstractStartDialog;

import java.util.LinkedHashMap;
import java.util.Map;

public class StartBandcampDialog extends AbstractStartDialog
{
    /**
     * Held in a field, unlike the other panels, so the basic options panel can be reached after
     * setup.
     */
    protected BandcampBasicOptions basicOptions;

    public StartBandcampDialog(AbstractTaskDetail taskDetail) throws SongKongException
    {
        super(SongKong.mainWindow.frame,taskDetail.getTitle(),true, taskDetail, new FileMapping(SongKong.mainWindow.getFolderField().getText(),false));
        setupDialog();
    }

    protected void setupDialog() throws SongKongException
    {
        // A LinkedHashMap iterates in insertion order, so the panels reach the superclass in the
        // order of the put calls below: basic, artwork, genres, format, save.
        Map<String, OptionsPanel> panels = new LinkedHashMap<String, OptionsPanel>();
        basicOptions = new BandcampBasicOptions(true, taskDetail);
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());
        panels.put(TextLabel.MENU_BASIC.getMsg(),basicOptions);
        panels.put(TextLabel.MENU_ARTWORK.getMsg(),new BandcampAlbumArtworkOptions(this, taskDetail));
        panels.put(TextLabel.GENRES.getMsg(),new BandcampGenreOptions(taskDetail));
        panels.put(TextLabel.MENU_FORMAT.getMsg(),new BandcampFormatOptions(this, taskDetail));
        panels.put(TextLabel.SAVEBUTTON.getMsg(),new BandcampSaveOptions(this, taskDetail));
        super.setupDialog(panels,true,false);
    }
}
