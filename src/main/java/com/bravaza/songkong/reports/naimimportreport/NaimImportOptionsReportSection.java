/*
 * Builds the HTML block of the Naim import report that lists the settings in force, as a j2html
 * tree read from UserOption and UserPreferences at the moment it is called. A basic heading is
 * always present, and an artwork heading is appended only when artwork modification is switched
 * on. Inside that heading, the embed, filesystem and filename entries also depend on front-cover
 * lookup. The format and save headings follow, and the rendered order of headings is the order of
 * the with calls.
 */
package com.bravaza.songkong.reports.naimimportreport;

import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.analyse.multiselectoption.NumberPaddingAction;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceCoverArtFieldOptions;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsOptionsReportSection;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import j2html.tags.ContainerTag;

import static j2html.TagCreator.*;

/**
 * Only the tree-building outputOptions is overridden here; the Writer-taking outputOptions that
 * NaimImportReport calls comes from the superclass chain.
 */
public class NaimImportOptionsReportSection extends FixSongsOptionsReportSection
{

     //Output the options used in the song report
    @Override
    public ContainerTag outputOptions()
    {
        // The basic heading creates the container that every later heading is appended to with
        // with(), so it has to be built first.
        ContainerTag options =
                div(
                    h4(TextLabel.MENU_BASIC.getMsg()),
                    ul(
                       addYesNoOption(UserOption.IS_MODIFY_ARTWORK)
                    ));

                // When artwork modification is off, the whole artwork heading is left out rather
                // than listing settings that have no effect.
                if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue())
                {
                    // Enum entries are found by using the stored int as an index into values(), so
                    // each stored preference must be a valid ordinal. Java evaluates arguments
                    // eagerly, so every addTextOption inside iff is built even when its condition
                    // is false. The filename entry needs both checks: with front-cover lookup on
                    // and the filesystem choice equal to NO.ordinal(), only the embed and
                    // filesystem entries appear.
                    options.with(
                        div(
                            h4(TextLabel.MENU_ARTWORK.getMsg()),
                            ul(
                               addTextOption(UserOption.ARTWORK_MIN_SIZE,String.valueOf(UserOption.ARTWORK_MIN_SIZE.getIntValue())),
                               addTextOption(UserOption.ARTWORK_MAX_SIZE, String.valueOf(UserOption.ARTWORK_MAX_SIZE.getIntValue())),
                               addYesNoOption(UserOption.IS_FIND_FRONT_COVER_ART),
                               iff(((Boolean) UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue()).booleanValue(),
                                 addTextOption(UserOption.COMBO_SAVE_ARTWORK_EMBED,ReplaceCoverArtFieldOptions.values()[UserPreferences.getInstance().getEmbedArtwork()].getName())),
                               iff(((Boolean) UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue()).booleanValue(),
                                 addTextOption(UserOption.COMBO_SAVE_ARTWORK_FS,SaveArtworkToFilesystemOptions.values()[UserPreferences.getInstance().getFsArtwork()].getName())),
                               iff(((Boolean) UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue()).booleanValue(),
                                 iff(UserPreferences.getInstance().getFsArtwork() != SaveArtworkToFilesystemOptions.NO.ordinal(),
                                     addTextOption(UserOption.SAVE_ARTWORK_FILENAME,String.valueOf(UserPreferences.getInstance().getSaveArtworkFilename()))))
                            )));
                }

        // Field-list preferences are turned into comma-separated text for display; the three
        // yes/no switches follow them.
        options.with(div(
                h4(TextLabel.MENU_FORMAT.getMsg()),
                ul(
                  addTextOption(UserOption.NEVER_MODIFY, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getFieldsNeverModify())),
                  addTextOption(UserOption.MODIFY_IF_EMPTY, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getFieldsModifyIfEmpty())),
                  addYesNoOption(UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS),
                  addYesNoOption(UserOption.IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE),
                  addYesNoOption(UserOption.IS_ADD_HD_TO_RELEASE_TITLE)
                 )));

        // iffElse renders the music-app switch when the config reports it is supported and the
        // iTunes switch otherwise; both tags are built, but only one is kept. ID3 and Vorbis
        // choices are read through UserOption.getIntValue, while number padding is read from
        // UserPreferences.
        options.with(div(
                h4(TextLabel.SAVEBUTTON.getMsg()),
                ul(
                 addTextOption(UserOption.COMBO_ID3_SAVEVERSION,ID3SaveVersionAction.values()[UserOption.COMBO_ID3_SAVEVERSION.getIntValue()].getName()),
                 addTextOption(UserOption.COMBO_VORBIS_ALBUMARTIST,VorbisAlbumArtistSaveOptions.values()[UserOption.COMBO_VORBIS_ALBUMARTIST.getIntValue()].getName()),
                 addYesNoOption(UserOption.IS_ID3_USE_APPLEMUSIC_GROUPING),
                 iffElse(SongKong.songKong.config.isMacosMusicSupported(),
                         addYesNoOption(UserOption.IS_SAVE_MUSIC_APP),
                         addYesNoOption(UserOption.IS_SAVE_ITUNES)),
                 addTextOption(UserOption.COMBO_NUMBER_PADDING,NumberPaddingAction.values()[UserPreferences.getInstance().getNumberPadding()].getName()),
                 addTextOption(UserOption.FIELDS_AS_MULTIVALUE, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getFieldsAsMultiValue())),
                 addYesNoOption(UserOption.IS_SAVE_GENRE_AS_TEXT),
                 addYesNoOption(UserOption.IS_RESCAN_MINIMSERVER),
                 addYesNoOption(UserOption.IS_FORCE_SAVE)
                 )));

        return options;
    }

}
