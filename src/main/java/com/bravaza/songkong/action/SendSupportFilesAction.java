/*
 * Runs a two-step Swing wizard that builds a support file, asks for a forum topic URL and uploads
 * the file with that URL. actionPerformed drives the loop: the first step shows help text, the
 * file is created once by a background worker, and the second step shows the file and collects the
 * URL. Previous goes back to step one and keeps both the created file and the typed URL. Cancel on
 * either step deletes the file if it exists. Each run method sets SongKong.mainWindow.dialog and
 * resets Counters before starting its worker, and the worker's done() closes that dialog.
 */
package com.bravaza.songkong.action;

import com.google.common.base.Strings;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.logging.CreateSupportFile;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.MessageTitle;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.CreateSupportFilesProgressDialog;
import com.bravaza.songkong.ui.progressdialog.UploadSupportFilesProgressDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.LaunchBrowser;

import j2html.tags.Tag;

import static j2html.TagCreator.b;
import static j2html.TagCreator.br;
import static j2html.TagCreator.div;
import static j2html.TagCreator.p;

import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingWorker;

/**
 * Create support files and send them for support
 */
public class SendSupportFilesAction extends AbstractAction
{
    /**
     * Opened in the browser by the forum-topic button of the second step; failures are only
     * logged.
     */
    public static final String SONGKONG_FORUM_URL = "https://support-forum.example/c/songkong/songkong-issues/13";

    /**
     * Outcome of the second step: PREVIOUS loops back to the first step, SEND uploads the file,
     * and CANCEL deletes the file and ends the wizard.
     */
    private enum WizardResult
    {
        PREVIOUS,
        SEND,
        CANCEL
    }

    /**
     * Pairs the second step's outcome with the URL text, so the text survives a Previous round
     * trip and is shown again.
     */
    private static class ForumTopicResult
    {
        private final WizardResult result;
        /**
         * Trimmed text of the URL field; showForumTopicStep never stores null here.
         */
        private final String forumUrl;

        private ForumTopicResult(WizardResult result,String forumUrl)
        {
            this.result = result;
            this.forumUrl = forumUrl;
        }
    }

    /**
     * Just to encapsulate the creation of the support file
     */
    class CreateSupportFileSwingWorker extends SwingWorker<File,Object>
    {
        /**
         * Runs off the event thread; the returned file, or any exception thrown, reaches
         * runCreateSupportFiles through worker.get().
         */
        @Override
        protected File doInBackground()
        {
           SongKong.setMaxProgress(1);
           File supportFile = CreateSupportFile.getInstance().createSupportFiles();
           SongKong.refreshProgress(0);
           return supportFile;
        }

        /**
         * SwingWorker calls done() on the event thread after doInBackground ends, even if it
         * threw. Closing the dialog here is what lets the blocked setVisible(true) in
         * runCreateSupportFiles return.
         */
        @Override
        protected void done()
        {
            SongKong.mainWindow.dialog.close();
            BusyCursor.setReady();
        }
    }


    /**
     * Just to encapsulate the sending of an existing support file
     */
    class SendSupportFileSwingWorker extends SwingWorker<String,Object>
    {
        /**
         * Holds the forum URL entered by the user, which runSendSupportFiles passes in.
         */
        private final String userMessage;

        public SendSupportFileSwingWorker(String userMessage)
        {
            this.userMessage = userMessage;
        }

        /**
         * The empty result is ignored; only success or an exception matters, and an exception
         * surfaces as an ExecutionException in get().
         */
        @Override
        protected String doInBackground() throws Exception
        {
           SongKong.setMaxProgress(1);
           CreateSupportFile.getInstance().sendSupportFiles(userMessage);
           SongKong.refreshProgress(0);
           return "";
        }

        /**
         * Closes the upload dialog whether or not the upload threw, which unblocks
         * runSendSupportFiles.
         */
        @Override
        protected void done()
        {
            SongKong.mainWindow.dialog.close();
            BusyCursor.setReady();
        }
    }

