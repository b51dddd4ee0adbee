/*
 * Builds an HTML summary of the current profile's settings with j2html and writes it to a Writer
 * for the fix-songs report. outputOptions reads each setting from UserPreferences and turns it
 * into a "label: bold value" list item through the two private helpers. It groups the items under
 * one h4 heading per options tab, nests everything in a single div, then renders that div and
 * writes it in one call. The writer is closed after writing. Any IOException is logged, shown in a
 * popup when a display exists, and rethrown unchecked.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.bravaza.jthinksearch.client.schema.MediaFormat;
import com.bravaza.songkong.analyse.analyser.ArtistArtworkField;
import com.bravaza.songkong.analyse.analyser.MoveFolderContentsOptions;
import com.bravaza.songkong.analyse.discogs.DiscogsGenreSourceOptions;
import com.bravaza.songkong.analyse.multiselectoption.ActionIfSongAlreadyMatched;
import com.bravaza.songkong.analyse.multiselectoption.ClassicalMusicTrackArtist;
import com.bravaza.songkong.analyse.multiselectoption.FeaturedAlbumArtist;
import com.bravaza.songkong.analyse.multiselectoption.FeaturedArtist;
import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.analyse.multiselectoption.IdentifyClassicalOptions;
import com.bravaza.songkong.analyse.multiselectoption.MatchMediumTitle;
import com.bravaza.songkong.analyse.multiselectoption.MovementToTitle;
import com.bravaza.songkong.analyse.multiselectoption.NumberPaddingAction;
import com.bravaza.songkong.analyse.multiselectoption.PreferredReleaseDate;
import com.bravaza.songkong.analyse.multiselectoption.RenameFileOptions;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceAppendOrAddFieldOptions;
import com.bravaza.songkong.analyse.multiselectoption.ReplaceCoverArtFieldOptions;
import com.bravaza.songkong.analyse.multiselectoption.ReportActionOnFinish;
import com.bravaza.songkong.analyse.multiselectoption.SaveArtworkToFilesystemOptions;
import com.bravaza.songkong.analyse.multiselectoption.SaveOperaFormat;
import com.bravaza.songkong.analyse.multiselectoption.VorbisAlbumArtistSaveOptions;
import com.bravaza.songkong.analyse.multiselectoption.WindowsLimitPathLength;
import com.bravaza.songkong.analyse.multiselectoption.WorkToGroup;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.MessageTitle;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.ErrorMessagePopupDisplayer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.CssStyle;
import com.bravaza.songkong.util.Html;
import com.bravaza.songkong.util.Platform;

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
import static com.bravaza.songkong.text.InfoMessage.MSG_OPTIONS;
import static com.bravaza.songkong.text.InfoMessage.MSG_REPORT_OPTION_TOOLTIP;
import static com.bravaza.songkong.text.SongFieldName.GENRE;
import static com.bravaza.songkong.text.SongFieldName.GROUPING;
import static com.bravaza.songkong.text.TextLabel.DISCOGS_MAX_GENRES_LABEL;
import static com.bravaza.songkong.text.TextLabel.FILENAME_AND_FOLDER_CORRECT_TAB0;
import static com.bravaza.songkong.text.TextLabel.FROMBUTTON;
import static com.bravaza.songkong.text.TextLabel.GENRES;
import static com.bravaza.songkong.text.TextLabel.MB_PREFERRED_COUNTRY;
import static com.bravaza.songkong.text.TextLabel.MENU_ARTWORK;
import static com.bravaza.songkong.text.TextLabel.MENU_BASIC;
import static com.bravaza.songkong.text.TextLabel.MENU_CLASSICAL;
import static com.bravaza.songkong.text.TextLabel.MENU_FORMAT;
import static com.bravaza.songkong.text.TextLabel.MENU_MATCH;
import static com.bravaza.songkong.text.TextLabel.MENU_OTHER_ARTWORK;
import static com.bravaza.songkong.text.TextLabel.NO_BUTTON;
import static com.bravaza.songkong.text.TextLabel.PROFILE_LABEL;
import static com.bravaza.songkong.text.TextLabel.SAVEBUTTON;
import static com.bravaza.songkong.text.TextLabel.YES_BUTTON;
import static j2html.TagCreator.b;
import static j2html.TagCreator.div;
import static j2html.TagCreator.h3;
import static j2html.TagCreator.h4;
import static j2html.TagCreator.iff;
import static j2html.TagCreator.iffElse;
import static j2html.TagCreator.li;
import static j2html.TagCreator.p;
import static j2html.TagCreator.ul;

/**
 * Has no fields, so one instance can be reused, and every call reads the preferences afresh when
 * it runs.
 */
