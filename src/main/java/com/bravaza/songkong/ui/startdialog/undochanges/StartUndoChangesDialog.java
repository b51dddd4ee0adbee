/*
 * Shows the options dialog opened before an undo changes task runs, on the folder in the main
 * window. It builds a file mapping from that folder text, sets up base folders, then registers a
 * basic options panel and a save options panel, in that order, with the parent dialog.
 */
package com.bravaza.songkong.ui.startdialog.undochanges;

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
 * Undo Changes dialog
 */
public class StartUndoChangesDialog extends AbstractStartDialog
{
    public StartUndoChangesDialog(AbstractTaskDetail taskDetail) throws SongKongException
    {
        // Unlike the status report dialog, this passes true as the FileMapping flag.
        super(
                SongKong.mainWindow.frame, taskDetail.getTitle(), true,
                taskDetail, new FileMapping(SongKong.mainWindow.getFolderField().getText(),true)
              );

        setupDialog();
    }

    /**
     * Create and display dialog
     * @throws SongKongException
     */
    protected final void setupDialog() throws SongKongException
    {
        // Here the basic panel is built before the base folders are set up; the status report
        // dialog does these two steps the other way round.
        UndoChangesBasicOptions basicOptions = new UndoChangesBasicOptions(this, taskDetail);
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());
        Map<String,OptionsPanel> panels = new LinkedHashMap<String,OptionsPanel>();
        panels.put(TextLabel.MENU_BASIC.getMsg(), basicOptions);
        // The save options panel is put second, so it comes after the basic panel in the map's
        // order.
        panels.put(TextLabel.SAVEBUTTON.getMsg(), new UndoChangesSaveOptions(this, taskDetail));
        super.setupDialog(panels, false, false);
    }
}
