/*
 * Base Swing dialog for typing one JavaScript function, with the layout, validation and saving
 * shared by its subclasses. setupInnerPanel creates a GroupLayout panel and its groups, wraps the
 * text area in a scroll pane, runs the setupData hook, and then places the label, the scroll pane
 * and the error label. isError checks the text and shows a message in errorFunction when a check
 * fails; the duplicate-name rule depends on whether the instance is an AddJavascriptDialog or an
 * EditJavascriptDialog. saveJavascriptFunctionsToFile sorts the entries in combo, reloads combo
 * with them and writes each one to RenameMaskPreferences.
 */
package com.bravaza.songkong.ui.startdialog.preferences;

import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.guielement.ErrorLabel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.swing.CopyPastePopup;
import com.bravaza.songkong.ui.swing.SongKongLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

/**
 * Abstract Dialog for Editing Javascript Function
 *
 *
 * Validation Checks are performed that the name of function is valid and that the function is valid.
 *
 */
public abstract class AbstractJavascriptDialog  extends SizeConstrainedDialog implements ActionListener, FocusListener
{
    /**
     * Combo box from which the function choices are originally selected
     */
    protected JComboBox combo;

    /**
     * Once validation is complete this contains the name of function
     */
    protected String name;

    protected JLabel functionLabel = new SongKongLabel(TextLabel.JAVASCRIPT_FUNCTION.getMsg());
    /**
     * Holds the function source, 8 rows by 75 columns; isError reads its text on each check.
     */
    protected JTextArea function = new JTextArea(8,75);

    /**
     * The function being edit
     */
    protected JavascriptFunction javascriptFunction;

    protected JScrollPane functionPane;
    protected JPanel buttonPanel;

    protected ErrorLabel errorFunction = new ErrorLabel();

    GroupLayout layout;
    GroupLayout.SequentialGroup hs1;
    GroupLayout.SequentialGroup hs2;
    GroupLayout.SequentialGroup hs3;
    GroupLayout.SequentialGroup hs4;
    GroupLayout.SequentialGroup hs5;
    GroupLayout.SequentialGroup hs6;
    GroupLayout.ParallelGroup hp1;
    GroupLayout.ParallelGroup hp2;
    GroupLayout.ParallelGroup hp3;
    GroupLayout.ParallelGroup hp4;
    GroupLayout.ParallelGroup hp5;
    GroupLayout.ParallelGroup vp1;
    GroupLayout.ParallelGroup vp2;
    GroupLayout.ParallelGroup vp3;
    GroupLayout.ParallelGroup vp4;
    GroupLayout.SequentialGroup vs1;
    GroupLayout.SequentialGroup vs2;
    GroupLayout.SequentialGroup vs3;

    /**
     * Passes owner, text and b unchanged to SizeConstrainedDialog; the panel is built separately
     * by setupInnerPanel.
     */
    public AbstractJavascriptDialog(JDialog owner,String text, boolean b) {
        super(owner, text, b);
    }

    /**
     * Set the horiztontal layout
     *
     */
    private void setHorizontal()
    {
        // The label and the scroll pane sit in one row with a related gap. hp3 sets that row in
        // parallel with the error label so both share the width, and container gaps frame it.
        hs2.addComponent(functionLabel);
        hs2.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hs2.addComponent(functionPane);

        hp4.addComponent(errorFunction);

        hp3.addGroup(hs2).addGroup(hp4);

        hs1.addContainerGap();
        hs1.addGroup(hp3);
        hs1.addContainerGap();

        layout.setHorizontalGroup(hs1);

    }

    /**
     * Set the vertical layout
     */
    private void setVertical()
    {
        vp2.addComponent(functionLabel);
        // Fixing min, preferred and max to the preferred size keeps the scroll pane from
        // stretching vertically; the error label is stacked below the baseline-aligned row.
        vp2.addComponent(functionPane,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE,GroupLayout.PREFERRED_SIZE);

        vs1.addContainerGap();
        vs1.addGroup(vp2);

        vs1.addComponent(errorFunction);
        vs1.addContainerGap();

        layout.setVerticalGroup(vs1);

    }


    /**
     * Set data for this dialog
     */
    protected void setupData()
    {
    }

