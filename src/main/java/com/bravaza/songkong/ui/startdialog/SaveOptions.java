/*
 * Builds the Save tab of the fix-songs options: five combo rows, two editable field-list rows and
 * a checkbox, each seeded from the UserPreferences singleton. The two field lists are kept as
 * StringBuilders that are handed to edit dialogs opened from their Update buttons. After such a
 * dialog returns, the list's label is re-rendered from the builder. reset loads the default for
 * every control, and saveChanges copies every current value into UserPreferences. showAdvanced
 * shows or hides the Vorbis album artist row and the checkbox, depending on the text of the
 * advanced button.
 */
package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.analyse.multiselectoption.ComboLabel;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.swing.SongKongLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Options for handling where and how files are saved
 */
public class SaveOptions extends OptionsPanel
{
    ComboLabel moveFolder;
    ComboLabel id3v2;
    ComboLabel numberPadding;
    ComboLabel vorbisAlbumArtist;
    private JLabel addRolesToInvolvedPeopleLabel;
    private JLabel addRolesToInvolvedPeopleFields;
    private JButton addRolesToInvolvedPeopleButton;
    /**
     * The raw preference string for the involved-people list. The same builder is given to the
     * edit dialog, so whatever that dialog leaves in it is what the label shows next and what
     * saveChanges stores.
     */
    private StringBuilder                addRolesToInvolvedPeopleRaw;
    private JLabel fieldAsMultiValueLabel;
    private JLabel fieldAsMultiValueFields;
    private JButton fieldAsMultiValueButton;
    /**
     * The raw preference string for the multi-value field list, shared with its edit dialog in the
     * same way as the involved-people builder.
     */
    private StringBuilder                     fieldAsMultiValueRaw;

