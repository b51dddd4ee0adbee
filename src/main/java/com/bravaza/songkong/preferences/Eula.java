/*
 * Builds the license-agreement panel: a bold 15-point subtitle and a 13-point HTML label stacked
 * at the top, and below them a read-only, word-wrapped text area holding the license file from the
 * install folder. Each call creates new components, so every caller gets its own panel.
 */
package com.bravaza.songkong.preferences;

import com.bravaza.songkong.cmdline.FolderCopying;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.startdialog.fixsongs.StartFixSongsDialog;

import java.awt.BorderLayout;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class Eula
{
    /**
     * License Agreement Panel
     *
     */
    public static JPanel setupLicenseAgreement()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        //Title
        JLabel instructions1 = new JLabel(InfoMessage.MSG_EULA_SUBTITLE.getMsg());
        // deriveFont with an attribute map keeps the label's current font family and changes only
        // the listed weight and size.
        Map<TextAttribute,Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        attributes.put(TextAttribute.SIZE, 15);
        instructions1.setFont(instructions1.getFont().deriveFont(attributes));

        //Text
        JLabel instructions2 = new JLabel("<html>" + InfoMessage.MSG_EULA_TEXT.getMsg() + "</html>");
        Map<TextAttribute,Object> attributes2 = new HashMap<>();
        attributes2.put(TextAttribute.SIZE, 13);
        instructions2.setFont(instructions2.getFont().deriveFont(attributes2));
        // Both labels get the same empty margin on all four sides, using the border constant from
        // the start dialog.
        instructions1.setBorder(BorderFactory.createEmptyBorder(
                StartFixSongsDialog.BORDER_SIZE,
                StartFixSongsDialog.BORDER_SIZE,
                StartFixSongsDialog.BORDER_SIZE,
                StartFixSongsDialog.BORDER_SIZE));
        instructions2.setBorder(BorderFactory.createEmptyBorder(
                StartFixSongsDialog.BORDER_SIZE,
                StartFixSongsDialog.BORDER_SIZE,
                StartFixSongsDialog.BORDER_SIZE,
                StartFixSongsDialog.BORDER_SIZE));

        //License Terms
        JTextArea license = new JTextArea(20, 60);
        license.setEditable(false);
        license.setWrapStyleWord(true);
        license.setLineWrap(true);
        try
        {
            // ISO-8859-1 maps every byte to one character, so decoding cannot fail; a missing or
            // unreadable file raises IOException and the placeholder text is shown instead.
            String content = new String(Files.readAllBytes(FolderCopying.getFileFromInstallAppFolder("license.txt")), StandardCharsets.ISO_8859_1);
            license.setText(content);
        } catch (IOException e)
        {
            license.setText("License File is Missing");
        }
        // Moving the caret to the start makes the scroll pane open at the first line of the
        // license.
        license.setCaretPosition(0);
        JScrollPane scrollPane = new JScrollPane(license);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.Y_AXIS));
        labelPanel.add(instructions1);
        labelPanel.add(instructions2);

        // BorderLayout gives the labels their preferred height at the top and hands all remaining
        // space to the scrolling license text.
        panel.add(labelPanel, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        return panel;
    }
}
