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
 * TextDialog for adding a new Javascript Function
 */
public class AddJavascriptDialog extends AbstractJavascriptDialog
{
    /**
     * The combo is shared with the calling dialog; a confirmed function is added straight into it.
     */
    public AddJavascriptDialog(JDialog owner, JComboBox combo)
    {
        super(owner, TextLabel.ADD_JAVASCRIPT_FUNCTION.getMsg(),true);
        this.combo = combo;
        // Starts empty and is only filled in and added once OK passes validation.
        javascriptFunction = new JavascriptFunction();
        setupPanel();

    }

    // Setup the basic layout
    public void setupPanel()
    {
        // Create the top level panel that contains the rest
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(StartFixSongsDialog.BORDER_SIZE,
                StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE,
                StartFixSongsDialog.BORDER_SIZE));

        // Setup the buttons
        setupButtons();
        // setupButtons must run first, or buttonPanel would still be null here.
        topPanel.add(setupInnerPanel(), BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(topPanel);
        // Pack first so the dialog has its final size before it is positioned.
        this.pack();
        this.positionDisplay();
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    // Create the buttons panel for the dialog
    public void setupButtons()
    {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        // Cancel and Ok Buttons
        JButton cancelButton = new JButton(StartFixSongsDialog.buttonCancelName);
        cancelButton.addActionListener(this);

        JButton okButton = new JButton(StartFixSongsDialog.buttonOKName);
        okButton.addActionListener(new OkayButtonListener());

        // Add buttons
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
    }

    /**
     * User has confirmed they want to add this javascript function
     */
    class OkayButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // On a validation error the dialog stays open and nothing is added or saved.
            if(isError())
            {
                return;
            }

            //Request to add function

            javascriptFunction.setName(name);
            javascriptFunction.setFunction(function.getText());

            // Selecting the new item makes it current in the parent; the combo itself keeps
            // insertion order even though the save sorts.
            combo.addItem(javascriptFunction);
            combo.setSelectedItem(javascriptFunction);

            //Write to file, so the function is available next time
            saveJavascriptFunctionsToFile();

            //Remove ourself
            dispose();
        }
    }

}