    ComboLabel actionOnFinish;
    JCheckBox saveItunes;
    /**
     * The five combo rows in display order. Both the horizontal and the vertical layout loops walk
     * this list, so each label ends up on the same row as its combo.
     */
    List<ComboLabel> elements;
    /**
     * The owning dialog, passed as the parent of the field-list edit dialogs.
     */
    private StartFixSongsDialog sfsd;
    public SaveOptions(StartFixSongsDialog sfsd)
    {
        this.sfsd=sfsd;
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // hs1 is the outer horizontal sequence of container gap, content and container gap. hs2
        // puts the label column hp1 beside the control column hp2, and hp3 stacks hs2 above the
        // checkbox, leading-aligned.
        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs3 = layout.createSequentialGroup();

        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp2 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp3 = layout.createParallelGroup();

        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        // Each field-list row uses a resizable baseline group, so its label and its Update button
        // sit on one text baseline.
        GroupLayout.ParallelGroup vp2 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp3 = layout.createBaselineGroup(true, true);


        // Each combo is created from its option and the stored preference index. The same index is
        // read back in saveChanges and replaced by a default in reset.
        moveFolder = userOptionCombo(UserOption.MOVE_FOLDER_CONTENTS, UserPreferences.getInstance().getMoveFolderContents());
        numberPadding = userOptionCombo(UserOption.NUMBER_PADDING, UserPreferences.getInstance().getNumberPadding());
        id3v2=userOptionCombo(UserOption.ID3_SAVEVERSION,UserPreferences.getInstance().getId3v2Version());
        vorbisAlbumArtist=userOptionCombo(UserOption.VORBIS_ALBUMARTIST, UserPreferences.getInstance().getVorbisAlbumArtistSave());



        addRolesToInvolvedPeopleLabel = new SongKongLabel(UserOption.ADD_ROLE_TO_INVOLVED_PEOPLE.getLabelMsg());
        addRolesToInvolvedPeopleLabel.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.ADD_ROLE_TO_INVOLVED_PEOPLE.getTooltipMsg(),100));
        addRolesToInvolvedPeopleRaw = new StringBuilder(UserPreferences.getInstance().getAddRolesToInvolvedPeople());
        // The label shows the raw string converted to comma-separated, wrapped HTML. A JLabel
        // renders HTML text, so a long list wraps instead of widening the panel.
        addRolesToInvolvedPeopleFields  = new JLabel(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(addRolesToInvolvedPeopleRaw.toString()));
        addRolesToInvolvedPeopleButton=new JButton(TextLabel.UPDATEBUTTON.getMsg());
        addRolesToInvolvedPeopleButton.addActionListener(new AddInvolvedPeopleButtonListener());


        fieldAsMultiValueLabel = new SongKongLabel(UserOption.FIELDS_AS_MULTIVALUE.getLabelMsg());
        fieldAsMultiValueLabel.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.FIELDS_AS_MULTIVALUE.getTooltipMsg(),100));
        fieldAsMultiValueRaw = new StringBuilder(
            UserPreferences.getInstance().getFieldsAsMultiValue());
        fieldAsMultiValueFields= new JLabel(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(fieldAsMultiValueRaw.toString()));
        fieldAsMultiValueButton = new JButton(TextLabel.UPDATEBUTTON.getMsg());
        fieldAsMultiValueButton.addActionListener(new FieldAsMultiValueButtonListener());




        actionOnFinish=userOptionCombo(UserOption.REPORT_ACTION_ON_FINISH, UserPreferences.getInstance().getReportActionOnFinish());
        // Only the option wording differs between the two branches. Both read isSaveItunes here,
        // and saveChanges writes both through setSaveItunes.
        if(SongKong.songKong.config.isMacosMusicSupported())
        {
            saveItunes=userOptionCheckbox(UserOption.SAVE_MUSIC_APP, UserPreferences.getInstance().isSaveItunes());
        }
        else
        {
            saveItunes=userOptionCheckbox(UserOption.SAVE_ITUNES,UserPreferences.getInstance().isSaveItunes());
        }

        elements=new ArrayList<ComboLabel>();
        elements.add(moveFolder);
        elements.add(numberPadding);
        elements.add(id3v2);
        elements.add(vorbisAlbumArtist);
        elements.add(actionOnFinish);

        // Horizontally, each label goes into the label column and each combo into the control
        // column, both fixed at preferred size.
        for(ComboLabel next:elements)
        {
            hp1.addComponent(next.getLabel(),GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            hp2.addComponent(next.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        }

        // The fields text and the Update button both go in the control column. The vertical groups
        // below then put them on separate rows: the button beside the label, and the text
        // underneath.
        hp1.addComponent(addRolesToInvolvedPeopleLabel);
        hp2.addComponent(addRolesToInvolvedPeopleFields);
        hp2.addComponent(addRolesToInvolvedPeopleButton);

        hp1.addComponent(fieldAsMultiValueLabel);
        hp2.addComponent(fieldAsMultiValueFields);
        hp2.addComponent(fieldAsMultiValueButton);


        // A related-size gap separates the label column from the control column.
        hs2.addGroup(hp1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(hp2);
        hp3.addGroup(hs2).addComponent(saveItunes,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        hp3.addGroup(hs3);
        // Container gaps on both sides give the panel its standard outer margins.
        hs1.addContainerGap().addGroup(hp3).addContainerGap();
        layout.setHorizontalGroup(hs1);

        vs1.addContainerGap();


        // Vertically, each combo row is appended in the same list order as the horizontal loop, so
        // rows and columns stay matched.
        for(ComboLabel next:elements)
        {
            addToMainVertical(layout,vs1,next);
        }
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);

        // The label and the button share a row; the fields text then gets its own row below.
        // Wrapped HTML can therefore grow downward without moving the button.
        vp2.addComponent(addRolesToInvolvedPeopleLabel,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(addRolesToInvolvedPeopleButton,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vs1.addGroup(vp2);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addComponent(addRolesToInvolvedPeopleFields,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);


        vp3.addComponent(fieldAsMultiValueLabel,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(fieldAsMultiValueButton,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vs1.addGroup(vp3);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addComponent(fieldAsMultiValueFields,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);



        // The checkbox is the last vertical item, closed off by a container gap at the bottom.
        vs1.addComponent(saveItunes);
        vs1.addContainerGap();

        layout.setVerticalGroup(vs1);
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Opens the involved-people editor on the shared builder, then redraws the fields label from
     * the builder's new contents.
     */
    class AddInvolvedPeopleButtonListener implements ActionListener
    {
        public AddInvolvedPeopleButtonListener(){}

        public void actionPerformed(ActionEvent ae)
        {
            EditFieldListDialog editMask = new InvolvedPeopleFieldListDialog(sfsd, addRolesToInvolvedPeopleRaw,TextLabel.ADD_ROLE_INVOLVED_PEOPLE.getMsg(),TextLabel.ADD_ROLE_INVOLVED_PEOPLE_TOOLTIP.getMsg());
            // The refresh on the next line shows the edits only if setVisible blocks until the
            // dialog closes, which is the case for a modal dialog.
            editMask.setVisible(true);
            addRolesToInvolvedPeopleFields.setText(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(addRolesToInvolvedPeopleRaw.toString()));
        }
    }

    /**
     * Same flow as the involved-people listener, but for the multi-value field list.
     */
    class FieldAsMultiValueButtonListener implements ActionListener
    {
        public FieldAsMultiValueButtonListener(){}

        public void actionPerformed(ActionEvent ae)
        {
            EditFieldListDialog editMask = new FieldAsMultiValueListDialog(sfsd, fieldAsMultiValueRaw,TextLabel.FIELDS_AS_MULTIVALUE.getMsg(),TextLabel.FIELDS_AS_MULTIVALUE_TOOLTIP.getMsg());
            editMask.setVisible(true);
            fieldAsMultiValueFields.setText(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(fieldAsMultiValueRaw.toString()));
        }
    }

    /**
     * Restores every control on this tab to its default. It does not write to UserPreferences;
     * that happens only when saveChanges is called.
     */
    public void reset()
    {
        moveFolder.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultsMoveFolderContents());
        id3v2.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultId3v2Version());
        numberPadding.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultNumberPadding());
        vorbisAlbumArtist.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultVorbisAlbumArtistSave());

        // The builder is cleared and refilled in place, so the same instance keeps being shared,
        // and the label is then redrawn from it.
        addRolesToInvolvedPeopleRaw.setLength(0);
        addRolesToInvolvedPeopleRaw.append(UserPreferences.getInstance().getDefaultAddRolesToInvolvedPeople());
        addRolesToInvolvedPeopleFields.setText(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(addRolesToInvolvedPeopleRaw.toString()));

        fieldAsMultiValueRaw.setLength(0);
        fieldAsMultiValueRaw.append(UserPreferences.getInstance().getDefaultFieldsAsMultiValue());
        fieldAsMultiValueFields.setText(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(fieldAsMultiValueRaw.toString()));

        actionOnFinish.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultReportActionOnFinish());
        saveItunes.setSelected(UserPreferences.getInstance().isDefaultSaveItunes());
    }

    /**
     * Copies every control's current value into UserPreferences. It always returns true, so this
     * tab never stops the save loop in the Go action.
     */
    public boolean saveChanges()
    {
        UserPreferences.getInstance().setMoveFolderContents(moveFolder.getCombo().getSelectedIndex());
        UserPreferences.getInstance().setId3v2Version(id3v2.getCombo().getSelectedIndex());
        UserPreferences.getInstance().setNumberPadding(numberPadding.getCombo().getSelectedIndex());
        UserPreferences.getInstance().setSaveItunes(saveItunes.isSelected());
        UserPreferences.getInstance().setVorbisAlbumArtistSave(vorbisAlbumArtist.getCombo().getSelectedIndex());
        UserPreferences.getInstance().setReportActionOnFinish(actionOnFinish.getCombo().getSelectedIndex());
        UserPreferences.getInstance().setAddRolesToInvolvedPeople(addRolesToInvolvedPeopleRaw.toString());
        UserPreferences.getInstance().setFieldsAsMultiValue(fieldAsMultiValueRaw.toString());
        return true;
    }

    /**
     * Decides by the button's current text. ShowAdvancedAction calls this before it flips that
     * text, so a button still reading "show advanced" means the advanced controls should now
     * become visible.
     */
    @Override
    public void showAdvanced(JButton button)
    {
        if(button.getText().equals(TextLabel.SHOW_ADVANCED_BUTTON.getMsg()))
        {
            vorbisAlbumArtist.getLabel().setVisible(true);
            vorbisAlbumArtist.getCombo().setVisible(true);
            saveItunes.setVisible(true);
        }
        else
        {
            vorbisAlbumArtist.getLabel().setVisible(false);
            vorbisAlbumArtist.getCombo().setVisible(false);
            saveItunes.setVisible(false);
        }
    }
}
