/*
 * Modal start dialog for Apply Last Preview, owned by the main window frame and given a
 * FileMapping built from the main window's folder field text. The constructor calls setupDialog,
 * which configures the base folders and hands the superclass a single Basic tab. That tab holds
 * one label about the last task run in preview, laid out with GroupLayout.
 */
package com.bravaza.songkong.ui.startdialog.applylastpreview;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.AbstractStartDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StartApplyLastPreviewDialog extends AbstractStartDialog
{
    public StartApplyLastPreviewDialog(AbstractTaskDetail taskDetail) throws SongKongException
    {
        // The folder field text is read once here as a String, so later edits to that field do not
        // affect this dialog.
        super(SongKong.mainWindow.frame, taskDetail.getTitle(), true, taskDetail, new FileMapping(SongKong.mainWindow.getFolderField().getText(), true));
        // Called only after the superclass constructor has finished, since setupDialog uses
        // fileMapping.
        setupDialog();
    }

    class BasicOptions extends OptionsPanel
    {
        private JLabel previousTaskDetails;

        public BasicOptions(SizeConstrainedDialog sfsd)
        {
            JPanel innerPanel = new JPanel();
            GroupLayout layout = new GroupLayout(innerPanel);
            innerPanel.setLayout(layout);

            // The label must exist before addHorizontal and addVertical run, because both add it
            // to the layout groups.
            previousTaskDetails = new JLabel("The last task ran in preview was Fix Songs00003, this was started at 10am and completed at 12am");
            addHorizontal(layout);
            addVertical(layout);
            // Wrapped only after both the horizontal and vertical groups are set on the layout.
            super.wrapContentsPanel(innerPanel);
        }

        private void addHorizontal(GroupLayout layout)
        {
            GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
            hp1.addComponent(previousTaskDetails);
            layout.setHorizontalGroup(hp1);
        }

        private void addVertical(GroupLayout layout)
        {
            GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
            // The container gaps before and after the label pad it at the top and bottom.
            vs1.addContainerGap();
            addToMainVertical(vs1,previousTaskDetails);
            vs1.addContainerGap();
            layout.setVerticalGroup(vs1);
        }

        public String getInfoHelpUrl()
        {
            return HelpUrls.STATUS_REPORT.getUrl();
        }

    }

    protected final void setupDialog() throws SongKongException
    {
        fileMapping.configureBaseFolders(false);
        BasicOptions basicOptions = new BasicOptions(this);
        // LinkedHashMap keeps the panels in the order they are put in; here there is only the
        // Basic panel.
        Map<String, OptionsPanel> panels = new LinkedHashMap<String,OptionsPanel>();
        panels.put(TextLabel.MENU_BASIC.getMsg(), basicOptions);

        super.setupDialog(panels, false,false);
    }


}
