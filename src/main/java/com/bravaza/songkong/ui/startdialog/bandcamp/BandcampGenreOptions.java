/*
 * Builds the Bandcamp genre options panel, with a combo for the genre option and a spinner for the
 * maximum number of genres. Both widgets are registered for accessibility and help, and are laid
 * out with GroupLayout before the inner panel is wrapped.
 */
package com.bravaza.songkong.ui.startdialog.bandcamp;

import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.SpinnerAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Genre options for Bandcamp
 */
public class BandcampGenreOptions extends OptionsPanel
{
    private ComboAndHelp genre;
    private SpinnerAndHelp genreCount;

    public BandcampGenreOptions(AbstractTaskDetail taskDetail)
    {
        super(taskDetail);

        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        //Components
        genre = new ComboAndHelp(UserOption.COMBO_GENRE,false);
        genreCount = new SpinnerAndHelp(UserOption.GENRE_MAX);

        //Accessible Components
        addOptionComponents(
                genre,
                genreCount);

        //Help Components
        addElementToHelp(genre);
        addElementToHelp(genreCount);

        this.addHorizontal(layout);
        this.addVertical(layout);
        super.wrapContentsPanel(innerPanel);
    }


    private void addHorizontal(GroupLayout layout)
    {
        // The horizontal groups are wrapped in a sequential group with container gaps on each
        // side. The field-and-label group and the help group are therefore padded left and right,
        // as the vertical group is padded top and bottom.
        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();
        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();
        hp1.addGroup(this.addHorizontalFieldAndLabel(layout, genre, genreCount));
        hp1.addGroup(this.addHorizontalHelp(layout,genre,genreCount));
        hs1.addContainerGap().addGroup(hp1).addContainerGap();
        layout.setHorizontalGroup(hs1);
    }

    private void addVertical(GroupLayout layout)
    {
        // Genre sits above genre count, with container gaps before and after.
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();
        vs1.addContainerGap();
        addToMainVertical(layout, vs1, genre);
        addToMainVertical(layout, vs1, genreCount);
        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);
    }

    /**
     *
     * @return url help for this options panel
     */
    @Override
    public String getInfoHelpUrl()
    {
        // Returns the help link for the Bandcamp genres page.
        return HelpUrls.BANDCAMP_MATCH_GENRES.getUrl();
    }
}
