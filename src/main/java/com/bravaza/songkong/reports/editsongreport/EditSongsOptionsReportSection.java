/*
 * Renders the Edit Songs options page as a single list of saving options: ID3 version, Vorbis
 * album artist mode, Apple Music grouping, the Music app or iTunes save flag, maximum artwork size
 * and MinimServer rescan.
 */
package com.bravaza.songkong.reports.editsongreport;

import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsOptionsReportSection;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

/**
 * Output Options section of Report
 */
public class EditSongsOptionsReportSection extends FixSongsOptionsReportSection {
    /**
     * Options used when saving the songs
     *
     * @return
     */
    public ContainerTag outputOptions() {

        // Combo options store an index, and values()[index] turns it into the enum constant whose
        // name is shown, so the stored int must be a valid ordinal. Only one of the Music app and
        // iTunes flags is listed, chosen by macOS Music support.
        ContainerTag div =
        div(ul(

                addTextOption(UserOption.COMBO_ID3_SAVEVERSION, ID3SaveVersionAction.values()[UserOption.COMBO_ID3_SAVEVERSION.getIntValue()].getName()),
                addTextOption(UserOption.COMBO_VORBIS_ALBUMARTIST, VorbisAlbumArtistSaveOptions.values()[UserOption.COMBO_VORBIS_ALBUMARTIST.getIntValue()].getName()),
                addYesNoOption(UserOption.IS_ID3_USE_APPLEMUSIC_GROUPING),
                iffElse(SongKong.songKong.config.isMacosMusicSupported(), addYesNoOption(UserOption.IS_SAVE_MUSIC_APP)
                    , addYesNoOption(UserOption.IS_SAVE_ITUNES)),
                addTextOption(UserOption.ARTWORK_MAX_SIZE, String.valueOf(UserOption.ARTWORK_MAX_SIZE.getUserPref().getValue())),
                addYesNoOption(UserOption.IS_RESCAN_MINIMSERVER)
        ));

        return div;
    }
}
