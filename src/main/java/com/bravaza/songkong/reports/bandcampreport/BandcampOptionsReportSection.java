/*
 * Renders the options panel of a Bandcamp report by overriding the fix-songs builders for basic,
 * artwork, genre, format and save options, and calling them in that order from outputOptions. Each
 * builder appends one titled div to the shared container, except the artwork builder, which adds
 * nothing when artwork modification is off. Enum-backed settings are displayed by indexing the
 * enum's values() with the stored integer, so each stored value must lie within its enum's range.
 */
package com.bravaza.songkong.reports.bandcampreport;

import com.bravaza.songkong.analyse.multiselectoption.ActionIfSongAlreadyMatched;
import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.analyse.multiselectoption.NumberPaddingAction;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceAppendOrAddFieldOptions;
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
import j2html.tags.Text;

import static j2html.TagCreator.*;

public class BandcampOptionsReportSection extends FixSongsOptionsReportSection {
    /**
     * Lists only how already matched songs are handled and whether songs already matched by
     * MusicBrainz or Discogs are ignored.
     */
    @Override
    protected void addBasicOptions(ContainerTag main)
    {
        //Basic
        main.with(div(
                h4(TextLabel.MENU_BASIC.getMsg()),
                ul(
                        addTextOption(UserOption.COMBO_ACTION_IF_ALREADY_MATCHED, ActionIfSongAlreadyMatched.values()[UserPreferences.getInstance().getActionIfSongAlreadyMatched()].getName()),
                        addYesNoOption(UserOption.IS_IGNORE_MUSICBRAINZ_OR_DISCOGS_MATCHED)
                )
        ));
    }

    @Override
    protected void addArtworkOptions(ContainerTag main)
    {
        // The whole artwork block is skipped when artwork modification is off. Inside it, the
        // embed and file-system choices appear only when finding front cover art is on. The
        // artwork filename appears only when, in addition, the file-system choice is not NO. For
        // example, with front cover search on and the stored file-system value equal to
        // NO.ordinal(), the block shows the two sizes and two choices but no filename.
        if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue()) {
            //Artwork
            main.with(div(
                    h4(TextLabel.MENU_ARTWORK.getMsg()),
                    ul(
                            addYesNoOption(UserOption.IS_FIND_FRONT_COVER_ART),
                            addTextOption(UserOption.ARTWORK_MAX_SIZE, String.valueOf(UserOption.ARTWORK_MAX_SIZE.getIntValue())),
                            addTextOption(UserOption.ARTWORK_MIN_SIZE, String.valueOf(UserOption.ARTWORK_MIN_SIZE.getIntValue())),
                            iff((Boolean) UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue(), addTextOption(UserOption.COMBO_SAVE_ARTWORK_EMBED, ReplaceCoverArtFieldOptions.values()[UserPreferences.getInstance().getEmbedArtwork()].getName())),
                            iff((Boolean) UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue(), addTextOption(UserOption.COMBO_SAVE_ARTWORK_FS, SaveArtworkToFilesystemOptions.values()[UserPreferences.getInstance().getFsArtwork()].getName())),
                            iff((Boolean) UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue(), iff(UserPreferences.getInstance().getFsArtwork() != SaveArtworkToFilesystemOptions.NO.ordinal(), addTextOption(UserOption.SAVE_ARTWORK_FILENAME, String.valueOf(UserPreferences.getInstance().getSaveArtworkFilename()))))
                    )
            ));
        }
    }

    @Override
    protected void addGenreOptions(ContainerTag main)
    {
        // Genre handling is one hand-built list item rather than a yes/no or text entry. It shows
        // the genre field name with a colon, the chosen ReplaceAppendOrAddFieldOptions name in
        // bold, then the maximum genres label and the GENRE_MAX count in bold.
        main.with(
                div(h4(TextLabel.GENRES.getMsg()),
                        ul(
                                li(
                                        new Text(SongFieldName.GENRE.getName() + ":"),
                                        b(ReplaceAppendOrAddFieldOptions.values()[UserOption.COMBO_GENRE.getIntValue()].getName()),
                                        new Text(", " + TextLabel.DISCOGS_MAX_GENRES_LABEL.getMsg() + "  "),
                                        b(String.valueOf(UserOption.GENRE_MAX.getIntValue()))
                                )
                        )
                )
        );
    }

    /**
     * Shows the fields that are never modified and the fields modified only when empty as comma
     * separated lists, plus the year-only date switch and the two release title suffix switches.
     */
    @Override
    protected void addFormatOptions(ContainerTag main)
    {
        main.with(div(
                h4(TextLabel.MENU_FORMAT.getMsg()),
                ul(
                        addTextOption(UserOption.NEVER_MODIFY, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getFieldsNeverModify())),
                        addTextOption(UserOption.MODIFY_IF_EMPTY, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getFieldsModifyIfEmpty())),
                        addYesNoOption(UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS),
                        addYesNoOption(UserOption.IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE),
                        addYesNoOption(UserOption.IS_ADD_HD_TO_RELEASE_TITLE)
                )
        ));
    }

    /**
     * The first four entries match the auto-edit save block, including the Music app versus iTunes
     * choice. It then adds number padding, roles added to involved people, genre saved as text,
     * MinimServer rescan and force save.
     */
    @Override
    protected void addSaveOptions(ContainerTag main)
    {
        main.with(div(
                h4(TextLabel.SAVEBUTTON.getMsg()),
                ul(
                        addTextOption(UserOption.COMBO_ID3_SAVEVERSION, ID3SaveVersionAction.values()[UserOption.COMBO_ID3_SAVEVERSION.getIntValue()].getName()),
                        addTextOption(UserOption.COMBO_VORBIS_ALBUMARTIST, VorbisAlbumArtistSaveOptions.values()[UserOption.COMBO_VORBIS_ALBUMARTIST.getIntValue()].getName()),
                        addYesNoOption(UserOption.IS_ID3_USE_APPLEMUSIC_GROUPING),
                        iffElse(SongKong.songKong.config.isMacosMusicSupported(),addYesNoOption(UserOption.IS_SAVE_MUSIC_APP), addYesNoOption(UserOption.IS_SAVE_ITUNES)),
                        addTextOption(UserOption.COMBO_NUMBER_PADDING, NumberPaddingAction.values()[UserPreferences.getInstance().getNumberPadding()].getName()),
                        addTextOption(UserOption.ADD_ROLE_TO_INVOLVED_PEOPLE, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getAddRolesToInvolvedPeople())),
                        addYesNoOption(UserOption.IS_SAVE_GENRE_AS_TEXT),
                        addYesNoOption(UserOption.IS_RESCAN_MINIMSERVER),
                        addYesNoOption(UserOption.IS_FORCE_SAVE)
                )
        ));
    }

    /**
     * Create Options Section
     *
     * @return HTML Container
     */
    @Override
    public ContainerTag outputOptions() {
        // The builders run in a fixed order, which is the page order. A subclass can change one
        // group by overriding its builder without touching this method.
        ContainerTag options = div();

        //Basic
        addBasicOptions(options);

        //Artwork
        addArtworkOptions(options);

        //Genre
        addGenreOptions(options);

        //Formatting
        addFormatOptions(options);

        //Save
        addSaveOptions(options);

        return options;
    }
}
