/*
 * Base dialog for entering one JavaScript function: a label and a scrolling text area in a row,
 * with an error label beneath. setupInnerPanel builds a GroupLayout panel. It creates the groups
 * and the scroll pane, calls the setupData hook, and then lays out the horizontal and vertical
 * axes. isError validates the text, derives the function name, and checks that name against the
 * entries in combo. Add and edit subclasses are treated differently. saveJavascriptFunctionsToFile
 * sorts the combo entries, reloads combo in that order and writes each one to preferences by
 * position. Subclasses must set combo before either method runs.
 */
package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.preferences.RenameMaskPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.guielement.ErrorLabel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.preferences.javascript.JavascriptFunction;
import com.bravaza.songkong.ui.startdialog.preferences.javascript.JavascriptFunctionHelper;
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
 * Dialog for adding/editing javascript functions
 */
public abstract class AbstractJavascriptDialog extends SizeConstrainedDialog implements ActionListener, FocusListener
{
    /**
     * Combo containing functions
     */
    protected JComboBox combo;

    /**
     * Function name
     */
    protected String name;

    protected JLabel functionLabel = new SongKongLabel(TextLabel.JAVASCRIPT_FUNCTION.getMsg());

    /**
     * Eight rows by seventy-five columns sets the text area's preferred size.
     */
    protected JTextArea function = new JTextArea(8, 75);

    protected JavascriptFunction javascriptFunction;

    protected JScrollPane functionPane;

    protected JPanel buttonPanel;

    protected ErrorLabel errorFunction = new ErrorLabel();

    /**
     * Set in setupInnerPanel; setHorizontal and setVertical fill these groups, so they must run
     * after it.
     */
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


    public AbstractJavascriptDialog(JDialog owner, String title, boolean isModal)

    {
        super(owner, title, isModal);
    }

    /**
     * Puts label, gap and scroll pane in one row, parallel with the error label. The whole block
     * is wrapped in container gaps on both sides.
     */
    private void setHorizontal()
    {
        //Function
        hs2.addComponent(functionLabel);
        hs2.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        hs2.addComponent(functionPane);
        hp4.addComponent(errorFunction);

        hp3.addGroup(hs2)
                .addGroup(hp4);

        hs1.addContainerGap();

        hs1.addGroup(hp3);

        hs1.addContainerGap();

        layout.setHorizontalGroup(hs1);

    }

