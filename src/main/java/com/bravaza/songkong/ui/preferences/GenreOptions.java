/*
 * Builds the Genres tab of the preferences dialog: one label-and-button row for editing the genre
 * list file kept in the platform preferences folder, plus its inline help text. The constructor
 * creates that element and registers it for help toggling. It then lays it out with addVertical
 * and addHorizontal before wrapping the inner panel. The tab holds no option values, so its save
 * step never stops the dialog's OK sequence and restoring defaults changes nothing.
 */
package com.bravaza.songkong.ui.preferences;

import com.bravaza.songkong.analyse.multiselectoption.EditFileButtonLabel;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.util.Platform;

import java.io.File;
import java.nio.file.Path;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Single Tab within the preferences dialog
 */
public class GenreOptions extends OptionsPanel
{
    /**
     * Resolved once, when the class loads, from the preferences folder at that moment; the same
     * path is handed to the edit element and formatted into its tooltip.
     */
    public static Path genreFile = new File(Platform.getPlatformPreferencesFolder(), "genrelist.txt").toPath();

    private EditFileButtonLabel genreGreyList;

    private SizeConstrainedDialog dialog;

    public GenreOptions(SizeConstrainedDialog dialog)
    {
        this.dialog = dialog;

        JPanel innerPanel = new JPanel();

        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        this.genreGreyList = new EditFileButtonLabel(
                genreFile,
                TextLabel.GENRE_GREYLIST_TITLE.getMsg(),
                TextLabel.GENRE_GREYLIST_TOOLTIP.getMsg(genreFile),
                dialog);
        this.addElementToHelp(this.genreGreyList);


        // The element is placed on both axes because GroupLayout requires every component it
        // manages to appear in both the vertical and the horizontal group.
        addVertical(layout);
        addHorizontal(layout);

        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Horizontal layout
     *
     * @param layout
     */
    private void addHorizontal(GroupLayout layout)
    {
        GroupLayout.SequentialGroup hs = layout.createSequentialGroup();
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();

        // Label and button share one row, and the help group is added to the same parallel group
        // so it aligns across the same width.
        hpMaster.addGroup(
                addHorizontalPairs(
                        layout,
                        addHorizontal(layout, this.genreGreyList.getLabel()),
                        addHorizontal(layout, this.genreGreyList.getButton())));

        GroupLayout.ParallelGroup help = addHorizontalHelp(layout, this.genreGreyList);

        hs.addContainerGap();
        hpMaster.addGroup(help);
        hs.addGroup(hpMaster);
        hs.addContainerGap();

        layout.setHorizontalGroup(hs);
    }

    /**
     * Vertical layout
     *
     * @param layout
     */
    private void addVertical(GroupLayout layout)
    {
        GroupLayout.SequentialGroup vs = layout.createSequentialGroup();

        vs.addContainerGap();

        this.addToMainVertical(layout, vs, this.genreGreyList);

        vs.addContainerGap();
        layout.setVerticalGroup(vs);
    }

    @Override
    public void restoreFactoryDefaults()
    {

    }

    /**
     * Nothing to save on this tab
     *
     * @return always true
     */
    @Override
    public boolean saveChanges()
    {
        return true;
    }


    @Override
    public String getInfoHelpUrl()
    {
        return HelpUrls.PREFERENCES_GENRES.getUrl();
    }

    @Override
    public void updateHelpLabels()
    {
        // Rebuilds the help text from the current genreFile value so it matches the tooltip given
        // at construction.
        this.genreGreyList.getHelpLabel().setLabel(TextLabel.GENRE_GREYLIST_TOOLTIP.getMsg(genreFile));
    }
}
