/*
 * Builds a preferences page of seven rows, each an EditPropertiesFileButtonLabel that pairs a
 * label and a button with the properties file that a classical matcher class exposes as its static
 * file, plus a help label. The constructor creates the rows and passes each one to
 * addElementToHelp. It then lays the rows out with GroupLayout and hands the inner panel to
 * wrapContentsPanel. saveChanges does no work and returns true. updateHelpLabels rewrites each
 * row's help text from the TextLabel messages.
 */
package com.bravaza.songkong.ui.preferences;

import com.bravaza.songkong.analyse.classical.AlbumComposersUseInitials;
import com.bravaza.songkong.analyse.classical.ClassicalComposerMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalConductorMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalLabelMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalPersonMatcher;
import com.bravaza.songkong.analyse.classical.NotClassicalReleaseGroupMatcher;
import com.bravaza.songkong.analyse.classical.NotClassicalReleaseMatcher;
import com.bravaza.songkong.analyse.multiselectoption.EditPropertiesFileButtonLabel;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Classical related preferences are interactive and directly map to properties file to which they relate, so no change
 * needs to be implemented when the editing ceases as is changed immediately during editing.
 */
public class ClassicalOptions extends OptionsPanel
{
    /**
     * One row per properties file; each field is read by the constructor, by both layout methods
     * and by updateHelpLabels, so a new row has to be added in all four places.
     */
    private EditPropertiesFileButtonLabel classicalPeople;
    private EditPropertiesFileButtonLabel classicalComposers;
    private EditPropertiesFileButtonLabel classicalConductors;
    private EditPropertiesFileButtonLabel classicalLabels;
    private EditPropertiesFileButtonLabel notClassicalRelease;
    private EditPropertiesFileButtonLabel notClassicalReleaseGroup;
    private EditPropertiesFileButtonLabel composersUseInitials;

    /**
     * Owning dialog; the constructor passes it on to every row component.
     */
    private SizeConstrainedDialog sfsd;

    /**
     * Creates the panel
     *
     * @param sfsd
     */
    public ClassicalOptions(SizeConstrainedDialog sfsd)
    {
        this.sfsd = sfsd;

        // GroupLayout is bound to innerPanel, so every component given to it must appear in both
        // the horizontal and the vertical group, or Swing rejects the layout when the panel is
        // first laid out.
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // Each row is built from the matcher's static file converted to a Path, a display label,
        // and the same tooltip message that updateHelpLabels later writes into the row's help
        // label.
        classicalPeople = new EditPropertiesFileButtonLabel(ClassicalPersonMatcher.file.toPath(), TextLabel.MSG_CLASSICAL_PEOPLE_LIST.getMsg(),
                TextLabel.MSG_CLASSICAL_PEOPLE_LIST_TOOLTIP.getMsg(), sfsd);
        classicalComposers = new EditPropertiesFileButtonLabel(ClassicalComposerMatcher.file.toPath(), TextLabel.MSG_CLASSICAL_COMPOSER_LIST.getMsg(),
                TextLabel.MSG_CLASSICAL_COMPOSER_LIST_TOOLTIP.getMsg(), sfsd);
        classicalConductors = new EditPropertiesFileButtonLabel(ClassicalConductorMatcher.file.toPath(), TextLabel.MSG_CLASSICAL_CONDUCTOR_LIST.getMsg(),
                TextLabel.MSG_CLASSICAL_CONDUCTOR_LIST_TOOLTIP.getMsg(), sfsd);
        classicalLabels = new EditPropertiesFileButtonLabel(ClassicalLabelMatcher.file.toPath(), TextLabel.MSG_CLASSICAL_LABEL_LIST.getMsg(),
                TextLabel.MSG_CLASSICAL_LABEL_LIST_TOOLTIP.getMsg(), sfsd);
        notClassicalReleaseGroup = new EditPropertiesFileButtonLabel(NotClassicalReleaseGroupMatcher.file.toPath(), TextLabel.MSG_NOT_CLASSICAL_RELEASE_GROUP_LIST.getMsg(),
                TextLabel.MSG_NOT_CLASSICAL_RELEASE_GROUP_LIST_TOOLTIP.getMsg(), sfsd);
        notClassicalRelease = new EditPropertiesFileButtonLabel(NotClassicalReleaseMatcher.file.toPath(), TextLabel.MSG_NOT_CLASSICAL_RELEASE_LIST.getMsg(),
                TextLabel.MSG_NOT_CLASSICAL_RELEASE_LIST_TOOLTIP.getMsg(), sfsd);
        composersUseInitials = new EditPropertiesFileButtonLabel(AlbumComposersUseInitials.file.toPath(), TextLabel.MSG_ALBUM_CLASSICAL_USE_INITIALS_LIST.getMsg(),
                TextLabel.MSG_ALBUM_CLASSICAL_USE_INITIALS_LIST_TOOLTIP.getMsg(), sfsd);

        // Rows are registered in display order; the release-group row comes before the release row
        // here and in both layouts, unlike in the field declarations.
        addElementToHelp(classicalPeople);
        addElementToHelp(classicalComposers);
        addElementToHelp(classicalConductors);
        addElementToHelp(classicalLabels);
        addElementToHelp(notClassicalReleaseGroup);
        addElementToHelp(notClassicalRelease);
        addElementToHelp(composersUseInitials);

        // Both layout methods read the row fields, so they can only run once every row above has
        // been constructed.
        addVertical(layout);
        addHorizontal(layout);


        super.wrapContentsPanel(innerPanel);

    }

