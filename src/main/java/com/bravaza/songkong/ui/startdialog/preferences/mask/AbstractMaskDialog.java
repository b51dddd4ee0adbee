/*
 * Shared base for the modal dialogs that add, clone or edit a named filename-renaming mask. A
 * subclass sets combo and fm, then builds the window. setupButtons takes the OK listener from the
 * subclass. setupInnerPanel creates the name and script fields and the field, JavaScript and
 * example helpers, then lays them all out with GroupLayout. On OK, checkNameAndScriptOnConfirm
 * checks the name against the combo's entries and the script against the example rows; the
 * subclass then updates fm and calls saveMasksToFile, which writes every combo entry to the
 * preferences, while Cancel disposes the dialog without saving.
 */
package com.bravaza.songkong.ui.startdialog.preferences.mask;

import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.ScripterFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.guielement.ErrorLabel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.fixsongs.FilenameMask;
import com.bravaza.songkong.ui.startdialog.fixsongs.StartFixSongsDialog;
import com.bravaza.songkong.ui.startdialog.preferences.Undoer;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterDiscogsFields;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterExample;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterFields;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterJavascript;
import com.bravaza.songkong.ui.startdialog.preferences.scripter.ScripterMusicBrainzFields;
import com.bravaza.songkong.ui.swing.CopyPastePopup;
import com.bravaza.songkong.ui.swing.CopyPasteUndoRedoPopup;
import com.bravaza.songkong.ui.swing.SongKongLabel;
import com.bravaza.songkong.util.LaunchBrowser;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.IOException;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * This Dialog allows the adding, editing or cloning of a file renaming mask
 */
public abstract class AbstractMaskDialog extends SizeConstrainedDialog implements ActionListener
{
    /**
     * Supplied by the subclass constructor and holds FilenameMask items; it is both the source for
     * the name-uniqueness checks and the full list that saveMasksToFile writes.
     */
    protected JComboBox                        combo;

    protected JLabel                           nameLabel = new SongKongLabel(TextLabel.RENAMEFILENAME_RENAMEMASK_C0.getMsg());
    protected JTextField                       name = new JTextField();
    protected ErrorLabel                       nameError = new ErrorLabel();
    protected JLabel                           maskLabel = new SongKongLabel( TextLabel.RENAMEFILENAME_RENAMEMASK_C1.getMsg());
    /**
     * Eight rows by 75 columns sets the editor's preferred size; the layout sizes the scroll pane
     * that wraps it.
     */
    protected JTextArea                        mask = new JTextArea(8,75);
    protected JScrollPane                      maskScrollPane;
    protected ErrorLabel                       maskError = new ErrorLabel();

    /**
     * The mask being added, cloned or edited; subclasses set it before setupPanel so that their
     * setupData overrides can read it.
     */
    protected FilenameMask                     fm;
    protected JPanel                           buttonPanel;
    /**
     * These helpers stay null until setupData runs, so neither layout method may be called before
     * it.
     */
    protected ScripterJavascript               jsl;
    protected ScripterFields                   sf;
    protected ScripterMusicBrainzFields        mbf;
    protected ScripterDiscogsFields            df;
    protected ScripterExample                  se;
    protected Undoer                           undoer;

    /**
     * Created in setupInnerPanel for the inner panel and shared by both layout methods and the
     * helpers' addToHorizontal and addToVertical calls.
     */
    GroupLayout layout;

    public AbstractMaskDialog(JDialog owner, String title, boolean modal)
    {
        super (owner,title,modal);
    }

    /**
     * Set Horizontal Layout
     */
    private void setHorizontal()
    {
        // Horizontally, the name row, mask row, name field, scroll pane and helper rows all sit in
        // one parallel master group, so each spans the dialog width.
        GroupLayout.SequentialGroup hsNameLabelAndError = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hsScriptLabelAndError = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hsLabelComboAndButtons = layout.createSequentialGroup();

        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        GroupLayout.ParallelGroup hpLabels = layout.createParallelGroup();
        GroupLayout.ParallelGroup hpCombos = layout.createParallelGroup();
        GroupLayout.ParallelGroup hpButtons = layout.createParallelGroup();

        hsNameLabelAndError.addComponent(nameLabel);
        hsNameLabelAndError.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hsNameLabelAndError.addComponent(nameError);
        hpMaster.addGroup(hsNameLabelAndError);

        hsScriptLabelAndError.addComponent(maskLabel);
        hsScriptLabelAndError.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hsScriptLabelAndError.addComponent(maskError);
        hpMaster.addGroup(hsScriptLabelAndError);

        hpMaster.addComponent(name);
        hpMaster.addComponent(maskScrollPane);

        // Each helper adds its components to the same three columns, so labels, combo boxes and
        // buttons from all helpers line up; se also receives hpMaster for anything that spans the
        // full width.
        sf.addToHorizontal(layout, hpLabels, hpCombos, hpButtons);
        mbf.addToHorizontal(layout, hpLabels, hpCombos, hpButtons);
        df.addToHorizontal(layout, hpLabels, hpCombos, hpButtons);
        jsl.addToHorizontal(layout, hpLabels, hpCombos, hpButtons);
        se.addToHorizontal(layout,hpMaster,hpLabels,hpCombos,hpButtons);

        // The three columns run left to right, with a fixed 5 pixel gap before the button column.
        hsLabelComboAndButtons
                .addGroup(hpLabels)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(hpCombos)
            .addGap(5)
                .addGroup(hpButtons);
        hpMaster.addGroup(hsLabelComboAndButtons);

        layout.setHorizontalGroup(hpMaster);

    }