    /**
     * Send support files action, a wizard that creates the support files and then sends them
     * together with the forum topic url entered by the user.
     */
    public SendSupportFilesAction()
    {
        // The menu label is also used as the title of the first step's dialog.
        super(TextLabel.MENU_CREATE_SUPPORT_FILES.getMsg());
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // A null file means nothing has been created yet, so a cancel at this point deletes
        // nothing.
        File supportFile = null;
        // Carried across loop passes so the second step shows what the user typed before pressing
        // Previous.
        String forumUrl = "";

        while (true)
        {
            // Cancel gives index 1 and closing the window gives CLOSED_OPTION; both return false
            // here.
            if (!showCreateSupportFilesStep())
            {
                deleteSupportFileIfCreated(supportFile);
                return;
            }

            // The file is created only on the first pass; after Previous and then Next, the
            // existing file is reused.
            if (supportFile == null)
            {
                supportFile = runCreateSupportFiles();
                if (supportFile == null)
                {
                    // runCreateSupportFiles has already shown the error dialog.
                    return;
                }
            }

            ForumTopicResult result = showForumTopicStep(supportFile, forumUrl);
            forumUrl = result.forumUrl;

            // Goes back to the first step; supportFile is non-null, so no new file is built.
            if (result.result == WizardResult.PREVIOUS)
            {
                continue;
            }

            if (result.result == WizardResult.CANCEL)
            {
                deleteSupportFileIfCreated(supportFile);
                return;
            }

            if (result.result == WizardResult.SEND)
            {
                // On failure, runSendSupportFiles has already shown the error. Either way the
                // wizard ends, and the file is deleted only on the cancel paths.
                if (runSendSupportFiles(forumUrl))
                {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_UPLOAD_SUPPORT_FILES_THREE.getMsg(), InfoMessage.MSG_SEND_SUPPORT_FILES_TITLE.getMsg(), JOptionPane.INFORMATION_MESSAGE);
                }
                return;
            }
        }
    }

    private boolean showCreateSupportFilesStep()
    {
        Tag extraHelp = div(
                p(InfoMessage.MSG_CREATE_SUPPORT_FILES_ONE.getMsg()),
                br(),
                p(b(InfoMessage.MSG_CREATE_SUPPORT_FILES_TWO.getMsg())),
                br(),
                p(InfoMessage.MSG_CREATE_SUPPORT_FILES_THREE.getMsg())
        );

        // The CSS width makes the HTML label wrap at 550 px instead of growing into one wide line.
        JLabel extraLabel = new JLabel("<html><body style='width:550px'>" + Html.rendern(extraHelp) + "</body></html>");

        JPanel panel = new JPanel();
        GroupLayout gl = new GroupLayout(panel);
        panel.setLayout(gl);

        // The single label sits between container gaps on both axes.
        GroupLayout.SequentialGroup hGroup = gl.createSequentialGroup();
        GroupLayout.ParallelGroup hParallel = gl.createParallelGroup(GroupLayout.Alignment.LEADING);
        hParallel.addComponent(extraLabel);
        hGroup.addContainerGap().addGroup(hParallel).addContainerGap();

        GroupLayout.SequentialGroup vGroup = gl.createSequentialGroup();
        vGroup.addContainerGap()
                .addComponent(extraLabel)
                .addContainerGap();

        gl.setHorizontalGroup(hGroup);
        gl.setVerticalGroup(vGroup);

        // showOptionDialog returns the index of the chosen option: 0 is Next and 1 is Cancel.
        Object[] options = {TextLabel.NEXTBUTTON.getMsg(), TextLabel.CANCELBUTTON.getMsg()};
        int result = JOptionPane.showOptionDialog(
                SongKong.mainWindow.frame,
                panel,
                TextLabel.MENU_CREATE_SUPPORT_FILES.getMsg(),
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                null,
                options,
                options[0]);

        // YES_OPTION is 0, which matches Next.
        return result == JOptionPane.YES_OPTION;
    }

    /**
     * Loops until the user picks Previous or Cancel, or picks Send with a non-blank URL. The panel
     * is rebuilt on each pass, and the last text is passed back into the URL field.
     */
    private ForumTopicResult showForumTopicStep(File supportFile, String existingForumUrl)
    {
        while (true)
        {
            Tag desc = div(
                    p(InfoMessage.MSG_SEND_SUPPORT_FILES_ONE.getMsg()),
                    br(),
                    p(InfoMessage.MSG_SEND_SUPPORT_FILES_TWO.getMsg()),
                    br(),
                    p(InfoMessage.MSG_SEND_SUPPORT_FILES_THREE.getMsg())
            );

            JLabel forumHelp = new JLabel("<html><body style='width:550px'>" + Html.rendern(desc) + "</body></html>");
            forumHelp.setToolTipText(TextLabel.CREATE_SUPPORT_FILES_EMAIL_TOOLTIP.getMsg());

            // The size text comes from formatFileSize; for example, a length of 2,621,440 bytes
            // shows as "2.5 MB".
            JLabel supportFileLabel = new JLabel(String.format(InfoMessage.MSG_SEND_SUPPORT_FILES_FOUR.getMsg(), supportFile.getName(), formatFileSize(supportFile.length())));
            JTextField supportFilePath = new JTextField(supportFile.getAbsolutePath());
            supportFilePath.setEditable(false);

            JButton openSupportFile = new JButton(TextLabel.OPEN_SUPPORT_FILES_BUTTON.getMsg());
            // These buttons sit inside the panel rather than among the options, so clicking them
            // does not close the dialog.
            openSupportFile.addActionListener(e -> openSupportFile(supportFile));

            JButton createForumTopic = new JButton(TextLabel.CREATE_FORUM_TOPIC_BUTTON.getMsg());
            createForumTopic.addActionListener(e -> openForum());

            JLabel forumLabel = new JLabel(InfoMessage.MSG_CREATE_SUPPORT_FORUM_URL_LABEL.getMsg());
            // On a repeat pass, existingForumUrl holds the text from the previous attempt.
            JTextField forum = new JTextField(existingForumUrl == null ? "" : existingForumUrl);
            forum.setToolTipText(TextLabel.CREATE_SUPPORT_FILES_EMAIL_TOOLTIP.getMsg());

            JPanel panel = new JPanel();
            GroupLayout gl = new GroupLayout(panel);
            panel.setLayout(gl);

            GroupLayout.SequentialGroup hGroup = gl.createSequentialGroup();
            GroupLayout.ParallelGroup hParallel = gl.createParallelGroup(GroupLayout.Alignment.LEADING);
            // Both text fields may stretch up to Short.MAX_VALUE wide. In the vertical group below
            // they are held at their preferred height.
            hParallel.addComponent(supportFileLabel)
                    .addComponent(supportFilePath, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(openSupportFile)
                    .addComponent(forumHelp)
                    .addComponent(createForumTopic)
                    .addComponent(forumLabel)
                    .addComponent(forum, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
            hGroup.addContainerGap().addGroup(hParallel).addContainerGap();

            GroupLayout.SequentialGroup vGroup = gl.createSequentialGroup();
            vGroup.addContainerGap()
                    .addComponent(supportFileLabel)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(supportFilePath, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(openSupportFile)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(forumHelp)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(createForumTopic)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addComponent(forumLabel)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(forum, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap();

            gl.setHorizontalGroup(hGroup);
            gl.setVerticalGroup(vGroup);

            // Index 0 is Previous, 1 is Send and 2 is Cancel. Send is the default button.
            Object[] options = {TextLabel.PREVIOUSBUTTON.getMsg(), InfoMessage.MSG_SEND_SUPPORT_FILES_TITLE.getMsg(), TextLabel.CANCELBUTTON.getMsg()};
            int result = JOptionPane.showOptionDialog(
                    SongKong.mainWindow.frame,
                    panel,
                    InfoMessage.MSG_UPLOAD_SUPPORT_FILES_FOUR.getMsg(),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    options,
                    options[1]);

            // Read after the dialog closes and trimmed, so text made only of spaces counts as
            // empty.
            String forumUrl = forum.getText() == null ? "" : forum.getText().trim();
            // Index 0 is Previous.
            if (result == JOptionPane.YES_OPTION)
            {
                return new ForumTopicResult(WizardResult.PREVIOUS, forumUrl);
            }
            // Only index 1 (Send) goes on; index 2 (Cancel) and CLOSED_OPTION (-1) both cancel.
            if (result != JOptionPane.NO_OPTION)
            {
                return new ForumTopicResult(WizardResult.CANCEL, forumUrl);
            }

            if (!Strings.isNullOrEmpty(forumUrl))
            {
                return new ForumTopicResult(WizardResult.SEND, forumUrl);
            }
            // A blank URL shows a warning and the loop reshows the dialog.
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_CANNOT_SEND_SUPPORT_FILES_BECAUSE_NO_EMAIL.getMsg());
            // Here the trimmed text is always empty, so the field is shown again empty.
            existingForumUrl = forumUrl;
        }
    }

    /**
     * Returns the created file, or null after showing an error. The dialog must be assigned before
     * execute(), because the worker's done() closes whatever dialog is in
     * SongKong.mainWindow.dialog.
     */
    private File runCreateSupportFiles()
    {
        // Only the create bar spins during this phase; the upload and process bars are reset and
        // left determinate.
        Counters.getCreateSupport().reset();
        Counters.getCreateSupport().getBar().setIndeterminate(true);

        Counters.getUploadSupport().reset();
        Counters.getUploadSupport().getBar().setIndeterminate(false);

        Counters.getProcessSupport().reset();
        Counters.getProcessSupport().getBar().setIndeterminate(false);

        Counters.setTextualProgress(InfoMessage.MSG_COMPRESSING_FILES.getMsg());

        SongKong.mainWindow.dialog = new CreateSupportFilesProgressDialog();
        SongKong.mainWindow.dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        CreateSupportFileSwingWorker worker = new CreateSupportFileSwingWorker();

        BusyCursor.setBusy();
        // execute() must come before setVisible(true): the application-modal dialog blocks this
        // call until done() closes it.
        worker.execute();
        SongKong.mainWindow.dialog.setVisible(true);

        try
        {
            // By this point the worker has finished, so get() returns at once with the file or
            // throws.
            return worker.get();
        }
        catch (InterruptedException ex)
        {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            showCreateError(ex);
        }
        catch (ExecutionException ex)
        {
            // Unwraps the exception so the dialog shows the worker's own message, falling back to
            // the wrapper if there is no cause.
            Throwable cause = ex.getCause() == null ? ex : ex.getCause();
            MainWindow.logger.log(Level.SEVERE, cause.getMessage(), cause);
            showCreateError(cause);
        }
        return null;
    }

    /**
     * Returns true only if the upload worker finished without throwing. The create bar is shown
     * full at 100 of 100 because creation is already done, and the upload and process bars spin.
     */
    private boolean runSendSupportFiles(String forumUrl)
    {
        Counters.getCreateSupport().reset();
        Counters.getCreateSupport().getBar().setMaximum(100);
        Counters.getCreateSupport().getBar().setIndeterminate(false);
        Counters.getCreateSupport().set(100);

        Counters.getUploadSupport().reset();
        Counters.getUploadSupport().getBar().setIndeterminate(true);

        Counters.getProcessSupport().reset();
        Counters.getProcessSupport().getBar().setIndeterminate(true);

        Counters.setTextualProgress(InfoMessage.MSG_UPLOADING_SUPPORT_FILE.getMsg());

        SongKong.mainWindow.dialog = new UploadSupportFilesProgressDialog();
        SongKong.mainWindow.dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        // The forum URL is sent as the user message along with the files.
        SendSupportFileSwingWorker worker = new SendSupportFileSwingWorker(forumUrl);

        BusyCursor.setBusy();
        worker.execute();
        SongKong.mainWindow.dialog.setVisible(true);

        try
        {
            worker.get();
            return true;
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread().interrupt();
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            showSendError(ex);
        }
        catch (ExecutionException ex)
        {
            Throwable cause = ex.getCause() == null ? ex : ex.getCause();
            MainWindow.logger.log(Level.SEVERE, cause.getMessage(), cause);
            showSendError(cause);
        }
        return false;
    }

    /**
     * nullToEmpty keeps a null exception message from appending the text "null" to the prefix.
     */
    private void showCreateError(Throwable ex)
    {
        JOptionPane.showMessageDialog(
                SongKong.mainWindow.frame,
                InfoMessage.MSG_UNABLE_TO_CREATE_SUPPORT_FILE.getMsg() + Strings.nullToEmpty(ex.getMessage()),
                MessageTitle.UNEXPECTED_PROBLEM.getMsg(),
                JOptionPane.ERROR_MESSAGE);
    }

    private void showSendError(Throwable ex)
    {
        JOptionPane.showMessageDialog(
                SongKong.mainWindow.frame,
                InfoMessage.MSG_SUPPORT_FILES_FAIL.getMsg() + Strings.nullToEmpty(ex.getMessage()),
                MessageTitle.UNEXPECTED_PROBLEM.getMsg(),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * A failure to open the browser is only logged; no dialog is shown.
     */
    private void openForum()
    {
        try
        {
            LaunchBrowser.openURL(SONGKONG_FORUM_URL);
        }
        catch (IOException ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * When the desktop cannot open files, the absolute path is shown instead. Any exception,
     * including one from Desktop.open, is logged and reported in an error dialog.
     */
    private void openSupportFile(File supportFile)
    {
        try
        {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
            {
                Desktop.getDesktop().open(supportFile);
            }
            else
            {
                JOptionPane.showMessageDialog(
                        SongKong.mainWindow.frame,
                        String.format(InfoMessage.MSG_SUPPORT_FILE_CREATE_AT.getMsg(), supportFile.getAbsolutePath()),
                        MessageTitle.INFORMATION.getMsg(),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
            JOptionPane.showMessageDialog(
                    SongKong.mainWindow.frame,
                    String.format(InfoMessage.MSG_UNABLE_TO_OPEN_SUPPORT_FILE.getMsg(), Strings.nullToEmpty(ex.getMessage())),
                    MessageTitle.UNEXPECTED_PROBLEM.getMsg(),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The argument is only checked for null; the files themselves are removed by the
     * CreateSupportFile singleton.
     */
    private void deleteSupportFileIfCreated(File supportFile)
    {
        if (supportFile != null)
        {
            CreateSupportFile.getInstance().deleteSupportFiles();
        }
    }

    /**
     * Uses binary units. For example, 512 gives "512 bytes", 1536 gives "1.5 KB" and 1,048,576
     * gives "1.0 MB". String.format uses the default locale, so the decimal separator may differ.
     */
    public static String formatFileSize(long bytes)
    {
        if (bytes >= 1024L * 1024L)
        {
            return String.format("%.1f MB", (double) bytes / (1024.0 * 1024.0));
        }
        if (bytes >= 1024L)
        {
            return String.format("%.1f KB", (double) bytes / 1024.0);
        }
        return bytes + " bytes";
    }
}
