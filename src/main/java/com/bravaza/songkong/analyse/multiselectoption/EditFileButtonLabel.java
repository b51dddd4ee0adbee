/*
 * Pairs a title label with an Edit button that opens a text editing dialog for a file path, and
 * supplies a help label built from the description. The constructor registers the object as its
 * own button listener, so each click runs actionPerformed. EditPropertiesFileButtonLabel overrides
 * that method to open a properties-file dialog instead, which is why the fields are protected.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.preferences.TextFileDialog;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Display a button which opens an edit dialogue so user can interatively edit one of the lookup
 * files.
 */
public class EditFileButtonLabel implements ActionListener,HelpLabel
{
    protected JButton button;
    protected Path path;
    protected String title;
    protected String description;

    protected JLabel label;
    /**
     * Used as the owner of each editing dialog opened by a click.
     */
    protected SizeConstrainedDialog sfsd;

    private SongKongHelpLabel helpLabel;

    public EditFileButtonLabel(Path path, String title, String description, SizeConstrainedDialog sfsd)
    {
        // The same title text is used here and as the dialog title.
        this.label = new JLabel(title);
        this.button = new JButton(TextLabel.MENU_EDIT.getMsg());
        this.path=path;
        this.title=title;
        this.description=description;
        this.helpLabel=new SongKongHelpLabel(description);
        this.sfsd = sfsd;
        // Registering this object means a subclass that overrides actionPerformed changes what the
        // button does without any new wiring.
        this.button.addActionListener(this);
    }

    public JButton getButton()
    {
        return button;
    }

    public JLabel getLabel()
    {
        return label;
    }

    public void setLabel(JLabel label)
    {
        // This only replaces the stored field. The button and help label are unchanged, and the
        // replacement is what getLabel returns afterwards.
        this.label=label;
    }

    /**
     * Opens a values file, rather than properties file
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e)
    {
        // A new dialog is built on every click, so the file is shown as the dialog loads it each
        // time.
        TextFileDialog fileDialog = new TextFileDialog(sfsd,path,title,description);
        fileDialog.setVisible(true);
    }

    /**
     * @return helplabel
     */
    @Override public SongKongHelpLabel getHelpLabel()
    {
        return helpLabel;
    }
}
