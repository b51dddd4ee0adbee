/*
 * Builds the options panel for matching a chosen set of files as one album: an ID field, several
 * checkboxes, and one row per distinct folder showing its base and sub parts with buttons to shift
 * a folder level between them. The constructor creates the widgets and fills the parallel per-row
 * lists, then lays them out horizontally before vertically, because the horizontal pass appends
 * the column headers to those lists. saveChanges writes each option back and rebuilds the file
 * mapping's base-folder entries from the base text fields, matched by index to the distinct
 * folders.
 */
package com.bravaza.songkong.ui.startdialog.matchalbum;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.DistinctBaseSubFolder;
import com.bravaza.songkong.analyse.multiselectoption.StandaloneHelpLabel;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.fileloader.FileMapping;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.Icons;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.renamefiles.ShiftToBase;
import com.bravaza.songkong.ui.startdialog.renamefiles.ShiftToSub;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;

/**
 * Options for Match Album feature
 */
public class MatchAlbumBasicOptions extends OptionsPanel
{
    private CheckboxAndHelp isForceUseLiveMusicBrainzCheckbox;

    private CheckboxAndHelp isSkipEditCheckbox;

    private TextFieldAndHelp musicbrainzOrDiscogs;

    private CheckboxAndHelp isModifyArtworkCheckbox;

    private CheckboxAndHelp isModifyGenresCheckbox;

    private CheckboxAndHelp isModifyMoodsCheckbox;

    private JLabel baseFolderLabel;
    private JLabel subFolderLabel;

    private StandaloneHelpLabel baseFolderHelp;
    private StandaloneHelpLabel subFolderHelp;

    private JLabel shiftLeftLabel;
    private JLabel shiftRightLabel;

    /**
     * One entry per folder row, in the same order as the first entries of the four component lists
     * below; saveChanges pairs them by index.
     */
    private List<Path> distinctFolders = new ArrayList<Path>();

    /**
     * Parallel lists holding one component per row. After setHorizontal each list also ends with
     * its column header label, so with 3 folders each holds 4 entries.
     */
    private List<JComponent> baseFolders = new ArrayList<JComponent>();
    private List<JComponent> subFolders = new ArrayList<JComponent>();
    private List<JComponent> pushFolderLefts = new ArrayList<JComponent>();
    private List<JComponent> pushFolderRights = new ArrayList<JComponent>();

    /**
     * Mapping whose base-folder entries are replaced on save.
     */
    protected FileMapping fileMapping;