    /**
     * Horizontal layout of components
     *
     * @param layout
     */
    private void addHorizontal(GroupLayout layout)
    {
        // Left to right, the layout is a container gap, one parallel master column holding the
        // label/button pair group and the help group, and then a closing gap.
        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
        hs1.addContainerGap();
        final GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();

        // The label list and the button list follow the same row order as addVertical, so the n-th
        // label and the n-th button come from the same row.
        hpMaster.addGroup(addHorizontalPairs(layout, addHorizontal(layout,
         classicalPeople.getLabel(), classicalComposers.getLabel(), classicalConductors.getLabel(), classicalLabels.getLabel(),
                notClassicalReleaseGroup.getLabel(), notClassicalRelease.getLabel(), composersUseInitials.getLabel()),

                  addHorizontal(layout,
          classicalPeople.getButton(), classicalComposers.getButton(), classicalConductors.getButton(), classicalLabels.getButton(),
                notClassicalReleaseGroup.getButton(), notClassicalRelease.getButton(), composersUseInitials.getButton())));

        // The help components join the same master parallel group, so they share its horizontal
        // extent with the label/button pairs.
        final GroupLayout.ParallelGroup help = addHorizontalHelp(layout,
                classicalPeople,  classicalComposers, classicalConductors,
                classicalLabels, notClassicalReleaseGroup, notClassicalRelease, composersUseInitials);
        hpMaster.addGroup(help);
        hs1.addGroup(hpMaster);
        hs1.addContainerGap();
        layout.setHorizontalGroup(hs1);
    }

    /**
     * Vertical layout of components
     *
     * @param layout
     */
    private void addVertical(GroupLayout layout)
    {
        // Each addToMainVertical call appends one row below the previous one, between the leading
        // and trailing container gaps.
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        vs1.addContainerGap();

        addToMainVertical(layout, vs1,classicalPeople);
        addToMainVertical(layout, vs1, classicalComposers);
        addToMainVertical(layout, vs1, classicalConductors);
        addToMainVertical(layout, vs1, classicalLabels);
        addToMainVertical(layout, vs1, notClassicalReleaseGroup);
        addToMainVertical(layout, vs1, notClassicalRelease);
        addToMainVertical(layout, vs1, composersUseInitials);
        vs1.addContainerGap();

        layout.setVerticalGroup(vs1);
    }

    /**
     * Reset all values in panel back to factory default values
     */
    public void restoreFactoryDefaults()
    {

    }

    /**
     * Save changes made on panel so next time program is launched uses new settings.
     * <p/>
     * There is no need to update preferences file as is done interactively
     *
     * @return true
     */
    public boolean saveChanges()
    {
        // There is nothing to write here; returning true lets the caller treat this page as saved.
        return true;
    }

    public String getInfoHelpUrl()
    {
        return HelpUrls.PREFERENCES_CLASSICAL.getUrl();
    }

    public void updateHelpLabels()
    {
        // Re-reads each tooltip message and pushes it into that row's help label, using the same
        // message keys the constructor passed as tooltips, so the text is refreshed without
        // rebuilding the rows.
        this.classicalPeople.getHelpLabel().setLabel(TextLabel.MSG_CLASSICAL_PEOPLE_LIST_TOOLTIP.getMsg());
        this.classicalComposers.getHelpLabel().setLabel(TextLabel.MSG_CLASSICAL_COMPOSER_LIST_TOOLTIP.getMsg());
        this.classicalConductors.getHelpLabel().setLabel(TextLabel.MSG_CLASSICAL_CONDUCTOR_LIST_TOOLTIP.getMsg());
        this.classicalLabels.getHelpLabel().setLabel(TextLabel.MSG_CLASSICAL_LABEL_LIST_TOOLTIP.getMsg());
        this.notClassicalReleaseGroup.getHelpLabel().setLabel(TextLabel.MSG_NOT_CLASSICAL_RELEASE_GROUP_LIST_TOOLTIP.getMsg());
        this.notClassicalRelease.getHelpLabel().setLabel(TextLabel.MSG_NOT_CLASSICAL_RELEASE_LIST_TOOLTIP.getMsg());
        this.composersUseInitials.getHelpLabel().setLabel(TextLabel.MSG_ALBUM_CLASSICAL_USE_INITIALS_LIST_TOOLTIP.getMsg());
    }
}