public class OptionsReportSection
{

    /**
     * Writes the current profile's options as one HTML block to fw and closes fw, also when the
     * write fails.
     * Sections always appear in this order: basic, match, artwork and other artwork (only when
     * artwork is modified), genres (only when genres are modified), format, classical,
     * filename/folder, save. Each int preference read through values()[...] is an enum ordinal. A
     * value outside that enum's range throws ArrayIndexOutOfBoundsException, which is not caught
     * here and leaves the method without closing fw. Reordering enum constants changes what is
     * shown for preferences already saved.
     */
    public void outputOptions(Writer fw)
    {
        try
        {
            // Every section is added to this one div, and nothing is written until the whole tree
            // is built. If any preference read throws while building, fw has received nothing at
            // all.
            ContainerTag main = div();
            // The heading comes first, then the tooltip paragraph styled with the info CSS class,
            // then the profile line.
            main.with(h3(MSG_OPTIONS.getMsg()));
            main.with(p(MSG_REPORT_OPTION_TOOLTIP.getMsg()).withClass(CssStyle.INFOTIP_CLASS));
            // The profile label and colon are plain text and the display name is bold. This
            // follows the same layout the helpers give list items, so the profile line looks like
            // an option.
            main.with(
                    p(new Text(PROFILE_LABEL.getMsg() + ":"), b(UserPreferences.getInstance().getCurrentProfile().getDisplayName())));
            // The MODIFY_ARTWORK and MODIFY_GENRES answers shown here also decide further down
            // whether the artwork and genre sections appear at all. The last item is left out when
            // config is remote. Otherwise iffElse picks the music-app label or the iTunes label,
            // and both read the same isUpdateItunes flag.
            main.with(div(h4(MENU_BASIC.getMsg()),
                    ul(
                            addYesNoOption(IS_IGNORE_PREVIOUSLY_CHECKED_FILES, UserPreferences.getInstance().isIgnorePreviouslyCheckedFiles()),
                            addTextOption(ACTION_IF_ALREADY_MATCHED, ActionIfSongAlreadyMatched.values()[UserPreferences.getInstance().getActionIfSongAlreadyMatched()].getName()),
                            addTextOption(RENAME_FILE, RenameFileOptions.values()[UserPreferences.getInstance().getRenameFile()].getName()),
                            addYesNoOption(MODIFY_ARTWORK, UserPreferences.getInstance().isModifyArtwork()),
                            addYesNoOption(MODIFY_GENRES, UserPreferences.getInstance().isModifyGenres()),
                            addYesNoOption(MODIFY_BPM, UserPreferences.getInstance().isModifyAcousticAnalysisOption()),
                            addYesNoOption(MATCH_BY_FOLDER_ONLY, UserPreferences.getInstance().isMatchByFolderOnly()),
                            addYesNoOption(MATCH_BY_ALL_SONGS_ON_RELEASE_ONLY, UserPreferences.getInstance().isMatchAllSongsOnReleaseOnly()),
                            iff((!SongKong.songKong.config.isRemote()),
                                    iffElse(SongKong.songKong.config.isMacosMusicSupported(),
                                            addYesNoOption(UPDATE_MUSIC_APP, UserPreferences.getInstance().isUpdateItunes()),
                                            addYesNoOption(UPDATE_ITUNES, UserPreferences.getInstance().isUpdateItunes())))
                    ))
            );

            // Collects the display value of each preferred media type whose bit is set. Each value
            // is followed by a comma, including the last. When no bit is set the text stays empty
            // and the item shows only its label.
            StringBuilder media = new StringBuilder();
            // Wrapping the stored preference in a BigInteger gives testBit, which checks a single
            // bit by position. Each MediaFormat supplies its own position through getBitNo, so one
            // stored number can hold several choices at once.
            java.math.BigInteger mediaFormat = BigInteger.valueOf(UserPreferences.getInstance().getPreferredMedia());
            // Example: with only the CD and VINYL bits set, the first two tests pass and the last
            // two fail. media then reads CD's value, a comma, VINYL's value and a comma, always in
            // the fixed order CD, vinyl, cassette, digital.
            if (mediaFormat.testBit(MediaFormat.CD.getBitNo()))
            {
                media.append(MediaFormat.CD.getValue() + ",");
            }
            if (mediaFormat.testBit(MediaFormat.VINYL.getBitNo()))
            {
                media.append(MediaFormat.VINYL.getValue() + ",");
            }
            if (mediaFormat.testBit(MediaFormat.CASSETTE.getBitNo()))
            {
                media.append(MediaFormat.CASSETTE.getValue() + ",");
            }
            if (mediaFormat.testBit(MediaFormat.DIGITAL_MEDIA.getBitNo()))
            {
                media.append(MediaFormat.DIGITAL_MEDIA.getValue() + ",");
            }


            // The list is only checked for emptiness. The bold text shown comes from the separate
            // getPreferredCountriesAsDisplayValue call.
            List<String> countries = UserPreferences.getInstance().getPreferredCountries();
            // In the country item, iff yields nothing when the list is empty, so the item still
            // appears but holds only the label and colon. The preferred-media item gets the
            // comma-terminated text built above.
            main.with(div(h4(MENU_MATCH.getMsg()),
                    ul(
                            addYesNoOption(CREATE_FINGERPRINTS, UserPreferences.getInstance().isAcousticFingperprint()),
                            addYesNoOption(PARSE_AMG, UserPreferences.getInstance().isParseAmg()),
                            addYesNoOption(SEARCH_MUSICBRAINZ, UserPreferences.getInstance().isSearchMusicBrainz()),
                            addYesNoOption(USE_DISCOGS, UserPreferences.getInstance().isUseDiscogs()),
                            addYesNoOption(SEARCH_DISCOGS, UserPreferences.getInstance().isSearchDiscogs()),
                            addYesNoOption(IGNORE_METADATA_WHEN_SONG_MATCHING, UserPreferences.getInstance().isIgnoreMetadataWhenSongMatching()),
                            addYesNoOption(IGNORE_FOLDER_METADATA_SONG, UserPreferences.getInstance().isIgnoreFileMetadataWhenSongMatching()),
                            addYesNoOption(NO_RANDOM_FOLDERS, UserPreferences.getInstance().isNoRandomFolder()),
                            addTextOption(PREFERRED_MEDIA, media.toString()),
                            addTextOption(PREFERRED_RELEASE_DATE_TYPE, PreferredReleaseDate.values()[UserPreferences.getInstance().getPreferredReleaseDateType()].getName()),
                            li(new Text(MB_PREFERRED_COUNTRY.getMsg() + ":"),
                                    iff(countries.size() > 0, b(UserPreferences.getInstance().getPreferredCountriesAsDisplayValue())))
                    ))
            );

            // Both artwork sections are skipped as a whole when artwork is not being modified.
            // Inside them, Java evaluates every iff argument before iff is called, so each
            // values()[...] lookup runs even when its item is later hidden.
            if (UserPreferences.getInstance().isModifyArtwork())
            {
                // Embed and filesystem items appear only when that cover is searched for. The
                // filename item also needs the filesystem choice to differ from NO. The check
                // compares the stored int with NO's ordinal, so it relies on the same ordinal
                // scheme as values()[...].
                main.with(div(h4(MENU_ARTWORK.getMsg()),
                        ul(addTextOption(ARTWORK_MIN_SIZE, String.valueOf(UserPreferences.getInstance().getMinImageSize())),
                                addTextOption(ARTWORK_MAX_SIZE, String.valueOf(UserPreferences.getInstance().getMaxImageSize())),
                                addYesNoOption(IS_FIND_FRONT_COVER_ART, UserPreferences.getInstance().isFindFrontCoverart()),
                                iff(UserPreferences.getInstance().isFindFrontCoverart(),
                                        addTextOption(SAVE_ARTWORK_EMBED, ReplaceCoverArtFieldOptions.values()[UserPreferences.getInstance().getEmbedArtwork()].getName())),
                                iff(UserPreferences.getInstance().isFindFrontCoverart(),
                                        addTextOption(SAVE_ARTWORK_FS, SaveArtworkToFilesystemOptions.values()[UserPreferences.getInstance().getFsArtwork()].getName())),
                                iff(UserPreferences.getInstance().isFindFrontCoverart(),
                                        iff(UserPreferences.getInstance().getFsArtwork() != SaveArtworkToFilesystemOptions.NO.ordinal(),
                                                addTextOption(SAVE_ARTWORK_FILENAME, String.valueOf(UserPreferences.getInstance().getSaveArtworkFilename())))),
                                addYesNoOption(IS_FIND_BACK_COVER_ART, UserPreferences.getInstance().isFindBackCoverart()),
                                iff(UserPreferences.getInstance().isFindBackCoverart(),
                                        addTextOption(SAVE_BACK_COVER_EMBED, ReplaceCoverArtFieldOptions.values()[UserPreferences.getInstance().getEmbedBackCover()].getName())),
                                iff(UserPreferences.getInstance().isFindBackCoverart(),
                                        addTextOption(SAVE_BACK_COVER_FS, SaveArtworkToFilesystemOptions.values()[UserPreferences.getInstance().getFsBackCover()].getName())),
                                iff(UserPreferences.getInstance().isFindBackCoverart(),
                                        iff(UserPreferences.getInstance().getFsBackCover() != SaveArtworkToFilesystemOptions.NO.ordinal(),
                                                addTextOption(SAVE_BACK_COVER_FILENAME, String.valueOf(UserPreferences.getInstance().getSaveBackCoverFilename()))))
                        ))
                );

                // The min and max size items reuse the ARTWORK_MIN_SIZE and ARTWORK_MAX_SIZE
                // labels but show the artist image sizes, and they appear even when artist artwork
                // is off. The folder item needs both artist artwork and save-all switched on.
                main.with(div(h4(MENU_OTHER_ARTWORK.getMsg()),
                        ul(
                                addYesNoOption(IS_ADD_ARTIST_ARTWORK, UserPreferences.getInstance().isAddArtistArtwork()),
                                addTextOption(ARTWORK_MIN_SIZE, String.valueOf(UserPreferences.getInstance().getMinArtistImageSize())),
                                addTextOption(ARTWORK_MAX_SIZE, String.valueOf(UserPreferences.getInstance().getMaxArtistImageSize())),
                                iff(UserPreferences.getInstance().isAddArtistArtwork(),
                                        addTextOption(ARTIST_ARTWORK, ArtistArtworkField.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getArtistArtworkField()))),
                                iff(UserPreferences.getInstance().isAddArtistArtwork(),
                                        addTextOption(SAVE_ARTIST_ARTWORK_FS, SaveArtworkToFilesystemOptions.values()[UserPreferences.getInstance().getFsArtistArtwork()].getName())),
                                iff(UserPreferences.getInstance().isAddArtistArtwork(),
                                        addYesNoOption(IS_SAVE_ALL_ARTIST_ARTWORK, UserPreferences.getInstance().isSaveAllArtistArtworkFilesToFolder())),
                                iff((UserPreferences.getInstance().isAddArtistArtwork() && UserPreferences.getInstance().isSaveAllArtistArtworkFilesToFolder()),
                                        addTextOption(SAVE_ALL_ARTIST_FOLDER, UserPreferences.getInstance().getAllArtistArtworkFolder()))
                        ))
                );
            }

            // Shown only when MODIFY_GENRES, reported in the basic section, is on.
            if (UserPreferences.getInstance().isModifyGenres())
            {
                // These labels come from the song field names GENRE and GROUPING rather than a
                // UserOption. Each item reads as label, overwrite mode, the word from FROMBUTTON,
                // source, then the max-genres label and count. Every part except the count is an
                // enum looked up by stored ordinal.
                main.with(div(h4(GENRES.getMsg()),
                        ul(
                                li(new Text(GENRE.getName() + ":"),
                                        b(ReplaceAppendOrAddFieldOptions.values()[UserPreferences.getInstance().getDiscogsGenreOverwriteOption()].getName()),
                                        new Text(" " +FROMBUTTON.getMsg() + " "),
                                        b(DiscogsGenreSourceOptions.values()[UserPreferences.getInstance().getDiscogsGenreFromOption()].getName()),
                                        new Text(", " + DISCOGS_MAX_GENRES_LABEL.getMsg() + "  "),
                                        b(String.valueOf(UserPreferences.getInstance().getDiscogsGenreMaxFieldsOption())))
                                ,
                                li(new Text(GROUPING.getName() + ":"),
                                        b(ReplaceAppendOrAddFieldOptions.values()[UserPreferences.getInstance().getDiscogsGenreGroupingOverwriteOption()].getName()),
                                        new Text(" " +FROMBUTTON.getMsg() + " "),
                                        b(DiscogsGenreSourceOptions.values()[UserPreferences.getInstance().getDiscogsGenreGroupingFromOption()].getName()),
                                        new Text(", " + DISCOGS_MAX_GENRES_LABEL.getMsg() + "  "),
                                        b(String.valueOf(UserPreferences.getInstance().getDiscogsGenreGroupingMaxFieldsOption())))

                        ))
                );
            }

            // The three field-list preferences are turned into comma-separated display text by
            // SongFieldName. The remaining items are yes/no flags and three enum lookups by
            // ordinal.
            main.with(div(h4(MENU_FORMAT.getMsg()),
                    ul(addTextOption(NEVER_MODIFY, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getFieldsNeverModify())),
                            addTextOption(MODIFY_IF_EMPTY, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getFieldsModifyIfEmpty())),
                            addTextOption(FIELDS_DELETE, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getFieldsDelete())),
                            addYesNoOption(MODIFY_METADATA_IF_SONG_ONLY, UserPreferences.getInstance().isModifyMetadataIfSongOnly()),
                            addYesNoOption(TRANSLATE_FOREIGN_ARTISTS, UserPreferences.getInstance().isTranslateForeignArtists()),
                            addYesNoOption(USE_ARTIST_NAME, UserPreferences.getInstance().isUseArtistName()),
                            addYesNoOption(USE_RECORDING_TITLE, UserPreferences.getInstance().isUseRecordingTitle()),
                            addYesNoOption(USE_RELEASE_GROUP_TITLE, UserPreferences.getInstance().isUseReleaseGroupTitle()),
                            addYesNoOption(PUT_ORIGINAL_RELEASE_YEAR_INTO_YEAR, UserPreferences.getInstance().isPutOriginalReleaseYearIntoYear()),
                            addYesNoOption(STORE_YEAR_ONLY_IN_DATE_FIELDS, UserPreferences.getInstance().isStoreYearOnlyInDateFields()),
                            addYesNoOption(ADD_NON_ALBUM_RELEASE_TYPES_TO_TITLE, UserPreferences.getInstance().isAddNonAlbumReleaseTypesToTitle()),
                            addYesNoOption(IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE, UserPreferences.getInstance().isAddAudioEncodingToReleaseTitle()),
                            addYesNoOption(IS_ADD_HD_TO_RELEASE_TITLE, UserPreferences.getInstance().isAddHdToReleaseTitle()),
                            addYesNoOption(IS_SET_ROON_BOXSET, UserPreferences.getInstance().isBoxsetRoonAlbumTag()),
                            addTextOption(FEATURED_ARTIST, FeaturedArtist.values()[UserPreferences.getInstance().getFeaturedArtists()].getName()),
                            addTextOption(FEATURED_ALBUM_ARTIST, FeaturedAlbumArtist.values()[UserPreferences.getInstance().getFeaturedAlbumArtists()].getName()),
                            addTextOption(DISC_SUB_TITLE_IN_TITLE, MatchMediumTitle.values()[UserPreferences.getInstance().getDiscSubTitleInTitle()].getName())
                    ))
            );

            // The identify item always appears. Every other classical item sits in a div that iff
            // drops unless classical is applied, so the APPLY_CLASSICAL item, when shown, always
            // reads Yes. The div is placed directly inside the ul rather than wrapped in an li.
            main.with(div(h4(MENU_CLASSICAL.getMsg()),
                    ul(
                            addTextOption(IDENTIFY_CLASSICAL, IdentifyClassicalOptions.values()[UserPreferences.getInstance().getIdentifyClassical()].getName()),
                            iff(UserPreferences.getInstance().isApplyClassical(),
                                    div(
                                            addYesNoOption(APPLY_CLASSICAL, UserPreferences.getInstance().isApplyClassical()),
                                            addYesNoOption(CLASSICAL_ADD_COMPOSER_TO_ALBUM_TITLE, UserPreferences.getInstance().isClassicalAddComposerToAlbumTitle()),
                                            addYesNoOption(CLASSICAL_REMOVE_COMPOSER, UserPreferences.getInstance().isRemoveClassicalAlbumArtist()),
                                            addYesNoOption(CLASSICAL_ADD_COMPOSER_TO_MINIM_WORK, UserPreferences.getInstance().isClassicalAddComposerToMinimWork()),
                                            addYesNoOption(CLASSICAL_ADD_COMPOSER_TO_MINIM_GROUP, UserPreferences.getInstance().isClassicalAddComposerToMinimGroup()),
                                            addYesNoOption(ALWAYS_USE_ARTIST_TYPE, UserPreferences.getInstance().isAlwaysUseArtistType()),
                                            addTextOption(CLASSICAL_MOVEMENT_TO_TITLE, MovementToTitle.values()[UserPreferences.getInstance().getMovementToTitle()].getName()),
                                            addTextOption(CLASSICAL_WORK_TO_GROUP, WorkToGroup.values()[UserPreferences.getInstance().getWorkToGroup()].getName()),
                                            addTextOption(CLASSICAL_SAVE_OPERA_FORMAT, SaveOperaFormat.values()[UserPreferences.getInstance().getSaveOperaWork()].getName()),
                                            addTextOption(CLASSICAL_ARTIST, ClassicalMusicTrackArtist.values()[UserPreferences.getInstance().getClassicalTrackArtist()].getName()),
                                            addTextOption(CLASSICAL_NEVER_MODIFY, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getClassicalFieldsNeverModify())),
                                            addTextOption(CLASSICAL_MODIFY_IF_EMPTY, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getClassicalFieldsModifyIfEmpty())))
                            )

                    ))
            );

            // Case by case: a local Windows run shows only the path-length limit. A local
            // non-Windows run shows only the compatible-names flag. A remote Windows run shows
            // only the limit, and a remote non-Windows run shows both. The max length and the two
            // folder items appear only when their matching flag is on.
            main.with(div(h4(FILENAME_AND_FOLDER_CORRECT_TAB0.getMsg()),
                    ul(
                            addYesNoOption(FILENAME_AND_FOLDER_REPLACE_ASCII, UserPreferences.getInstance().isReplaceAsciiChars()),
                            addYesNoOption(FILENAME_AND_FOLDER_RENAME_FILENAME_ONLY, UserPreferences.getInstance().isRenameFileOnly()),
                            iff(Platform.isWindows() || SongKong.songKong.config.isRemote(), addTextOption(WINDOWS_FILE_LENGTH, WindowsLimitPathLength.values()[UserPreferences.getInstance().getWindowsPathLimit()].getName())),
                            iff(!Platform.isWindows(), addYesNoOption(IS_USE_WINDOWS_COMPATIBLE_NAMES, UserPreferences.getInstance().isUseWindowsCompatibleNames())),
                            addYesNoOption(IS_SET_MAX_PATH_LENGTH, UserPreferences.getInstance().isSetMaxFilePath()),
                            iff(UserPreferences.getInstance().isSetMaxFilePath(), addTextOption(MAX_PATH_LENGTH, UserPreferences.getInstance().getMaxFilePath())),
                            addYesNoOption(IS_MOVE_FOLDER, UserPreferences.getInstance().isMoveMatchedFilesToFolder()),
                            iff(UserPreferences.getInstance().isMoveMatchedFilesToFolder(), addTextOption(MOVE_FOLDER, UserPreferences.getInstance().getMoveFolder())),
                            addYesNoOption(IS_MOVE_UNMATCHED_FOLDER, UserPreferences.getInstance().isMoveUnmatchedFilesToFolder()),
                            iff(UserPreferences.getInstance().isMoveUnmatchedFilesToFolder(), addTextOption(MOVE_UNMATCHED_FOLDER, UserPreferences.getInstance().getMoveUnmatchedFolder())),
                            addTextOption(RENAME_MASK, UserPreferences.getInstance().getRenameMaskName()),
                            addTextOption(COMPILATION_MASK, UserPreferences.getInstance().getCompilationMaskName())
                    ))
            );

            // A plain int ordinal, read once and used for the MoveFolderContentsOptions lookup
            // below.
            int moveFolderOption = UserPreferences.getInstance().getMoveFolderContents();

            // Save section. Unlike the update line in the basic section, the final iTunes or
            // music-app line here is not limited to non-remote configs. The choice between the two
            // labels follows the same isMacosMusicSupported test, and both read isSaveItunes.
            main.with(div(h4(SAVEBUTTON.getMsg()),
                    ul(
                            addTextOption(MOVE_FOLDER_CONTENTS, MoveFolderContentsOptions.values()[moveFolderOption].getName()),
                            addTextOption(ID3_SAVEVERSION, ID3SaveVersionAction.values()[UserPreferences.getInstance().getId3v2Version()].getName()),
                            addTextOption(NUMBER_PADDING, NumberPaddingAction.values()[UserPreferences.getInstance().getNumberPadding()].getName()),
                            addTextOption(VORBIS_ALBUMARTIST, VorbisAlbumArtistSaveOptions.values()[UserPreferences.getInstance().getVorbisAlbumArtistSave()].getName()),
                            addTextOption(REPORT_ACTION_ON_FINISH, ReportActionOnFinish.values()[UserPreferences.getInstance().getReportActionOnFinish()].getName()),
                            addTextOption(ADD_ROLE_TO_INVOLVED_PEOPLE, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getAddRolesToInvolvedPeople())),
                            addTextOption(FIELDS_AS_MULTIVALUE, SongFieldName.convertUserPreferenceToCommaSeperatedForHtmlReport(UserPreferences.getInstance().getFieldsAsMultiValue())),
                            iffElse(SongKong.songKong.config.isMacosMusicSupported(),
                                    addYesNoOption(SAVE_MUSIC_APP, UserPreferences.getInstance().isSaveItunes()),
                                    addYesNoOption(SAVE_ITUNES, UserPreferences.getInstance().isSaveItunes()))
                    ))
            );

            // fw is closed here, also when writing fails, so a caller must not write to it after
            // this returns.
            try
            {
                // The whole tree is rendered with Html.rendern and handed to the writer in a
                // single write.
                fw.write(Html.rendern(main));
            }
            finally
            {
                fw.close();
            }


        }
        catch (IOException ioe)
        {
            // Covers an IOException from building, writing or closing. The message and stack trace
            // are logged at SEVERE.
            MainWindow.logger.log(Level.SEVERE,ioe.getMessage(),ioe);

            // The popup is only attempted when a display is available, so a headless run just logs
            // and rethrows.
            if (!GraphicsEnvironment.isHeadless())
            {
                // invokeLater only queues the popup on the Swing event thread. It may appear after
                // the exception below has already left this method.
                SwingUtilities.invokeLater(
                    new ErrorMessagePopupDisplayer(
                        InfoMessage.MSG_REPORT_CREATION_ERROR.getMsg(ioe.getMessage()), MessageTitle.UNEXPECTED_PROBLEM.getMsg()));
            }
            // Rethrown unchecked, so a caller sees the failure even though a popup was shown;
            // outputOptions itself declares no checked exception.
            throw new RuntimeException(ioe);
        }


    }

    /**
     * Builds one list item of the option's label, a colon, and the localised Yes or No text in
     * bold.
     */
    private Tag addYesNoOption(UserOption userOption, boolean isEnabled) throws IOException
    {
        if (isEnabled)
        {
            return li(new Text(userOption.getLabelMsg() + ":"), b(YES_BUTTON.getMsg()));
        }
        else
        {
            return li(new Text(userOption.getLabelMsg() + ":"), b(NO_BUTTON.getMsg()));
        }
    }

    /**
     * Builds one list item of the option's label, a colon, and the given value in bold.
     */
    private Tag addTextOption(UserOption userOption, String value)
    {
        return li(new Text(userOption.getLabelMsg() + ":"), b(value));
    }
}
