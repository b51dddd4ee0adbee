package com.bravaza.songkong.ui.startdialog.autoedit;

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
 * The AutoEdit Dialog, allows the user to set up Auto Edit options for the selected folder.
 *
 * This dialog contains four optionpanels which cover Basic, Capitalizer, Find & Replace and Trim Options
 *
 */
public class StartAutoEditDialog extends AbstractStartDialog
{
    public StartAutoEditDialog(AbstractTaskDetail taskDetail) throws SongKongException
    {
        // The file mapping is taken from whatever text is in the main window's folder field when
        // the dialog is opened.
        super(SongKong.mainWindow.frame, taskDetail.getTitle(), true,taskDetail,new FileMapping(SongKong.mainWindow.getFolderField().getText(), false));
        setupDialog();
    }

    /**
     * This is final because the constructor calls it, so a subclass cannot override a method that
     * runs during construction.
     */
    protected final void setupDialog() throws  SongKongException
    {
        //Configure the Source and Destination Folders
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());

        // LinkedHashMap keeps insertion order, so panels appear as Basic, Capitalizer, Find &
        // Replace, Trim. Keys are display titles, so two equal titles would replace each other.
        Map<String,OptionsPanel> panels = new LinkedHashMap<String,OptionsPanel>();

        // This dialog is passed as each panel's SizeConstrainedDialog.
        AutoEditBasicOptions basicOptions                           = new AutoEditBasicOptions(this,taskDetail);
        AutoEditCapitalizerOptions capitalizerOptions               = new AutoEditCapitalizerOptions(this,taskDetail);
        AutoEditFindAndReplaceOptions findAndReplaceOptions         = new AutoEditFindAndReplaceOptions(this,taskDetail);
        AutoEditTrimOptions trimOptions                             = new AutoEditTrimOptions(this,taskDetail);

        panels.put(TextLabel.MENU_BASIC.getMsg(),basicOptions);
        panels.put(TextLabel.CAPITALIZER_TITLE.getMsg(),capitalizerOptions);
        panels.put(TextLabel.FIND_AND_REPLACE_TITLE.getMsg(),findAndReplaceOptions);
        panels.put(TextLabel.TRIM_TITLE.getMsg(),trimOptions);

        /** Setup the Dialog i.e add components,help etc */
        super.setupDialog(panels,true,false);
    }
}
