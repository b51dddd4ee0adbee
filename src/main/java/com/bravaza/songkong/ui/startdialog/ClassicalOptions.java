/*
 * Builds a Swing panel of classical-music settings, fills each control from the UserPreferences
 * singleton, and writes every control back to it in saveChanges. The constructor creates the
 * controls and wires their listeners, then arranges them in a GroupLayout on an inner panel that
 * is handed to the superclass. The apply-classical checkbox drives the enabled state of most other
 * controls through OtherClassicalFieldsEnabler, while showAdvanced separately shows or hides a
 * subset of them. The two field lists are held as raw preference strings in StringBuilders that
 * the edit dialogs change in place; the visible labels are rebuilt from those builders after each
 * edit or reset.
 */
package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.analyse.multiselectoption.ComboLabel;
import com.bravaza.songkong.analyse.multiselectoption.IdentifyClassicalOptions;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.MultiLineTooltips;
import com.bravaza.songkong.ui.swing.SongKongLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class ClassicalOptions extends OptionsPanel
{
    /**
     * Items are added in IdentifyClassicalOptions.values() order, so the selected index, not the
     * text, is what is loaded from and saved to preferences.
     */
    private JComboBox identifyClassical;

    /**
     * Switch that gates the enabled state of almost every other control on this panel; the
     * identify combo and its label are never disabled by it.
     */
    private JCheckBox isApplyClassical;

    /**
     * Each ComboLabel supplies a label and a combo through getLabel and getCombo, and both parts
     * are laid out and enabled separately.
     */
    private ComboLabel movementToTitle;

    private JCheckBox isAlwaysUseArtistType;

    private ComboLabel workToGroup;

    private ComboLabel saveOperaFormat;

    private JCheckBox isAddComposerToAlbumTitle;

    private JCheckBox isRemoveComposerFromAlbumArtist;

    private JCheckBox isAddComposerToWork;

    private JCheckBox isAddComposerToGroup;

    private JLabel identifyClassicalLabel;

    private ComboLabel trackArtist;

    private JLabel neverModifyLabel;
    private JLabel neverModifyFields;
    private JButton neverModifyButton;
    /**
     * Raw preference form of the never-modify field list; the edit dialog receives this same
     * builder and changes it in place, and saveChanges stores its current text.
     */
    private StringBuilder neverModifyRaw;

    private JLabel modifyIfEmptyLabel;
    private JLabel modifyIfEmptyFields;
    private JButton modifyIfEmptyButton;
    /**
     * Same role as neverModifyRaw, for the modify-if-empty field list.
     */
    private StringBuilder modifyIfEmptyRaw;

    /**
     * Owner passed to each EditFieldListDialog that the update buttons open.
     */
    private StartFixSongsDialog sfsd;

    /**
     * Control creation comes first, then the initial enabled state is applied, and only then the
     * layout, because the layout and the enabler both need every control to exist.
     */
    public ClassicalOptions(StartFixSongsDialog sfsd)
    {
        this.sfsd = sfsd;

        //Create a Panel with correct layout for inside the Options Pane
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // hp/hs groups make up the horizontal layout and vp/vs groups the vertical one; each
        // component must be placed in both, or GroupLayout fails when it lays out the panel.
        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp2 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp3 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp4 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp5 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp6 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp7 = layout.createParallelGroup();
        GroupLayout.ParallelGroup hp8 = layout.createParallelGroup();                
        GroupLayout.ParallelGroup hp9 = layout.createParallelGroup();
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs0 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs2 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs3 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs4 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hs6 = layout.createSequentialGroup();
        // Baseline groups keep a label and its combo or button on one text baseline within a row;
        // true, true makes the group resizable and anchors the baseline to the top.
        GroupLayout.ParallelGroup vp0 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp1 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp2 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp3 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp4 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp5 = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup vp6 = layout.createBaselineGroup(true, true);

        identifyClassical = new JComboBox();
        for (IdentifyClassicalOptions next : IdentifyClassicalOptions.values())
        {
            identifyClassical.addItem(next.getName());
        }
        // The stored index must be from -1 up to the number of options minus one, or
        // setSelectedIndex throws IllegalArgumentException.
        identifyClassical.setSelectedIndex(UserPreferences.getInstance().getIdentifyClassical());
        identifyClassical.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.CLASSICAL_IDENTIFY_CLASSICAL_TOOLTIP.getMsg()));

        identifyClassicalLabel = new SongKongLabel(TextLabel.CLASSICAL_IDENTIFY_CLASSICAL.getMsg());
        identifyClassicalLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.CLASSICAL_IDENTIFY_CLASSICAL_TOOLTIP.getMsg()));

        isApplyClassical = new JCheckBox(TextLabel.CLASSICAL_IS_APPLY_CLASSICAL.getMsg(), UserPreferences.getInstance().isApplyClassical());
        isApplyClassical.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.CLASSICAL_IS_APPLY_CLASSICAL_TOOLTIP.getMsg()));
        // The listener reacts only to later toggles; the starting enabled state is applied by the
        // explicit call further down.
        isApplyClassical.addItemListener(new OtherClassicalFieldsEnabler());

        isAddComposerToAlbumTitle = userOptionCheckbox(UserOption.CLASSICAL_ADD_COMPOSER_TO_ALBUM_TITLE, UserPreferences.getInstance().isClassicalAddComposerToAlbumTitle());
        isRemoveComposerFromAlbumArtist = userOptionCheckbox(UserOption.CLASSICAL_REMOVE_COMPOSER,UserPreferences.getInstance().isRemoveClassicalAlbumArtist());
        isAddComposerToWork = userOptionCheckbox(UserOption.CLASSICAL_ADD_COMPOSER_TO_MINIM_WORK, UserPreferences.getInstance().isClassicalAddComposerToMinimWork());
        isAddComposerToGroup = userOptionCheckbox(UserOption.CLASSICAL_ADD_COMPOSER_TO_MINIM_GROUP, UserPreferences.getInstance().isClassicalAddComposerToMinimGroup());
        isAlwaysUseArtistType = userOptionCheckbox(UserOption.ALWAYS_USE_ARTIST_TYPE,UserPreferences.getInstance().isAlwaysUseArtistType());
        // These combos keep the stored value as a selected index, matching how saveChanges reads
        // them back with getSelectedIndex.
        movementToTitle = userOptionCombo(UserOption.CLASSICAL_MOVEMENT_TO_TITLE,UserPreferences.getInstance().getMovementToTitle());
        workToGroup = userOptionCombo(UserOption.CLASSICAL_WORK_TO_GROUP,UserPreferences.getInstance().getWorkToGroup());
        saveOperaFormat = userOptionCombo(UserOption.CLASSICAL_SAVE_OPERA_FORMAT,UserPreferences.getInstance().getSaveOperaWork());
        trackArtist = userOptionCombo(UserOption.CLASSICAL_ARTIST,UserPreferences.getInstance().getClassicalTrackArtist());

        //Edit Buttons
        neverModifyLabel = new SongKongLabel(UserOption.CLASSICAL_NEVER_MODIFY.getLabelMsg());
        neverModifyLabel.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.CLASSICAL_NEVER_MODIFY.getTooltipMsg(),100));

        modifyIfEmptyLabel = new SongKongLabel(UserOption.CLASSICAL_MODIFY_IF_EMPTY.getLabelMsg());
        modifyIfEmptyLabel.setToolTipText(MultiLineTooltips.splitToolTip(UserOption.CLASSICAL_MODIFY_IF_EMPTY.getTooltipMsg(), 100));

        // The preference string is copied into a builder so the edit dialog can rewrite it while
        // this panel keeps the same reference.
        neverModifyRaw = new StringBuilder(UserPreferences.getInstance().getClassicalFieldsNeverModify());
        // The label displays an HTML rendering of the raw string and does not follow the builder,
        // so it has to be reset whenever the builder changes.
        neverModifyFields = new JLabel(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(neverModifyRaw.toString()));
        neverModifyButton = new JButton(TextLabel.UPDATEBUTTON.getMsg());
        neverModifyButton.addActionListener(new NeverModifyButtonListener());

        modifyIfEmptyRaw = new StringBuilder(UserPreferences.getInstance().getClassicalFieldsModifyIfEmpty());
        modifyIfEmptyFields = new JLabel(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(modifyIfEmptyRaw.toString()));
        modifyIfEmptyButton = new JButton(TextLabel.UPDATEBUTTON.getMsg());
        modifyIfEmptyButton.addActionListener(new ModifyIfEmptyButtonListener());
        // Invoked by hand with a null event so controls match the loaded apply-classical value on
        // first display; this is safe because the listener never reads its event, and it must come
        // after every control it touches has been created.
        new OtherClassicalFieldsEnabler().itemStateChanged(null);


        //Horizontal
        hp1.addComponent(isApplyClassical);
        // The identify row puts its label beside the combo, fixed at the combo's preferred size.
        hs2.addComponent(identifyClassicalLabel).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(identifyClassical,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);

        // hp8 forms a column of the four combo labels and hp9 a column of their combos, so all
        // four combos start at the same horizontal position.
        hp8.addComponent(movementToTitle.getLabel()).addComponent(workToGroup.getLabel()).addComponent(saveOperaFormat.getLabel()).addComponent(trackArtist.getLabel());
        hp9.addComponent(movementToTitle.getCombo(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE).addComponent(workToGroup.getCombo(), GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE).addComponent(saveOperaFormat.getCombo(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE).addComponent(trackArtist.getCombo(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        hs0.addGroup(hp8).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(hp9);
        // The five dependent checkboxes and the label/combo grid share one left edge in hp3.
        hp3.addComponent(isRemoveComposerFromAlbumArtist).addComponent(isAddComposerToAlbumTitle).addComponent(isAddComposerToWork).addComponent(isAddComposerToGroup).addComponent(isAlwaysUseArtistType).addGroup(hs0);

        // The 30-pixel gap indents the dependent options under the apply-classical checkbox.
        hs1.addGap(30).addGroup(hp3);

        // hp2 stacks the apply checkbox, the indented options and the identify row in parallel, so
        // they all start at the same left margin before any indent.
        hp2.addGroup(hp1);
        hp2.addGroup(hs1);
        hp2.addGroup(hs2);

        hp4.addComponent(neverModifyLabel,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        hp4.addComponent(modifyIfEmptyLabel,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        hp5.addComponent(neverModifyButton,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        hp5.addComponent(modifyIfEmptyButton,GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        // Field-list labels form one column and their update buttons another, with the same
        // 30-pixel indent as the dependent checkboxes.
        hs4.addGap(30).addGroup(hp4).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(hp5);

        hp6.addComponent(neverModifyFields,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        hp6.addComponent(modifyIfEmptyFields,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        // The HTML field lists sit on their own indented row below the label and button columns.
        hs6.addGap(30).addGroup(hp6);

        hp7.addGroup(hs4).addGroup(hs6);

        hp2.addGroup(hp7);

        // Container gaps on both sides give standard margins around the whole horizontal stack.
        hs3.addContainerGap().addGroup(hp2).addContainerGap();
        layout.setHorizontalGroup(hs3);

        //Vertical
        vs1.addContainerGap();
        // Label and combo share a baseline row so their text lines up.
        vp5.addComponent(identifyClassicalLabel,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE).addComponent(identifyClassical,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        vs1.addGroup(vp5);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vs1.addComponent(isApplyClassical);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vs1.addComponent(isAddComposerToAlbumTitle);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vs1.addComponent(isRemoveComposerFromAlbumArtist);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vs1.addComponent(isAddComposerToWork);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vs1.addComponent(isAddComposerToGroup);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vs1.addComponent(isAlwaysUseArtistType);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vp0.addComponent(movementToTitle.getLabel(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE).addComponent(movementToTitle.getCombo(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        vs1.addGroup(vp0);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vp4.addComponent(workToGroup.getLabel(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE).addComponent(workToGroup.getCombo(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        vs1.addGroup(vp4);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vp6.addComponent(saveOperaFormat.getLabel(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE).addComponent(saveOperaFormat.getCombo(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        vs1.addGroup(vp6);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vp1.addComponent(trackArtist.getLabel(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE).addComponent(trackArtist.getCombo(),GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        vs1.addGroup(vp1);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vp2.addComponent(neverModifyLabel,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE).addComponent(neverModifyButton,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        vs1.addGroup(vp2);
        // A RELATED gap, smaller than the UNRELATED gaps between settings, keeps each field list
        // close to the label and button row it belongs to.
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addComponent(neverModifyFields,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vp3.addComponent(modifyIfEmptyLabel,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE).addComponent(modifyIfEmptyButton,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        vs1.addGroup(vp3);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addComponent(modifyIfEmptyFields,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);
        vs1.addContainerGap();

        layout.setHorizontalGroup(hs3);
        layout.setVerticalGroup(vs1);

        // The inner panel is passed to the superclass, which decides how it sits inside the
        // options pane.
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * What to do when user toggle between show/hide advanced controls
     */
    @Override
    public void showAdvanced(JButton button)
    {
        // Only a button text equal to the show-advanced message makes the advanced controls
        // visible; any other text hides them. The composer checkboxes, track artist row and field
        // lists are not touched here, and visibility does not affect the enabled state set by the
        // apply checkbox.
        if (button.getText().equals(TextLabel.SHOW_ADVANCED_BUTTON.getMsg()))
        {
            isAlwaysUseArtistType.setVisible(true);
            movementToTitle.getLabel().setVisible(true);
            movementToTitle.getCombo().setVisible(true);
            workToGroup.getLabel().setVisible(true);
            workToGroup.getCombo().setVisible(true);
            saveOperaFormat.getLabel().setVisible(true);
            saveOperaFormat.getCombo().setVisible(true);
        }
        else
        {
            isAlwaysUseArtistType.setVisible(false);
            movementToTitle.getLabel().setVisible(false);
            movementToTitle.getCombo().setVisible(false);
            workToGroup.getLabel().setVisible(false);
            workToGroup.getCombo().setVisible(false);
            saveOperaFormat.getLabel().setVisible(false);
            saveOperaFormat.getCombo().setVisible(false);
        }
    }

    /**
     * Reset controls
     */
    @Override
    public void reset()
    {
        // Reset loads the default values into the controls only; nothing reaches preferences until
        // saveChanges runs, so cancelling after a reset leaves stored settings unchanged.
        identifyClassical.setSelectedIndex(UserPreferences.getInstance().getDefaultIdentifyClassical());
        // If this changes the checkbox state, the item listener fires and updates the enabled
        // state of the dependent controls to match.
        isApplyClassical.setSelected(UserPreferences.getInstance().isDefaultApplyClassical());
        movementToTitle.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultMovementToTitle());
        workToGroup.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultWorkToGroup());
        saveOperaFormat.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultSaveOperaWork());
        isAddComposerToAlbumTitle.setSelected(UserPreferences.getInstance().isDefaultClassicalAddComposerToAlbumTitle());
        isAddComposerToWork.setSelected(UserPreferences.getInstance().isDefaultClassicalAddComposerToMinimWork());
        isAddComposerToGroup .setSelected(UserPreferences.getInstance().isDefaultClassicalAddComposerToMinimGroup());
        isRemoveComposerFromAlbumArtist.setSelected(UserPreferences.getInstance().isDefaultRemoveClassicalAlbumArtist());
        isAlwaysUseArtistType.setSelected(UserPreferences.getInstance().isDefaultAlwaysUseArtistType());
        trackArtist.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultClassicalTrackArtist());

        // The existing builder is cleared and refilled instead of replaced, so the field keeps one
        // instance and later edit dialogs work on the same object.
        neverModifyRaw.setLength(0);
        neverModifyRaw.append(UserPreferences.getInstance().getDefaultClassicalFieldsNeverModify());
        // The label is rebuilt by hand because it does not follow changes to the builder.
        neverModifyFields.setText(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(neverModifyRaw.toString()));

        modifyIfEmptyRaw.setLength(0);
        modifyIfEmptyRaw.append(UserPreferences.getInstance().getDefaultClassicalFieldsModifyIfEmpty());
        modifyIfEmptyFields.setText(SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(modifyIfEmptyRaw.toString()));
    }

    /**
     * Save any changes made to fields so that will be preserved between sessions
     *
     */
    @Override
    public boolean saveChanges()
    {
        // Each control is written back as it stands, with combos stored by index, so a combo's
        // item order must stay in line with how those indices are read elsewhere.
        UserPreferences up = UserPreferences.getInstance();
        up.setIdentifyClassical(identifyClassical.getSelectedIndex());
        up.setApplyClassical(isApplyClassical.isSelected());
        up.setClassicalAddComposerToAlbumTitle(isAddComposerToAlbumTitle.isSelected());
        up.setRemoveClassicalAlbumArtist(isRemoveComposerFromAlbumArtist.isSelected());
        up.setClassicalAddComposerToMinimWork(isAddComposerToWork.isSelected());
        up.setClassicalAddComposerToMinimGroup(isAddComposerToGroup.isSelected());
        up.setAlwaysUseArtistType(isAlwaysUseArtistType.isSelected());
        up.setMovementToTitle(movementToTitle.getCombo().getSelectedIndex());
        up.setWorkToGroup(workToGroup.getCombo().getSelectedIndex());
        up.setSaveOperaWork(saveOperaFormat.getCombo().getSelectedIndex());
        up.setClassicalTrackArtist(trackArtist.getCombo().getSelectedIndex());
        // The raw builder text is stored, not the HTML shown in the label.
        up.setClassicalFieldsNeverModify(neverModifyRaw.toString());
        up.setClassicalFieldsModifyIfEmpty(modifyIfEmptyRaw.toString());
        // No check is made on the values, so this method always reports success.
        return true;
    }

    /**
     * Opens the field-list editor for the never-modify list and then refreshes its label from the
     * shared builder.
     */
    class NeverModifyButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // The builder itself is handed to the dialog, so any change the dialog makes is
            // visible here without a return value.
            EditFieldListDialog editMask = new EditFieldListDialog(sfsd, neverModifyRaw,InfoMessage.MSG_NEVER_MODIFY.getMsg(),InfoMessage.MSG_CLASSICAL_NEVER_MODIFY_TOOLTIP.getMsg(),true);
            editMask.setVisible(true);
            // The label is rebuilt from the builder right after setVisible returns, so it shows
            // whatever the builder holds at that moment.
            neverModifyFields.setText((SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(neverModifyRaw.toString())));
        }
    }

    /**
     * Same flow as NeverModifyButtonListener, acting on the modify-if-empty builder and label.
     */
    class ModifyIfEmptyButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            EditFieldListDialog editMask = new EditFieldListDialog(sfsd, modifyIfEmptyRaw,InfoMessage.MSG_MODIFY_IF_EMPTY.getMsg(),InfoMessage.MSG_CLASSICAL_MODIFY_IF_EMPTY_TOOLTIP.getMsg(),true);
            editMask.setVisible(true);
            modifyIfEmptyFields.setText((SongFieldName.convertUserPreferenceToCommaSeperatedWrappedHtml(modifyIfEmptyRaw.toString())));
        }
    }

    /**
     * Listener that disables/enables additional classical controls when user enables/disables apply classical field.
     */
    class OtherClassicalFieldsEnabler implements ItemListener
    {
        /**
         * The event is never read and the state comes straight from isApplyClassical, which is why
         * the constructor can call this with null.
         */
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            // Both branches set the same group of controls, labels included, so that the labels
            // grey out along with their combos, buttons and field lists; the identify combo and
            // its label are left as they are.
            if (isApplyClassical.isSelected())
            {
                isAddComposerToAlbumTitle.setEnabled(true);
                isAddComposerToWork.setEnabled(true);
                isAddComposerToGroup.setEnabled(true);
                isAlwaysUseArtistType.setEnabled(true);
                movementToTitle.getCombo().setEnabled(true);
                isRemoveComposerFromAlbumArtist.setEnabled(true);
                trackArtist.getCombo().setEnabled(true);
                neverModifyButton.setEnabled(true);
                modifyIfEmptyButton.setEnabled(true);
                neverModifyFields.setEnabled(true);
                modifyIfEmptyFields.setEnabled(true);
                workToGroup.getCombo().setEnabled(true);
                saveOperaFormat.getCombo().setEnabled(true);
                modifyIfEmptyLabel.setEnabled(true);
                neverModifyLabel.setEnabled(true);
                movementToTitle.getLabel().setEnabled(true);
                workToGroup.getLabel().setEnabled(true);
                saveOperaFormat.getLabel().setEnabled(true);
                trackArtist.getLabel().setEnabled(true);
            }
            else
            {
                isAddComposerToAlbumTitle.setEnabled(false);
                isAddComposerToWork.setEnabled(false);
                isAddComposerToGroup.setEnabled(false);
                isAlwaysUseArtistType.setEnabled(false);
                movementToTitle.getCombo().setEnabled(false);
                isRemoveComposerFromAlbumArtist.setEnabled(false);
                trackArtist.getCombo().setEnabled(false);
                neverModifyButton.setEnabled(false);
                modifyIfEmptyButton.setEnabled(false);
                neverModifyFields.setEnabled(false);
                modifyIfEmptyFields.setEnabled(false);
                workToGroup.getCombo().setEnabled(false);
                saveOperaFormat.getCombo().setEnabled(false);
                modifyIfEmptyLabel.setEnabled(false);
                neverModifyLabel.setEnabled(false);
                movementToTitle.getLabel().setEnabled(false);
                workToGroup.getLabel().setEnabled(false);
                saveOperaFormat.getLabel().setEnabled(false);
                trackArtist.getLabel().setEnabled(false);
            }
        }
    }
}
