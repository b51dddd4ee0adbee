/*
 * Builds an HTML section with j2html that lists the current Fix Songs option values, grouped under
 * menu headings. The no-argument outputOptions() creates one div and passes it to each
 * add...Options method in a fixed order; each method may append a heading and a list to that div.
 * outputMain wraps the result in an info alert and a card whose header shows the current profile
 * name. outputOptions(Writer) renders that whole tree to text, writes it and closes the writer.
 * Combo options are stored as integers and are shown by indexing the matching enum's values()
 * array, so every stored integer must be a valid ordinal of that enum.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.bravaza.jthinksearch.client.schema.MediaFormat;
import com.bravaza.songkong.analyse.artist.ArtistArtworkField;
import com.bravaza.songkong.analyse.artist.ArtistRelationAttr;
import com.bravaza.songkong.analyse.discogs.DiscogsGenreSourceOptions;
import com.bravaza.songkong.analyse.multiselectoption.ActionIfSongAlreadyMatched;
import com.bravaza.songkong.analyse.multiselectoption.ArtworkMaxFileSize;
import com.bravaza.songkong.analyse.multiselectoption.ClassicalMusicTrackArtist;
import com.bravaza.songkong.analyse.multiselectoption.FeaturedAlbumArtist;
import com.bravaza.songkong.analyse.multiselectoption.FeaturedArtist;
import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.analyse.multiselectoption.IdentifyClassicalOptions;
import com.bravaza.songkong.analyse.multiselectoption.MatchMediumTitle;
import com.bravaza.songkong.analyse.multiselectoption.MovementToTitle;
import com.bravaza.songkong.analyse.multiselectoption.NumberPaddingAction;
import com.bravaza.songkong.analyse.multiselectoption.PreferredArtworkFormat;
import com.bravaza.songkong.analyse.multiselectoption.PreferredReleaseDate;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceAppendOrAddFieldOptions;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceCoverArtFieldOptions;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.analyse.multiselectoption.SaveOperaFormat;
import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.analyse.multiselectoption.WorkToGroup;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.MessageTitle;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Html;

import j2html.tags.ContainerTag;
import j2html.tags.Tag;
import j2html.tags.Text;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.Writer;
import java.math.BigInteger;
import java.util.List;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import static com.bravaza.songkong.preferences.UserOption.*;
import static com.bravaza.songkong.server.bootstrap.BSAlert.bsAlert;
import static com.bravaza.songkong.server.bootstrap.BSAlert.bsAlertInfo;
import static com.bravaza.songkong.text.TextLabel.DISCOGS_MAX_GENRES_LABEL;
import static com.bravaza.songkong.text.TextLabel.FROMBUTTON;
import static com.bravaza.songkong.text.TextLabel.GENRES;
import static com.bravaza.songkong.text.TextLabel.MB_PREFERRED_COUNTRY;
import static com.bravaza.songkong.text.TextLabel.MENU_BASIC;
import static com.bravaza.songkong.text.TextLabel.MENU_CLASSICAL;
import static com.bravaza.songkong.text.TextLabel.MENU_FORMAT;
import static com.bravaza.songkong.text.TextLabel.MENU_FORMAT_ALBUM;
import static com.bravaza.songkong.text.TextLabel.MENU_FORMAT_ARTIST;
import static com.bravaza.songkong.text.TextLabel.MENU_MATCH;
import static com.bravaza.songkong.text.TextLabel.SAVEBUTTON;
import static j2html.TagCreator.*;

/**
 * Report section listing the options used for Fix Songs
 */
