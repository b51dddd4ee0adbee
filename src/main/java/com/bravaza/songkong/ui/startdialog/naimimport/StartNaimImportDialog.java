/*
 * Opens a modal Naim import dialog owned by the main window frame. Its file mapping is built from
 * the text currently in the main window's folder field. setupDialog configures the base folders
 * and then builds the Basic, Artwork, Format and Save tab panels. It passes them in that order to
 * AbstractStartDialog.setupDialog.
 */
package com.bravaza.songkong.ui.startdialog.naimimport;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.AbstractStartDialog;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the Naim Import Folder Dialog
 */
public class StartNaimImportDialog extends AbstractStartDialog
{
    public StartNaimImportDialog(AbstractTaskDetail taskDetail) throws SongKongException
    {
        //Initialise
        super(SongKong.mainWindow.frame, taskDetail.getTitle(), true, taskDetail, new  FileMapping(SongKong.mainWindow.getFolderField().getText(),false));
        // setupDialog is final, so calling it from the constructor cannot dispatch to a subclass
        // override before that subclass is constructed.
        this.setupDialog();
    }

    /**
     * Builds the contents to the dialog
     * @throws SongKongException
     */
    protected final void setupDialog() throws SongKongException
    {
        NaimImportBasicOptions basicOptions = new NaimImportBasicOptions(taskDetail);

        //Calculate Base Folder use for target Folder
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());

        // A LinkedHashMap keeps insertion order, which fixes the tab order. The keys are localised
        // labels, so two labels with the same text would leave only the last panel.
        Map<String,OptionsPanel> panels = new LinkedHashMap<String, OptionsPanel>();
        panels.put(TextLabel.MENU_BASIC.getMsg(), basicOptions);
        // The artwork, format and save panels take this dialog as their owner.
        panels.put(TextLabel.MENU_ARTWORK.getMsg(), new NaimImportAlbumArtworkOptions(this,taskDetail));
        panels.put(TextLabel.MENU_FORMAT.getMsg(), new NaimImportFormatOptions(this,taskDetail));
        panels.put(TextLabel.SAVEBUTTON.getMsg(), new NaimImportSaveOptions(this,taskDetail));

        super.setupDialog(panels, true, false);
    }


}
