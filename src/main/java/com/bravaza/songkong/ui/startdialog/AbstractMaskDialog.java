/*
 * Builds and drives the shared editor panel for a filename mask. It holds a name field, a
 * multi-line mask script, a table of song fields whose script variables can be inserted into the
 * mask, a plain-or-ifnotempty insertion choice, and a row of javascript-function controls.
 * setupInnerPanel must run first: it creates the GroupLayout groups, the table and the scroll
 * panes, wires the listeners, and lays everything out. Edits to the mask flow through formatValue,
 * which runs the formatter against an example song; its output fills the example label. isError
 * checks the name and mask and writes messages into two error labels. The save methods copy the
 * combo contents into RenameMaskPreferences.
 */
package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.analyse.filename.FileNameFormatter;
import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.guielement.ErrorLabel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.swing.CopyPastePopup;
import com.bravaza.songkong.ui.swing.SongKongLabel;
import com.bravaza.songlayer.Song;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

import javax.script.ScriptException;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Acts as its own ActionListener, where any action simply closes the dialog. It is also the
 * FocusListener for the mask area, so leaving that area re-evaluates the example and the
 * validation.
 */
public abstract class AbstractMaskDialog extends SizeConstrainedDialog  implements ActionListener, FocusListener
{
    /**
     * Holds FilenameMask items; isError and saveMasksToFile read it, but nothing here assigns it.
     * Code outside this class must set it before either runs on an add, clone or edit dialog.
     */
    protected JComboBox         combo;

    protected  JLabel nameLabel = new SongKongLabel(TextLabel.RENAMEFILENAME_RENAMEMASK_C0.getMsg());
    protected  JTextField       name = new JTextField();
    protected JLabel            maskLabel = new SongKongLabel(TextLabel.RENAMEFILENAME_RENAMEMASK_C1.getMsg());
    /**
     * The mask is a script expression, 8 rows by 75 columns, that the formatter evaluates;
     * insertions from the helper table append one term per line.
     */
    protected JTextArea         mask = new JTextArea(8, 75);
    protected FilenameMask      fm;
    protected JPanel            buttonPanel;
    protected  JLabel maskHelperLabel = new SongKongLabel(TextLabel.RENAME_FILENAME_MASKFIELD.getMsg());
    protected JTable            maskHelper;
    protected JScrollPane maskPane;
    protected JScrollPane listPane;

    protected ErrorLabel errorName = new ErrorLabel();
    protected ErrorLabel errorMask = new ErrorLabel();
    protected JLabel exampleLabel = new SongKongLabel(TextLabel.RENAME_FILENAME_EXAMPLE.getMsg());
    /**
     * A single space rather than an empty string, so the label keeps a text height before the
     * first example is shown.
     */
    protected JLabel example      = new JLabel(" ");
    protected JRadioButton vanillaButton  = new JRadioButton(TextLabel.RENAME_FILENAME_SIMPLE.getMsg(), true);
    /**
     * Both radio buttons start selected, but adding them to buttonGroup in setupMaskHelper
     * deselects the later one, so the plain button ends up as the only selection.
     */
    protected  JRadioButton ifButton      = new JRadioButton(TextLabel.RENAME_FILENAME_IF.getMsg(), true);
    protected  ButtonGroup buttonGroup = new ButtonGroup();
    protected JButton folderSeparatorButton  = new JButton(TextLabel.RENAME_FILENAME_FOLDER.getMsg());

    protected JLabel javascriptFunctionsLabel  = new JLabel(TextLabel.RENAME_FILENAME_JAVASCRIPT.getMsg());
    /**
     * This field initializer calls an instance method, so the function list is read from the
     * preferences each time a dialog is created, before the constructor body runs.
     */
    protected  JComboBox javascriptFunctionsCombo  = new JComboBox(initJavascriptListFromFile());
    protected JButton editJavascriptButton  = new JButton(TextLabel.MENU_EDIT.getMsg());
    protected JButton addJavascriptButton  = new JButton(TextLabel.ADDBUTTON.getMsg());
    protected   JButton cloneJavascriptButton  = new JButton(TextLabel.CLONEBUTTON.getMsg());
    protected  JButton delJavascriptButton  = new JButton(TextLabel.DELETEBUTTON.getMsg());

    /**
     * Grouplayout is managed horizontally and vertically
     *
     * On the horizontal we have a single sequential group including everything
     */
    GroupLayout                         layout;