public class FixSongsOptionsReportSection {
    /**
     * Appends the basic heading and list unconditionally. The already-matched action is stored as
     * an int and used directly as an index into ActionIfSongAlreadyMatched.values(). An index
     * outside that array's range throws ArrayIndexOutOfBoundsException and stops the whole report.
     */
    protected void addBasicOptions(ContainerTag main) {
        main.with(div(
                h4(MENU_BASIC.getMsg()),
                ul(
                        addYesNoOption(IS_IGNORE_PREVIOUSLY_CHECKED_FILES),
                        addTextOption(COMBO_ACTION_IF_ALREADY_MATCHED,ActionIfSongAlreadyMatched.values()[COMBO_ACTION_IF_ALREADY_MATCHED.getIntValue()].getName()),
                        addYesNoOption(IS_MODIFY_ARTWORK),
                        addYesNoOption(IS_MODIFY_GENRES),
                        addYesNoOption(IS_MODIFY_BPM),
                        addYesNoOption(IS_MATCH_BY_FOLDER_ONLY),
                        addYesNoOption(IS_MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY)
                )
        ));
    }

    protected void addMatchOptions(ContainerTag main) {
        // Collects the names of the preferred media formats from the bitmask. Each appended name
        // is followed by a comma, including the last one. For example, if only the CD and vinyl
        // bits are set, the result is the CD value, a comma, the vinyl value and a trailing comma.
        // If no bit is set, the string stays empty and the item shows an empty bold value.
        StringBuilder media = new StringBuilder();
        // The preference holds several formats packed into one int. Wrapping it in a BigInteger
        // gives testBit, which checks one format's bit position at a time.
        BigInteger mediaFormat = BigInteger.valueOf(PREFERRED_MEDIA.getIntValue());
        // The order of these four checks fixes the order of the names in the output: CD, vinyl,
        // cassette, then digital media.
        if (mediaFormat.testBit(MediaFormat.CD.getBitNo())) {
            media.append(MediaFormat.CD.getValue() + ",");
        }
        if (mediaFormat.testBit(MediaFormat.VINYL.getBitNo())) {
            media.append(MediaFormat.VINYL.getValue() + ",");
        }
        if (mediaFormat.testBit(MediaFormat.CASSETTE.getBitNo())) {
            media.append(MediaFormat.CASSETTE.getValue() + ",");
        }
        if (mediaFormat.testBit(MediaFormat.DIGITAL_MEDIA.getBitNo())) {
            media.append(MediaFormat.DIGITAL_MEDIA.getValue() + ",");
        }
        // The list is used only to test whether any country is chosen. The text that is shown
        // comes from getPreferredCountriesAsDisplayValue, not from this list.
        List<String> countries = UserPreferences.getInstance().getPreferredCountries();

        // When no preferred country is set, iff yields nothing, so the country item shows only its
        // label and a colon.
        main.with(div(
                h4(MENU_MATCH.getMsg()),
                ul(
                        addYesNoOption(UserOption.IS_CREATE_FINGERPRINTS),
                        addYesNoOption(IS_SEARCH_MUSICBRAINZ),
                        addYesNoOption(IS_USE_DISCOGS),
                        addYesNoOption(IS_SEARCH_DISCOGS),
                        addYesNoOption(IS_IGNORE_FOLDER_METADATA_SONG),
                        addYesNoOption(IS_NO_RANDOM_FOLDERS),
                        addTextOption(PREFERRED_MEDIA, media.toString()),
                        addTextOption(COMBO_PREFERRED_RELEASE_DATE_TYPE,PreferredReleaseDate.values()[ COMBO_PREFERRED_RELEASE_DATE_TYPE.getIntValue()].getName()),
                        li(new Text(MB_PREFERRED_COUNTRY.getMsg() + ":"),
                                iff(countries.size() > 0, b(UserPreferences.getInstance().getPreferredCountriesAsDisplayValue())))
                )
        ));
    }

