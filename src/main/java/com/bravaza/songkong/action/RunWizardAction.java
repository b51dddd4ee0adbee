/*
 * Runs a short setup wizard that asks a yes/no question about Apple Music or iTunes, worded
 * according to whether the config supports macOS Music. A yes turns on the user preference for
 * saving to iTunes, turns on the general preference for updating it on macOS or Windows, and saves
 * general preferences. When macOS Music is not supported, a warning follows with two labels;
 * clicking the second opens an options page in the browser. Any exception is logged.
 */
package com.bravaza.songkong.action;

import com.google.common.base.Strings;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.GeneralPreferences;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.LaunchBrowser;
import com.bravaza.songkong.util.Platform;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Wizard to guide user through optional settings
 */
public class RunWizardAction extends AbstractAction
{
    public RunWizardAction()
    {
        super(TextLabel.WIZARD_TITLE.getMsg());
    }

    /**
     * Does the action
     *
     * @param e
     */
    public void actionPerformed(final ActionEvent e)
    {
        // The 0 here equals JOptionPane.YES_OPTION, but it is only tested after a dialog has
        // overwritten it.
        int result = 0;
        try
        {
            // On Unix the wizard does nothing and no question is asked.
            if (!Platform.isUnix())
            {
                if (SongKong.songKong.config.isMacosMusicSupported())
                {
                    result = JOptionPane.showConfirmDialog(SongKong.getMessageFrame(), TextLabel.WIZARD_APPLEMUSIC_QUESTION.getMsg(), TextLabel.WIZARD_TITLE.getMsg(), JOptionPane.YES_NO_OPTION);
                }
                else
                {
                    result = JOptionPane.showConfirmDialog(SongKong.getMessageFrame(), TextLabel.WIZARD_ITUNES_QUESTION.getMsg(), TextLabel.WIZARD_TITLE.getMsg(), JOptionPane.YES_NO_OPTION);
                }
                if (result == JOptionPane.YES_OPTION)
                {
                    UserPreferences.getInstance().setSaveItunes(true);

                    //If Windows or OS X also enable updating iTunes
                    if (Platform.isOSXOrWindows())
                    {
                        GeneralPreferences.getInstance().setUpdateItunes(true);
                    }
                    // If saving throws, the outer catch logs it and the follow-up message is
                    // skipped.
                    GeneralPreferences.getInstance().saveSettings();

                    //Only when macOS Music is not supported
                    if (SongKong.songKong.config.isMacosMusicSupported() == false)
                    {
                        JLabel msgs[] = new JLabel[2];
                        msgs[0] = new JLabel(TextLabel.WIZARD_ITUNES_MOVE1.getMsg());

                        // The html wrapper makes the label render its text as HTML.
                        msgs[1] = new JLabel("<html>" + TextLabel.WIZARD_ITUNES_MOVE2.getMsg() + "</html>");
                        // Clicking this label opens the options page; a failure to launch the
                        // browser is only logged.
                        msgs[1].addMouseListener(new MouseAdapter()
                        {
                            public void mouseClicked(MouseEvent e)
                            {
                                try
                                {
                                    LaunchBrowser.openURL("http://blog.vendor.example/itunes-options.html");
                                }
                                catch (IOException ex)
                                {
                                    MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
                                }
                            }
                        });
                        // Passing an array makes JOptionPane stack both labels in one warning
                        // dialog.
                        JOptionPane.showMessageDialog(SongKong.getMessageFrame(), msgs, TextLabel.WIZARD_TITLE.getMsg(), JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
        }
    }
}
