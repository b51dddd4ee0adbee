/*
 * Builds the Swing panel for Bandcamp album artwork settings: the largest and smallest image size,
 * whether to find front cover art, how to embed it, whether to save it to the filesystem and the
 * filename to save it under. The constructor creates the option widgets and wires two listeners
 * that enable or disable the dependent fields. It then registers the widgets for accessibility and
 * help, sets the horizontal and vertical GroupLayout groups, and wraps the inner panel.
 * saveChanges checks the three text fields, shows a message and returns false at the first blank
 * one, and otherwise writes the values to user preferences.
 */
package com.bravaza.songkong.ui.startdialog.bandcamp;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.IntTextFieldAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.IntegerUserPreference;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Album Artwork options for Bandcamp
 */
public class BandcampAlbumArtworkOptions extends OptionsPanel
{
    /**
     * Five-column text fields for the size limits; saveChanges passes their raw text to the
     * MAX_IMAGE_SIZE and MIN_IMAGE_SIZE preferences.
     */
    private IntTextFieldAndHelp maxImageSize;
    private IntTextFieldAndHelp minImageSize;
    private CheckboxAndHelp isSaveFrontCover;
    /**
     * Enabled only while the front cover checkbox is selected and the save-to-file combo is not on
     * NO.
     */
    private TextFieldAndHelp savedFrontCoverFilename;
    private ComboAndHelp saveFrontCoverEmbed;
    private ComboAndHelp saveFrontCoverToFile;
    private SizeConstrainedDialog sfsd;

    public BandcampAlbumArtworkOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        this.sfsd = sfsd;
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        //Make fields
        maxImageSize = new IntTextFieldAndHelp(5,UserOption.ARTWORK_MAX_SIZE);
        minImageSize = new IntTextFieldAndHelp(5,UserOption.ARTWORK_MIN_SIZE);
        isSaveFrontCover = new CheckboxAndHelp(UserOption.IS_FIND_FRONT_COVER_ART);
        saveFrontCoverEmbed = new ComboAndHelp(UserOption.COMBO_SAVE_ARTWORK_EMBED, false);
        saveFrontCoverToFile = new ComboAndHelp(UserOption.COMBO_SAVE_ARTWORK_FS, false);
        savedFrontCoverFilename = new TextFieldAndHelp(30,UserOption.SAVE_ARTWORK_FILENAME);

        //Enable/disable additional fields depending on whether check box selected or not
        ItemListener il = new FrontCoverArtFieldsEnabler();
        // Calling the listener once with a null event sets the starting enabled state from the
        // checkbox's current value, before the user changes anything. The listener never reads its
        // event, so null does no harm.
        il.itemStateChanged(null);
        isSaveFrontCover.getCheckbox().addItemListener(il);

        //Enable/disable additional fields depending on how save the images
        ActionListener al = new EnableFrontAdditionalFieldsDependingOnIfSavingArtworkToFilesystem();
        // Primes the filename field's state from the combo's current selection in the same way,
        // before the listener is attached.
        al.actionPerformed(null);
        saveFrontCoverToFile.getCombo().addActionListener(al);

        //Accessible Components
        addOptionComponents(maxImageSize, minImageSize, isSaveFrontCover, saveFrontCoverEmbed, saveFrontCoverToFile, savedFrontCoverFilename);

        //Help Components
        addElementToHelp(maxImageSize);
        addElementToHelp(minImageSize);
        addElementToHelp(isSaveFrontCover);
        addElementToHelp(saveFrontCoverEmbed);
        addElementToHelp(saveFrontCoverToFile);
        addElementToHelp(savedFrontCoverFilename);