    public MatchAlbumBasicOptions(FileMapping fileMapping, AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        this.fileMapping = fileMapping;
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        checkPreviewRestrictions();
        musicbrainzOrDiscogs = new TextFieldAndHelp(20, UserOption.MUSICBRAINZ_OR_DISCOGS_ID);
        // The ID field always starts empty, so the force-live checkbox below starts disabled to
        // match.
        musicbrainzOrDiscogs.getTextField().setText("");

        //Live MusicBrainz Match Forced
        isForceUseLiveMusicBrainzCheckbox = new CheckboxAndHelp(UserOption.IS_FORCE_USE_LIVE_MUSICBRAINZ);
        // Stays disabled until ForceAllowPoorMatchEnabler sees a non-empty ID when the field loses
        // focus.
        isForceUseLiveMusicBrainzCheckbox.getCheckbox().setEnabled(false);
        isForceUseLiveMusicBrainzCheckbox.getCheckbox().setSelected(false);
        isSkipEditCheckbox = new CheckboxAndHelp(UserOption.IS_SKIP_EDIT);
        isModifyArtworkCheckbox = new CheckboxAndHelp(UserOption.IS_MODIFY_ARTWORK);

        isModifyGenresCheckbox = new CheckboxAndHelp(UserOption.IS_MODIFY_GENRES);

        isModifyMoodsCheckbox = new CheckboxAndHelp(UserOption.IS_MODIFY_BPM);
        // Must run after the moods checkbox exists, since it may disable and clear it.
        afterOptionsChanged();

        baseFolderHelp = new StandaloneHelpLabel(new SongKongHelpLabel(TextLabel.BASEFOLDER_TOOLTIP.getMsg()));
        subFolderHelp = new StandaloneHelpLabel(new SongKongHelpLabel(TextLabel.SUBFOLDER_TOOLTIP.getMsg()));

        baseFolderLabel = new JLabel(TextLabel.BASEFOLDER.getMsg());
        subFolderLabel = new JLabel(TextLabel.SUBFOLDER.getMsg());
        shiftLeftLabel = new JLabel("");
        shiftRightLabel = new JLabel("");

        //Add Base / Sub folders to edit
        List<DistinctBaseSubFolder> dbsfs = DistinctBaseSubFolder.getBaseFolderAndSubFolderForEachDistinctFolder(fileMapping);
        // Each distinct folder adds one read-only row and one entry to distinctFolders.
        for (DistinctBaseSubFolder next : dbsfs)
        {
            makeGuiForBaseSubFolder(next);
        }

        addOptionComponents
                (
                        musicbrainzOrDiscogs,
                        isForceUseLiveMusicBrainzCheckbox,
                        isSkipEditCheckbox,
                        isModifyArtworkCheckbox,
                        isModifyGenresCheckbox,
                        isModifyMoodsCheckbox
                );
        addElementToHelp(isForceUseLiveMusicBrainzCheckbox);
        addElementToHelp(isSkipEditCheckbox);
        addElementToHelp(musicbrainzOrDiscogs);
        addElementToHelp(isPreviewOnlyCheckbox);
        addElementToHelp(isModifyArtworkCheckbox);
        addElementToHelp(isModifyGenresCheckbox);
        addElementToHelp(isModifyMoodsCheckbox);


        addElementToHelp(baseFolderHelp);
        addElementToHelp(subFolderHelp);

        //Set Layout
        setHorizontal(layout);
        // setVertical has to follow setHorizontal, which appends the header labels that the
        // vertical loop expects to find last in each list.
        setVertical(layout);

        //Add Listeners
        ForceAllowPoorMatchEnabler fapme = new ForceAllowPoorMatchEnabler();
        musicbrainzOrDiscogs.getTextField().addFocusListener(fapme);

        // Counted after setHorizontal added the header. So 5 folder rows give 6 entries and switch
        // to an always-visible vertical scrollbar, while 4 rows give 5 entries and the panel is
        // used directly.
        if (baseFolders.size() > 5)
        {
            JScrollPane scrollpane = new JScrollPane(innerPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            super.wrapContentsPanel(scrollpane);
        }
        else
        {
            super.wrapContentsPanel(innerPanel);
        }
    }

    @Override
    public void afterOptionsChanged()
    {
        // On a standard licence the moods option is greyed out and unticked each time options
        // change.
        if (LicenseType.isStandard())
        {
            isModifyMoodsCheckbox.getCheckbox().setEnabled(false);
            isModifyMoodsCheckbox.getCheckbox().setSelected(false);
        }
    }

    private void setHorizontal(GroupLayout layout)
    {
        // The groups are combined in parallel, so they share the same horizontal range, and
        // setVertical decides how they stack.
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        hpMaster.addGroup(addHorizontalCheckbox
                (
                        layout,
                        isPreviewOnlyCheckbox,
                        isForceUseLiveMusicBrainzCheckbox,
                        isSkipEditCheckbox,
                        isModifyArtworkCheckbox,
                        isModifyGenresCheckbox,
                        isModifyMoodsCheckbox
                )
        );
        hpMaster.addGroup
                (
                        addHorizontalFieldAndLabel
                                (
                                        layout, musicbrainzOrDiscogs
                                )
                );

        hpMaster.addGroup
                (
                        addHorizontalHelp
                                (
                                        layout,
                                        isForceUseLiveMusicBrainzCheckbox,
                                        isSkipEditCheckbox,
                                        isPreviewOnlyCheckbox,
                                        isModifyArtworkCheckbox,
                                        isModifyGenresCheckbox,
                                        isModifyMoodsCheckbox,
                                        baseFolderHelp,
                                        subFolderHelp,
                                        musicbrainzOrDiscogs
                                )
                );
        // Headers go at the end, after the folder rows, so each list's last entry is its column
        // header; setVertical and saveChanges rely on that position.
        baseFolders.add(baseFolderLabel);
        subFolders.add(subFolderLabel);
        pushFolderLefts.add(shiftLeftLabel);
        pushFolderRights.add(shiftRightLabel);

        hpMaster.addGroup(
                addHorizontalListOfLists
                        (
                                layout,
                                baseFolders,
                                subFolders,
                                pushFolderLefts,
                                pushFolderRights
                        )
        );
        layout.setHorizontalGroup(hpMaster);
    }

    private void setVertical(GroupLayout layout)
    {
        // Rows stack top to bottom in the order added: preview, ID field, the five checkboxes, the
        // header labels, the folder rows, then the two folder help labels.
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();
        GroupLayout.ParallelGroup vpBaseFolderLabels = layout.createParallelGroup(GroupLayout.Alignment.CENTER);

        vsMaster.addContainerGap();
        addToMainVertical(layout, vsMaster, isPreviewOnlyCheckbox);

        addToMainVertical(layout, vsMaster, musicbrainzOrDiscogs);

        addToMainVertical(layout, vsMaster, isForceUseLiveMusicBrainzCheckbox);

        addToMainVertical(layout, vsMaster, isSkipEditCheckbox);

        addToMainVertical(layout, vsMaster, isModifyArtworkCheckbox);

        addToMainVertical(layout, vsMaster, isModifyGenresCheckbox);

        addToMainVertical(layout, vsMaster, isModifyMoodsCheckbox);

        vsMaster.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);

        vpBaseFolderLabels
                .addComponent(baseFolderLabel)
                .addComponent(subFolderLabel);
        vsMaster.addGroup(vpBaseFolderLabels);
        vsMaster.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        addToMainVertical(layout, vsMaster, baseFolderLabel, subFolderLabel, shiftLeftLabel, shiftRightLabel);
        vsMaster.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        //Last entry of each list is the header label, already added above
        for (int i = 0; i < baseFolders.size() - 1; i++)
        {
            // With 3 folders each list holds 4 entries, so rows 0 to 2 are placed and the headers
            // at index 3 are not placed again.
            addToMainVerticalRelated(layout, vsMaster, baseFolders.get(i), subFolders.get(i), pushFolderLefts.get(i), pushFolderRights.get(i));
        }

        addToMainVerticalRelated(layout, vsMaster, baseFolderHelp.getHelpLabel());
        addToMainVerticalRelated(layout, vsMaster, subFolderHelp.getHelpLabel());

        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    @Override
    public boolean saveChanges()
    {
        // The preview setting is stored first, then each option component writes its own value.
        savePreview();

        //Store Changes
        musicbrainzOrDiscogs.saveChanges();
        isForceUseLiveMusicBrainzCheckbox.saveChanges();
        isSkipEditCheckbox.saveChanges();
        isModifyArtworkCheckbox.saveChanges();
        isModifyGenresCheckbox.saveChanges();
        isModifyMoodsCheckbox.saveChanges();

        //Update Live File Mapping
        fileMapping.getPathToBaseMapping().clear();
        fileMapping.getBaseToPathMapping().clear();
        // Bounded by distinctFolders rather than baseFolders, which stops before the trailing
        // header label; every index below that bound holds a JTextField, so the cast holds.
        for (int i = 0; i < distinctFolders.size(); i++)
        {
            // The base text may have been moved by the shift buttons, so the stored base is
            // whatever the field shows at save time, not the value first loaded.
            fileMapping.setBaseFolder(distinctFolders.get(i), Paths.get((((JTextField) baseFolders.get(i)).getText())));
        }
        return true;
    }

    private void makeGuiForBaseSubFolder(DistinctBaseSubFolder next)
    {
        // The fields are not editable, so typing cannot change them; both are handed to the shift
        // listeners created below.
        JTextField baseFolder = new JTextField(next.getBase());
        JTextField subFolder = new JTextField(next.getSub());
        baseFolder.setEditable(false);
        subFolder.setEditable(false);

        JButton pushFolderLeft = new JButton(Icons.LEFT_GREY.getIconSmall());
        pushFolderLeft.addActionListener(new ShiftToBase(baseFolder, subFolder));

        JButton pushFolderRight = new JButton(Icons.RIGHT_GREY.getIconSmall());
        pushFolderRight.addActionListener(new ShiftToSub(baseFolder, subFolder));

        // All five lists grow together, keeping row i aligned across them.
        distinctFolders.add(next.getDistinctFolder());
        baseFolders.add(baseFolder);
        subFolders.add(subFolder);
        pushFolderLefts.add(pushFolderLeft);
        pushFolderRights.add(pushFolderRight);
    }

    /**
     * Enables the force live MusicBrainz option only when an id has been entered
     */
    class ForceAllowPoorMatchEnabler extends FocusAdapter
    {
        /**
         * Runs each time the ID field loses focus. Any text enables the force-live option, while
         * an empty field disables and unticks it so no stale selection is left.
         */
        public void focusLost(FocusEvent e)
        {
            if (musicbrainzOrDiscogs.getTextField().getText().length() > 0)
            {
                isForceUseLiveMusicBrainzCheckbox.enable();
            }
            else
            {
                isForceUseLiveMusicBrainzCheckbox.disable();
                isForceUseLiveMusicBrainzCheckbox.getCheckbox().setSelected(false);
            }
        }
    }

    public String getInfoHelpUrl()
    {
        return HelpUrls.MATCH_ALBUM_BASIC.getUrl();
    }
}
