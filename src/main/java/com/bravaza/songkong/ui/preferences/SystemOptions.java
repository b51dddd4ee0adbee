/*
 * Builds the system preferences panel: folder fields for the database and the cache, each with a
 * button that fills its own field through SelectFolderListener, and combos for report retention
 * and minimum disk space. saveChanges checks both folder fields before changing anything. Each
 * must be non-empty and must exist, and on the first failure it shows a message and returns false.
 * Only when both checks pass does it move the database and the cache whose path differs from the
 * stored option value, and then save the two combos. restoreFactoryDefaults only resets the
 * widgets; nothing moves until the next save.
 */
package com.bravaza.songkong.ui.preferences;

import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndButtonAndHelp;
import com.bravaza.songkong.cache.SongKongCacheManager;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.DbManager;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.SelectFolderListener;

import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * System Options
 */
public class SystemOptions extends OptionsPanel
{
    //System
    private TextFieldAndButtonAndHelp databaseLocation;
    private TextFieldAndButtonAndHelp cacheLocation;
    private ComboAndHelp reportRetention;
    private ComboAndHelp minimumDiskSpace;

    public SystemOptions(SizeConstrainedDialog sfsd)
    {
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // Each location is a text field with a browse button and help, tied to its own UserOption.
        databaseLocation = new TextFieldAndButtonAndHelp(40, UserOption.DATABASE_LOCATION);
        cacheLocation = new TextFieldAndButtonAndHelp(40, UserOption.CACHE_LOCATION);
        reportRetention = new ComboAndHelp(UserOption.REPORT_RETENTION, false);
        minimumDiskSpace = new ComboAndHelp(UserOption.MINIMUM_DISK_SPACE, false);


        // Each listener is given only its own text field, so a chosen folder lands in the matching
        // field.
        databaseLocation.getButton().addActionListener(new SelectFolderListener(databaseLocation.getTextField()));
        cacheLocation.getButton().addActionListener(new SelectFolderListener(cacheLocation.getTextField()));
        
        addElementToHelp(databaseLocation);
        addElementToHelp(cacheLocation);
        addElementToHelp(reportRetention);
        addElementToHelp(minimumDiskSpace);

        addVertical(layout);
        addHorizontal(layout);

        super.wrapContentsPanel(innerPanel);
    }

    private void addHorizontal(GroupLayout layout)
    {
        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
        // Labels and fields of all four options are aligned in one group, and the help labels in a
        // second group stacked with it.
        hp1.addGroup(addHorizontalFieldAndLabel(layout,databaseLocation,cacheLocation,
                reportRetention, minimumDiskSpace));

        GroupLayout.ParallelGroup help = addHorizontalHelp(layout, databaseLocation, cacheLocation,
                reportRetention, minimumDiskSpace);
        hp1.addGroup(help);

        // Container gaps on both sides frame the single column.
        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
        hs1.addContainerGap();
        hs1.addGroup(hp1);
        hs1.addContainerGap();

        layout.setHorizontalGroup(hs1);
    }

    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();

        vs1.addContainerGap();
        // Each option adds its own block, top to bottom in the same order as the horizontal
        // layout.
        addToMainVertical(layout, vs1, databaseLocation);
        addToMainVertical(layout, vs1, cacheLocation);
        addToMainVertical(layout, vs1, reportRetention);
        addToMainVertical(layout, vs1,minimumDiskSpace);
        vs1.addContainerGap();

        layout.setVerticalGroup(vs1);
    }

    /**
     * Reset options to default
     */
    @Override
    public void restoreFactoryDefaults()
    {
        // Resets only the widgets; the database and cache are not moved until saveChanges runs.
        databaseLocation.reset();
        cacheLocation.reset();
        reportRetention.restoreFactoryDefault();
        minimumDiskSpace.restoreFactoryDefault();
    }
    
    public String getInfoHelpUrl()
    {
        return HelpUrls.PREFERENCES_SYSTEM.getUrl();
    }

    public void updateHelpLabels()
    {

    }

    /**
     * Move the cache if its location has changed
     *
     * @param cachePath
     */
    private void saveCacheLocation(String cachePath)
    {
        // Plain string comparison against the stored option value, so a path that differs only in
        // form counts as a change, e.g. stored /data/cache and entered /data/cache/ triggers a
        // move.
        if (!cachePath.equals(UserOption.CACHE_LOCATION.getTextValue()))
        {
            //Move existing cache
            File oldCacheFolder =SongKongCacheManager.getCacheFolder();
            SongKongCacheManager.moveCache(oldCacheFolder, cachePath);
        }
    }

    /**
     * Move the database if its location has changed
     *
     * @param databasePath
     */
    private void saveDatabaseLocation(String databasePath)
    {
        // Moves only when the entered path differs as a string from the stored value; DbManager is
        // given just the new path.
        if (!databasePath.equals(UserOption.DATABASE_LOCATION.getTextValue()))
        {
            DbManager.moveDatabase(databasePath);

        }
    }

    @Override
    public boolean saveChanges()
    {
        String databasePath = databaseLocation.getTextField().getText();
        // An empty field is rejected with a message, and false keeps the dialog from treating the
        // save as done.
        if (databasePath.length() == 0)
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_FOLDER_NEEDS_SELECTING.getMsg());
            return false;
        }
        else
        {
            File folder = new File(databasePath);
            // Only existence is checked; the folder is not created here, so a missing folder
            // blocks the save.
            if (!folder.exists())
            {
                // The text is wrapped in html tags so the option pane renders it as HTML; %s in
                // the message is filled with the File's path.
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, "<html>" + String.format(InfoMessage.MSG_FOLDER_DOES_NOT_EXIST_NAME.getMsg(), folder) + "</html>");
                return false;
            }
        }

        String cachePath = cacheLocation.getTextField().getText();
        if (cachePath.length() == 0)
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_FOLDER_NEEDS_SELECTING.getMsg());
            return false;
        }
        else
        {
            File cacheFolder = new File(cachePath);
            if (!cacheFolder.exists())
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, "<html>" + String.format(InfoMessage.MSG_FOLDER_DOES_NOT_EXIST_NAME.getMsg(), cacheFolder) + "</html>");
                return false;
            }
        }
        // Moves happen only after both folders pass validation, so a failed check leaves the
        // database and the cache where they were; the database is moved before the cache.
        saveDatabaseLocation(databasePath);
        saveCacheLocation(cachePath);
        // The combos are saved last, after any move.
        reportRetention.saveChanges();
        minimumDiskSpace.saveChanges();
        // True reports that validation passed and every change was applied.
        return true;
    }
}
