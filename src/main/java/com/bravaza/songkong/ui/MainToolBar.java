/*
 * Builds one shared toolbar of action buttons in three groups split by separators, and lets
 * callers enable or disable all the buttons at once. The constructor wraps each action in a
 * ToolbarButton, records it with the separators in taskButtons, then adds every entry in that
 * order. getInstanceof creates the shared instance on first use and caches it. rebuild always
 * swaps in a fresh instance, so callers must replace the old toolbar in their containers
 * themselves.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.action.AddToMusicBrainzAction;
import com.bravaza.songkong.action.ApplyPreviewAction;
import com.bravaza.songkong.action.AutoEditAction;
import com.bravaza.songkong.action.BandcampAction;
import com.bravaza.songkong.action.DeleteDuplicatesAction;
import com.bravaza.songkong.action.EditSongsAction;
import com.bravaza.songkong.action.FixSongsAction;
import com.bravaza.songkong.action.IncorrectEncodingAction;
import com.bravaza.songkong.action.MatchAlbumAction;
import com.bravaza.songkong.action.MetaGraterAction;
import com.bravaza.songkong.action.NaimImportAction;
import com.bravaza.songkong.action.RenameFilesAction;
import com.bravaza.songkong.action.ScripterAction;
import com.bravaza.songkong.action.StatusReportAction;
import com.bravaza.songkong.action.UndoChangesAction;
import com.bravaza.songkong.action.WatchAction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToolBar;

/**
 * The ToolBar under the Menu, contains most frequently used options
 */
public class MainToolBar extends JToolBar
{
    /**
     * Components on the toolbar, the buttons are enabled/disabled together
     */
    private List<JComponent> taskButtons = new ArrayList<JComponent>();

    /**
     *  Only want one ToolBar at a time
     */
    private static MainToolBar toolbar;

    /**
     * Construct
     */
    private MainToolBar()
    {
        setFloatable(false);

        taskButtons.add(new ToolbarButton(new StatusReportAction()));
        taskButtons.add(new ToolbarButton(new FixSongsAction()));
        taskButtons.add(new ToolbarButton(new RenameFilesAction()));
        taskButtons.add(new ToolbarButton(new NaimImportAction()));
        taskButtons.add(new ToolbarButton(new BandcampAction()));
        taskButtons.add(new ToolbarButton(new MetaGraterAction()));
        taskButtons.add(new ToolbarButton(new WatchAction()));
        taskButtons.add(new ToolbarButton(new DeleteDuplicatesAction()));
        taskButtons.add(new ToolbarButton(new AutoEditAction()));
        taskButtons.add(new ToolbarButton(new ScripterAction()));
        taskButtons.add(new ToolbarButton(new IncorrectEncodingAction()));

        // Separators go into the same list so they keep their place when the entries are added
        // below.
        taskButtons.add(new javax.swing.JToolBar.Separator());

        taskButtons.add(new ToolbarButton(new MatchAlbumAction()));
        taskButtons.add(new ToolbarButton(new EditSongsAction()));
        taskButtons.add(new ToolbarButton(new AddToMusicBrainzAction()));

        taskButtons.add(new javax.swing.JToolBar.Separator());

        taskButtons.add(new ToolbarButton(new ApplyPreviewAction()));
        taskButtons.add(new ToolbarButton(new UndoChangesAction()));

        // Entries are added in list order, so the list order is the order shown on screen.
        for (JComponent next : taskButtons)
        {
            add(next);
        }
    }

    /**
     *
     * @return the MainToolBar
     */
    public static MainToolBar getInstanceof()
    {
        // The instance is created only on the first call; later calls return it until rebuild
        // replaces it.
        if (toolbar == null)
        {
            toolbar = new MainToolBar();
        }

        return toolbar;
    }


    /**
     * Rebuild the MainToolBar (Used when change Laf)
     * @return the new MainToolBar
     */
    public static MainToolBar rebuild()
    {
        // The previous toolbar is not removed from any container holding it; the caller must do
        // that.
        toolbar = new MainToolBar();
        return toolbar;
    }
     /**
     * A Button on the ToolBar
     */
    class ToolbarButton extends JButton
    {
        ToolbarButton(Action action)
        {
            super(action);
            // setText(null) clears the label text taken from the action, so the button shows no
            // text.
            this.putClientProperty( "JButton.buttonType",  "bevel" );
            setText(null);
        }
    }

    /**
     * Enable the MainToolBar
     */
    @Override
    public void enable()
    {
        for (JComponent next : taskButtons)
        {
            // Only ToolbarButton entries are enabled; the separators in the list are skipped.
            if (next instanceof ToolbarButton)
            {
                next.setEnabled(true);
            }
        }
    }

    /**
     * Disable the MainToolBar
     */
    @Override
    public void disable()
    {
        for (JComponent next : taskButtons)
        {
            // Same type check as enable, so separators are never touched when disabling.
            if (next instanceof ToolbarButton)
            {
                next.setEnabled(false);
            }
        }
    }
}
