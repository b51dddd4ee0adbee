package com.bravaza.songkong.ui;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.util.SystemInfo;
import com.google.common.base.Strings;
import com.bravaza.songkong.action.ExitAction;
import com.bravaza.songkong.action.OpenFolder;
import com.bravaza.songkong.action.OpenRecentReportsAction;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ituneshelper.ITunesTask;
import com.bravaza.songkong.laf.DarkMode;
import com.bravaza.songkong.laf.FlatLafSystem;
import com.bravaza.songkong.laf.LightMode;
import com.bravaza.songkong.laf.SongKongLookAndFeel;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.text.License;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.dragndrop.FileDropTarget;
import com.bravaza.songkong.ui.progressdialog.ProgressDialog;
import com.bravaza.songkong.util.Platform;
import com.tagtraum.macos.music.Application;
import com.tagtraum.macos.music.LibraryPlaylist;
import com.tagtraum.macos.music.Playlist;

import java.awt.BorderLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Encapsulates main screen
 */
public class MainWindow
{
    /**
     * Used for loggin
     */
    public static Logger logger = Logger.getLogger("com.bravaza");

    /**
     * Used To show messages to the user in the Output Console
     */
    public static Logger userInfoLogger = Logger.getLogger(MainWindow.class.getName());

    /**
     * The Main Screen
     */
    public JFrame frame;

    /**
     * Created in setupScreen before setupPanel, which calls its init.
     */
    private MainTaskBar mainTaskBar;

    /**
     * The Modal popup progress bar
     */
    public ProgressDialog dialog;

    /**
     * Layout Manager used for the inner panel
     */
    GroupLayout layout;

    /**
     * Top panel that contains whole screen(including menu, toolbar)
     */
    JPanel topPanel;

    /**
     * Top Section of main Screen, just under the toolbar
     */
    public JPanel innerPanel;

    /**
     * Used to center toolbar  on OSX
     */
    JPanel toolBarPanel;

    /**
     *  Main Horizontal Group
     */
    GroupLayout.SequentialGroup hGroup;

    /**
     *  Used to Horizontally organise folder label, folder field and browse button
     */
    GroupLayout.SequentialGroup hs1;

    /**
     * Main Vertical group
     */
    GroupLayout.SequentialGroup vGroup;


    public ProgressDialog getDialog()
    {
        return dialog;
    }

 /**
     * Controls
     */

    static final public int VERTICAL_GAP = 20;
    /**
     * Width in columns, so the field's preferred width follows the font.
     */
    public static final int FOLDER_INPUT_WIDTH_IN_CHARS = 50;

    public static String  licenseCreationDate = "";

    public static String licenseExpiryDate = "";

    /**
     * Used to enter the folder to scan
     */
    public JTextField folderField;

    /**
     *  Label used for folder selection
     */
    private JLabel selectedFolderLabel;

    /**
     * Browse for folder
     */
    private JButton selectFolderButton;

    /**
     * The Menu on main window
     */
    public MainMenu mainMenu;


    public  void MainWindow()
    {
    }

    /**
     * Update all labels and tool tips to the correct language
     */
    public void updateLanguage()
    {
        selectFolderButton.setText(TextLabel.DIRECTORY_READBUTTON.getMsg());
        selectedFolderLabel.setText(TextLabel.DIRECTORY_READBUTTON.getMsg());
        mainTaskBar.updateLanguage();
    }


    /**
     * Setup the fields of main screen that enables user to put in input needed to start
     * a process.
     */
    private void setupFields()
    {
        selectedFolderLabel = new JLabel(TextLabel.DIRECTORY_READBUTTON.getMsg());
        selectFolderButton = new JButton(TextLabel.DIRECTORY_READBUTTON.getMsg());

        folderField = new JTextField(FOLDER_INPUT_WIDTH_IN_CHARS);

        // Slot 0 of the recent paths. A null preference becomes empty, so the field starts blank.
        String recentPath = Strings.nullToEmpty(GeneralPreferences.getInstance().getRecentPath(0));
        if(recentPath.length() > 0)
        {
            folderField.setText(recentPath);
        }

        // Files dropped on the field go to the same FileDropTarget as drops on the panel and
        // frame.
        folderField.setDropTarget(new FileDropTarget(folderField));

        selectFolderButton.addActionListener(new ListenForBrowserButton());


        //Folder Chooser, only initialised if we are not on OSX
        try
        {
            // On macOS the folder dialog is shown by OpenFolder.showOSXFolder when the button is
            // pressed, so init is not needed there.
            if(!Platform.isOSX())
            {
                OpenFolder.init();
            }
        }
        catch(NullPointerException npe)
        {
            npe.printStackTrace();
        }
    }


