/*
 * Renders the options panel of an auto-edit report as a j2html div, reading the current user
 * preferences at call time. A basic block always lists the on/off switches for capitalize, find
 * and replace, and trim. Each switch that is on then adds its own detail block, and a save block
 * is always appended last, so the panel has between two and five blocks. Enum-backed settings are
 * shown by using the stored integer as an index into the enum's values() and printing that
 * constant's name, so each stored integer must lie within its enum's range or an
 * ArrayIndexOutOfBoundsException is thrown.
 */
package com.bravaza.songkong.reports.autoeditreport;

import com.bravaza.songkong.analyse.multiselectoption.Capitalize;
import com.bravaza.songkong.analyse.multiselectoption.FindAndReplaceMatchAs;
import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.IntegerUserPreference;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsOptionsReportSection;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

/**
 * Reuses the addYesNoOption and addTextOption helpers inherited from the fix-songs options
 * section, whose results become items of ul lists; only the top-level outputOptions is replaced
 * here.
 */
public class AutoEditOptionsReportSection extends FixSongsOptionsReportSection
{
    /**
     * Create Options Section
     *
     * @return HTML Container
     */
    @Override
    public ContainerTag outputOptions() {
        // The basic block lists the capitalize, find-and-replace and trim switches; the trim
        // block below depends only on IS_TRIM.
        ContainerTag main = div();
        // The order of these main.with calls is the order on the page: basic, then capitalize,
        // find and replace, trim, and save.
        main.with(
                div(h4(TextLabel.MENU_BASIC.getMsg()),
                        ul(
                            addYesNoOption(UserOption.IS_CAPITALIZER),
                            addYesNoOption(UserOption.IS_FIND_AND_REPLACE),
                            addYesNoOption(UserOption.IS_TRIM)))
        );
        // Capitalize
        if (BooleanUserPreference.IS_CAPITALIZER.getValue()) {
            // Each of the lowercase, uppercase and keep word lists is listed only when its own
            // switch is on, because iff yields its tag only for a true condition. For example,
            // with IS_CAPITALIZER_UPPERCASE off, the uppercase yes/no line still appears but the
            // uppercase word list does not.
            main.with(
                    div(h4(TextLabel.CAPITALIZER_TITLE.getMsg()),
                            ul(
                                    addTextOption(UserOption.FIELDS_CAPITALIZER, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(TextUserPreference.FIELDS_CAPITALIZER.getValue())),
                                    addTextOption(UserOption.COMBO_CAPITALIZE, Capitalize.values()[IntegerUserPreference.CAPITALIZER.getValue()].getName()),
                                    addYesNoOption(UserOption.IS_CAPITALIZER_LOWERCASE),
                                    iff(UserOption.IS_CAPITALIZER_LOWERCASE.getBooleanValue(), addTextOption(UserOption.CAPITALIZER_LOWERCASE, TextUserPreference.CAPITALIZER_LOWERCASE_LIST.getAsDisplayListForReport())),
                                    addYesNoOption(UserOption.IS_CAPITALIZER_UPPERCASE),
                                    iff(UserOption.IS_CAPITALIZER_UPPERCASE.getBooleanValue(), addTextOption(UserOption.CAPITALIZER_UPPERCASE, TextUserPreference.CAPITALIZER_UPPERCASE_LIST.getAsDisplayListForReport())),
                                    addYesNoOption(UserOption.IS_CAPITALIZER_KEEP),
                                    iff(UserOption.IS_CAPITALIZER_KEEP.getBooleanValue(),addTextOption(UserOption.CAPITALIZER_KEEP, TextUserPreference.CAPITALIZER_KEEP_LIST.getAsDisplayListForReport()))
                            )
                    )
            );
        }
        // Find and Replace
        if (BooleanUserPreference.IS_FIND_AND_REPLACE.getValue()) {
            // The find and replace strings are printed as stored. The match-as mode is the name of
            // the FindAndReplaceMatchAs constant at the stored index, so a stored 0 shows the
            // first constant's name.
            main.with(
                    div(h4(TextLabel.FIND_AND_REPLACE_TITLE.getMsg()),
                            ul(
                                    addTextOption(UserOption.FIELDS_FIND_AND_REPLACE, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(TextUserPreference.FIELDS_FIND_AND_REPLACE.getValue())),
                                    addTextOption(UserOption.FIND, TextUserPreference.FIND.getValue()),
                                    addTextOption(UserOption.COMBO_FIND_AND_REPLACE_MATCH_AS, FindAndReplaceMatchAs.values()[IntegerUserPreference.FIND_AND_REPLACE_MATCH_AS.getValue()].getName()),
                                    addYesNoOption(UserOption.IS_MATCH_CASE),
                                    addTextOption(UserOption.REPLACE, TextUserPreference.REPLACE.getValue())
                            )
                    )
            );
        }
        // Trim
        if (BooleanUserPreference.IS_TRIM.getValue()) {
            // The stored trim fields are turned into a comma separated list for the report,
            // followed by the start, end and double-space trim switches.
            main.with(
                    div(
                            h4(TextLabel.TRIM_TITLE.getMsg()),
                            ul(
                                    addTextOption(UserOption.FIELDS_TRIM, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(TextUserPreference.FIELDS_TRIM.getValue())),
                                    addYesNoOption(UserOption.IS_TRIM_START),
                                    addYesNoOption(UserOption.IS_TRIM_END),
                                    addYesNoOption(UserOption.IS_TRIM_DOUBLE)
                            )
                    )
            );
        }
        // Save
        main.with(
                div(h4(TextLabel.SAVEBUTTON.getMsg()),
                        ul(
                                addTextOption(UserOption.COMBO_ID3_SAVEVERSION, ID3SaveVersionAction.values()[UserOption.COMBO_ID3_SAVEVERSION.getIntValue()].getName()),
                                addTextOption(UserOption.COMBO_VORBIS_ALBUMARTIST, VorbisAlbumArtistSaveOptions.values()[UserOption.COMBO_VORBIS_ALBUMARTIST.getIntValue()].getName()),
                                addYesNoOption(UserOption.IS_ID3_USE_APPLEMUSIC_GROUPING),
                                iffElse(SongKong.songKong.config.isMacosMusicSupported(),addYesNoOption(UserOption.IS_SAVE_MUSIC_APP), addYesNoOption(UserOption.IS_SAVE_ITUNES))
                        )
                )
        );
        // The save block has also been added here regardless of any switch. It shows the Music app
        // option when the configuration reports macOS Music support and the iTunes option
        // otherwise, so only one of the two appears.
        return main;
    }
}
