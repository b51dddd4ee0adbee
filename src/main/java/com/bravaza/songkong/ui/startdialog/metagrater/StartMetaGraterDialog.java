/*
 * Opens the MetaGrater start dialog on the main window frame, with a file mapping taken from the
 * folder text currently in the main window's folder field. It fills the dialog with a basic
 * options page and a save page.
 */
package com.bravaza.songkong.ui.startdialog.metagrater;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.AbstractStartDialog;

import java.util.LinkedHashMap;
import java.util.Map;

public class StartMetaGraterDialog extends AbstractStartDialog {
    public StartMetaGraterDialog(AbstractTaskDetail taskDetail) throws SongKongException {
        super(SongKong.mainWindow.frame, taskDetail.getTitle(), true, taskDetail, new FileMapping(SongKong.mainWindow.getFolderField().getText(), false));
        setupDialog();
    }

    /**
     * Declared final because the constructor calls it. The base folders are configured before the
     * option panels are built.
     */
    protected final void setupDialog() throws SongKongException {
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());

        MetaGraterBasicOptions basicOptions = new MetaGraterBasicOptions(this, taskDetail);
        // LinkedHashMap keeps insertion order, so the Basic page is handed to the superclass
        // before the Save page.
        Map<String, OptionsPanel> panels = new LinkedHashMap<String, OptionsPanel>();
        panels.put(TextLabel.MENU_BASIC.getMsg(), basicOptions);
        panels.put(TextLabel.SAVEBUTTON.getMsg(), new MetaGraterSaveOptions(this, taskDetail));
        super.setupDialog(panels, false, true);
    }
}