    /**
     *
     * @return panel used for the frame
     */
    protected JPanel setupInnerPanel()
    {
        JPanel   panel     = new JPanel();
        layout = new GroupLayout(panel);

        panel.setLayout(layout);


        // Every group must exist before setHorizontal and setVertical run, since those methods add
        // to them directly.
        hs1 = layout.createSequentialGroup();
        hs2 = layout.createSequentialGroup();
        hs3 = layout.createSequentialGroup();
        hs4 = layout.createSequentialGroup();
        hs5 = layout.createSequentialGroup();
        hs6 = layout.createSequentialGroup();
        hp1 = layout.createParallelGroup();
        hp2 = layout.createParallelGroup();
        hp3 = layout.createParallelGroup();
        hp4 = layout.createParallelGroup();
        hp5 = layout.createParallelGroup();
        // A baseline group that is not resizable and anchors its baseline to the top.
        vp1 = layout.createBaselineGroup(false, true);
        vp2 = layout.createBaselineGroup(false, true);
        vp3 = layout.createBaselineGroup(false, true);
        vp4 = layout.createBaselineGroup(false, true);
        vs1 = layout.createSequentialGroup();
        vs2 = layout.createSequentialGroup();

        function.addFocusListener(this);

        // setupMaskHelper must run before the layout methods because it creates functionPane,
        // which they add to the groups.
        setupMaskHelper();
        setupData();
        setHorizontal();
        setVertical();

        function.setComponentPopupMenu(new CopyPastePopup(function));

        return panel;
    }

    public void focusGained(FocusEvent e)
    {
    }

    public void focusLost(FocusEvent e)
    {

    }

    /**
     * Any action event received by this listener closes the dialog.
     */
    public void actionPerformed(ActionEvent ae)
    {
        dispose();
    }
    
    final void  setupMaskHelper()
    {
        functionPane = new JScrollPane(function);
        functionPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        functionPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    }

    /**
     * Is Error
     *
     * @return  true if is error
     */
    protected boolean isError()
    {
        boolean isError = false;
        // Clears the previous message so that only a failure found in this run is shown.
        errorFunction.setText(" ");

        //Only one function allowed
        if(!JavascriptFunctionHelper.isOneFunction(function.getText()))
        {
            errorFunction.setText(InfoMessage.MSG_DEFINE_ONE_FUNCTION_ONLY.getMsg());
            return true;
        }

        //Get name of function
        name = JavascriptFunctionHelper.deriveNameFromFunction(function.getText());

        if(name.isEmpty())
        {
            errorFunction.setText(InfoMessage.MSG_FUNCTION_INVALID.getMsg());
            return true;
        }

        //Name must not already exist, must be different when editing
        if(this instanceof AddJavascriptDialog)
        {
            // When adding, any existing entry with the same name is a clash.
            for(int i=0;i<combo.getItemCount();i++)
            {
                // This local variable hides the function field inside the loop; after the loop,
                // function again means the text area.
                JavascriptFunction function = (JavascriptFunction) combo.getItemAt(i);
                if(function.getName().equals(name))
                {
                    errorFunction.setText(InfoMessage.MSG_FUNCTION_NAME_ALREADY_EXISTS.getMsg());
                    isError = true;
                    break;
                }
            }
        }
        else if(this instanceof EditJavascriptDialog)
        {
            for(int i=0;i<combo.getItemCount();i++)
            {
                JavascriptFunction function = (JavascriptFunction) combo.getItemAt(i);
                // When editing, a match at the selected index is the entry being edited, so
                // keeping its name is allowed. For example, with index 2 selected and named foo, a
                // foo at index 2 passes but a foo at index 0 fails.
                if(function.getName().equals(name) && combo.getSelectedIndex()!=i)
                {
                    errorFunction.setText(InfoMessage.MSG_FUNCTION_NAME_ALREADY_EXISTS.getMsg());
                    isError = true;
                    break;
                }
            }
        }

        //Function must be supplied
        if(function.getText().length()==0)
        {
            errorFunction.setText(InfoMessage.MSG_FUNCTION_EMPTY.getMsg());
            isError = true;
        }
        else
        {
            //Check its Valid
            if(!JavascriptFunctionHelper.isFunctionValid(function.getText()))
            {
                errorFunction.setText(InfoMessage.MSG_FUNCTION_INVALID.getMsg());
                isError = true;
            }
        }
        return isError;

    }

    /**
     * Save functions to file
     */
    protected void saveJavascriptFunctionsToFile()
    {
        // Copies the combo entries, sorts them by JavascriptFunction's natural ordering, and
        // reloads the combo in that order.
        List<JavascriptFunction> functions = new ArrayList<JavascriptFunction>();

        //Get from drop down
        for(int i=0;i<combo.getItemCount();i++)
        {
            functions.add((JavascriptFunction)combo.getItemAt(i));
        }

        //Sort them and repopulate
        Collections.sort(functions);
        combo.removeAllItems();
        for(JavascriptFunction next:functions)
        {
            combo.addItem(next);
        }

        //Write to preferences
        int count = 0;
        // Writes the sorted entries to preference slots 0 through n-1, so slot order matches the
        // combo order.
        for(JavascriptFunction next:functions)
        {
            RenameMaskPreferences.getInstance().setJavascriptFunctions(count,next.toPreference());
            count ++;
        }
    }
}
