/*
 * Builds the file-naming tab of the rename dialog. It holds a rename-file combo, two checkboxes,
 * and two mask combos, one for ordinary files and one for compilations, each followed by rows of
 * example output. Both mask lists are read from RenameMaskPreferences and the stored selection is
 * applied to each. Any selection change in either combo re-renders both example lists by running
 * the selected mask over the example songs from FilenameMaskHelper.setupExamples(). reset,
 * restoreFactoryDefaults and saveChanges move values between these widgets and UserPreferences,
 * and saveChanges fails when renaming is on but a stored mask is empty.
 */
package com.bravaza.songkong.ui.startdialog.renamefiles;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.filename.FileNameFormatter;
import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.RenameFileOptions;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMask;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMaskHelper;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterExampleContainer;
import com.bravaza.songkong.ui.swing.SortedComboBoxModel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import javax.script.ScriptException;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

/**
 * Options relating to File Naming Options from SongKong
 */
public class RenameFilesFileNamingOptions extends OptionsPanel
{
    /**
     * Bound to UserOption.COMBO_RENAME_FILE; the matching preference decides in saveChanges
     * whether the masks must be non-empty.
     */
    private ComboAndHelp renameFile;
    private CheckboxAndHelp isReplaceAsciiCharsCheckbox;
    private CheckboxAndHelp isRenameFilenameCheckbox;
    /**
     * Holds FilenameMask items; its selection drives renameExamples and its name is what gets
     * saved.
     */
    private ComboAndHelp renameMask;
    /**
     * Same role as renameMask, but for compilations, feeding compRenameExamples.
     */
    private ComboAndHelp compilationMask;

    /**
     * One label per example song, index-aligned with renameExamplesPane, so pane i wraps label i.
     */
    protected List<JLabel> renameExamples = new ArrayList<>();
    protected List<JScrollPane> renameExamplesPane = new ArrayList<>();

    /**
     * Compilation counterpart of renameExamples, with the same length and the same pane-to-label
     * pairing.
     */
    protected List<JLabel> compRenameExamples = new ArrayList<>();
    protected List<JScrollPane> compRenameExamplesPane = new ArrayList<>();

