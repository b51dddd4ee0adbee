/*
 * Creates a copy of a javascript function under a new numbered name and, once confirmed, adds it
 * to the caller's combo box and saves. The constructor picks the lowest counter whose numbered
 * name is not yet in the combo. It inserts that counter before the first "(" of both the name and
 * the function text, then builds the dialog. The OK listener validates, copies the edited values
 * into the new object, adds and selects it in the combo, saves and closes.
 */
package com.bravaza.songkong.ui.startdialog;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.startdialog.fixsongs.StartFixSongsDialog;
import com.bravaza.songkong.ui.startdialog.preferences.javascript.JavascriptFunction;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Clone Javascript Dialog
 */
public class CloneJavascriptDialog extends AbstractJavascriptDialog
{
    /**
     * @param owner
     * @param clonedJavascriptFunction
     * @param combo
     */
    public CloneJavascriptDialog(JDialog owner, JavascriptFunction clonedJavascriptFunction, JComboBox combo)
    {
        super(owner, TextLabel.RENAME_FILENAME_CLONE_JAVASCRIPT.getMsg(), true);
        try
        {
            this.combo = combo;
            // A fresh object is used so the source function is left unchanged. setupData reads
            // this object, so it is assigned before the panel is built.
            this.javascriptFunction = new JavascriptFunction();
            String newUniqueNameCount = getUniqueClonedFunction(clonedJavascriptFunction, combo);

            // Only the first "(" gets the counter. For example, "tidy(x)" with counter 2 becomes
            // "tidy2(x)". The function text on the next lines gets the same counter, though the
            // counter was chosen by checking names only.
            String newName = clonedJavascriptFunction.getName().replaceFirst("\\(", newUniqueNameCount +"(");
            this.javascriptFunction.setName(newName);
            this.javascriptFunction.setFunction(clonedJavascriptFunction.getFunction().replaceFirst("\\(", newUniqueNameCount +"("));
            setupPanel();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Find a name for this clone
     *
     * @param function
     * @param combo
     * @return
     */
    private String getUniqueClonedFunction(JavascriptFunction function, JComboBox combo)
    {
        // The counter starts at 1 and grows until the name is free. With "tidy(x)" and "tidy1(x)"
        // listed, "tidy1(x)" matches and the counter becomes 2. No item matches "tidy2(x)", so "2"
        // is returned.
        int newNameCounter = 1;
        String possibleNewName = null;
        outer:
        while(true)
        {
            possibleNewName = function.getName().replaceFirst("\\(", String.valueOf(newNameCounter) + "(");


            for(int i = 0; i < combo.getItemCount(); i++)
            {
                // Every combo item is cast, so the combo must hold only JavascriptFunction objects
                // or a ClassCastException is thrown.
                JavascriptFunction next = (JavascriptFunction) combo.getModel().getElementAt(i);
                if (next.getName().equals(possibleNewName))
                {
                    newNameCounter++;
                    // Restarts the full scan with the next counter, since any earlier item might
                    // match the new candidate.
                    continue outer;
                }
            }
            return String.valueOf(newNameCounter);
        }

    }

    public void setupPanel()
    {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE));
        // buttonPanel is created here and must exist before it is added to the south edge below.
        setupButtons();
        topPanel.add(setupInnerPanel(), BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(topPanel);

        pack();
        positionDisplay();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    }

    /**
     * Load values on combobox into components
     */
    protected void setupData()
    {
        // Here name is a plain String field, not a text component, so the clone's name is copied
        // rather than shown in an editor.
        name = this.javascriptFunction.getName();
        function.setText(this.javascriptFunction.getFunction());
    }


    /**
     * Create OK and cancel buttons
     */
    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        JButton cancelButton = new JButton(StartFixSongsDialog.buttonCancelName);
        cancelButton.addActionListener(this);
        JButton okButton = new JButton(StartFixSongsDialog.buttonOKName);
        okButton.addActionListener(new OkayButtonListener());

        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
    }


    class OkayButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // On a failed check the dialog stays open and nothing is added or saved.
            if (isError())
            {
                return;
            }

            //Add To list
            javascriptFunction.setName(name);
            javascriptFunction.setFunction(function.getText());
            // The clone goes to the end of the combo and is selected before saving, so it becomes
            // the current choice.
            combo.addItem(javascriptFunction);
            combo.setSelectedItem(javascriptFunction);
            saveJavascriptFunctionsToFile();
            dispose();
        }
    }
}
