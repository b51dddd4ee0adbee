/*
 * Opens an About dialog with two tabs: version and licence details laid out with GroupLayout, and
 * the licence text read from the install folder. actionPerformed creates the inner AboutDialog,
 * whose constructor runs setupPanel. setupPanel calls setupButtons first, because setupButtons
 * stores the OK button panel in the outer action's buttonPanel field, which setupPanel then places
 * at the bottom. The details tab shows four rows for the lite licence; otherwise it adds licensee,
 * purchase and expiry rows and an optional warning that version updates are needed.
 */
package com.bravaza.songkong.action;

import com.google.common.base.Strings;
import com.bravaza.songkong.cmdline.FolderCopying;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.laf.Colours;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.preferences.LicensePreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.License;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.fixsongs.StartFixSongsDialog;
import com.bravaza.songkong.util.Platform;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

/**
 * Show About and licence details
 */
public class AboutAction extends AbstractAction
{
    public static final String LICENSE_FILE = "license.txt";
    /**
     * Parses the fixed build date, written day/month/year with slashes.
     */
    DateTimeFormatter parseBuildDateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Parses the licence creation and expiry strings, which must read year-month-day, a space,
     * then hours:minutes:seconds; any other shape throws during parse.
     */
    protected DateTimeFormatter parseDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * MMM prints the month as an abbreviated name in the default locale, so the result is a
     * two-digit day, a short month name and a four-digit year.
     */
    protected DateTimeFormatter displayDateFormatter = DateTimeFormatter.ofPattern("dd/MMM/yyyy");
    /**
     * Shared with the dialog: setupButtons fills it and setupPanel reads it, so it holds the panel
     * of the most recently built dialog.
     */
    protected JPanel buttonPanel;

    /**
     * Constructor
     */
    public AboutAction()
    {
        // The menu text becomes the Action's NAME, which menu items built from this action
        // display.
        super(TextLabel.MENU_HELPABOUT.getMsg());
    }


    /**
     * Process when action clicked
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // A new dialog is built on every click, so licence values and the licence file are read
        // again each time.
        JDialog dialog = new AboutDialog();
        dialog.pack();
        dialog.setVisible(true);
    }

    /**
     * About Dialog
     */
    class AboutDialog extends SizeConstrainedDialog
    {
        /**
         * About Dialog
         */
        public AboutDialog()
        {
            super(SongKong.mainWindow.frame, true);
            setupPanel();
        }

        /**
         * Setup Panel
         */
        public void setupPanel()
        {
            if (!Platform.isOSX())
            {
                setTitle(TextLabel.MENU_HELPABOUT.getMsg());
            }
            JPanel topPanel = new JPanel();
            topPanel.setLayout(new BorderLayout());
            topPanel.setBorder(BorderFactory.createEmptyBorder(StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE, StartFixSongsDialog.BORDER_SIZE,
                    StartFixSongsDialog.BORDER_SIZE));
            // Must run before buttonPanel is added below; otherwise the field would still be null
            // on first use.
            setupButtons();

            JTabbedPane jt = new JTabbedPane();
            jt.add(TextLabel.MENU_HELPABOUT.getMsg(), setupLicenseDetails());
            jt.add(TextLabel.ABOUT_LICENSE.getMsg(), setupLicenseAgreement());
            topPanel.add(jt, BorderLayout.CENTER);
            topPanel.add(AboutAction.this.buttonPanel, BorderLayout.SOUTH);
            getContentPane().add(topPanel);

            // DISPOSE_ON_CLOSE releases the dialog when the window is closed, as the OK button
            // also does.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();
            positionDisplay();
        }

