/*
 * Edits an existing javascript function in place. The constructor keeps the given function object
 * and combo and builds the panel. setupData copies the function's name and text into the dialog.
 * OK validates, writes the name and edited text back into that same object and saves, without
 * adding anything to the combo.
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
 * Javascript dialog
 */
public class EditJavascriptDialog extends AbstractJavascriptDialog
{

    /**
     * @param owner
     * @param javascriptFunction
     * @param combo
     */
    public EditJavascriptDialog(JDialog owner, JavascriptFunction javascriptFunction, JComboBox combo)
    {
        super(owner, TextLabel.EDIT_JAVASCRIPT_FUNCTION.getMsg(), true);
        this.combo = combo;
        // The object itself is kept, not a copy, so changes made on OK are seen by every holder of
        // this reference.
        this.javascriptFunction = javascriptFunction;
        setupPanel();
    }


    public void setupPanel()
    {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE));
        setupButtons();
        topPanel.add(setupInnerPanel(), BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(topPanel);

        pack();
        positionDisplay();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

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

    /**
     * Load values on combobox into components
     */
    protected void setupData()
    {
        // name is a plain String copied from the function, while the function text goes into the
        // editor.
        name = this.javascriptFunction.getName();
        function.setText(this.javascriptFunction.getFunction());
    }

    class OkayButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // A failed check keeps the dialog open and leaves the function unchanged.
            if (isError())
            {
                return;
            }
            // Only the object is updated and saved; no combo item is added or reselected.
            javascriptFunction.setName(name);
            javascriptFunction.setFunction(function.getText());
            saveJavascriptFunctionsToFile();
            dispose();
        }


    }
}
