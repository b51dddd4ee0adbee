/*
 * Builds the options page of the match-album report as HTML with j2html tag builders, overriding
 * the parent's section methods so that only settings relevant to matching albums appear.
 * outputOptions() passes one shared container through each section adder in a fixed order, so the
 * page shows sections in call order. Each adder appends a div holding a heading and a list.
 * outputMain wraps that container in a card with a tooltip alert and the current profile name, and
 * outputOptions(Writer) renders the result to the writer. All values are read from the UserOption
 * and UserPreferences singletons at render time, and combo settings stored as integer indices are
 * shown by the name of the matching enum constant.
 */
package com.bravaza.songkong.reports.matchalbumreport;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.schema.MediaFormat;
import com.bravaza.songkong.analyse.artist.ArtistArtworkField;
import com.bravaza.songkong.analyse.artist.ArtistRelationAttr;
import com.bravaza.songkong.analyse.discogs.DiscogsGenreSourceOptions;
import com.bravaza.songkong.analyse.multiselectoption.ArtworkMaxFileSize;
import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.analyse.multiselectoption.NumberPaddingAction;
import com.bravaza.songkong.analyse.multiselectoption.PreferredArtworkFormat;
import com.bravaza.songkong.analyse.multiselectoption.PreferredReleaseDate;
import com.bravaza.songkong.analyse.multiselectoption.RenameFileOptions;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceAppendOrAddFieldOptions;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceCoverArtFieldOptions;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.analyse.multiselectoption.WindowsLimitPathLength;
import com.bravaza.songkong.analyse.save.MoveFolderContentsOptions;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.TextUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.reports.fixsongsreport.FixSongsOptionsReportSection;
import com.bravaza.songkong.server.bootstrap.BSCard;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.MessageTitle;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;

import j2html.tags.ContainerTag;
import j2html.tags.Text;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.Writer;
import java.math.BigInteger;
import java.util.List;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import static com.bravaza.songkong.server.bootstrap.BSAlert.bsAlert;
import static com.bravaza.songkong.server.bootstrap.BSAlert.bsAlertInfo;
import static j2html.TagCreator.*;

/**
 * Override the options page so only include options relevant to match albums
 */
public class MatchAlbumOptionsReportSection  extends FixSongsOptionsReportSection
{
    public MatchAlbumOptionsReportSection()
    {
        super();
    }

    /**
     * Adds the basic option fields to the list and adds it to the the main container.
     *
     * @param main the main container to which the list is added.
     */
    @Override
    protected void addBasicOptions(ContainerTag main) {
        // The ID item and the force-live-MusicBrainz item appear only when the MusicBrainz or
        // Discogs ID text is neither null nor empty. Java evaluates the arguments of iff before
        // the call, so both list items are always built, and a false condition only drops them
        // from the list.
        main.with(div(
            h4(TextLabel.MENU_BASIC.getMsg()),
            ul(
                iff(!Strings.isNullOrEmpty(UserOption.MUSICBRAINZ_OR_DISCOGS_ID.getTextValue()),addTextOption(UserOption.MUSICBRAINZ_OR_DISCOGS_ID,UserOption.MUSICBRAINZ_OR_DISCOGS_ID.getTextValue())),
                iff(!Strings.isNullOrEmpty(UserOption.MUSICBRAINZ_OR_DISCOGS_ID.getTextValue()),addYesNoOption(UserOption.IS_FORCE_USE_LIVE_MUSICBRAINZ)),
                addYesNoOption(UserOption.IS_SKIP_EDIT),
                addYesNoOption(UserOption.IS_MODIFY_ARTWORK),
                addYesNoOption(UserOption.IS_MODIFY_GENRES),
                addYesNoOption(UserOption.IS_MODIFY_BPM)
            )
        ));
    }


