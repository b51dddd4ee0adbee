/*
 * Builds and runs the window for manually editing songs. The constructor calls setupDialog, which
 * resolves the folders to edit from the main window's folder field and gathers their files. It
 * loads them through LoadFilesForEdit, then builds an Options tab, one tab per configured edit
 * group and a button row. With no songs it shows a message and opens nothing. Save first stores
 * the Options tab and then writes every Song back in one transaction. Only after that succeeds
 * does it close the window and start an EditSongsWorker behind a progress dialog. The Options tab
 * at index 0 is the only options tab; the tab-change listener and SaveAction both cast that index
 * to EditSongsOptions.
 */
package com.bravaza.songkong.ui.startdialog.editsongs;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.editsongs.EditSongsConfig;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.EditSongsTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.BusyCursor;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.AbstractPauseContinueProgressDialog;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songkong.ui.swing.SizeConstrainedFrame;
import com.bravaza.songkong.ui.swingstartcontroller.EditSongsWorker;
import com.bravaza.songkong.util.LaunchBrowser;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songkong.util.SessionUtil;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.hibernate.HibernateUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.hibernate.HibernateException;
import org.hibernate.Session;

public class StartEditSongsDialog extends SizeConstrainedFrame  implements ActionListener
{
    /**
     * Starts empty and is replaced by the loaded songs; setupTabs reads its first entry, so it
     * must be non-empty by then.
     */
    private List<Song> songs = new ArrayList<Song>();

    private JPanel buttonPanel;
    protected FileMapping fileMapping;

    protected JTabbedPane tabbedPanel;


    /**
     * Location of the folder being edited, shown in the title
     */
    private Path editDisplayPath;

    public StartEditSongsDialog()
    {
        super(SongKong.mainWindow.frame, TextLabel.MENU_EDIT_SONGS.getMsg(), true);
        setupDialog();
    }

    /**
     * The title gets the base folder set in setupDialog; failing that, the folder of the first
     * song, or the song path itself when it has no parent.
     */
    private void setupTabs()
    {
        if(editDisplayPath!=null)
        {
            this.setTitle(getTitle()+editDisplayPath.toString());
        }
        else
        {
            Path tmpPath = Paths.get(songs.get(0).getFilename());
            if(tmpPath.getParent()!=null)
            {
                this.setTitle(getTitle()+tmpPath.getParent().toString());
            }
            else
            {
                this.setTitle(getTitle()+tmpPath.toString());
           }
        }



        // Options is added first so that it sits at index 0, which the listener below and
        // SaveAction rely on.
        tabbedPanel = new JTabbedPane();
        tabbedPanel.add(new EditSongsOptions(null), TextLabel.MENU_OPTIONS.getMsg());
        for(String tab: EditSongsConfig.getTabMapping().keySet())
        {
            // Tabs appear in the iteration order of the configured mapping's keys; the artwork key
            // gets an ArtworkTab, every other key an EditSongsTab.
            if(tab.equals("menu_artwork"))
            {
                tabbedPanel.add(new ArtworkTab(tab, songs), EditSongsConfig.getTabNames().get(tab).getMsg());
            }
            else
            {
                EditSongsTab nextTab = new EditSongsTab(tab, songs);
                tabbedPanel.add(nextTab, EditSongsConfig.getTabNames().get(tab).getMsg());

                //Select the Tracks tab initially
                if(tab.equals("menu_tracks"))
                {
                    // This selection is made before the change listener is added, so it does not
                    // trigger a save of the Options tab.
                    tabbedPanel.setSelectedComponent(nextTab);
                }
            }
        }

        //Keep track of the previously selected tab so that changes on the Options tab are saved when the user leaves it
        tabbedPanel.addChangeListener(new ChangeListener() {
            // Starts at -1, so the first tab change never saves; after that it holds the index
            // being left.
            int lastTabIndex=-1;

            public void stateChanged(ChangeEvent e) {
                int newIndex = tabbedPanel.getSelectedIndex();

                //Options
                if (lastTabIndex == 0)
                {
                    ((EditSongsOptions) tabbedPanel.getComponentAt(0)).saveChanges();
                }

                lastTabIndex = newIndex;
            }
        });
    }

