/*
 * Builds a start dialog that applies the most recent preview, and enables its Start button only
 * when that preview can be applied. While the basic panel is being built, it reads the latest
 * cached report and the preview cache count, picks the message labels to show, and may set
 * isValidPreviewToProceed. setupButtons reads that flag to decide whether Start is enabled, so its
 * result is right only after the panel has been built. Pressing Start closes the dialog, sets the
 * profile, resets the counters, shows the progress dialog and runs an ApplyPreviewTaskSwingWorker
 * in the background.
 */
package com.bravaza.songkong.ui.startdialog.applylastpreview;

import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.ApplyPreviewDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ReportCache;
import com.bravaza.songkong.db.SongPreviewCache;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.HelpLabel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.startdialog.AbstractStartDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.swingstartcontroller.ApplyPreviewTaskSwingWorker;
import com.bravaza.songkong.util.DesktopHtml;
import com.bravaza.songlayer.Report;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

/**
 * Dialog for applying the last preview
 */
public class StartApplyPreviewDialog extends AbstractStartDialog
{
    /**
     * Construct and display
     *
     * @param taskDetail
     * @throws SongKongException
     */
    public StartApplyPreviewDialog(AbstractTaskDetail taskDetail) throws SongKongException
    {
        super(SongKong.mainWindow.frame, taskDetail.getTitle(), true, taskDetail, new FileMapping(SongKong.mainWindow.getFolderField().getText(), true));
        setupDialog();
    }

    /**
     * This initializer runs after the superclass constructor and before the setupDialog call in
     * the constructor body, so the flag starts as false when BasicOptions decides. Only the branch
     * for a non-Lite preview with saved songs sets it to true.
     */
    private boolean isValidPreviewToProceed = false;

    /**
     * Basic Options tab
     */
    class BasicOptions extends OptionsPanel
    {
        private JLabel previousTaskDetails;
        /**
         * Stays null in the no-report, not-a-preview and Lite branches. The layout methods check
         * for null before adding it.
         */
        private JLabel previousTaskDetails2;

        public BasicOptions(SizeConstrainedDialog sizeConstrainedDialog, final AbstractTaskDetail taskDetail)
        {
            super(taskDetail);
            JPanel innerPanel = new JPanel();
            GroupLayout layout = new GroupLayout(innerPanel);
            innerPanel.setLayout(layout);

            Report lastReport = ReportCache.getLatestReport();
            // Cases in order are: no report at all, a report that is not a preview, a preview with
            // a zero cache count, a preview with zero saved songs, a Lite licence, and the usable
            // case. Only the last one allows the dialog to proceed.
            if (lastReport == null)
            {
                previousTaskDetails = new JLabel(InfoMessage.MSG_APPLY_PREVIEW_NO_PREVIEW_TASK.getMsg());
            }
            else if (!lastReport.isPreview())
            {
                previousTaskDetails = new JLabel(InfoMessage.MSG_APPLY_PREVIEW_NOT_PREVIEW.getMsg());
            }
            else
            {
                // A zero count from the preview cache shows the summary plus the no-songs-modified
                // notice, even if the report itself records saved songs.
                if (SongPreviewCache.countLastPreviewTask() == 0)
                {
                    previousTaskDetails = new JLabel(DesktopHtml.wrapHtmlText(SongPreviewCache.createApplyLastPreviewSummaryMessage(lastReport), 500));
                    previousTaskDetails2 = new JLabel(String.format(DesktopHtml.wrapHtml(InfoMessage.MSG_APPLY_PREVIEW_NO_SONGS_MODIIFED.getMsg())));
                }
                else
                {
                    if (lastReport.getSaved() == 0)
                    {
                        previousTaskDetails = new JLabel(DesktopHtml.wrapHtmlText(SongPreviewCache.createApplyLastPreviewSummaryMessage(lastReport), 500));
                        previousTaskDetails2 = new JLabel(String.format(DesktopHtml.wrapHtml(InfoMessage.MSG_APPLY_PREVIEW_NO_SONGS_MODIIFED.getMsg())));
                    }
                    else if (LicenseType.isLite())
                    {
                        previousTaskDetails = new JLabel(DesktopHtml.wrapHtmlText(SongPreviewCache.createApplyLastPreviewSummaryMessage(lastReport), 500));
                    }
                    else
                    {

                        //We have results
                        isValidPreviewToProceed = true;

                        previousTaskDetails = new JLabel(DesktopHtml.wrapHtmlText(SongPreviewCache.createApplyLastPreviewSummaryMessage(lastReport), 500));
                        // The cast needs the dialog's task detail to be an ApplyPreviewDetail; any
                        // other type would throw ClassCastException here. The report type is
                        // copied so the apply task matches the kind of preview.
                        ApplyPreviewDetail taskDetail2 = (ApplyPreviewDetail)taskDetail;
                        taskDetail2.setReportType(lastReport.getType());

                        // The saved count fills the format placeholder in the message; for
                        // example, a report with 12 saved songs shows that message with 12.
                        previousTaskDetails2 = new JLabel(String.format(DesktopHtml.wrapHtml(InfoMessage.MSG_APPLY_PREVIEW_SONGS_MODIFIED.getMsg()), lastReport.getSaved()));
                    }
                }
            }

            addHorizontal(layout);
            addVertical(layout);


            super.wrapContentsPanel(innerPanel);
        }

