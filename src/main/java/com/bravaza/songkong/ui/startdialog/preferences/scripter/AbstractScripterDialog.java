/*
 * Base dialog for creating or editing a named script: a name field, a monospaced script area,
 * helper field rows, an examples preview, and Cancel/OK/Help buttons. A subclass constructor
 * assigns scriptsCombo and script, then calls setupPanel. setupPanel builds the buttons and then
 * the inner panel, where setupData creates the helpers and the two layout passes place them.
 * Validation on OK is shared through checkNameAndScriptOnConfirm, and saveScriptsToFile writes
 * every script in the combo to preferences. The subclass supplies the OK behaviour.
 */
package com.bravaza.songkong.ui.startdialog.preferences.scripter;

import com.bravaza.songkong.preferences.ScripterPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.guielement.ErrorLabel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;
import com.bravaza.songkong.ui.startdialog.fixsongs.StartFixSongsDialog;
import com.bravaza.songkong.ui.startdialog.preferences.Undoer;
import com.bravaza.songkong.ui.startdialog.scripter.Script;
import com.bravaza.songkong.ui.swing.CopyPastePopup;
import com.bravaza.songkong.ui.swing.CopyPasteUndoRedoPopup;
import com.bravaza.songkong.ui.swing.SongKongLabel;
import com.bravaza.songkong.util.LaunchBrowser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.swing.BorderFactory;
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

public abstract class AbstractScripterDialog extends SizeConstrainedDialog implements ActionListener
{
    /**
     * Holds Script items. It is assigned by the subclass and read for the duplicate-name check and
     * for saving.
     */
    protected JComboBox scriptsCombo;
    protected JLabel nameLabel = new SongKongLabel(TextLabel.RENAMEFILENAME_RENAMEMASK_C0.getMsg());
    protected JTextField name = new JTextField();
    protected ErrorLabel nameError = new ErrorLabel();

    protected JLabel scriptLabel = new SongKongLabel(TextLabel.SCRIPTER_SCRIPT.getMsg());
    protected JTextArea scriptTextArea = new JTextArea(8, 75);
    protected JScrollPane scriptScrollPanel;
    protected ErrorLabel scriptError = new ErrorLabel();
    /**
     * The Script being created or edited; the subclass assigns it.
     */
    protected Script script;
    protected JPanel buttonPanel;
    protected List<JLabel> examples = new ArrayList<>();
    protected ScripterJavascript jsl;
    protected ScripterFields sf;
    protected ScripterMusicBrainzFields mbf;
    protected ScripterDiscogsFields df;
    protected ScripterExample se;
    protected Undoer undoer;

    /**
     * Must be assigned before setHorizontal and setVertical run, since both methods and every
     * helper build their groups from it.
     */
    GroupLayout layout;


    public AbstractScripterDialog(JDialog owner, String title, boolean isModal)
    {
        super(owner, title, isModal);
    }


    /**
     * Set Horizontal groups on layout
     */
    private void setHorizontal()
    {
        GroupLayout.SequentialGroup hsNameLabelAndError = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hsScriptLabelAndError = layout.createSequentialGroup();
        GroupLayout.SequentialGroup hsLabelComboAndButtons = layout.createSequentialGroup();

        //Main Horizontal
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();

        //Sub Horizontal
        GroupLayout.ParallelGroup hpLabels = layout.createParallelGroup();
        // The label, combo and button columns are filled by the helper field objects and then laid
        // side by side as one row.
        GroupLayout.ParallelGroup hpCombos = layout.createParallelGroup();
        GroupLayout.ParallelGroup hpButtons = layout.createParallelGroup();

        hpMaster.addComponent(name);
        hpMaster.addComponent(scriptScrollPanel);
        // The examples helper adds to the master group as well as to the three columns.
        se.addToHorizontal(layout,hpMaster,hpLabels,hpCombos,hpButtons);

        hsNameLabelAndError.addComponent(nameLabel);
        hsNameLabelAndError.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hsNameLabelAndError.addComponent(nameError);
        hpMaster.addGroup(hsNameLabelAndError);

        sf.addToHorizontal(layout,hpLabels,hpCombos,hpButtons);
        mbf.addToHorizontal(layout,hpLabels,hpCombos,hpButtons);
        df.addToHorizontal(layout,hpLabels,hpCombos,hpButtons);

        hsScriptLabelAndError.addComponent(scriptLabel);
        hsScriptLabelAndError.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hsScriptLabelAndError.addComponent(scriptError);
        hpMaster.addGroup(hsScriptLabelAndError);

        jsl.addToHorizontal(layout,hpLabels,hpCombos,hpButtons);


        // The columns are separated by a related gap and then a fixed 5-pixel gap before the
        // buttons.
        hsLabelComboAndButtons.addGroup(hpLabels)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(hpCombos)
                .addGap(5)       //Minimum gap
                .addGroup(hpButtons);

        hpMaster.addGroup(hsLabelComboAndButtons);

        layout.setHorizontalGroup(hpMaster);

    }


