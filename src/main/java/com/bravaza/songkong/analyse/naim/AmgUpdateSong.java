/*
 * Copies album and track metadata from an AMG Disc record onto a group of songs, starting from
 * updateSongsFromMetadata. Disc-level values come first and are offered to every song in the
 * group: catalog number, language, year, genre, barcode, label, media and optional folder artwork.
 * The group is then scored against the disc tracks with AmgScorer. When the average track score
 * reaches MINIMUM_AMG_TRACK_SCORE_FOR_AUTO_MATCH, each matched song gets title, artist, track
 * number, ISRC and composer fields, and classical tracks also get conductor, orchestra or choir,
 * performers, work, part, movement, opus and catalog; release credits are applied unless the disc
 * artist starts with Various. Album and album artist are written last on both the matched and
 * unmatched paths, with each tag change gated per song and field by DoUpdate.doUpdateField, called
 * through doUpdate or directly.
 */
package com.bravaza.songkong.analyse.naim;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;
import com.bravaza.amgschema.Composer;
import com.bravaza.amgschema.Conductor;
import com.bravaza.amgschema.Credit;
import com.bravaza.amgschema.Disc;
import com.bravaza.amgschema.Performer;
import com.bravaza.amgschema.Release;
import com.bravaza.amgschema.Track;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.analyse.analyser.task.UpdateSong;
import com.bravaza.songkong.analyse.classical.ChoirMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalCatalogMatcher;
import com.bravaza.songkong.analyse.classical.ComposerInTitleChecker;
import com.bravaza.songkong.analyse.classical.OpusMatcher;
import com.bravaza.songkong.analyse.classical.OrchestraMatcher;
import com.bravaza.songkong.analyse.classical.PartNumberMatcher;
import com.bravaza.songkong.analyse.classical.RomanToDecimal;
import com.bravaza.songkong.analyse.general.ActivityLogMessages;
import com.bravaza.songkong.analyse.general.Apostrophier;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.Capitalizer;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.ISOLanguages;
import com.bravaza.songkong.analyse.general.InvolvedPeopleHelper;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.analyse.multiselectoption.MovementToTitle;
import com.bravaza.songkong.analyse.multiselectoption.WorkToGroup;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.analyse.musicbrainz.InvolvedPerson;
import com.bravaza.songkong.analyse.musicbrainz.RankingMatcher;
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
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Updates a song with metadata retrieved from Amg Disc object
 *
 */
public class AmgUpdateSong extends UpdateSong{

    /**
     * Exact artist value that cleanArtist turns into VARIOUS_ARTISTS; any other spelling or case
     * passes through unchanged.
     */
    public static final String VARIOUS = "Various";
    /**
     * Canonical various-artists name written to tags. An exact match on it makes the iTunes option
     * clear the album artist fields, and makes both track artist updaters return without writing
     * anything.
     */
    public static final String VARIOUS_ARTISTS = "Various Artists";

    /**
     * Upper bound on distinct track composers for prefixing the album title. With 11 distinct
     * composers the plain disc title is kept; with 10 or fewer the composer prefix may still be
     * added.
     */
    public static final int MAX_NO_COMPOSERS_TO_ADD_TOT_TITLE = 10;

    /**
     * File name that updateArtwork looks for in the song group's parent folder; it is a static
     * non-final field shared by all instances.
     */
    private static String AMG_ARTWORK = "folder.png";

    /**
     * We have a secondary scoring check for any metadata that is copied from their Disc object,
     * used where there is an AMG info file available
     */
    private static final int MINIMUM_AMG_TRACK_SCORE_FOR_AUTO_MATCH = 40;

    /**
     * Cancel handle passed to AmgScorer in both scoring passes, the one in matchUpTracks and the
     * one in updateTracksFromDisc.
     */
    private CancelableTask ct;

    public AmgUpdateSong(CancelableTask ct)
    {
        super();
        this.ct = ct;
    }


    private static Logger logger = Logger.getLogger("com.bravaza.songkong.manipulate.musicbrainzhelper.MusicBrainzUpdateSong");


    /**
     * Determine if field should be updated
     *
     * @param  song
     * @param  songKey
     * @return
     */
    @Override
    public boolean doUpdate(final Song song,final SongFieldName songKey)
    {
        // Always passes false as the third argument, so the direct DoUpdate.doUpdateField(song,
        // field, false) calls elsewhere in this class give the same answer as this method.
        return DoUpdate.doUpdateField(song,songKey,false);
    }