    /**
     * Add the match section
     *
     * @param main the main container to which the list is added.
     */
    @Override
    protected void addMatchOptions(ContainerTag main)
    {
        // Each selected media format's value is appended followed by a comma. The text is empty
        // when no bit is set and otherwise ends in a comma.
        StringBuilder media = new StringBuilder();
        // The preferred media setting is a bit mask that testBit reads one bit at a time. For
        // example, a stored 5 (binary 101) sets bits 0 and 2, so only the formats whose getBitNo
        // is 0 or 2 are appended, in the fixed order CD, vinyl, cassette, digital.
        BigInteger mediaFormat = BigInteger.valueOf(UserPreferences.getInstance().getPreferredMedia());
        if(mediaFormat.testBit(MediaFormat.CD.getBitNo()))
        {
            media.append(MediaFormat.CD.getValue()+ ",");
        }
        if(mediaFormat.testBit(MediaFormat.VINYL.getBitNo()))
        {
            media.append(MediaFormat.VINYL.getValue()+ ",");
        }
        if(mediaFormat.testBit(MediaFormat.CASSETTE.getBitNo()))
        {
            media.append(MediaFormat.CASSETTE.getValue()+ ",");
        }
        if(mediaFormat.testBit(MediaFormat.DIGITAL_MEDIA.getBitNo()))
        {
            media.append(MediaFormat.DIGITAL_MEDIA.getValue()+ ",");
        }

        // The country item below always shows its label. The bold list of countries is added only
        // when at least one country is stored.
        List<String> countries = UserPreferences.getInstance().getPreferredCountries();

        // The release-date type is stored as an index into PreferredReleaseDate. It must be a
        // valid ordinal, or the array lookup throws before the page is built.
        main.with(div(
                h4(TextLabel.MENU_MATCH.getMsg()),
                ul(
                        addYesNoOption(UserOption.IS_SEARCH_MUSICBRAINZ),
                        addYesNoOption(UserOption.IS_USE_DISCOGS),
                        addYesNoOption(UserOption.IS_SEARCH_DISCOGS),
                        addTextOption(UserOption.PREFERRED_MEDIA, media.toString()),
                        addTextOption(
                                UserOption.COMBO_PREFERRED_RELEASE_DATE_TYPE,
                                PreferredReleaseDate.values()[UserOption.COMBO_PREFERRED_RELEASE_DATE_TYPE.getIntValue()].getName()
                        ),
                        li(
                            new Text(TextLabel.MB_PREFERRED_COUNTRY.getMsg() + ":"),
                            iff(countries.size() > 0, b(UserPreferences.getInstance().getPreferredCountriesAsDisplayValue()))
                        )
                )
        ));
    }

    /**
     * Adds rename and move options for both files and folders
     *
     * @param main the main container to which the list is added.
     */
    protected void addRenameMoveOptions(ContainerTag main)
    {
        // The move-folder-contents setting is an index into MoveFolderContentsOptions, read once
        // and used for the combo item below.
        int moveFolderOption = UserPreferences.getInstance().getMoveFolderContents();

        // Each folder path is shown only when its matching move flag is on. The Windows
        // path-length combo appears on Windows or when the config is remote, and the
        // Windows-compatible-names flag appears only off Windows, so a remote non-Windows setup
        // shows both. Every hidden item is still built, so each stored combo index must be in
        // range even when its item is not displayed.
        main.with(div(
                h4(TextLabel.MENU_RENAME_FILES.getMsg()),
                ul(
                        addTextOption(UserOption.COMBO_RENAME_FILE, RenameFileOptions.values()[UserPreferences.getInstance().getRenameFile()].getName()),
                        addTextOption(UserOption.RENAME_MASK, UserPreferences.getInstance().getRenameMaskName()),
                        addTextOption(UserOption.COMPILATION_MASK, UserPreferences.getInstance().getCompilationMaskName()),
                        addYesNoOption(UserOption.IS_FILENAME_AND_FOLDER_REPLACE_ASCII),
                        addYesNoOption(UserOption.IS_FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY),
                        addYesNoOption(UserOption.IS_MOVE_FOLDER),
                        iff(UserOption.IS_MOVE_FOLDER.getBooleanValue(), addTextOption(UserOption.MOVE_FOLDER,UserPreferences.getInstance().getMoveFolder())),
                        addYesNoOption(UserOption.IS_MOVE_UNMATCHED_FOLDER),
                        iff(UserOption.IS_MOVE_UNMATCHED_FOLDER.getBooleanValue(), addTextOption(UserOption.MOVE_UNMATCHED_FOLDER,UserPreferences.getInstance().getMoveUnmatchedFolder())),

                        addTextOption(UserOption.COMBO_MOVE_FOLDER_CONTENTS,MoveFolderContentsOptions.values()[moveFolderOption].getName()),
                        iff(Platform.isWindows() || SongKong.songKong.config.isRemote(), addTextOption(UserOption.COMBO_WINDOWS_FILE_LENGTH, WindowsLimitPathLength.values()[UserPreferences.getInstance().getWindowsPathLimit()].getName())),
                        iff(!Platform.isWindows(), addYesNoOption(UserOption.IS_USE_WINDOWS_COMPATIBLE_NAMES)),
                        addYesNoOption(UserOption.IS_SET_MAX_PATH_LENGTH),
                        iff(UserOption.IS_SET_MAX_PATH_LENGTH.getBooleanValue(), addTextOption(UserOption.MAX_PATH_LENGTH, UserPreferences.getInstance().getMaxFilePath()))
                )
        ));
    }

