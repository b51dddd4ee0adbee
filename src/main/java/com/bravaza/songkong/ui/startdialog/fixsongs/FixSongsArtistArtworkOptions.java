/*
 * Builds the Fix Songs panel for artist artwork: a master checkbox, minimum and maximum image
 * sizes, a field selector, a filesystem save combo, a filename, and an optional save folder with a
 * browse button, each bound to a UserOption. The constructor creates the widgets and applies the
 * license rule. It then sets the enabled states through two item listeners, each called once with
 * a null event and then attached to its checkbox, registers the components and their help, and
 * builds a GroupLayout in which the rows below the master checkbox are indented. saveChanges
 * checks the size fields and the folder, creating the folder one level deep if needed, and only
 * then tells every widget to save.
 */
package com.bravaza.songkong.ui.startdialog.fixsongs;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.IntTextFieldAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndButtonAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.TextFieldAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.multiselect.ArtistArtworkMultiFieldSelect;
import com.bravaza.songkong.ui.multiselect.MultiFieldSelect;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.util.Platform;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Locale;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Fix Songs options for artist artwork
 */
public class FixSongsArtistArtworkOptions extends OptionsPanel
{
    /**
     * Master switch; when it is cleared, ArtistArtworkFieldsEnabler disables the other artwork
     * controls.
     */
    private CheckboxAndHelp  isAddArtistArtwork;
    private IntTextFieldAndHelp      artistMinImageSize;
    private IntTextFieldAndHelp artistMaxImageSize;
    private MultiFieldSelect artistArtworkFields;
    private ComboAndHelp             artistArtworkSaveFsCombo;
    private TextFieldAndHelp savedAlbumArtistArtworkFilename;
    private CheckboxAndHelp isSaveArtworkToMinimServerFolder;
    /**
     * Folder path with a browse button; the button opens a directory chooser and writes the chosen
     * path back into this text field.
     */
    private TextFieldAndButtonAndHelp saveArtworkToMinimServerFolder;

    /**
     * Dialog handed in by the caller and passed on to the artwork field selector.
     */
    private SizeConstrainedDialog sfsd;
    