        /**
         * Display License details
         */
        protected JPanel setupLicenseDetails()
        {
            JPanel panel = new JPanel();

            GroupLayout gl = new GroupLayout(panel);
            panel.setLayout(gl);

            // Horizontally the panel is a gap, hp4 and a gap, where hp4 holds hs2 (label column
            // hp1, a gap, value column hp2) in parallel with hp3 for the warning lines.
            // Vertically, vs1 is a sequence of rows vp1 to vp9, each pairing a label with its
            // value.
            GroupLayout.SequentialGroup hs1 = gl.createSequentialGroup();
            GroupLayout.SequentialGroup hs2 = gl.createSequentialGroup();

            GroupLayout.SequentialGroup vs1 = gl.createSequentialGroup();

            GroupLayout.ParallelGroup hp1 = gl.createParallelGroup();
            GroupLayout.ParallelGroup hp2 = gl.createParallelGroup();
            GroupLayout.ParallelGroup hp3 = gl.createParallelGroup();
            GroupLayout.ParallelGroup hp4 = gl.createParallelGroup();

            GroupLayout.ParallelGroup vp1 = gl.createParallelGroup();
            GroupLayout.ParallelGroup vp2 = gl.createParallelGroup();
            GroupLayout.ParallelGroup vp3 = gl.createParallelGroup();
            GroupLayout.ParallelGroup vp4 = gl.createParallelGroup();
            GroupLayout.ParallelGroup vp5 = gl.createParallelGroup();
            GroupLayout.ParallelGroup vp6 = gl.createParallelGroup();
            GroupLayout.ParallelGroup vp7 = gl.createParallelGroup();
            GroupLayout.ParallelGroup vp8 = gl.createParallelGroup();
            GroupLayout.ParallelGroup vp9 = gl.createParallelGroup();


            String labelType = License.getLicenseName();

            String buildDateValue =null;
            // The build date is parsed from a fixed string and reformatted for display; if the
            // literal loses its dd/MM/yyyy shape, parse throws and the dialog is not built.
            LocalDate buildDate = LocalDate.parse("15/10/2026",parseBuildDateFormatter);
            buildDateValue = displayDateFormatter.format(buildDate);

            JLabel label1 = new JLabel(TextLabel.ABOUT_VERSION.getMsg());
            JLabel label1a = new JLabel(License.getVersion());
            JLabel label2 = new JLabel(TextLabel.ABOUT_BUILD_VERSION.getMsg());
            JLabel label2a = new JLabel("1207");
            JLabel label3 = new JLabel(TextLabel.ABOUT_BUILD_DATE.getMsg());
            JLabel label3a = new JLabel(buildDateValue);
            JLabel label4 = new JLabel(TextLabel.ABOUT_LICENSE_TYPE.getMsg());
            JLabel label4a = new JLabel(labelType);


            //Position for labels and values
            hp1.addComponent(label1).addComponent(label2).addComponent(label3).addComponent(label4);
            hp2.addComponent(label1a).addComponent(label2a).addComponent(label3a).addComponent(label4a);


            vp1.addComponent(label1).addComponent(label1a);
            vp2.addComponent(label2).addComponent(label2a);
            vp3.addComponent(label3).addComponent(label3a);
            vp4.addComponent(label4).addComponent(label4a);


            // Compares the licence name with the lite type's message text; a match shows only the
            // version, build number, build date and licence type rows.
            if (labelType.equals(LicenseType.LITE.getMsg()))
            {
                // vp5 stays empty in this branch, so no fifth row of labels appears.
                vs1.addContainerGap().addGroup(vp1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(vp2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(vp3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(vp4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(vp5)
                        .addContainerGap();

            }
            else
            {
                JLabel label5 = new JLabel(TextLabel.ABOUT_LICENSED_TO.getMsg());
                JLabel label5a = new JLabel(LicensePreferences.getInstance().getLicenseEmail());
                JLabel label6 = new JLabel(TextLabel.ABOUT_PURCHASEDATE.getMsg());
                // label6a and the row 7 labels start empty, so their rows still exist, blank, when
                // the dates are missing or fail to parse.
                JLabel label6a = new JLabel("");
                JLabel label7 = new JLabel("");
                JLabel label7a = new JLabel("");

                // label8 and label9 stay null unless the warning is shown, and the later null
                // checks then leave rows 8 and 9 empty.
                JLabel label8 = null;
                JLabel label9 = null;

                try
                {


                    //Could be blank
                    if (!Strings.isNullOrEmpty(MainWindow.licenseCreationDate))
                    {
                        LocalDateTime purchaseDate = LocalDateTime.parse(MainWindow.licenseCreationDate, parseDateFormatter);
                        label6a = new JLabel(displayDateFormatter.format(purchaseDate));

                        //Only if we have purchase date will we have expiry date
                        if (!Strings.isNullOrEmpty(MainWindow.licenseExpiryDate))
                        {
                            LocalDateTime expiryDate = LocalDateTime.parse(MainWindow.licenseExpiryDate, parseDateFormatter);

                            label7 = new JLabel(TextLabel.ABOUT_VERSIONEXPIRY.getMsg());
                            label7a = new JLabel(displayDateFormatter.format(expiryDate));
                        }

                        // The warning is reached only with a non-empty purchase date, so a licence
                        // without one never shows it, even if updates have expired.
                        if(SongKong.isVersionUpdatesExpired())
                        {
                            label8 = new JLabel(InfoMessage.MSG_LICENSE_VERSION_UPDATES_NEEDED_1.getMsg());
                            label8.setForeground(Colours.getErrorColour());
                            // One bold font is derived from label8 and reused for label9, so both
                            // warning lines match.
                            Font boldFont = label8.getFont().deriveFont(Font.BOLD);
                            label8.setFont(boldFont);

                            label9 = new JLabel(InfoMessage.MSG_LICENSE_VERSION_UPDATES_NEEDED_2.getMsg());
                            label9.setForeground(Colours.getErrorColour());
                            label9.setFont(boldFont);
                        }
                    }
                }
                catch (Exception ex)
                {
                    // A parse failure is logged and the labels already set are kept; for example,
                    // a valid purchase date with a malformed expiry shows the purchase date and a
                    // blank expiry row.
                    MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()),ex);
                }

                vp5.addComponent(label5).addComponent(label5a);
                vp6.addComponent(label6).addComponent(label6a);
                vp7.addComponent(label7).addComponent(label7a);
                if(label8!=null)
                {
                    vp8.addComponent(label8);
                    vp9.addComponent(label9);
                }
                // Labels join hp1 and values join hp2, so each forms an aligned column as wide as
                // its widest entry.
                hp1.addComponent(label5);
                hp2.addComponent(label5a);
                hp1.addComponent(label6);
                hp2.addComponent(label6a);
                hp1.addComponent(label7);
                hp2.addComponent(label7a);
                if(label8!=null)
                {
                    // The warning lines go to hp3 rather than the value column, so they start at
                    // the left edge instead of under the values.
                    hp3.addComponent(label8);
                    hp3.addComponent(label9);
                }

                // A fixed 10-pixel gap separates the version and build rows here, where the lite
                // branch uses a related preferred gap.
                vs1.addContainerGap().addGroup(vp1).addGap(10).addGroup(vp2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(vp3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(vp4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(vp5)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(vp6)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(vp7)
                        //Add a larger gap
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(vp8)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(vp9)
                        .addContainerGap();
            }

            // GroupLayout needs every component in both a horizontal and a vertical group, which
            // is why each label added to a row group is also added to hp1, hp2 or hp3.
            hs2.addGroup(hp1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(hp2);
            hp4.addGroup(hs2).addGroup(hp3);
            hs1.addContainerGap().addGroup(hp4).addContainerGap();

            gl.setHorizontalGroup(hs1);
            gl.setVerticalGroup(vs1);
            return panel;
        }

        /**
         * Display License Agreement
         */
        protected JPanel setupLicenseAgreement()
        {
            JPanel panel = new JPanel();
            JTextArea license = new JTextArea(20, 60);
            license.setEditable(false);
            license.setWrapStyleWord(true);
            license.setLineWrap(true);
            license.setOpaque(false);

            try
            {
                // Reads the whole file as ISO-8859-1, which maps each byte to one character, so no
                // byte sequence fails to decode.
                String content = new String ( Files.readAllBytes(FolderCopying.getFileFromInstallAppFolder(LICENSE_FILE)) , StandardCharsets.ISO_8859_1);
                license.setText(content);
            }
            catch (IOException ioe)
            {
                // Any IOException, including a missing file, shows this fixed text instead.
                license.setText("License File is Missing");
            }

            // Moving the caret to the start keeps the scroll pane at the top of the text after
            // setText.
            license.setCaretPosition(0);

            JScrollPane scrollPane = new JScrollPane(license);
            scrollPane.setVerticalScrollBarPolicy(
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

            panel.add(scrollPane);
            return panel;
        }

        /**
         * Setup buttons
         */
        @Override
        public void setupButtons()
        {
            // Replaces the outer action's field, so the panel belongs to the dialog being built.
            AboutAction.this.buttonPanel = new JPanel();
            AboutAction.this.buttonPanel.setLayout(new FlowLayout());

            JButton okButton = new JButton(StartFixSongsDialog.buttonOKName);
            okButton.addActionListener(new CancelButtonListener());
            // As the default button, OK also fires when Enter is pressed in the dialog.
            rootPane.setDefaultButton(okButton);
            AboutAction.this.buttonPanel.add(okButton);
        }

        class CancelButtonListener implements ActionListener
        {
            @Override
            public void actionPerformed(ActionEvent ae)
            {
                // Disposes the dialog rather than just hiding it, which releases its native window
                // resources.
                AboutDialog.this.dispose();
            }
        }
    }
}
