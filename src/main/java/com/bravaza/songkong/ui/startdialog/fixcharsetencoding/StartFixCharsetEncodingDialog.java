/*
 * Opens the modal start dialog for the charset-fixing task. It is titled from the task detail and
 * uses a file mapping built from the text of the main window's folder field. setupDialog creates
 * the basic options panel, configures the base folders according to whether folders must hold
 * valid music files, and hands the basic and save panels to the parent's setupDialog.
 */
package com.bravaza.songkong.ui.startdialog.fixcharsetencoding;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.AbstractStartDialog;

import java.util.LinkedHashMap;
import java.util.Map;

public class StartFixCharsetEncodingDialog extends AbstractStartDialog {

    protected FixCharsetEncodingBasicOptions basicOptions;

    /**
     * Constructor
     *
     * @param taskDetail
     * @throws SongKongException
     */
    public StartFixCharsetEncodingDialog(AbstractTaskDetail taskDetail) throws SongKongException {
        super(SongKong.mainWindow.frame, taskDetail.getTitle(), true, taskDetail,new FileMapping(SongKong.mainWindow.getFolderField().getText(),false));
        setupDialog();
    }

    /*
     * Set up dialog
     * @throws SongKongException
     */
    protected void setupDialog() throws SongKongException {
        // A LinkedHashMap keeps insertion order, so the basic panel comes before the save panel.
        Map<String, OptionsPanel> panels = new LinkedHashMap<String, OptionsPanel>();
        basicOptions = new FixCharsetEncodingBasicOptions(this,true,taskDetail);

        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());

        panels.put(TextLabel.MENU_BASIC.getMsg(), basicOptions);
        panels.put(TextLabel.SAVEBUTTON.getMsg(), new FixCharsetEncodingSaveOptions(this, taskDetail));

        super.setupDialog(panels, true, false);
    }

}