    /**
     * Add album artwork options section
     *
     * @param main the main container to which the list is added.
     */
    @Override
    protected void addArtworkOptions(ContainerTag main) {

        // When artwork modification is off, neither artwork section is appended and the page skips
        // from genres to formats.
        if (UserOption.IS_MODIFY_ARTWORK.getBooleanValue())
        {
            // The min and max sizes print the raw stored preference values. Embed, filesystem and
            // filename items for each cover appear only when that cover is being searched for. The
            // filename item also requires that the filesystem choice is not NO: the front cover
            // reads this through UserPreferences.getFsArtwork() and the back cover through its own
            // combo index. The casts to Boolean assume these preferences hold boolean values.
            main.with(div(
                    h4(TextLabel.MENU_ARTWORK.getMsg()),
                    ul(
                            addTextOption(UserOption.ARTWORK_MIN_SIZE,String.valueOf(UserOption.ARTWORK_MIN_SIZE.getUserPref().getValue())),
                            addTextOption(UserOption.ARTWORK_MAX_SIZE, String.valueOf(UserOption.ARTWORK_MAX_SIZE.getUserPref().getValue())),
                            addTextOption(UserOption.ARTWORK_IMAGE_FORMAT, PreferredArtworkFormat.values()[UserOption.ARTWORK_IMAGE_FORMAT.getIntValue()].getName()),
                            addTextOption(UserOption.ARTWORK_MAX_FILE_SIZE, ArtworkMaxFileSize.values()[UserOption.ARTWORK_MAX_FILE_SIZE.getIntValue()].getName()),
                            addYesNoOption(UserOption.IS_FIND_FRONT_COVER_ART),
                            iff((Boolean)UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue(),addTextOption(UserOption.COMBO_SAVE_ARTWORK_EMBED,ReplaceCoverArtFieldOptions.values()[UserOption.COMBO_SAVE_ARTWORK_EMBED.getIntValue()].getName())),
                            iff((Boolean)UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue(),addTextOption(UserOption.COMBO_SAVE_ARTWORK_FS, SaveArtworkToFilesystemOptions.values()[UserOption.COMBO_SAVE_ARTWORK_FS.getIntValue()].getName())),
                            iff((Boolean)UserOption.IS_FIND_FRONT_COVER_ART.getUserPref().getValue(),
                                    iff(UserPreferences.getInstance().getFsArtwork() != SaveArtworkToFilesystemOptions.NO.ordinal(),
                                            addTextOption(UserOption.SAVE_ARTWORK_FILENAME,UserOption.SAVE_ARTWORK_FILENAME.getTextValue())
                                    )
                            ),
                            addYesNoOption(UserOption.IS_FIND_BACK_COVER_ART),
                            iff(
                                    (Boolean)UserOption.IS_FIND_BACK_COVER_ART.getUserPref().getValue(),
                                    addTextOption(
                                            UserOption.COMBO_SAVE_BACK_COVER_EMBED,ReplaceCoverArtFieldOptions.values()[UserOption.COMBO_SAVE_BACK_COVER_EMBED.getIntValue()].getName()
                                    )
                            ),
                            iff(
                                    (Boolean)UserOption.IS_FIND_BACK_COVER_ART.getUserPref().getValue(),
                                    addTextOption(UserOption.COMBO_SAVE_BACK_COVER_FS, SaveArtworkToFilesystemOptions.values()[UserOption.COMBO_SAVE_BACK_COVER_FS.getIntValue()].getName())
                            ),
                            iff(
                                    (Boolean)UserOption.IS_FIND_BACK_COVER_ART.getUserPref().getValue(),
                                    iff(
                                            UserOption.COMBO_SAVE_BACK_COVER_FS.getIntValue() != SaveArtworkToFilesystemOptions.NO.ordinal(),
                                            addTextOption(UserOption.SAVE_BACK_COVER_FILENAME,UserOption.SAVE_BACK_COVER_FILENAME.getTextValue())
                                    )
                            )
                    )
            ));

            // The artist artwork details are grouped in a div nested inside the list and appear
            // only when adding artist artwork is on. Inside that div, the album-artist filename
            // needs a filesystem choice other than NO, and the all-artist folder needs the
            // save-all-artist-artwork flag.
            main.with(div(
                    h4(TextLabel.MENU_OTHER_ARTWORK.getMsg()),
                    ul(
                        addYesNoOption(UserOption.IS_ADD_ARTIST_ARTWORK),
                        iff(
                            (Boolean)UserOption.IS_ADD_ARTIST_ARTWORK.getUserPref().getValue(),
                            div(
                                    addTextOption(UserOption.ARTIST_ARTWORK_MIN_SIZE, String.valueOf((Integer) UserOption.ARTIST_ARTWORK_MIN_SIZE.getUserPref().getValue())),
                                    addTextOption(UserOption.ARTIST_ARTWORK_MAX_SIZE, String.valueOf((Integer) UserOption.ARTIST_ARTWORK_MAX_SIZE.getUserPref().getValue())),
                                    addTextOption(UserOption.ARTIST_ARTWORK_TYPE, ArtistArtworkField.convertUserPreferenceToCommaSeperatedForHtmlReport(UserOption.ARTIST_ARTWORK_TYPE.getTextValue())),
                                    addTextOption(UserOption.COMBO_SAVE_ARTIST_ARTWORK_FS, SaveArtworkToFilesystemOptions.values()[UserOption.COMBO_SAVE_ARTIST_ARTWORK_FS.getIntValue()].getName()),
                                    iff(UserOption.COMBO_SAVE_ARTIST_ARTWORK_FS.getIntValue() != SaveArtworkToFilesystemOptions.NO.ordinal(), addTextOption(UserOption.SAVE_ALBUMARTIST_ARTWORK_FILENAME,UserOption.SAVE_ALBUMARTIST_ARTWORK_FILENAME.getTextValue())),
                                    addYesNoOption(UserOption.IS_SAVE_ALL_ARTIST_ARTWORK),
                                    iff((Boolean)UserOption.IS_SAVE_ALL_ARTIST_ARTWORK.getUserPref().getValue(), addTextOption(UserOption.SAVE_ALL_ARTIST_FOLDER,UserPreferences.getInstance().getAllArtistArtworkFolder()))
                            )
                        )
                    )
            ));
        }
    }

