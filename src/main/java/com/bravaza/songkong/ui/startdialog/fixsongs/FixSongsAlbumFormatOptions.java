/*
 * Builds the album-formatting settings panel: seven checkboxes and one combo, each created from
 * its UserOption. Each one is registered as an option, added to help and placed in a GroupLayout.
 * The constructor creates all components before configuring either layout axis, because both
 * layout methods read the fields. It then wraps the inner panel.
 */
package com.bravaza.songkong.ui.startdialog.fixsongs;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Album Formatting
 */
public class FixSongsAlbumFormatOptions extends OptionsPanel
{

    private CheckboxAndHelp isPutOriginalYearIntoYear;
    private CheckboxAndHelp isStoreYearOnly;
    private CheckboxAndHelp isAddEpAndSingleReleaseTypes;
    private CheckboxAndHelp isAddAudioEncodingToReleaseTitle;
    private CheckboxAndHelp isAddHdToReleaseTitle;
    private CheckboxAndHelp isBoxsetRoonAlbumTag;
    /**
     * discInTitle is the only combo, and the layout places it with a label rather than in the
     * checkbox column.
     */
    private ComboAndHelp discInTitle;


    private CheckboxAndHelp isUseReleaseGroupInsteadOfReleaseName;

    private SizeConstrainedDialog sfsd;

    /**
     * Constructor
     */
    public FixSongsAlbumFormatOptions(SizeConstrainedDialog sfsd, final AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        this.sfsd = sfsd;
        JPanel innerPanel = new JPanel();

        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // The construction order differs from the display order. Vertical rows follow the
        // addOptionComponents order, which puts the release-group checkbox third, while the
        // horizontal and help lists put it first.
        isUseReleaseGroupInsteadOfReleaseName = new CheckboxAndHelp(UserOption.IS_USE_RELEASE_GROUP_TITLE);
        isPutOriginalYearIntoYear = new CheckboxAndHelp(UserOption.IS_PUT_ORIGINAL_RELEASE_YEAR_INTO_YEAR);
        isStoreYearOnly = new CheckboxAndHelp(UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS);
        isAddEpAndSingleReleaseTypes = new CheckboxAndHelp(UserOption.IS_ADD_NON_ALBUM_RELEASE_TYPES_TO_TITLE);
        isAddAudioEncodingToReleaseTitle = new CheckboxAndHelp(UserOption.IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE);
        isAddHdToReleaseTitle = new CheckboxAndHelp(UserOption.IS_ADD_HD_TO_RELEASE_TITLE);
        isBoxsetRoonAlbumTag = new CheckboxAndHelp(UserOption.IS_SET_ROON_BOXSET);
        discInTitle = new ComboAndHelp(UserOption.COMBO_DISC_SUB_TITLE_IN_TITLE, false);

        addOptionComponents(
                isPutOriginalYearIntoYear,
                isStoreYearOnly,
                isUseReleaseGroupInsteadOfReleaseName,
                isAddEpAndSingleReleaseTypes,
                isAddAudioEncodingToReleaseTitle,
                isAddHdToReleaseTitle,
                isBoxsetRoonAlbumTag,
                discInTitle
        );

        addElementToHelp(isUseReleaseGroupInsteadOfReleaseName);
        addElementToHelp(isPutOriginalYearIntoYear);
        addElementToHelp(isStoreYearOnly);
        addElementToHelp(isAddEpAndSingleReleaseTypes);
        addElementToHelp(isAddAudioEncodingToReleaseTitle);
        addElementToHelp(isAddHdToReleaseTitle);
        addElementToHelp(isBoxsetRoonAlbumTag);
        addElementToHelp(discInTitle);

        // Both axes must list the same eight components, because GroupLayout requires every
        // component placed horizontally to appear vertically too.
        addHorizontal(layout);
        addVertical(layout);
        super.wrapContentsPanel(innerPanel);

    }


    private void addHorizontal(GroupLayout layout)
    {
        // The checkboxes share one aligned column and discInTitle gets a label-and-field group.
        // Help for all eight options is added in the same parallel group, so everything shares the
        // left edge.
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();

        hpMaster.addGroup(addHorizontalCheckbox(layout, isUseReleaseGroupInsteadOfReleaseName,
                isPutOriginalYearIntoYear, isStoreYearOnly, isAddEpAndSingleReleaseTypes, isAddAudioEncodingToReleaseTitle,
                isAddHdToReleaseTitle, isBoxsetRoonAlbumTag));
        hpMaster.addGroup(addHorizontalFieldAndLabel(layout, discInTitle));

        hpMaster.addGroup(addHorizontalHelp(layout, isUseReleaseGroupInsteadOfReleaseName,
                isPutOriginalYearIntoYear, isStoreYearOnly, isAddEpAndSingleReleaseTypes,  isAddAudioEncodingToReleaseTitle,
                isAddHdToReleaseTitle, isBoxsetRoonAlbumTag, discInTitle));



        layout.setHorizontalGroup(hpMaster);
    }


    /**
     * Add switches and field components
     */
    private void addVertical(GroupLayout layout)
    {

        // Container gaps at both ends pad the top and bottom, and the rows follow the
        // addOptionComponents order.
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        vs1.addContainerGap();

        addToMainVertical(layout, vs1, isPutOriginalYearIntoYear);
        addToMainVertical(layout, vs1, isStoreYearOnly);
        addToMainVertical(layout, vs1, isUseReleaseGroupInsteadOfReleaseName);
        addToMainVertical(layout, vs1, isAddEpAndSingleReleaseTypes);
        addToMainVertical(layout, vs1, isAddAudioEncodingToReleaseTitle);
        addToMainVertical(layout, vs1, isAddHdToReleaseTitle);
        addToMainVertical(layout, vs1, isBoxsetRoonAlbumTag);
        addToMainVertical(layout, vs1, discInTitle);

        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);
    }


    /**
     * @return url for help on these options
     */
    @Override
    public String getInfoHelpUrl()
    {
        // The help link comes from the HelpUrls constant for the album-format page.
        return HelpUrls.FIX_SONGS_ALBUM_FORMAT.getUrl();
    }

}
