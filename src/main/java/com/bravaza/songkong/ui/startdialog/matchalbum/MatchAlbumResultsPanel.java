/*
 * Builds the panel that lists each candidate album match as a row holding a radio button, a View
 * Details button and a View Release button, under two help labels. The constructor first creates
 * the three per-row components into index-aligned lists. A second loop then places them into
 * GroupLayout column groups horizontally and into one row group per score vertically. Radio
 * buttons go into the caller's ButtonGroup in score order with the first preselected, which lets
 * the owning dialog read back the choice by position. A single weak match opens the details dialog
 * by itself once construction is done.
 */
package com.bravaza.songkong.ui.startdialog.matchalbum;

import com.google.common.base.Strings;
import com.bravaza.acoustid.query.AcoustIdQuery;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.ReleaseEventHelper;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.guielement.HelpLabel;
import com.bravaza.songkong.util.DesktopHtml;
import com.bravaza.songkong.util.LaunchBrowser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class MatchAlbumResultsPanel extends OptionsPanel
{

    //Help Labels
    private JLabel resultsLabel = new HelpLabel(DesktopHtml.wrapHtmlText4(InfoMessage.MSG_MATCH_TO_ALBUM_POTENTIAL_MATCHES.getMsg()));

    private JLabel instructionsLabel =
        new HelpLabel(DesktopHtml.wrapHtmlText4(
            String.format(InfoMessage.MSG_MATCH_TO_ALBUM_INSTRUCTIONS.getMsg(),
                TextLabel.VIEW_DETAILS_BUTTON.getMsg(),
                TextLabel.VIEW_RELEASE_BUTTON.getMsg(),
                TextLabel.NEXTBUTTON.getMsg(),
                TextLabel.CANCELBUTTON.getMsg())));

    /**
     * With exactly one match, a score below this opens the details dialog automatically; e.g. a
     * lone score of 60 opens it, 75 or more does not, and two or more matches never do.
     */
    private static final int GOOD_SINGLE_MATCH_SCORE_NO_NEED_TO_SHOW_VIEW_DETAILS_THRESHOLD = 75;

    /**
     * Returns the unknown message for null or empty text so the summary never shows a blank field;
     * any other value passes through unchanged.
     */
    private String unknownIfEmpty(String value)
    {
        if(Strings.isNullOrEmpty(value))
        {
            return InfoMessage.MSG_UNKNOWN.getMsg();
        }
        return value;
    }

    public MatchAlbumResultsPanel(List<Score> scores, ButtonGroup radioGroup)
    {
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        //VS: Vertical Sequential Group - add each element one on top of another
        //VP: Vertical Parallel Group - add several elements side by side
        //similar for horizontal groups
        GroupLayout.SequentialGroup hs1;
        // hs1 is the outer horizontal frame, hs2 holds the label column and hs3 holds the row of
        // three button columns.
        GroupLayout.SequentialGroup hs2;
        GroupLayout.SequentialGroup hs3;

        GroupLayout.ParallelGroup hp1;
        GroupLayout.ParallelGroup hp2;
        GroupLayout.ParallelGroup hp3;
        GroupLayout.ParallelGroup hp4;
        GroupLayout.ParallelGroup hp5;


        //set up groups
        //set up groups vertical structure
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup vs2 = layout.createSequentialGroup();
        GroupLayout.SequentialGroup vs3 = layout.createSequentialGroup();

        hs1 = layout.createSequentialGroup();
        hs2 = layout.createSequentialGroup();
        hs3 = layout.createSequentialGroup();

        // hp1, hp2 and hp4 are the radio, details and release columns, hp5 holds the two labels,
        // and hp3 stacks hs2 above hs3.
        hp1 = layout.createParallelGroup();
        hp2 = layout.createParallelGroup();
        hp3 = layout.createParallelGroup();
        hp4 = layout.createParallelGroup();
        hp5 = layout.createParallelGroup();


        hp5.addComponent(resultsLabel);
        hp5.addComponent(instructionsLabel);

        hs2.addGroup(hp5);


        //Create a modifiable list
        List<Score> scoresAsList = new ArrayList<Score>(scores);
        // Entry i of each of these three lists belongs to score i, and the placement loop below
        // relies on that alignment.
        List<JRadioButton> radioList = new ArrayList<>();
        List<JButton> viewDetailsList = new ArrayList<>();
        List<JButton> viewReleaseList = new ArrayList<>();


        for (int i = 0; i < scores.size(); i++)
        {
            //Keep final ref to score for anonymous inner classes
            Score next = scoresAsList.get(i);

            // Each of these values passes through unknownIfEmpty when the summary is formatted, so
            // a missing one shows as unknown.
            Release release = next.getRelease();
            String catNo = ReleaseEventHelper.getReleaseCatno(release);
            String label = ReleaseEventHelper.getReleaseLabel(release);
            String year = ReleaseEventHelper.getReleaseYear(release);
            String country = ReleaseEventHelper.getReleaseCountry(release);
            int trackCount = ReleaseHelper.countTracksInRelease(release);

            //First Column: radio button details
            JRadioButton radio =
                new JRadioButton(
                    DesktopHtml.wrapHtml(
                            String.format(InfoMessage.MSG_MATCH_TO_ALBUM_RELEASE_SUMMARY.getMsg(),
                                next.getRelease().getTitle(),
                                next.getRelease().getId(),
                                 ArtistCreditHelper.getArtistNameFromArtistCredit(next.getRelease().getArtistCredit()),
                                trackCount,
                                unknownIfEmpty(catNo),
                                unknownIfEmpty(label),
                                unknownIfEmpty(year),
                                unknownIfEmpty(country),
                                next.getScore())));
            //Select just first
            if(i==0)
            {
                // Only the first row is preselected, so a choice exists from the start and Next
                // has something to act on.
                radio.setSelected(true);
            }
            radioList.add(radio);
            // Added in the same order as scores, which MatchAlbumResults depends on to turn the
            // selected button back into a score index.
            radioGroup.add(radio);

            //Second Column
            JButton viewDetailsButton = new JButton(TextLabel.VIEW_DETAILS_BUTTON.getMsg());
            // next is a new local on each iteration, so each listener captures its own score.
            viewDetailsButton.addActionListener(e ->  showViewDetails(next));

            //Third Column
            JButton viewReleaseButton = new JButton(TextLabel.VIEW_RELEASE_BUTTON.getMsg());
            viewReleaseButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The release id picks the site: an id that passes the AcoustId format check
                    // opens MusicBrainz, and any other id opens Discogs.
                    try
                    {
                        //Differentiate between an MB or Discogs release id
                        if(AcoustIdQuery.isPuidValidFormat(next.getRelease().getId()))
                        {
                            LaunchBrowser.openURL("https://musicbrainz.org/release/" + next.getRelease().getId());
                        }
                        else
                        {
                            LaunchBrowser.openURL("https://www.discogs.com/release/" + next.getRelease().getId());
                        }
                    }
                    catch(IOException ie)
                    {
                        // A failure to launch the browser is only logged.
                        MainWindow.logger.log(Level.SEVERE, ie.getMessage(), ie);
                    }
                }
            });
            viewDetailsList.add(viewDetailsButton);
            viewReleaseList.add(viewReleaseButton);
        }

       //Add ones column at time to parallel group and create vertical group for each line
        for(int i=0;i<radioList.size();i++)
        {
            // Adding each component to its column's parallel group lines the columns up across all
            // rows.
            hp1.addComponent(radioList.get(i));
            hp2.addComponent(viewDetailsList.get(i));
            hp4.addComponent(viewReleaseList.get(i));

            // Center alignment keeps each row's buttons vertically centred against its radio
            // button, whose HTML text can be taller.
            GroupLayout.ParallelGroup vpGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
            vpGroup.addComponent(radioList.get(i)).addComponent(viewDetailsList.get(i)).addComponent(viewReleaseList.get(i));
            vs3.addGroup(vpGroup);
            // A related gap follows every row, the last one included.
            vs3.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        }

       // Columns run left to right as radio, details, release, separated by related gaps.
       hs3.addGroup(hp1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(hp2).addPreferredGap(
           LayoutStyle.ComponentPlacement.RELATED).addGroup(hp4);
        // Parallel, so the labels and the button rows share the same horizontal span.
        hp3.addGroup(hs2).addGroup(hs3);


        hs1.addContainerGap().addGroup(hp3).addContainerGap();


        // GroupLayout needs every component in both the horizontal and the vertical group or it
        // throws IllegalStateException at layout time, so each label and button is added to both.
        layout.setHorizontalGroup(hs1);


        vs2.addComponent(resultsLabel);
        vs2.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
        vs2.addComponent(instructionsLabel);
        // Top to bottom: container gap, labels, a wider unrelated gap, the rows, container gap.
        vs1.addContainerGap().addGroup(vs2).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(vs3).addContainerGap();
        layout.setVerticalGroup(vs1);

        //Wrap Panel
        super.wrapContentsPanel(innerPanel);



        //If only got one result and the score is not very high then open up the view details dialog to
        //give user chance to confirm its the match
        if(scoresAsList.size() == 1 && scoresAsList.get(0).getScore() < GOOD_SINGLE_MATCH_SCORE_NO_NEED_TO_SHOW_VIEW_DETAILS_THRESHOLD)
        {
            final Score score = scoresAsList.get(0);
            // invokeLater defers the details dialog until queued events are processed, instead of
            // opening it from inside this constructor.
            SwingUtilities.invokeLater(() -> showViewDetails(score));
        }
    }

    /**
     * Opens the details dialog for one score; any failure while building or showing it is logged
     * and swallowed.
     */
    private void showViewDetails(Score score)
    {
        try
        {
            MatchAlbumViewDetails mad = new MatchAlbumViewDetails(score);
            mad.setVisible(true);
        }
        catch(Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
}