    /**
     * Set up dialog
     */
    protected final void setupDialog()
    {
        // Buttons are built before the songs are loaded, but their listeners read tabbedPanel only
        // when clicked, by which time the tabs exist.
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));
        if (!Platform.isOSX())
        {
            this.setIconImage(Toolkit.getDefaultToolkit().createImage(SongKong.class.getResource("/icon/songkong20.png")));
        }
        setupButtons();

        // The folder field text drives both the folders to edit here and the SongGroup path that
        // SaveAction builds later.
        fileMapping = new FileMapping(SongKong.mainWindow.getFolderField().getText(),false);
        fileMapping.configureBaseFolders(false);


        //Get the folders we want to edit from
        List<Path> foldersToEdit =EditSongsFolderHelper.getFoldersForEdit(fileMapping.getDistinctFolders());

        //Get the files to edit
        List<Path> paths = new ArrayList<Path>();
        for (Path folder : foldersToEdit)
        {
            MainWindow.logger.severe("--Manual Edit getting files from:"+folder);
            List<Path> folderPaths = EditSongsHelper.getNextFolder(folder);
            MainWindow.logger.severe("--Manual Edit found "+folderPaths.size()+" files in:"+folder);
            paths.addAll(folderPaths);
        }

        //Load them into Database
        if(paths.size()>0)
        {
            Path editBaseFolder;
            // With several folders, the base is the parent of the first folder; with one, it is
            // the parent of the first file. For example, /m/a and /m/b give /m, while /m/a/1.mp3
            // alone gives /m/a.
            if (foldersToEdit.size() > 1)
            {
                  editBaseFolder = foldersToEdit.get(0).getParent();
            }
            else
            {
                editBaseFolder = paths.get(0).getParent();
            }

            editDisplayPath = editBaseFolder;
            MainWindow.logger.severe("--Manual Edit folders to load:" + foldersToEdit);
            MainWindow.logger.severe("--Manual Edit total files to load:" + paths.size());
            MainWindow.logger.severe("--Manual Edit base folder:" + editBaseFolder);
            MainWindow.logger.severe("--Manual Edit calling LoadFilesForEdit");
            songs = new LoadFilesForEdit().loadFiles(editBaseFolder, paths);
            MainWindow.logger.severe("--Manual Edit loaded " + songs.size() + " songs");
        }


        // Zero songs covers both no files found and a load that failed, since the loader returns
        // an empty list on error.
        if (songs.size() > 0)
        {
            setupTabs();


            //Add the tabs
            topPanel.add(tabbedPanel, BorderLayout.CENTER);
            topPanel.add(buttonPanel, BorderLayout.SOUTH);
            getContentPane().add(topPanel);
            pack();
            positionDisplay2();


            // Caps the window at the screen size before maximising it.
            Dimension DimMax= Toolkit.getDefaultToolkit().getScreenSize();
            this.setMaximumSize(DimMax);
            this.setExtendedState(JFrame.MAXIMIZED_BOTH);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setVisible(true);
        }
        else
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_NO_SONGS_TO_EDIT.getMsg());
            // The cursor is reset here because no dialog opens to reset it later.
            BusyCursor.setReady();
        }

    }

    @Override
    public void setupButtons()
    {
        // Save, Reset and Help act through inner classes, while Cancel is handled by this class's
        // own actionPerformed.
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        JButton restoreDefaultsButton = new JButton(TextLabel.RESETBUTTON.getMsg());
        restoreDefaultsButton.addActionListener(new ResetEditsListener());


        JButton cancelButton = new JButton(buttonCancelName);
        cancelButton.addActionListener(this);

        JButton goButton = new JButton(TextLabel.SAVEBUTTON.getMsg());

        JButton helpInfoButton = new JButton(TextLabel.INFOBUTTON.getMsg());
        helpInfoButton.addActionListener(new HelpInfoAction());

        buttonPanel.add(restoreDefaultsButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(goButton);
        buttonPanel.add(helpInfoButton);
        goButton.addActionListener(new SaveAction());
    }


    protected class HelpInfoAction implements ActionListener
    {
        public HelpInfoAction()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
           // The selected tab must be an OptionsPanel for this cast to succeed; a null URL means
           // there is no help page and nothing is opened.
           String url = ((OptionsPanel)tabbedPanel.getSelectedComponent()).getInfoHelpUrl();
           if(url!=null)
           {
                try
                {
                    LaunchBrowser.openURL(url);
                }
                catch (IOException ioe)
                {
                }
           }
        }
    }


    /**
     * Cancel: closes without saving anything and clears the busy cursor.
     */
    public void actionPerformed(ActionEvent e)
    {
        BusyCursor.setReady();
        dispose();
    }

    class SaveAction implements ActionListener
    {
        public SaveAction()
        {
        }

        /**
         * Saves the Options tab, then writes every song back to the database, then closes this
         * window and starts the edit task. A failed write shows a message and returns early,
         * leaving the window open so the user can try again.
         */
        public void actionPerformed(ActionEvent e)
        {
            //Options tab must be saved separately
            ((EditSongsOptions) tabbedPanel.getComponentAt(0)).saveChanges();

            //Update Database
            Session session = null;
            // Set only after every update has been issued, so both the finally block and the early
            // return below rely on it.
            boolean saved = false;
            try
            {
                session = HibernateUtil.beginTransaction();
                for (Song song : songs)
                {
                    session.update(song);
                }
                saved = true;
            }
            catch (HibernateException he)
            {
                SessionUtil.rollback(session);
                MainWindow.logger.log(Level.SEVERE, he.getMessage(), he);
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(he.getMessage()));
            }
            finally
            {
                // Commits only when every update succeeded; otherwise the session is rolled back
                // and closed.
                if (saved)
                {
                    SessionUtil.commitAndClose(session);
                }
                else
                {
                    HibernateUtil.closeSession(session);
                }
            }

            if (!saved)
            {
                return;
            }

            // Counters are reset before the task starts so the progress dialog counts only this
            // run.
            Counters.resetCounters();
            dispose();
            BusyCursor.setBusy();

            //Run the edit songs task
            SongKong.mainWindow.dialog = new AbstractPauseContinueProgressDialog(SongKong.mainWindow.frame, false, true, true, new EditSongsTaskDetail());
            SongKong.mainWindow.dialog.setVisible(true);

            // The group takes the first path from the file mapping, and its members are the record
            // numbers of the songs just saved.
            SongGroup songGroup = new SongGroup(fileMapping.getPaths().iterator().next());
            List<Integer> recNos = new ArrayList<Integer>();
            for(Song song:songs)
            {
                recNos.add(song.getRecNo());
            }
            songGroup.addSongIds(recNos);

            SwingWorker editSongs = new EditSongsWorker(songGroup, fileMapping, new EditSongsTaskDetail());
            // The worker is handed to the progress dialog before it starts.
            SongKong.mainWindow.dialog.setSwingWorker(editSongs);
            editSongs.execute();
        }
    }

    class ResetEditsListener implements ActionListener
    {
        public ResetEditsListener()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
            // Resets only edit tabs; with the Options or another tab selected, the button does
            // nothing.
            if(tabbedPanel.getSelectedComponent() instanceof EditSongsTab)
            {
                ((EditSongsTab)tabbedPanel.getSelectedComponent()).restoreFactoryDefaults();
            }
        }
    }

    @Override
    protected void setWindowClosingListener()
    {
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(
                new WindowAdapter()
                {
                    public void windowClosing(WindowEvent we)
                    {
                        BusyCursor.setReady();
                        dispose();
                    }
                }
        );
    }
}
