/*
 * Builds the application's menu bar from action objects: File, Tasks, Reports, Admin and Help,
 * with items chosen by platform and license type. On macOS, preferences, quit, about, open-files
 * and dock behaviour are registered with platform handlers instead of menu items, while on Windows
 * a system tray icon is added. The public methods change enablement in bulk. One pair disables or
 * enables every menu and its direct items. The other pair swaps the remote start and stop items in
 * the File menu while toggling the task and help items. Both remote items are kept as fields so
 * they can be found by reference.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.Windows.SongKongSystemTray;
import com.bravaza.songkong.action.AboutAction;
import com.bravaza.songkong.action.AddToMusicBrainzAction;
import com.bravaza.songkong.action.ApplyPreviewAction;
import com.bravaza.songkong.action.AutoEditAction;
import com.bravaza.songkong.action.BandcampAction;
import com.bravaza.songkong.action.BuyLicenseAction;
import com.bravaza.songkong.action.CheckForUpdatesAction;
import com.bravaza.songkong.action.DeleteDuplicatesAction;
import com.bravaza.songkong.action.DeleteReportsAction;
import com.bravaza.songkong.action.EditSongsAction;
import com.bravaza.songkong.action.EmptyCacheAction;
import com.bravaza.songkong.action.EmptyDatabaseAction;
import com.bravaza.songkong.action.EmptyLogsAction;
import com.bravaza.songkong.action.ExitAction;
import com.bravaza.songkong.action.FixSongsAction;
import com.bravaza.songkong.action.ForumAction;
import com.bravaza.songkong.action.IncorrectEncodingAction;
import com.bravaza.songkong.action.InstallLicenseAction;
import com.bravaza.songkong.action.MatchAlbumAction;
import com.bravaza.songkong.action.MetaGraterAction;
import com.bravaza.songkong.action.NaimImportAction;
import com.bravaza.songkong.action.OpenFolderAction;
import com.bravaza.songkong.action.OpenRecentAction;
import com.bravaza.songkong.action.OpenRecentReportsAction;
import com.bravaza.songkong.action.PayVersionUpgradesAction;
import com.bravaza.songkong.action.PreferencesAction;
import com.bravaza.songkong.action.RenameFilesAction;
import com.bravaza.songkong.action.ScripterAction;
import com.bravaza.songkong.action.SendSupportFilesAction;
import com.bravaza.songkong.action.StartRemoteAction;
import com.bravaza.songkong.action.StatusReportAction;
import com.bravaza.songkong.action.StopRemoteAction;
import com.bravaza.songkong.action.TutorialAction;
import com.bravaza.songkong.action.UndoChangesAction;
import com.bravaza.songkong.action.UpgradeToProAction;
import com.bravaza.songkong.action.WatchAction;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.osx.OSXExtensions;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.swing.SongKongMenu;
import com.bravaza.songkong.util.Platform;

import java.awt.Desktop;
import java.awt.desktop.QuitStrategy;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Main Menu
 */
public class MainMenu extends JMenuBar
{
    private JMenu fileMenu = new SongKongMenu(TextLabel.MENU_FILE.getMsg());

    private JMenu taskMenu;

    private JMenu reportsMenu;

    private JMenu adminMenu;

    private JMenu helpMenu;

    /**
     * Submenu taken from the OpenRecentAction singleton; the enable and disable methods set its
     * own state explicitly.
     */
    private JMenu openRecent;

    //File Menu
    private JMenuItem remoteActionStop; 
    /**
     * Always the first File menu item at construction; the remote-mode methods locate it by
     * reference, not by text.
     */
    private JMenuItem remoteActionStart = new JMenuItem(new StartRemoteAction());

