/*
 * Builds a modal start dialog for adding an album to MusicBrainz that has a single basic tab with
 * one text field, bound to the UserOption.MAX_NO_ALBUMS option. The constructor hands the main
 * window frame, the task title and a FileMapping of the current folder to the superclass, then
 * calls setupDialog. setupDialog configures the base folders, builds the BasicOptions panel and
 * registers it under the basic menu label. When the user saves, the panel refuses blank input
 * before it writes the option.
 */
package com.bravaza.songkong.ui.startdialog.addtomusicbrainz;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.AbstractStartDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog for adding album to MusicBrainz
 */
public class StartAddToMusicBrainzDialog extends AbstractStartDialog
{
    /**
     * Column width passed to the TextFieldAndHelp in BasicOptions, so it sizes the max-albums
     * field to 5 columns.
     */
    public static final int ARTWORK_WIDTH_FIELD_WIDTH = 5;

    /**
     * Construct and display
     *
     * @param taskDetail
     * @throws SongKongException
     */
    public StartAddToMusicBrainzDialog(AbstractTaskDetail taskDetail) throws SongKongException
    {
        // The FileMapping is built from whatever folder text is in the main window's folder field,
        // with false as its flag, where the apply-preview dialog passes true.
        super(SongKong.mainWindow.frame, taskDetail.getTitle(), true,  taskDetail, new FileMapping(SongKong.mainWindow.getFolderField().getText(), false));
        // Runs after the superclass constructor has finished, because setupDialog reads the
        // inherited fileMapping and taskDetail fields.
        setupDialog();
    }

    /**
     * Basic Options tab
     */
    class BasicOptions extends OptionsPanel
    {
        /**
         * restoreFactoryDefaults, reset and saveChanges all delegate to this one widget, so it
         * must exist before any of them are called.
         */
        private TextFieldAndHelp maxNumberofAlbumsToOpen;

        public BasicOptions(SizeConstrainedDialog sizeConstrainedDialog, final AbstractTaskDetail taskDetail)
        {
            super(taskDetail);
            JPanel innerPanel = new JPanel();
            GroupLayout layout = new GroupLayout(innerPanel);
            innerPanel.setLayout(layout);

             // Created before the layout methods run, because both addHorizontal and addVertical
             // place this field and would get null otherwise.
             maxNumberofAlbumsToOpen = new TextFieldAndHelp(ARTWORK_WIDTH_FIELD_WIDTH, UserOption.MAX_NO_ALBUMS);
             addElementToHelp(maxNumberofAlbumsToOpen);

            addHorizontal(layout);
            addVertical(layout);


            super.wrapContentsPanel(innerPanel);
        }

        private void addHorizontal(GroupLayout layout)
        {
            //Main horizontal
            GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup();
             horizontalGroup.addGroup(addHorizontalFieldAndLabel(layout, maxNumberofAlbumsToOpen));
            horizontalGroup.addGroup(addHorizontalHelp(layout, maxNumberofAlbumsToOpen));
            layout.setHorizontalGroup(horizontalGroup);
        }

        /**
         * @param layout
         */
        private void addVertical(GroupLayout layout)
        {
            GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();
            verticalGroup.addContainerGap();
            // Related rows are added before the field row, so the field sits below them and
            // between the two container gaps.
            addToMainVerticalRelated(layout, verticalGroup);
            addToMainVertical(layout, verticalGroup, maxNumberofAlbumsToOpen);
            verticalGroup.addContainerGap();
            layout.setVerticalGroup(verticalGroup);
        }

        @Override
        public void restoreFactoryDefaults()
        {
             maxNumberofAlbumsToOpen.restoreFactoryDefault();
        }

        @Override
        public void reset()
        {
             maxNumberofAlbumsToOpen.reset();
        }

        @Override
        public boolean saveChanges()
        {
            // A null or empty string stops the save: an information message is shown over the main
            // frame and false is returned, leaving the stored option unchanged. Text made only of
            // spaces, such as "  ", passes this check.
            if(Strings.isNullOrEmpty(maxNumberofAlbumsToOpen.getTextField().getText()))
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MAX_ARTWORK_SIZE_BLANK.getMsg());
                return false;
            }

             maxNumberofAlbumsToOpen.saveChanges();
            return true;
        }

        @Override
        public String getInfoHelpUrl()
    {
        return HelpUrls.ADD_TO_MUSICBRAINZ.getUrl();
    }
    }

    /**
     * Set up the dialog panels
     *
     * @throws SongKongException
     */
    protected final void setupDialog() throws SongKongException
    {
        // Folders are configured before the panel is built, using the task's rule on whether the
        // folder must contain valid music files.
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());
        BasicOptions basicOptions = new BasicOptions(this, taskDetail);

        // LinkedHashMap keeps the panels in the order they are put, so the basic tab stays first.
        Map<String, OptionsPanel> panels = new LinkedHashMap<String, OptionsPanel>();

        panels.put(TextLabel.MENU_BASIC.getMsg(), basicOptions);
        super.setupDialog(panels, false, false);
    }
}