    /**
     * Genres options
     *
     * @param main the main container to which the list is added.
     */
    @Override
    protected void addGenreOptions(ContainerTag main)
    {
        // Nothing is appended when genre modification is off.
        if (UserOption.IS_MODIFY_GENRES.getBooleanValue())
        {
            // Each item reads as the field name, the replace, append or add action, "from" the
            // Discogs source, then the maximum count. For example, an action index of 1, a source
            // index of 0 and a max of 3 display the names of those enum constants followed by the
            // number 3. Genre and grouping use separate action, source and max settings.
            main.with(div(
                h4(TextLabel.GENRES.getMsg()),
                ul(
                    li(
                            new Text(SongFieldName.GENRE.getName() + ":"),
                            b(ReplaceAppendOrAddFieldOptions.values()[UserOption.COMBO_GENRE.getIntValue()].getName()),
                            new Text(" "+ TextLabel.FROMBUTTON.getMsg() + " "),
                            b(DiscogsGenreSourceOptions.values()[UserOption.COMBO_GENRE_FROM.getIntValue()].getName()),
                            new Text(", "+ TextLabel.DISCOGS_MAX_GENRES_LABEL.getMsg()+ "  "),
                            b(String.valueOf(UserOption.GENRE_MAX.getIntValue())
                            )
                    ),
                    li(
                            new Text(SongFieldName.GROUPING.getName() + ":"),
                            b(ReplaceAppendOrAddFieldOptions.values()[UserOption.COMBO_GROUPING.getIntValue()].getName()),
                            new Text(" "+ TextLabel.FROMBUTTON.getMsg() + " "),
                            b(DiscogsGenreSourceOptions.values()[UserOption.COMBO_GROUPING_FROM.getIntValue()].getName()),
                            new Text(", "+ TextLabel.DISCOGS_MAX_GENRES_LABEL.getMsg()+ "  "),
                            b(String.valueOf(UserOption.GROUPING_MAX.getIntValue())
                            )
                    )
                )
            ));
        }
    }

