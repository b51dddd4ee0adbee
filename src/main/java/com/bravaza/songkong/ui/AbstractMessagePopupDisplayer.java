/*
 * Shows one or more messages in a modal Swing option-pane dialog and, if console writing is on,
 * writes them to the user-info log afterwards. A subclass picks the message type in display(),
 * which run() calls, and display() passes it to displayDialog. displayDialog splits long messages
 * into fixed-width lines and caps how many lines are shown. It then turns the lines into labels
 * sized for the look and feel, and widens narrow dialogs. The static showMessageDialog helpers
 * fall back to the command-line logger when there is no main window.
 */
package com.bravaza.songkong.ui;

import com.bravaza.songkong.cmdline.CmdLogger;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.util.LAF;

import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public abstract class AbstractMessagePopupDisplayer implements Runnable
{
    /**
     * This limit counts split lines, not messages, and is checked only after a whole message has
     * been added, so the dialog can hold more lines than this.
     */
    public static final int MAX_ERRORS_DISPLAYED = 30;

    /** Minimum number of pixels width required to display known titles */
    private static final int MINIMUM_WIDTH_IN_PIXELS_REQUIRED_TO_DISPLAY_KNOWN_TITLES = 700;

    /** Max number of characters in one line in msg dialog */
    private static final int MAX_NO_OF_CHARACTERS_IN_MSG_DISPLAYED_IN_POPUP_DIALOG = 150;

    /** Number of knowntitles */
    private static final int NUMBER_OF_TITLES = 19;

    private static final List<String> titles = new ArrayList<String>();
    private static boolean isLoaded = false;

    /** Messages to be put into the popup dialogue*/
    private String[] messages;

    private String title;

    /** Whether should write to the output window as well */
    protected boolean isWriteToConsole = true;

    /**
     * True only for the single-message constructor, where the first line is set at 13 point
     * instead of 11.
     */
    private boolean isLargerFirstLine = true;

    /**
     * Only the error, warning and information types are mapped. The static block below fills the
     * map after this initializer has run, because static initializers run in textual order.
     */
    private static Map messageTypeToLogLevelMap = new HashMap<Integer, Level>(3);

    AbstractMessagePopupDisplayer(final String message, final String title)
    {
        this.title = title;
        this.messages = new String[1];
        this.messages[0] = message;
    }

    /**
     * Each element must be a String, or toArray into a String array throws ArrayStoreException. An
     * empty list shows a dialog with one empty label.
     */
    AbstractMessagePopupDisplayer(final List newMessages, final String title)
    {
        this.isLargerFirstLine = false;
        this.title = title;
        this.messages = (String[]) newMessages.toArray(new String[newMessages.size()]);
    }

    @Override
    public final void run()
    {
        display();
    }

    protected abstract void display();

    final void displayDialog(int messageType)
    {

        List<String> popupMessages = new ArrayList<String>();
        for (int m = 0; m < this.messages.length; m++)
        {
            String msg = this.messages[m];
            if (msg != null)
            {
                // Longer messages are cut into 150-character lines plus the remainder, so a
                // 320-character message becomes lines of 150, 150 and 20.
                if (msg.length() <= MAX_NO_OF_CHARACTERS_IN_MSG_DISPLAYED_IN_POPUP_DIALOG)
                {
                    popupMessages.add(msg);
                }
                else
                {
                    while (msg.length() > MAX_NO_OF_CHARACTERS_IN_MSG_DISPLAYED_IN_POPUP_DIALOG)
                    {
                        popupMessages.add(msg.substring(0, MAX_NO_OF_CHARACTERS_IN_MSG_DISPLAYED_IN_POPUP_DIALOG));
                        msg = msg.substring(MAX_NO_OF_CHARACTERS_IN_MSG_DISPLAYED_IN_POPUP_DIALOG);
                    }
                    popupMessages.add(msg);
                }
            }
            // With 40 short messages this check passes after the thirtieth. The notice goes to
            // index 0 and becomes the main label, and the other ten messages are left out of the
            // dialog but are still logged.
            if (popupMessages.size() >= MAX_ERRORS_DISPLAYED && m < this.messages.length - 1)
            {
                popupMessages.add(0,"There are Additional Errors");
                break;
            }
        }

        List<JLabel> labels = new ArrayList<JLabel>();

        JLabel mainLabel;
        if (popupMessages.size() > 0)
        {
            mainLabel = new JLabel(popupMessages.get(0));
        }
        else
        {
            mainLabel = new JLabel("");
        }
        // The first line is 13 point when isLargerFirstLine is set and 11 otherwise, and bold only
        // on Aqua. Windows uses the font that Font.decode builds from a name and size string.
        if (isLargerFirstLine)
        {
            if (LAF.isAquaLAF())
            {
                mainLabel.setFont(mainLabel.getFont().deriveFont(Font.BOLD, 13));
            }
            else if (LAF.isWindowsLAF())
            {
                mainLabel.setFont(Font.decode("arial unicode 13"));
            }
            else
            {
                mainLabel.setFont(mainLabel.getFont().deriveFont(Font.PLAIN, 13));
            }
        }
        else
        {
            if (LAF.isAquaLAF())
            {
                mainLabel.setFont(mainLabel.getFont().deriveFont(Font.PLAIN, 11));
            }
            else if (LAF.isWindowsLAF())
            {
                mainLabel.setFont(Font.decode("arial unicode 11"));
            }
            else
            {
                mainLabel.setFont(mainLabel.getFont().deriveFont(Font.PLAIN, 11));
            }
        }
        labels.add(mainLabel);

        if (popupMessages.size() > 1)
        {
            // Later lines are 11 point on Aqua and Windows, while other look-and-feels keep the
            // label's default font.
            for(int i=1;i<popupMessages.size();i++)
            {
                JLabel nextLabel = new JLabel(popupMessages.get(i));
                if (LAF.isAquaLAF())
                {
                    nextLabel.setFont(nextLabel.getFont().deriveFont(Font.PLAIN, 11));
                }
                else if (LAF.isWindowsLAF())
                {
                    nextLabel.setFont(Font.decode("arial unicode 11"));
                }
                labels.add(nextLabel);
            }
        }


        JOptionPane pane = new JOptionPane(labels.toArray(), messageType);
        pane.setMessageType(messageType);

        // SongKong.mainWindow must be set, because its frame is the dialog's parent. Unlike the
        // static helpers, this method does not check for it.
        JDialog dialog = pane.createDialog(SongKong.mainWindow.frame, title);
        // Dialogs narrower than 700 pixels are widened to 700 and keep their packed height.
        if (dialog.getSize().getWidth() < MINIMUM_WIDTH_IN_PIXELS_REQUIRED_TO_DISPLAY_KNOWN_TITLES)
        {
            dialog.setSize(new Dimension(MINIMUM_WIDTH_IN_PIXELS_REQUIRED_TO_DISPLAY_KNOWN_TITLES, dialog.getHeight()));
        }
        // createDialog returns a modal dialog, so this call blocks until the dialog is closed, and
        // the logging below runs only afterwards.
        dialog.setVisible(true);
        if (isWriteToConsole)
        {
            for (String message : this.messages)
            {
                MainWindow.userInfoLogger.log((Level) messageTypeToLogLevelMap.get(messageType), message);
            }
        }
    }

    static
    {
        messageTypeToLogLevelMap.put(JOptionPane.ERROR_MESSAGE, Level.SEVERE);
        messageTypeToLogLevelMap.put(JOptionPane.WARNING_MESSAGE, Level.WARNING);
        messageTypeToLogLevelMap.put(JOptionPane.INFORMATION_MESSAGE, Level.INFO);
    }

    /**
     * When there is no main window, the message goes to CmdLogger instead of a dialog. The second
     * form also drops the title in that case.
     */
    public static void showMessageDialog(JFrame frame, String message)
    {
            if(SongKong.mainWindow != null)
            {
                JOptionPane.showMessageDialog(frame, message);
            }
            else
            {
               CmdLogger.log(message);
            }
    }


    public static void showMessageDialog(JFrame frame, String message, String title)
    {
        if(SongKong.mainWindow != null)
        {
            JOptionPane.showMessageDialog(frame, message, title, JOptionPane.INFORMATION_MESSAGE);
        }
        else
        {
            CmdLogger.log(message);
        }
    }
}