    /**
     * Adds nothing at all unless artwork modification is enabled. When it is enabled, it appends
     * two sections, one for cover art and one for other artwork. The arguments passed to j2html's
     * iff are evaluated before iff is called. So every addTextOption call and every values()[...]
     * lookup runs even when its condition is false, and an invalid stored index still throws. The
     * (Boolean) casts require these preferences to hold Boolean values.
     */
    protected void addArtworkOptions(ContainerTag main) {
        if (IS_MODIFY_ARTWORK.getBooleanValue()) {
            // In this section, the embed and filesystem settings for a cover appear only when
            // finding that cover is enabled. The filename appears only when, in addition, its
            // filesystem option is not NO. The front-cover test reads getFsArtwork() from
            // UserPreferences. The back-cover test reads the COMBO_SAVE_BACK_COVER_FS option
            // directly.
            main.with(div(
                    h4(TextLabel.MENU_ARTWORK.getMsg()),
                    ul(
                            addTextOption(ARTWORK_MIN_SIZE, String.valueOf(ARTWORK_MIN_SIZE.getUserPref().getValue())),
                            addTextOption(ARTWORK_MAX_SIZE, String.valueOf(ARTWORK_MAX_SIZE.getUserPref().getValue())),
                            addTextOption(ARTWORK_IMAGE_FORMAT, PreferredArtworkFormat.values()[ARTWORK_IMAGE_FORMAT.getIntValue()].getName()),
                            addTextOption(ARTWORK_MAX_FILE_SIZE, ArtworkMaxFileSize.values()[ARTWORK_MAX_FILE_SIZE.getIntValue()].getName()),
                            addYesNoOption(IS_FIND_FRONT_COVER_ART),
                            iff((Boolean)IS_FIND_FRONT_COVER_ART.getUserPref().getValue(),addTextOption(COMBO_SAVE_ARTWORK_EMBED, ReplaceCoverArtFieldOptions.values()[COMBO_SAVE_ARTWORK_EMBED.getIntValue()].getName())),
                            iff((Boolean)IS_FIND_FRONT_COVER_ART.getUserPref().getValue(),addTextOption(COMBO_SAVE_ARTWORK_FS, SaveArtworkToFilesystemOptions.values()[COMBO_SAVE_ARTWORK_FS.getIntValue()].getName())),
                            iff((Boolean)IS_FIND_FRONT_COVER_ART.getUserPref().getValue(),iff(UserPreferences.getInstance().getFsArtwork() != SaveArtworkToFilesystemOptions.NO.ordinal(),
                                                 addTextOption(SAVE_ARTWORK_FILENAME, SAVE_ARTWORK_FILENAME.getTextValue()))),
                            addYesNoOption(IS_FIND_BACK_COVER_ART),
                            iff((Boolean)IS_FIND_BACK_COVER_ART.getUserPref().getValue(),addTextOption(COMBO_SAVE_BACK_COVER_EMBED, ReplaceCoverArtFieldOptions.values()[COMBO_SAVE_BACK_COVER_EMBED.getIntValue()].getName())),
                            iff((Boolean)IS_FIND_BACK_COVER_ART.getUserPref().getValue(),addTextOption(COMBO_SAVE_BACK_COVER_FS, SaveArtworkToFilesystemOptions.values()[COMBO_SAVE_BACK_COVER_FS.getIntValue()].getName())),
                            iff((Boolean)IS_FIND_BACK_COVER_ART.getUserPref().getValue(),iff(UserOption.COMBO_SAVE_BACK_COVER_FS.getIntValue() != SaveArtworkToFilesystemOptions.NO.ordinal(),
                                    addTextOption(SAVE_BACK_COVER_FILENAME, SAVE_BACK_COVER_FILENAME.getTextValue())))
                    )
            ));


            // When artist artwork is enabled, its settings go inside a div nested within a single
            // list item, so they render as a sub-block of that item. The artist artwork filename
            // is listed only when its filesystem option is not NO. The folder for all artist
            // artwork is listed only when saving all artist artwork is enabled.
            main.with(div(
                    h4(TextLabel.MENU_OTHER_ARTWORK.getMsg()),
                    ul(
                            addYesNoOption(IS_ADD_ARTIST_ARTWORK),
                            /* Settings for Artist Artwork */
                            iff(
                                    (Boolean)IS_ADD_ARTIST_ARTWORK.getUserPref().getValue(),
                                    li(div(
                                            addTextOption(ARTIST_ARTWORK_MIN_SIZE, String.valueOf(ARTIST_ARTWORK_MIN_SIZE.getUserPref().getValue())),
                                            addTextOption(ARTIST_ARTWORK_MAX_SIZE, String.valueOf(ARTIST_ARTWORK_MAX_SIZE.getUserPref().getValue())),
                                            addTextOption(ARTIST_ARTWORK_TYPE, ArtistArtworkField.convertUserPreferenceToCommaSeperatedForHtmlReport(ARTIST_ARTWORK_TYPE.getTextValue())),
                                            addTextOption(COMBO_SAVE_ARTIST_ARTWORK_FS, SaveArtworkToFilesystemOptions.values()[COMBO_SAVE_ARTIST_ARTWORK_FS.getIntValue()].getName()),
                                            iff(UserOption.COMBO_SAVE_ARTIST_ARTWORK_FS.getIntValue() != SaveArtworkToFilesystemOptions.NO.ordinal(), addTextOption(SAVE_ALBUMARTIST_ARTWORK_FILENAME, SAVE_ALBUMARTIST_ARTWORK_FILENAME.getTextValue())),
                                            addYesNoOption(IS_SAVE_ALL_ARTIST_ARTWORK),
                                            iff(
                                                    (Boolean) IS_SAVE_ALL_ARTIST_ARTWORK.getUserPref().getValue(),
                                                    addTextOption(SAVE_ALL_ARTIST_FOLDER, SAVE_ALL_ARTIST_FOLDER.getTextValue())
                                            )
                                    ))
                            )
                    )
            ));
        }
    }