    GroupLayout.SequentialGroup         hs1;
    GroupLayout.SequentialGroup         hs2;
    GroupLayout.SequentialGroup         hs3;
    GroupLayout.SequentialGroup         hs4;
    GroupLayout.SequentialGroup         hs5;
    GroupLayout.SequentialGroup         hs6;

    GroupLayout.ParallelGroup           hp1;
    GroupLayout.ParallelGroup           hp2;
    GroupLayout.ParallelGroup           hp3;
    GroupLayout.ParallelGroup           hp4;
    GroupLayout.ParallelGroup           hp5;

    GroupLayout.ParallelGroup           vp1;
    GroupLayout.ParallelGroup           vp2;
    GroupLayout.ParallelGroup           vp3;
    GroupLayout.ParallelGroup           vp4;

    GroupLayout.SequentialGroup         vs1;
    GroupLayout.SequentialGroup         vs2;
    GroupLayout.SequentialGroup         vs3;

    /**
     * Create dialog
     *
     * @param owner
     * @param title
     * @param isModal
     */
    public AbstractMaskDialog(JDialog owner, String title, boolean isModal)
    {
        super(owner, title, isModal);
    }


    /**
     * Setup horizontal Groups
     */
    private void setHorizontal()
    {
        // Radio buttons and the folder button share one column placed to the right of everything
        // else.
        hp5.addComponent(vanillaButton);
        hp5.addComponent(ifButton);
        hp5.addComponent(folderSeparatorButton);

        hp1.addComponent(nameLabel);
        hp1.addComponent(maskLabel);

        hp2.addComponent(name);
        hp2.addComponent(maskPane);
        hp2.addComponent(example);

        // The horizontal order is: container gap, then hp3, then a gap, then the button column,
        // then a container gap. hp3 stacks the label/field pair (hs2), the full-width items (hp4)
        // and the javascript row (hs5).
        hs1.addContainerGap();
        hs2.addGroup(hp1);
        hs2.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hs2.addGroup(hp2);

        hp4.addComponent(listPane);
        hp4.addComponent(maskHelperLabel);
        hp4.addComponent(exampleLabel);
        hp4.addComponent(errorName);
        hp4.addComponent(errorMask);
        hp4.addComponent(javascriptFunctionsLabel);
        // The combo and its four buttons sit side by side in one row, separated by related gaps.
        hs5.addComponent(javascriptFunctionsCombo).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(editJavascriptButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(addJavascriptButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(cloneJavascriptButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(delJavascriptButton).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);

        hp3.addGroup(hs2).addGroup(hp4).addGroup(hs5);

        hs1.addGroup(hp3);
        hs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hs1.addGroup(hp5);
        hs1.addContainerGap();

        layout.setHorizontalGroup(hs1);
    }

    /**
     * Vertical groups
     */
    private void setVertical()
    {
        // The button column is stacked vertically here and set beside the helper table through
        // vp3, mirroring hp5 and hp4 horizontally.
        vs2.addComponent(vanillaButton);
        vs2.addComponent(ifButton);
        vs2.addComponent(folderSeparatorButton);

        vp3.addGroup(vs2).addComponent(listPane);

        vp1.addComponent(nameLabel);
        vp1.addComponent(name);

        vp2.addComponent(maskLabel);
        // -2 is GroupLayout.PREFERRED_SIZE for the minimum, preferred and maximum heights, so the
        // mask pane keeps its preferred height instead of stretching.
        vp2.addComponent(maskPane,-2,-2,-2);

        vp4.addComponent(javascriptFunctionsCombo).addComponent(editJavascriptButton).addComponent(addJavascriptButton).addComponent(cloneJavascriptButton).addComponent(delJavascriptButton);

        // Top-to-bottom order: name row, name error, mask row, mask error, example, field table
        // with buttons, then the javascript label and row.
        vs1.addContainerGap();

        vs1.addGroup(vp1);
        vs1.addComponent(errorName);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addGroup(vp2);
        vs1.addComponent(errorMask);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addComponent(exampleLabel);
        vs1.addComponent(example);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addComponent(maskHelperLabel);
        vs1.addGroup(vp3);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        vs1.addComponent(javascriptFunctionsLabel);
        vs1.addGroup(vp4);
        vs1.addContainerGap();

        layout.setVerticalGroup(vs1);
    }

    /**
     * Registers the javascript button handlers; an override that skips this call leaves those four
     * buttons without listeners.
     */
    protected void setupData()
    {
        editJavascriptButton.addActionListener(new EditJavascriptButtonListener());
        addJavascriptButton.addActionListener(new AddJavascriptButtonListener());
        cloneJavascriptButton.addActionListener(new CloneJavascriptButtonListener());
        delJavascriptButton.addActionListener(new DeleteJavascriptButtonListener());
    }

    /**
     * Return the javascript functions stored in the preferences
     * @return
     */
    private Vector<JavascriptFunction> initJavascriptListFromFile()
    {
        // Reads indices 0, 1, 2… and stops at the first one the preferences return null for. If
        // entries exist at 0, 1 and 3, only the first two are loaded.
        // saveJavascriptFunctionsToFile writes contiguous indices to match this.
        int i = 0;
        Vector<JavascriptFunction> javascriptFunctions = new Vector<JavascriptFunction>();
        while(true)
        {
            String function = RenameMaskPreferences.getInstance().getJavascriptFunctions(i);
            if(function == null)
            {
                return javascriptFunctions;
            }
            javascriptFunctions.add(new JavascriptFunction(function));
            i++;
        }
    }

    /**
     * Order matters here. The groups must exist before setHorizontal and setVertical use them, and
     * setupMaskHelper must run before those two because it creates listPane and maskPane, which
     * they add to the groups.
     */
    protected  JPanel setupInnerPanel()
    {
        JPanel panel = new JPanel();
        layout = new GroupLayout(panel);
        panel.setLayout(layout);

        //Horizontal & Vertical Groups
        hs1                     = layout.createSequentialGroup();
        hs2                     = layout.createSequentialGroup();
        hs3                     = layout.createSequentialGroup();
        hs4                      = layout.createSequentialGroup();
        hs5                     = layout.createSequentialGroup();
        hs6                     = layout.createSequentialGroup();

        hp1                     = layout.createParallelGroup();
        hp2                     = layout.createParallelGroup();
        hp3                     = layout.createParallelGroup();
        hp4                     = layout.createParallelGroup();
        hp5                     = layout.createParallelGroup();

        // Each vertical row aligns its components on their text baseline; the arguments make the
        // group non-resizable with the baseline anchored to the top.
        vp1                      = layout.createBaselineGroup(false, true);
        vp2                      = layout.createBaselineGroup(false, true);
        vp3                      = layout.createBaselineGroup(false, true);
        vp4                      = layout.createBaselineGroup(false, true);


        vs1                     = layout.createSequentialGroup();
        vs2                     = layout.createSequentialGroup();

        // Only the mask area gets this focus listener, so the name errors refresh only when the
        // mask loses focus or another path calls reparseMask.
        mask.addFocusListener(this);
        setupMaskHelper();
        setupData();
        setHorizontal();
        setVertical();

        //Popup menu
        name.setComponentPopupMenu(new CopyPastePopup(name));
        mask.setComponentPopupMenu(new CopyPastePopup(mask));

        return panel;
    }

    /**
     * Listener for name or mask field, so can update example
     */
    protected void reparseMask()
    {
        // Any exception from formatting is logged and the example is blanked. Validation then runs
        // regardless, but its boolean result is dropped here; only the labels change.
        try
        {
            example.setText(formatValue());
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE,ex.getMessage(),ex);
            example.setText("");
        }
        isError();
    }

    /**
     * Nothing happens on focus gain; the mask is evaluated only when focus leaves.
     */
    @Override
    public void focusGained(FocusEvent e)
    {

    }

    /**
     * User has left the mask field so update the example and validation
     * @param e
     */
    @Override
    public void focusLost(FocusEvent e)
    {
        reparseMask();
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // Closes the dialog without validating or saving anything.
        dispose();
    }

    /**
     * Maskhelper
     */
    final void setupMaskHelper()
    {
        // The helper table shows five rows before it scrolls.
        int  NO_OF_ROWS_TO_DISPLAY = 5;

        /* Create list of available mask patterns */
        maskHelper = new JTable();
        List headers = new ArrayList();
        headers.add(TextLabel.RENAMEFILENAME_RENAMEMASK_C0.getMsg());
        headers.add(TextLabel.RENAMEFILENAME_RENAMEMASK_C1.getMsg());
        // Each row is [display name, script variable]; the column headers reuse the name and mask
        // label texts. Column 1 is what gets inserted into the mask.
        MaskList dtm = new MaskList(getMaskOptions(), headers);
        maskHelper.setModel(dtm);
        maskHelper.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        maskHelper.setColumnSelectionAllowed(false);
        maskHelper.setCellSelectionEnabled(false);
        maskHelper.setRowSelectionAllowed(true);
        maskHelper.setIntercellSpacing(new Dimension(0, 0));
        maskHelper.addMouseListener(new MouseListen());
        maskHelper.addKeyListener(new KeyListen());

        // getPreferredSize() does not work for table with scrollpane so have to do
        // it yourself
        int height = maskHelper.getRowHeight() * NO_OF_ROWS_TO_DISPLAY;
        // Height is the row height times five, so the default 16-pixel JTable row gives an
        // 80-pixel viewport. Width is the sum of the column widths.
        int width = maskHelper.getColumnModel().getTotalColumnWidth();
        maskHelper.setPreferredScrollableViewportSize(new Dimension(width, height));

        listPane = new JScrollPane(maskHelper);
        listPane.setAlignmentX(Component.LEFT_ALIGNMENT);

        maskPane = new JScrollPane(mask);
        // Both scrollbars are always shown, so long single-line expressions in the mask stay
        // reachable.
        maskPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        maskPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // Grouping makes the two insertion modes mutually exclusive; addToMask checks which one is
        // selected.
        buttonGroup.add(vanillaButton);
        buttonGroup.add(ifButton);

        folderSeparatorButton.addActionListener(new FolderButtonListener());
    }

    /**
     * Add folder separator to mask
     */
    class FolderButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // Appends a literal slash term with no trailing newline, so "artist\n" becomes
            // "artist\n + '/'". The example updates on a later reparse, not here.
            mask.setText(mask.getText() + " + '/'");
        }
    }

    /**
     * Details Listener when user clicks on one of the fields in the mask table to add them to the mask text
     * edit.
     */
    final class MouseListen extends MouseAdapter
    {
        final public void mouseClicked(MouseEvent e)
        {
            // Takes the lowest selected row at click time. With single selection this is the
            // clicked row, or -1 when nothing is selected, in which case the click is ignored.
            final int index = maskHelper.getSelectionModel().getMinSelectionIndex();

            // does this later on the event dispatch thread
            if (index != -1)
            {
                Runnable code = new Runnable()
                {
                    public void run()
                    {
                        // Inserts the row's script variable (column 1), not its display name.
                        addToMask((String)maskHelper.getModel().getValueAt(index, 1));
                    }
                };
                SwingUtilities.invokeLater(code);
            }
        }
    }

    /**
     * Builds the mask term by term. If the mask is empty and plain mode is on, picking "artist"
     * gives "artist\n". If if-mode is on and "album" is picked next, the mask becomes "artist\n +
     * ifnotempty(album,' - ')\n". Only the example is refreshed afterwards; the error labels are
     * not re-validated.
     */
    private void addToMask(String selection)
    {
        if (mask.getText().isEmpty())
        {
            if(vanillaButton.isSelected())
            {
                mask.setText(selection+"\n");
            }
            else if(ifButton.isSelected())
            {
                mask.setText("ifnotempty("+selection+",' - ')\n");
            }
        }
        else
        {
            if(vanillaButton.isSelected())
            {
                mask.setText(mask.getText()+" + "+selection+"\n");
            }
            else if(ifButton.isSelected())
            {
                mask.setText(mask.getText()+" + ifnotempty("+selection+",' - ')\n");
            }
        }
        example.setText(formatValue());
    }

    /**
     * Listener for keyevents on the mask helper
     */
    final class KeyListen extends KeyAdapter
    {
        final public void keyReleased(KeyEvent e)
        {
            // 32 is KeyEvent.VK_SPACE: releasing space inserts the selected row immediately, with
            // no deferral as the mouse path uses.
            if (e.getKeyCode()==32)
            {
                int index = maskHelper.getSelectionModel().getMinSelectionIndex();
                if (index != -1)
                {
                    addToMask((String)maskHelper.getModel().getValueAt(index, 1));
                }
            }
        }
    }

     /**
     * This creates a list of all fields that have a script variable, sorted by name,
     * each entry being the field name and its script variable
     *
     * @return data containing the values to go in the mask options
     */
    List<List> getMaskOptions()
    {
        // values() returns a fresh array, so sorting it leaves the enum order untouched. Fields
        // without a script variable are left out, because there is nothing to insert for them.
        List<List> pathFormatDisplayList = new ArrayList<List>();

        SongFieldName[] songFieldNames = SongFieldName.values();
        Arrays.sort(songFieldNames,new SongFieldNameComparator());
        for(SongFieldName fieldName:songFieldNames)
        {
            if (fieldName.getScriptVar() != null)
            {
                List<String> tmpList = new ArrayList<String>();
                tmpList.add(fieldName.getName());
                tmpList.add(fieldName.getScriptVar());
                pathFormatDisplayList.add(tmpList);
            }
        }

        return pathFormatDisplayList;
    }

    class MaskList extends AbstractTableModel
    {
        /**
         * Each row must be an ArrayList, since getValueAt and getColumnCount cast to it;
         * getMaskOptions builds the rows that way.
         */
        final List               data;

        final List header;

        public MaskList(List data, List header)
        {
            this.header = header;
            this.data 	= data;
        }

        final public String getColumnName(int colNo)
        {
            return  (String) header.get(colNo);
        }

        final public Object getValueAt(int row, int col)
        {
            return ((ArrayList)data.get(row)).get(col);
        }

        final public int getRowCount()
        {
            return data.size();
        }

        final public int getColumnCount()
        {
            // The column count comes from row 0; with an empty data list, get(0) throws
            // IndexOutOfBoundsException.
            return ((ArrayList)data.get(0)).size();       //assume all rows have same size
        }
    }

    /**
     * Used to validate user input, highlights any error to the user
     * @return
     */
    protected boolean isError()
    {
        // Both labels are reset to a space first, so earlier messages disappear. Name checks can
        // each overwrite errorName, so only the last failing one shows: "a:b" that also matches an
        // existing mask shows the already-exists message. Mask checks are else-if, so only the
        // first failing one shows. The method returns true if any check failed.
        boolean isError = false;
        errorName.setText(" ");
        errorMask.setText(" ");


        //Maskname
        if (name.getText().length() == 0)
        {
            errorName.setText(InfoMessage.MSG_MASK_NAME_CANOT_BE_BLANK.getMsg());
            isError     = true;
        }

        if(name.getText().indexOf(':') > -1)
        {
            errorName.setText(InfoMessage.MSG_MASK_NAME_CANNNOT_INCLUDE_CHAR.getMsg(':'));
            isError     = true;
        }

        //Check not already existing name
        if((this instanceof AddMaskDialog) || (this instanceof CloneMaskDialog) )
        {
            for (int i = 0; i < combo.getItemCount(); i++)
            {
                FilenameMask fm = (FilenameMask) combo.getItemAt(i);
                if (fm.getName().equals(name.getText()))
                {
                    errorName.setText(InfoMessage.MSG_MASK_NAME_ALREADY_EXISTS.getMsg());
                    isError = true;
                    break;
                }

            }
        }
        else if(this instanceof EditMaskDialog)
        {
            // When editing, a match at the combo's selected index is the mask being edited, so
            // keeping its own name is allowed. Editing index 2 named "Default" and keeping that
            // name passes; renaming it to the name at index 0 fails.
            for (int i = 0; i < combo.getItemCount(); i++)
            {
                FilenameMask fm = (FilenameMask) combo.getItemAt(i);
                if (fm.getName().equals(name.getText()))
                {
                    if (combo.getSelectedIndex()!=i)
                    {
                        errorName.setText(InfoMessage.MSG_MASK_NAME_ALREADY_EXISTS.getMsg());
                        isError = true;
                        break;
                    }
                }

            }
        }

        //Mask
        if (mask.getText().length() == 0)
        {
            errorMask.setText(InfoMessage.MSG_MASK_CANNOT_BE_BLANK.getMsg());
            isError     = true;
        }
        else if(mask.getText().startsWith("+"))
        {
            errorMask.setText(InfoMessage.MSG_PLUS_AT_START.getMsg());
           
            isError     = true;
        }
        else if (formatValue().length() == 0)
        {
            errorMask.setText(InfoMessage.MSG_MASK_INVALID.getMsg());
            isError     = true;
        }
        else if (formatValue().contains("undefined"))
        {
            errorMask.setText(InfoMessage.MSG_JAVASCRIPT_UNDEFINED.getMsg());
            isError     = true;
        }
        else if (formatValue().contains("NaN"))
        {
            errorMask.setText(InfoMessage.MSG_PLUS_WITHOUT_NUMBER.getMsg() );
            isError     = true;
        }


        return isError;
    }

    /**
     * Generates an example of what this mask will generate given current text
     */
    public String formatValue()
    {
        // The example song is built before the empty check, so it is built even when the mask is
        // blank. Only ScriptException is turned into ""; other exceptions propagate, which
        // reparseMask catches but isError and addToMask do not.
        Song exampleSong = FilenameMaskHelper.setupExample();
        if(mask.getText().isEmpty())
        {
            return "";
        }

        try
        {
            String exampleOutput = FileNameFormatter.getInstance().formatFromMask(mask.getText(), exampleSong, 0,0,false,0);
            return exampleOutput;
        }
        catch(ScriptException se)
        {
            return "";
        }
   }

    /**
     * Comparator to sort SongFieldNames based on names (easier for end-user)
     */
    public static class SongFieldNameComparator implements Comparator<SongFieldName>
    {
        public int compare(SongFieldName s1, SongFieldName s2)
        {
            // This uses String.compareTo, which is case-sensitive: uppercase letters sort before
            // lowercase, so "Zeta" comes before "alpha".
            return s1.getName().compareTo(s2.getName());
        }

        public boolean equals(Object sfnc)
        {
            // Two comparators are equal only when they are the same instance.
            return this == sfnc;
        }
    }


    class EditJavascriptButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // The selected item may be null when the combo is empty; it is passed to the dialog
            // as-is. reparseMask runs once setVisible returns, so the example reflects whatever
            // functions the dialog left in the combo.
            JavascriptFunction javascriptFunction = ((JavascriptFunction)javascriptFunctionsCombo.getSelectedItem());
            EditJavascriptDialog editMask = new EditJavascriptDialog(AbstractMaskDialog.this, javascriptFunction,javascriptFunctionsCombo);
            editMask.setVisible(true);
            reparseMask();
        }
    }

    class AddJavascriptButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // The combo is handed over so the child dialog can add the new function to it
            // directly.
            AddJavascriptDialog addMask = new AddJavascriptDialog(AbstractMaskDialog.this,javascriptFunctionsCombo);
            addMask.setVisible(true);
            reparseMask();
        }
    }

    class CloneJavascriptButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            JavascriptFunction javascriptFunction = ((JavascriptFunction)javascriptFunctionsCombo.getSelectedItem());
            // The selected function is the template for the copy; as with editing, null is passed
            // on when nothing is selected.
            CloneJavascriptDialog addMask = new CloneJavascriptDialog(AbstractMaskDialog.this, javascriptFunction,javascriptFunctionsCombo);
            addMask.setVisible(true);
            reparseMask();
        }
    }

    class DeleteJavascriptButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            //Remove from current list
            if (javascriptFunctionsCombo.getSelectedIndex() != -1)
            {
                // Removes only the selected entry. The list is saved and the example re-run even
                // when nothing was removed, which rewrites the same functions.
                javascriptFunctionsCombo.removeItemAt(javascriptFunctionsCombo.getSelectedIndex());
            }
            //Save list to file
            saveJavascriptFunctionsToFile();
            //Refresh
            reparseMask();
        }
    }


    /**
     * Writes the javascript functions in the combo, sorted, to the preferences
     */
    protected void saveJavascriptFunctionsToFile() {
        //Collect the functions from the combo list
        List<JavascriptFunction> functions = new ArrayList<JavascriptFunction>();
        // Functions are copied out of the combo and sorted by their natural ordering, which leaves
        // the combo's own order untouched. The stored entries are cleared and then rewritten at
        // indices 0 to n-1 with no gaps, which is what initJavascriptListFromFile needs to read
        // them all back.
        for (int i = 0; i < javascriptFunctionsCombo.getItemCount(); i++)
        {
            functions.add((JavascriptFunction) javascriptFunctionsCombo.getItemAt(i));
        }
        Collections.sort(functions);
        //Calc new Preference
        RenameMaskPreferences.getInstance().clearJavascriptFunctions();
        int count = 0;
        for(JavascriptFunction next:functions)
        {
            RenameMaskPreferences.getInstance().setJavascriptFunctions(count, next.toPreference());
            count++;
        }
    }

    /**
     * Writes the masks in the combo to the preferences
     */
    protected void saveMasksToFile()
    {
        //Collect the masks from the combo list
        Set<FilenameMask> masks = new TreeSet<FilenameMask>();
        // A TreeSet orders the masks by their natural ordering and drops any mask that compares
        // equal to one already added. If replaceMasks fails, the error is only logged, and the
        // caller is not told.
        for (int i = 0; i < combo.getItemCount(); i++)
        {
            masks.add((FilenameMask)combo.getItemAt(i));
        }
        //Replace Tag Masks  Preferences
        try
        {
            RenameMaskPreferences.getInstance().replaceMasks(masks);
        }
        catch(IOException ioe)
        {
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);
        }
    }
}