    /**
     * Update Album Artist
     * <p/>
     * Adds iTunes compatible wizardry to this field as well as making sure Various Artists conistent in all cases i.e.
     * Verious(AMG), Various Artists (MB)
     *
     * @param songGroup
     * @param songs
     * @param disc
     */
    private void updateAlbumArtist(final SongGroup songGroup, final List<SongWrapper> songs, final Disc disc)
    {
        //Use the disc value if available
        if(!Strings.isNullOrEmpty(disc.getArtistName()))
        {
            //Leave Album Artist empty for Various Artists if iTunes compatible
            if(BooleanUserPreference.SAVE_ITUNES.getValue() && disc.getArtistName().equals(VARIOUS_ARTISTS))
            {
                // With the iTunes option on and an exact Various Artists disc artist, both album
                // artist fields are removed, not written, on each song that allows the change.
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
                    // Example: a disc artist of Various becomes Various Artists here. The iTunes
                    // branch above needs the exact longer form, so it does not catch this case,
                    // and the converted name is written instead of being cleared.
                    String albumArtist = Apostrophier.replace(cleanArtist(disc.getArtistName()));
                    if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST, false))
                    {
                        song.setField(SongFieldKey.ALBUM_ARTIST, albumArtist);
                    }
                    if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTISTS, false))
                    {
                        // Example: Smith, Jones gives the list entries Smith and Jones after
                        // trimming, and each part goes through cleanArtist again. The old list is
                        // removed first so the new entries are not appended to stale values.
                        String[] albumArtists = albumArtist.split(",");
                        if (albumArtists.length > 0)
                        {
                            song.deleteField(SongFieldKey.ALBUM_ARTISTS);
                            for (String next : albumArtists) {
                                song.addField(SongFieldKey.ALBUM_ARTISTS, cleanArtist(next.trim()));
                            }
                        }
                    }
                }
            }
        }
        //Disc Album Artist not present
        else
        {
            // Reached when the disc carries no artist name; the group's own ARTIST values are
            // counted to choose an album artist.
            MainWindow.logger.warning("No albumArtist defined in amginfo.xml for:"+songGroup.getKey());
            Multiset<String> mostPopularArtist = HashMultiset.create();
            for (SongWrapper songWrapper : songs)
            {
                Song song = songWrapper.getSong();
                // Songs with no artist add the empty string, which is counted like any other
                // value, so three untagged songs can make it the chosen album artist.
                mostPopularArtist.add(song.getFieldValueOrEmptyString(SongFieldKey.ARTIST));
            }

            //Try and create Album Artist according to what most songs have, providing more than 2 have it
            Multiset<String> inOrderSet = Multisets.copyHighestCountFirst(mostPopularArtist);
            // The size check guards the iterator call for an empty group. Count above 2 means at
            // least three songs share the top value: counts 3, 1, 1 pass, while 2, 2, 1 do not.
            // When two values tie for the top count, which one comes first is not fixed by this
            // code.
            if (inOrderSet.size()>0 && inOrderSet.count(inOrderSet.elementSet().iterator().next()) > 2)
            {
                String bestAlbumArtist = inOrderSet.elementSet().iterator().next();
                for (SongWrapper songWrapper : songs)
                {
                    Song song = songWrapper.getSong();
                    // Only ALBUM_ARTIST is written on this path; ALBUM_ARTISTS is left as it is.
                    if (this.doUpdate(song, SongFieldName.ALBUM_ARTIST))
                    {
                        song.setField(SongFieldKey.ALBUM_ARTIST, Apostrophier.replace(bestAlbumArtist));
                    }
                }
            }
            //If iTunes compatible
            else if(BooleanUserPreference.SAVE_ITUNES.getValue() && VARIOUS_ARTISTS.equals(disc.getArtistName()))
            {
                for (SongWrapper songWrapper : songs)
                {
                    Song song = songWrapper.getSong();
                    if (DoUpdate.doUpdateField(song, SongFieldName.ALBUM_ARTIST, false))
                    {
                        song.deleteField(SongFieldKey.ALBUM_ARTIST);
                    }
                }
            }
            else
            {
                // Writes the canonical name on each song that allows it when no single artist
                // value is shared by three or more songs.
                for (SongWrapper songWrapper : songs)
                {
                    Song song = songWrapper.getSong();
                    if (this.doUpdate(song, SongFieldName.ALBUM_ARTIST))
                    {
                        song.setField(SongFieldKey.ALBUM_ARTIST, VARIOUS_ARTISTS);
                    }
                }
            }
        }
    }

    /**
     * Replace variants of 'Various Artists' with consitent string
     *
     * @param artist
     * @return
     */
    private String cleanArtist(String artist)
    {
        // Null is returned unchanged so callers can test the result and fall back, as the track
        // artist updaters do with the disc artist. Matching is exact and case-sensitive, so
        // various or Various with a trailing space are not converted.
        if(artist==null)
        {
            return artist;
        }
        if (artist.equals(VARIOUS))
        {
            return VARIOUS_ARTISTS;
        }
        return artist;
    }

    /**
     * Update Album depending on Analysis Settings
     *
     * @param songGroup
     * @param songs
     * @param disc
     */
    private void updateAlbum(final SongGroup songGroup,final List<SongWrapper> songs,final Disc disc)
    {
        if(!UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_ALBUM_TITLE.getBooleanValue())
        {
            // With the composer option off, the disc title is written as it is, without checking
            // it for emptiness.
            setAlbumToValue(songs,Apostrophier.replace(disc.getTitle()));
        }
        //Check how many tracks are classical, nothing to do if no Album title
        else if(!Strings.isNullOrEmpty(disc.getTitle()))
        {
            //Only add composers if composers of tracks
            Multiset<String> composers = this.makeListofTrackComposers(disc);
            // The multiset counts credits across all disc tracks, so a composer on any single
            // track makes this non-zero.
            if(composers.size()==0)
            {
                setAlbumToValue(songs,Apostrophier.replace(disc.getTitle()));
            }
            //Only add composers if less than the maximum number of composers
            else if(composers.elementSet().size()>MAX_NO_COMPOSERS_TO_ADD_TOT_TITLE)
            {
                // Each distinct composer is counted once, however many tracks credit them.
                setAlbumToValue(songs,Apostrophier.replace(disc.getTitle()));
            }
            //Dont think most of the folder would appear to be classical if only a couple of tracks are
            else if(isAllTracksClassical(songs))
            {
                //All Composers in title
                if(ComposerInTitleChecker.isDiscTitleAlreadyContainComposer(disc.getTitle(),composers))
                {
                    // ComposerInTitleChecker judges that the title already names the composers, so
                    // nothing is prefixed and no composer name is repeated.
                    setAlbumToValue(songs,Apostrophier.replace(disc.getTitle()));
                }
                else
                {
                    // The composer text is joined straight onto the title with no separator added
                    // here, so any spacing or punctuation must come from
                    // createComposerLastNamesForAlbumTitle.
                    String composerString = ComposerInTitleChecker.createComposerLastNamesForAlbumTitle(composers);
                    setAlbumToValue(songs,Apostrophier.replace(composerString+disc.getTitle()));
                }
            }
            //Non classical
            else
            {
                setAlbumToValue(songs,Apostrophier.replace(disc.getTitle()));
            }
        }
    }
    

    /**
     * Write Album value
     *
     * @param songs
     * @param text
     */
    private void setAlbumToValue(List<SongWrapper> songs,String text)
    {
        // Writes the same text to every song that may change ALBUM; songs that refuse keep their
        // current album.
        for (SongWrapper songWrapper : songs)
        {
            Song song = songWrapper.getSong();
            if(doUpdate(song, SongFieldName.ALBUM))
            {
                song.setField(SongFieldKey.ALBUM, Apostrophier.replace(text));
            }
        }
    }

    /**
     * Are All Tracks Classical
     *
     * @param songs
     * @return
     */
    private boolean isAllTracksClassical(List<SongWrapper> songs)
    {
        // Reads the IS_CLASSICAL tag as it stands on each song. On the matched path it sees the 1
        // written by updateSongTrackDetailsFromTrack; on the unmatched path only values already in
        // the files count. Any value other than exactly 1, including an empty field, makes the
        // group non-classical, and an empty list returns true.
        for (SongWrapper songWrapper : songs)
        {
            Song song = songWrapper.getSong();
            if(!song.getFieldValueOrEmptyString(SongFieldKey.IS_CLASSICAL).equals("1"))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Update Catalog No
     *
     * @param songs
     * @param disc
     */
    private void updateCatNo(List<SongWrapper> songs,Disc disc)
    {
        // Nothing is written or cleared when the disc has no catalog number.
        if(!Strings.isNullOrEmpty(disc.getCatalogIDNumber()))
        {
            for (SongWrapper songWrapper : songs)
            {
                Song song = songWrapper.getSong();
                if (doUpdate(song, SongFieldName.CATALOG_NO))
                {
                    song.setField(SongFieldKey.CATALOG_NO, disc.getCatalogIDNumber());
                }
            }
        }
    }

    /**
     * Update Language
     *
     * @param songs
     * @param disc
     */
    private void updateLanguage(List<SongWrapper> songs,Disc disc)
    {
        if(!Strings.isNullOrEmpty(disc.getLanguage()))
        {
            for (SongWrapper songWrapper : songs)
            {
                Song song = songWrapper.getSong();
                if (doUpdate(song, SongFieldName.LANGUAGE))
                {
                    // The disc holds a language name, which ISOLanguages maps to a code. When no
                    // mapping exists the field keeps its current value. The lookup is repeated for
                    // each song even though its input does not change.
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
     * Update Year
     *
     * @param songs
     * @param disc
     */
    private void updateYear(List<SongWrapper> songs,Disc disc)
    {
        if(!Strings.isNullOrEmpty(disc.getDate()))
        {
            for (SongWrapper songWrapper :songs)
            {
                Song song = songWrapper.getSong();
                // Spaces in the disc date become hyphens, so 1998 05 12 becomes 1998-05-12. With
                // the year-only option anything past four characters is dropped, giving 1998. The
                // same value goes to both YEAR and ALBUM_YEAR.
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
     * Update Genre
     *
     * @param songs
     * @param disc
     */
    private void updateGenre(List<SongWrapper> songs,Disc disc)
    {
        // Together the two checks accept only a non-null, non-empty genre description, which is
        // then title-cased by Capitalizer before being written.
        if(!(disc.getGenreDesc()==null))
        {
            if(!Strings.isNullOrEmpty(disc.getGenreDesc()))
            {
                String text = disc.getGenreDesc();

                for (SongWrapper songWrapper : songs)
                {
                    Song song = songWrapper.getSong();
                    if (doUpdate(song, SongFieldName.GENRE))
                    {
                        song.setField(SongFieldKey.GENRE, Capitalizer.getTitleCaseInstance().formatValue(text));
                    }
                }
            }
        }
    }

    /**
     * Update Barcode, Label, Media and Year from the first release
     *
     * @param songs
     * @param disc
     */
    private void updateReleaseVersions(List<SongWrapper> songs,Disc disc)
    {
        if(disc.getReleases()!=null)
        {
            if(disc.getReleases().getRelease().size()>0)
            {
                // Sorts the disc's own release list in place, so the order chosen by
                // AmgReleaseComparator stays on the Disc for any later reader. Only the first
                // release after sorting is used.
                Collections.sort(disc.getReleases().getRelease(), new AmgReleaseComparator());
                Release release = disc.getReleases().getRelease().get(0);
                // A first release without a UPC contributes nothing at all, even if it has a
                // label, media or date.
                if(!Strings.isNullOrEmpty(release.getUpc()))
                {
                    for(SongWrapper songWrapper: songs)
                    {
                        Song song = songWrapper.getSong();

                        //Barcode, Lable, Media,
                        if (doUpdate(song, SongFieldName.BARCODE))
                        {
                            song.setField(SongFieldKey.BARCODE, release.getUpc());
                        }
                        if (doUpdate(song, SongFieldName.RECORD_LABEL))
                        {
                            // Label and media are copied without an emptiness check; only the date
                            // below is tested.
                            song.setField(SongFieldKey.RECORD_LABEL, release.getReleaseLabel());
                        }
                        if (doUpdate(song, SongFieldName.MEDIA))
                        {
                            song.setField(SongFieldKey.MEDIA, release.getReleaseMedia());
                        }

                        // This release date overwrites the year that updateYear wrote from the
                        // disc date, using the same space-to-hyphen and four-character rules.
                        if(!Strings.isNullOrEmpty(release.getDate()))
                        {
                            String year = release.getDate().replace(' ', '-');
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
            }
        }
    }

    /**
     * Update Relaese Credits
     * 
     * @param songs
     * @param credit
     * @param songFieldKey
     */
    private void updateReleaseCredit(List<Song> songs,Credit credit,SongFieldName songFieldKey)
    {
        // addField appends, so repeated calls for several credits of one role build a multi-value
        // field. The caller clears the field beforehand.
        for(Song song:songs)
        {
            if (doUpdate(song, songFieldKey))
            {
                song.addField(songFieldKey.getSongFieldKey(), credit.getName());
            }
        }
    }

    /**
     * Update(At Release Level) creditType if appropriate credits exists
     * 
     * @param songs
     * @param aar
     * @param creditType
     * @param songKey
     */
    private void updateWithRole(List<Song> songs,AmgArtistRelationships aar,String creditType,SongFieldName songKey)
    {
        // Once any credit exists for the role, the field is cleared where doUpdate allows. Each credit is
        // then appended through updateReleaseCredit, which writes only where doUpdate allows. With
        // no credits for the role, nothing is changed.
        List<Credit> credits = aar.getCreditsForRole(creditType);
        if(credits.size()>0)
        {
            for(Song song:songs)
            {
                if (doUpdate(song, songKey))
                {
                    song.deleteField(songKey.getSongFieldKey());
                }
            }
            for(Credit credit: credits)
            {
                updateReleaseCredit(songs,credit,songKey);
            }
        }
    }

    /**
     * Update songs release credits from the disc credits
     * 
     * @param songWrappers
     * @param aar
     */
    private void updateReleaseCredits(List<SongWrapper> songWrappers,AmgArtistRelationships aar)
    {
        // Unwraps the songs once so each role helper works on plain Song objects.
        List<Song> songs = new ArrayList<Song>();
        for(SongWrapper next:songWrappers)
        {
            songs.add(next.getSong());
        }

        // Each role is cleared and refilled on its own, and a role with no credits leaves the
        // song's existing values alone. COMPOSER and CONDUCTOR set here can later be replaced per
        // track by updateTrackComposers and updateTrackConductors, which run afterwards.
        updateWithRole(songs,aar,AmgArtistCredit.PRODUCER.getValue(),SongFieldName.PRODUCER);
        updateWithRole(songs,aar,AmgArtistCredit.CONDUCTOR.getValue(),SongFieldName.CONDUCTOR);
        updateWithRole(songs,aar,AmgArtistCredit.COMPOSER.getValue(),SongFieldName.COMPOSER);
        updateWithRole(songs,aar,AmgArtistCredit.ENGINEER.getValue(),SongFieldName.ENGINEER);
        updateWithRole(songs,aar,AmgArtistCredit.LYRICIST.getValue(),SongFieldName.LYRICIST);
        // Writer credits fill LYRICIST only when the disc has no Lyricist credits, so the two
        // roles never both add to the field.
        if(aar.getCreditsForRole(AmgArtistCredit.LYRICIST.getValue()).size()==0)
        {
            updateWithRole(songs,aar,AmgArtistCredit.WRITER.getValue(),SongFieldName.LYRICIST);
        }
        updateWithRole(songs,aar,AmgArtistCredit.MIXER.getValue(),SongFieldName.MIXER);
        // Mixing credits fill MIXER only when no Mixer credits exist, following the same rule as
        // writer and lyricist.
        if(aar.getCreditsForRole(AmgArtistCredit.MIXER.getValue()).size()==0)
        {
            updateWithRole(songs,aar,AmgArtistCredit.MIXING.getValue(),SongFieldName.MIXER);
        }
    }

    /**
     * Is it, reasonable to match up the tracks
     *
     * @param songGroup
     * @param songWrappers
     * @param disc
     * @return
     */
    private boolean matchUpTracks(SongGroup songGroup, List<SongWrapper> songWrappers,Disc disc)
    {
        //Too irregular, no point trying to match up
        if(disc.getTracks().getCount().intValue()<songWrappers.size())
        {
            // Only having fewer disc tracks than songs is rejected. Ten songs against twelve AMG
            // tracks go on to scoring, while twelve songs against ten tracks stop here. The
            // mismatch is logged, added as a warning and counted as an error before returning
            // false.
            MainWindow.logger.warning(songGroup.getKey()+"TrackCountDoesntMatch:Songs"+songWrappers.size()+":AmgTracks:"+disc.getTracks().getCount().intValue());
            MainWindow.userInfoLogger.severe(songGroup.getGCounter() + "Track Count doesnt match No Of Songs so ignoring :Songs"+songWrappers.size()+":AmgTracks:"+disc.getTracks().getCount().intValue());                
            Errors.addWarning(InfoMessage.MSG_AMG_INFO_TRACK_COUNT_MISMATCH.getMsg(songGroup.getParent(), songWrappers.size(),disc.getTracks().getCount().intValue()));
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }

        //Scorer
        AmgScorer amgScorer = new AmgScorer();
        List<Song> songList = new ArrayList<Song>();
        for(SongWrapper next:songWrappers)
        {
            songList.add(next.getSong());
        }
        // The scorer maps songs to disc track positions and gives an average track-level score; a
        // null result is handled as unmatched.
        Score score = amgScorer.calculateReleaseScore(songGroup, songList, disc, false, new AnalysisStats(),ct);
        if(score==null)
        {
            MainWindow.logger.warning(songGroup.getKey()+InfoMessage.MSG_AMGINFO_FILE_TRACK_MAPPING.getMsg(songGroup.getParent())+"No Score");
            MainWindow.userInfoLogger.severe(songGroup.getGCounter() + InfoMessage.MSG_AMGINFO_FILE_TRACK_MAPPING.getMsg(songGroup.getParent())+"No Score");
            Errors.addWarning(InfoMessage.MSG_AMGINFO_FILE_TRACK_MAPPING.getMsg(songGroup.getParent())+"No Score");
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);
            return false;
        }
        //Best match not good enough
        else if (score.getAverageTrackLevelScore().intValue() < MINIMUM_AMG_TRACK_SCORE_FOR_AUTO_MATCH)
        {
            // An average of 39 fails and 40 passes. On failure the track mapping is not used, but
            // a shared track artist may still be applied below.
            MainWindow.logger.warning(songGroup.getKey()+InfoMessage.MSG_AMGINFO_FILE_TRACK_MAPPING.getMsg(songGroup.getParent())+"Score Too Low:"+score.getAverageTrackLevelScore());
            MainWindow.userInfoLogger.severe(songGroup.getGCounter() + InfoMessage.MSG_AMGINFO_FILE_TRACK_MAPPING.getMsg(songGroup.getParent())+"Score Too Low:"+score.getAverageTrackLevelScore());
            Errors.addWarning(InfoMessage.MSG_AMGINFO_FILE_TRACK_MAPPING.getMsg(songGroup.getParent())+"Score Too Low:"+score.getAverageTrackLevelScore());
            Counters.getErrors().increment();
            SongKong.refreshProgress(12);

            //If all tracks have the same artist as the album artist, set artist to album artist
            Set<String> allTrackArtistsTheSame = new HashSet<String>();
            // Collects the artist credit of every disc track. A set of size one means all tracks
            // share one value, which must also be non-null and equal the disc artist name exactly
            // before it is applied.
            for (Track track : disc.getTracks().getTrack())
            {
                allTrackArtistsTheSame.add(AmgHelper.getArtistCreditForTrack(track));
            }
            if(allTrackArtistsTheSame.size()==1  && allTrackArtistsTheSame.iterator().next()!=null && allTrackArtistsTheSame.iterator().next().equals(disc.getArtistName()))
            {
                // Applied to every song in the group, not only to mapped ones. The wrapper artist
                // is set whatever doUpdate allows, and the artist string is split on commas as for
                // album artists.
                String albumArtist = Apostrophier.replace(cleanArtist(disc.getArtistName()));
                String[] albumArtists = albumArtist.split(",");
                for(SongWrapper songWrapper:songWrappers)
                {
                    Song song = songWrapper.getSong();
                    songWrapper.setArtist(albumArtist);
                    if (DoUpdate.doUpdateField(song, SongFieldName.ARTIST, false))
                    {
                        song.setField(SongFieldKey.ARTIST, albumArtist);
                    }
                    if (DoUpdate.doUpdateField(song, SongFieldName.ARTISTS, false))
                    {
                        if (albumArtists.length > 0)
                        {
                            song.deleteField(SongFieldKey.ARTISTS);
                            for (String next : albumArtists) {
                                song.addField(SongFieldKey.ARTISTS, cleanArtist(next.trim()));
                            }
                        }
                    }
                }
            }
            // Returns false, so the caller writes only album and album artist and skips track
            // fields and release credits.
            return false;
        }
        else
        {
            // Map values are used directly as indexes into the disc track list, so they are
            // zero-based positions. Only songs the scorer matched are visited.
            Map<Song,Integer> songTracks = score.getMatchedSongsToTrackPositionMap();
            //Go through each mapped song and update
            for(Map.Entry<Song,Integer> next:songTracks.entrySet())
            {
                //Find song that matches
                Song song = next.getKey();
                Track track = disc.getTracks().getTrack().get(next.getValue());
                for(SongWrapper songWrapper: songWrappers)
                {
                    // Songs are paired with wrappers by record number. This pass stores only the
                    // AMG track id and leaves the other track fields to updateTracksFromDisc.
                    if(song.getRecNo() == songWrapper.getRecNo())
                    {
                        if(!Strings.isNullOrEmpty(track.getTrackID()))
                        {
                            songWrapper.setAmgTrackId(track.getTrackID());
                        }
                        break;
                    }
                }
            }
            return true;
        }
    }

  
    /**
     * Update the songs data from the Disc object
     *
     * @param  songGroup
     * @param  songWrappers
     * @param  disc
     * @return
     */
    public boolean updateSongsFromMetadata(SongGroup songGroup, List<SongWrapper> songWrappers, Disc disc)
    {
        //Add Album details to UI as front of interest
        UserLogMatches.logMatchedToAmgRelease(songGroup,disc);
        // The match is recorded in the activity log as well, before any song is modified.
        ActivityLogMessages.logMatchedToAmgRelease(songGroup,disc);

        //Tidy Up Stuff
        this.updateCatNo(songWrappers,disc);
        // Disc-level fields are written before track matching, so they apply even when the tracks
        // cannot be matched. updateReleaseVersions runs after updateYear, so when the first
        // release has a UPC and a date, that date replaces the year taken from the disc date.
        this.updateLanguage(songWrappers,disc);
        this.updateYear(songWrappers,disc);
        this.updateGenre(songWrappers,disc);
        this.updateReleaseVersions(songWrappers,disc);

        //Artwork
        if(UserOption.IS_MODIFY_ARTWORK.getBooleanValue())
        {
            // Artwork is applied before and apart from track matching, so a folder.png is used
            // even when the tracks cannot be matched.
            this.updateArtwork(songGroup,songWrappers,disc);
        }

        //Match-up tracks
        if(!matchUpTracks(songGroup, songWrappers, disc))
        {
            //Album
            updateAlbum(songGroup,songWrappers,disc);
            //Album Artist
            updateAlbumArtist(songGroup, songWrappers, disc);
            // The method returns true on both paths. A failed track match shows only through the
            // warnings and error counter raised in matchUpTracks.
            return true;
        }
        else
        {
            //Process Amg Credits to extrct artist informations details required for populating credit fields
            AmgArtistRelationships amgArtistRelations = new AmgArtistRelationships(disc);
            // processCredits must run before the getCreditsForRole and getCreditsForPerformer
            // lookups made by the release credit, orchestra and performer steps below.
            amgArtistRelations.processCredits();

            //If artist field is 'Various Artists' leave the release credit fields alone
            if(!(Strings.nullToEmpty(disc.getArtistName())).startsWith("Various"))
            {

                // Skipped when the disc artist starts with Various, which covers Various, Various
                // Artists and any other name with that prefix.
                this.updateReleaseCredits(songWrappers,amgArtistRelations);
            }

            //Track Fields
            this.updateTracksFromDisc(songGroup,songWrappers,disc,amgArtistRelations);

            //Album
            updateAlbum(songGroup,songWrappers,disc);

            //Album Artist
            updateAlbumArtist(songGroup,songWrappers,disc);
        }


        return true;
    }

    /**
     * Make a List of the Composers of the tracks on the disc
     *
     * @param disc
     */
    private Multiset<String> makeListofTrackComposers(Disc disc)
    {
        // A multiset keeps every occurrence, so its size() is the total number of composer credits
        // across all tracks, not the number of distinct composers. For example, twelve tracks that
        // each credit the same composer give a size of 12 but a single entry in elementSet().
        Multiset<String> composerSet = HashMultiset.create();
        // Tracks with no composers element add nothing.
        for(Track track:disc.getTracks().getTrack())
        {
            if(track.getComposers()!=null)
            {
                for (Composer next : track.getComposers().getComposer()) {
                    composerSet.add(next.getName());
                }
            }
        }
        return composerSet;
    }

    /**
     * Update Artwork on song with the artwork file in the folder if any
     *
     * @param songGroup
     * @param songWrappers
     * @param disc
     */
    private void updateArtwork(SongGroup songGroup,List<SongWrapper> songWrappers,Disc disc)
    {
        try
        {
            Path parent = songGroup.getParent();
            // The artwork is looked for only in the group's parent folder, under the fixed
            // AMG_ARTWORK name.
            Path artwork = new File(parent.toFile(),AMG_ARTWORK).toPath();
            MainWindow.logger.log(Level.CONFIG, songGroup.getKey() + ":searching for amgArtwork" + artwork);
            if (Files.exists(artwork))
            {
                MainWindow.logger.log(Level.CONFIG, songGroup.getKey() + ":found amgArtwork" + artwork);
                byte[] imageData = Files.readAllBytes(artwork);
                BufferedImage bi = ArtworkHelper.createBufferedImageFromRawData(imageData,artwork.toString());
                // Both the decoded image and the raw bytes are handed to ImageCache. If it returns
                // null, no song is changed.
                CoverImage coverImage = ImageCache.createNewCoverImageFromData(bi,imageData);
                if (coverImage != null)
                {
                    for(SongWrapper songWrapper:songWrappers)
                    {
                        Song song = songWrapper.getSong();
                        // Each song in the group receives the same CoverImage object, together
                        // with the disc title.
                        ArtworkHelper.updateSongWithFrontCoverArtAndSort(song, coverImage, disc.getTitle());
                    }
                }
            }
            else
            {
                // A missing file is logged at SEVERE but is not reported to the caller, and the
                // songs keep their current artwork.
                MainWindow.logger.log(Level.SEVERE, songGroup.getKey() + ":Unable to find Amg Artwork" + artwork);
            }
        }
        catch(Exception ioe)
        {
            // Exceptions from reading, decoding or caching are logged with their stack trace and
            // not rethrown, so artwork problems do not stop the metadata update.
            MainWindow.logger.log(Level.SEVERE, songGroup.getKey()+ ":" + ioe.getMessage(), ioe);
        }
    }

    /**
     * Update songs with details from track taken from Disc using Scorer
     *
     * @param songGroup
     * @param songs
     * @param disc
     * @param amgArtistRelations
     */
    private void updateTracksFromDisc(SongGroup songGroup,List<SongWrapper> songs,Disc disc,AmgArtistRelationships amgArtistRelations)
    {
        AmgScorer amgScorer = new AmgScorer();
        List<Song> songList = new ArrayList<Song>();
        for(SongWrapper next:songs)
        {
            songList.add(next.getSong());
        }
        Score score = amgScorer.calculateReleaseScore(songGroup,songList,disc,false,new AnalysisStats(),ct);
        if(score==null)
        {
            return;
        }
        // The score is recalculated here, so a group reaching this point has already passed the
        // same check in matchUpTracks.
        if (score.getAverageTrackLevelScore().intValue() < MINIMUM_AMG_TRACK_SCORE_FOR_AUTO_MATCH)
        {
            MainWindow.logger.warning(songGroup.getKey()+":Unable to match tracks because low avg track score:"+score.getAverageTrackLevelScore());
            MainWindow.userInfoLogger.warning(songGroup.getKey()+":Unable to match tracks because low avg track score:"+score.getAverageTrackLevelScore());
            return;
        }
        //We have mapping between songs and tracks
        else
        {
            // Songs the scorer left out of the map receive no track-level fields; they keep only
            // the disc-level values written earlier.
            Map<Song,Integer> songTracks = score.getMatchedSongsToTrackPositionMap();
            //Go through each mapped song and update
            for(Map.Entry<Song,Integer> next:songTracks.entrySet())
            {
                //Find song that matches
                Song song = next.getKey();
                Track track = disc.getTracks().getTrack().get(next.getValue());
                MainWindow.logger.severe(songGroup.getKey() + ":Updating song:" + song.getFilename()+" from "+track.getNumber()+":"+track.getTitle());
                for(SongWrapper songWrapper: songs)
                {
                    // Wrappers are matched by record number, and only the first matching wrapper
                    // is updated.
                    if(song.getRecNo() == songWrapper.getRecNo())
                    {
                        this.updateSongTrackDetailsFromTrack(songWrapper,track,disc,amgArtistRelations);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Update the track details on song updaters with the details from the Track
     *
     * @param songWrapper
     * @param track
     * @param disc
     * @param amgArtistRelations
     */
    private void updateSongTrackDetailsFromTrack(SongWrapper songWrapper,Track track,Disc disc,AmgArtistRelationships amgArtistRelations)
    {
        Song song = songWrapper.getSong();

        //Store for failing case
        if(!Strings.isNullOrEmpty(track.getTrackID()))
        {
            songWrapper.setAmgTrackId(track.getTrackID());
        }

        //IS classical
        if(AmgHelper.isClassical(track))
        {
            // IS_CLASSICAL is set before the other steps so that updateAlbum's
            // isAllTracksClassical can see it. A non-classical track does not clear an existing 1.
            if(doUpdate(song,SongFieldName.IS_CLASSICAL))
            {
                song.setField(SongFieldKey.IS_CLASSICAL,"1");
            }
        }

        //Title- is prob part so written after
        this.updateTitle(songWrapper,track);
        // The title is written before updateWorkPart, which may then overwrite TITLE with the part
        // text, depending on the movement-to-title option.
        if(AmgHelper.isClassical(track))
        {
            // The classical path writes tags only and leaves the wrapper's artist unset, unlike
            // updateTrackArtist.
            this.updateClassicalTrackArtist(song,track,disc);
        }
        else
        {
            this.updateTrackArtist(songWrapper,track,disc);
        }
        // Track number, total and ISRC are set for classical and non-classical tracks alike.
        this.updateTrackNo(songWrapper,track,disc);
        this.updateIsrc(song,track);
        //Composer
        this.updateTrackComposers(song,track);
        //Conductor
        this.updateTrackConductors(song,track);
        //Performers
        this.updateOrchestra(song,track,amgArtistRelations);

        // Orchestra or choir is written before the performer list, and both read credits through
        // the already processed amgArtistRelations.
        this.updatePerformers(song,track,amgArtistRelations);
        //Work
        updateWorkPart(song,track);

        //Derived Fields
        if(AmgHelper.isClassical(track))
        {
            // Opus, ranking and catalog are derived from titles only for classical tracks.
            this.deriveOpus(song,track,disc);
            this.deriveClassicalCatalog(song,track);
        }
    }

    /**
     * Derive the Opus and Ranking from Classical info if we have suitable form of Opus in title
     *
     * @param song
     * @param track
     */
    private void deriveOpus(Song song,Track track,Disc disc)
    {
        // Falls back to the disc title only when the track title yields null. An empty string
        // result stops the fallback, and then nothing is written.
        String opus = OpusMatcher.getOpus(track.getTitle());
        if(opus==null)
        {
            opus = OpusMatcher.getOpus(disc.getTitle());
        }
        if(!Strings.isNullOrEmpty(opus))
        {
            if(DoUpdate.doUpdateField(song,SongFieldName.OPUS,false))
            {
                song.setField(SongFieldKey.OPUS,opus);
            }
            if(DoUpdate.doUpdateField(song,SongFieldName.RANKING,false))
            {
                // Ranking is read from the track title only, and only after an opus was found in
                // either title.
                String ranking = RankingMatcher.getRanking(track.getTitle());
                if(!Strings.isNullOrEmpty(ranking))
                {
                    song.setField(SongFieldKey.RANKING,ranking);
                }
            }
        }
    }

    /**
     * Derive the Classical Catalog from Classical info if we have suitable form of classical catagloue in title
     *
     * @param song
     * @param track
     */
    private void deriveClassicalCatalog(Song song,Track track)
    {
        if(track.getComposers()==null)
        {
            return;
        }
        for(Composer composer:track.getComposers().getComposer())
        {
            // Composers are tried in order. The first whose name yields a catalog number from the
            // track title wins, and the loop stops there even when the field may not be updated.
            String classicalCatalog = ClassicalCatalogMatcher.getClassicalCatalogByName(track.getTitle(), composer.getName());
            if (classicalCatalog == null)
            {
                continue;
            }
            else
            {
                if(DoUpdate.doUpdateField(song,SongFieldName.CLASSICAL_CATALOG,false))
                {
                    song.setField(SongFieldKey.CLASSICAL_CATALOG,classicalCatalog);
                }
                break;
            }
        }
    }


    /**
     * Update track conductors, replaces all other conductors
     *
     * @param song
     * @param track
     */
    private void updateTrackConductors(Song song,Track track)
    {
        // Conductors are replaced only for classical tracks that list at least one. An empty or
        // absent list leaves any conductor set from release credits in place.
        if (doUpdate(song, SongFieldName.CONDUCTOR))
        {
            if(AmgHelper.isClassical(track))
            {
                if(track.getClassicalTrackData().getConductors()!=null)
                {
                    if (track.getClassicalTrackData().getConductors().getConductor().size() > 0)
                    {
                        song.deleteField(SongFieldKey.CONDUCTOR);
                        for (Conductor next : track.getClassicalTrackData().getConductors().getConductor())
                        {
                            song.addField(SongFieldKey.CONDUCTOR,next.getName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Update track orchestra if included as performer, also used to set Choir
     *
     * @param song
     * @param track
     * @param amgArtistRelations
     */
    private void updateOrchestra(Song song,Track track,AmgArtistRelationships amgArtistRelations)
    {
        if (doUpdate(song, SongFieldName.ORCHESTRA))
        {
            if(AmgHelper.isClassical(track))
            {
                if(track.getPerformers()!=null)
                {
                    if (track.getPerformers().getPerformer().size() > 0)
                    {
                        for (Performer performer : track.getPerformers().getPerformer())
                        {
                            // Each performer id is resolved to its credits through the processed
                            // relationships; performers with no credits are passed over.
                            List<Credit> credits = amgArtistRelations.getCreditsForPerformer(performer.getID());
                            if(credits.size()>0)
                            {
                                for (Credit credit : credits)
                                {
                                    //If creditType identifies orchestra vs chrous then use
                                    if (!Strings.isNullOrEmpty(credit.getCreditType()))
                                    {
                                        // For each credit the checks run in a fixed order: credit
                                        // type as orchestra, name as orchestra, credit type as
                                        // choir, name as choir. The first hit writes one field and
                                        // returns, so a song gets at most one of ORCHESTRA or
                                        // CHOIR from this method, and later performers are not
                                        // examined.
                                        if (OrchestraMatcher.isMatch(credit.getCreditType()))
                                        {
                                            song.setField(SongFieldKey.ORCHESTRA, credit.getName());
                                            return;
                                        }
                                    }

                                    if (OrchestraMatcher.isMatch(credit.getName()))
                                    {
                                        song.setField(SongFieldKey.ORCHESTRA, credit.getName());
                                        return;
                                    }

                                    //If creditType identifies choir vs orchestra then use
                                    if (!Strings.isNullOrEmpty(credit.getCreditType()))
                                    {
                                        if (ChoirMatcher.isMatch(credit.getCreditType()))
                                        {
                                            // CHOIR is written under the same ORCHESTRA doUpdate
                                            // check made at the top of the method.
                                            song.setField(SongFieldKey.CHOIR, credit.getName());
                                            return;
                                        }
                                    }

                                    if (ChoirMatcher.isMatch(credit.getName()))
                                    {
                                        song.setField(SongFieldKey.CHOIR, credit.getName());
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Update track performers, replaces all other performers
     *
     * @param song
     * @param track
     * @param amgArtistRelations
     */
    private void updatePerformers(Song song,Track track,AmgArtistRelationships amgArtistRelations)
    {
        // Set used per call to drop repeated name and credit type pairs, so the same player
        // credited twice with the same type on one track is added once.
        HashSet<String> performerAlreadyAdded = new HashSet<String>();
        if(AmgHelper.isClassical(track))
        {
            List<Credit> performers = AmgHelper.getClassicalPerformersForTrackAsList(song,track,amgArtistRelations);
            if (performers.size() > 0)
            {
                List<InvolvedPerson> involvedPeople = new ArrayList<InvolvedPerson>();
                for (Credit next : performers)
                {
                    //Already added same performer
                    if(!performerAlreadyAdded.add(next.getName()+next.getCreditType()))
                    {
                        // The key is the plain concatenation of name and credit type. It is
                        // recorded before the null check below, so a null credit type still
                        // occupies a key ending in null.
                        continue;
                    }
                    String creditType = next.getCreditType();
                    if(next.getCreditType()==null)
                    {
                        // Credits without a type are logged and left out of the involved people
                        // list.
                        MainWindow.logger.warning("CreditType Is Null so ignoring:" + song.getFilename() + ":" + next.getName() + ":" + next.getCreditType() + ":" + next.getCreditsID() + ":" + next.getPerformerID());
                        continue;
                    }

                    //Add performer as involved person with their credit type
                    InvolvedPerson ip = new InvolvedPerson();
                    ip.setPerson(next.getName());
                    if(!Strings.isNullOrEmpty(next.getName()) && !Strings.isNullOrEmpty(creditType))
                    {
                        // ID3 files and other formats get differently formatted entries from
                        // InvolvedPeopleHelper. When the name or type is empty, the person is
                        // still added with only the name set.
                        if(song.isId3())
                        {
                            ip.setId3Format(InvolvedPeopleHelper.formatForId3(next.getName(),creditType));
                        }
                        else
                        {
                            ip.setFlacFormat(InvolvedPeopleHelper.formatForNonId3(next.getName(),creditType));
                        }
                    }
                    involvedPeople.add(ip);
                }
                // The collected list is applied to the song in one call after every credit has
                // been considered; non-classical tracks never reach this point.
                InvolvedPerson.updateSongFromInvolvedPersons(song, involvedPeople);
            }
        }
    }

    /**
     * Update Work or Part number of Classical song.
     *
     * @param song
     * @param track
     */
    private void updateWorkPart(Song song,Track track)
    {
        if(AmgHelper.isClassical(track))
        {
            // WORK and OVERALL_WORK both receive the same track work value.
            if(!Strings.isNullOrEmpty(track.getClassicalTrackData().getWork()))
            {
                if (doUpdate(song, SongFieldName.WORK))
                {
                    song.setField(SongFieldKey.WORK, track.getClassicalTrackData().getWork());
                }

                if (doUpdate(song, SongFieldName.OVERALL_WORK))
                {
                    song.setField(SongFieldKey.OVERALL_WORK, track.getClassicalTrackData().getWork());
                }
                if (doUpdate(song, SongFieldName.GROUPING))
                {
                    // The option's integer is used as an ordinal into WorkToGroup, so a value
                    // outside the enum's range throws ArrayIndexOutOfBoundsException. Constants
                    // without a case write no grouping.
                    switch (WorkToGroup.values()[UserOption.COMBO_CLASSICAL_WORK_TO_GROUP.getIntValue()])
                    {
                        case YES:
                            song.setField(SongFieldKey.GROUPING, track.getClassicalTrackData().getWork());
                            break;

                        case ID3_ITUNES_COMPATABILITY:
                            if (song.isId3())
                            {
                                song.setField(SongFieldKey.GROUPING, track.getClassicalTrackData().getWork());
                            }
                            break;

                        // Excludes every MP4-family container checked here: mp4, m4a, m4b and m4p.
                        case ALL_FORMATS_EXCEPT_MP4:
                            if (!song.isMp4() && !song.isM4a() && !song.isM4b() && !song.isM4p())
                            {
                                song.setField(SongFieldKey.GROUPING, track.getClassicalTrackData().getWork());
                            }
                            break;
                    }

                }
            }

            if(!Strings.isNullOrEmpty(track.getClassicalTrackData().getPart()))
            {
                if (doUpdate(song, SongFieldName.PART))
                {
                    song.setField(SongFieldKey.PART, track.getClassicalTrackData().getPart());
                }
            }

            //Movement
            if(!Strings.isNullOrEmpty(track.getClassicalTrackData().getPart()))
            {
                if (doUpdate(song, SongFieldName.MOVEMENT))
                {
                    // MOVEMENT is derived from the part by PartNumberMatcher, while PART above
                    // keeps the part text unchanged.
                    song.setField(SongFieldKey.MOVEMENT, PartNumberMatcher.getMovementFromShortTitle(track.getClassicalTrackData().getPart()));
                }
            }
            //Part Number (instead of roman number)
            String partNo = PartNumberMatcher.getRomanNumeralsPartNumberFromComposition(track.getClassicalTrackData().getPart());
            // The roman numeral part number is looked up even when the part text is empty. A null
            // result skips both PARTNUMBER and MOVEMENT_NO.
            if(partNo!=null)
            {
                if (doUpdate(song, SongFieldName.PARTNUMBER))
                {
                    song.setField(SongFieldKey.PARTNUMBER, partNo);
                }

                //Movement No
                if (DoUpdate.doUpdateField(song, SongFieldName.MOVEMENT_NO, false))
                {
                    // The numeral is converted, then a trailing letter shifts the result: a adds
                    // nothing, b adds 1, c adds 2 and d adds 3. For example, a numeral worth 2
                    // that ends in c stores 4. A result of zero or less writes nothing.
                    int movementNo = RomanToDecimal.romanToDecimal(partNo);
                    if (movementNo > 0)
                    {
                        if (partNo.endsWith("a"))
                        {
                            //leave as is
                        }
                        else if (partNo.endsWith("b"))
                        {
                            movementNo++;
                        }
                        else if (partNo.endsWith("c"))
                        {
                            movementNo += 2;
                        }
                        else if (partNo.endsWith("d"))
                        {
                            movementNo += 3;
                        }
                        song.setField(SongFieldKey.MOVEMENT_NO, String.valueOf(movementNo));
                    }
                }
            }

            //If Preference is set to replace title
            if (!Strings.isNullOrEmpty(track.getClassicalTrackData().getPart()))
            {
                // Same ordinal lookup as for grouping. YES replaces the title on any format; the
                // other case does so only on formats that are neither ID3 nor MP4 family. Other
                // values keep the track title set by updateTitle.
                switch (MovementToTitle.values()[UserOption.COMBO_CLASSICAL_MOVEMENT_TO_TITLE.getIntValue()])
                {
                    case YES:
                        if (doUpdate(song, SongFieldName.TITLE))
                        {
                            song.setField(SongFieldKey.TITLE, track.getClassicalTrackData().getPart());
                        }
                        break;

                    case ALL_FORMATS_EXCEPT_IF_ITUNES_RECOGNISES_MOVEMENT_FIELD:
                        if(!song.isId3() && !song.isMp4() && !song.isM4a() && !song.isM4b() && !song.isM4p())
                        {
                            if (doUpdate(song, SongFieldName.TITLE))
                            {
                                song.setField(SongFieldKey.TITLE, track.getClassicalTrackData().getPart());
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Update track title
     *
     * @param track
     * @param songWrapper
     */
    private void updateTitle(SongWrapper songWrapper,Track track)
    {
        // A null or empty track title leaves both the wrapper and the tag unchanged. Otherwise the
        // wrapper title is set even when the TITLE tag may not be changed.
        String title = track.getTitle();
        //Check not empty track title
        if(!Strings.isNullOrEmpty(title))
        {
            songWrapper.setTitle(title);
            if (doUpdate(songWrapper.getSong(), SongFieldName.TITLE))
            {
                songWrapper.getSong().setField(SongFieldKey.TITLE, title);
            }
        }
    }

    /**
     * Update track artist, nothing to do if artist is Various Artists
     *
     * @param songWrapper
     * @param track
     * @param disc
     */
    private void updateTrackArtist(SongWrapper songWrapper,Track track,Disc disc)
    {
        Song song = songWrapper.getSong();

        //Track Artist
        String trackArtist = cleanArtist(AmgHelper.getArtistCreditForTrack(track));
        // Without a track artist credit the disc artist is used. If either resolves to Various
        // Artists, including plain Various, the method returns without writing, so such songs keep
        // their current artist.
        if(trackArtist==null)
        {
            trackArtist = cleanArtist(disc.getArtistName());
        }
        if(trackArtist==null || trackArtist.equals(VARIOUS_ARTISTS))
        {
            return;
        }

        songWrapper.setArtist(Apostrophier.replace(trackArtist));
        if (doUpdate(song, SongFieldName.ARTIST))
        {
            song.setField(SongFieldKey.ARTIST, Apostrophier.replace(trackArtist));
        }
        if (doUpdate(song, SongFieldName.ARTISTS))
        {
            // ARTISTS prefers the track's own credit list. Comma splitting of the single artist
            // string is used only when that list is empty, so a name that itself contains a comma
            // is split in two.
            List<String> trackArtists = AmgHelper.getArtistCreditForTrackAsList(track);
            if (trackArtists.size() > 0)
            {
                song.deleteField(SongFieldKey.ARTISTS);
                for (String next : trackArtists) {
                    song.addField(SongFieldKey.ARTISTS, cleanArtist(Apostrophier.replace(next.trim())));
                }
            }
            //Popular Names that include commas sepererated with comma need to improve on splitting
            else
            {
                String cleanedArtist = Apostrophier.replace(trackArtist);
                // A, B & C splits into A and B & C here, whereas the classical variant also splits
                // on ampersands.
                String[] artists = cleanedArtist.split(",");
                song.deleteField(SongFieldKey.ARTISTS);
                for (String next : artists)
                {
                    song.addField(SongFieldKey.ARTISTS, cleanArtist(next.trim()));
                }
            }
        }
    }

    /**
     * Update Track Artist
     *
     * @param song
     * @param track
     * @param disc
     */
    private void updateClassicalTrackArtist(Song song ,Track track,Disc disc)
    {
        //Track Artist
        String trackArtist = cleanArtist(AmgHelper.getClassicalArtistCreditForTrack(track));
        // Uses the classical artist credit, with the same fallback to the disc artist and the same
        // Various Artists early return as updateTrackArtist, but the wrapper's artist is not
        // changed.
        if(trackArtist==null)
        {
            trackArtist = cleanArtist(disc.getArtistName());
        }
        if(trackArtist==null || trackArtist.equals(VARIOUS_ARTISTS))
        {
            return;
        }
        if (doUpdate(song, SongFieldName.ARTIST))
        {
            song.setField(SongFieldKey.ARTIST, Apostrophier.replace(trackArtist));
        }
        if (doUpdate(song, SongFieldName.ARTISTS))
        {
            List<String> trackArtists = AmgHelper.getClassicalArtistCreditForTrackAsList(track);
            if (trackArtists.size() > 0)
            {
                song.deleteField(SongFieldKey.ARTISTS);
                for (String next : trackArtists)
                {
                    song.addField(SongFieldKey.ARTISTS, cleanArtist(Apostrophier.replace(next.trim())));
                }
            }
            //Popular Names that include commas sepererated with comma need to improve on splitting
            else
            {
                String cleanedArtist = Apostrophier.replace(trackArtist);
                // Splits on commas and ampersands alike, so A & B, C gives A, B and C after
                // trimming.
                String[] artists = cleanedArtist.split("[,&]");
                song.deleteField(SongFieldKey.ARTISTS);
                for (String next : artists) {
                    song.addField(SongFieldKey.ARTISTS, cleanArtist(next.trim()));
                }
            }
        }
    }


    /**
     * Update Track Nos
     *
     * @param songWrapper
     * @param track
     * @param disc
     */
    private void updateTrackNo(SongWrapper songWrapper,Track track,Disc disc)
    {
        // Formats with an MP4 encoder get the bare number; all others get the TrackFormatter form.
        // The wrapper always stores the formatted value.
        boolean isMp4 = AudioFormat.getAudioFormatForFilename(songWrapper.getSong().getFilename()).isMp4Encoder();
        Song song = songWrapper.getSong();

        // Without a track number, neither TRACK nor TRACK_TOTAL is written.
        if(track.getNumber()!=null)
        {
            //Track No/Total
            String trackNo = String.valueOf(track.getNumber());
            songWrapper.setTrackNo(TrackFormatter.getInstanceOf().formatValue(trackNo));
            if (doUpdate(song, SongFieldName.TRACK))
            {
                //No Leading Zeroes
                if(isMp4)
                {
                    song.setField(SongFieldKey.TRACK,trackNo);
                }
                else
                {
                    song.setField(SongFieldKey.TRACK, TrackFormatter.getInstanceOf().formatValue(trackNo));
                }
            }
            if (doUpdate(song, SongFieldName.TRACK_TOTAL))
            {
                // The total comes from the disc's track count, not the number of songs in the
                // group, so ten songs matched to a twelve-track disc get a total of 12.
                String trackTotal = String.valueOf(disc.getTracks().getCount().intValue());
                if(isMp4)
                {
                    if(!Strings.isNullOrEmpty(trackTotal))
                    {
                        song.setField(SongFieldKey.TRACK_TOTAL,trackTotal);
                    }
                }
                else
                {
                    if(!Strings.isNullOrEmpty(trackTotal))
                    {
                        //Formatted for formats other than mp4
                        song.setField(SongFieldKey.TRACK_TOTAL,TrackFormatter.getInstanceOf().formatValue(trackTotal));
                    }
                }
            }
       }
    }

    /**
     * Update Isrc
     *
     * @param song
     * @param track
     */
    private void updateIsrc(Song song,Track track)
    {
         // Only a null ISRC is skipped; an empty string is written as it is.
         if(track.getISRC()!=null)
         {
             if (doUpdate(song, SongFieldName.ISRC))
             {
                 song.setField(SongFieldKey.ISRC, track.getISRC());
             }
         }
    }

    /**
     * Update Composer
     *
     * @param song
     * @param track
     */
    private void updateTrackComposers(Song song,Track track)
    {
        if (doUpdate(song, SongFieldName.COMPOSER))
        {
            if(track.getComposers()!=null)
            {
                if(track.getComposers().getComposer().size()>0)
                {
                    // Existing composers, including any set from release credits earlier, are
                    // replaced only when the track lists at least one composer.
                    song.deleteField(SongFieldKey.COMPOSER);
                    for (Composer next : track.getComposers().getComposer())
                    {
                        song.addField(SongFieldKey.COMPOSER,next.getName());
                    }
                }
            }
        }
    }

}
