/*
 * Start dialog for the rename-files task. It builds a FileMapping from the folder text currently
 * in the main window, configures its base folders, and hands four option tabs (basic, file naming,
 * file moving, save) to AbstractStartDialog. The dialog is set up from the constructor, so
 * construction alone builds all the panels.
 */
package com.bravaza.songkong.ui.startdialog.renamefiles;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.AbstractStartDialog;

import java.util.LinkedHashMap;
import java.util.Map;

public class StartRenameFilesDialog extends AbstractStartDialog
{

    protected RenameFilesBasicOptions basicOptions;

    /**
     * Start Dialog for renaming files
     *
     * @param taskDetail
     *
     * @throws SongKongException
     */
    public StartRenameFilesDialog(AbstractTaskDetail taskDetail) throws SongKongException
    {
        super(SongKong.mainWindow.frame, taskDetail.getTitle(), true, taskDetail,new FileMapping(SongKong.mainWindow.getFolderField().getText(), false));
        setupDialog();

    }

    /**
     * Configure the dialog, and display it
     *
     * @throws SongKongException
     */
    protected final void setupDialog() throws SongKongException
    {
        // Base folders are configured before the mapping is passed to RenameFilesBasicOptions.
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());

        // Basic Options
        basicOptions = new RenameFilesBasicOptions(fileMapping, taskDetail);

        // Store each set of options into a list ready for use by SuperClass
        Map<String, OptionsPanel> panels = new LinkedHashMap<String, OptionsPanel>();
        // LinkedHashMap keeps insertion order, which sets the order of the tabs.
        panels.put(TextLabel.MENU_BASIC.getMsg(), basicOptions);
        panels.put(TextLabel.FILENAME_AND_FOLDER_CORRECT_TAB0.getMsg(), new RenameFilesFileNamingOptions(this, taskDetail));
        panels.put(TextLabel.FILENAME_AND_FOLDER_MOVE_FILES.getMsg(), new RenameFilesFileMovingOptions(this, taskDetail));
        panels.put(TextLabel.SAVEBUTTON.getMsg(), new RenameFilesSaveOptions(this, taskDetail));

        super.setupDialog(panels,false,true);
    }
}