    private void setVertical()
    {
        //Function
        vp2.addComponent(functionLabel);
        // Fixing minimum, preferred and maximum at the preferred size stops the pane from
        // stretching vertically.
        vp2.addComponent(functionPane, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        vs1.addContainerGap();
        vs1.addGroup(vp2);
        // The error label sits in the sequence directly below the label and pane row.
        vs1.addComponent(errorFunction);

        vs1.addContainerGap();

        layout.setVerticalGroup(vs1);
    }

    /**
     * Empty by default. setupInnerPanel calls it after the scroll pane exists but before layout,
     * so an override can fill the fields first.
     */
    protected void setupData()
    {

    }

    /**
     * Setup Standard Details for the dialog
     */
    protected JPanel setupInnerPanel()
    {
        JPanel panel = new JPanel();

        layout = new GroupLayout(panel);
        panel.setLayout(layout);

        /**
         * Horizontal Groups
         */
        hs1 = layout.createSequentialGroup();
        hs2 = layout.createSequentialGroup();
        hs3 = layout.createSequentialGroup();
        hs4 = layout.createSequentialGroup();
        hs5 = layout.createSequentialGroup();
        hs6 = layout.createSequentialGroup();

        /**
         * Horizontal Groups
         */
        hp1 = layout.createParallelGroup();
        hp2 = layout.createParallelGroup();
        hp3 = layout.createParallelGroup();
        hp4 = layout.createParallelGroup();
        hp5 = layout.createParallelGroup();

        /**
         * Vertical Groups
         */
        vp1 = layout.createBaselineGroup(false, true);
        vp2 = layout.createBaselineGroup(false, true);
        vp3 = layout.createBaselineGroup(false, true);
        vp4 = layout.createBaselineGroup(false, true);

        /**
         * Vertical Groups
         */
        vs1 = layout.createSequentialGroup();
        vs2 = layout.createSequentialGroup();

        function.addFocusListener(this);

        // The scroll pane must exist before setHorizontal and setVertical add it; calling them
        // first would add a null component.
        setupMaskHelper();
        setupData();
        setHorizontal();
        setVertical();
        // Gives the text area a right-click copy and paste menu.
        function.setComponentPopupMenu(new CopyPastePopup(function));
        return panel;
    }


    @Override
    public void focusGained(FocusEvent e)
    {

    }

    @Override
    public void focusLost(FocusEvent e)
    {

    }

    /**
     * Close the dialog
     *
     * @param ae
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // Every action event closes the dialog; subclasses that need other buttons override this.
        dispose();
    }

    /**
     * Setup scroll pane for the function text
     */
    final void setupMaskHelper()
    {
        functionPane = new JScrollPane(function);
        // Both scroll bars are always shown, whatever the text length.
        functionPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        functionPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    }

    /**
     * @return true if the function text has an error, which is shown in the error label
     */
    protected boolean isError() {
        boolean isError = false;
        // Clears any message left by an earlier call.
        errorFunction.setText(" ");

        //Validity Check
        if (JavascriptFunctionHelper.isOneFunction(function.getText()) == false)
        {
            errorFunction.setText(InfoMessage.MSG_DEFINE_ONE_FUNCTION_ONLY.getMsg());
            return true;
        }

        // The derived name is stored in the field, where subclasses can read it after validation.
        name=JavascriptFunctionHelper.deriveNameFromFunction(function.getText());

        if(name.isEmpty())
        {
            errorFunction.setText(InfoMessage.MSG_FUNCTION_INVALID.getMsg());
            return true;
        }


        // In the add dialog, any existing entry with the same name is a clash.
        if(this instanceof AddJavascriptDialog)
        {
            //Check name not already used by existing set
            for (int i = 0; i < combo.getItemCount(); i++) {
                // This local variable hides the text area field of the same name, only inside the
                // loop.
                JavascriptFunction function = (JavascriptFunction) combo.getItemAt(i);
                if (function.getName().equals(name))
                {
                    errorFunction.setText(InfoMessage.MSG_FUNCTION_NAME_ALREADY_EXISTS.getMsg());
                    isError=true;
                    break;
                }
            }
        }
        else if(this instanceof EditJavascriptDialog)
        {
            //Check not already used by another function
            for (int i = 0; i < combo.getItemCount(); i++) {
                JavascriptFunction function = (JavascriptFunction) combo.getItemAt(i);
                //If name matches this is a problem
                if (function.getName().equals(name))
                {
                    //If index of item we are editing doesn't match then it must by another function
                    if(combo.getSelectedIndex() != i)
                    {
                        errorFunction.setText(InfoMessage.MSG_FUNCTION_NAME_ALREADY_EXISTS.getMsg());
                        isError = true;
                        break;
                    }
                }
            }
        }


        // These checks still run after a name clash and can overwrite its message, though the
        // result stays true.
        if (function.getText().length() == 0)
        {
            errorFunction.setText(InfoMessage.MSG_FUNCTION_EMPTY.getMsg());
            isError = true;
        }
        else if (JavascriptFunctionHelper.isFunctionValid(function.getText()) == false)
        {
            errorFunction.setText(InfoMessage.MSG_FUNCTION_INVALID.getMsg());
            isError = true;
        }

        return isError;
    }

    /**
     * Sort the functions in the combo and write them to prefs
     */
    protected void saveJavascriptFunctionsToFile()
    {
        //Write to prefs
        List<JavascriptFunction> functions = new ArrayList<JavascriptFunction>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            functions.add((JavascriptFunction) combo.getItemAt(i));
        }
        // Sorting uses JavascriptFunction's natural ordering.
        Collections.sort(functions);

        // Combo is reloaded so its order matches the indices saved below.
        combo.removeAllItems();
        for (JavascriptFunction next : functions) {
            combo.addItem(next);
        }

        int count = 0;
        for (JavascriptFunction next : functions) {
            // Each function is saved at its sorted position, starting from 0; for three functions
            // that is slots 0, 1 and 2.
            RenameMaskPreferences.getInstance().setJavascriptFunctions(count, next.toPreference());
            count++;
        }

    }
}
