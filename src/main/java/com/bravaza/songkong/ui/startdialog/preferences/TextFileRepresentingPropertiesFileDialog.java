/*
 * Reuses the text-file dialog for a file of name/value properties but replaces the OK handling, so
 * the text is checked before it is saved. The OK listener requires every line of the area to be
 * exactly one "name = value" pair. At the first line that fails, it shows an error popup that
 * names the line and leaves the dialog open. If every line passes, it writes the text over the
 * file and disposes the dialog.
 */
package com.bravaza.songkong.ui.startdialog.preferences;

import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.startdialog.fixsongs.StartFixSongsDialog;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class TextFileRepresentingPropertiesFileDialog  extends TextFileDialog
{
    public TextFileRepresentingPropertiesFileDialog(JDialog owner, Path textFile, String title, String description)
    {
        super(owner,textFile,title,description);
    }

    public void setupButtons()
    {
        /* Panel to hold the buttons */
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        JButton cancelButton = new JButton(StartFixSongsDialog.buttonCancelName);
        cancelButton.addActionListener(this);
        /* OK and cancel */
        JButton okButton = new JButton(StartFixSongsDialog.buttonOKName);
        // This resolves to this class's own nested OkayButtonListener, which shadows the parent's
        // listener of the same name, so OK validates before saving.
        okButton.addActionListener(new OkayButtonListener());


        rootPane.setDefaultButton(okButton);

        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
    }


    class OkayButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {

            try
            {
                Properties properties = new Properties();
                // The file is parsed as properties before any check; if reading it throws, the
                // shared handler reports the IOException and the dialog closes without writing.
                try (InputStreamReader propertiesReader = new InputStreamReader(new FileInputStream(textFile.toFile()), "UTF8"))
                {
                    properties.load(propertiesReader);
                }

                // Splitting on newline drops trailing empty strings, so a final newline is
                // accepted, but a blank line inside the text or an empty area yields a part with
                // no " = " and is rejected.
                String[] text = textArea.getText().split("\n");
                for(String next:text)
                {
                    //Every line must be a "name = value" pair
                    String[] nameAndValue = next.split(" = ");
                    // For example, "a = b = c" splits into three parts and "a=b" splits into one
                    // part, so both are rejected.
                    if(nameAndValue.length!=2)
                    {
                        ErrorMessagePopupDisplayer.showMessageDialog(SongKong.mainWindow.frame,InfoMessage.MSG_NOT_VALID_PAIR.getMsg(next));
                        // Returning here skips both the write and the dispose, which keeps the
                        // dialog open so the user can correct the text.
                        return;
                    }
                }


                Files.write(textFile, textArea.getText().getBytes(StandardCharsets.UTF_8));

            }
            catch (IOException ioe)
            {
                ExceptionHandling.handleIOException(ioe);
            }
            dispose();
        }
    }

}