    /**
     * Set Vertical Layout
     */
    private void setVertical()
    {
        // Baseline groups keep each label level with its error text; -2 is
        // GroupLayout.PREFERRED_SIZE, so the labels and the name field stay at their preferred
        // height while the scroll pane can grow.
        GroupLayout.ParallelGroup vp6 = layout.createBaselineGroup(false, true);
        GroupLayout.ParallelGroup vp4 = layout.createBaselineGroup(false, true);
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        vs1.addContainerGap();
            vp4.addComponent(nameLabel,-2,-2,-2);
            vp4.addComponent(nameError);
        vs1.addGroup(vp4);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addComponent(name,-2,-2,-2);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
            vp6.addComponent(maskLabel,-2,-2,-2);
            vp6.addComponent(maskError);
        vs1.addGroup(vp6);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addComponent(maskScrollPane);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        // GroupLayout needs every component in both the horizontal and vertical groups, so adding
        // or removing a helper means changing both methods; helpers stack top to bottom in call
        // order.
        sf.addToVertical(layout, vs1);
        mbf.addToVertical(layout, vs1);
        df.addToVertical(layout, vs1);
        jsl.addToVertical(layout, vs1);
        se.addToVertical(layout, vs1);
        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);
    }

    /**
     * Creates every component that the layout methods reference, so it must run before
     * setHorizontal and setVertical; subclasses override it to fill name and mask after calling
     * super.
     */
    protected void setupData()
    {
        // Undo tracking is attached to mask here, and the popup created below shares the same
        // UndoManager, so its undo and redo entries act on that history.
        undoer  = new Undoer();
        undoer.setupUndoRedo(mask);

        jsl = new ScripterJavascript(mask,this);
        sf = new MaskFields(mask,this);
        mbf = new ScripterMusicBrainzFields(mask,this);
        df = new ScripterDiscogsFields(mask,this);

        // The example helper writes into maskError, and its focus listener is attached to mask;
        // its examples table is what checkNameAndScriptOnConfirm later scans for script errors.
        se = new MaskExample(mask,this,maskError,null);
        mask.addFocusListener(se.getFocusListener());
        mask.setFont(new Font("Monospaced", Font.PLAIN, 12));

        // Both scroll bars always show, so the layout does not shift when long lines or extra rows
        // appear.
        maskScrollPane = new JScrollPane(mask);
        maskScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        maskScrollPane.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        // Name problems are reported as soon as the field loses focus, ahead of the full check on
        // OK.
        name.addFocusListener(new NameErrorHandler());
        name.setComponentPopupMenu(new CopyPastePopup(name));
        mask.setComponentPopupMenu(new CopyPasteUndoRedoPopup(mask,undoer.getUndoManager()));
    }

    /**
     * Each subclass supplies what OK does after validation, such as adding to the combo or
     * changing fm in place.
     */
    protected abstract ActionListener getOkayButtonListener();

    /**
     * Fills buttonPanel but does not place it; subclasses add it to their top panel after calling
     * this.
     */
    public void setupButtons()
    {
        //Buttons
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        //Cancel Button
        JButton cancelButton = new JButton(StartFixSongsDialog.buttonCancelName);
        // The dialog itself handles Cancel, and its actionPerformed only disposes, so no edits
        // reach fm or the combo.
        cancelButton.addActionListener(this);

        //OK Button
        JButton okButton = new JButton(StartFixSongsDialog.buttonOKName);
        okButton.addActionListener(getOkayButtonListener());

        //Info Button
        JButton helpInfoButton = new JButton(TextLabel.INFOBUTTON.getMsg());
        helpInfoButton.addActionListener(new HelpInfoAction());

        //Define default
        getRootPane().setDefaultButton(okButton);

        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        buttonPanel.add(helpInfoButton);
    }

    /**
     * Order matters: layout must exist, and setupData must create the helpers and maskScrollPane,
     * before the two layout methods reference them.
     */
    protected JPanel setupInnerPanel()
    {
        JPanel panel = new JPanel();
        layout = new GroupLayout(panel);
        panel.setLayout(layout);
        setupData();
        setHorizontal();
        setVertical();

        return panel;
    }

    class NameErrorHandler extends FocusAdapter
    {
        /**
         * Applies the same name rules as checkNameAndScriptOnConfirm but without the uniqueness
         * test. Resetting to a single space clears any old message; a blank name cannot contain
         * ':', so at most one message results.
         */
        public void focusLost(FocusEvent e)
        {
            nameError.setText(" ");
            if(name.getText().length()==0)
            {
                nameError.setText(InfoMessage.MSG_MASK_NAME_CANOT_BE_BLANK.getMsg());
            }
            if(name.getText().indexOf(':')>-1)
            {
                nameError.setText(InfoMessage.MSG_MASK_NAME_CANNNOT_INCLUDE_CHAR.getMsg(':'));
            }
        }
    }

    /**
     * Bound only to the Cancel button, so closing this way keeps fm and the combo unchanged.
     */
    public void actionPerformed(ActionEvent ae)
    {
        dispose();
    }

    public static class ScripterFieldNameComparator implements Comparator<ScripterFieldName>
    {
        /**
         * Orders by the natural String order of getName, so in a TreeSet two entries with equal
         * names count as one.
         */
        public int compare(ScripterFieldName s1, ScripterFieldName s2)
        {
            return s1.getName().compareTo(s2.getName());
        }

        /**
         * Equality is identity only, so two separate comparator instances are never equal.
         */
        public boolean equals(Object sfnc)
        {
            return this == sfnc;
        }
    }

    /**
     * Save filename mask to config file
     */
    protected void saveMasksToFile()
    {
        // Rebuilds the whole stored list from the combo, so it must run after the combo is
        // updated; the TreeSet orders entries by FilenameMask's natural ordering and drops any
        // that compare equal.
        Set<FilenameMask> masks = new TreeSet<FilenameMask>();
        for(int i=0;i<combo.getItemCount();i++)
        {
            masks.add(((FilenameMask)combo.getItemAt(i))) ;
        }

        try
        {
            // On IOException the error is logged and shown to the user, while the combo and fm
            // keep their new values.
            RenameMaskPreferences.getInstance().replaceMasks(masks);
        }
        catch(IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            JOptionPane.showMessageDialog(this, InfoMessage.MSG_UNABLE_TO_SAVE_CHANGES.getMsg(ioe.getMessage()), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    protected class HelpInfoAction implements ActionListener
    {
        public HelpInfoAction()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Opens the help page for editing filename masks in a browser.
                LaunchBrowser.openURL(HelpUrls.EDIT_FILENAME_MASK.getUrl());
            }
            catch (IOException e1)
            {

            }
        }
    }

    /**
     * When the user trys to confirm changes to the filename mask, this method performs validity check
     */
    protected boolean checkNameAndScriptOnConfirm()
    {
       // Returns true when any check fails, so callers stop on true. Later name checks overwrite
       // earlier messages: a name such as "A:B" that already exists shows the already-exists
       // message, not the ':' one.
       boolean isError = false;
       nameError.setText(" ");

        //Check name is not blank
        if(name.getText().length()==0)
        {
            nameError.setText(InfoMessage.MSG_MASK_NAME_CANOT_BE_BLANK.getMsg());
            isError=true;
        }

        //Does not contain illegal characters
        if(name.getText().indexOf(':')>-1)
        {
            nameError.setText(InfoMessage.MSG_MASK_NAME_CANNNOT_INCLUDE_CHAR.getMsg(':'));
            isError=true;
        }

        //Check name is unique, if we are dealing with copy or a new script
        if (this instanceof AddMaskDialog || this instanceof CloneMaskDialog)
        {
            for (int i = 0; i < combo.getItemCount(); i++)
            {
                FilenameMask fm = (FilenameMask)combo.getItemAt(i);
                if (fm.getName().equals(name.getText()))
                {
                    nameError.setText(InfoMessage.MSG_MASK_NAME_ALREADY_EXISTS.getMsg());
                    isError=true;
                    break;
                }
            }
        }
        //Editing an existing script
        else if (this instanceof EditMaskDialog)
        {
            // Editing allows a match only at the combo's selected index, so keeping the current
            // name passes as long as the mask being edited is the selected item.
            for (int i = 0; i < combo.getItemCount(); i++)
            {
                FilenameMask script = (FilenameMask)combo.getItemAt(i);
                if (script.getName().equals(name.getText()))
                {
                    if (combo.getSelectedIndex() != i)
                    {
                        nameError.setText(InfoMessage.MSG_MASK_NAME_ALREADY_EXISTS.getMsg());
                        isError=true;
                        break;
                    }
                }
            }
        }

        //Check script
        maskError.setText(" ");
        // Only the first failing mask check applies; the examples table is scanned only when the
        // text is non-empty and does not start with "+".
        if(mask.getText().length()==0)
        {
            maskError.setText(InfoMessage.MSG_MASK_CANNOT_BE_BLANK.getMsg());
            isError=true;
        }
        else if(mask.getText().startsWith("+"))
        {
            maskError.setText(InfoMessage.MSG_PLUS_AT_START.getMsg());
            isError=true;
        }
        //Check examples do not contain any scripting errors
        else
        {
            // The table is the view inside the helper's scroll pane. A row fails when its column 1
            // String matches the script-error label text followed by anything; the label is used
            // as a regex prefix.
            JTable examples = (JTable)se.getExamplesTable().getViewport().getView();
            for(int i=0;i<examples.getRowCount();i++)
            {
                if (((String)examples.getValueAt(i,1)).matches(TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg() + ".*"))
                {
                    maskError.setText(TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg());
                    isError=true;
                    break;
                }
            }
        }
        return isError;
    }


}
