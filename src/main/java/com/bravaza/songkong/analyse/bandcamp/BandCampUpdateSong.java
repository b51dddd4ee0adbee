/*
 * Copies metadata from a matched Bandcamp album and its tracks onto local songs.
 * updateSongsFromBandcamp works once per album. It fetches cover art when that option is on and
 * searches MusicBrainz once for the album artist. It then calls updateSongFromBandcamp for each
 * matched song, which applies artist URLs, album fields, cover art, title, artist and disc/track
 * numbering in a fixed order. Most writes are gated per field by doUpdate. MusicBrainz names, sort
 * names and ids are used only when the MusicBrainz name exactly equals the Bandcamp name;
 * otherwise the Bandcamp text is written. The three date formatters are static and shared by all
 * instances.
 */
package com.bravaza.songkong.analyse.bandcamp;

import com.google.common.base.Strings;
import com.bravaza.bandcamp.Album;
import com.bravaza.bandcamp.Artist;
import com.bravaza.bandcamp.Performer;
import com.bravaza.bandcamp.Role;
import com.bravaza.bandcamp.Site;
import com.bravaza.bandcamp.Track;
import com.bravaza.jthinksearch.client.MusicBrainzSearchArtist;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.task.AlbunackUpdateSong;
import com.bravaza.songkong.analyse.discogs.DiscogsGenreUpdater;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.general.ArtworkHelper;
import com.bravaza.songkong.analyse.general.InvolvedPeopleHelper;
import com.bravaza.songkong.analyse.general.TrackFormatter;
import com.bravaza.songkong.analyse.musicbrainz.DoUpdate;
import com.bravaza.songkong.analyse.musicbrainz.InvolvedPerson;
import com.bravaza.songkong.analyse.musicbrainz.RemoteArtworkLookup;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.db.ImageCache;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.CoverImage;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.awt.image.BufferedImage;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * Overrides doUpdate, so every doUpdate check made by these update methods is answered by the
 * Bandcamp rules in DoUpdate. Cover art and genre are the only writes here that do not pass
 * through doUpdate directly.
 */
public class BandCampUpdateSong extends AlbunackUpdateSong
{
    /**
     * Parses publish dates such as "05 Mar 2021 12:00:00 GMT". The month abbreviation is read
     * in English, whatever the JVM default locale.
     */
    private static DateTimeFormatter parsePublishDateFormatter       = DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
    /**
     * Used when the user keeps only the year: a parsed publish date of 2021-03-05 is written as
     * "2021".
     */
    private static DateTimeFormatter yearFormatter                   = DateTimeFormatter.ofPattern("yyyy");
    /**
     * Full-date output, so the same publish date is written as "2021-03-05".
     */
    private static DateTimeFormatter dateFormatter                   = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Do field or not
     *
     * @param song     ,song
     * @param songKey  songKey
     * @return
     */
    @Override
    public boolean doUpdate(Song song, SongFieldName songKey)
    {
        // Every update method in this class asks this method before writing a field, so it decides
        // which fields Bandcamp data may overwrite for a given song.
        boolean result = DoUpdate.doBandcampUpdateField(song,songKey);
        return result;
    }