    /**
     * Listener on both mask combos; it does not know which one fired, so it always refreshes both
     * example lists.
     */
    class UpdateRenameMaskExample implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // selectMask fires this listener from the constructor before the labels exist and
            // before renameMask and compilationMask are assigned. The size check skips that early
            // call, which would otherwise dereference a null field.
            if(renameExamples.size() > 0)
            {
                formatRenameValue(renameExamples);
                formatCompRenameValue(compRenameExamples);
            }
        }
    }

    /**
     * Constructor
     *
     * @param sfsd
     * @param taskDetail
     */
    public RenameFilesFileNamingOptions(SizeConstrainedDialog sfsd, AbstractTaskDetail taskDetail)
    {
        super(taskDetail);

        // Create Panel
        JPanel innerPanel = new JPanel();

        // Set Layout
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        // RenameFile
        renameFile = new ComboAndHelp(UserOption.COMBO_RENAME_FILE, false);

        //Is ReplaceAsciiCheckbox Module Enabled
        isReplaceAsciiCharsCheckbox = new CheckboxAndHelp(UserOption.IS_FILENAME_AND_FOLDER_REPLACE_ASCII);

        //Rename Filename Only
        isRenameFilenameCheckbox = new CheckboxAndHelp(UserOption.IS_FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY);

        //Select Mask that user used on their machine
        Vector<FilenameMask> renameMasks = initListFromFile();
        JComboBox renameMaskCombo = new JComboBox(new SortedComboBoxModel(renameMasks));
        // Registered before selectMask, so the initial selection fires it; the guard in
        // UpdateRenameMaskExample absorbs that call.
        renameMaskCombo.addActionListener(new UpdateRenameMaskExample());

        // Picks the mask whose name matches the saved preference, otherwise the first item.
        selectMask(renameMaskCombo,UserPreferences.getInstance().getRenameMaskName());
        renameMask = new ComboAndHelp(UserOption.RENAME_MASK, renameMaskCombo);

        //Select Compilation Mask that user used on their machine
        Vector<FilenameMask> compMasks = initListFromFile();
        // Built from its own fresh read of the masks, so the two combo models do not share one
        // Vector.
        JComboBox compilationMaskCombo = new JComboBox(new SortedComboBoxModel(compMasks));
        compilationMaskCombo.addActionListener(new UpdateRenameMaskExample());
        selectMask(compilationMaskCombo, UserPreferences.getInstance().getCompilationMaskName());
        compilationMask = new ComboAndHelp(UserOption.COMPILATION_MASK,compilationMaskCombo);

        // formatRenameValue fills labels in the map's iteration order by position, so the label
        // count is taken from the same map to match.
        int exampleCount = FilenameMaskHelper.setupExamples().size();
        for(int i = 0; i < exampleCount; i++)
        {
            JLabel example = new JLabel();
            renameExamples.add(example);
            
            // Example paths are shown at 10pt so long names take less room.
            Font newFont = example.getFont().deriveFont(10f);
            example.setFont(newFont);
            
            // Long example paths scroll inside their pane instead of widening the panel.
            JScrollPane exampleScroll = new JScrollPane(example,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            renameExamplesPane.add(exampleScroll);
        }

        for(int i = 0; i < exampleCount; i++)
        {
            JLabel example = new JLabel();
            compRenameExamples.add(example);

            Font newFont = example.getFont().deriveFont(10f);
            example.setFont(newFont);

            JScrollPane exampleScroll = new JScrollPane(example,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            compRenameExamplesPane.add(exampleScroll);
        }
        try
        {
            // This is the first fill. Script errors are handled inside each formatter, while
            // anything else, such as a null selection when no masks are stored, is only logged so
            // the panel still builds.
            formatRenameValue(renameExamples);
            formatCompRenameValue(compRenameExamples);
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
        }

        // Add Items to Main Panel and wrap in Scroll Pane
        addOptionComponents();

        addElementToHelp(renameFile);
        addElementToHelp(isReplaceAsciiCharsCheckbox);
        addElementToHelp(isRenameFilenameCheckbox);
        addElementToHelp(renameMask);
        addElementToHelp(compilationMask);

        // Set Layout
        setHorizontal(layout);
        setVertical(layout);
        // Layout groups are set before the inner panel is wrapped, so the wrapped panel carries
        // the finished layout.
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Formats every example song with the selected rename mask via FileNameFormatter and writes
     * the i-th result into the i-th label. The example map is fetched again on each call.
     */
    public void formatRenameValue(List<JLabel> examples)
    {
        FilenameMask fm = (FilenameMask)this.renameMask.getCombo().getSelectedItem();
        Map<Path,ScripterExampleContainer>  exampleSongs = FilenameMaskHelper.setupExamples();
        // Counts the labels already filled. Because i++ runs only after formatting succeeds, i is
        // the failing index when a ScriptException is caught.
        int i=0;
        try
        {
            for(Iterator<Map.Entry<Path,ScripterExampleContainer>>it= exampleSongs.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry<Path,ScripterExampleContainer> next=it.next();
                String exampleOutput = FileNameFormatter.getInstance().formatFromMaskForExamples(fm.getMask(), next.getValue());
                examples.get(i++).setText(exampleOutput);
            }
        }
        catch (ScriptException se)
        {
            //Don't show examples for an invalid mask
            for(int j=i;j<examples.size();j++)
            {
                examples.get(j).setText("");
            }
        }
    }

    /**
     * Same as formatRenameValue except that the mask comes from the compilation combo.
     */
    public void formatCompRenameValue(List<JLabel> examples)
    {
        FilenameMask fm = (FilenameMask)this.compilationMask.getCombo().getSelectedItem();
        Map<Path,ScripterExampleContainer>  exampleSongs = FilenameMaskHelper.setupExamples();
        int i=0;
        try
        {
            for(Iterator<Map.Entry<Path,ScripterExampleContainer>>it= exampleSongs.entrySet().iterator(); it.hasNext(); )
            {
                Map.Entry<Path,ScripterExampleContainer> next=it.next();
                String exampleOutput = FileNameFormatter.getInstance().formatFromMaskForExamples(fm.getMask(), next.getValue());
                examples.get(i++).setText(exampleOutput);
            }
        }
        catch (ScriptException se)
        {
            //Don't show examples for an invalid mask
            for(int j=i;j<examples.size();j++)
            {
                examples.get(j).setText("");
            }
        }
    }

    /**
     * Set Horizontal Layout
     *
     * @param layout
     */
    private void setHorizontal(GroupLayout layout)
    {

        // Master Layout (Horizontal: One Column Wide, Vertical: All components added together)
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();


        // Content panel
        // Create Sub Panel for each section
        hpMaster.addGroup(
                addHorizontalCheckbox(
                        layout,
                        isReplaceAsciiCharsCheckbox,
                        isRenameFilenameCheckbox));

        // Each example pane is added directly to the single-column parallel group, so it spans the
        // panel width.
        for(int i = 0; i < renameExamples.size(); i++)
        {
            hpMaster.addComponent(renameExamplesPane.get(i));
        }
        for(int i = 0; i < compRenameExamples.size(); i++)
        {
            hpMaster.addComponent(compRenameExamplesPane.get(i));
        }


        hpMaster.addGroup(
            addHorizontalFieldAndLabel(
                    layout,
                    renameFile,
                    renameMask,
                    compilationMask));

        hpMaster.addGroup(
            addHorizontalHelp(
        		layout,
                renameFile,
        		renameMask,
                compilationMask,
                isReplaceAsciiCharsCheckbox,
                isRenameFilenameCheckbox
        		)
        );

        // Set Layout
        layout.setHorizontalGroup(hpMaster);

    }

    /**
     * Set Vertical Layout
     *
     * @param layout
     */
    private void setVertical(GroupLayout layout)
    {
        // Add all components together
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();
        vsMaster.addContainerGap();

        addToMainVertical(layout, vsMaster, renameFile);

        addToMainVertical(layout, vsMaster, isReplaceAsciiCharsCheckbox);

        addToMainVertical(layout, vsMaster, isRenameFilenameCheckbox);

        addToMainVertical(layout, vsMaster, renameMask);

        // Vertical order is rename-file combo, the two checkboxes, rename mask and its examples,
        // then compilation mask and its examples.
        for(int i = 0; i < renameExamplesPane.size(); i++)
        {
            // Min, preferred and max are all PREFERRED_SIZE, so example rows keep their natural
            // height and do not stretch.
            vsMaster.addComponent(renameExamplesPane.get(i), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            vsMaster.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        }
        addToMainVertical(layout, vsMaster, compilationMask);

        for(int i = 0; i < compRenameExamplesPane.size(); i++)
        {
            vsMaster.addComponent(compRenameExamplesPane.get(i), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
            vsMaster.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        }
        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

        
    /**
     * @param selectedMask
     */
    private void selectMask(JComboBox mask,String selectedMask)
    {
        //Select Stored Default
        for (int i = 0;i < mask.getItemCount();i++)
        {
            // Linear search by name; the first match wins and stops the loop.
            FilenameMask fm = (FilenameMask)mask.getItemAt(i);

            if (fm.getName().equals(selectedMask))
            {
                mask.setSelectedIndex(i);
                break;
            }
        }

        //If not found or not set
        if(mask.getSelectedIndex()==-1 && mask.getItemCount()>0)
        {
            mask.setSelectedIndex(0);
        }
    }

    /**
     * Set to last saved values
     */
    @Override
    public void reset()
    {
        // Restores the saved values. Unlike selectMask, the mask loops below have no fallback, so
        // an unknown saved name leaves the current selection in place.
        renameFile.reset();
        isReplaceAsciiCharsCheckbox.reset();
        isRenameFilenameCheckbox.reset();
        
        //Setup saved value for rename/compMask
        String selectedRenameMask = UserPreferences.getInstance().getRenameMaskName();
        for (int i=0;i<this.renameMask.getCombo().getItemCount();i++)
        {
            FilenameMask fm = (FilenameMask)this.renameMask.getCombo().getItemAt(i);
            if (fm.getName().equals(selectedRenameMask))
            {
                // A changed selection fires UpdateRenameMaskExample, so the examples refresh as
                // well.
                this.renameMask.getCombo().setSelectedIndex(i);
                break;
            }
        }
        
        // Same lookup as above, repeated for the compilation combo.
        String selectedCompilationMask = UserPreferences.getInstance().getCompilationMaskName();
        for (int i=0;i<this.compilationMask.getCombo().getItemCount();i++)
        {
            FilenameMask fm = (FilenameMask)this.compilationMask.getCombo().getItemAt(i);
            if (fm.getName().equals(selectedCompilationMask))
            {
                this.compilationMask.getCombo().setSelectedIndex(i);
                break;
            }
        }
    }

    @Override
    public void restoreFactoryDefaults()
    {
        // Mirrors reset, but uses the default mask names; an unmatched default leaves the
        // selection unchanged.
        renameFile.restoreFactoryDefault();
        isReplaceAsciiCharsCheckbox.restoreFactoryDefault();
        isRenameFilenameCheckbox.restoreFactoryDefault();
        //Setup default for rename/compMask
        String selectedRenameMask = UserPreferences.getInstance().getDefaultRenameMaskName();
        for (int i=0;i<this.renameMask.getCombo().getItemCount();i++)
        {
            FilenameMask fm = (FilenameMask)this.renameMask.getCombo().getItemAt(i);
            if (fm.getName().equals(selectedRenameMask))
            {
                this.renameMask.getCombo().setSelectedIndex(i);
                break;
            }
        }

        String selectedCompilationMask = UserPreferences.getInstance().getDefaultCompilationMaskName();
        for (int i=0;i<this.compilationMask.getCombo().getItemCount();i++)
        {
            FilenameMask fm = (FilenameMask)this.compilationMask.getCombo().getItemAt(i);
            if (fm.getName().equals(selectedCompilationMask))
            {
                this.compilationMask.getCombo().setSelectedIndex(i);
                break;
            }
        }
    }

    /**
     * Save current entries
     *
     * @return false if validation failed
     */
    @Override
    public boolean saveChanges()
    {

        /** RenameFiles */
        renameFile.saveChanges();

        /** IsReplaceAsciiChars */
        isReplaceAsciiCharsCheckbox.saveChanges();

        /** IsRenameFilenameCheckbox */
        isRenameFilenameCheckbox.saveChanges();

        //Rename Mask Selected
        if(this.renameMask.getCombo().getSelectedItem()!=null)
        {
            // Skipped when the combo has no selection, so an empty mask list keeps the previously
            // stored name.
            UserPreferences.getInstance().setRenameMaskName(((FilenameMask)this.renameMask.getCombo().getSelectedItem()).getName());
        }

        //Compilation Mask Selected
        if(this.compilationMask.getCombo().getSelectedItem()!=null)
        {
            UserPreferences.getInstance().setCompilationMaskName(((FilenameMask)this.compilationMask.getCombo().getSelectedItem()).getName());
        }

        // Validation reads back from UserPreferences after every save call above, so it checks
        // stored state rather than the widgets. The rename-file value is used as an index into
        // RenameFileOptions.values(), and any option other than NO requires both masks.
        if (RenameFileOptions.values()[UserPreferences.getInstance().getRenameFile()] != RenameFileOptions.NO)
        {
            if (Strings.isNullOrEmpty(UserPreferences.getInstance().getRenameMaskMask()) || Strings.isNullOrEmpty(UserPreferences.getInstance().getCompilationMaskMask()))
            {
                // All values have already been saved at this point; returning false only reports
                // the failure to the caller.
                ErrorMessagePopupDisplayer.showMessageDialog(SongKong.getMessageFrame(), "Rename Files based on metadata enabled but no rename masks selected");
                return false;
            }
        }
        return true;
    }

    /**
     * Load masks
     * @return
     */
    private Vector<FilenameMask> initListFromFile()
    {
        // Asks for mask 0, 1, 2 and so on until getFilenameMasks returns null, wrapping each
        // string in a FilenameMask. It returns an empty Vector when index 0 is null.
        Vector<FilenameMask> masks=new Vector<FilenameMask>();
        int count=0;
        String path;
        while((path=RenameMaskPreferences.getInstance().getFilenameMasks(count))!=null)
        {
            masks.add(new FilenameMask(path));
            count++;
        }
        return masks;
    }

    public String getInfoHelpUrl()
    {
        return HelpUrls.RENAME_FILES_RENAME.getUrl();
    }
}