    /**
     * Set Vertical groups on layout
     */
    private void setVertical()
    {
        GroupLayout.ParallelGroup vp1;
        GroupLayout.ParallelGroup vp2;
        GroupLayout.SequentialGroup vs1;

        // Baseline rows are not resizable and are anchored to the top.
        vp1 = layout.createBaselineGroup(false, true);
        vp2 = layout.createBaselineGroup(false, true);
        vs1 = layout.createSequentialGroup();
        vs1.addContainerGap();


        // -2 is GroupLayout.PREFERRED_SIZE, so the labels and the name field stay at their
        // preferred height and only the script pane can stretch vertically.
        vp1.addComponent(nameLabel,-2,-2,-2);
        vp1.addComponent(nameError);
        vs1.addGroup(vp1);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addComponent(name,-2,-2,-2);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);

        vp2.addComponent(scriptLabel,-2,-2,-2);
        vp2.addComponent(scriptError);
        vs1.addGroup(vp2);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addComponent(scriptScrollPanel);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);

        // The helper rows are stacked in this order below the script pane, with the examples last.
        sf.addToVertical(layout,vs1);
        mbf.addToVertical(layout,vs1);
        df.addToVertical(layout,vs1);
        jsl.addToVertical(layout,vs1);
        se.addToVertical(layout,vs1);

        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);
    }

    protected void setupPanel()
    {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE));
        // buttonPanel is only created in setupButtons, so this call must come before the panel is
        // added to the south position.
        setupButtons();
        topPanel.add(setupInnerPanel(), BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(topPanel);
        // pack runs after all content is added, so the size is computed from the finished layout
        // before the dialog is positioned.
        this.pack();
        positionDisplay();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Setup Ok,Cancel and Help buttons
     *
     */
    @Override
    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        JButton cancelButton = new JButton(StartFixSongsDialog.buttonCancelName);
        cancelButton.addActionListener(this);
        JButton okButton = new JButton(StartFixSongsDialog.buttonOKName);
        // OK behaviour comes from the subclass. Cancel uses this dialog's actionPerformed, which
        // disposes without saving.
        okButton.addActionListener(getOkayButtonListener());
        JButton helpInfoButton = new JButton(TextLabel.INFOBUTTON.getMsg());
        helpInfoButton.addActionListener(new HelpInfoAction());
        // Pressing Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
        buttonPanel.add(helpInfoButton);
    }

    protected abstract ActionListener getOkayButtonListener();

    protected void setupData()
    {
        //Setup Undo functionality
        undoer = new Undoer();
        // Undo/redo is attached before the popup menus are built, since the script area's popup
        // uses this undoer's manager.
        undoer.setupUndoRedo(scriptTextArea);

        //Javascript
        jsl = new ScripterJavascript(scriptTextArea,this);

        // Every helper shares the same script text area, so its buttons edit the script the user
        // sees.
        sf = new ScripterFields(scriptTextArea,this);

        //MusicBrainz Specific Fields
        mbf = new ScripterMusicBrainzFields(scriptTextArea,this);

        //Discogs Specific Fields
        df = new ScripterDiscogsFields(scriptTextArea,this);

        //Example
        se = new ScripterExample(scriptTextArea,this,scriptError,null);

        // The example's focus listener refreshes the preview whenever the script area gains or
        // loses focus.
        scriptTextArea.addFocusListener(se.getFocusListener());

        scriptTextArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));

        scriptScrollPanel = new JScrollPane(scriptTextArea);
        scriptScrollPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        scriptScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);


        //PopUp menu on TextField and TextArea
        name.addFocusListener(new NameErrorHandler());

        //TextFields dont have Undo support
        name.setComponentPopupMenu(new CopyPastePopup(name));

        //TextArea has Undo Menu support as well
        scriptTextArea.setComponentPopupMenu(new CopyPasteUndoRedoPopup(scriptTextArea,undoer.getUndoManager()));



    }

    /**
     * Setup the panel
     *
     * @return panel that contains all the fields
     */
    protected JPanel setupInnerPanel()
    {
        JPanel panel = new JPanel();
        layout     = new GroupLayout(panel);
        panel.setLayout(layout);

        //Setup all the fields and data
        setupData();

        //Set up Horizontal
        setHorizontal();

        //Set up Vertical
        setVertical();

        return panel;
    }

    public void actionPerformed(ActionEvent ae)
    {
        // Cancel closes the dialog without validating or saving.
        dispose();
    }

    /**
     * Set error label when name loses focus.
     */
    class NameErrorHandler extends FocusAdapter
    {
        @Override
        public void focusLost(FocusEvent e)
        {
            // The later check wins, so a name containing ':' shows the colon message.
            nameError.setText(" ");
            if (name.getText().length() == 0)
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
     * On Confirmation ie clicking on the OK Button check that name is filled up and script is valid
     *
     * @return
     */

    protected boolean checkNameAndScriptOnConfirm()
    {
        boolean isError = false;
        nameError.setText(" ");
        if (name.getText().length() == 0)
        {
            nameError.setText(InfoMessage.MSG_CODE_NAME_BLANK.getMsg());
            isError = true;
        }
        if(name.getText().indexOf(':')>-1)
        {
            nameError.setText(InfoMessage.MSG_MASK_NAME_CANNNOT_INCLUDE_CHAR.getMsg(':'));
            isError = true;
        }

        //Check for duplicate
        if ((this instanceof AddScripterDialog) || (this instanceof CloneScripterDialog))
        {
            for (int i = 0; i < scriptsCombo.getItemCount(); i++)
            {
                Script fm = (Script) scriptsCombo.getItemAt(i);
                if (fm.getName().equals(name.getText()))
                {
                    nameError.setText(InfoMessage.MSG_CODE_NAME_DUPLICATE.getMsg());
                    isError = true;
                    break;
                }
            }
        }
        else if (this instanceof EditScripterDialog)
        {
            for (int i = 0; i < scriptsCombo.getItemCount(); i++)
            {
                Script script = (Script) scriptsCombo.getItemAt(i);
                // When editing, the item at the selected index is the script being edited, so
                // keeping its own name is allowed. E.g. with items "A","B" and index 0 selected,
                // "A" passes but "B" is a duplicate.
                if (script.getName().equals(name.getText()) && scriptsCombo.getSelectedIndex() != i)
                {
                    nameError.setText(InfoMessage.MSG_CODE_NAME_DUPLICATE.getMsg());
                    isError = true;
                    break;
                }
            }
        }


        //Check Script
        scriptError.setText(" ");
        if (scriptTextArea.getText().length() == 0)
        {
            scriptError.setText(InfoMessage.MSG_SCRIPTER_BLANK.getMsg());
            isError = true;
        }
        else if (scriptTextArea.getText().startsWith("+"))
        {
            scriptError.setText(InfoMessage.MSG_SCRIPTER_PLUS.getMsg());
            isError = true;
        }
        else
        {
            // The examples table reflects the last focus-triggered refresh. A row counts as
            // failing only if its output cell equals the error label text exactly.
            JTable examples = (JTable) se.getExamplesTable().getViewport().getView();
            for(int i=0;i<examples.getRowCount();i++)
            {
                if(examples.getValueAt(i,1).equals(TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg()))
                {
                    scriptError.setText(TextLabel.SCRIPTER_SCRIPT_ERROR.getMsg());
                    isError = true;
                    break;
                }
            }
        }

        return isError;
    }


    /**
     * Save the scripts to file
     */
    protected void saveScriptsToFile()
    {
        // A TreeSet orders the scripts and collapses any that Script's compareTo treats as equal
        // before they replace the stored set.
        Set<Script> scripts = new TreeSet<Script>();
        for(int i=0;i<scriptsCombo.getItemCount();i++)
        {
            scripts.add((Script) scriptsCombo.getItemAt(i));
        }

        try
        {
            ScripterPreferences.getInstance().replaceScripts(scripts);
        }
        catch(IOException ioe)
        {
             // A failed save is logged and reported to the user. The dialog still closes.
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
                // Opens the scripter edit help page in the system browser.
                LaunchBrowser.openURL(HelpUrls.PREFERENCES_SCRIPTER_EDIT.getUrl());
            }
            catch (IOException e1)
            {
            }
        }
    }

        
}
