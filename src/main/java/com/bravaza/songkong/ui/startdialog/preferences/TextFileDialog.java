/*
 * Opens a modal dialog that loads a text file as UTF-8 into a monospaced, editable area below a
 * description label. OK writes the area's text back over the same file, while Cancel or the
 * window's close box just disposes the dialog. The constructor stores the path and description and
 * then calls setupPanel, which builds the button row, builds the text panel, packs the dialog and
 * positions it. Subclasses change the behaviour by overriding setupButtons, setupInnerPanel or the
 * empty setupData hook, and they share the textFile, textArea and buttonPanel fields.
 */
package com.bravaza.songkong.ui.startdialog.preferences;

import com.bravaza.songkong.exception.ExceptionHandling;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.fixsongs.StartFixSongsDialog;
import com.bravaza.songkong.ui.swing.SongKongHelpLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class TextFileDialog extends SizeConstrainedDialog implements ActionListener
{
    GroupLayout layout;
    GroupLayout.SequentialGroup hs1;
    GroupLayout.SequentialGroup hs2;
    GroupLayout.ParallelGroup hp1;
    GroupLayout.ParallelGroup hp2;
    GroupLayout.ParallelGroup vp1;
    GroupLayout.ParallelGroup vp2;
    GroupLayout.SequentialGroup vs1;
    GroupLayout.SequentialGroup vs2;

    protected JPanel buttonPanel;
    private JLabel descriptionLabel;
    protected Path textFile;
    protected JTextArea textArea;
    private JScrollPane scrollPane;
    private String description;

    public TextFileDialog(JDialog owner, Path textFile, String title, String description)
    {
        super(owner, title, true);
        this.textFile = textFile;
        this.description = description;
        // The path and description must be assigned first, because setupInnerPanel reads both
        // during this call; overrides of setupButtons and setupInnerPanel therefore run before any
        // subclass constructor body.
        setupPanel();
    }

    /**
     * Builds the panel with the label above the scrolling text area and fills the area from the
     * file; setupData is called last, so a subclass hook sees the loaded text.
     */
    protected JPanel setupInnerPanel()
    {
        JPanel panel = new JPanel();
        layout = new GroupLayout(panel);
        panel.setLayout(layout);

        hs1 = layout.createSequentialGroup();
        hs2 = layout.createSequentialGroup();
        hp1 = layout.createParallelGroup();
        hp2 = layout.createParallelGroup();

        vp1 = layout.createBaselineGroup(false, true);
        vp2 = layout.createBaselineGroup(false, true);
        vs1 = layout.createSequentialGroup();
        vs2 = layout.createSequentialGroup();

        descriptionLabel = new SongKongHelpLabel(description);
        textArea = new JTextArea();
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        scrollPane = new JScrollPane(textArea);
        // Decodes the file as UTF-8; if opening or reading fails, the exception is only logged and
        // the dialog still opens with an empty text area.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(textFile.toFile()), "UTF-8")))
        {
            textArea.read(reader, null);
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }

        descriptionLabel.getPreferredSize().setSize(scrollPane.getPreferredSize().width, descriptionLabel.getPreferredSize().height);

        // The horizontal group is a single parallel group, so the label and the scroll pane share
        // one column.
        hp1.addComponent(scrollPane);
        hp1.addComponent(descriptionLabel);
        layout.setHorizontalGroup(hp1);

        // Vertically the layout is a container gap at the top, the label, the platform's
        // related-component spacing, then the scroll pane, with no gap below it.
        vs1.addContainerGap();
        vs1.addComponent(descriptionLabel);
        vs1.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs1.addComponent(scrollPane);
        layout.setVerticalGroup(vs1);
        setupData();
        return panel;
    }


    public void setupPanel()
    {
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE));

        // setupButtons must assign buttonPanel, because that panel is added to the south edge just
        // below.
        setupButtons();

        topPanel.add(setupInnerPanel(), BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(topPanel);
        // Packing after both panels are added sizes the dialog to their preferred sizes before
        // positionDisplay places it.
        this.pack();
        positionDisplay();
        // The close box then acts like Cancel: the dialog is released and the file is left as it
        // was.
        setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);

    }

    /* Creates the button panel */
    public void setupButtons()
    {
        /* Panel to hold the buttons */
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());

        JButton cancelButton = new JButton(StartFixSongsDialog.buttonCancelName);
        // The dialog itself handles Cancel through actionPerformed.
        cancelButton.addActionListener(this);
        /* OK and cancel */
        JButton okButton = new JButton(StartFixSongsDialog.buttonOKName);
        okButton.addActionListener(new OkayButtonListener());


        rootPane.setDefaultButton(okButton);

        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
    }

    /* called if cancel button */
    public void actionPerformed(ActionEvent ae)
    {
        // Disposing discards any edits; nothing is written to the file.
        this.dispose();
    }

    /**
     * Empty hook run at the end of setupInnerPanel, after the file has been loaded into the area.
     */
    protected void setupData()
    {
    }

    class OkayButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            try
            {
                // Replaces the file's contents with the area's text encoded as UTF-8; on an
                // IOException the shared handler reports it, and the dialog is disposed either
                // way.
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
