/*
 * Holds the save-related option widgets that task start dialogs share, each one tied to a
 * UserOption. Each widget is built by its own protected method, so a subclass creates only the
 * ones it shows, and fields it never builds stay null. The multi-field selectors receive the
 * owning dialog as their parent.
 */
package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboLabel;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.multiselect.IncludeRelationAttrMultiFieldSelect;
import com.bravaza.songkong.ui.multiselect.InvolvedPeopleMultiFieldSelect;
import com.bravaza.songkong.ui.multiselect.MultiFieldSelect;
import com.bravaza.songkong.ui.multiselect.SaveAsMultipleValuesSelect;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;

import java.util.List;

/**
 * Save options panel used by task start dialogs
 */
public class StartDialogSaveOptions extends OptionsPanel
{
    protected ComboAndHelp numberPadding;
    protected MultiFieldSelect fieldToInvolvedPeople;
    protected MultiFieldSelect includeRelationsWithAttrs;
    protected MultiFieldSelect fieldAsMultiValue;
    protected CheckboxAndHelp isSaveGenresAsText;
    protected CheckboxAndHelp isSaveItunes;
    protected CheckboxAndHelp isRescanMinimServer;
    protected CheckboxAndHelp isForceSave;
    protected List<ComboLabel> elements;

    /**
     * The owning dialog, passed to each multi-field selector when it is built.
     */
    protected SizeConstrainedDialog sfsd;

    /**
     * Only stores its arguments; no widget exists until its builder method is called.
     */
    public StartDialogSaveOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        this.sfsd = sfsd;
    }

    protected void numberPadding()
    {
        numberPadding = new ComboAndHelp(UserOption.COMBO_NUMBER_PADDING, false);
    }

    protected void addRolesToInvolvedPeople()
    {
        // All three multi-field selectors use the same update button label.
        fieldToInvolvedPeople = new InvolvedPeopleMultiFieldSelect(sfsd, UserOption.ADD_ROLE_TO_INVOLVED_PEOPLE, TextLabel.UPDATEBUTTON.getMsg());
    }

    protected void includeRelationsWithAttrs()
    {
        includeRelationsWithAttrs = new IncludeRelationAttrMultiFieldSelect(sfsd, UserOption.INCLUDE_RELATIONS_WITH_ATTR, TextLabel.UPDATEBUTTON.getMsg());
    }

    protected void addFieldsAsMultiValue()
    {
        fieldAsMultiValue = new SaveAsMultipleValuesSelect(sfsd, UserOption.FIELDS_AS_MULTIVALUE, TextLabel.UPDATEBUTTON.getMsg());
    }

    protected void saveGenresAsText()
    {
        isSaveGenresAsText = new CheckboxAndHelp(UserOption.IS_SAVE_GENRE_AS_TEXT);
    }

    /**
     * Saving to iTunes or Music.app
     */
    protected void saveItunes()
    {
        // Both branches fill the same field, so layout code can use isSaveItunes whichever app the
        // configuration supports.
        if(SongKong.songKong.config.isMacosMusicSupported())
        {
            isSaveItunes = new CheckboxAndHelp(UserOption.IS_SAVE_MUSIC_APP);
        }
        else
        {
            isSaveItunes = new CheckboxAndHelp(UserOption.IS_SAVE_ITUNES);
        }
    }

    protected void rescanMinimServer()
    {
        isRescanMinimServer = new CheckboxAndHelp(UserOption.IS_RESCAN_MINIMSERVER);
    }

    protected void forceSave()
    {
        isForceSave = new CheckboxAndHelp(UserOption.IS_FORCE_SAVE);
    }

}