    /**
     * Add the save options section
     *
     * @param main the main container to which the list is added.
     */
    @Override
    protected void addSaveOptions(ContainerTag main)
    {
        // Only one of the two app-save flags is shown: the Music app flag when the config reports
        // macOS Music support, and the iTunes flag otherwise. Multi-select preferences such as
        // relation attributes, involved-people roles and multi-value fields are turned into
        // comma-separated text for display.
        main.with(div(
            h4(TextLabel.SAVEBUTTON.getMsg()),
            ul(
                addTextOption(UserOption.COMBO_ID3_SAVEVERSION, ID3SaveVersionAction.values()[UserOption.COMBO_ID3_SAVEVERSION.getIntValue()].getName()),
                addTextOption(UserOption.COMBO_VORBIS_ALBUMARTIST,VorbisAlbumArtistSaveOptions.values()[UserOption.COMBO_VORBIS_ALBUMARTIST.getIntValue()].getName()),
                addYesNoOption(UserOption.IS_ID3_USE_APPLEMUSIC_GROUPING),
                iffElse(SongKong.songKong.config.isMacosMusicSupported(),addYesNoOption(UserOption.IS_SAVE_MUSIC_APP),addYesNoOption(UserOption.IS_SAVE_ITUNES)),
                addTextOption(UserOption.COMBO_NUMBER_PADDING, NumberPaddingAction.values()[UserOption.COMBO_NUMBER_PADDING.getIntValue()].getName()),
                addTextOption(UserOption.INCLUDE_RELATIONS_WITH_ATTR, ArtistRelationAttr.convertUserPreferenceToCommaSeperatedForHtmlReport(TextUserPreference.INCLUDE_RELATIONS_WITH_ATTR.getValue())),
                addTextOption(UserOption.ADD_ROLE_TO_INVOLVED_PEOPLE, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getAddRolesToInvolvedPeople())),
                addTextOption(UserOption.FIELDS_AS_MULTIVALUE, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getFieldsAsMultiValue())),
                addYesNoOption(UserOption.IS_SAVE_GENRE_AS_TEXT),
                addYesNoOption(UserOption.IS_RESCAN_MINIMSERVER),
                addYesNoOption(UserOption.IS_FORCE_SAVE)
            )
        ));
    }

    /**
     * Write the options html to the writer and close it
     *
     * @param fw the writer to output to
     */
    @Override
    public void outputOptions(Writer fw)
    {
        // The writer is closed after the rendered page has been written, or when writing fails.
        try (Writer writer = fw)
        {
            // The full card from outputMain is rendered to one HTML string and written in a single
            // call. The try-with-resources closes the writer on both the success path and the
            // failure path.
            writer.write(Html.rendern(outputMain()));
        }
        catch(IOException ioe)
        {

            // The failure is logged first, so it is recorded even when no popup can be shown.
            MainWindow.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            // The popup is queued on the Swing event thread only when a display exists, so
            // headless runs just log and rethrow.
            if(!GraphicsEnvironment.isHeadless())
            {
                SwingUtilities.invokeLater(new ErrorMessagePopupDisplayer(InfoMessage.MSG_REPORT_CREATION_ERROR.getMsg(ioe.getMessage()), MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
            }
            // The failure is rethrown unchecked, so the caller's report setup stops instead of
            // carrying on with a partial options page.
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Create card html section
     *
     * @return the main container
     */
    @Override
    protected ContainerTag outputMain()
    {
        // The info alert sits above the card. The card header shows the current profile's display
        // name, and the card body holds every option section built by outputOptions().
        ContainerTag main = div(
        p(InfoMessage.MSG_REPORT_OPTION_TOOLTIP.getMsg()).withClasses(bsAlert(), bsAlertInfo()),
                BSCard.getCard(
                    BSCard.getCardHeader(
                        h3(InfoMessage.MSG_OPTIONS.getMsg()),
                        h5(new Text(TextLabel.PROFILE_LABEL.getMsg() + ":"), b(UserPreferences.getInstance().getCurrentProfile().getDisplayName()))),
                    BSCard.getCardBody(outputOptions())
                )
            );
        return main;
    }

    /**
     * Output options for creating Html
     *
     * @return the container holding all option sections
     */
    @Override
    public ContainerTag  outputOptions()
    {
        // All section adders share this one container, so the order of the calls below sets the
        // order of the sections on the page.
        ContainerTag options = div();

        addBasicOptions(options);
        addMatchOptions(options);
        addRenameMoveOptions(options);
        addArtworkOptions(options);
        addGenreOptions(options);

        // The format, artist format, album format and classical sections come from the inherited
        // implementations and are placed between genres and save.
        addFormatOptions(options);
        addArtistFormatOptions(options);
        addAlbumFormatOptions(options);

        addClassicalOptions(options);
        addSaveOptions(options);
        return options;
    }
}
