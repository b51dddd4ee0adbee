/*
 * Opens the scripter dialog for a task, using the main window's frame and a FileMapping made from
 * the text of the main window's folder field. setupDialog builds the basic scripter panel,
 * configures the base folders, then passes the basic panel and the save panel, keyed by their menu
 * labels, to the inherited setup.
 */
package com.bravaza.songkong.ui.startdialog.scripter;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.AbstractStartDialog;

import java.util.LinkedHashMap;
import java.util.Map;

public class StartScripterDialog extends AbstractStartDialog
{
    protected ScripterBasicOptions basicOptions;


    public StartScripterDialog(AbstractTaskDetail taskDetail) throws SongKongException
    {
        super(SongKong.mainWindow.frame, taskDetail.getTitle(), true,taskDetail,new FileMapping(SongKong.mainWindow.getFolderField().getText(),false));
        setupDialog();
    }
    protected void setupDialog() throws SongKongException
    {
        // A LinkedHashMap keeps insertion order, so the basic panel comes before the save panel.
        Map<String, OptionsPanel> panels = new LinkedHashMap<String,OptionsPanel>();
        basicOptions = new ScripterBasicOptions(this,taskDetail);
        // Configures the base folders using the task's setting on whether a folder must contain
        // valid music files.
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());
        panels.put(TextLabel.MENU_BASIC.getMsg(), basicOptions);
        panels.put(TextLabel.SAVEBUTTON.getMsg(), new ScripterSaveOptions(this,taskDetail));
        super.setupDialog(panels,true,false
        );
    }
}
