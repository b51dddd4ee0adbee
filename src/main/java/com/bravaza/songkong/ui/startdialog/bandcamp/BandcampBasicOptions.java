/*
 * Builds the basic Bandcamp match options panel: a preview-only checkbox, a combo choosing the
 * action for items already matched, and a checkbox to ignore items matched to MusicBrainz or
 * Discogs. The panel, its layout and the master groups are protected fields. The doLayout flag can
 * skip the layout step, which leaves those groups for a subclass or caller to build.
 */
package com.bravaza.songkong.ui.startdialog.bandcamp;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Basic options for Bandcamp
 */
public class BandcampBasicOptions extends OptionsPanel
{
    /**
     * Created at declaration, so the panel and its layout exist before the constructor body calls
     * setLayout.
     */
    protected JPanel innerPanel = new JPanel();
    protected GroupLayout layout = new GroupLayout(innerPanel);
    /**
     * After addHorizontal and addVertical run, these fields keep references to the master and help
     * groups, so rows can be appended to them later.
     */
    protected  GroupLayout.SequentialGroup vsMaster;
    protected GroupLayout.ParallelGroup hpMaster;
    protected GroupLayout.ParallelGroup hpHelp;
    private CheckboxAndHelp isIgnoreMatchedMusicBrainzOrDiscogsCheckbox;
    private ComboAndHelp  actionIfAlreadyHaveMatch;


    public BandcampBasicOptions(boolean doLayout, AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        innerPanel.setLayout(layout);

        //Make
        checkPreviewRestrictions();
        actionIfAlreadyHaveMatch = new ComboAndHelp(UserOption.COMBO_ACTION_IF_ALREADY_MATCHED,false);
        isIgnoreMatchedMusicBrainzOrDiscogsCheckbox = new CheckboxAndHelp(UserOption.IS_IGNORE_MUSICBRAINZ_OR_DISCOGS_MATCHED);

        //Help Components
        addElementToHelp(isPreviewOnlyCheckbox);
        addElementToHelp(actionIfAlreadyHaveMatch);
        addElementToHelp(isIgnoreMatchedMusicBrainzOrDiscogsCheckbox);

        //Accessible Components
        addOptionComponents(
                        actionIfAlreadyHaveMatch,
                        isIgnoreMatchedMusicBrainzOrDiscogsCheckbox);

        // When false, no layout groups are set and the inner panel is not wrapped. Whoever passes
        // false must call addHorizontal, addVertical and wrapContentsPanel itself.
        if(doLayout)
        {
            this.addHorizontal(layout);
            this.addVertical(layout);
            super.wrapContentsPanel(innerPanel);
        }
    }

    protected void addHorizontal(GroupLayout layout)
    {
        hpMaster = layout.createParallelGroup();
        hpMaster.addGroup(this.addHorizontalCheckbox(layout,isPreviewOnlyCheckbox,isIgnoreMatchedMusicBrainzOrDiscogsCheckbox));
        hpHelp = this.addHorizontalHelp(layout,isPreviewOnlyCheckbox,actionIfAlreadyHaveMatch,isIgnoreMatchedMusicBrainzOrDiscogsCheckbox);
        hpMaster.addGroup(this.addHorizontalFieldAndLabel(layout, actionIfAlreadyHaveMatch));
        hpMaster.addGroup(hpHelp);
        layout.setHorizontalGroup(hpMaster);
    }


    protected void addVertical(GroupLayout layout)
    {
        vsMaster = layout.createSequentialGroup();

        // vsMaster holds only the rows and vsWrapper adds the container gaps around it, so rows
        // appended to vsMaster later still sit between the two gaps.
        GroupLayout.SequentialGroup vsWrapper = layout.createSequentialGroup();

        this.addToMainVertical(layout, vsMaster, isPreviewOnlyCheckbox);
        this.addToMainVertical(layout, vsMaster, actionIfAlreadyHaveMatch);
        this.addToMainVertical(layout, vsMaster, isIgnoreMatchedMusicBrainzOrDiscogsCheckbox);

        vsWrapper.addContainerGap();
        vsWrapper.addGroup(vsMaster);
        vsWrapper.addContainerGap();

        layout.setVerticalGroup(vsWrapper);
    }

    /**
     * Save Changes to User Options
     */
    @Override
    public boolean saveChanges()
    {
        // The preview setting is saved first, then each widget saves its own option. Nothing is
        // validated, so this always returns true.
        this.savePreview();
        isIgnoreMatchedMusicBrainzOrDiscogsCheckbox.saveChanges();
        actionIfAlreadyHaveMatch.saveChanges();
        return true;
    }


    /**
     *
     * @return url help for this options panel
     */
    @Override
    public String getInfoHelpUrl()
    {
        // Returns the help link for the basic Bandcamp match page.
        return HelpUrls.BANDCAMP_MATCH_BASIC.getUrl();
    }

}