        // GroupLayout expects each component in both a horizontal and a vertical group, so both
        // passes run before the panel is wrapped.
        this.addHorizontal(layout);
        this.addVertical(layout);
        super.wrapContentsPanel(innerPanel);

    }

    private void addHorizontal(GroupLayout layout)
    {
        // All column groups go into one parallel group, so they share the panel's width. The help
        // groups list their widgets in the same order as the rows.
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        hpMaster.addGroup(addHorizontalCheckbox(layout, isSaveFrontCover));
        hpMaster.addGroup(this.addHorizontalFieldAndLabel(layout, maxImageSize, minImageSize));
        hpMaster.addGroup(this.addHorizontalFieldAndLabel(layout, saveFrontCoverEmbed, saveFrontCoverToFile, savedFrontCoverFilename));
        hpMaster.addGroup(this.addHorizontalHelp(layout,isSaveFrontCover,maxImageSize,minImageSize));
        hpMaster.addGroup(this.addHorizontalHelp(layout,saveFrontCoverEmbed,saveFrontCoverToFile, savedFrontCoverFilename));
        layout.setHorizontalGroup(hpMaster);
    }

    private void addVertical(GroupLayout layout)
    {
        // Rows run top to bottom: checkbox, max size, min size, embed, save to file, filename.
        // Container gaps sit above and below them.
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        vs1.addContainerGap();
        addToMainVertical(layout, vs1, isSaveFrontCover);
        addToMainVertical(layout, vs1, maxImageSize);
        addToMainVertical(layout, vs1, minImageSize);
        addToMainVertical(layout, vs1, saveFrontCoverEmbed);
        addToMainVertical(layout, vs1, saveFrontCoverToFile);
        addToMainVertical(layout, vs1, savedFrontCoverFilename);
        vs1.addContainerGap();

        layout.setVerticalGroup(vs1);
    }

    /**
     * Save Changes to User Options
     */
    @Override
    public boolean saveChanges()
    {
        // The checks stop at the first blank field, so only one message appears. For example, if
        // both sizes are blank, only the max-size message shows and nothing is saved. The filename
        // is required even when the checkbox is off and the field is disabled, because this check
        // never looks at the checkbox.
        if (Strings.isNullOrEmpty(maxImageSize.getTextField().getText()))
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MAX_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }
        else if (Strings.isNullOrEmpty(minImageSize.getTextField().getText()))
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MIN_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }
        else if (Strings.isNullOrEmpty(savedFrontCoverFilename.getTextField().getText()))
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_SAVE_COVERART_NAME_BLANK.getMsg());
            return false;
        }
        IntegerUserPreference.MAX_IMAGE_SIZE.setValue(maxImageSize.getTextField().getText());
        IntegerUserPreference.MIN_IMAGE_SIZE.setValue(minImageSize.getTextField().getText());
        // The find flag is always saved. The embed, filesystem and filename settings are saved
        // only while it is selected, so unchecking the box leaves their previously stored values
        // as they were.
        BooleanUserPreference.IS_FIND_FRONT_COVERART.setValue(isSaveFrontCover.getCheckbox().isSelected());
        if(isSaveFrontCover.getCheckbox().isSelected())
        {
            // Combo choices are stored by selected index, and the listener below compares that
            // same index with SaveArtworkToFilesystemOptions ordinals. The combo's item order
            // therefore has to follow the enum order.
            IntegerUserPreference.EMBED_ARTWORK.setValue(saveFrontCoverEmbed.getCombo().getSelectedIndex());
            IntegerUserPreference.FS_ARTWORK.setValue(saveFrontCoverToFile.getCombo().getSelectedIndex());
            TextUserPreference.SAVE_ARTWORK_FILENAME.setValue(savedFrontCoverFilename.getTextField().getText());
        }

        return true;
    }

    /**
     * Enables the filename text field unless the save-to-file combo's selected index equals the
     * ordinal of SaveArtworkToFilesystemOptions.NO. The event argument is ignored, so the
     * constructor and the checkbox listener can call it directly with null.
     */
    class EnableFrontAdditionalFieldsDependingOnIfSavingArtworkToFilesystem implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            if (saveFrontCoverToFile.getCombo().getSelectedIndex() == SaveArtworkToFilesystemOptions.NO.ordinal())
            {
                savedFrontCoverFilename.getTextField().setEnabled(false);
            }
            else
            {
                savedFrontCoverFilename.getTextField().setEnabled(true);
            }
        }

    }

    /**
     * Turns the embed, save-to-file and filename widgets on or off together with the front cover
     * checkbox.
     */
    class FrontCoverArtFieldsEnabler implements ItemListener
    {
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            if (isSaveFrontCover.getCheckbox().isSelected())
            {
                savedFrontCoverFilename.enable();
                saveFrontCoverEmbed.enable();
                saveFrontCoverToFile.enable();
                savedFrontCoverFilename.enable();
                saveFrontCoverEmbed.enable();
                saveFrontCoverToFile.enable();
                // The blanket enable above also turns on the filename field. This re-check
                // disables it again when the save-to-file combo is on NO.
                new EnableFrontAdditionalFieldsDependingOnIfSavingArtworkToFilesystem().actionPerformed(null);
            }
            else
            {
                savedFrontCoverFilename.disable();
                saveFrontCoverEmbed.disable();
                saveFrontCoverToFile.disable();
                savedFrontCoverFilename.disable();
                saveFrontCoverEmbed.disable();
                saveFrontCoverToFile.disable();
            }
        }
    }


    @Override
    public String getInfoHelpUrl()
    {
        // Returns the help link for the Bandcamp album artwork page.
        return HelpUrls.BANDCAMP_MATCH_ALBUM_ARTWORK.getUrl();
    }
}
