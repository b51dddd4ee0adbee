/*
 * Builds the Fix Songs genre options page: combos and spinners for genre and grouping, and a
 * grey-list checkbox, each bound to its own UserOption. The constructor creates the seven widgets
 * and registers all of them both as option components and for help. It then builds both
 * GroupLayout axes on an inner panel and passes the panel to wrapContentsPanel. The vertical
 * method fixes the top-to-bottom order, while the horizontal method only sets column alignment.
 */
package com.bravaza.songkong.ui.startdialog.fixsongs;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.SpinnerAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class FixSongsGenreOptions extends OptionsPanel
{
    /**
     * Each genre or grouping setting has a combo, a source combo and a maximum-count spinner;
     * genre and grouping use a matching set of three widgets.
     */
    private ComboAndHelp genre;
    private ComboAndHelp grouping;
    private ComboAndHelp genreFrom;
    private ComboAndHelp groupingFrom;
    private SpinnerAndHelp genreCount;
    private SpinnerAndHelp groupingCount;
    private CheckboxAndHelp isUseGreyList;

    public FixSongsGenreOptions(AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);

        //Genre
        genre = new ComboAndHelp(UserOption.COMBO_GENRE,false);
        // The second argument is false for all four combos here.
        grouping = new ComboAndHelp(UserOption.COMBO_GROUPING,false);
        genreFrom = new ComboAndHelp(UserOption.COMBO_GENRE_FROM,false);
        groupingFrom = new ComboAndHelp(UserOption.COMBO_GROUPING_FROM,false);
        // Spinners bound to GENRE_MAX and GROUPING_MAX.
        genreCount = new SpinnerAndHelp(UserOption.GENRE_MAX);
        groupingCount = new SpinnerAndHelp(UserOption.GROUPING_MAX);

        //Checkbox
        isUseGreyList =new CheckboxAndHelp(UserOption.IS_USE_GREYLIST);


        //Add Options
        addOptionComponents(
                genre,
                grouping,
                genreFrom,
                groupingFrom,
                genreCount,
                groupingCount,
                isUseGreyList);

        // Every widget on this page is registered for help, unlike the format page. The order here
        // differs from the addOptionComponents order above.
        addElementToHelp( genre);
        addElementToHelp( genreFrom);
        addElementToHelp( grouping);
        addElementToHelp( groupingFrom);
        addElementToHelp( genreCount);
        addElementToHelp( groupingCount);
        addElementToHelp( isUseGreyList);

        addHorizontal(layout);
        addVertical(layout);
        super.wrapContentsPanel(innerPanel);
    }

    /**
     * Add components horizontally
     * @param layout
     */
    private void addHorizontal(GroupLayout layout)

    {
        // This page wraps its parallel group in a sequential group with container gaps on both
        // sides, so it gets horizontal margins that the other pages in this package do not add.
        GroupLayout.SequentialGroup hs1 = layout.createSequentialGroup();  //Contains whole panel
        GroupLayout.ParallelGroup hp1 = layout.createParallelGroup();    //Combos, spinners and checkbox

        // All six combos and spinners go through one addHorizontalFieldAndLabel call, and the
        // checkbox gets its own group.
        hp1.addGroup(addHorizontalFieldAndLabel(layout, genre,grouping,genreFrom,groupingFrom,genreCount,groupingCount));
        hp1.addGroup(addHorizontalCheckbox(layout,isUseGreyList));
        hp1.addGroup(addHorizontalHelp(layout,genre,grouping, genreFrom,groupingFrom,genreCount, groupingCount,isUseGreyList));
        hs1.addContainerGap().addGroup(hp1).addContainerGap();
        layout.setHorizontalGroup(hs1);
    }

    /**
     * Add components vertically
     *
     * @param layout
     */
    private void addVertical(GroupLayout layout)
    {
        // Vertical order puts the three genre rows first, then the three grouping rows, then the
        // checkbox; this is the on-screen order, whatever the argument order in addHorizontal.
        GroupLayout.SequentialGroup vs1 = layout.createSequentialGroup();  //Contains whole panel

        vs1.addContainerGap();
        addToMainVertical(layout, vs1,genre);
        addToMainVertical(layout, vs1,genreFrom);
        addToMainVertical(layout, vs1,genreCount);

        addToMainVertical(layout, vs1,grouping);
        addToMainVertical(layout, vs1,groupingFrom);
        addToMainVertical(layout, vs1,groupingCount);

        addToMainVertical(layout, vs1,isUseGreyList);
        vs1.addContainerGap();
        layout.setVerticalGroup(vs1);
    }

    /**
     * Help link for this page, taken from HelpUrls.FIX_SONGS_GENRES.
     */
    @Override
    public String getInfoHelpUrl()
    {
        return HelpUrls.FIX_SONGS_GENRES.getUrl();
    }
}