        private void addHorizontal(GroupLayout layout)
        {
            //Main horizontal
            GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup();
            horizontalGroup.addComponent(previousTaskDetails);
            if (previousTaskDetails2 != null)
            {
                horizontalGroup.addComponent(previousTaskDetails2);
            }
            layout.setHorizontalGroup(horizontalGroup);
        }

        /**
         * @param layout
         */
        private void addVertical(GroupLayout layout)
        {
            GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();
            verticalGroup.addContainerGap();

            // One row is added per label that exists, so the layout has either one row or two
            // between the container gaps.
            addToMainVertical(verticalGroup, previousTaskDetails);
            if (previousTaskDetails2 != null)
            {
                addToMainVertical(verticalGroup, previousTaskDetails2);
            }

            verticalGroup.addContainerGap();

            layout.setVerticalGroup(verticalGroup);
        }

        @Override
        public String getInfoHelpUrl()
        {
            return HelpUrls.APPLY_LAST_PREVIEW.getUrl();
        }
    }

    /**
     * Set up the dialog panels
     *
     * @throws SongKongException
     */
    protected final void setupDialog() throws SongKongException
    {
        fileMapping.configureBaseFolders(taskDetail.isFolderMustHaveValidMusicFiles());
        BasicOptions basicOptions = new BasicOptions(this, taskDetail);
        Map<String, OptionsPanel> panels = new LinkedHashMap<String, OptionsPanel>();
        panels.put(TextLabel.MENU_BASIC.getMsg(), basicOptions);
        super.setupDialog(panels, false, false);
    }

    @Override
    public void setupButtons()
    {
        // Cancel uses the dialog itself as its listener, Start uses getGoListener, which returns a
        // GoAction, and Info opens the help.
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        JButton cancelButton = new JButton(buttonCancelName);
        cancelButton.addActionListener(this);
        JButton goButton = new JButton(TextLabel.STARTBUTTON.getMsg());
        goButton.addActionListener(getGoListener());
        JButton helpInfoButton = new JButton(TextLabel.INFOBUTTON.getMsg());
        helpInfoButton.addActionListener(new HelpInfoAction());
        buttonPanel.add(cancelButton);
        buttonPanel.add(goButton);
        buttonPanel.add(helpInfoButton);

        // Start is disabled unless BasicOptions found a usable preview, but it is still made the
        // default button.
        if (!isValidPreviewToProceed)
        {
            goButton.setEnabled(false);
        }
        rootPane.setDefaultButton(goButton);
    }

    @Override
    protected JLabel setSubTitle()
    {
        JLabel helpTextLabel = new HelpLabel(DesktopHtml.wrapHtml(InfoMessage.MSG_APPLY_PREVIEW_CHECK_PREVIEW.getMsg()));
        return helpTextLabel;
    }

    @Override
    protected JLabel setCurrentProfile()
    {
        return new HelpLabel(DesktopHtml.wrapHtml(InfoMessage.MSG_APPLY_PREVIEW_START.getMsg()));
    }

    @Override
    protected ActionListener getGoListener()
    {
        return new GoAction();
    }

    /**
     * Handles when start button is pressed
     */
    protected class GoAction implements ActionListener
    {
        public GoAction()
        {
        }

        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // The start dialog is disposed first, so only the progress dialog remains on screen
            // while the task runs.
            StartApplyPreviewDialog.this.dispose();

            //Set the profile used and switch off lite mode
            ReportCache.setProfileAndSwitchOffLite(taskDetail);

            // Counters are reset before the progress dialog is created, so it starts counting from
            // zero rather than from an earlier task's totals.
            Counters.resetCounters();

            //Create Dialog
            SongKong.mainWindow.dialog = getProgressDialog();

            // The progress dialog is stored on the main window and shown before the worker starts,
            // so the worker has a visible dialog to report to.
            SongKong.mainWindow.dialog.setVisible(true);

            //Show auto update itunes option
            if (GeneralPreferences.getInstance().isUpdateItunes())
            {
                // This progress update is made only when the update-iTunes preference is on.
                SongKong.mainWindow.dialog.refreshProgress(9);
            }
            final SwingWorker worker = new ApplyPreviewTaskSwingWorker(true, taskDetail);
            // The worker is attached to the progress dialog before execute, so the dialog holds it
            // from the moment the background work begins.
            SongKong.mainWindow.dialog.setSwingWorker(worker);
            worker.execute();
        }
    }

    @Override
    protected JLabel setLicenseWarning(boolean isPremiumRequired, boolean isStandardRequired)
    {
        // Both license flags are ignored. The method returns null unless the licence is Lite, and
        // in that case it returns a wrapped label explaining why applying is blocked.
        JLabel licenseRequiredLabel = null;
        if (LicenseType.isLite())
        {
            licenseRequiredLabel = new HelpLabel(DesktopHtml.wrapHtml(InfoMessage.MSG_APPLY_PREVIEW_LITE.getMsg()));
            wrapLabel(licenseRequiredLabel);
        }
        return licenseRequiredLabel;
    }
}
