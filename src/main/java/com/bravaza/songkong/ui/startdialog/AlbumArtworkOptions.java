/*
 * Builds a preferences panel for cover art, seeded from UserPreferences: minimum and maximum image
 * sizes, and for each of the front and back covers a find checkbox, an embed-mode combo, a
 * save-to-filesystem combo and a filename field. Inner listener classes keep dependent controls
 * enabled or disabled: each checkbox listener switches its whole cover group, and each to-file
 * combo listener switches only that cover's filename field. The constructor calls these listeners
 * once by hand, because they react only to later changes. reset loads default values into the
 * controls, and saveChanges validates the fields and writes them back to UserPreferences.
 */
package com.bravaza.songkong.ui.startdialog;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceCoverArtFieldOptions;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * The front and back controls mirror each other. A control added to one side needs matching lines
 * in the constructor, in both layout methods, in reset, in saveChanges and in that side's enabler.
 */
public class AlbumArtworkOptions extends OptionsPanel
{
    private JLabel maxImageSizeLabel;

    private JTextField maxImageSize;

    private JLabel minImageSizeLabel;

    private JTextField minImageSize;

    private JCheckBox isSaveFrontCover;

    private JLabel savedFrontCoverFilenameLabel;

    private JTextField savedFrontCoverFilename;

    /**
     * Each ButtonGroupRow gives a label and a combo. The stored preference is loaded as the
     * combo's selected index and read back through getCurrentValue.
     */
    private ButtonGroupRow saveFrontCoverEmbed;

    private ButtonGroupRow saveFrontCoverToFile;

    private JCheckBox isSaveBackCover;

    private JLabel savedBackCoverFilenameLabel;

    private JTextField savedBackCoverFilename;

    private ButtonGroupRow saveBackCoverEmbed;

    private ButtonGroupRow saveBackCoverToFile;

    private StartFixSongsDialog sfsd;

