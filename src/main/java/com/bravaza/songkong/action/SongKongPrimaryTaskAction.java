package com.bravaza.songkong.action;

import com.formdev.flatlaf.FlatDarkLaf;
import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.SongKongException;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.profiles.Profiles;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.progressdialog.AbstractPauseContinueProgressDialog;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.startdialog.SelectProfileDialog;
import com.bravaza.songkong.util.Platform;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

/**
 * A primary task is one that is directly callable from the ui or cmdline
 * <p/>
 * It encapsulates the objects required to perform the task, the task detail, the corresponding ui and the worker class.
 */
public abstract class SongKongPrimaryTaskAction extends AbstractAction implements ActionListener
{
    /**
     * Null when built with the label constructor. The getters and the folder check dereference it,
     * so such subclasses must set it or override them.
     */
    protected AbstractTaskDetail taskDetail;

    public SongKongPrimaryTaskAction(String label)
    {
        super(label);
    }

    /**
     * The title serves as both the action name and the tooltip. An accelerator is only set when
     * the task defines one.
     */
    public SongKongPrimaryTaskAction(AbstractTaskDetail taskDetail)
    {
        super(taskDetail.getTitle());
        this.taskDetail = taskDetail;
        addIcon(taskDetail.getIcon());
        putValue(Action.SHORT_DESCRIPTION, taskDetail.getTitle());
        if (taskDetail.getShortcutKeystroke() != null)
        {
            putValue(Action.ACCELERATOR_KEY, taskDetail.getShortcutKeystroke());
        }
    }

    public AbstractTaskDetail getTaskDetail()
    {
        return taskDetail;
    }

    /**
     * Ensure main window in uncollapsed state for any event that comes via main window ie not if comes from
     * Dock
     */
    protected void maximize(ActionEvent e)
    {
        // A null event means the call came from the Dock, so the window state is left alone.
        if (e != null)
        {
            if (SongKong.mainWindow.frame.getState() == JFrame.ICONIFIED)
            {
                SongKong.mainWindow.frame.setState(JFrame.NORMAL);
                SongKong.mainWindow.frame.toFront();
            }
        }
    }

    /**
     * Reset the task monitor before each task run
     * <p>
     * Can be overriden to perform more initialization specific to task
     */
    protected void init()
    {
        SongKong.taskMonitor.reset();
    }

    /**
     * Use icon to set small and large
     *
     * @param icon
     */
    public void addIcon(Icons icon)
    {
        // Icons are chosen from the look and feel active at call time. A later theme change does
        // not update them.
        if (UIManager.getLookAndFeel() instanceof FlatDarkLaf)
        {
            putValue(Action.SMALL_ICON, icon.getIconSmallDark());
            putValue(Action.LARGE_ICON_KEY, icon.getIconDark());
        }
        else
        {
            putValue(Action.SMALL_ICON, icon.getIconSmall());
            putValue(Action.LARGE_ICON_KEY, icon.getIconLarge());
        }
    }

    /**
     * Get the corresponding start dialog used to display the dialog that just before task executes.
     *
     * @return
     * @throws SongKongException
     */
    public SizeConstrainedDialog getStartDialog() throws SongKongException
    {
        return taskDetail.getStartDialog();
    }

    /**
     * Get the corresponding progress dialog, used to display progress during execution of task
     *
     * @return
     */
    protected AbstractPauseContinueProgressDialog getProgressDialog()
    {
        return taskDetail.getProgressDialog();
    }

    /**
     * @return profiles to use for the task
     */
    public Profiles getProfiles()
    {
        return taskDetail.getProfiles();
    }

    /**
     * Get the corresponding SwingWorker
     *
     * @return
     */
    protected SwingWorker getSwingWorkerDialogForDock()
    {
        return taskDetail.getSwingWorkerForDock();
    }

    /**
     * Lock user in, and display a modal dialog to select the profile and start the task. If the event came from
     * the Dock then the task is started directly, showing its progress dialog.
     *
     * @param e Can be null if event did not originate in main view ie came from Dock
     */
    protected void startTask(ActionEvent e)
    {
        // Busy cursor is only reset here on failure. On success the start dialog stays in charge.
        if (e != null)
        {
            BusyCursor.setBusy();
            try
            {
                final SizeConstrainedDialog startDialog = new SelectProfileDialog(this);

                startDialog.setVisible(true);
            }
            catch (SongKongException ske)
            {
                BusyCursor.setReady();
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, Strings.nullToEmpty(ske.getMessage()));
            }
        }
        else
        {
            // The Dock path skips profile selection: it loads the task's current profile and
            // starts the task's Dock worker straight away with fresh counters.
            UserPreferences.switchProfiles(new Profile(new File(Platform.getPlatformPreferencesFolder(), taskDetail.getCurrentProfile()).toPath()));
            Counters.resetCounters();
            SongKong.mainWindow.dialog = getProgressDialog();
            SongKong.mainWindow.dialog.setVisible(true);
            final SwingWorker sw = getSwingWorkerDialogForDock();
            SongKong.mainWindow.dialog.setSwingWorker(sw);
            sw.execute();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        maximize(e);
        // The task monitor is reset before the folder check, so a refused start still resets it.
        init();

        if (isProblemWithFoldersSelected())
        {
            return;
        }
        startTask(e);
    }

    /**
     * Check any problem with folders selected, a message is shown if no folder has been entered.
     *
     * @return true if problem with folders.
     */
    public boolean isProblemWithFoldersSelected()
    {
        // Only a truly empty field is caught here. Whitespace is passed on to decodeFileSelection.
        if (SongKong.mainWindow.getFolderField().getText().length() == 0)
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, taskDetail.getNoFolderMessage());
            return true;
        }
        else
        {
            // No message is shown in this branch.
            if (!FileMapping.decodeFileSelection(SongKong.mainWindow.getFolderField().getText(), taskDetail.isAllowNonExistentFolder(), taskDetail.isMustBeAtLeastOneExistentFolder(), taskDetail.isFolderMustHaveValidMusicFiles(), Integer.MAX_VALUE))
            {
                return true;
            }
        }
        return false;
    }
}
