/*
 * Shows a modal dialog where the user enters a license email and two keys, checks them locally
 * and, if they pass, stores them in the license preferences and refreshes the main window. The
 * constructor builds the form panel and buttons. The Save button runs OkAction, which asks the
 * inner options panel to validate and persist, and disposes the dialog only when that succeeds. In
 * forced mode there is no Cancel button, and a window listener exits the application when the
 * dialog closes, unless a successful save has already removed that listener. A further button
 * opens a purchase page in the browser, chosen by the current license type.
 */
package com.bravaza.songkong.ui;

import com.google.common.base.Strings;
import com.bravaza.songkong.action.ExitAction;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.laf.Colours;
import com.bravaza.songkong.licensing.LicenseFailure;
import com.bravaza.songkong.licensing.LicenseType;
import com.bravaza.songkong.licensing.LicenseVerifier;
import com.bravaza.songkong.preferences.LicensePreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.License;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.swing.SongKongLabel;
import com.bravaza.songkong.util.LaunchBrowser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

/**
 * Dialog for entering and installing license details
 */
public class InstallLicenseDialog extends SizeConstrainedDialog
        implements ActionListener
{
    /**
     * Built by setupButtons and placed at the bottom of the dialog by setupDialog.
     */
    private JPanel buttonPanel;
    private BasicOptions basicOptions;
    /**
     * When true, the dialog cannot be dismissed quietly: Cancel is left out, and closing the
     * window without a valid license exits the application.
     */
    private boolean force = false;
    /**
     * Created only in forced mode, and kept so a successful save can detach it before the dialog
     * is disposed.
     */
    private WindowClosing windowClosing;

    /**
     * Constructor
     */
    public InstallLicenseDialog()
    {
        // The default dialog is not forced, so it has a Cancel button and closing it does not
        // exit.
        this(false);
    }

    public InstallLicenseDialog(boolean force)
    {
        // Modal and owned by the main frame, so the main window must already exist when this
        // dialog is built.
        super(SongKong.mainWindow.frame, TextLabel.MENU_INSTALLFULLLICENSE.getMsg(), true);
        this.force = force;
        setupDialog();
        pack();
    }


    /**
     * Form panel holding the email and two key fields, plus the validation and persistence run
     * when Save is pressed.
     */
    class BasicOptions extends OptionsPanel
    {
        private JLabel helpMessage;
        private JLabel emailLabel;
        private JTextField email;
        private JLabel guid1Label;
        private JTextField guid1;
        private JLabel guid2Label;
        private JTextField guid2;
        private JLabel messages1;
        private JLabel messages2;

        public BasicOptions()
        {
            JPanel innerPanel = new JPanel();

            GroupLayout layout = new GroupLayout(innerPanel);
            innerPanel.setLayout(layout);
            GroupLayout.SequentialGroup labelsAndFieldsGroup = layout.createSequentialGroup();
            GroupLayout.SequentialGroup horizontalGroup = layout.createSequentialGroup();
            GroupLayout.ParallelGroup labelGroup = layout.createParallelGroup();
            GroupLayout.ParallelGroup fieldGroup = layout.createParallelGroup();
            GroupLayout.ParallelGroup messageGroup = layout.createParallelGroup();
            GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup();

            // The help text is wrapped in a fixed 600px HTML div so the label wraps onto several
            // lines instead of widening the dialog.
            helpMessage = new JLabel(String.format("<html><div style='width:%dpx;'>%s</div></html>", 600, InfoMessage.MSG_ENTER_LICENSE_REMOTE_INFO.getMsg()));
            emailLabel = new SongKongLabel(TextLabel.LICENSE_EMAIL.getMsg());
            email = new JTextField(50);
            // Prefilled from stored preferences, so any license already installed is shown and can
            // be edited.
            email.setText(LicensePreferences.getInstance().getLicenseEmail());
            JPopupMenu emailPopup = new JPopupMenu();
            // The popup item reuses the field's own paste-from-clipboard action, so choosing Paste
            // from the right-click menu pastes into that same field.
            JMenuItem emailPasteMenuItem = new JMenuItem(email.getActionMap().get("paste-from-clipboard"));
            emailPasteMenuItem.setText(TextLabel.PASTEBUTTON.getMsg());
            emailPopup.add(emailPasteMenuItem);
            email.setComponentPopupMenu(emailPopup);
            email.add(emailPopup);

            guid1Label = new SongKongLabel(TextLabel.LICENSE_KEY1.getMsg());
            guid1 = new JTextField(50);
            guid1.setText(LicensePreferences.getInstance().getLicenseKey1());
            JPopupMenu guid1Popup = new JPopupMenu();
            JMenuItem guid1PasteMenuItem = new JMenuItem(guid1.getActionMap().get("paste-from-clipboard"));
            guid1PasteMenuItem.setText(TextLabel.PASTEBUTTON.getMsg());
            guid1Popup.add(guid1PasteMenuItem);
            guid1.setComponentPopupMenu(guid1Popup);
            guid1.add(guid1Popup);

            guid2Label = new SongKongLabel(TextLabel.LICENSE_KEY2.getMsg());
            guid2 = new JTextField(50);
            guid2.setText(LicensePreferences.getInstance().getLicenseKey2());
            JPopupMenu guid2Popup = new JPopupMenu();
            JMenuItem guid2PasteMenuItem = new JMenuItem(guid2.getActionMap().get("paste-from-clipboard"));
            guid2PasteMenuItem.setText(TextLabel.PASTEBUTTON.getMsg());
            guid2Popup.add(guid2PasteMenuItem);
            guid2.setComponentPopupMenu(guid2Popup);
            guid2.add(guid2Popup);

            //Show Details
            if (SongKong.isVersionUpdatesExpired())
            {
                // The two bold, error-coloured warning lines are created only when version updates
                // have expired; otherwise messages1 stays null, and the vertical layout below
                // tests for that.
                messages1 = new JLabel(InfoMessage.MSG_LICENSE_VERSION_UPDATES_NEEDED_1.getMsg());
                messages1.setForeground(Colours.getErrorColour());
                Font boldFont = messages1.getFont().deriveFont(Font.BOLD);
                messages1.setFont(boldFont);

                messages2 = new JLabel(InfoMessage.MSG_LICENSE_VERSION_UPDATES_NEEDED_2.getMsg());
                messages2.setForeground(Colours.getErrorColour());
                messages2.setFont(boldFont);
                messageGroup.addComponent(messages1).addComponent(messages2);
            }

            labelGroup.addComponent(emailLabel).addComponent(guid1Label).addComponent(guid2Label);
            fieldGroup.addComponent(email).addComponent(guid1).addComponent(guid2);
            // Labels column, a related gap, then the fields column, giving one row per label and
            // field pair.
            labelsAndFieldsGroup.addGroup(labelGroup).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(fieldGroup);
            // The help text, the optional warnings and the label and field block all share one
            // parallel group, so they span the same width.
            messageGroup.addComponent(helpMessage).addGroup(labelsAndFieldsGroup);
            horizontalGroup.addContainerGap().addGroup(messageGroup).addContainerGap();
            layout.setHorizontalGroup(horizontalGroup);

            verticalGroup.addContainerGap();
            verticalGroup.addComponent(helpMessage);
            verticalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);

            // Each row is aligned on the text baseline, and the field is fixed at its preferred
            // height so it does not stretch when the dialog grows.
            verticalGroup.addGroup(layout.createBaselineGroup(true, true).addComponent(emailLabel).addComponent(email, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
            verticalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
            verticalGroup.addGroup(layout.createBaselineGroup(true, true).addComponent(guid1Label).addComponent(guid1, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
            verticalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
            verticalGroup.addGroup(layout.createBaselineGroup(true, true).addComponent(guid2Label).addComponent(guid2, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));

            // GroupLayout needs every component in both the horizontal and the vertical groups, so
            // this check mirrors the condition that added the warnings horizontally.
            if (messages1 != null)
            {
                verticalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
                verticalGroup.addComponent(messages1);
                verticalGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
                verticalGroup.addComponent(messages2);
            }
            verticalGroup.addContainerGap();
            layout.setVerticalGroup(verticalGroup);


            super.wrapContentsPanel(innerPanel);
        }

        /**
         * Save any changes to options
         *
         * @return value indicating if valid
         */
        @Override
        public boolean saveChanges()
        {
            email.setText(email.getText().trim());
            guid1.setText(guid1.getText().trim());
            guid2.setText(guid2.getText().trim());

            String emailVal = email.getText();
            String guid1Val = guid1.getText();
            String guid2Val = guid2.getText();

            // A field left blank after trimming is rejected before any verification, and because
            // OkAction disposes only on true, the dialog stays open.
            if (emailVal.isEmpty() || guid1Val.isEmpty() || guid2Val.isEmpty())
            {
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, "<html>" + InfoMessage.MSG_LICENSE_FIELD_MISSING.getMsg() + "</html>");
                return false;
            }

            try
            {
                if (LicenseVerifier.checkLicenseLocally(emailVal, guid1Val, guid2Val))
                {
                    if (guid1Val.length() > 0)
                    {
                        // The first character of the first key is compared with the BETA
                        // constant's ordinal written as a decimal string; a match rejects the
                        // license and clears all three fields.
                        String type = guid1Val.substring(0, 1);
                        if (type.equals(String.valueOf(LicenseType.BETA.ordinal())))
                        {
                            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, LicenseFailure.BETA_EXPIRED.getMsg().getMsg());
                            email.setText("");
                            guid1.setText("");
                            guid2.setText("");
                            return false;
                        }
                    }
                    // The values are stored and saved only after both the local check and the beta
                    // check have passed.
                    LicensePreferences.getInstance().setLicenseEmail(emailVal);
                    LicensePreferences.getInstance().setLicenseKey1(guid1Val);
                    LicensePreferences.getInstance().setLicenseKey2(guid2Val);
                    LicensePreferences.getInstance().saveSettingsAndIgnoreException();

                    if (force)
                    {
                        // The exit listener must be detached before OkAction disposes the dialog;
                        // otherwise windowClosed would show the exit message and quit even though
                        // a valid license was just installed.
                        InstallLicenseDialog.this.removeWindowListener(windowClosing);
                    }

                    //Ensure main window title is updated now
                    SongKong.mainWindow.updateTitle();

                    // Clears the verifier's state and reruns the version expiry check before the
                    // confirmation condition below reads the expiry and license type.
                    LicenseVerifier.resetHaveIt();
                    License.checkVersionExpiryDate();
                    //Only confirm installation if version updates are still valid and this is not a lite license
                    if(!SongKong.isVersionUpdatesExpired() && !LicenseType.isLite())
                    {
                        JOptionPane.showMessageDialog(SongKong.mainWindow.frame,InfoMessage.MSG_LICENSE_INSTALLED_UNPREVIEW.getMsg());
                    }
                    // Returns true even when no confirmation is shown, so the dialog still closes.
                    return true;
                }

                //Detail is invalid so user needs to re-enter
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_LICENSE_INVALID.getMsg());

            }
            catch (Exception ex)
            {
                // Any exception raised during verification is reported to the user the same way as
                // an invalid license.
                JOptionPane.showMessageDialog(SongKong.mainWindow.frame, InfoMessage.MSG_LICENSE_INVALID.getMsg());
            }
            // Reached for invalid details or an exception; the dialog stays open with the entered
            // values kept.
            return false;
        }
    }

    /**
     * Add Components to panel
     */
    protected final void setupDialog()
    {

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout());
        // Uses the BORDER_SIZE inherited from the parent dialog to add an equal empty margin on
        // all four sides.
        topPanel.setBorder(BorderFactory.createEmptyBorder(BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE));

        // Must run before buttonPanel is added below; otherwise the field would still be null.
        setupButtons();

        basicOptions = new BasicOptions();

        topPanel.add(basicOptions, BorderLayout.CENTER);
        topPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(topPanel);
        positionDisplay();

        // Closing the window disposes the dialog, which fires windowClosed on the exit listener
        // when one is attached.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        if (force)
        {
            windowClosing = new WindowClosing();
            addWindowListener(windowClosing);
        }

        pack();
    }

    /**
     * Setup buttons
     */
    @Override
    public void setupButtons()
    {
        buttonPanel = new JPanel();

        buttonPanel.setLayout(new FlowLayout());

        // The Cancel button is wired to the dialog's own actionPerformed, which just disposes. It
        // is always created but added only when not forced.
        JButton cancelButton = new JButton(this.buttonCancelName);
        cancelButton.addActionListener(this);
        JButton okButton = new JButton(TextLabel.SAVEBUTTON.getMsg());
        if (!force)
        {
            buttonPanel.add(cancelButton);
        }
        okButton.addActionListener(new OkAction());
        buttonPanel.add(okButton);
        // Lite and MelcoLite licenses get a buy-license button; all other licenses get a
        // buy-version-updates button instead.
        if (!LicenseType.isLite() && !LicenseType.isMelcoLite())
        {
            JButton buyVersionUpdatesButton = new JButton(TextLabel.ABOUT_BUY_VERSION_UPGRADES.getMsg());
            buyVersionUpdatesButton.addActionListener(new BuyVersionUpdatesAction());
            buttonPanel.add(buyVersionUpdatesButton);
        }
        else
        {
            JButton buyLicenseButton = new JButton(TextLabel.ABOUT_BUY_LICENSE.getMsg());
            buyLicenseButton.addActionListener(new BuyLicenseAction());
            buttonPanel.add(buyLicenseButton);
        }
        // Pressing Enter triggers Save.
        rootPane.setDefaultButton(okButton);

    }


    /**
     * Opens the license purchase page; a failure to launch the browser is only logged, and the
     * user is shown nothing.
     */
    class BuyLicenseAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                LaunchBrowser.openURL("https://www.vendor.example/buy.jsp");
            }
            catch (IOException ioe)
            {
                MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ioe.getMessage()), ioe);
            }
        }
    }


    /**
     * Opens the version-updates purchase page, with the same log-only handling of browser
     * failures.
     */
    class BuyVersionUpdatesAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                LaunchBrowser.openURL("https://www.vendor.example/buy_updates.jsp");
            }
            catch (IOException ioe)
            {
                MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ioe.getMessage()), ioe);
            }
        }
    }

    /**
     * Handles the Cancel button only, since that is the one control registered with the dialog
     * itself.
     */
    public void actionPerformed(ActionEvent e)
    {
        dispose();
    }


    /**
     * Closes the dialog only when saveChanges accepts the entered details; on any failure the user
     * stays in the form to correct them.
     */
    class OkAction implements ActionListener
    {

        public OkAction()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
            if (basicOptions.saveChanges())
            {
                dispose();
            }
        }
    }

    class WindowClosing extends WindowAdapter
    {
        public WindowClosing()
        {
        }

        /**
         * Runs after any dispose while attached: from the window close button, or from a save that
         * failed to detach it. It warns the user, then exits through ExitAction with a null event.
         */
        @Override
        public void windowClosed(WindowEvent e)
        {
            JOptionPane.showMessageDialog(SongKong.mainWindow.frame, "No valid license entered, SongKong will now exit please restart once you have valid license details.");
            new ExitAction(false).actionPerformed(null);
        }
    }
}