    /**
     * Constructor
     */
    public MainMenu()
    {
        // Created up front but added to the File menu only when remote mode is switched on.
        remoteActionStop = new JMenuItem(new StopRemoteAction());

    	this.fileMenu.add(remoteActionStart);
        this.fileMenu.add(new JSeparator());    	
      
        this.fileMenu.add(new OpenFolderAction());
    	// A submenu shared through the singleton rather than built here.
    	openRecent = OpenRecentAction.getInstance().getMenu();
        this.fileMenu.add(openRecent);
        // On macOS, Preferences is reached through the system application menu handler instead of
        // a File menu item.
        if (Platform.isOSX())
        {
            OSXExtensions.setPreferencesHandler();
        }
        else
        {
            this.fileMenu.add(new PreferencesAction());
        }
        this.fileMenu.add(new InstallLicenseAction());
        // Only non-macOS systems get a separator and an Exit item in File; on macOS, quitting goes
        // through the system quit handler.
        if (!Platform.isOSX())
        {
            this.fileMenu.add(new JSeparator());
            this.fileMenu.add(new ExitAction(false));
        }
        else
        {
            // Stops macOS from terminating the process suddenly, and sets Quit to use a normal
            // application exit instead of closing all windows, before the quit handler is
            // installed.
            Desktop.getDesktop().disableSuddenTermination();
            Desktop.getDesktop().setQuitStrategy(QuitStrategy.NORMAL_EXIT);
            OSXExtensions.setQuitHandler();
        }

        //Task Menu
        taskMenu = new SongKongMenu(TextLabel.MENU_TASKS.getMsg());
        this.taskMenu.add(new StatusReportAction());
        this.taskMenu.add(new FixSongsAction());
        this.taskMenu.add(new RenameFilesAction());
        this.taskMenu.add(new NaimImportAction());
        this.taskMenu.add(new BandcampAction());
        this.taskMenu.add(new MetaGraterAction());
        this.taskMenu.add(new WatchAction());        
        this.taskMenu.add(new DeleteDuplicatesAction());
        this.taskMenu.add(new AutoEditAction());
        this.taskMenu.add(new ScripterAction());
        this.taskMenu.add(new IncorrectEncodingAction());
        // Separators split the tasks into three groups: whole-library tasks, album and song
        // editing tasks, and preview and undo.
        this.taskMenu.addSeparator();                
        this.taskMenu.add(new MatchAlbumAction());
        this.taskMenu.add(new EditSongsAction());
        this.taskMenu.add(new AddToMusicBrainzAction());
        this.taskMenu.addSeparator();             
        this.taskMenu.add(new ApplyPreviewAction());
        this.taskMenu.add(new UndoChangesAction());

        //Reports menu
        reportsMenu = OpenRecentReportsAction.getInstance().getMenu();
        // On non-macOS systems an empty reports menu starts disabled; this is checked only here,
        // at construction.
        if (!Platform.isOSX() && reportsMenu.getMenuComponentCount() == 0)
        {
            reportsMenu.setEnabled(false);
        }

        //Admin Menu
        adminMenu = new SongKongMenu(TextLabel.MENU_ADMIN.getMsg());
        this.adminMenu.add(new EmptyDatabaseAction());
        this.adminMenu.add(new EmptyCacheAction());
        this.adminMenu.add(new EmptyLogsAction());
        this.adminMenu.add(new DeleteReportsAction());
        this.adminMenu.add(new SendSupportFilesAction());

        //Help Menu
        helpMenu = new SongKongMenu(TextLabel.MENU_HELP.getMsg());
        this.helpMenu.add(new TutorialAction());
        this.helpMenu.add(new ForumAction());
        this.helpMenu.add(new JSeparator());
        if (Platform.isOSX())
        {
            OSXExtensions.setAboutHandler();
        }
        else
        {
            this.helpMenu.add(new AboutAction());
        }
        // Help menu purchase items by license: Lite or MelcoLite gets Buy License; premium, pro or
        // Melco gets Pay Version Upgrades; any other license also gets Upgrade To Pro. Every
        // branch adds Check For Updates.
        if (!LicenseType.isLite() && !LicenseType.isMelcoLite())
        {
            if (LicenseType.isPremiumOrProOrMelco())
            {
                this.helpMenu.add(new PayVersionUpgradesAction());
                this.helpMenu.add(new CheckForUpdatesAction());
            }
            else
            {
                this.helpMenu.add(new UpgradeToProAction());
                this.helpMenu.add(new PayVersionUpgradesAction());
                this.helpMenu.add(new CheckForUpdatesAction());
            }
        }
        else
        {
            this.helpMenu.add(new BuyLicenseAction());
            this.helpMenu.add(new CheckForUpdatesAction());
        }

        // Menu order on the bar: File, Tasks, Reports, Admin, Help.
        this.add(fileMenu);
        this.add(taskMenu);
        this.add(reportsMenu);
        this.add(adminMenu);
        this.add(helpMenu);

        if(Platform.isOSX())
        {
            OSXExtensions.setOpenFilesHandler();
            OSXExtensions.setDockMenu();
        }
        else if (Platform.isWindows())
        {
            new SongKongSystemTray().addToTray();
        }
    }