    /**
     * Update the song from bandcamp
     *
     * @param songGroup
     * @param score
     * @param artist
     * @param album
     */
    public void updateSongsFromBandcamp(SongGroup songGroup, Score score,  Artist artist, Album album)
    {
        // With a null score the method does nothing and makes no artwork or MusicBrainz lookups.
        if (score != null)
        {
            // Keys are the local songs and values are indexes into album.getTrackList(). Each
            // entry drives one updateSongFromBandcamp call.
            Map<Song, Integer> songTracks = score.getMatchedSongsToTrackPositionMap();

            //do not need to retrieve artist as already have it, but need image for On system cover art
            CoverImage frontCover = null;
            // Artwork is fetched once here and shared by every matched song, rather than fetched
            // per song. It stays null when the option is off, and updateCoverArt checks the same
            // option before using it.
            if(UserOption.IS_FIND_FRONT_COVER_ART.getBooleanValue())
            {
                frontCover = getArtwork(album);
            }

            com.bravaza.musicschema.Artist musicBrainzArtist = null;
            // The album's artist string is preferred over the Artist object's name for the single
            // MusicBrainz search. If neither gives a name, musicBrainzArtist stays null and the
            // later steps write plain Bandcamp text.
            if(album.getArtist()!=null)
            {
                musicBrainzArtist = findMusicBrainzArtist(album.getArtist());
            }
            else
            {
                if(artist!=null)
                {
                    // A null or empty name is not searched, leaving musicBrainzArtist null.
                    if(!Strings.isNullOrEmpty(artist.getName())) {
                        musicBrainzArtist = findMusicBrainzArtist(artist.getName());
                    }
                }
            }

            for (Map.Entry<Song, Integer> next : songTracks.entrySet())
            {
                Song song = next.getKey();
                // The position must be a valid index into the album's track list; a value outside
                // it throws IndexOutOfBoundsException and stops the remaining songs.
                Track track = album.getTrackList().get(next.getValue());

                // The same frontCover and musicBrainzArtist objects are passed to every song of
                // the album.
                updateSongFromBandcamp(songGroup, song, track, artist, album, frontCover, musicBrainzArtist);

                // Counts each updated song for the progress display, then refreshes progress.
                Counters.getSongBandcamp().increment();
                SongKong.refreshProgress(23);
            }
        }
    }

    /**
     *
     * @param artistName
     * @return artist (may be null)
     */
    protected com.bravaza.musicschema.Artist findMusicBrainzArtist(String artistName)
    {
        // Searches MusicBrainz by name and returns the first hit, or null. No name comparison is
        // made here, so updateAlbumArtist and updateArtist compare names themselves before
        // trusting the result.
        MusicBrainzSearchArtist artistSearch = new MusicBrainzSearchArtist();

        //Try and get the artist for this tracklisting
        com.bravaza.musicschema.Artist musicBrainzArtist = null;
        // Running out of network retries is swallowed, so a failed lookup only loses MusicBrainz
        // data and never aborts the song update; the method then returns null.
        try
        {
            List<com.bravaza.musicschema.Artist> artists = artistSearch.queryByArtistName("", artistName);
            // An empty result list also leaves the artist null.
            if (artists.size() > 0)
            {
                musicBrainzArtist = artists.get(0);
            }
        }
        catch(NetworkRetriesExceededException nre)
        {
            //No luck, artist stays null
        }
        return musicBrainzArtist;
    }
    /**
     *
     * Update albumartist fields from bandcamp
     *
     * @param song
     * @param album
     * @param musicBrainzArtist (may be null)
     */
    protected void updateAlbumArtist(Song song, Album album, com.bravaza.musicschema.Artist musicBrainzArtist)
    {
        // Nothing is written when the album has no artist string, even if a MusicBrainz artist was
        // found from the Artist object's name.
        if (album.getArtist() != null)
        {
            String bandcampAlbumArtist  = album.getArtist();

            // The name match is exact and case-sensitive: a MusicBrainz "The Band" against a
            // Bandcamp "the band" falls to the else branch. Only on a match are the MusicBrainz
            // sort name and release artist id written.
            if(musicBrainzArtist!=null && musicBrainzArtist.getName().equals(bandcampAlbumArtist))
            {
                if (doUpdate(song, SongFieldName.ALBUM_ARTIST))
                {
                    song.setField(SongFieldKey.ALBUM_ARTIST, musicBrainzArtist.getName());
                }
                if (doUpdate(song, SongFieldName.ALBUM_ARTIST_SORT))
                {
                    // The sort name comes from the MusicBrainz artist record, not from guessing.
                    String sortArtist = ArtistCreditHelper.getSortArtistNameFromArtist(musicBrainzArtist);
                    song.setField(SongFieldKey.ALBUM_ARTIST_SORT, sortArtist);
                }
                if (doUpdate(song, SongFieldName.MUSICBRAINZ_RELEASEARTIST_ID))
                {
                    song.setField(SongFieldKey.MUSICBRAINZ_RELEASEARTIST_ID, musicBrainzArtist.getId());
                }

                if (doUpdate(song, SongFieldName.ALBUM_ARTISTS))
                {
                    song.setField(SongFieldKey.ALBUM_ARTISTS, musicBrainzArtist.getName());
                }
                if (doUpdate(song, SongFieldName.ALBUM_ARTISTS_SORT))
                {
                    String sortArtist = ArtistCreditHelper.getSortArtistNameFromArtist(musicBrainzArtist);
                    song.setField(SongFieldKey.ALBUM_ARTISTS_SORT, sortArtist);
                }
            }
            else
            {
                // Without a trusted MusicBrainz match, the sort name is produced by
                // SortNameGuesser from the raw Bandcamp string, and no MusicBrainz id is written.
                String sortName  = SortNameGuesser.getName(bandcampAlbumArtist);
                if (doUpdate(song, SongFieldName.ALBUM_ARTIST))
                {
                    song.setField(SongFieldKey.ALBUM_ARTIST, bandcampAlbumArtist);
                }

                if (doUpdate(song, SongFieldName.ALBUM_ARTISTS) && album.getArtist()!=null)
                {
                    song.setField(SongFieldKey.ALBUM_ARTISTS, bandcampAlbumArtist);
                }
                // The sort fields are written only when the guessed sort name differs from the
                // display name, so an unchanged guess leaves any existing sort value in place.
                if(!sortName.equals(bandcampAlbumArtist))
                {
                    if (doUpdate(song, SongFieldName.ALBUM_ARTIST_SORT))
                    {
                        song.setField(SongFieldKey.ALBUM_ARTIST_SORT, sortName);
                    }

                    if (doUpdate(song, SongFieldName.ALBUM_ARTISTS_SORT) && album.getArtist()!=null)
                    {
                        song.setField(SongFieldKey.ALBUM_ARTISTS_SORT, sortName);
                    }
                }
            }
        }
    }

