/*
 * Builds the Fix Songs panel for artist name formatting: four checkboxes, two combos for featured
 * artists and featured album artists, and a spinner for the album artist limit, each bound to its
 * own UserOption. The constructor creates the widgets, registers them and their help entries, then
 * lays them out with GroupLayout and wraps the inner panel. No listeners link the controls, so
 * each option is edited on its own.
 */
package com.bravaza.songkong.ui.startdialog.fixsongs;

import com.bravaza.songkong.analyse.multiselectoption.CheckboxAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.ComboAndHelp;
import com.bravaza.songkong.analyse.multiselectoption.SpinnerAndHelp;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.AbstractTaskDetail;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.ui.OptionsPanel;
import com.bravaza.songkong.ui.progressdialog.SizeConstrainedDialog;
import com.bravaza.songkong.ui.startdialog.HelpUrls;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * Fix Songs options for artist name formatting
 */
public class FixSongsArtistFormatOptions extends OptionsPanel
{
    private CheckboxAndHelp  isTranslateArtistNames;
    private CheckboxAndHelp  isUseArtistName;
    private CheckboxAndHelp  isUseArtistNameFromRecording;
    private CheckboxAndHelp  isCompleteArtistMetadata;
    private ComboAndHelp     featuredArtists;
    private ComboAndHelp     featuredAlbumArtists;
    private SpinnerAndHelp   maxAlbumArtists;
            
    /**
     * Creation, registration, help and layout run in this order: layout needs the widgets to
     * exist, and wrapContentsPanel comes last so that the wrapped panel is complete.
     */
    public FixSongsArtistFormatOptions(SizeConstrainedDialog sfsd,AbstractTaskDetail taskDetail)
    {
        super(taskDetail);
               
        JPanel innerPanel = new JPanel();
        GroupLayout layout = new GroupLayout(innerPanel);
        innerPanel.setLayout(layout);
  
        //Create
        isTranslateArtistNames  = new CheckboxAndHelp(UserOption.IS_TRANSLATE_FOREIGN_ARTISTS);
        isUseArtistName         = new CheckboxAndHelp(UserOption.IS_USE_ARTIST_NAME);
        isUseArtistNameFromRecording = new CheckboxAndHelp(UserOption.IS_USE_ARTIST_NAME_FROM_RECORDING);
        isCompleteArtistMetadata= new CheckboxAndHelp(UserOption.IS_COMPLETE_ARTIST_METADATA);
        featuredArtists         = new ComboAndHelp(UserOption.COMBO_FEATURED_ARTIST,false);
        featuredAlbumArtists    = new ComboAndHelp(UserOption.COMBO_FEATURED_ALBUM_ARTIST,false);
        maxAlbumArtists         = new SpinnerAndHelp(UserOption.MAX_ALBUM_ARTISTS);
        
        //Add all
        addOptionComponents(
            isTranslateArtistNames,
            isUseArtistName,
            isUseArtistNameFromRecording,
            isCompleteArtistMetadata,
            featuredArtists,
            featuredAlbumArtists,
            maxAlbumArtists
            );
  
        
        //Add to help menu
        addElementToHelp(isTranslateArtistNames);
        addElementToHelp(isUseArtistName);
        addElementToHelp(isUseArtistNameFromRecording);
        addElementToHelp(isCompleteArtistMetadata);
        addElementToHelp(featuredArtists);
        addElementToHelp(featuredAlbumArtists);
        addElementToHelp(maxAlbumArtists);

        // GroupLayout needs each added component placed on both axes, so a widget added in
        // addHorizontal must also be placed in addVertical.
        addHorizontal(layout);
        addVertical(layout);
        
        super.wrapContentsPanel(innerPanel);
    }
    
    
    /**
     * Arrange layout width wise
     *
     * @param layout
     */
    private void addHorizontal(GroupLayout layout)
    {
        // One parallel group stacks three blocks at the same left edge: the checkbox rows, the
        // label-and-field rows, and the help labels.
        GroupLayout.ParallelGroup hpMaster = layout.createParallelGroup();
        
        hpMaster.addGroup(this.addHorizontalCheckbox(layout, isTranslateArtistNames,
                                                             isUseArtistName,
                                                             isUseArtistNameFromRecording,
                                                             isCompleteArtistMetadata));
        hpMaster.addGroup(this.addHorizontalFieldAndLabel(layout,featuredArtists,featuredAlbumArtists,maxAlbumArtists));
        hpMaster.addGroup(this.addHorizontalHelp(layout,isTranslateArtistNames,
                                                        isUseArtistName,
                                                        isUseArtistNameFromRecording,
                                                        isCompleteArtistMetadata,
                                                        featuredArtists,
                                                        featuredAlbumArtists,
                                                        maxAlbumArtists));
        
        
        layout.setHorizontalGroup(hpMaster);
    }
    
    private void addVertical(GroupLayout layout)
    {
        // The order of this sequence sets the on-screen order from top to bottom, with a container
        // gap at each end.
        GroupLayout.SequentialGroup vsMaster = layout.createSequentialGroup();
        vsMaster.addContainerGap();
        addToMainVertical(layout,vsMaster,isTranslateArtistNames);
        addToMainVertical(layout,vsMaster,isUseArtistName);
        addToMainVertical(layout,vsMaster,isUseArtistNameFromRecording);
        addToMainVertical(layout,vsMaster,isCompleteArtistMetadata);
        addToMainVertical(layout,vsMaster,featuredArtists);
        addToMainVertical(layout,vsMaster,featuredAlbumArtists);
        addToMainVertical(layout,vsMaster,maxAlbumArtists);
        vsMaster.addContainerGap();
        layout.setVerticalGroup(vsMaster);
    }

    /**
     * Points this panel's help link at the artist format entry.
     */
    public String getInfoHelpUrl()
    {
         return HelpUrls.FIX_SONGS_ARTIST_FORMAT.getUrl();
    }
}