    /**
     * Disable all menus and their items
     */
    public void disableMenuItems()
    {
        // Each menu and its direct components are disabled. Nested submenu items are not walked,
        // which is why openRecent is disabled separately.
        fileMenu.setEnabled(false);
        for (int i = 0; i < fileMenu.getMenuComponentCount(); i++)
        {
            fileMenu.getMenuComponent(i).setEnabled(false);
        }
        openRecent.setEnabled(false);

        taskMenu.setEnabled(false);
        for (int i = 0; i < taskMenu.getMenuComponentCount(); i++)
        {
            taskMenu.getMenuComponent(i).setEnabled(false);
        }

        reportsMenu.setEnabled(false);
        for (int i = 0; i < reportsMenu.getMenuComponentCount(); i++)
        {
            reportsMenu.getMenuComponent(i).setEnabled(false);
        }

        adminMenu.setEnabled(false);
        for (int i = 0; i < adminMenu.getMenuComponentCount(); i++)
        {
            adminMenu.getMenuComponent(i).setEnabled(false);
        }

        helpMenu.setEnabled(false);
        for (int i = 0; i < helpMenu.getMenuComponentCount(); i++)
        {
            helpMenu.getMenuComponent(i).setEnabled(false);
        }
    }


    //Swap in the remote stop option and disable the other file, task and help menu items
	public void remoteModeEnabled() {

		// Finds the remote start item by reference and puts the stop item at the same index; every
		// other File component is disabled, so only the stop item stays usable.
		for (int i = 0; i < fileMenu.getMenuComponentCount(); i++) {
			if (fileMenu.getMenuComponent(i) == remoteActionStart) {
				fileMenu.remove(remoteActionStart);
				fileMenu.add(remoteActionStop);
				fileMenu.add(remoteActionStop, i);
			} else {
				fileMenu.getMenuComponent(i).setEnabled(false);
			}
		}

        // The Reports and Admin menus are not changed by the switch into remote mode.
        openRecent.setEnabled(false);
        
        for (int i = 0; i < taskMenu.getMenuComponentCount(); i++) {
			taskMenu.getMenuComponent(i).setEnabled(false);
		}

		for (int i = 0; i < helpMenu.getMenuComponentCount(); i++) {
			helpMenu.getMenuComponent(i).setEnabled(false);
		}
	}

    /**
     * Mirror of disableMenuItems. It also re-enables the reports menu even when that menu has no
     * entries.
     */
    public void enableMenuItems()
    {
        fileMenu.setEnabled(true);
        for (int i = 0; i < fileMenu.getMenuComponentCount(); i++)
        {
            fileMenu.getMenuComponent(i).setEnabled(true);
        }
        openRecent.setEnabled(true);

        taskMenu.setEnabled(true);
        for (int i = 0; i < taskMenu.getMenuComponentCount(); i++)
        {
            taskMenu.getMenuComponent(i).setEnabled(true);
        }

        reportsMenu.setEnabled(true);
        for (int i = 0; i < reportsMenu.getMenuComponentCount(); i++)
        {
            reportsMenu.getMenuComponent(i).setEnabled(true);
        }

        adminMenu.setEnabled(true);
        for (int i = 0; i < adminMenu.getMenuComponentCount(); i++)
        {
            adminMenu.getMenuComponent(i).setEnabled(true);
        }

        helpMenu.setEnabled(true);
        for (int i = 0; i < helpMenu.getMenuComponentCount(); i++)
        {
            helpMenu.getMenuComponent(i).setEnabled(true);
        }
    }


	//Swap the remote start option back in and enable the file, task and help menu items
	public void remoteModeDisabled() {

		// Reverses remoteModeEnabled: the stop item is replaced by the start item at the same
		// index.
		for (int i = 0; i < fileMenu.getMenuComponentCount(); i++) {
			if (fileMenu.getMenuComponent(i) == remoteActionStop) {
				fileMenu.remove(remoteActionStop);
				fileMenu.add(remoteActionStart);
				fileMenu.add(remoteActionStart, i);
			} else {
				fileMenu.getMenuComponent(i).setEnabled(false);
			}
			// Every File component ends up enabled, whether or not it was swapped in.
			fileMenu.getMenuComponent(i).setEnabled(true);
		}
		
        // The Reports and Admin menus are not changed here either; only File, openRecent, Tasks
        // and Help are re-enabled.
        openRecent.setEnabled(true);
        
        for (int i = 0; i < taskMenu.getMenuComponentCount(); i++) {
			taskMenu.getMenuComponent(i).setEnabled(true);
		}


		for (int i = 0; i < helpMenu.getMenuComponentCount(); i++) {
			helpMenu.getMenuComponent(i).setEnabled(true);
		}

	}
}