    /**
     * Update Year field from bandcamp
     *
     * @param song
     * @param album
     */
    protected void updateYear(Song song, Album album)
    {
        // The publish date must match parsePublishDateFormatter. For example, "05 Mar 2021
        // 12:00:00 GMT" parses to 2021-03-05, and the time and zone are dropped.
        if (doUpdate(song, SongFieldName.YEAR))
        {
            if (album.getPublishDate() != null)
            {
                try
                {
                    //If UseYearOnly option is on then just store the year
                    LocalDate expiryDate = LocalDateTime.parse(album.getPublishDate(), parsePublishDateFormatter).toLocalDate();
                    // With the year-only option on, "2021" is written, otherwise "2021-03-05".
                    // Both forms go into the YEAR field.
                    if (UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS.getBooleanValue())
                    {
                        String year = expiryDate.format(yearFormatter);
                        song.setField(SongFieldKey.YEAR, year);
                    }
                    else
                    {
                        //Otherwise store the full date
                        String year = expiryDate.format(dateFormatter);
                        song.setField(SongFieldKey.YEAR, year);
                    }
                }
                //If we cant parse the year / date then dont want to fail whole update operation
                catch (DateTimeParseException ex)
                {
                    // A parse failure is logged and YEAR is left unchanged, so the other fields of
                    // this song still get updated.
                    MainWindow.logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Update album title from bandcamp
     *
     * @param song
     * @param album
     */
    protected void updateReleaseTitle(Song song, Album album)
    {
        if (doUpdate(song, SongFieldName.ALBUM))
        {
            if(album.getTitle()!=null)
            {
                StringBuilder title = new StringBuilder(album.getTitle());
                // The title is passed as a StringBuilder to the inherited
                // addAudioEncodingToReleaseTitle before being written, so whatever that method
                // adds to the builder ends up in ALBUM.
                addAudioEncodingToReleaseTitle(song, title);
                song.setField(SongFieldKey.ALBUM, title.toString());
            }
        }
    }

    /**
     * Update song credits from bandcamp
     *
     * @param song
     * @param album
     */
    protected void updateCredits(Song song, Album album)
    {
        if (doUpdate(song, SongFieldName.CREDITS))
        {
            if(album.getCredits()!=null)
            {
                song.setField(SongFieldKey.CREDITS, album.getCredits());
            }
        }
    }

    /**
     * Update album release type from bandcamp
     *
     * @param song
     */
    protected void updateReleaseType(Song song, Album album)
    {
        if (doUpdate(song, SongFieldName.MUSICBRAINZ_RELEASE_TYPE))
        {
            // Bandcamp's album type goes through ReleaseTypeMap; when the map returns null, the
            // field is left alone.
            String releaseType = ReleaseTypeMap.getStandardReleaseType(album.getType());
            if(releaseType!=null)
            {
                song.setField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE, releaseType);
            }
        }
    }

    /**
     * update release url
     *
     * @param song
     * @param album
     */
    protected void updateBandcampReleaseUrl(Song song, Album album)
    {
        // The permission is checked under URL_BANDCAMP_RELEASE, but the value is written to
        // URL_BANDCAMP_RELEASE_SITE.
        if (doUpdate(song, SongFieldName.URL_BANDCAMP_RELEASE))
        {
            if(album.getAlbumUrl()!=null)
            {
                song.setField(SongFieldKey.URL_BANDCAMP_RELEASE_SITE, album.getAlbumUrl());
            }
        }
    }

    /**
     * update performers for the album
     *
     * @param song
     * @param album
     */
    protected void updatePerformers(Song song, Album album)
    {
        // people gets one InvolvedPerson per performer, plus one per person in each other role the
        // user chose to include, and feeds INVOLVED_PEOPLE at the end. Each entry holds both an
        // ID3 and a non-ID3 formatting so the tag type can be chosen per song.
        List<InvolvedPerson> people = new ArrayList<>();
        // With no performers, PERFORMER, PERFORMER_NAME and INSTRUMENT are left untouched, but
        // other roles are still processed below.
        if (album.getPerformers().size() > 0)
        {
            for (Performer next : album.getPerformers())
            {
                InvolvedPerson ip = new InvolvedPerson();
                ip.setPerson(next.getName());
                ip.setId3Format(InvolvedPeopleHelper.formatForId3(next.getName(), next.getInstrument()));
                ip.setFlacFormat(InvolvedPeopleHelper.formatForNonId3(next.getName(), next.getInstrument()));
                people.add(ip);
            }

            //PERFORMER
            if (doUpdate(song, SongFieldName.PERFORMER))
            {
                //So we are adding even though field exists so delete first
                song.deleteField(SongFieldKey.PERFORMER);
                // PERFORMER always takes the non-ID3 format, one value per performer entry, with
                // repeats kept.
                for (InvolvedPerson next : people)
                {
                    song.addField(SongFieldKey.PERFORMER, next.getFlacFormat());
                }
            }


            if (doUpdate(song, SongFieldName.PERFORMER_NAME))
            {
                // The TreeSet drops duplicate names and sorts them, so a person credited on two
                // instruments gets one value. For example, Bob/guitar, Ann/vocals and Bob/bass
                // yield Ann then Bob.
                Set<String> performerNames = new TreeSet<>();
                for (Performer next : album.getPerformers())
                {
                    performerNames.add(next.getName());
                }
                song.deleteField(SongFieldKey.PERFORMER_NAME);
                for (String name : performerNames)
                {
                    song.addField(SongFieldKey.PERFORMER_NAME, name);
                }
            }

            if (doUpdate(song, SongFieldName.INSTRUMENT))
            {
                // Instruments are deduplicated and sorted the same way, so two guitarists give a
                // single "guitar" value.
                Set<String> instruments = new TreeSet<>();
                for (Performer next : album.getPerformers())
                {
                    instruments.add(next.getInstrument());
                }
                song.deleteField(SongFieldKey.INSTRUMENT);
                for (String instrument : instruments)
                {
                    song.addField(SongFieldKey.INSTRUMENT, instrument);
                }
            }
        }

            // Other roles are grouped by Role. Each mapped role replaces its own field with the
            // credited names, whether or not the user also wants that role in involved people.
            if (album.getOtherRoles().keySet().size() > 0)
            {
                // The preference lists which role fields should also be folded into
                // INVOLVED_PEOPLE; it is put in a set for lookups inside the loop.
                List<SongFieldName> fieldRolesToAdd = SongFieldName.convertUserPreferenceToList(UserPreferences.getInstance().getAddRolesToInvolvedPeople());
                Set<SongFieldName> fieldRolesToAddSet = new HashSet<>(fieldRolesToAdd);
                // Walking Role.values() gives a fixed enum order, so role entries are appended to
                // people in that order however getOtherRoles orders its keys.
                for(Role role:Role.values())
                {
                    Collection<Performer> performers = album.getOtherRoles().get(role);
                    if(performers!=null)
                    {
                        // Roles with no field mapping are skipped completely: they are neither
                        // written nor added to involved people.
                        SongFieldName fieldName = BandcampRoleToFieldKeyMap.getFieldKeyForRole(role);
                        if(fieldName!=null)
                        {
                            if (doUpdate(song, fieldName))
                            {
                                //So we are adding even though field exists so delete first
                                song.deleteField(fieldName.getSongFieldKey());
                                for(Performer next:performers)
                                {
                                    song.addField(fieldName.getSongFieldKey(), next.getName());
                                }
                            }

                            if (fieldRolesToAddSet.contains(fieldName))
                            {
                                for(Performer next:performers)
                                {
                                    InvolvedPerson ip  = new InvolvedPerson();
                                    ip.setPerson(next.getName());
                                    ip.setId3Format(InvolvedPeopleHelper.formatForId3(next.getName(), next.getInstrument()));
                                    ip.setFlacFormat(InvolvedPeopleHelper.formatForNonId3(next.getName(),next.getInstrument()));
                                    people.add(ip);
                                }
                            }
                        }
                    }
                }
            }

        //INVOLVED PEOPLE
        if(people.size() > 0)
        {
            // INVOLVED_PEOPLE is rebuilt from scratch. ID3 files get each entry's ID3 formatting
            // and all others the non-ID3 one, with performers ahead of other-role people.
            if ((doUpdate(song, SongFieldName.INVOLVED_PEOPLE)))
            {
                //So we are adding even though field exists so delete first
                song.deleteField(SongFieldKey.INVOLVED_PEOPLE);
                String ip;
                for (InvolvedPerson next : people)
                {
                    if (song.isId3())
                    {
                        ip = next.getId3Format();
                    }
                    else
                    {
                        ip = next.getFlacFormat();
                    }
                    song.addField(SongFieldKey.INVOLVED_PEOPLE, ip);
                }
            }
        }
    }

    /**
     * Update recording location
     * @param song
     * @param album
     */
    protected void updateRecordingLocation(Song song, Album album)
    {
        if (doUpdate(song, SongFieldName.RECORDING_LOCATION))
        {
            if(album.getRecordingLocation()!=null)
            {
                song.setField(SongFieldKey.RECORDING_LOCATION, album.getRecordingLocation());
            }
        }
    }

    /**
     * Update cover art
     *
     * @param song
     * @param album
     * @param frontCover
     */
    protected void updateCoverArt(Song song, Album album, CoverImage frontCover)
    {
        if(UserOption.IS_FIND_FRONT_COVER_ART.getBooleanValue())
        {
            // frontCover can still be null here if the fetch failed, and it is passed on as is
            // together with the Bandcamp album title.
            ArtworkHelper.updateSongWithFrontCoverArtAndSort(song, frontCover, album.getTitle());
        }
    }

    /**
     * Update song fields directly from bandcamp
     *
     * @param song  song
     * @param album     release that contains song
     */
    public void updateSongAlbumFieldsFromBandcamp(Song song, Album album, com.bravaza.musicschema.Artist musicBrainzArtist)
    {
        // Genre is handled by DiscogsGenreUpdater rather than by a doUpdate check in this method;
        // the steps after it each check doUpdate per field.
        DiscogsGenreUpdater.updateGenreFromBandcamp(song, album);
        updateReleaseTitle(song, album);
        updateCredits(song, album);
        // musicBrainzArtist is the one found once for the whole album, or null.
        updateAlbumArtist(song, album, musicBrainzArtist);
        updateYear(song, album);
        updateReleaseType(song, album);

        //Bandcamp specific
        updateBandcampReleaseUrl(song, album);
        updatePerformers(song, album);
        updateRecordingLocation(song, album);
    }

    /**
     * Update song fields directly from bandcamp
     *
     * @param song  song
     * @param artist     artist of the release
     */
    protected void updateArtistOfficialUrl(Song song, Artist artist)
    {
        // Each site's URL is tested by substring, so any link containing one of the excluded hosts
        // is skipped. Every other site is passed to setField in list order.
        if (doUpdate(song, SongFieldName.URL_OFFICIAL_ARTIST))
        {
            if(artist!=null)
            {
                if(artist.getSites() != null && artist.getSites().size() > 0)
                {
                    for (Site site : artist.getSites())
                    {
                        //Exclude streaming and video sites
                        if(!site.getUrl().contains("spotify.com") && !site.getUrl().contains("youtube.com") && !site.getUrl().contains("music.apple.com"))
                        {
                            song.setField(SongFieldKey.URL_OFFICIAL_ARTIST_SITE, site.getUrl());
                        }
                    }
                }
            }
        }
    }

    /**
     * Update song fields directly from bandcamp
     *
     * @param song  song
     * @param artist     artist of the release
     */
    protected void updateArtistBandcampUrl(Song song, Artist artist)
    {
        if (doUpdate(song, SongFieldName.URL_BANDCAMP_ARTIST))
        {
            if(artist!=null)
            {
                // An empty URL is treated like null, so an existing value is not overwritten with
                // blank text.
                if(!Strings.isNullOrEmpty(artist.getUrl()))
                {
                     song.setField(SongFieldKey.URL_BANDCAMP_ARTIST_SITE,artist.getUrl());
                }
            }
        }
    }

    /**
     * Update Song title
     *
     * @param song  song
     * @param track     track to use
     */
    protected void updateSongTitle(Song song, Track track)
    {
        if (doUpdate(song, SongFieldName.TITLE))
        {
            if(track.getTitle()!=null)
            {
                song.setField(SongFieldKey.TITLE, track.getTitle());
            }
        }
    }
    /**
     * update artist
     *
     * @param song
     * @param track
     * @param musicBrainzAlbumArtist ( may be null)
     */
    protected void updateArtist(Song song, Track track, Album album, com.bravaza.musicschema.Artist musicBrainzAlbumArtist)
    {
        // The track artist takes precedence and the album artist is the fallback, so a compilation
        // track credited to its own artist keeps that name.
        String bandcampArtist = null;
        if (track.getArtist() != null)
        {
            bandcampArtist = track.getArtist();
        }
        else if (album.getArtist()!=null)
        {
            bandcampArtist = album.getArtist();
        }

        if(bandcampArtist!=null)
        {
            com.bravaza.musicschema.Artist musicBrainzArtist = null;
            //Only look up the artist again when it is a track artist rather than the album artist
            if(track.getArtist()==null)
            {
                musicBrainzArtist = musicBrainzAlbumArtist;
            }
            else
            {
                // A track-level artist starts a fresh MusicBrainz search for every song, even when
                // the name equals the album artist.
                musicBrainzArtist = findMusicBrainzArtist(bandcampArtist);
            }

            // The same exact-name rule as for the album artist applies. On a mismatch or no
            // result, only ARTIST and ARTISTS are written from Bandcamp, with no sort name or id.
            if(musicBrainzArtist!=null && musicBrainzArtist.getName().equals(bandcampArtist))
            {
                if (doUpdate(song, SongFieldName.ARTIST))
                {
                    song.setField(SongFieldKey.ARTIST, musicBrainzArtist.getName());
                }
                if (doUpdate(song, SongFieldName.ARTIST_SORT))
                {
                    String sortArtist = ArtistCreditHelper.getSortArtistNameFromArtist(musicBrainzArtist);
                    song.setField(SongFieldKey.ARTIST_SORT, sortArtist);
                }
                if (doUpdate(song, SongFieldName.MUSICBRAINZ_ARTIST_ID))
                {
                    song.setField(SongFieldKey.MUSICBRAINZ_ARTIST_ID, musicBrainzArtist.getId());
                }

                if (doUpdate(song, SongFieldName.ARTISTS))
                {
                    song.setField(SongFieldKey.ARTISTS, musicBrainzArtist.getName());
                }
                if (doUpdate(song, SongFieldName.ARTISTS_SORT))
                {
                    String sortArtist = ArtistCreditHelper.getSortArtistNameFromArtist(musicBrainzArtist);
                    song.setField(SongFieldKey.ARTISTS_SORT, sortArtist);
                }
            }
            else
            {
                if (doUpdate(song, SongFieldName.ARTIST))
                {
                    song.setField(SongFieldKey.ARTIST, bandcampArtist);
                }

                if (doUpdate(song, SongFieldName.ARTISTS)&& album.getArtist()!=null)
                {
                    song.setField(SongFieldKey.ARTISTS, bandcampArtist);
                }
            }
        }
    }

    /**
     * If disc no is not set then set it
     *
     * @param song
     */
    protected void updateDiscNo(Song song)
    {
        // Bandcamp supplies no disc number, so DISC_NO is filled only when it is empty, as disc 1
        // formatted by TrackFormatter. An existing value is never replaced, even when doUpdate
        // would allow it.
        if (song.getFieldValueOrEmptyString(SongFieldKey.DISC_NO).length() == 0)
        {
            if (doUpdate(song, SongFieldName.DISC_NO))
            {
                //Format value if is Id3 or non Id3
                song.setField(SongFieldKey.DISC_NO, TrackFormatter.getInstanceOf().formatValue("1").intern());
            }
        }
    }

    /**
     * If disc total is not set then set it
     *
     * @param song
     */
    protected void updateDiscTotal(Song song)
    {
        // DISC_TOTAL also defaults to 1 only when empty. MP4 files get plain "1", while others get
        // the sorting formatter's rendering of "1".
        if (song.getFieldValueOrEmptyString(SongFieldKey.DISC_TOTAL).length() == 0)
        {
            if (doUpdate(song, SongFieldName.DISC_TOTAL))
            {
                //Format value if is Id3 or non Id3
                if (AudioFormat.getAudioFormatForFilename(song.getFilename()).isMp4Encoder())
                {
                    song.setField(SongFieldKey.DISC_TOTAL, "1");
                }
                else
                {
                    song.setField(SongFieldKey.DISC_TOTAL, TrackFormatter.getInstanceForSorting().formatValue("1").intern());
                }
            }
        }
    }


    /**
     * Update track number using bandcamp
     *
     * @param song      contains fields that may need updating
     * @param track     trackInfo extract from bandcamp
     */
    protected void updateTrackNo(Song song, Track track)
    {
        // MP4 files store the bare number, and other formats store TrackFormatter's rendering. For
        // example, track 3 is written as "3" for MP4.
        boolean isMp4 = AudioFormat.getAudioFormatForFilename(song.getFilename()).isMp4Encoder();

        if (doUpdate(song, SongFieldName.TRACK))
        {
            if (track.getTrackNum() != null)
            {
                if(isMp4)
                {
                    song.setField(SongFieldKey.TRACK, String.valueOf(track.getTrackNum()));
                }
                //Need to be in correct format
                else
                {
                    song.setField(SongFieldKey.TRACK, TrackFormatter.getInstanceOf().formatValue(String.valueOf(track.getTrackNum())));
                }
            }
        }
    }

    /**
     * Update track total using bandcamp
     *
     * @param song      contains fields that may need updating
     * @param album     contains tracks
     */
    protected void updateTrackTotal(Song song, Album album)
    {
        // The total is the size of the album's track list rather than a Bandcamp field. For
        // example, 12 entries give "12" for MP4, and an empty list gives 0.
        boolean isMp4 = AudioFormat.getAudioFormatForFilename(song.getFilename()).isMp4Encoder();
        if (doUpdate(song, SongFieldName.TRACK_TOTAL))
        {
            if (isMp4)
            {
                String trackTotal = String.valueOf(album.getTrackList().size());
                song.setField(SongFieldKey.TRACK_TOTAL,trackTotal );
            }
            else
            {
                String trackTotal = TrackFormatter.getInstanceForSorting().formatValue(String.valueOf(album.getTrackList().size()));
                song.setField(SongFieldKey.TRACK_TOTAL,trackTotal);
            }
        }
    }

    /**
     * Update single disc track number using bandcamp
     *
     * @param song      contains fields that may need updating
     * @param track     trackInfo extract from bandcamp
     */
    protected void updateSingleDiscTrackNo(Song song, Track track)
    {
        // Written from the same track number and with the same MP4 rule as TRACK.
        boolean isMp4 = AudioFormat.getAudioFormatForFilename(song.getFilename()).isMp4Encoder();

        if (doUpdate(song, SongFieldName.SINGLE_DISC_TRACK_NO) )
        {
            if (track.getTrackNum() != null)
            {
                if (isMp4)
                {
                    song.setField(SongFieldKey.SINGLE_DISC_TRACK_NO, String.valueOf(track.getTrackNum()));
                }
                //Need to be in correct format
                else
                {
                    song.setField(SongFieldKey.SINGLE_DISC_TRACK_NO, TrackFormatter.getInstanceOf().formatValue(String.valueOf(track.getTrackNum())));
                }
            }
        }
    }

    /**
     * Use Bandcamp track to update song
     *
     * @param songGroup
     * @param song
     * @param track
     * @param frontCover
     */
    public void updateSongFromBandcamp(SongGroup songGroup, Song song, Track track, Artist artist, Album album, CoverImage frontCover, com.bravaza.musicschema.Artist musicBrainzArtist)
    {
        // The album must be the one that contains track, because album-level fields and the track
        // total come from it. frontCover and musicBrainzArtist are computed once per album by
        // updateSongsFromBandcamp.
        updateArtistOfficialUrl(song, artist);
        updateArtistBandcampUrl(song, artist);
        updateSongAlbumFieldsFromBandcamp(song, album, musicBrainzArtist);
        updateCoverArt(song, album, frontCover);
        updateSongTitle(song, track);
        updateArtist(song, track,album, musicBrainzArtist);
        updateDiscNo(song);
        updateDiscTotal(song);
        updateTrackNo(song, track);
        updateTrackTotal(song, album);
        updateSingleDiscTrackNo(song,track);
    }


    /**
     *
     * @param album
     * @return artwork for this album ( may be null)
     */
    public CoverImage getArtwork(Album album) {
        // Returns null straight away once the task is stopped, skipping the network fetch.
        if (SongKong.isStopTask()) {
            return null;
        }

        CoverImage coverImage = null;
        String url ="";
        try
        {
            // Fetches the raw bytes for the album's image; both the bytes and a decoded image are
            // handed to ImageCache.
            byte[] imageData = RemoteArtworkLookup.getDirectImage(album.getImage(), album.getTitle());
            if (imageData != null)
            {
                BufferedImage buffered = ArtworkHelper.createBufferedImageFromRawData(imageData, url);
                // Bytes that cannot be decoded give null. Any exception is printed and swallowed,
                // so callers must accept a null cover.
                if (buffered != null)
                {
                    coverImage = ImageCache.createNewCoverImageFromData(buffered, imageData);
                }
            }
        }
        catch (Exception e)
        {
            //Looks like its not a valid image or different problem
            e.printStackTrace();
        }
        return  coverImage;
    }

}
