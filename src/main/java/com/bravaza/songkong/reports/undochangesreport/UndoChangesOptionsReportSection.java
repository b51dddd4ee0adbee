/*
 * Renders the options that apply to an Undo Changes run as two HTML sections: a basic list of save
 * and undo settings, and a save section holding the MinimServer rescan option.
 */
package com.bravaza.songkong.reports.undochangesreport;

import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.analyse.undo.UndoLocation;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsOptionsReportSection;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import j2html.tags.ContainerTag;

import static com.bravaza.songkong.preferences.UserOption.*;
import static j2html.TagCreator.*;

/**
 * Report to output the chosen options
 */
public class UndoChangesOptionsReportSection extends FixSongsOptionsReportSection
{
    @Override
    public ContainerTag outputOptions()
    {
        ContainerTag main = div();

        main.with(
                div(
                    h4(TextLabel.MENU_BASIC.getMsg()),
                    ul(
                        addTextOption(COMBO_ID3_SAVEVERSION, ID3SaveVersionAction.values()[COMBO_ID3_SAVEVERSION.getIntValue()].getName()),
                        addTextOption(COMBO_VORBIS_ALBUMARTIST, VorbisAlbumArtistSaveOptions.values()[COMBO_VORBIS_ALBUMARTIST.getIntValue()].getName()),
                          addYesNoOption(IS_ID3_USE_APPLEMUSIC_GROUPING),
                        iffElse(SongKong.songKong.config.isMacosMusicSupported(), addYesNoOption(IS_SAVE_MUSIC_APP), addYesNoOption(IS_SAVE_ITUNES)),
                        addTextOption(COMBO_UNDO_LOCATION, UndoLocation.values()[UserPreferences.getInstance().getUndoLocation()].getName()),
                            addYesNoOption(IS_UNDO_RENAME),
                            addYesNoOption(IS_UNDO_SOME_FIELDS),
                            iff(IS_UNDO_SOME_FIELDS.getBooleanValue(),
                              addTextOption(
                                      UNDO_FIELDS,
                                    div(SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(TextUserPreference.UNDO_FIELDS.getValue())
                                    )
                        )
                    ),
                            iff(IS_UNDO_SOME_FIELDS.getBooleanValue(), addYesNoOption(IS_UNDO_ARTWORK))
                )
            )
        );

        main.with(
            div(
                h4(TextLabel.SAVEBUTTON.getMsg()),
                ul(
                    addYesNoOption(UserOption.IS_RESCAN_MINIMSERVER)
                )
            )
        );

        return main;
    }
}
