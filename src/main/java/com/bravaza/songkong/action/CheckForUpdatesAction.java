/*
 * Checks for a newer release when chosen from the menu. It fetches a version-check URL and reads
 * the first line of the reply as colon-separated fields: build, version, release date, and an
 * optional rest. It then compares the build with a hard-coded current build and shows one of three
 * dialogs: a plain new-version dialog, a new-version dialog that warns the license's update period
 * ends before the release date, or a no-new-version dialog. A non-200 reply, a parse failure or
 * any other exception also ends in the no-new-version dialog, after logging.
 */
package com.bravaza.songkong.action;

import com.google.common.base.Strings;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.licensing.CheckVersion;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Check for new versions
 */
public class CheckForUpdatesAction extends AbstractAction
{

    public CheckForUpdatesAction()
    {
        super(TextLabel.MENU_CHECK_VERSION.getMsg());
    }

    /**
     * No new version available dialog
     */
    private void showNoNewVersionDialog()
    {
        // The shown version string is a fixed literal passed into the message, not read from the
        // server reply.
        JLabel label1 = new JLabel(InfoMessage.MSG_NO_NEW_VERSION.getMsg("12.10"));
        JOptionPane.showMessageDialog(SongKong.mainWindow.frame, label1,
                TextLabel.MENU_CHECK_VERSION.getMsg(), JOptionPane.INFORMATION_MESSAGE);
    }


    public void actionPerformed(ActionEvent e)
    {
        try
        {
            URL url = CheckVersion.createVersionCheckUrl();
            HttpURLConnection uc = (HttpURLConnection) url.openConnection();
            int responseCode = uc.getResponseCode();
            if (responseCode == 200)
            {
                String results;
                try (BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream())))
                {
                    // Only the first line of the reply is used. An empty body makes results null,
                    // so the split below throws and the outer catch shows the no-new-version
                    // dialog.
                    results = in.readLine();
                }
                // A limit of 4 keeps any colons in the fourth field intact. For example
                // "b:v:d:x:y" gives four parts, the last being "x:y".
                String[] parts = results.split(":", 4);
                try
                {
                    if (parts.length < 3)
                    {
                        // With fewer than three fields the method returns silently, and no dialog
                        // is shown at all.
                        return;
                    }
                    // Example: a reply build of 1300 is greater than 1207 and counts as a new
                    // version, while 1207 or lower leads to the no-new-version dialog.
                    int currentBuild = Integer.parseInt("1207");
                    int latestBuild = Integer.parseInt(parts[0]);
                    String latestVersion = parts[1];
                    String latestReleaseDate = parts[2];
                    String downloadUrl = CheckVersion.getDownloadUrl(parts);
                    if (latestBuild > currentBuild)
                    {
                        //New Version,but has this version already expired
                        if (Strings.isNullOrEmpty(MainWindow.licenseExpiryDate))
                        {
                            CheckVersion.createNewVersionDialog(latestBuild, latestVersion, downloadUrl);
                        }
                        else
                        {
                            // The stored expiry is a date-time, so it is reduced to a date before
                            // it is compared with the server's release date.
                            final LocalDate expiryDate = LocalDateTime.parse(MainWindow.licenseExpiryDate,
                                                                                    CheckVersion.parseDateFormatter).toLocalDate();
                            final LocalDate newVersionDate = LocalDate.parse(latestReleaseDate,CheckVersion.serverDateFormatter);

                            // isBefore is strict: an expiry on the release date itself falls
                            // through to the plain new-version dialog.
                            if (expiryDate.isBefore(newVersionDate))
                            {
                                CheckVersion.createNewVersionNeedUpdatesDialog(latestBuild, latestVersion, expiryDate, newVersionDate, downloadUrl);
                            }
                            else
                            {
                                CheckVersion.createNewVersionDialog(latestBuild, latestVersion, downloadUrl);
                            }
                        }
                    }
                    else
                    {
                        showNoNewVersionDialog();
                    }
                }
                catch (Exception ex)
                {
                    MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
                    showNoNewVersionDialog();
                }
            }
            else
            {
                showNoNewVersionDialog();
            }
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
            showNoNewVersionDialog();
        }
    }
}
