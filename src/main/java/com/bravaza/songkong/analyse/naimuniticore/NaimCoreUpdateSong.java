/*
 * Applies the metadata of a matched release, read from a UnitiCore object, to a group of songs
 * held in SongWrapper objects. The public entry point updateSongsFromMetadataFile first writes
 * release-wide fields (genre, label, media, year and optional artwork). It then calls
 * updateTracksFromMetadata, which scores the songs against the best metadata provider's tracks
 * and, when the score is high enough, applies release credits and per-track details to each
 * matched song. Every tag write is gated by doUpdate or DoUpdate.doUpdateField for that field, so
 * user settings decide which tags may change. Values the user edited in the json (artist, album
 * title, track titles, descriptors) take precedence over provider values where they are present
 * and non-empty.
 */
package com.bravaza.songkong.analyse.naimuniticore;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.bravaza.amgschema.Credit;
import com.bravaza.amgschema.Disc;
import com.bravaza.jthinksearch.client.schema.MediaFormat;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.analyse.analyser.task.UpdateSong;
import com.bravaza.songkong.analyse.classical.ChoirMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalCatalogMatcher;
import com.bravaza.songkong.analyse.classical.ComposerInTitleChecker;
import com.bravaza.songkong.analyse.classical.OpusMatcher;
import com.bravaza.songkong.analyse.classical.OrchestraMatcher;
import com.bravaza.songkong.analyse.general.ActivityLogMessages;
import com.bravaza.songkong.analyse.general.Apostrophier;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.Capitalizer;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.ISOLanguages;
import com.bravaza.songkong.analyse.general.InvolvedPeopleHelper;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.analyse.musicbrainz.InvolvedPerson;
import com.bravaza.songkong.analyse.musicbrainz.RankingMatcher;
import com.bravaza.songkong.analyse.naim.SongWrapper;
import com.bravaza.songkong.analyse.toplevelanalyzer.UserLogMatches;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.BooleanUserPreference;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NaimCoreUpdateSong extends UpdateSong
{
    /**
     * Exact artist text that cleanArtist turns into VARIOUS_ARTISTS.
     */
    public static final String VARIOUS = "Various";
    /**
     * When this is the album artist and the SAVE_ITUNES preference is on, updateAlbumArtist
     * deletes the album artist fields instead of writing them.
     */
    public static final String VARIOUS_ARTISTS = "Various Artists";
    /**
     * Upper bound on the size of the composer multiset in updateAlbum, which counts one entry per
     * composer credit per track, not per distinct composer. For example, a 12-track album
     * crediting one composer on every track has size 12, which exceeds 10, so no composer prefix
     * is added.
     */
    public static final int MAX_NO_COMPOSERS_TO_ADD_TO_TITLE = 10;
    /**
     * Descriptor types whose names are collected as genre values by updateGenre; a subgenre
     * becomes a genre value of its own.
     */
    public static final String GENRE = "genre";
    public static final String SUBGENRE = "subgenre";
    /**
     * Role text compared exactly against track artist roles in updateTrackComposers.
     */
    public static final String UNITI_CORE_COMPOSER = "composer";
    /**
     * Role text compared exactly against track artist roles in updateTrackConductors.
     */
    public static final String UNITI_CORE_CONDUCTOR = "conductor";
    /**
     * Artwork file names looked for in the album folder; updateArtwork tries the user artwork
     * files before the cover files, JPG before PNG.
     */
    private static String UNITI_CORE_USER_ARTWORK_JPG = "userartwork.jpg";
    private static String UNITI_CORE_USER_ARTWORK_PNG = "userartwork.png";
    private static String UNITI_CORE_ARTWORK_JPG = "coverfront.jpg";
    private static String UNITI_CORE_ARTWORK_PNG = "coverfront.png";
    /**
     * Minimum average track-level score for track details to be applied. The check is a strict
     * less-than, so an average of 40 passes and 35 fails.
     */
    private final static int MINIMUM_NAIMUNITI_TRACK_SCORE_FOR_AUTO_MATCH = 40;
    /**
     * Handed to the scorer in updateTracksFromMetadata along with each release score calculation.
     */
    private CancelableTask ct;

    public NaimCoreUpdateSong(CancelableTask ct)
    {
        this.ct = ct;
    }

    private static Logger logger = Logger.getLogger("com.bravaza.songkong.manipulate.musicbrainzhelper.MusicBrainzUpdateSong");

    /**
     * Does this field require updating
     *
     * @param song
     * @param songKey
     * @return
     */
    @Override
    public boolean doUpdate(Song song, SongFieldName songKey)
    {
        // Passes false as the third argument, the same value used by the direct
        // DoUpdate.doUpdateField calls elsewhere in this class.
        return DoUpdate.doUpdateField(song, songKey, false);
    }

    /**
     * Starts from the best provider's release artist name and replaces it with the user-set artist
     * when that is non-null and non-empty. Either value goes through cleanArtist and then
     * Apostrophier, so a user artist of "Various" comes back as "Various Artists".
     */
    public String getAlbumArtist(UnitiCore json)
    {
        UnitiCoreMetadataProvider metadataProvider = UnitiCoreHelper.getBestMetadataProvider(json);
        UnitiCoreRelease release = metadataProvider.getRelease();

        //Album Artist
        String albumArtist = Apostrophier.replace(cleanArtist(release.getArtistname()));
        // An empty user artist does not override; the provider value is kept.
        if ((json.getUser() != null) && (!Strings.isNullOrEmpty(json.getUser().getArtist())))
        {
            albumArtist = Apostrophier.replace(cleanArtist(json.getUser().getArtist()));
        }

        return albumArtist;
    }

    /**
     * Writes the album artist to both the single ALBUM_ARTIST field and the multi-valued
     * ALBUM_ARTISTS field of every song, or deletes both in the iTunes Various Artists case.
     * Nothing happens when no album artist is available.
     */
    private void updateAlbumArtist(List<SongWrapper> songs, UnitiCore json)
    {
        String albumArtist = getAlbumArtist(json);

        if (!Strings.isNullOrEmpty(albumArtist))
        {
            // The deletion applies only to songs whose fields may be updated; other songs keep
            // their existing values.
            if ((BooleanUserPreference.SAVE_ITUNES.getValue()) && (albumArtist.equals(VARIOUS_ARTISTS)))
            {
                for (SongWrapper songWrapper : songs)
                {
                    Song song = songWrapper.getSong();

                    if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST, false))
                    {
                        song.deleteField(SongFieldKey.ALBUM_ARTIST);
                    }
                    if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTISTS, false))
                    {
                        song.deleteField(SongFieldKey.ALBUM_ARTISTS);
                    }
                }
            }
            else
            {
                for (SongWrapper songWrapper : songs)
                {
                    Song song = songWrapper.getSong();

                    if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST, false))
                    {
                        song.setField(SongFieldKey.ALBUM_ARTIST, albumArtist);
                    }

                    if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTISTS, false))
                    {
                        // Comma splitting produces one ALBUM_ARTISTS value per name, so "A, B"
                        // becomes "A" and "B" after trimming. Each part also passes through
                        // cleanArtist, which maps a lone "Various" part.
                        String[] artists = albumArtist.split(",");
                        // String.split drops trailing empty strings, so an album artist of ","
                        // yields an empty array; in that case the existing ALBUM_ARTISTS values
                        // are left untouched.
                        if (artists.length > 0)
                        {
                            // Old values are removed first so that the addField calls below do not
                            // append to what was already stored.
                            song.deleteField(SongFieldKey.ALBUM_ARTISTS);
                            for (String next : artists)
                            {
                                song.addField(SongFieldKey.ALBUM_ARTISTS, cleanArtist(next.trim()));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Null passes through unchanged. Only the exact text "Various" is mapped, so "various" or
     * "Various Artists" are returned as they are.
     */
    private String cleanArtist(String artist)
    {
        if (artist == null)
        {
            return artist;
        }
        if (artist.equals(VARIOUS))
        {
            return VARIOUS_ARTISTS;
        }
        else
        {
            return artist;
        }
    }

    /**
     * Same override rule as getAlbumArtist: a non-empty user title replaces the provider release
     * title, which is returned without apostrophe handling.
     */
    public String getAlbum(UnitiCore json)
    {
        UnitiCoreMetadataProvider metadataProvider = UnitiCoreHelper.getBestMetadataProvider(json);
        UnitiCoreRelease release = metadataProvider.getRelease();

        String releaseTitle = release.getTitle();
        if ((json.getUser() != null) && (!Strings.isNullOrEmpty(json.getUser().getTitle())))
        {
            releaseTitle = json.getUser().getTitle();
        }

        return releaseTitle;
    }

    /**
     * Sets ALBUM on all songs. When the classical composer option is on, the composer surnames may
     * be prefixed to the title, but only after several checks; the first check that fails falls
     * back to the plain title. Nothing is written when the title is null or empty.
     */
    private void updateAlbum(List<SongWrapper> songs, UnitiCore json, UnitiCoreMetadataProvider metadataProvider)
    {
        String releaseTitle = getAlbum(json);

        // With the option off, the title is written as it is and the composer checks are skipped
        // entirely.
        if (!UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_ALBUM_TITLE.getBooleanValue())
        {
            if (!Strings.isNullOrEmpty(releaseTitle))
            {
                setAlbumToValue(songs, Apostrophier.replace(releaseTitle));
            }
        }
        //Only if the songs being matched are classical add composer if this is what the user wants
        else if (!Strings.isNullOrEmpty(releaseTitle))
        {
            // Built from the provider's track artists, not from the songs' tags, so it reflects
            // the release as a whole.
            Multiset<String> composers = makeListOfTrackComposers(metadataProvider);
            //No composers so just use album title
            if (composers.size() == 0)
            {
                setAlbumToValue(songs, Apostrophier.replace(releaseTitle));
            }
            //Too many composers to add to title
            else if (composers.size() > MAX_NO_COMPOSERS_TO_ADD_TO_TITLE)
            {
                setAlbumToValue(songs, Apostrophier.replace(releaseTitle));
            }
            //If track is not all classical just use album title
            else if (!isAllTracksClassical(songs))
            {
                setAlbumToValue(songs, Apostrophier.replace(releaseTitle));
            }
            //If the disc title contains composer we dont change it
            else if (ComposerInTitleChecker.isDiscTitleAlreadyContainComposer(releaseTitle, composers))
            {
                setAlbumToValue(songs, Apostrophier.replace(releaseTitle));
            }
            //Finally if disc title not contain composer but composers < MAX composers then add composer
            else
            {
                // The composer string is prepended directly to the title, so any separator must
                // come from ComposerInTitleChecker.
                String composerString = ComposerInTitleChecker.createComposerLastNamesForAlbumTitle(composers);
                setAlbumToValue(songs, Apostrophier.replace(composerString + releaseTitle));
            }
        }

    }

    /**
     * Applies one album text to every song whose ALBUM field may be updated, passing it through
     * Apostrophier on each write.
     */
    private void setAlbumToValue(List<SongWrapper> songs, String text)
    {
        for (SongWrapper songWrapper : songs)
        {
            Song song = songWrapper.getSong();
            if (doUpdate(song, SongFieldName.ALBUM))
            {
                song.setField(SongFieldKey.ALBUM, Apostrophier.replace(text));
            }
        }
    }

    /**
     * Only the exact value "1" counts as classical, and a missing field reads as an empty string.
     * An empty song list returns true.
     */
    private boolean isAllTracksClassical(List<SongWrapper> songs)
    {
        for (SongWrapper songWrapper : songs)
        {
            Song song = songWrapper.getSong();
            if (!song.getFieldValueOrEmptyString(SongFieldKey.IS_CLASSICAL).equals("1"))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Converts the disc's language name to a code via ISOLanguages.getByName. A name with no known
     * code leaves LANGUAGE unchanged, and nothing happens when the disc has no language.
     */
    private void updateLanguage(List<SongWrapper> songs, Disc disc)
    {
        if (!Strings.isNullOrEmpty(disc.getLanguage()))
        {
            for (SongWrapper songWrapper : songs)
            {
                Song song = songWrapper.getSong();
                if (doUpdate(song, SongFieldName.LANGUAGE))
                {
                    String langCode = ISOLanguages.getByName(disc.getLanguage());
                    if (langCode != null)
                    {
                        song.setField(SongFieldKey.LANGUAGE, langCode);
                    }
                }
            }
        }
    }

    /**
     * Takes the year from the Disc date; spaces become hyphens, so "1999 05 01" becomes
     * "1999-05-01". With the year-only option set, it is cut to "1999". Both YEAR and ALBUM_YEAR
     * get the same value.
     */
    private void updateYear(List<SongWrapper> songs, Disc disc)
    {
        if (!Strings.isNullOrEmpty(disc.getDate()))
        {
            for (SongWrapper songWrapper : songs)
            {
                Song song = songWrapper.getSong();
                String year = disc.getDate().replace(' ', '-');
                if (UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS.getBooleanValue())
                {
                    if (year.length() > 4)
                    {
                        year = year.substring(0, 4);
                    }
                }
                if (doUpdate(song, SongFieldName.YEAR))
                {
                    song.setField(SongFieldKey.YEAR, year);
                }
                if (doUpdate(song, SongFieldName.ALBUM_YEAR))
                {
                    song.setField(SongFieldKey.ALBUM_YEAR, year);
                }
            }
        }
    }

    /**
     * Collects, in array order, the names of all genre and subgenre descriptors and writes them as
     * multiple GENRE values in title case. When no descriptor qualifies, existing genres stay.
     */
    private void updateGenre(List<SongWrapper> songs, UnitiCoreDescriptors[] descriptors)
    {
        List<String> genres = new ArrayList<>();
        for (UnitiCoreDescriptors descriptor : descriptors)
        {
            if (descriptor.getType().equals(GENRE) || descriptor.getType().equals(SUBGENRE))
            {
                genres.add(descriptor.getName());
            }
        }

        if (genres.size() > 0)
        {
            for (SongWrapper songWrapper : songs)
            {
                Song song = songWrapper.getSong();
                if (doUpdate(song, SongFieldName.GENRE))
                {
                    // The field is reset before appending, so that the loop builds the value list
                    // from scratch rather than adding to the old genres.
                    song.setField(SongFieldKey.GENRE, "");
                    for (String next : genres)
                    {
                        song.addField(SongFieldKey.GENRE, Capitalizer.getTitleCaseInstance().formatValue(next));
                    }
                }
            }

        }
    }

    /**
     * Genres are taken only from providers that carry descriptors. A non-empty user descriptor
     * array wins; a null or empty one falls back to the provider's descriptors. With neither
     * available, genres are left alone.
     */
    private void updateGenre(List<SongWrapper> songs, UnitiCore json, UnitiCoreMetadataProvider metadataProvider)
    {
        //Genre
        if (metadataProvider instanceof UnitiCoreMetadataProviderWithDescriptors)
        {
            if (json.getUser() != null && json.getUser().getDescriptors() != null && json.getUser().getDescriptors().length > 0)
            {
                updateGenre(songs, json.getUser().getDescriptors());
            }
            else if (((UnitiCoreMetadataProviderWithDescriptors) metadataProvider).getDescriptors() != null)
            {
                UnitiCoreDescriptors[] descriptors = ((UnitiCoreMetadataProviderWithDescriptors) metadataProvider).getDescriptors();
                updateGenre(songs, descriptors);
            }
        }
    }

    /**
     * Disc fields are written only for a UnitiCoreRovi provider whose disc index is above zero.
     * For example, index 2 of a release with disccount 3 gives DISC_NO "2" and DISC_TOTAL "3",
     * each passed through TrackFormatter.
     */
    private void updateDiscNoAndTotal(List<SongWrapper> songs, UnitiCoreMetadataProvider metadataProvider)
    {
        //Disc No
        if (metadataProvider instanceof UnitiCoreRovi)
        {
            if (((UnitiCoreRovi) metadataProvider).getDisc() != null)
            {
                if (((UnitiCoreRovi) metadataProvider).getDisc().getIndex() > 0)
                {
                    String discNo = TrackFormatter.getInstanceOf().formatValue(String.valueOf(((UnitiCoreRovi) metadataProvider).getDisc().getIndex()));
                    for (SongWrapper songWrapper : songs)
                    {
                        Song song = songWrapper.getSong();
                        if (doUpdate(song, SongFieldName.DISC_NO))
                        {
                            song.setField(SongFieldKey.DISC_NO, discNo);
                        }
                    }

                    // Defaults the total to one disc when the release's disc count is zero or
                    // negative.
                    String discTotal = TrackFormatter.getInstanceOf().formatValue("1");
                    if (metadataProvider.getRelease().getDisccount() > 0)
                    {
                        discTotal = TrackFormatter.getInstanceOf().formatValue(String.valueOf(metadataProvider.getRelease().getDisccount()));
                    }
                    for (SongWrapper songWrapper : songs)
                    {
                        Song song = songWrapper.getSong();
                        if (doUpdate(song, SongFieldName.DISC_TOTAL))
                        {
                            song.setField(SongFieldKey.DISC_TOTAL, discTotal);
                        }
                    }
                }
            }
        }

    }

    /**
     * Updates label, media and year of all songs from the release
     *
     * @param songs
     * @param release
     */
    private void updateReleaseLabelMediaAndYear(List<SongWrapper> songs, UnitiCoreRelease release)
    {
        // Runs once per song and repeats the same release lookups for each one. The label is
        // written only when it is non-empty.
        for (SongWrapper songWrapper : songs)
        {
            Song song = songWrapper.getSong();
            if ((!Strings.isNullOrEmpty(release.getLabel())) && (doUpdate(song, SongFieldName.RECORD_LABEL)))
            {
                song.setField(SongFieldKey.RECORD_LABEL, release.getLabel());
            }

            //Media
            if (doUpdate(song, SongFieldName.MEDIA))
            {
                // MEDIA is always set to the CD format value, whatever the release is.
                song.setField(SongFieldKey.MEDIA, MediaFormat.CD.getValue());
            }

            //Year
            String year = release.getDate().replace(' ', '-');
            // The release date has its spaces replaced with hyphens, so "2003 11" becomes
            // "2003-11". With the year-only option set, it becomes "2003". Dates of four
            // characters or fewer are kept whole.
            if (UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS.getBooleanValue())
            {
                if (year.length() > 4)
                {
                    year = year.substring(0, 4);
                }
            }
            if (doUpdate(song, SongFieldName.YEAR))
            {
                song.setField(SongFieldKey.YEAR, year);
            }
            if (doUpdate(song, SongFieldName.ALBUM_YEAR))
            {
                song.setField(SongFieldKey.ALBUM_YEAR, year);
            }
        }
    }

    /**
     * Appends the credit rather than replacing, so several calls build a multi-valued field;
     * updateWithRole clears the field first.
     */
    private void updateReleaseCredit(List<Song> songs, String credit, SongFieldName songFieldKey)
    {
        for (Song song : songs)
        {
            if (doUpdate(song, songFieldKey))
            {
                song.addField(songFieldKey.getSongFieldKey(), credit);
            }
        }
    }

    /**
     * Replaces a credit field with all names credited for the role. The field is cleared on each
     * song only when the role has at least one credit, so a release without that role keeps the
     * songs' existing values.
     */
    private void updateWithRole(List<Song> songs, UnitiCoreArtistRelationships aar, String role, SongFieldName key)
    {
        List<UnitiCoreArtist> credits = aar.getCreditsForRole(role);
        if (credits.size() > 0)
        {
            //Delete the fields if needed
            for (Song song : songs)
            {
                if (doUpdate(song, key))
                {
                    song.deleteField(key.getSongFieldKey());
                }
            }

            for (UnitiCoreArtist credit : credits)
            {
                updateReleaseCredit(songs, credit.getName(), key);
            }
        }
    }

    /**
     * Order matters for the fallbacks below: writer credits fill LYRICIST only when no lyricist is
     * credited, and mixing credits fill MIXER only when no mixer is credited. Conductor credits
     * are applied only to classical releases.
     */
    private void updateReleaseCredits(List<SongWrapper> songWrappers, UnitiCoreArtistRelationships releaseArtistsRelations, boolean isClassical)
    {
        List<Song>songs = new ArrayList<>();
        for(SongWrapper next:songWrappers)
        {
            songs.add(next.getSong());
        }

        updateWithRole(songs, releaseArtistsRelations, UnitiCoreArtistCredit.PRODUCER.getValue(), SongFieldName.PRODUCER);
        updateWithRole(songs, releaseArtistsRelations, UnitiCoreArtistCredit.ENGINEER.getValue(), SongFieldName.ENGINEER);
        updateWithRole(songs, releaseArtistsRelations, UnitiCoreArtistCredit.LYRICIST.getValue(), SongFieldName.LYRICIST);
        updateWithRole(songs, releaseArtistsRelations, UnitiCoreArtistCredit.ORCHESTRA.getValue(), SongFieldName.ORCHESTRA);
        updateWithRole(songs, releaseArtistsRelations, UnitiCoreArtistCredit.CHOIR.getValue(), SongFieldName.CHOIR);
        updateWithRole(songs, releaseArtistsRelations, UnitiCoreArtistCredit.ENSEMBLE.getValue(), SongFieldName.ENSEMBLE);
        if (isClassical)
        {
            updateWithRole(songs, releaseArtistsRelations, UnitiCoreArtistCredit.CONDUCTOR.getValue(), SongFieldName.CONDUCTOR);
        }
        updateWithRole(songs, releaseArtistsRelations, UnitiCoreArtistCredit.COMPOSER.getValue(), SongFieldName.COMPOSER);

        //Use writer as lyricist if no lyricist credited
        if (releaseArtistsRelations.getCreditsForRole(UnitiCoreArtistCredit.LYRICIST.getValue()).size() == 0)
        {
            updateWithRole(songs, releaseArtistsRelations, UnitiCoreArtistCredit.WRITER.getValue(), SongFieldName.LYRICIST);
        }

        updateWithRole(songs, releaseArtistsRelations, UnitiCoreArtistCredit.MIXER.getValue(), SongFieldName.MIXER);
        if (releaseArtistsRelations.getCreditsForRole(UnitiCoreArtistCredit.MIXER.getValue()).size() == 0)
        {
            updateWithRole(songs, releaseArtistsRelations, UnitiCoreArtistCredit.MIXING.getValue(), SongFieldName.MIXER);
        }

        updateReleasePerformers(songs, releaseArtistsRelations);
    }

    /**
     * Builds performer data from the credits in the "credit" group whose role is neither a known
     * UnitiCoreArtistCredit value nor a non-musical credit word. Performer names and instruments
     * go into TreeSets, so they are sorted and deduplicated. The involved-people list keeps credit
     * order and any repeats.
     */
    private void updateReleasePerformers(List<Song> songs, UnitiCoreArtistRelationships releaseArtistsRelations)
    {
        List<UnitiCoreArtist> credits = releaseArtistsRelations.getCreditsForRole("credit");
        if(credits.size()>0)
        {
            Set<String>performerNames = new TreeSet<>();
            Set<String>instruments = new TreeSet<>();
            List<InvolvedPerson> involvedPeople = new ArrayList<>();
            for(UnitiCoreArtist credit:credits)
            {
                if (!UnitiCoreArtistCredit.exists(credit.getRole()) && !UnitiCoreArtistCreditNonPerformerWords.isNonMusicalCredit(credit.getRole()))
                {
                    InvolvedPerson ip = new InvolvedPerson();
                    ip.setPerson(credit.getName());
                    ip.setId3Format(InvolvedPeopleHelper.formatForId3(credit.getName(), credit.getRole()));
                    ip.setFlacFormat(InvolvedPeopleHelper.formatForNonId3(credit.getName(), credit.getRole()));
                    involvedPeople.add(ip);
                    performerNames.add(credit.getName());
                    // Roles containing "vocal" or "choir", in any case, are not treated as
                    // instruments. For example, "Lead Vocals" is excluded, while "Guitar" is
                    // added.
                    if(!credit.getRole().toLowerCase().contains("vocal") && !credit.getRole().toLowerCase().contains("choir"))
                    {
                        instruments.add(credit.getRole());
                    }
                }
            }

            // Fields are only cleared and rewritten when at least one performer credit survived
            // the role filters.
            if (involvedPeople.size() > 0)
            {
                for (Song song : songs)
                {
                    if (doUpdate(song, SongFieldName.PERFORMER_NAME))
                    {
                        song.deleteField(SongFieldKey.PERFORMER_NAME);
                        for(String performerName:performerNames)
                        {
                            song.addField(SongFieldKey.PERFORMER_NAME, performerName);
                        }
                    }
                    if (doUpdate(song, SongFieldName.PERFORMER))
                    {
                        song.deleteField(SongFieldKey.PERFORMER);
                        for(InvolvedPerson next:involvedPeople)
                        {
                            // PERFORMER always takes the non-ID3 format. INVOLVED_PEOPLE below
                            // picks the ID3 or non-ID3 format by song type.
                            song.addField(SongFieldKey.PERFORMER, next.getFlacFormat());
                        }
                    }
                    if(doUpdate(song, SongFieldName.INVOLVED_PEOPLE))
                    {
                        song.deleteField(SongFieldKey.INVOLVED_PEOPLE);
                        for(InvolvedPerson next:involvedPeople)
                        {
                            if(song.isId3())
                            {
                                song.addField(SongFieldKey.INVOLVED_PEOPLE, next.getId3Format());
                            }
                            else
                            {
                                song.addField(SongFieldKey.INVOLVED_PEOPLE, next.getFlacFormat());
                            }
                        }
                    }
                    if (doUpdate(song, SongFieldName.INSTRUMENT))
                    {
                        song.deleteField(SongFieldKey.INSTRUMENT);
                        for(String instrument:instruments)
                        {
                            song.addField(SongFieldKey.INSTRUMENT, instrument);
                        }
                    }
                }
            }
        }
    }

    /**
     * Tries to update the tracks all at once from the metadata, returns false if the tracks could not be matched
     *
     * @param songWrappers
     * @param json
     * @return
     */
    private boolean updateTracksFromMetadata(SongGroup songGroup, List<SongWrapper> songWrappers, UnitiCore json)
    {
        // The best provider decides both the track list used for scoring and the release whose
        // details are applied.
        UnitiCoreMetadataProvider bestMetadataProvider = UnitiCoreHelper.getBestMetadataProvider(json);
        UnitiCoreRelease release = bestMetadataProvider.getRelease();

        //Cannot match if the release has fewer tracks than there are songs
        if (bestMetadataProvider.getTracks().length < songWrappers.size())
        {
            MainWindow.logger.warning(songGroup.getKey() + "TrackCountDoesntMatch:Songs" + songWrappers.size() + ":AmgTracks:" + json.getMeta().getDefaults().getTracks().length);
            MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Track Count doesn't match No Of Songs so ignoring :Songs" + songWrappers.size() + ":AmgTracks:" + json.getMeta().getDefaults().getTracks().length);
            Errors.addWarning(InfoMessage.MSG_AMG_INFO_TRACK_COUNT_MISMATCH.getMsg(songGroup.getParent(), songWrappers.size(), json.getMeta().getDefaults().getTracks().length));
            // Each rejection path counts an error, refreshes progress, and returns false, so that
            // the caller sets album and album artist itself.
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }

        // The scorer works on plain Song objects, so the wrappers are unwrapped into a parallel
        // list. A fresh AnalysisStats is used for each call.
        UnitiCoreScorer scorer = new UnitiCoreScorer();
        List<Song> songList = new ArrayList<>();
        for(SongWrapper next:songWrappers)
        {
            songList.add(next.getSong());
        }

        Score score = scorer.calculateReleaseScore(songGroup, songList, json, false, new AnalysisStats(), ct);
        // A null score is treated like a failed match, and no track details are applied.
        if (score == null)
        {
            MainWindow.logger.warning(songGroup.getKey() + InfoMessage.MSG_NAIM_FILE_TRACK_MAPPING.getMsg(songGroup.getParent()) + "No Score");
            MainWindow.userInfoLogger.severe(songGroup.getGCounter() + InfoMessage.MSG_NAIM_FILE_TRACK_MAPPING.getMsg(songGroup.getParent()) + "No Score");
            Errors.addWarning(InfoMessage.MSG_NAIM_FILE_TRACK_MAPPING.getMsg(songGroup.getParent()) + "No Score");
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }

        if (score.getAverageTrackLevelScore() < MINIMUM_NAIMUNITI_TRACK_SCORE_FOR_AUTO_MATCH)
        {
            MainWindow.logger.warning(songGroup.getKey() + InfoMessage.MSG_NAIM_FILE_TRACK_MAPPING.getMsg(songGroup.getParent()) + "Score Too Low:" + score.getAverageTrackLevelScore());
            MainWindow.userInfoLogger.severe(songGroup.getGCounter() + InfoMessage.MSG_NAIM_FILE_TRACK_MAPPING.getMsg(songGroup.getParent()) + "Score Too Low:" + score.getAverageTrackLevelScore());
            Errors.addWarning(InfoMessage.MSG_NAIM_FILE_TRACK_MAPPING.getMsg(songGroup.getParent()) + "Score Too Low:" + score.getAverageTrackLevelScore());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);

            //If all tracks have the same artist as the release then set the artist from the release artist
            Set<String>allTrackArtistsTheSame = new HashSet<>();
            // Collects each default track's artist credit into a set. A single distinct value
            // means every track shares one artist. For example, three tracks credited "X", with a
            // provider artist of "X", give the set {"X"} and pass the check. A null credit fails
            // it.
            for(UnitiCoreTrack track:json.getMeta().getDefaults().getTracks())
            {
                allTrackArtistsTheSame.add(UnitiCoreHelper.getArtistCreditForTrack(track));
            }
            if((allTrackArtistsTheSame.size() == 1) && (allTrackArtistsTheSame.iterator().next() != null) && (allTrackArtistsTheSame.iterator().next().equals(bestMetadataProvider.getArtist())))
            {
                // Uses the provider's release artist name, not the user-overridden value from
                // getAlbumArtist.
                String albumArtist = Apostrophier.replace(cleanArtist(release.getArtistname()));
                String[] artists = albumArtist.split(",");

                for (SongWrapper songWrapper : songWrappers)
                {
                    Song song = songWrapper.getSong();
                    // The wrapper's artist is set even when the ARTIST tag may not be updated.
                    songWrapper.setArtist(albumArtist);

                    if (DoUpdate.doUpdateField(song, SongFieldName.ARTIST, false))
                    {
                        song.setField(SongFieldKey.ARTIST, albumArtist);
                    }

                    if (DoUpdate.doUpdateField(song, SongFieldName.ARTISTS, false))
                    {
                        if (artists.length > 0)
                        {
                            song.deleteField(SongFieldKey.ARTISTS);
                            for (String next : artists)
                            {
                                song.addField(SongFieldKey.ARTISTS, cleanArtist(next.trim()));
                            }
                        }
                    }
                }

            }
            // Returns false even after filling in the artists, so that the caller still writes
            // album and album artist.
            return false;
        }
        boolean isClassical = UnitiCoreHelper.isClassical(bestMetadataProvider);

        //Release credits are only applied if the release artist is not Various
        UnitiCoreArtistRelationships releaseRelations = new UnitiCoreArtistRelationships(bestMetadataProvider);
        releaseRelations.processCredits();
        // Release-level credits are skipped for any artist name starting with "Various", which is
        // case-sensitive. A null artist name counts as not Various, so credits are applied.
        if(!Strings.nullToEmpty(release.getArtistname()).startsWith("Various"))
        {
            updateReleaseCredits(songWrappers, releaseRelations, isClassical);
        }

        // Maps each matched song to a position in the provider's track list.
        Map<Song, Integer> songTracks = score.getMatchedSongsToTrackPositionMap();
        for (Map.Entry<Song, Integer> next : songTracks.entrySet())
        {
            Song song = next.getKey();

            //Need to get Song as a List of tracks and get index point to track
            List<UnitiCoreTrack> songs = new ArrayList<>(List.of(UnitiCoreHelper.getBestMetadataProvider(json).getTracks()));
            Collections.sort(songs, new UnitiCoreTrackComparator());
            UnitiCoreTrack track = songs.get(next.getValue());

            MainWindow.logger.severe(songGroup.getKey() + ":Updating song:" + song.getFilename() + " from " + track.getIndex() + ":" + track.getTitle());

            for (SongWrapper songWrapper : songWrappers)
            {
                // Matches the wrapper by record number and stops at the first hit. A song with no
                // matching wrapper is skipped.
                if (song.getRecNo() == songWrapper.getRecNo())
                {
                    updateSongTrackDetailsFromTrack(songWrapper, track, json, bestMetadataProvider, releaseRelations, isClassical);
                    break;
                }
            }
        }
        // Album fields are written after the per-track loop, so the IS_CLASSICAL values just set
        // can affect the composer prefix.
        updateAlbum(songWrappers, json, bestMetadataProvider);
        updateAlbumArtist(songWrappers, json);

        return true;
    }

    /**
     * Updates song information from Metadata
     *
     * @param songGroup
     * @param songWrappers
     * @param json
     * @return
     */
    public boolean updateSongsFromMetadataFile(SongGroup songGroup, List<SongWrapper> songWrappers, UnitiCore json)
    {
        // Runs the release-wide updates first, then track matching. Disc number and total are
        // applied whether or not the tracks matched.
        UnitiCoreMetadataProvider bestMetadataProvider =  UnitiCoreHelper.getBestMetadataProvider(json);
        UnitiCoreRelease release = bestMetadataProvider.getRelease();

        // Records the match in the activity log and the user match log before any field changes.
        ActivityLogMessages.logNaimCoreMatch(songGroup, json);
        UserLogMatches.logMatchedToUnitiCoreRelease(songGroup, json);


        //Genre
        updateGenre(songWrappers, json, bestMetadataProvider);
        //Label,Year, Media
        updateReleaseLabelMediaAndYear(songWrappers, release);
        //Artwork
        if(UserOption.IS_MODIFY_ARTWORK.getBooleanValue())
        {
            // Artwork is read from the album folder only when the user allows artwork changes.
            updateArtwork(songGroup, songWrappers, release);
        }

        //Tracks
        boolean matchTracks = updateTracksFromMetadata(songGroup, songWrappers, json);

        // Runs after track matching on both paths, since the disc fields do not depend on the
        // per-track match.
        updateDiscNoAndTotal(songWrappers, bestMetadataProvider);

        // On a failed match, updateTracksFromMetadata has not set album or album artist, so they
        // are applied here from release data alone.
        if (!matchTracks)
        {
            //Album
            updateAlbum(songWrappers, json, bestMetadataProvider);
            //Album Artist
            updateAlbumArtist(songWrappers, json);

            return true;
        }

        // Both paths return true; the track-match result only decides where the album fields get
        // written.
        return true;
    }

    /**
     * Create multiset of the composers of all tracks
     *
     * @return
     */
    private Multiset<String> makeListOfTrackComposers(UnitiCoreMetadataProvider metadataProvider)
    {
        // Uses a multiset so that a composer credited on several tracks is counted once per track,
        // which is the count compared against MAX_NO_COMPOSERS_TO_ADD_TO_TITLE. Tracks with a null
        // artist array add nothing.
        Multiset<String> composerSet = HashMultiset.create();

        for (UnitiCoreTrack track : metadataProvider.getTracks())
        {
            if (track.getArtist() != null)
            {
                for (UnitiCoreArtist artist : track.getArtist())
                {
                    if (artist.getRole().equals(UnitiCoreArtistCredit.COMPOSER.getValue()))
                    {
                        composerSet.add(artist.getName());
                    }
                }
            }
        }

        return composerSet;
    }

    /**
     * Update artwork for all songs in album
     *
     * @param songGroup
     * @param songs
     * @param release
     */
    private void updateArtwork(SongGroup songGroup, List<SongWrapper> songs, UnitiCoreRelease release)
    {
        // Tries the four artwork files in a fixed order in the song group's folder and uses the
        // first one that exists. When none exists, the path left is the cover PNG, which the log
        // message reports. Any exception is caught and logged, so a bad image file does not stop
        // the rest of the update.
        try
        {
            Path parent = songGroup.getParent();
            Path artwork = new File(parent.toFile(), UNITI_CORE_USER_ARTWORK_JPG).toPath();
            if (!Files.exists(artwork))
            {
                artwork = new File(parent.toFile(), UNITI_CORE_USER_ARTWORK_PNG).toPath();
                if (!Files.exists(artwork))
                {
                    artwork = new File(parent.toFile(), UNITI_CORE_ARTWORK_JPG).toPath();
                    if (!Files.exists(artwork))
                    {
                        artwork = new File(parent.toFile(), UNITI_CORE_ARTWORK_PNG).toPath();
                    }
                }
            }

            if (Files.exists(artwork))
            {
                MainWindow.logger.log(Level.CONFIG, songGroup.getKey() + ":found amgArtwork" + artwork);
                byte[] imageData = Files.readAllBytes(artwork);
                BufferedImage bi = ArtworkHelper.createBufferedImageFromRawData(imageData, artwork.toString());

                // When the image cache returns no cover image, no song is changed.
                CoverImage coverImage = ImageCache.createNewCoverImageFromData(bi, imageData);
                if(coverImage != null)
                {
                    for (SongWrapper songWrapper : songs)
                    {
                        Song song = songWrapper.getSong();
                        // The release title goes along with each cover image; its use is decided
                        // inside ArtworkHelper.
                        ArtworkHelper.updateSongWithFrontCoverArtAndSort(song, coverImage, release.getTitle());
                    }
                }
            }
            else
            {
                MainWindow.logger.log(Level.SEVERE, songGroup.getKey() + ":Unable to find Amg Artwork" + artwork);
            }
        }
        catch (Exception ioe)
        {
            MainWindow.logger.log(Level.SEVERE, songGroup.getKey() + ":" + ioe.getMessage(), ioe);
        }
    }


    /**
     * Applies one matched track to one song: classical flag, title, artist, track number,
     * composers, conductors, and orchestra or choir. Classical releases also get performers, opus,
     * ranking and catalogue. Classical status is decided once per release by the caller and passed
     * in.
     */
    private void updateSongTrackDetailsFromTrack(SongWrapper songWrapper, UnitiCoreTrack track, UnitiCore json, UnitiCoreMetadataProvider bestMetadataProvider, UnitiCoreArtistRelationships artistReleaseRelations, boolean isClassical)
    {
        Song song = songWrapper.getSong();

        // The track id is stored on the wrapper only when it is non-empty; an earlier id is
        // otherwise kept.
        if (!Strings.isNullOrEmpty(track.getId()))
        {
            songWrapper.setAmgTrackId(track.getId());
        }

        // Classical
        if(isClassical)
        {
            // IS_CLASSICAL is only ever set to "1" here; non-classical releases leave any existing
            // value unchanged.
            if (doUpdate(song, SongFieldName.IS_CLASSICAL))
            {
                song.setField(SongFieldKey.IS_CLASSICAL, "1");
            }
        }

        //Title
        updateTitle(songWrapper, json, track);

        //Artist
        if (isClassical)
        {
            updateClassicalTrackArtist(songWrapper, json, track, bestMetadataProvider.getRelease());
        }
        else
        {
            updateTrackArtist(songWrapper, json, track);
        }

        //Track No
        updateTrackNo(songWrapper, track, bestMetadataProvider);

        //Composers
        updateTrackComposers(song, track);

        //Conductors
        updateTrackConductors(song, track);

        //Orchestra
        updateOrchestra(song, track, artistReleaseRelations);

        if (isClassical)
        {
            //Performers
            updatePerformers(song, track, artistReleaseRelations);

            //Opus/Ranking
            deriveOpus(song, track, bestMetadataProvider);

            //Classical Catalog
            deriveClassicalCatalog(song, track);
        }
    }

    private void deriveOpus(Song song, UnitiCoreTrack track, UnitiCoreMetadataProvider bestMetadataProvider)
    {
        // Looks for the opus in the track title first and falls back to the release title only
        // when that returns null. A non-null empty result skips the fallback and writes nothing.
        String opus = OpusMatcher.getOpus(track.getTitle());
        if(opus == null)
        {
            opus = OpusMatcher.getOpus(bestMetadataProvider.getRelease().getTitle());
        }
        if(!Strings.isNullOrEmpty(opus))
        {
            if (DoUpdate.doUpdateField(song, SongFieldName.OPUS, false))
            {
                song.setField(SongFieldKey.OPUS, opus);
            }
            // The ranking is read from the track title only, and only once an opus was found. An
            // empty ranking leaves RANKING unchanged.
            if (DoUpdate.doUpdateField(song, SongFieldName.RANKING, false))
            {
                String ranking = RankingMatcher.getRanking(track.getTitle());

                if(!Strings.isNullOrEmpty(ranking))
                {
                    song.setField(SongFieldKey.RANKING, ranking);
                }
            }
        }
    }

    /**
     * Tries the composer-role artists in order. The first one whose name, together with the track
     * title, yields a catalogue entry decides the result, and the method returns even when
     * CLASSICAL_CATALOG may not be updated.
     */
    private void deriveClassicalCatalog(Song song, UnitiCoreTrack track)
    {
        if(track.getArtist() != null)
        {
            for (UnitiCoreArtist artist : track.getArtist())
            {
                if (artist.getRole().equals(UnitiCoreArtistCredit.COMPOSER.getValue()))
                {
                    String classicalCatalog = ClassicalCatalogMatcher.getClassicalCatalogByName(track.getTitle(), artist.getName());
                    if(classicalCatalog != null)
                    {
                        if (DoUpdate.doUpdateField(song, SongFieldName.CLASSICAL_CATALOG, false))
                        {
                            song.setField(SongFieldKey.CLASSICAL_CATALOG, classicalCatalog);
                        }
                        return;
                    }
                }
            }
         }
    }

    /**
     * Release level conductors are not currently set
     *
     * @param song
     * @param track
     */
    private void updateReleaseConductors(Song song, UnitiCoreTrack track)
    {
    }

    /**
     * @param song
     * @param track
     */
    private void updateTrackConductors(Song song, UnitiCoreTrack track)
    {
        // Collects the names of track artists whose role is exactly "conductor" and replaces
        // CONDUCTOR with them. Tracks with no such artist leave the existing conductors.
        if (doUpdate(song, SongFieldName.CONDUCTOR))
        {
            if (track.getArtist() != null)
            {
                if (track.getArtist().length > 0)
                {
                    List<String> conductors = new ArrayList<>();
                    for (UnitiCoreArtist artist : track.getArtist())
                    {
                        if (artist.getRole().equals(UNITI_CORE_CONDUCTOR))
                        {
                            conductors.add(artist.getName());
                        }
                    }

                    if (conductors.size() > 0)
                    {
                        song.deleteField(SongFieldKey.CONDUCTOR);
                        for (String next : conductors)
                        {
                            song.addField(SongFieldKey.CONDUCTOR, next);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets orchestra or choir from the first track artist that matches either
     *
     * @param song
     * @param track
     * @param amgArtistRelations
     */
    private void updateOrchestra(Song song, UnitiCoreTrack track, UnitiCoreArtistRelationships amgArtistRelations)
    {
        // For each track artist in order, the checks are: attributes as orchestra, name as
        // orchestra, attributes as choir, name as choir. The first hit writes ORCHESTRA or CHOIR
        // and stops. All of this runs only when ORCHESTRA may be updated, including the choir
        // writes.
        if (doUpdate(song, SongFieldName.ORCHESTRA))
        {
            MainWindow.logger.severe("Checking Orchestra1");
            MainWindow.logger.severe("Checking Orchestra2:" + track);
            MainWindow.logger.severe("Checking Orchestra3:" + track.getArtist());

            if (track.getArtist() != null)
            {
                for (UnitiCoreArtist artist : track.getArtist())
                {
                    if (!Strings.isNullOrEmpty(artist.getAttributes()))
                    {
                        if (OrchestraMatcher.isMatch(artist.getAttributes()))
                        {
                            song.setField(SongFieldKey.ORCHESTRA, artist.getName());
                            return;
                        }
                    }

                    if (OrchestraMatcher.isMatch(artist.getName()))
                    {
                        song.setField(SongFieldKey.ORCHESTRA, artist.getName());
                        return;
                    }

                    if (!Strings.isNullOrEmpty(artist.getAttributes()))
                    {
                        if (ChoirMatcher.isMatch(artist.getAttributes()))
                        {
                            song.setField(SongFieldKey.CHOIR, artist.getName());
                            return;
                        }
                    }

                    if (ChoirMatcher.isMatch(artist.getName()))
                    {
                        song.setField(SongFieldKey.CHOIR, artist.getName());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Adds the track artists of the track as involved people
     *
     * @param song
     * @param track
     * @param releaseArtistRelations
     */
    private void updatePerformers(Song song, UnitiCoreTrack track, UnitiCoreArtistRelationships releaseArtistRelations)
    {
        // Turns the track's "trackartist" artists into involved people and hands them to
        // InvolvedPerson.updateSongFromInvolvedPersons. Only one format, ID3 or non-ID3, is filled
        // on each person, depending on the song type.
        HashSet<String> performerAlreadyAdded = new HashSet<>();
        List<Credit> performers = new ArrayList<>();

        if (track.getArtist() != null)
        {
            for (UnitiCoreArtist artist : track.getArtist())
            {
                if (artist.getRole().equals("trackartist"))
                {
                    Credit credit = new Credit();
                    credit.setName(artist.getName());
                    credit.setCreditType(artist.getRole());
                    performers.add(credit);
                }
            }
        }

        if (performers.size() > 0)
        {
            List<InvolvedPerson> involvedPeople = new ArrayList<>();
            for (Credit next : performers)
            {
                //Dont repeat
                if (performerAlreadyAdded.add(next.getName() + next.getCreditType()))
                {
                    String creditType = next.getCreditType();
                    if(next.getCreditType()==null)
                    {
                        MainWindow.logger.warning("CreditType Is Null so ignoring:"+song.getFilename()+":"+next.getName()+":"+next.getCreditType()+":"+next.getCreditsID()+":"+next.getPerformerID());
                        continue;
                    }

                    InvolvedPerson ip = new InvolvedPerson();
                    ip.setPerson(next.getName());
                    if (song.isId3())
                    {
                        ip.setId3Format(InvolvedPeopleHelper.formatForId3(next.getName(), creditType));
                    }
                    else
                    {
                        ip.setFlacFormat(InvolvedPeopleHelper.formatForNonId3(next.getName(), creditType));
                    }
                    involvedPeople.add(ip);
                }
            }
            if (involvedPeople.size() > 0)
            {
                InvolvedPerson.updateSongFromInvolvedPersons(song, involvedPeople);
            }
        }
    }

    /**
     * Updates Song with the matched Track Data
     *
     * @param songWrapper
     * @param track
     */
    private void updateTitle(SongWrapper songWrapper, UnitiCore json, UnitiCoreTrack track)
    {
        // User track titles are keyed by the track index as a string, so index 3 looks up "3". A
        // user entry, even an empty one, replaces the provider title, and an empty title means
        // nothing is written at all.
        String title = track.getTitle();
        if ((json.getUser() != null) && (json.getUser().getTracks() != null) && (json.getUser().getTracks().size() > 0))
        {
            String titleFromUser = json.getUser().getTracks().get(String.valueOf(track.getIndex()));
            if (titleFromUser != null)
            {
                title = titleFromUser;
            }
        }
        if (!Strings.isNullOrEmpty(title))
        {
            // The wrapper's title is set even when the TITLE tag may not be updated.
            songWrapper.setTitle(title);
            Song song = songWrapper.getSong();
            if (doUpdate(song, SongFieldName.TITLE))
            {
                song.setField(SongFieldKey.TITLE, title);
            }
        }
    }

    /**
     * Updates Song with the Track Artist, if this track has the various string as the artist then we don't update
     * artist.
     *
     * @param songWrapper
     * @param track
     */
    private void updateTrackArtist(SongWrapper songWrapper, UnitiCore json, UnitiCoreTrack track)
    {
        // Chooses the track artist by case. With no credit, a non-Various album artist is written
        // as a single value to ARTIST and ARTISTS, without touching the wrapper. With "Various" or
        // "Various Artists", nothing changes. With "Unknown", the user artist is used unless it
        // contains "various" in any case. Otherwise the credit is used, and ARTISTS gets the split
        // list from the helper.
        Song song = songWrapper.getSong();

        String trackArtist = cleanArtist(UnitiCoreHelper.getArtistCreditForTrack(track));
        if(trackArtist == null)
        {
            //Use release artist if neccesary
            String albumArtist = getAlbumArtist(json);
            if ((!Strings.isNullOrEmpty(albumArtist)) && (!albumArtist.equals(VARIOUS_ARTISTS)))
            {
                if (doUpdate(song, SongFieldName.ARTIST))
                {
                    song.setField(SongFieldKey.ARTIST, Apostrophier.replace(albumArtist));
                }
                if (doUpdate(song, SongFieldName.ARTISTS))
                {
                    song.setField(SongFieldKey.ARTISTS, Apostrophier.replace(albumArtist));
                }
            }
            return;
        }
        // cleanArtist has already turned "Various" into "Various Artists", so this single check
        // covers both spellings.
        if(trackArtist.equals(VARIOUS_ARTISTS))
        {
            return;
        }
        if(trackArtist.equals("Unknown"))
        {
            if ((json.getUser() != null) && (!Strings.isNullOrEmpty(json.getUser().getArtist())))
            {
                if(!json.getUser().getArtist().toLowerCase().contains("various"))
                {
                    trackArtist = Apostrophier.replace(cleanArtist(json.getUser().getArtist()));
                    songWrapper.setArtist(Apostrophier.replace(trackArtist));
                    if (doUpdate(song, SongFieldName.ARTIST))
                    {
                        song.setField(SongFieldKey.ARTIST, Apostrophier.replace(trackArtist));
                    }
                    if (doUpdate(song, SongFieldName.ARTISTS))
                    {
                        song.setField(SongFieldKey.ARTISTS, Apostrophier.replace(trackArtist));
                    }
                }
            }
        }
        else
        {
            songWrapper.setArtist(Apostrophier.replace(trackArtist));
            if (doUpdate(song, SongFieldName.ARTIST))
            {
                song.setField(SongFieldKey.ARTIST, Apostrophier.replace(trackArtist));
            }

            if (doUpdate(song, SongFieldName.ARTISTS))
            {
                // ARTISTS is rebuilt from the list form of the credit, one value per artist. An
                // empty list leaves the existing values in place.
                List<String> trackArtists = UnitiCoreHelper.getArtistCreditForTrackAsList(track);
                if (trackArtists.size() > 0)
                {
                    song.deleteField(SongFieldKey.ARTISTS);
                    for (String next : trackArtists)
                    {
                        song.addField(SongFieldKey.ARTISTS, cleanArtist(Apostrophier.replace(next.trim())));
                    }
                }
            }
        }
    }

    /**
     * Updates Song with the Track Artist, if this track has the various string as the artist then we don't update
     * artist.
     *
     * @param songWrapper
     * @param track
     */
    private void updateClassicalTrackArtist(SongWrapper songWrapper, UnitiCore json, UnitiCoreTrack track, UnitiCoreRelease release)
    {
        // Follows the same cases as updateTrackArtist: release artist when there is no credit,
        // nothing for Various, the user artist for Unknown, and otherwise the track credit.
        Song song = songWrapper.getSong();

        String trackArtist = cleanArtist(UnitiCoreHelper.getArtistCreditForTrack(track));
        if(trackArtist == null)
        {
            //Use release artist if neccesary
            String albumArtist = getAlbumArtist(json);
            if ((!Strings.isNullOrEmpty(albumArtist)) && (!albumArtist.equals(VARIOUS_ARTISTS)))
            {
                if (doUpdate(song, SongFieldName.ARTIST))
                {
                    song.setField(SongFieldKey.ARTIST, Apostrophier.replace(albumArtist));
                }
                if (doUpdate(song, SongFieldName.ARTISTS))
                {
                    song.setField(SongFieldKey.ARTISTS, Apostrophier.replace(albumArtist));
                }
            }
            return;
        }
        if(trackArtist.equals(VARIOUS_ARTISTS))
        {
            return;
        }
        if(trackArtist.equals("Unknown"))
        {
            if ((json.getUser() != null) && (!Strings.isNullOrEmpty(json.getUser().getArtist())))
            {
                if(!json.getUser().getArtist().toLowerCase().contains("various"))
                {
                    trackArtist = Apostrophier.replace(cleanArtist(json.getUser().getArtist()));
                    songWrapper.setArtist(Apostrophier.replace(trackArtist));
                    if (doUpdate(song, SongFieldName.ARTIST))
                    {
                        song.setField(SongFieldKey.ARTIST, Apostrophier.replace(trackArtist));
                    }
                    if (doUpdate(song, SongFieldName.ARTISTS))
                    {
                        song.setField(SongFieldKey.ARTISTS, Apostrophier.replace(trackArtist));
                    }
                }
            }
        }
        else
        {
            songWrapper.setArtist(Apostrophier.replace(trackArtist));
            if (doUpdate(song, SongFieldName.ARTIST))
            {
                song.setField(SongFieldKey.ARTIST, Apostrophier.replace(trackArtist));
            }

            if (doUpdate(song, SongFieldName.ARTISTS))
            {
                List<String> trackArtists = UnitiCoreHelper.getArtistCreditForTrackAsList(track);
                if (trackArtists.size() > 0)
                {
                    song.deleteField(SongFieldKey.ARTISTS);
                    for (String next : trackArtists)
                    {
                        song.addField(SongFieldKey.ARTISTS, cleanArtist(Apostrophier.replace(next.trim())));
                    }
                }
            }
        }
    }

    private void updateTrackNo(SongWrapper songWrapper, UnitiCoreTrack track, UnitiCoreMetadataProvider bestMetadataProvider)
    {
        // MP4 files get the plain track number and total, while other formats get TrackFormatter
        // output. For example, track 7 of 12 in an MP4 stores "7" and "12".
        boolean isMp4 = AudioFormat.getAudioFormatForFilename(songWrapper.getSong().getFilename()).isMp4Encoder();
        Song song = songWrapper.getSong();
        // The wrapper always gets the formatted track number, whatever the file type and whether
        // the tag may be updated.
        songWrapper.setTrackNo(TrackFormatter.getInstanceOf().formatValue(String.valueOf(track.getIndex())));
        if (doUpdate(song, SongFieldName.TRACK))
        {
            if (isMp4)
            {
                song.setField(SongFieldKey.TRACK, String.valueOf(String.valueOf(track.getIndex())));
            }
            else
            {
                song.setField(SongFieldKey.TRACK, TrackFormatter.getInstanceOf().formatValue(String.valueOf(track.getIndex())));
            }
        }

        if (doUpdate(song, SongFieldName.TRACK_TOTAL))
        {
            // The total is the number of tracks in the best provider's list, not the number of
            // songs in the group.
            String trackTotal = String.valueOf(bestMetadataProvider.getTracks().length);
            if (isMp4)
            {
                if (!Strings.isNullOrEmpty(trackTotal))
                {
                    song.setField(SongFieldKey.TRACK_TOTAL, trackTotal);
                }
            }
            else
            {
                if (!Strings.isNullOrEmpty(trackTotal))
                {
                    song.setField(SongFieldKey.TRACK_TOTAL, TrackFormatter.getInstanceOf().formatValue(trackTotal));
                }
            }
        }
    }

    /**
     * Sets the composers of the track from its artists with the composer role
     *
     * @param song
     * @param track
     */
    private void updateTrackComposers(Song song, UnitiCoreTrack track)
    {
        // Collects the names of track artists whose role is exactly "composer" and replaces
        // COMPOSER with them. When none match, the existing composers are kept.
        if (doUpdate(song, SongFieldName.COMPOSER))
        {
            if (track.getArtist() != null)
            {
                if (track.getArtist().length > 0)
                {
                    List<String> composers = new ArrayList<>();
                    for (UnitiCoreArtist artist : track.getArtist())
                    {
                        if (artist.getRole().equals(UNITI_CORE_COMPOSER))
                        {
                            composers.add(artist.getName());
                        }
                    }

                    if (composers.size() > 0)
                    {
                        song.deleteField(SongFieldKey.COMPOSER);
                        for (String next : composers)
                        {
                            song.addField(SongFieldKey.COMPOSER, next);
                        }
                    }
                }
            }
        }
    }

}
