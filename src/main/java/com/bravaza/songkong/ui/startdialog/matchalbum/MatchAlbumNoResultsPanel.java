/*
 * Shows a single message label when an album match finds nothing. The label has container gaps on
 * every side and is wrapped by the OptionsPanel base.
 */
package com.bravaza.songkong.ui.startdialog.matchalbum;

import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.util.DesktopHtml;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Show when no results to provide a more helpful error message
 */
public class MatchAlbumNoResultsPanel extends OptionsPanel
{

    public MatchAlbumNoResultsPanel(String failedToMatchErrorMessage)
    {
        JLabel resultsLabel = new JLabel(InfoMessage.MSG_MATCH_TO_ALBUM_NO_MATCHES.getMsg());
        // A supplied error message replaces the generic no-matches text and is wrapped as HTML by
        // DesktopHtml before display. Passing null keeps the default message.
        if(failedToMatchErrorMessage!=null)
        {
            resultsLabel.setText(DesktopHtml.wrapHtml(failedToMatchErrorMessage));
        }

        //Content Panel
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);
        GroupLayout.SequentialGroup horizontalSequence = layout.createSequentialGroup();
        javax.swing.GroupLayout.ParallelGroup horizontalParallel = layout.createParallelGroup();
        GroupLayout.SequentialGroup verticalSequence = layout.createSequentialGroup();
        javax.swing.GroupLayout.SequentialGroup verticalContent = layout.createSequentialGroup();

        // The label is the only component and appears in both the horizontal and the vertical
        // group, as GroupLayout requires.
        horizontalParallel.addComponent(resultsLabel);
        horizontalSequence.addContainerGap().addGroup(horizontalParallel).addContainerGap();
        layout.setHorizontalGroup(horizontalSequence);

        verticalContent.addComponent(resultsLabel);
        verticalSequence.addContainerGap().addGroup(verticalContent).addContainerGap();
        layout.setVerticalGroup(verticalSequence);

        super.wrapContentsPanel(innerPanel);
    }
}