    /**
     * Builds the controls in display order, then the layouts, and passes the finished inner panel
     * to wrapContentsPanel. Each cover block creates all its controls before any listener that
     * touches them is called.
     */
    public AlbumArtworkOptions(StartFixSongsDialog sfsd)
    {
        this.sfsd = sfsd;
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        //Max Image Size
        maxImageSizeLabel = new SongKongLabel(TextLabel.ARTWORK_MAX_IMAGE_SIZE_LABEL.getMsg());
        maxImageSizeLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.ARTWORK_MAX_IMAGE_SIZE_TOOLTIP.getMsg()));
        // The 5-column width only sizes the field and does not limit what can be typed, so
        // saveChanges checks the text.
        maxImageSize = new JTextField(String.valueOf(UserPreferences.getInstance().getMaxImageSize()), 5);

        //Minimum Image Size
        minImageSizeLabel = new SongKongLabel(TextLabel.ARTWORK_MIN_IMAGE_SIZE_LABEL.getMsg());
        minImageSizeLabel.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.ARTWORK_MIN_IMAGE_SIZE_TOOLTIP.getMsg()));
        minImageSize = new JTextField(String.valueOf(UserPreferences.getInstance().getMinImageSize()), 5);

        //Front Coverart
        isSaveFrontCover = userOptionCheckbox(UserOption.IS_FIND_FRONT_COVER_ART, UserPreferences.getInstance().isFindFrontCoverart());
        // This toggles all front cover rows together with the checkbox. It only reacts to later
        // state changes, so the initial disabled state is applied once the rows exist.
        isSaveFrontCover.addItemListener(new FrontCoverArtFieldsEnabler());

        //Save Front Embedded
        saveFrontCoverEmbed = new EmbedArtworkButtonGroupRow(TextLabel.ARTWORK_SAVE_EMBEDDED.getMsg(), UserPreferences.getInstance().getEmbedArtwork());
        saveFrontCoverEmbed.label.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.ARTWORK_SAVE_EMBEDDED_TOOLTIP.getMsg()));

        //Save Front Filesystem
        saveFrontCoverToFile = new ArtworkSavetoFsButtonGroupRow(TextLabel.MENU_SAVE_ARTWORK_TO_FILE.getMsg(), UserPreferences.getInstance().getFsArtwork());
        saveFrontCoverToFile.label.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.MENU_SAVE_ARTWORK_TO_FILE_TOOLTIP.getMsg()));

        //Save Front filename
        savedFrontCoverFilenameLabel = new SongKongLabel(InfoMessage.MSG_SAVED_ARTWORK_FILENAME.getMsg());
        savedFrontCoverFilenameLabel.setToolTipText(InfoMessage.MSG_ARTWORK_FILENAME_TOOLTIP.getMsg());
        savedFrontCoverFilename = new JTextField(30);
        savedFrontCoverFilename.setText(UserPreferences.getInstance().getSaveArtworkFilename());

        // The to-file listener never reads its event, so calling it with null sets the filename
        // field from the initial combo selection before the listener is registered for later
        // changes.
        ActionListener frontFsListener =  new EnableFrontAdditionalFieldsDependingOnIfSavingArtworkToFilesystem();
        frontFsListener.actionPerformed(null);
        saveFrontCoverToFile.getCombo().addActionListener(frontFsListener);
        // This runs after the to-file listener so that, with the checkbox cleared, the enabler's
        // disable comes last. In the opposite order, a combo value other than NO would leave the
        // filename field enabled under a cleared checkbox.
        if (!isSaveFrontCover.isSelected())
        {
            new FrontCoverArtFieldsEnabler().itemStateChanged(null);
        }

        //Back Coverart
        isSaveBackCover = userOptionCheckbox(UserOption.IS_FIND_BACK_COVER_ART, UserPreferences.getInstance().isFindBackCoverart());
        // As on the front side, the enabler reacts only to later checkbox changes.
        isSaveBackCover.addItemListener(new BackCoverArtFieldsEnabler());

        //Save Back Embedded
        saveBackCoverEmbed = new EmbedArtworkButtonGroupRow(TextLabel.ARTWORK_SAVE_EMBEDDED_BACK.getMsg(), UserPreferences.getInstance().getEmbedBackCover());
        saveBackCoverEmbed.label.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.ARTWORK_SAVE_EMBEDDED_TOOLTIP.getMsg()));

        //Save Back Filesystem
        saveBackCoverToFile = new ArtworkSavetoFsButtonGroupRow(TextLabel.MENU_SAVE_BACK_ARTWORK_TO_FILE.getMsg(), UserPreferences.getInstance().getFsBackCover());
        saveBackCoverToFile.label.setToolTipText(MultiLineTooltips.splitToolTip(TextLabel.MENU_SAVE_ARTWORK_TO_FILE_TOOLTIP.getMsg()));

        //Save Back filename
        savedBackCoverFilenameLabel = new SongKongLabel(InfoMessage.MSG_SAVE_BACK_ARTWORK_FILENAME.getMsg());
        savedBackCoverFilenameLabel.setToolTipText(InfoMessage.MSG_ARTWORK_FILENAME_TOOLTIP.getMsg());
        savedBackCoverFilename = new JTextField(30);
        savedBackCoverFilename.setText(UserPreferences.getInstance().getSaveBackCoverFilename());

        ActionListener backFsListener =  new EnableBackAdditionalFieldsDependingOnIfSavingArtworkToFilesystem();
        backFsListener.actionPerformed(null);
        saveBackCoverToFile.getCombo().addActionListener(backFsListener);
        // Same order as for the front cover: the combo sets the filename state first, then a
        // cleared checkbox disables the whole back group.
        if (!isSaveBackCover.isSelected())
        {
            new BackCoverArtFieldsEnabler().itemStateChanged(null);
        }

        //Setup layout
        configureHorizontal(layout);
        configureVertical(layout);

        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Lays out two columns. The left column stacks the size labels and checkboxes above an
     * indented sub-column of the embed, to-file and filename labels, and the right column holds
     * every input field. GroupLayout needs each component in both a horizontal and a vertical
     * group, otherwise layout throws IllegalStateException, so a new control must also be added in
     * configureVertical.
     */
    private void configureHorizontal(GroupLayout layout)
    {
        /**
         * Horizontal
         */
        GroupLayout.SequentialGroup horizontal = layout.createSequentialGroup();

        //Components
        GroupLayout.SequentialGroup columnSeq = layout.createSequentialGroup();
        // indentSeq starts the per-cover labels 30 pixels right of the checkboxes.
        GroupLayout.SequentialGroup indentSeq = layout.createSequentialGroup();
        GroupLayout.ParallelGroup labelsGroup = layout.createParallelGroup();

        GroupLayout.ParallelGroup fieldsGroup = layout.createParallelGroup();

        GroupLayout.ParallelGroup buttonLabelsGroup = layout.createParallelGroup();
        GroupLayout.ParallelGroup buttonFieldsGroup = layout.createParallelGroup();

        GroupLayout.ParallelGroup leftColumn = layout.createParallelGroup();


                //Left Column
                labelsGroup.addComponent(minImageSizeLabel)
                        .addComponent(maxImageSizeLabel)
                        .addComponent(isSaveFrontCover)

                        .addComponent(isSaveBackCover);

                buttonLabelsGroup.addComponent(saveFrontCoverEmbed.label)
                         .addComponent(saveFrontCoverToFile.label)
                         .addComponent(savedFrontCoverFilenameLabel)
                         .addComponent(saveBackCoverEmbed.label)
                         .addComponent(saveBackCoverToFile.label)
                         .addComponent(savedBackCoverFilenameLabel);

                // Using PREFERRED_SIZE as minimum, preferred and maximum fixes each field's width,
                // so fields do not stretch when the panel widens.
                fieldsGroup.addComponent(minImageSize, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(maxImageSize, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(saveFrontCoverEmbed.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(saveFrontCoverToFile.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(savedFrontCoverFilename, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                         .addComponent(saveBackCoverEmbed.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                         .addComponent(saveBackCoverToFile.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                         .addComponent(savedBackCoverFilename, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);


        indentSeq.addGap(30).addGroup(buttonLabelsGroup);

        leftColumn.addGroup(labelsGroup).addGroup(indentSeq);

        // leftColumn is parallel, so its width is the larger of the widest top-level label and 30
        // plus the widest indented label. The fields column starts a RELATED gap after that width.
        columnSeq.addGroup(leftColumn).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(fieldsGroup);

        //Panel
        horizontal.addContainerGap().addGroup(columnSeq).addContainerGap();

        layout.setHorizontalGroup(horizontal);
    }

    /**
     * Builds one row per label and field pair, or per checkbox. Each row uses
     * createBaselineGroup(true, true), which makes it resizable and anchors the shared text
     * baseline to the top.
     */
    private void configureVertical(GroupLayout layout)
    {
        /**
         * Vertical
         */
        GroupLayout.ParallelGroup minRow = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup maxRow = layout.createBaselineGroup(true, true);

        GroupLayout.ParallelGroup frontCheckRow = layout.createBaselineGroup(true,true);
        GroupLayout.ParallelGroup frontEmbedRow = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup frontFsRow = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup frontFilenameRow = layout.createBaselineGroup(true, true);

        GroupLayout.ParallelGroup backCheckRow = layout.createBaselineGroup(true,true);
        GroupLayout.ParallelGroup backEmbedRow = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup backFsRow = layout.createBaselineGroup(true, true);
        GroupLayout.ParallelGroup backFilenameRow = layout.createBaselineGroup(true, true);

        GroupLayout.SequentialGroup verticalSeq = layout.createSequentialGroup();

        verticalSeq.addContainerGap();

        //Rows

        minRow.addComponent(minImageSizeLabel)
                .addComponent(minImageSize, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        maxRow.addComponent(maxImageSizeLabel)
                .addComponent(maxImageSize, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        frontCheckRow.addComponent(isSaveFrontCover);
        frontEmbedRow.addComponent(saveFrontCoverEmbed.label).addComponent(saveFrontCoverEmbed.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        frontFsRow.addComponent(saveFrontCoverToFile.label).addComponent(saveFrontCoverToFile.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        frontFilenameRow.addComponent(savedFrontCoverFilenameLabel).addComponent(savedFrontCoverFilename, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        backCheckRow.addComponent(isSaveBackCover);
        backEmbedRow.addComponent(saveBackCoverEmbed.label).addComponent(saveBackCoverEmbed.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        backFsRow.addComponent(saveBackCoverToFile.label).addComponent(saveBackCoverToFile.getCombo(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        backFilenameRow.addComponent(savedBackCoverFilenameLabel).addComponent(savedBackCoverFilename, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        // This chain alone sets the top-to-bottom order. Moving a row means moving its addGroup
        // call here, because the horizontal groups only set columns.
        verticalSeq.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(minRow)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(maxRow)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(frontCheckRow)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(frontEmbedRow)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(frontFsRow)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(frontFilenameRow)

                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(backCheckRow)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(backEmbedRow)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(backFsRow)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(backFilenameRow)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);

        //Panel
        verticalSeq.addContainerGap();

        layout.setVerticalGroup(verticalSeq);
    }

    @Override
    public void showAdvanced(JButton button)
    {

    }

    /**
     * Only updates the controls. Nothing reaches UserPreferences until saveChanges succeeds.
     */
    @Override
    public void reset()
    {
        maxImageSize.setText(String.valueOf(UserPreferences.getInstance().getDefaultMaxImageSize()));
        minImageSize.setText(String.valueOf(UserPreferences.getInstance().getDefaultMinImageSize()));

        // setSelected fires the checkbox's item listener only when the state changes, and the
        // enabler then switches the whole front group.
        isSaveFrontCover.setSelected(UserPreferences.getInstance().isDefaultFindFrontCoverart());
        // The default is used directly as an index: -1 clears the selection, and below -1 or at
        // least the item count throws IllegalArgumentException.
        saveFrontCoverEmbed.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultEmbedArtwork());
        // setSelectedIndex also fires the combo's action listener. That leaves the front filename
        // field's final enabled state to the to-file selection, applied after the checkbox change
        // above.
        saveFrontCoverToFile.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultFsArtwork());
        savedFrontCoverFilename.setText(UserPreferences.getInstance().getDefaultSaveArtworkFilename());

        isSaveBackCover.setSelected(UserPreferences.getInstance().isDefaultFindBackCoverart());
        saveBackCoverEmbed.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultEmbedBackCover());
        saveBackCoverToFile.getCombo().setSelectedIndex(UserPreferences.getInstance().getDefaultFsBackCover());
        savedBackCoverFilename.setText(UserPreferences.getInstance().getDefaultSaveBackCoverFilename());

    }

    /**
     * Shows a message and returns false at the first blank field among max size, min size and
     * front filename, before anything is stored. Size text that is not a whole number is
     * rejected with the matching size message, also before anything is stored.
     */
    @Override
    public boolean saveChanges()
    {
        // isNullOrEmpty catches only empty text. Text such as "  " passes here, then fails
        // Integer.valueOf below and gets the same size message.
        if (Strings.isNullOrEmpty(maxImageSize.getText()))
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MAX_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }

        else if (Strings.isNullOrEmpty(minImageSize.getText()))
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MIN_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }
        else if (Strings.isNullOrEmpty(savedFrontCoverFilename.getText().trim()))
        {
            // Reached when the front name is empty after trimming. This check runs whatever the
            // front checkbox and to-file combo show.
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_SAVE_COVERART_NAME_BLANK.getMsg());
            return false;
        }

        Integer maxSize;
        Integer minSize;
        try
        {
            // Integer.valueOf does not trim, so " 500" or "500px" throws NumberFormatException and
            // shows the max size message. Values outside the int range fail the same way.
            maxSize = Integer.valueOf(maxImageSize.getText());
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MAX_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }
        try
        {
            minSize = Integer.valueOf(minImageSize.getText());
        }
        catch (NumberFormatException nfe)
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MIN_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }
        // The sizes are written only after both parse, so an invalid min also leaves the stored
        // max unchanged.
        UserPreferences.getInstance().setMaxImageSize(maxSize);
        UserPreferences.getInstance().setMinImageSize(minSize);

        UserPreferences.getInstance().setFindFrontCoverart(isSaveFrontCover.isSelected());
        // With the checkbox cleared, only the find flag is written. The stored embed mode, to-file
        // mode and filename keep their earlier values, and those are what the controls show the
        // next time the panel is built.
        if (isSaveFrontCover.isSelected())
        {
            UserPreferences.getInstance().setEmbedArtwork(saveFrontCoverEmbed.getCurrentValue());
            UserPreferences.getInstance().setFsArtwork(saveFrontCoverToFile.getCurrentValue());
            // The filename is stored trimmed. A whitespace-only name is rejected by the blank
            // check above.
            UserPreferences.getInstance().setSaveArtworkFilename(savedFrontCoverFilename.getText().trim());
        }

        UserPreferences.getInstance().setFindBackCoverart(isSaveBackCover.isSelected());
        // Same rule for the back cover: its sub-options are written only while its checkbox is
        // selected.
        if (isSaveBackCover.isSelected())
        {
            UserPreferences.getInstance().setEmbedBackCover(saveBackCoverEmbed.getCurrentValue());
            UserPreferences.getInstance().setFsBackCover(saveBackCoverToFile.getCurrentValue());
            UserPreferences.getInstance().setSaveBackCoverFilename(savedBackCoverFilename.getText().trim());
        }
        return true;
    }

    /**
     * Enables the front filename field for any to-file selection except the index equal to NO's
     * ordinal. The event is never read, which lets the constructor pass null.
     */
    class EnableFrontAdditionalFieldsDependingOnIfSavingArtworkToFilesystem implements ActionListener
    {
        public EnableFrontAdditionalFieldsDependingOnIfSavingArtworkToFilesystem()
        {
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            if(saveFrontCoverToFile.getCombo().getSelectedIndex() != SaveArtworkToFilesystemOptions.NO.ordinal())
            {
                savedFrontCoverFilename.setEnabled(true);
            }
            else
            {
                savedFrontCoverFilename.setEnabled(false);
            }
        }
    }

    /**
     * Back-cover counterpart of the listener above, tied to saveBackCoverToFile and
     * savedBackCoverFilename.
     */
    class EnableBackAdditionalFieldsDependingOnIfSavingArtworkToFilesystem implements ActionListener
    {
        public EnableBackAdditionalFieldsDependingOnIfSavingArtworkToFilesystem()
        {
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            if(saveBackCoverToFile.getCombo().getSelectedIndex() != SaveArtworkToFilesystemOptions.NO.ordinal())
            {
                savedBackCoverFilename.setEnabled(true);
            }
            else
            {
                savedBackCoverFilename.setEnabled(false);
            }
        }
    }

    /**
     * Combo of three embed headings in the order always, better quality, if empty, with the stored
     * value used directly as the selected index.
     */
    class EmbedArtworkButtonGroupRow extends ButtonGroupRow
    {
        String headerBetter = TextLabel.MATCH_BETTER_QUALITY_LABEL.getMsg();

        public EmbedArtworkButtonGroupRow(String labelText, Integer currentValue)
        {
            // An index above 2 would be past the third item, so it falls back to IF_EMPTY's
            // ordinal: a stored 5 selects that index. The comparison unboxes currentValue, so null
            // throws NullPointerException, and a value below -1 reaches setSelectedIndex and
            // throws IllegalArgumentException.
            if(currentValue > 2)
            {
                currentValue = ReplaceCoverArtFieldOptions.IF_EMPTY.ordinal();
            }

            label = new SongKongLabel(labelText, false);
            combo = new JComboBox();
            combo.addItem(headerAlways);
            combo.addItem(headerBetter);
            combo.addItem(headerIfEmpty);
            combo.setSelectedIndex(currentValue);
        }
    }

    class ArtworkSavetoFsButtonGroupRow extends ButtonGroupRow
    {
        public ArtworkSavetoFsButtonGroupRow(String labelText, Integer currentValue)
        {
            label = new SongKongLabel(labelText, false);
            combo = new JComboBox();
            // The to-file listeners compare the selected index with NO.ordinal(), so this add
            // order has to keep NO at that index.
            combo.addItem(SaveArtworkToFilesystemOptions.NO.getName());
            combo.addItem(SaveArtworkToFilesystemOptions.YES_OVERWRITE.getName());
            combo.addItem(SaveArtworkToFilesystemOptions.YES_NO_OVERWRITE.getName());
            // currentValue is used as given: 3 or more, or below -1, throws
            // IllegalArgumentException.
            combo.setSelectedIndex(currentValue);
        }
    }

    /**
     * Switches all six front controls with the checkbox: both combos, their labels, and the
     * filename field with its label. Selecting the box enables the filename field whatever the
     * to-file combo shows, and the NO-based state is only applied again when that combo next
     * fires.
     */
    class FrontCoverArtFieldsEnabler implements ItemListener
    {
        public FrontCoverArtFieldsEnabler()
        {
        }
        @Override
        public void itemStateChanged(ItemEvent e)
        {

            // Reads the checkbox rather than the event, which is why the null event passed from
            // the constructor works.
            if (isSaveFrontCover.isSelected() == true)
            {
                savedFrontCoverFilename.setEnabled(true);
                savedFrontCoverFilenameLabel.setEnabled(true);
                saveFrontCoverEmbed.getCombo().setEnabled(true);
                saveFrontCoverToFile.getCombo().setEnabled(true);
                saveFrontCoverEmbed.label.setEnabled(true);
                saveFrontCoverToFile.label.setEnabled(true);
            }
            else
            {
                savedFrontCoverFilename.setEnabled(false);
                savedFrontCoverFilenameLabel.setEnabled(false);
                saveFrontCoverEmbed.getCombo().setEnabled(false);
                saveFrontCoverToFile.getCombo().setEnabled(false);
                saveFrontCoverEmbed.label.setEnabled(false);
                saveFrontCoverToFile.label.setEnabled(false);
            }
        }
    }

    /**
     * Back-cover counterpart of the enabler above, switching the same six controls for the back
     * cover.
     */
    class BackCoverArtFieldsEnabler implements ItemListener
    {
        public BackCoverArtFieldsEnabler()
        {
        }
        @Override
        public void itemStateChanged(ItemEvent e)
        {

            if (isSaveBackCover.isSelected() == true)
            {
                savedBackCoverFilename.setEnabled(true);
                savedBackCoverFilenameLabel.setEnabled(true);
                saveBackCoverEmbed.getCombo().setEnabled(true);
                saveBackCoverToFile.getCombo().setEnabled(true);
                saveBackCoverEmbed.label.setEnabled(true);
                saveBackCoverToFile.label.setEnabled(true);
            }
            else
            {
                savedBackCoverFilename.setEnabled(false);
                savedBackCoverFilenameLabel.setEnabled(false);
                saveBackCoverEmbed.getCombo().setEnabled(false);
                saveBackCoverToFile.getCombo().setEnabled(false);
                saveBackCoverEmbed.label.setEnabled(false);
                saveBackCoverToFile.label.setEnabled(false);
            }
        }
    }

}
