/*
 * Shows the options dialog opened before a status report runs, on the folder currently typed in
 * the main window. The constructor hands the parent dialog a file mapping built from that folder
 * text. It then calls setupDialog, which sets up the base folders and registers a single basic
 * options panel. That panel lets the user pick which fields to check for completeness and set a
 * minimum artwork width. Its saveChanges returns false when the width is blank, so the caller can
 * tell the save did not go through.
 */
package com.bravaza.songkong.ui.startdialog.statusreport;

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
import com.bravaza.songkong.ui.multiselect.MultiFieldSelect;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.AbstractStartDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog display before a status report occurs
 */
public class StartStatusReportDialog extends AbstractStartDialog
{
     /**
      * Column count given to the minimum artwork width text field.
      */
     public static final int ARTWORK_WIDTH_FIELD_WIDTH                   = 5;

    /**
     * Create dialog
     * @param taskDetail
     * @throws SongKongException
     */
    public StartStatusReportDialog(AbstractTaskDetail taskDetail) throws SongKongException
    {
        // The folder comes from the main window's folder field as it reads now, with false as the
        // FileMapping flag; the undo dialog passes true.
        super(
                SongKong.mainWindow.frame, taskDetail.getTitle(), true,
                taskDetail, new FileMapping(SongKong.mainWindow.getFolderField().getText(),false)
              );

        // Runs only after super has stored taskDetail and fileMapping, since setupDialog reads
        // both.
        setupDialog();
    }

    /**
     * Basic Options Panel
     */
    class BasicOptions extends OptionsPanel
    {
         private MultiFieldSelect fieldsCompleteness;
         private TextFieldAndHelp     artworkCompletenessMinWidth;

        /**
         * Each option component is created before the layout groups are built, because
         * addHorizontal and addVertical read these fields.
         */
        public BasicOptions(SizeConstrainedDialog dialog,AbstractTaskDetail taskDetail)
        {
            super(taskDetail);
            JPanel contentsPanel = new JPanel();
            GroupLayout layout = new GroupLayout(contentsPanel);
            contentsPanel.setLayout(layout);

            fieldsCompleteness           = new MultiFieldSelect(dialog,UserOption.FIELDS_COMPLETENESS,TextLabel.UPDATEBUTTON.getMsg(),false);
            artworkCompletenessMinWidth = new TextFieldAndHelp(ARTWORK_WIDTH_FIELD_WIDTH, UserOption.ARTWORK_COMPLETENESS_MIN_WIDTH);

            // Only the artwork width gets a help entry; the field selector is registered as an
            // option without one.
            addOptionComponents(fieldsCompleteness,artworkCompletenessMinWidth);
            addElementToHelp(artworkCompletenessMinWidth);
            addHorizontal(layout);
            addVertical(layout);
            super.wrapContentsPanel(contentsPanel);
        }

        private void addHorizontal(GroupLayout layout)
        {
            // A parallel group puts every row on the same horizontal span; the field display row
            // is indented under the selector row.
            GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
            hp1.addGroup(addHorizontalMultiFieldSelect(layout,fieldsCompleteness));
            hp1.addGroup(addIndentedHorizontal(layout,fieldsCompleteness.getFieldsDisplay()));
            hp1.addGroup(addHorizontalFieldAndLabel(layout,artworkCompletenessMinWidth));
            hp1.addGroup(addHorizontalHelp(layout,artworkCompletenessMinWidth));
            layout.setHorizontalGroup(hp1);
        }

        private void addVertical(GroupLayout layout)
        {
            GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
            // Container gaps pad the top and bottom; the label and update button share one row,
            // with the chosen fields display on the row below.
            vs1.addContainerGap();
            addToMainVerticalRelated(layout,vs1,fieldsCompleteness.getFieldsLabel(),fieldsCompleteness.getFieldsButton());
            addToMainVertical(vs1,fieldsCompleteness.getFieldsDisplay());
            addToMainVertical(layout,vs1,artworkCompletenessMinWidth);
            vs1.addContainerGap();
            layout.setVerticalGroup(vs1);            
        }

        /**
         * Save options, rejecting a blank minimum artwork width
         */
        public boolean saveChanges()
        {
            // The field selection is saved before the width check, so it is kept even when this
            // method then returns false.
            fieldsCompleteness.saveChanges();
            // A value of only spaces is not empty and so passes this check; only null or "" is
            // caught here.
            if(Strings.isNullOrEmpty((artworkCompletenessMinWidth.getTextField().getText())))
            {
                    JOptionPane.showMessageDialog(
                            SongKong.mainWindow.frame,
                            InfoMessage.MSG_MAX_ARTWORK_SIZE_BLANK.getMsg());
                // Returning false leaves the artwork width unsaved and signals that the save
                // failed.
                return false;
            }
            artworkCompletenessMinWidth.saveChanges();
            return true;
        }

          /**
           * Get URL of Help page for this panel
           */
          public String getInfoHelpUrl()
          {
              return HelpUrls.STATUS_REPORT.getUrl();
          }
    }

    /**
     * Setup and Display Dialog
     * @throws SongKongException
     */
    protected final void setupDialog() throws SongKongException
    {
        // Base folders are set up before the panel is built, using the task's rule on whether the
        // folder needs valid music files.
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());
        BasicOptions basicOptions = new BasicOptions(this, taskDetail);
        // LinkedHashMap keeps the panels in the order they were put, keyed by their menu label.
        Map<String,OptionsPanel> panels = new LinkedHashMap<String,OptionsPanel>();
        panels.put(TextLabel.MENU_BASIC.getMsg(), basicOptions);
        super.setupDialog(panels, false, false);
    }
}