    public void setHorizontal()
    {

        // Container gaps on both sides keep the row off the panel edges.
        hGroup.addContainerGap();


        // Label and field stay at their preferred size, so the field keeps its 50 column width.
        // The button follows last.
        hs1.addComponent(selectedFolderLabel,
                    GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(folderField,
                    GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(selectFolderButton);
        hGroup.addGroup(hs1);


        hGroup.addContainerGap();

        layout.setHorizontalGroup(hGroup);
    }


    public void setVertical()
    {

        vGroup.addContainerGap();

        // VERTICAL_GAP pixels above and below the single row of controls.
        vGroup.addGap(VERTICAL_GAP);

        // Label, button and text share one baseline. The field is fixed at its preferred height so
        // it never stretches vertically.
        vGroup.addGroup(layout.createBaselineGroup(true, true)
                      .addComponent(selectedFolderLabel)
                      .addComponent(selectFolderButton)
                      .addComponent(folderField, GroupLayout.PREFERRED_SIZE,
                                    GroupLayout.PREFERRED_SIZE,
                                    GroupLayout.PREFERRED_SIZE));

        vGroup.addGap(VERTICAL_GAP);

        vGroup.addContainerGap();

        layout.setVerticalGroup(vGroup);
    }


    /**
     * @return JPanel that contains the main screen
     */
    private JPanel setupPanel()
    {

        innerPanel = new JPanel();

        layout = new GroupLayout(innerPanel);

        innerPanel.setLayout(layout);

        //Horizontal Group
        hGroup = layout.createSequentialGroup();

        //Used to horizontally organise folder label, folder field and browse button
        hs1 = layout.createSequentialGroup();

        //Main vertical group
        vGroup = layout.createSequentialGroup();

        // Must run before the drop target, default button and both layout groups below, since they
        // all use the components it creates.
        setupFields();

        //Set the Drop target for the background
        innerPanel.setDropTarget(new FileDropTarget(folderField));

        //Set the default button to select folder so enter key will activate this button
        frame.getRootPane().setDefaultButton(selectFolderButton);

        // Horizontal and vertical groups must both name the same components, or GroupLayout fails
        // when it lays out.
        setHorizontal();

        setVertical();

        topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());

        //Need to indent Top Panel on OSX beause adding toolbar panel which increases height of top papnel
        if(Platform.isOSX())
        {
            // On macOS only, the panel gets 20 pixel side margins to line up with the toolbar
            // panel.
            JPanel innerPanelSpacer = new JPanel();
            innerPanelSpacer.setBorder(BorderFactory.createEmptyBorder(
                      0,       //top
                      20,       //margin left
                      0,        //bottom
                      20));   //margin right);
            innerPanelSpacer.setLayout(new BoxLayout(innerPanelSpacer, BoxLayout.Y_AXIS));
            innerPanelSpacer.add(innerPanel);
            topPanel.add(BorderLayout.CENTER,innerPanelSpacer);
        }
        else
        {
            topPanel.add(BorderLayout.CENTER,innerPanel);
        }
        // init starts a scheduled refresh each time it is called, so setupPanel is called once per
        // window.
        topPanel.add(mainTaskBar.init(), BorderLayout.PAGE_END);

        //Add MainToolBar to appropriate panel
        if(Platform.isOSX())
        {
            configureMacOSToolPanel();
        }
        else
        {
            topPanel.add(BorderLayout.NORTH, MainToolBar.getInstanceof());
        }

        

        return topPanel;
    }

    /**
     * Configure the tool panel to work properly on MacOS
     */
    private void configureMacOSToolPanel()
    {
        // Wrapper gives 35 pixels above and 20 on each side of the toolbar. updateMacOSToolPanel
        // builds the same border; keep the two the same.
        toolBarPanel = new JPanel();
        toolBarPanel.setBorder(BorderFactory.createEmptyBorder(
                  35,       //top
                  20,       //margin left
                  0,        //bottom
                  20));   //margin right
        toolBarPanel.setLayout(new BoxLayout(toolBarPanel, BoxLayout.Y_AXIS));
        toolBarPanel.add(MainToolBar.getInstanceof());

        topPanel.add(BorderLayout.NORTH, toolBarPanel);
    }


    /**
     * Install the correct LookAndFeel
     */
    private void setupLaf() throws Exception
    {
        List<UIManager.LookAndFeelInfo> availableLafs = SongKongLookAndFeel.getLookAndFeels();
        // Replaces the installed list so only the application's look and feels are offered.
        UIManager.setInstalledLookAndFeels(availableLafs.toArray(new UIManager.LookAndFeelInfo[availableLafs.size()]));

        String lookAndFeel = GeneralPreferences.getInstance().getAppearance();

        //Use the saved Laf if valid, otherwise fall back to the platform default
        if(!Strings.isNullOrEmpty(lookAndFeel) && SongKongLookAndFeel.isValidLaf(availableLafs, lookAndFeel))
        {
            SongKongLookAndFeel.setupLafFromClass(lookAndFeel);
        }
        else
        {
            if(Platform.isOSX())
            {
                // Stores the fallback choice so later starts take the saved path; the macOS branch
                // follows the system dark mode setting.
                GeneralPreferences.getInstance().setAppearance(FlatLafSystem.class.getName());
                if(DarkMode.isMacDarkModeEnabled())
                {
                    DarkMode.install();
                }
                else
                {
                    LightMode.install();
                }
            }
            else
            {
                GeneralPreferences.getInstance().setAppearance(FlatLaf.class.getName());
                LightMode.install();
            }
        }

    }



    public void updateTitle()
    {
        try
        {
            // The title is set on the event thread; this catch only sees failures to queue the
            // task, not errors inside run.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    MainWindow.this.frame.setTitle(License.getVersionForTitle());
                }
            });
        }
        catch (Exception e1)
        {
            //Cant handle this here
        }
    }


    /**
     * Work out where to display. If no location has been saved let the platform decide (or top-left on MacOS),
     * else positioned at the last used location if it is within the screen bounds
     *
     * @param frame
     */
    private void setLocation(JFrame frame)
    {


        //Important need to pack before set location otherwise if width/height has change may be
        // off the screen

        frame.pack();

        int startX = 0, startY = 0;
        int width = 0, height = 0;
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

        //Create bounding rectangle
        GraphicsDevice[] gs = ge.getScreenDevices();
        // A new Rectangle is 0,0 with zero size, and union keeps it. The bounds therefore always
        // include the origin: one screen at 1920,0 sized 1920x1080 gives 0,0 3840x1080.
        Rectangle virtualBounds = new Rectangle();

        //All Screen devices
        for (int j = 0; j < gs.length; j++)
        {
            GraphicsDevice gd = gs[j];

            //All configurations for that device
            GraphicsConfiguration[] gc = gd.getConfigurations();

            //Each configuration in device
            for (int i = 0; i < gc.length; i++)
            {
                // Union of every configuration of every screen. The result is one rectangle, so
                // space between screens that do not touch also counts as inside.
                virtualBounds = virtualBounds.union(gc[i].getBounds());
            }
        }

        // SEVERE is the highest level, so this is recorded under any logging level except off.
        userInfoLogger.severe(String.format("Screen StartX %d Width %d StartY %d Height %d", (int) virtualBounds.getX(), (int) virtualBounds.getWidth(), (int) virtualBounds.getY(), (int) virtualBounds.getHeight()));

        startX = (int) virtualBounds.getX();
        startY = (int) virtualBounds.getY();
        width = (int) virtualBounds.getWidth();
        height = (int) virtualBounds.getHeight();


        //End of the virtual screen bounds
        int endX = startX + width;
        // A window fits when x plus its width is at most endX. With bounds 0 to 1920 and width
        // 800, a saved x of 1100 fits but 1200 does not.
        int endY = startY + height;
        userInfoLogger.severe(String.format("Saved Location StartX %d EndX %d StartY %d EndY %d", GeneralPreferences.getInstance().getMainFrameLocationX(), GeneralPreferences.getInstance().getMainFrameLocationX() + frame.getWidth(), GeneralPreferences.getInstance().getMainFrameLocationY(), GeneralPreferences.getInstance().getMainFrameLocationY() + frame.getHeight()));


        //FIRST TIME EVER
        if (GeneralPreferences.getInstance().getMainFrameLocationX() == 0 && GeneralPreferences.getInstance().getMainFrameLocationY() == 0)
        {
            if(Platform.isOSX())
            {
                frame.setLocation(50,50);
            }
            else
            {
                frame.setLocationByPlatform(true);
            }
        }
        //Saved location within bounds
        else if ((GeneralPreferences.getInstance().getMainFrameLocationX() >= startX) &&
                (GeneralPreferences.getInstance().getMainFrameLocationY() >= startY) &&
                (GeneralPreferences.getInstance().getMainFrameLocationX() + frame.getWidth() <= endX) &&
                (GeneralPreferences.getInstance().getMainFrameLocationY() + frame.getHeight() <= endY))
        {
            frame.setLocation(GeneralPreferences.getInstance().getMainFrameLocationX(), GeneralPreferences.getInstance().getMainFrameLocationY());
        }
        //Not within bounds revert to first time ever settings
        else
        {
            userInfoLogger.severe(String.format("Resetting location because out of bounds"));
            if(Platform.isOSX())
            {
                frame.setLocation(50,50);
            }
            else
            {
                frame.setLocationByPlatform(true);
            }
        }
    }

    /**
     * Setup the screen
     */
    public void setupScreen() throws Exception
    {
        // Setup LAF before does anything else
        setupLaf();

        String title = License.getVersionForTitle();
        this.frame = new JFrame(title);
        // Must exist before setupPanel, which calls mainTaskBar.init.
        mainTaskBar = new MainTaskBar();

        // These Apple root pane properties are set on every platform.
        frame.getRootPane().putClientProperty( "apple.awt.brushMetalLook", true );
        frame.getRootPane().putClientProperty( "apple.awt.draggableWindowBackground", Boolean.TRUE );

        //Extend content into title bar and hide the title
        if(SystemInfo.isMacFullWindowContentSupported)
        {
            frame.getRootPane().putClientProperty("apple.awt.fullWindowContent", true);
            frame.getRootPane().putClientProperty("apple.awt.transparentTitleBar", true);
            frame.getRootPane().putClientProperty("apple.awt.windowTitleVisible", false);
        }
        // setupPanel uses frame for the default button, so the frame must be created first.
        frame.add(setupPanel());

        //Have to do it here because now have a frame to do it on
        frame.setDropTarget(new FileDropTarget(folderField));

        //Main Menu
        mainMenu = new MainMenu();
        frame.setJMenuBar(mainMenu);

        // Closing the window does nothing by itself. The listener below sends it through
        // ExitAction.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

        if(!Platform.isOSX())
        {
            frame.setIconImage(Toolkit.getDefaultToolkit().createImage(SongKong.class.getResource("/icon/songkong20.png")));
        }

        //Set location
        setLocation(frame);

        frame.setVisible(true);

        // Close Handler
        frame.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                // No event is passed; ExitAction is run as if chosen from the menu.
                new ExitAction(false).actionPerformed(null);
            }
            public void windowIconified(WindowEvent e){}
            public void windowDeiconified(WindowEvent e){}
        });

        // Access MacOS Music now so that any permission problem is reported at startup
        if(Platform.isOSX()) {
            try {
                if(SongKong.songKong.config.isMacosMusicSupported()) {
                    if (ITunesTask.isReallyUpdateItunes()) {
                        logger.severe("Check MacOS Music");
                        // Reading the library's file tracks makes the first real request to Music.
                        // Any failure is logged and shown, and startup goes on.
                        Application app = Application.getInstance();
                        Playlist globalPlaylist = app.getPlaylist(0);
                        globalPlaylist.cast(LibraryPlaylist.class).getFileTracks();
                        logger.severe("Completed Check MacOS Music");
                    }
                }
            } catch (Exception ex) {
                logger.log(Level.SEVERE, ex.getMessage(), ex);
                JOptionPane.showMessageDialog(null, ex.getMessage(),"Problem accessing Music App, check permissions", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * This is only executed if you change the Laf on MacOs
     */
    private void updateMacOSToolPanel()
    {
        // Must come before rebuild: once rebuild runs, getInstanceof returns the new toolbar and
        // the old one could not be found to remove.
        toolBarPanel.remove(MainToolBar.getInstanceof());
        topPanel.remove(toolBarPanel);

        toolBarPanel = new JPanel();
        toolBarPanel.setBorder(BorderFactory.createEmptyBorder(
                35,       //top
                20,       //margin left
                0,        //bottom
                20));   //margin right
        toolBarPanel.setLayout(new BoxLayout(toolBarPanel, BoxLayout.Y_AXIS));
        toolBarPanel.add(MainToolBar.rebuild());
        topPanel.add(BorderLayout.NORTH, toolBarPanel);
    }

    /**
     * Rebuild the toolbar after the Laf has changed
     */
    public void updateMainWindowAfterLafChange()
    {
        try
        {
            // Component changes are queued onto the event thread.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if(Platform.isOSX())
                    {
                        updateMacOSToolPanel();
                    }
                    else
                    {
                        // Remove before rebuild, for the same reason as in updateMacOSToolPanel.
                        topPanel.remove(MainToolBar.getInstanceof());
                        topPanel.add(BorderLayout.NORTH, MainToolBar.rebuild());
                    }
                }
            });
        }
        catch (Exception ex)
        {
            //Cant handle this here
            logger.log(Level.SEVERE,ex.getMessage(),ex);
        }

    }

    public JTextField getFolderField()
    {
        return folderField;
    }

    //Event Handler for Browser Button
    class ListenForBrowserButton implements ActionListener
    {
        /**
         * Each platform has its own folder dialog; the macOS one is set up at click time, the
         * others by OpenFolder.init.
         */
        public final void  actionPerformed(ActionEvent e)
        {
            //OSX i.e Mac
            if (Platform.isOSX())
            {
                OpenFolder.showOSXFolder();
            }
            //Windows or Linux i.e platforms where don't use the Mac Folder Dialog
            else
            {
                OpenFolder.showWindowsFolder();
            }
        }
    }

    /**
     * Called when exiting the application
     */
    public static void saveLayoutSettings()
    {
        // Static, and reads SongKong.mainWindow, which must be set. The saved location is what
        // setLocation checks on the next start.
        GeneralPreferences.getInstance().setMainFrameWidth(SongKong.mainWindow.frame.getWidth());
        GeneralPreferences.getInstance().setMainFrameHeight(SongKong.mainWindow.frame.getHeight());
        GeneralPreferences.getInstance().setMainFrameLocationX(SongKong.mainWindow.frame.getX());
        GeneralPreferences.getInstance().setMainFrameLocationY(SongKong.mainWindow.frame.getY());

        // The recent reports list is saved through its own action before the general preferences.
        OpenRecentReportsAction.getInstance().saveListToFile();

        //Save to files
        GeneralPreferences.getInstance().saveSettingsAndIgnoreException();
    }

    /**
     * Disable the screen
     */
    public void disable()
    {
        // Turns off every way to start a task: toolbar buttons, folder field, browse button and
        // menu items.
        MainToolBar.getInstanceof().disable();
        folderField.setEnabled(false);
        selectFolderButton.setEnabled(false);

        mainMenu.disableMenuItems();
    }

    /**
     * Enable the screen
     */
    public void enable()
    {
        MainToolBar.getInstanceof().enable();
        folderField.setEnabled(true);
        selectFolderButton.setEnabled(true);

        mainMenu.enableMenuItems();
    }

    /**
     * Remote mode enabled
     */
    public void remoteModeEnabled()
    {
        // Same controls as disable, but the menu gets its own remote mode handling.
        MainToolBar.getInstanceof().disable();
        folderField.setEnabled(false);
        selectFolderButton.setEnabled(false);

        mainMenu.remoteModeEnabled();
    }

    /**
     * Remote mode disabled
     */
    public void remoteModeDisabled()
    {
        MainToolBar.getInstanceof().enable();
        folderField.setEnabled(true);
        selectFolderButton.setEnabled(true);

        mainMenu.remoteModeDisabled();
    }
}