    /**
     * Shown only when genre modification is enabled. The Genre and Grouping lines each merge three
     * settings into one item: the replace/append/add mode, the source and the maximum count. A
     * Genre line therefore reads as the field name, the bold mode, the "from" label, the bold
     * source, then the max-genres label followed by two spaces and the bold number.
     */
    protected void addGenreOptions(ContainerTag main) {
        if (IS_MODIFY_GENRES.getBooleanValue()) {
            main.with(div(
                    h4(GENRES.getMsg()),
                    ul(
                            li(new Text(SongFieldName.GENRE.getName() + ":"),
                                    b(ReplaceAppendOrAddFieldOptions.values()[COMBO_GENRE.getIntValue()].getName()),
                                    new Text(" " + FROMBUTTON.getMsg() + " "),
                                    b(DiscogsGenreSourceOptions.values()[COMBO_GENRE_FROM.getIntValue()].getName()),
                                    new Text(", " + DISCOGS_MAX_GENRES_LABEL.getMsg() + " " + " "),
                                    b(String.valueOf(GENRE_MAX.getIntValue()))
                            ),
                            li(new Text(SongFieldName.GROUPING.getName() + ":"),
                                    b(ReplaceAppendOrAddFieldOptions.values()[COMBO_GROUPING.getIntValue()].getName()),
                                    new Text(" " + FROMBUTTON.getMsg() + " "),
                                    b(DiscogsGenreSourceOptions.values()[COMBO_GROUPING_FROM.getIntValue()].getName()),
                                    new Text(", " + DISCOGS_MAX_GENRES_LABEL.getMsg() + " " + " "),
                                    b(String.valueOf(GROUPING_MAX.getIntValue()))
                            ),
                            addYesNoOption(IS_USE_GREYLIST)
                    )
            ));
        }
    }

