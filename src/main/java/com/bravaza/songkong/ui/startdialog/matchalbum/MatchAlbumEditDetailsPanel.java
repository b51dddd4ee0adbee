/*
 * Builds the panel for editing the songs matched to one release: a help line naming the release
 * sits above a tabbed pane that has one editing tab per category from EditSongsConfig, and every
 * tab gets the same song list. The layout and tabs are built into an inner panel, which is then
 * handed to the OptionsPanel wrapper.
 */
package com.bravaza.songkong.ui.startdialog.matchalbum;

import com.bravaza.songkong.analyse.editsongs.EditSongsConfig;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.editsongs.ArtworkTab;
import com.bravaza.songkong.ui.startdialog.editsongs.EditSongsTab;
import com.bravaza.songkong.util.DesktopHtml;
import com.bravaza.songlayer.Song;

import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;

public class MatchAlbumEditDetailsPanel extends OptionsPanel
{

    private JLabel helpLabel;

    public MatchAlbumEditDetailsPanel(Score score, List<Song> songs)
    {
        //Content Panel
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);
        GroupLayout.SequentialGroup horizontalSequence = layout.createSequentialGroup();
        javax.swing.GroupLayout.ParallelGroup horizontalParallel = layout.createParallelGroup();
        GroupLayout.SequentialGroup verticalSequence = layout.createSequentialGroup();
        javax.swing.GroupLayout.SequentialGroup verticalContent = layout.createSequentialGroup();

        // String.format fills the message template with the release title and then the release id,
        // so the template's placeholders must take those two values in that order.
        helpLabel = new JLabel(DesktopHtml.wrapHtmlText4(String.format(InfoMessage.MSG_MATCH_TO_ALBUM_EDIT.getMsg(), score.getRelease().getTitle(), score.getRelease().getId())));

        // Tabs appear in the iteration order of the tab mapping keys. When there is no tracks tab,
        // the first tab added stays selected, which is JTabbedPane's default.
        JTabbedPane tabbedPanel = new JTabbedPane();

        //Put a tab for each enabled category
        for (String tab : EditSongsConfig.getTabMapping().keySet())
        {
            //Use special artwork tab
            if (tab.equals("menu_artwork"))
            {
                EditSongsTab nextTab = new ArtworkTab(tab, songs);
                // Every tab key needs a TextLabel entry in getTabNames(). A missing entry gives a
                // NullPointerException.
                tabbedPanel.add(nextTab, EditSongsConfig.getTabNames().get(tab).getMsg());
            }
            //Use generic
            else
            {
                //Add tab
                EditSongsTab nextTab = new EditSongsTab(tab, songs);
                tabbedPanel.add(nextTab, EditSongsConfig.getTabNames().get(tab).getMsg());
                // Only the tracks tab is brought to the front. It is selected as it is added, and
                // adding later tabs does not change the selection.
                if (tab.equals("menu_tracks"))
                {
                    tabbedPanel.setSelectedComponent(nextTab);
                }
            }
        }


        //Populate the content panel to show all the elements
        horizontalParallel.addComponent(helpLabel);
        // Horizontally the tabbed pane may grow beyond its preferred width but never shrink below
        // it. Vertically, below, it is held at its preferred height.
        horizontalParallel.addComponent(tabbedPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE);

        horizontalSequence.addContainerGap().addGroup(horizontalParallel).addContainerGap();
        layout.setHorizontalGroup(horizontalSequence);


        verticalContent.addComponent(helpLabel);
        // An unrelated-size gap separates the help text from the tabs and is wider than the
        // default related spacing.
        verticalContent.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED);
        verticalContent.addComponent(tabbedPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
        verticalSequence.addContainerGap().addGroup(verticalContent).addContainerGap();
        layout.setVerticalGroup(verticalSequence);

        //Wraps the contentpanel
        super.wrapContentsPanel(innerPanel);

    }

}