    public FixSongsArtistArtworkOptions(SizeConstrainedDialog sfsd,AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        this.sfsd = sfsd;        

        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

           
        //Create
        isAddArtistArtwork  = new CheckboxAndHelp(UserOption.IS_ADD_ARTIST_ARTWORK);
        artistMaxImageSize  = new IntTextFieldAndHelp(5, UserOption.ARTIST_ARTWORK_MAX_SIZE);
        artistMinImageSize               = new IntTextFieldAndHelp(5, UserOption.ARTIST_ARTWORK_MIN_SIZE);
        // Runs before the listeners are attached and before acfe1 sets the initial states below,
        // so on a standard license the master checkbox is already cleared when the dependent
        // controls are first disabled.
        afterOptionsChanged();
        
        // Gets the parent dialog and the update-button text; its label, display and button are
        // laid out and enabled separately below.
        artistArtworkFields     = new ArtistArtworkMultiFieldSelect(sfsd,UserOption.ARTIST_ARTWORK_TYPE,
                                         TextLabel.UPDATEBUTTON.getMsg());


        artistArtworkSaveFsCombo        = new ComboAndHelp(UserOption.COMBO_SAVE_ARTIST_ARTWORK_FS,false);
        savedAlbumArtistArtworkFilename = new TextFieldAndHelp(30,UserOption.SAVE_ALBUMARTIST_ARTWORK_FILENAME);
        isSaveArtworkToMinimServerFolder = new CheckboxAndHelp(UserOption.IS_SAVE_ALL_ARTIST_ARTWORK);
        saveArtworkToMinimServerFolder =  new TextFieldAndButtonAndHelp(20,UserOption.SAVE_ALL_ARTIST_FOLDER);

        // The listener holds the text field itself, so the chooser reads the current path from it
        // as a starting point and writes the chosen folder back into it.
        saveArtworkToMinimServerFolder.getButton()
                .addActionListener(new ListenForAllArtistArtworkFolderButton(saveArtworkToMinimServerFolder.getTextField()));


        //Attach Listeners
        ArtistArtworkFieldsEnabler acfe1 = new ArtistArtworkFieldsEnabler();
        // The listener ignores its event and reads the checkbox directly, so calling it with null
        // sets the initial enabled state from the stored option before any user click.
        acfe1.itemStateChanged(null);
        isAddArtistArtwork.getCheckbox().addItemListener(acfe1);
        EnableSaveArtworkToMinimServerFolderEnabler eee = new EnableSaveArtworkToMinimServerFolderEnabler();
        // Same null-event call for the save-folder checkbox; it runs after acfe1, so at start-up
        // the folder label, field and button take this checkbox's state.
        eee.itemStateChanged(null);
        isSaveArtworkToMinimServerFolder.getCheckbox().addItemListener(eee);
        
        //Add all
        addOptionComponents(
            isAddArtistArtwork,
            artistMinImageSize,
            artistMaxImageSize,
            artistArtworkFields,
            artistArtworkSaveFsCombo,
            savedAlbumArtistArtworkFilename,
            isSaveArtworkToMinimServerFolder,
            saveArtworkToMinimServerFolder
            );

        
        //Add to help menu
        addElementToHelp(artistMaxImageSize);
        addElementToHelp(artistMinImageSize);
        addElementToHelp(isAddArtistArtwork);
        addElementToHelp(artistArtworkSaveFsCombo);
        addElementToHelp(savedAlbumArtistArtworkFilename);
        addElementToHelp(isSaveArtworkToMinimServerFolder);

        //Arrange Components on Panel
        addHorizontal(layout);
        // GroupLayout needs each added component placed on both axes, so a widget added in
        // addHorizontal must also be placed in addVertical.
        addVertical(layout);

        // Wraps the finished inner panel into the OptionsPanel, after the layout is complete.
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Help update the screen when options changes
     */
    public void afterOptionsChanged()
    {
        // On a standard license the checkbox is forced off and locked; when called after the
        // constructor and the box was ticked, clearing it fires ArtistArtworkFieldsEnabler, which
        // disables the dependent controls too.
        if(LicenseType.isStandard())
        {
            isAddArtistArtwork.getCheckbox().setEnabled(false);
            isAddArtistArtwork.getCheckbox().setSelected(false);
        }
    }

    /**
     * Enables the save folder fields for downloaded artist artwork
     */
    class EnableSaveArtworkToMinimServerFolderEnabler implements ItemListener
    {
        public EnableSaveArtworkToMinimServerFolderEnabler()
        {
        }

        /**
         * Ignores the event and uses only the checkbox state, which is why the constructor can
         * pass null.
         */
        public void itemStateChanged(ItemEvent ee)
        {

            // Label, field and button toggle together; the option's help label is not touched
            // here.
            if(isSaveArtworkToMinimServerFolder.getCheckbox().isSelected())
            {
                saveArtworkToMinimServerFolder.getTextField().setEnabled(true);
                saveArtworkToMinimServerFolder.getLabel().setEnabled(true);
                saveArtworkToMinimServerFolder.getButton().setEnabled(true);
            }
            else
            {
                saveArtworkToMinimServerFolder.getTextField().setEnabled(false);
                saveArtworkToMinimServerFolder.getLabel().setEnabled(false);
                saveArtworkToMinimServerFolder.getButton().setEnabled(false);
            }
        }
    }


    /**
     * Listens for Select Folder Button
     */
    class ListenForAllArtistArtworkFolderButton implements ActionListener
    {

        private JTextField entry = null;

        public ListenForAllArtistArtworkFolderButton(JTextField entry)
        {
            this.entry = entry;
        }

        /**
         * Picks the chooser by platform: the AWT FileDialog on macOS and JFileChooser elsewhere.
         * Both start in the current path when it exists and leave the field unchanged on cancel.
         */
        public final void actionPerformed(ActionEvent ex)
        {

            if(Platform.isOSX())
            {
                // This macOS system property makes the next AWT FileDialog choose folders instead
                // of files; it is global, so it is set back to false once the dialog closes.
                System.setProperty("apple.awt.fileDialogForDirectories", "true");
                FileDialog chooser = new FileDialog(SongKong.mainWindow.frame);
                // An empty or nonexistent path leaves the dialog at its default directory rather
                // than failing.
                if(!entry.getText().isEmpty())
                {
                    File currentlySelectedFolder = new File(entry.getText());
                    if(currentlySelectedFolder.exists())
                    {
                        //Set dir
                        chooser.setDirectory(currentlySelectedFolder.getPath());
                    }
                }
                SizeConstrainedDialog.centreDisplay(chooser);
                // The dialog is modal, so this call blocks until the user picks a folder or
                // cancels.
                chooser.setVisible(true);
                // In folder mode the chosen folder comes back split into its parent and its name,
                // e.g. getDirectory "/Music/" and getFile "Art" join to "/Music/Art"; getFile is
                // null on cancel.
                String fileSelected = chooser.getFile();
                String folderSelected = chooser.getDirectory();
                //No file when the dialog was cancelled
                File folder = fileSelected != null ? new File(folderSelected,fileSelected) : null;
                // Reset so other FileDialogs in the application select files again.
                System.setProperty("apple.awt.fileDialogForDirectories", "false");
                if(folder != null)
                {
                    entry.setText(folder.getPath());
                }
            }
            else
            {
                JFileChooser chooser = new JFileChooser();
                // updateUI refreshes the chooser to the current look and feel, and the next line
                // applies the default locale.
                chooser.updateUI();
                chooser.setLocale(Locale.getDefault());

                // Only directories may be picked, so getSelectedFile below is the folder itself.
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if(!entry.getText().isEmpty())
                {
                    File currentlySelectedFolder = new File(entry.getText());
                    if(currentlySelectedFolder.exists())
                    {
                        //Set dir
                        chooser.setCurrentDirectory(currentlySelectedFolder);
                    }
                }

                int returnVal = chooser.showOpenDialog(SongKong.mainWindow.frame);
                // Any other result, such as cancel or an error, leaves the field as it was.
                if(returnVal == JFileChooser.APPROVE_OPTION)
                {
                    entry.setText(chooser.getSelectedFile().getPath());
                }
            }
        }
    }

    //Special option for artist artwork
	protected void addHorizontal(GroupLayout layout)
	{
		// hpMaster holds the master checkbox and an indented group; hpIndent collects all the
		// other rows so they line up with each other.
		GroupLayout.ParallelGroup hpMaster  = layout.createParallelGroup();
		GroupLayout.ParallelGroup hpIndent  = layout.createParallelGroup();
        hpMaster.addGroup(addHorizontalCheckbox(layout,isAddArtistArtwork));
        hpIndent.addGroup(addHorizontalCheckbox(layout,isSaveArtworkToMinimServerFolder));
        hpIndent.addGroup(addHorizontalFieldAndLabel(layout,artistMinImageSize,
                                                      artistMaxImageSize,
                                                      artistArtworkSaveFsCombo,
                                                      saveArtworkToMinimServerFolder,
                                                      savedAlbumArtistArtworkFilename));
        hpIndent.addGroup(addHorizontalMultiFieldSelect(layout,artistArtworkFields));
        hpIndent.addGroup(addIndentedHorizontal(layout,artistArtworkFields.getFieldsDisplay()));
		hpIndent.addGroup(addHorizontalHelp(layout,isAddArtistArtwork,
				artistMinImageSize,
				artistMaxImageSize,
                artistArtworkSaveFsCombo,
                savedAlbumArtistArtworkFilename,
                isSaveArtworkToMinimServerFolder
				));


        GroupLayout.SequentialGroup hsIndent  = layout.createSequentialGroup();
        // This 30-pixel gap before hpIndent is what indents the dependent options under the master
        // checkbox.
        hsIndent.addGap(30);
		hsIndent.addGroup(hpIndent);
		hpMaster.addGroup(hsIndent);
		layout.setHorizontalGroup(hpMaster);
	}

    //Special option for artist artwork
	protected void addVertical(GroupLayout layout)
	{
		// Rows run top to bottom in the order added here; the maximum size is placed above the
		// minimum.
		GroupLayout.SequentialGroup vs1 	= layout.createSequentialGroup();
		vs1.addContainerGap();
		addToMainVertical(layout,vs1,isAddArtistArtwork);
        addToMainVertical(layout,vs1,artistMaxImageSize);
        addToMainVertical(layout,vs1,artistMinImageSize);
        // The selector's label and button share one row, and its field display takes the next row.
        addToMainVerticalRelated(layout,vs1,artistArtworkFields.getFieldsLabel(),artistArtworkFields.getFieldsButton());
        addToMainVertical(vs1,artistArtworkFields.getFieldsDisplay());        
        addToMainVertical(layout,vs1,artistArtworkSaveFsCombo);
        addToMainVertical(layout,vs1,savedAlbumArtistArtworkFilename);
        addToMainVerticalRelated(layout,vs1,isSaveArtworkToMinimServerFolder.getCheckbox());
        addToMainVertical(layout,vs1,saveArtworkToMinimServerFolder.getLabel(),saveArtworkToMinimServerFolder.getTextField(),saveArtworkToMinimServerFolder.getButton());
        // The save-folder option's help label goes last, under the folder row.
        addToMainVertical(layout,vs1,isSaveArtworkToMinimServerFolder.getHelpLabel());
		vs1.addContainerGap();
		layout.setVerticalGroup(vs1);
	}
	
  //Handles enabling artist artwork Options
  class ArtistArtworkFieldsEnabler implements ItemListener
  {
      public ArtistArtworkFieldsEnabler()
      {            
      }

      public void itemStateChanged(ItemEvent ee)
      {

          // When the box is ticked, the folder field and button are enabled only if the
          // save-folder checkbox is also ticked, so turning the section back on keeps that
          // sub-option's state.
          if(isAddArtistArtwork.getCheckbox().isSelected())
          {
              isAddArtistArtwork.getHelpLabel().setEnabled(true);
              artistMinImageSize.enable();
              artistMaxImageSize.enable();
              artistArtworkFields.getFieldsLabel().setEnabled(true);
              artistArtworkFields.getFieldsDisplay().setEnabled(true);
              artistArtworkFields.getFieldsButton().setEnabled(true);
              artistArtworkSaveFsCombo.enable();
              savedAlbumArtistArtworkFilename.enable();
              isSaveArtworkToMinimServerFolder.enable();
              boolean isSaveFolder = isSaveArtworkToMinimServerFolder.getCheckbox().isSelected();
              saveArtworkToMinimServerFolder.getTextField().setEnabled(isSaveFolder);
              saveArtworkToMinimServerFolder.getButton().setEnabled(isSaveFolder);
          }
          else
          {
              // When the box is cleared, the dependent controls are disabled whatever the
              // save-folder checkbox holds.
              isAddArtistArtwork.getHelpLabel().setEnabled(false);
              artistMinImageSize.disable();
              artistMaxImageSize.disable();
              artistArtworkFields.getFieldsLabel().setEnabled(false);
              artistArtworkFields.getFieldsDisplay().setEnabled(false);
              artistArtworkFields.getFieldsButton().setEnabled(false);
              artistArtworkSaveFsCombo.disable();
              savedAlbumArtistArtworkFilename.disable();
              isSaveArtworkToMinimServerFolder.disable();
              saveArtworkToMinimServerFolder.getTextField().disable();
              saveArtworkToMinimServerFolder.getButton().disable();
          }
      }
  }

    /**
     * Shows a message and returns false at the first failed check, before anything is saved; only
     * when all checks pass are the eight widgets told to save, and true is returned.
     */
    public boolean saveChanges()
    {
        //Image sizes must not be blank
        if(Strings.isNullOrEmpty(artistMaxImageSize.getTextField().getText()))
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MAX_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }            
        // Same blank check for the minimum; the maximum is checked first, so with both blank only
        // the maximum message appears.
        if(Strings.isNullOrEmpty(artistMinImageSize.getTextField().getText()))
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_MIN_ARTWORK_SIZE_BLANK.getMsg());
            return false;
        }


        //Check artist artwork save folder exists
        if(isSaveArtworkToMinimServerFolder.getCheckbox().isSelected())
        {
            String folderPath = saveArtworkToMinimServerFolder.getTextField().getText();
            // The folder is checked only when its checkbox is ticked; an unticked option keeps
            // whatever path text it has.
            if(folderPath.length()==0)
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame,InfoMessage.MSG_ALL_ARTIST_ARTWORK_FOLDER_NOT_SPECIFIED.getMsg());
                return false;
            }
            File folder = new File(folderPath);
            if(!folder.exists())
            {
                // Creates at most one missing level: for "/music/art" with "/music" present, mkdir
                // makes "art". If "/music" is also missing, or the path is a bare relative name
                // whose parent is null, nothing is created and the check below reports the folder
                // as missing.
                if(folder.getParentFile() != null && folder.getParentFile().exists())
                {
                    boolean result = folder.mkdir();
                    if(!result)
                    {
                        JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_ALL_ARTIST_ARTWORK_FOLDER_NOT_EXIST.getMsg(folder.getAbsolutePath()));
                        return false;
                    }
                }
                // This second existence test catches the case where no mkdir was attempted.
                if(!folder.exists())
                {
                    JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_ALL_ARTIST_ARTWORK_FOLDER_NOT_EXIST.getMsg(folder.getAbsolutePath()));
                    return false;
                }
            }
        }

        // Each widget writes its own UserOption.
        isAddArtistArtwork.saveChanges();
        artistMinImageSize.saveChanges();
        artistMaxImageSize.saveChanges();
        artistArtworkFields.saveChanges();        
        artistArtworkSaveFsCombo.saveChanges();
        savedAlbumArtistArtworkFilename.saveChanges();
        isSaveArtworkToMinimServerFolder.saveChanges();
        saveArtworkToMinimServerFolder.saveChanges();
        return true;
    }
	
    /**
     * Points this panel's help link at the FIX_SONGS_OTHER_ARTWORK entry.
     */
    public String getInfoHelpUrl()
    {
        return HelpUrls.FIX_SONGS_OTHER_ARTWORK.getUrl();
    }
}