    /**
     * The never-modify and modify-if-empty field preferences are turned into comma-separated field
     * names by SongFieldName before they are shown as plain text values.
     */
    protected void addFormatOptions(ContainerTag main) {
        main.with(div(
                h4(MENU_FORMAT.getMsg()),
                ul(
                        addTextOption(NEVER_MODIFY, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getFieldsNeverModify())),
                        addTextOption(MODIFY_IF_EMPTY, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getFieldsModifyIfEmpty())),
                        addYesNoOption(IS_MODIFY_METADATA_IF_SONG_ONLY),
                        addYesNoOption(IS_USE_RECORDING_TITLE)
                )
        ));
    }

    /**
     * Lists the artist formatting options unconditionally. The two featured-artist combos index
     * their own enums. The maximum number of album artists is shown through String.valueOf of the
     * raw preference value.
     */
    protected void addArtistFormatOptions(ContainerTag main) {
        main.with(div(
                h4(MENU_FORMAT_ARTIST.getMsg()),
                ul(
                        addYesNoOption(IS_TRANSLATE_FOREIGN_ARTISTS),
                        addYesNoOption(IS_USE_ARTIST_NAME),
                        addYesNoOption(IS_USE_ARTIST_NAME_FROM_RECORDING),
                        addYesNoOption(IS_COMPLETE_ARTIST_METADATA),
                        addTextOption(COMBO_FEATURED_ARTIST, FeaturedArtist.values()[COMBO_FEATURED_ARTIST.getIntValue()].getName()),
                        addTextOption(COMBO_FEATURED_ALBUM_ARTIST, FeaturedAlbumArtist.values()[COMBO_FEATURED_ALBUM_ARTIST.getIntValue()].getName()),
                        addTextOption(MAX_ALBUM_ARTISTS, String.valueOf(MAX_ALBUM_ARTISTS.getUserPref().getValue()))
                )
        ));
    }

    /**
     * Lists the album formatting options unconditionally. The disc subtitle combo is shown by
     * indexing MatchMediumTitle.values() with its stored int.
     */
    protected void addAlbumFormatOptions(ContainerTag main) {
        main.with(div(
                h4(MENU_FORMAT_ALBUM.getMsg()),
                ul(
                        addYesNoOption(IS_PUT_ORIGINAL_RELEASE_YEAR_INTO_YEAR),
                        addYesNoOption(IS_USE_RELEASE_GROUP_TITLE),
                        addYesNoOption(IS_STORE_YEAR_ONLY_IN_DATE_FIELDS),
                        addYesNoOption(IS_ADD_NON_ALBUM_RELEASE_TYPES_TO_TITLE),
                        addYesNoOption(IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE),
                        addYesNoOption(IS_ADD_HD_TO_RELEASE_TITLE),
                        addYesNoOption(IS_SET_ROON_BOXSET),
                        addTextOption(COMBO_DISC_SUB_TITLE_IN_TITLE, MatchMediumTitle.values()[UserOption.COMBO_DISC_SUB_TITLE_IN_TITLE.getIntValue()].getName())
                )
        ));
    }

    /**
     * The identify-classical choice and the apply flag are always listed. The remaining classical
     * settings are placed inside a div within the list, and only when applying classical rules is
     * enabled. Their enum lookups are still evaluated when that flag is off, because iff receives
     * its arguments already built.
     */
    protected void addClassicalOptions(ContainerTag main) {
        main.with(div(
                h4(MENU_CLASSICAL.getMsg()),
                ul(
                        addTextOption(COMBO_IDENTIFY_CLASSICAL, IdentifyClassicalOptions.values()[UserOption.COMBO_IDENTIFY_CLASSICAL.getIntValue()].getName()),
                        addYesNoOption(IS_APPLY_CLASSICAL),
                        iff((Boolean)IS_APPLY_CLASSICAL.getUserPref().getValue(), div(
                            addYesNoOption(IS_CLASSICAL_ADD_COMPOSER_TO_ALBUM_TITLE),
                            addYesNoOption(IS_CLASSICAL_REMOVE_COMPOSER),
                            addYesNoOption(IS_CLASSICAL_ADD_COMPOSER_TO_MINIM_WORK),
                            addYesNoOption(IS_CLASSICAL_ADD_COMPOSER_TO_MINIM_GROUP),
                            addYesNoOption(IS_ALWAYS_USE_ARTIST_TYPE),
                            addTextOption(COMBO_CLASSICAL_MOVEMENT_TO_TITLE, MovementToTitle.values()[UserOption.COMBO_CLASSICAL_MOVEMENT_TO_TITLE.getIntValue()].getName()),
                            addTextOption(COMBO_CLASSICAL_WORK_TO_GROUP, WorkToGroup.values()[UserOption.COMBO_CLASSICAL_WORK_TO_GROUP.getIntValue()].getName()),
                            addTextOption(COMBO_CLASSICAL_SAVE_OPERA_FORMAT, SaveOperaFormat.values()[COMBO_CLASSICAL_SAVE_OPERA_FORMAT.getIntValue()].getName()),
                            addTextOption(COMBO_CLASSICAL_ARTIST, ClassicalMusicTrackArtist.values()[UserOption.COMBO_CLASSICAL_ARTIST.getIntValue()].getName()),
                            addTextOption(CLASSICAL_NEVER_MODIFY, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getClassicalFieldsNeverModify())),
                            addTextOption(CLASSICAL_MODIFY_IF_EMPTY, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getClassicalFieldsModifyIfEmpty()))
                        ))
                )
        ));
    }

    /**
     * iffElse lists either the Music app option or the iTunes option, depending on whether the
     * config reports macOS Music support. Both list items are built first, and only the chosen one
     * is added. The relations-with-attributes value is read from TextUserPreference rather than
     * from the UserOption, then converted to comma-separated display text by ArtistRelationAttr.
     */
    protected void addSaveOptions(ContainerTag main) {
        main.with(div(
                h4(SAVEBUTTON.getMsg()),
                ul(
                        addTextOption(COMBO_ID3_SAVEVERSION, ID3SaveVersionAction.values()[UserOption.COMBO_ID3_SAVEVERSION.getIntValue()].getName()),
                        addTextOption(COMBO_VORBIS_ALBUMARTIST, VorbisAlbumArtistSaveOptions.values()[UserOption.COMBO_VORBIS_ALBUMARTIST.getIntValue()].getName()),
                        addYesNoOption(IS_ID3_USE_APPLEMUSIC_GROUPING),
                        iffElse(SongKong.songKong.config.isMacosMusicSupported(),addYesNoOption(UserOption.IS_SAVE_MUSIC_APP),addYesNoOption(UserOption.IS_SAVE_ITUNES)),
                        addTextOption(COMBO_NUMBER_PADDING, NumberPaddingAction.values()[UserOption.COMBO_NUMBER_PADDING.getIntValue()].getName()),
                        addTextOption(INCLUDE_RELATIONS_WITH_ATTR, ArtistRelationAttr.convertUserPreferenceToCommaSeperatedForHtmlReport(TextUserPreference.INCLUDE_RELATIONS_WITH_ATTR.getValue())),
                        addTextOption(ADD_ROLE_TO_INVOLVED_PEOPLE, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getAddRolesToInvolvedPeople())),
                        addTextOption(FIELDS_AS_MULTIVALUE, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getFieldsAsMultiValue())),
                        addYesNoOption(UserOption.IS_SAVE_GENRE_AS_TEXT),
                        addYesNoOption(UserOption.IS_RESCAN_MINIMSERVER),
                        addYesNoOption(UserOption.IS_FORCE_SAVE)
                )
        ));
    }

    /**
     * Output options to the writer and close it
     */
    public void outputOptions(Writer fw) {
        // The writer is closed once writing ends, whether the write succeeds or throws.
        try (Writer out = fw) {
            // The full tree from outputMain, including the alert and the profile card, is rendered
            // to one string and written in a single call.
            out.write(Html.rendern(outputMain()));
        } catch (IOException ioe) {
            // In try-with-resources, the writer has already been closed when this catch block
            // runs. The catch also handles an IOException thrown by the close itself. The error is
            // logged first.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            // The popup is shown only when a display exists, so runs without a GUI just log and
            // rethrow. invokeLater places the popup on the Swing event thread.
            if (!GraphicsEnvironment.isHeadless()) {
                SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer(InfoMessage.MSG_REPORT_CREATION_ERROR.getMsg(ioe.getMessage()),MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
            }
            // The error is wrapped in an unchecked exception so the caller still sees the failure,
            // even though this method declares no checked exception.
            throw new RuntimeException(ioe);
        }
    }

    /**
     * The header shows the name of the current profile, so the report makes clear which profile's
     * settings are listed. The options list built by outputOptions() becomes the card body.
     */
    protected ContainerTag outputMain() {
        ContainerTag main = div(
            p(InfoMessage.MSG_REPORT_OPTION_TOOLTIP.getMsg())
                    .withClasses(bsAlert(),bsAlertInfo()),
            BSCard.getCard(BSCard.getCardHeader(
                    h3(InfoMessage.MSG_OPTIONS.getMsg()),
                    h5(new Text(TextLabel.PROFILE_LABEL.getMsg() + ":"), b(UserPreferences.getInstance().getCurrentProfile().getDisplayName()))
            ),
            BSCard.getCardBody(
                    outputOptions()
            )
        ));
        // Callers get the complete tree and must render it themselves. outputOptions(Writer) does
        // this through Html.rendern.
        return main;
    }

    /**
     * All nine builders append to the same div, so the order of these calls is the order of the
     * sections in the report. The artwork and genre builders may append nothing, depending on
     * their enabling options.
     */
    public ContainerTag outputOptions() {
        // A fresh div on each call means repeated reports never share or reuse tags.
        ContainerTag options = div();
        addBasicOptions(options);
        addMatchOptions(options);
        addArtworkOptions(options);
        addGenreOptions(options);
        addFormatOptions(options);
        addArtistFormatOptions(options);
        addAlbumFormatOptions(options);
        addClassicalOptions(options);
        addSaveOptions(options);
        return options;
    }

    /**
     * Accepts either a Boolean value or any value whose toString parses with Boolean.valueOf. That
     * parse is true only for "true", ignoring case. For example, "TRUE" shows a check mark, while
     * "yes" or "1" shows a cross. The value must not be null, because the non-Boolean branch calls
     * toString on it.
     */
    protected Tag addYesNoOption(UserOption userOption) {
        boolean isOptionTrue = false;
        // The instanceof test lets the Boolean value be unboxed directly, without a round trip
        // through a string.
        if (userOption.getUserPref().getValue() instanceof Boolean) {
            if ((Boolean) userOption.getUserPref().getValue()) {
                isOptionTrue = true;
            }
        } else {
            isOptionTrue = Boolean.valueOf(userOption.getUserPref().getValue().toString());
        }

        if (isOptionTrue) {
            // Both branches show the same label text and differ only in the Font Awesome icon
            // classes: fa-check when true, fa-xmark when false.
            return li(new Text(userOption.getLabelMsg() + ":"), i().withClasses("fa-solid","fa-check"));
        } else {
            return li(new Text(userOption.getLabelMsg() + ":"), i().withClasses("fa-solid","fa-xmark"));
        }
    }

    /**
     * Simple text
     */
    protected Tag addTextOption(UserOption userOption, String value) {
        // The value is wrapped in bold as plain text, so an empty string gives an empty bold
        // element after the label.
        return li(new Text(userOption.getLabelMsg() + ":"), b(value));
    }

    /**
     * Already built html content
     */
    protected Tag addTextOption(UserOption userOption, ContainerTag value) {
        // This overload takes markup that is already built and appends it as it is, with no bold
        // wrapper, so the caller controls how it is formatted.
        return li(new Text(userOption.getLabelMsg() + ":"), value);
    }
}
