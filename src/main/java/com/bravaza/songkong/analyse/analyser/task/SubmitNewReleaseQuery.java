/*
 * Builds a MusicBrainz add-release seed page from the tagged songs of one album and writes it to
 * an HTML file in the report folder. addNewRelease is the entry point. It first decides whether
 * the album is classical from a majority of per-song votes and stores that in a field, which
 * addTrack later reads. It then appends album artist credits, release fields, a release-group id,
 * label, linked URLs and the track list to one StringBuilder, between the seeder's start and end
 * markers. Artist, label and release-group lookups query MusicBrainz through the per-thread REST
 * query instance, and artist results are cached per instance in artistSearchCache. Tracks can be
 * linked to existing recordings through one batched AcoustID lookup.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.jthinksearch.client.schema.MusicBrainzNameParser;
import com.bravaza.mb.addrelease.MBWSAddReleaseParams;
import com.bravaza.mb.lookup.MBWSParams;
import com.bravaza.musicschema.Recording;
import com.bravaza.songkong.analyse.acoustid.AcoustId;
import com.bravaza.songkong.analyse.acoustid.AcoustIdMusicBrainz;
import com.bravaza.songkong.analyse.analyser.MusicBrainzSeederOptions;
import com.bravaza.songkong.analyse.classical.ClassicalComposerMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalConductorMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalGenreMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalLabelMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalPersonMatcher;
import com.bravaza.songkong.analyse.classical.ClassicalTitleMatcher;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.analyse.general.ISOLanguages;
import com.bravaza.songkong.analyse.multiselectoption.DiscogsGenreType;
import com.bravaza.songkong.analyse.musicbrainz.Country;
import com.bravaza.songkong.analyse.musicbrainz.scoring.MusicBrainzScorer;
import com.bravaza.songkong.match.ReleaseScoreWeighting;
import com.bravaza.songkong.musicbrainzhelper.MusicBrainzPostQuerys;
import com.bravaza.songkong.musicbrainzhelper.MusicBrainzRESTQuery;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songkong.util.SongKongThreadFactory;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.apache.http.client.methods.HttpPost;
import org.jaudiotagger.tag.reference.ISOScript;
import org.musicbrainz.mmd2.Artist;
import org.musicbrainz.mmd2.ArtistList;
import org.musicbrainz.mmd2.LabelList;
import org.musicbrainz.mmd2.NameCredit;
import org.musicbrainz.mmd2.ReleaseGroupList;

/**
 * The url and httpMethod fields set in the constructor come from MusicBrainzPostQuerys; this class
 * only builds the seed page, and none of its methods shown here sends the POST.
 */
public class SubmitNewReleaseQuery extends MusicBrainzPostQuerys
{
    /**
     * Keyed by the trimmed, lower-cased artist name. A null result is stored as well, so a name
     * that found no artist is not searched again by this instance.
     */
    private final Map<String, Artist> artistSearchCache = new HashMap<>();

    /**
     * Appended to the submissions server URL in getBaseQueryUrl; it is the form target written at
     * the start of the seed.
     */
    private static final String MB_SERVICE_POST_TAG      = "/release/add?skip_confirmation=1";
    /**
     * Set by addNewRelease before the track list is built; addTrack passes it to
     * addTrackAndRecordingArtistCredits to choose between the classical and plain track artist
     * rules.
     */
    private boolean isClassicalRelease = false;


    public SubmitNewReleaseQuery()
    {
        // The parameter set passed to the superclass is limited to ID and ENTITY.
        super(EnumSet.of(MBWSParams.ID, MBWSParams.ENTITY));
        try
        {
            // The same URL is used for the POST method and, through getBaseQueryUrl, as the start
            // of the seed page.
            url = new URL(getBaseQueryUrl());
            httpMethod = new HttpPost(url.toExternalForm());
        }
        catch (MalformedURLException e)
        {
            throw new RuntimeException("Malformed URL when trying to submit trackquery from " + url.toString() );
        }
    }

    /**
     * Get Base Query URL
     *
     * @return
     */
    public String getBaseQueryUrl()
    {
        // Plain concatenation: the server URL comes first and then the release add path with its
        // query parameter.
        return getSubmissionsServerUrl() + MB_SERVICE_POST_TAG;
    }

    /**
     * Check if the song is classical
     *
     * @param song
     * @return
     */
    private boolean isClassicalSong(Song song)
    {
        // score counts the signals that looked classical, and scoreCheck counts the signals that
        // were tested; their ratio decides the result at the end.
        int score = 0;
        int scoreCheck = 0;

        // An explicit flag of "1" settles the question before any matcher runs.
        if(song.getFieldValueOrEmptyString(SongFieldKey.IS_CLASSICAL).equals("1"))
        {
            return true;
        }

        else
        {
            String title = song.getFieldValueOrEmptyString(SongFieldKey.TITLE);
            // Placeholder titles for untitled or silent tracks are not classical whatever the
            // other tags say.
            if (title.equals("[untitled]") || title.equals("[silence]"))
            {
                return false;
            }

            // Both counters rise only on a match, so a title that does not look classical neither
            // helps nor hurts the vote.
            if (ClassicalTitleMatcher.isMatch(title))
            {
                scoreCheck++;
                score++;
            }
            // The label counts as a test only when one is tagged, so songs without a label are
            // judged on fewer signals.
            String label = song.getFieldValueOrEmptyString(SongFieldKey.RECORD_LABEL);
            if (!label.isEmpty())
            {
                scoreCheck++;
                if (ClassicalLabelMatcher.isNameMatch(label))
                {
                    score++;
                }
            }

            String trackArtist = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST);
            // The artist is always tested, even when empty, and the three matchers below are tried
            // in turn, so the artist adds at most one point.
            scoreCheck++;
            if (ClassicalPersonMatcher.isNameMatch(trackArtist))
            {
                score++;
            }
            else
            {
                if (ClassicalComposerMatcher.isNameMatch(trackArtist))
                {
                    score++;
                }
                else
                {
                    if (ClassicalConductorMatcher.isNameMatch(trackArtist))
                    {
                        score++;
                    }
                }
            }

            // Any single genre recognised as classical, first by the Discogs genre list and then
            // by the genre matcher, returns true at once and overrides the score.
            List<String> genres = song.getFieldValues(SongFieldKey.GENRE);

            for(String genre:genres)
            {
                if(DiscogsGenreType.isClassical(genre))
                {
                    return true;
                }
            }


            for(String genre:genres)
            {
                if(ClassicalGenreMatcher.isMatch(genre))
                {
                    return true;
                }
            }

        }
        // At least half the tested signals must match. Example: no title match, a label that does
        // not match and an artist that matches as a composer gives 1 of 2, so true; with no label
        // and a non-matching artist it is 0 of 1, so false.
        return score * 2 >= scoreCheck;
    }

    /**
     * Check if its a classical release
     * <p>
     * We use scoring scheme to weed out dodgy classical tags
     *
     * @param songs
     * @return
     */
    private boolean isClassicalRelease(List<Song> songs)
    {
        // Each song gets one vote, so a strict majority is needed: 5 classical songs out of 10 is
        // a tie and gives false, and an empty list also gives false.
        int isClassical = 0;
        int isNotClassical = 0;


        for (Song next : songs)
        {
            if (isClassicalSong(next))
            {
                isClassical++;
            }
            else
            {
                isNotClassical++;
            }
        }
        return isClassical > isNotClassical;
    }

    /**
     * Output list of album artist credits being added to seed template
     * <p>
     * Adds Artist name credits in addition to just artist credits
     *
     * @param albumArtists
     * @param sb
     */
    protected void addAlbumArtistCreditsToSeed(List<NameCredit> albumArtists, StringBuilder sb)
    {
        //Album Artists
        for (int i = 0; i < albumArtists.size(); i++)
        {
            // The loop index becomes the artist credit position in the seed, so the credit order
            // here is the order shown in the form.
            NameCredit next = albumArtists.get(i);

            //Name Credit
            if ((next.getName() != null) && (!next.getName().isEmpty()))
            {
                // A non-empty credited name is preferred; otherwise the artist's own name is
                // written in the name slot.
                MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.ARTIST_CREDIT_NAMES, i, MBWSAddReleaseParams.NAME, next.getName());
            }
            //Artist Credit without A different name credit, treat artist as name credit
            else
            {
                MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.ARTIST_CREDIT_NAMES, i, MBWSAddReleaseParams.NAME, next.getArtist().getName());
            }

            //A musicbrainz artistid can be used either as a name credit or an artist credit
            if (next.getArtist().getId() != null)
            {
                // The id is written only for artists found by a MusicBrainz search; credits built
                // from a bare name carry no id, so only the name is seeded.
                MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.ARTIST_CREDIT_NAMES, i, MBWSAddReleaseParams.ARTISTS_ID, next.getArtist().getId());
            }
            // A null join phrase is skipped, but an empty one is still written.
            if (next.getJoinphrase() != null)
            {
                MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.ARTIST_CREDIT_NAMES, i, MBWSAddReleaseParams.JOIN_PHRASE, next.getJoinphrase());
            }
        }
    }

    /**
     * Joins each credit's displayed name with its join phrase into one string. Example: "Bach"
     * with "; " followed by "Glenn Gould" with "" gives "Bach; Glenn Gould". The result is used to
     * search for a release group and to tell whether a track's artists differ from the album's.
     */
    private String convertNameCreditsToString(List<NameCredit> albumArtists)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < albumArtists.size(); i++)
        {
            NameCredit next = albumArtists.get(i);

            //Name Credit
            if ((next.getName() != null) && (!next.getName().isEmpty()))
            {
                sb.append(next.getName());
            }
            //Artist  without A different name credit, treat artist as name credit
            else
            {
                sb.append(next.getArtist().getName());
            }

            if (next.getJoinphrase() != null)
            {
                sb.append(next.getJoinphrase());
            }
        }
        return sb.toString();
    }

    /**
     * Add Album Artist Credits
     *
     * @param songs
     * @param sb
     */
    protected CreditsAndComposers addAlbumArtists(List<Song> songs, StringBuilder sb, boolean isClassical)
    {
        // The credits are worked out first and returned so that addNewRelease can reuse them for
        // the release-group search and the per-track comparison.
        CreditsAndComposers candc = addAlbumArtistCredits(isClassical, songs);

        List<NameCredit> albumArtists = candc.getCredits();
        addAlbumArtistCreditsToSeed(albumArtists, sb);
        return candc;
    }

    /**
     * Returns the written seed page, or null if creating it fails.
     */
    public File addNewRelease(List<Song> songs)
    {
        StringBuilder sb = new StringBuilder();
        // The start marker must come before every option, and setEnd below must come after the
        // last one, so every step between them appends to the same builder in order.
        MusicBrainzSeederOptions.setStart(sb, getBaseQueryUrl());

        // Must be set before addTrackList, because addTrack reads the field instead of taking the
        // flag as a parameter.
        isClassicalRelease = isClassicalRelease(songs);

        if (isClassicalRelease)
        {
            //Create the artist credits for the album and track artists
            CreditsAndComposers candc = addAlbumArtists(songs, sb, true);

            //Add Release Info
            addReleaseInfo(songs, sb, candc);
            // The album artist string is used as the artist term in the release-group search.
            String albumArtist = convertNameCreditsToString(candc.getCredits());

            //Add Release Group Info
            addReleaseGroupInfo(albumArtist, songs, sb);

            //Add labels if we have
            addLabels(songs, sb);

            //Add linked release site if we have it
            addLinkedReleaseUrl(songs, sb);

            //Add Tracks
            addTrackList(candc, songs, sb);
        }
        else
        {
            //Create the artist credits for the album and track artists
            CreditsAndComposers candc = addAlbumArtists(songs, sb, false);

            //Add Release Info
            addReleaseInfo(songs, sb, candc);
            String albumArtist = convertNameCreditsToString(candc.getCredits());

            //Add Release Group Info
            addReleaseGroupInfo(albumArtist, songs, sb);

            //Add labels if we have
            addLabels(songs, sb);

            //Add linked release site if we have it
            addLinkedReleaseUrl(songs, sb);

            //Add Tracks
            addTrackList(candc, songs, sb);
        }

        // Closes the seed after all options so that createHtmlPage writes a complete page.
        MusicBrainzSeederOptions.setEnd(sb);
        return createHtmlPage(sb);
    }

    /**
     * Attempt to match the duration of the track against one of those from list of AcoustId's
     *
     * @param song
     * @param recordings
     * @return
     */
    public String findBestMatchingAcoustidRecording(Song song, List<Recording> recordings)
    {

        //Collect any acoustid we have for this track
        ListIterator<Recording> li = recordings.listIterator();
        while (li.hasNext())
        {
            Recording r = li.next();

            //Title must exist and match
            if (r.getTitle() == null || !r.getTitle().equalsIgnoreCase(song.getFieldValueOrEmptyString(SongFieldKey.TITLE)))
            {
                continue;
            }

            //If duration matches nearly exactly then prefer it over others
            int score = MusicBrainzScorer.getInstance().calculateRecordingDuration(song, r, null);
            // The duration score must be within 19 points of the full duration score from
            // ReleaseScoreWeighting; if that full score were 100, a score of 81 would pass and 80
            // would not.
            if (score >= ReleaseScoreWeighting.getTrackDurationScore() - 19)
            {
                li.remove();
                return r.getId();

            }
        }
        return null;
    }

    /**
     * Track Title
     */
    private void setTrackTitle(StringBuilder sb, Song song, int discNo, int trackNo)
    {
        // Disc and track numbers are 1-based in the tags and 0-based in the seed, so disc 1, track
        // 3 is written as medium 0, track 2.
        MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.MEDIUMS, discNo - 1, MBWSAddReleaseParams.MEDIUM_TRACK, trackNo - 1, MBWSAddReleaseParams.MEDIUM_TRACK_NAME, song.getFieldValueOrEmptyString(SongFieldKey.TITLE));
    }

    /**
     * Duration
     */
    private void setDuration(StringBuilder sb, Song song, int discNo, int trackNo)
    {
        int duration = -1;
        try
        {
            // The tagged duration is in whole seconds and the seed takes milliseconds, so "245"
            // becomes 245000.
            duration = Integer.parseInt(song.getDuration()) * 1000;
        }
        catch (NumberFormatException nfe)
        {

        }

        // A non-numeric duration leaves -1, and a zero duration also fails this test, so in both
        // cases no length is written.
        if (duration > 0)
        {
            MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.MEDIUMS, discNo - 1, MBWSAddReleaseParams.MEDIUM_TRACK, trackNo - 1, MBWSAddReleaseParams.MEDIUM_TRACK_LENGTH, String.valueOf(duration));
        }
    }

    /**
     * Recording
     */
    private void setRecording(StringBuilder sb, Song song, int discNo, int trackNo, String recordingId)
    {
        // With no recording id the track is seeded without a link to an existing recording.
        if (recordingId != null)
        {
            MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.MEDIUMS, discNo - 1, MBWSAddReleaseParams.MEDIUM_TRACK, trackNo - 1, MBWSAddReleaseParams.RECORDING, recordingId);
        }
    }

    /**
     * Add the track to the seed
     *
     * @param albumArtistCredits
     * @param song
     * @param sb
     */
    public void addTrack(CreditsAndComposers albumArtistCredits, Song song, StringBuilder sb, int discNo, int trackNo, String recordingId)
    {
        //Title
        setTrackTitle(sb, song, discNo, trackNo);

        //Duration
        setDuration(sb, song, discNo, trackNo);

        //Recording
        setRecording(sb, song, discNo, trackNo, recordingId);

        //Decide if the track artist is different to album artist
        String albumArtistAsString = convertNameCreditsToString(albumArtistCredits.getCredits());
        // Track credits are rebuilt for every track, which can run artist searches; repeated names
        // are answered from artistSearchCache.
        TrackAndRecordingNameCredits tarc = addTrackAndRecordingArtistCredits(isClassicalRelease, song);
        String trackArtistsAsString = convertNameCreditsToString(tarc.getTrackCredits());

        // The credits are compared as display strings, so a track whose artists render exactly
        // like the album artist, such as "Bach; Glenn Gould" on both, gets no track artist in the
        // seed.
        if (!albumArtistAsString.equals(trackArtistsAsString))
        {
            addTrackArtistToSeed(sb, discNo, trackNo, tarc.getTrackCredits());
        }
    }

    /**
     * Add Track List
     *
     * @param songs
     * @param sb
     */
    public void addTrackList(CreditsAndComposers albumArtistCredits, List<Song> songs, StringBuilder sb)
    {
        // discNo holds the medium currently being filled, and isFirstTrack makes the first song
        // set it and its format even when that song is on disc 1.
        int discNo = 1;
        boolean isFirstTrack = true;

        //Collect all acoustids
        List<String> acoustIds = new ArrayList<>();
        // Songs without an AcoustID are left out, and the LinkedHashSet below drops repeats while
        // keeping order, so a single batched lookup covers the whole album.
        for (Song song : songs)
        {
            String acoustId = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
            if (!Strings.isNullOrEmpty(acoustId))
            {
                acoustIds.add(acoustId);
            }
        }

        //Perform lookup
        Map<String, Result> acoustIdRecordingIdMap = AcoustId.lookupRecordingsForAcoustIds(new LinkedHashSet<>(acoustIds));

        //Add Tracks
        for (int i = 0; i < songs.size(); i++)
        {
            Song song = songs.get(i);

            String acoustId = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
            String nextDiscNo = song.getFieldValueOrEmptyString(SongFieldKey.DISC_NO);
            String trackNo = song.getFieldValueOrEmptyString(SongFieldKey.TRACK);

            // A missing or non-numeric disc number counts as disc 1, and a missing or non-numeric
            // track number leaves track at 0.
            int disc = 1;
            int track = 0;
            if (!nextDiscNo.isEmpty())
            {
                try
                {
                    disc = Integer.parseInt(nextDiscNo);
                }
                catch (NumberFormatException nfe)
                {

                }
            }
            // A new medium starts at the first song and whenever the disc number changes to one
            // above 1. Example: discs 1, 1, 2, 2 write a format for medium 0 at the first song and
            // for medium 1 at the third.
            if (isFirstTrack || (disc > 1 && disc != discNo))
            {
                discNo = disc;
                // Media formats are lower-cased with a fixed locale so the result does not depend
                // on the user's locale; an empty media tag writes no format.
                String mediaFormat = song.getFieldValueOrEmptyString(SongFieldKey.MEDIA).toLowerCase(Locale.UK);
                if (!mediaFormat.isEmpty())
                {
                    MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.MEDIUMS, discNo - 1, MBWSAddReleaseParams.MEDIUM_FORMAT, mediaFormat);
                }
            }

            if (!trackNo.isEmpty())
            {
                try
                {
                    track = Integer.parseInt(trackNo);
                }
                catch (NumberFormatException nfe)
                {
                    // A bad track number is reported on standard output, and the song is still
                    // added with track 0.
                    System.out.println("Error:" + song.getFilename());
                    nfe.printStackTrace();
                }
            }

            //Add Track if
            //We don't have an acoustid
            //Or We couldn't find track in the acoust recordings match
            acoustId = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_ID);
            Map<String, String> recordingIdMap = new HashMap<>();
            // Songs whose AcoustID had no result from the batched lookup take the else branch and
            // are added without a recording.
            Result results = acoustIdRecordingIdMap.get(acoustId);
            if (results != null)
            {
                // AcoustID recordings are converted to the MusicBrainz recording type so that the
                // MusicBrainz duration scorer can compare them with the song.
                List<com.bravaza.acoustid.acoustidschema.Recording> recordings = results.getRecordings().getRecording();
                List<Recording> rec = new ArrayList<>();
                for (com.bravaza.acoustid.acoustidschema.Recording recording : recordings)
                {
                    Recording mbrecording = AcoustIdMusicBrainz.convertAcoustIdTrackToMusicBrainzTrack(recording);
                    rec.add(mbrecording);
                }
                // Only a non-empty AcoustID with at least one recording goes through duration
                // matching; findBestMatchingAcoustidRecording may still return null, and then the
                // track is added without a recording.
                if (!acoustId.isEmpty() && rec.size() > 0)
                {
                    String recordingId = findBestMatchingAcoustidRecording(song, rec);
                    addTrack(albumArtistCredits, song, sb, discNo, track, recordingId);
                }
                //We have an acoustid but couldn't find matching recording in AcoustID result set so still add result
                else
                {
                    addTrack(albumArtistCredits, song, sb, discNo, track, null);
                }
            }
            //We don't have an acoustid so add anyway
            else
            {
                addTrack(albumArtistCredits, song, sb, discNo, track, null);
            }
            // Cleared after the first song so that later media are started only by disc changes.
            isFirstTrack = false;
        }
    }

    /**
     * Search for an artist that exactly matches the requested string.
     * <p>
     * Results are cached
     *
     * @param matchArtist
     * @return
     */
    private Artist searchForExactArtist(String matchArtist)
    {
        //Cache
        String cacheKey = matchArtist.trim().toLowerCase(Locale.ROOT);
        if(artistSearchCache.containsKey(cacheKey))
        {
            return artistSearchCache.get(cacheKey);
        }

        Artist matchingArtist = null;

        //If only 1 artist found use it, otherwise look for an exact name match
        ArtistList al = MusicBrainzRESTQuery.getInstance(SongKongThreadFactory.getCurrentThreadNo()).findArtist(matchArtist);


        // With several results only an exact, case-insensitive name match is accepted, and null is
        // cached if none matches.
        if (al.getArtist().size() > 1)
        {
            //Loop trying to find exact match
            for (Artist artist : al.getArtist())
            {
                if (artist.getName().equalsIgnoreCase(matchArtist))
                {
                    matchingArtist = artist;
                    break;
                }
            }

            artistSearchCache.put(cacheKey, matchingArtist);
            return matchingArtist;
        }
        else if (al.getArtist().size() == 1)
        {
            // A single result is accepted even if its name differs from the searched text, so
            // searching "Gould" with one result named "Glenn Gould" returns that artist.
            matchingArtist = al.getArtist().get(0);
        }
        artistSearchCache.put(cacheKey, matchingArtist);
        return matchingArtist;
    }

    /**
     * Split artists
     * <p>
     * Separate artists if they appear separated by &amp;, -, comma or semicolon. This is best effort.
     *
     * @param albumArtist
     * @return Map of Artists with Joinphrase
     */
    private Map<String, String> splitArtistName(String albumArtist)
    {
        // A LinkedHashMap keeps the split order. Every part but the last gets ", " as its join
        // phrase and the last gets "", so "A & B; C" gives A→", ", B→", ", C→"". Repeated parts
        // share one key and the later phrase wins, so "A & A" gives a single entry A→"".
        Map<String, String> namePhrase = new LinkedHashMap<>();

        // The separators are the characters ampersand, hyphen, comma and semicolon; each of them
        // splits the name, and the parts are trimmed below.
        String[] multipleArtists = albumArtist.split("[&\\-,;]");

        for(int i=0;i<multipleArtists.length-1;i++)
        {
            namePhrase.put(multipleArtists[i].trim(),", ");
        }
        namePhrase.put(multipleArtists[multipleArtists.length-1].trim(),"");
        return namePhrase;
    }

    /**
     * Convert artist names into NameCredits, useful for classical where we have multiple artists in the artist block
     *
     * @param artistList
     * @return
     */
    private List<NameCredit> convertArtistNamesIntoNameCredits(List<String> composerList, List<String> artistList)
    {
        // Composers come first as last-name credits separated by ", ", and the last composer ends
        // with "; ". Other artists follow, separated by ", ", and the final credit gets an empty
        // join phrase. Example: composer "Johann Sebastian Bach" and artists "Glenn Gould" twice
        // give "Bach; Glenn Gould".
        List<NameCredit> artistCredits = new ArrayList<>();

        if (composerList.size() > 0)
        {

            //No need for duplicate composers
            LinkedHashSet<String> composersWithoutDuplicates = new LinkedHashSet<>();
            // Copying into a LinkedHashSet removes repeated composer names but keeps their
            // first-seen order.
            composersWithoutDuplicates.addAll(composerList);

            for (String next : composersWithoutDuplicates)
            {
                NameCredit nc = addLastNameOnlyNameCredit(next);
                artistCredits.add(nc);
            }

            for (int i = 0; i < artistCredits.size() - 1; i++)
            {
                artistCredits.get(i).setJoinphrase(", ");
            }

            // Switches the separator after the composer block to "; ", which the artist credits
            // then follow.
            artistCredits.get(artistCredits.size() - 1).setJoinphrase("; ");
        }


        //Remove any duplicates artists from list
        LinkedHashSet<String> artistsWithoutDuplicates = new LinkedHashSet<>();
        // Repeated artist names are also dropped here, in first-seen order.
        artistsWithoutDuplicates.addAll(artistList);

        for (String next : artistsWithoutDuplicates)
        {

            NameCredit nc = addNameCredit(next);
            nc.setJoinphrase(", ");
            artistCredits.add(nc);

        }

        // Overrides the ", " given to the last credit so the joined credit does not end with a
        // separator.
        artistCredits.get(artistCredits.size() - 1).setJoinphrase("");
        return artistCredits;
    }

    /**
     * Returns a credit for the MusicBrainz artist found by name, with its id, or else a credit for
     * a new artist that has only the given name. The ", " join phrase is a default that callers
     * overwrite.
     */
    private NameCredit addNameCredit(String artistName)
    {
        NameCredit nc = new NameCredit();
        Artist artist;


        //Attempt to get artistid
        artist = searchForExactArtist(artistName);
        if (artist != null)
        {
            nc.setArtist(artist);
            nc.setJoinphrase(", ");
        }
        //We had not found any artist at all so we just add create a NC with just the name filled in
        else
        {
            artist = new Artist();
            artist.setName(artistName);
            nc.setArtist(artist);
            nc.setJoinphrase(", ");
        }
        return nc;
    }

    /**
     * Like addNameCredit, but the credited name is the text after the last space, so "Johann
     * Sebastian Bach" is shown as "Bach" while the artist keeps its full name and any id. A name
     * without a space leaves the credited name unset, and addAlbumArtistCreditsToSeed then falls
     * back to the artist name.
     */
    private NameCredit addLastNameOnlyNameCredit(String artistName)
    {
        NameCredit nc = new NameCredit();
        Artist artist;

        //Attempt to get artistid
        artist = searchForExactArtist(artistName);
        if (artist != null)
        {
            nc.setArtist(artist);
            nc.setJoinphrase(", ");

            //Display only lastname
            if(artist.getName().contains(" "))
            {
                // The last name is taken from the name MusicBrainz returned, not from the tag
                // value that was searched.
                nc.setName(artist.getName().substring(artist.getName().lastIndexOf(" ") + 1));
            }
        }
        //We had not found any artist at all so we just add create a NC with just the name filled in
        else
        {
            artist = new Artist();
            artist.setName(artistName);

            //Display only lastname
            if(artist.getName().contains(" "))
            {
                nc.setName(artist.getName().substring(artist.getName().lastIndexOf(" ") + 1));
            }

            nc.setArtist(artist);
            nc.setJoinphrase(", ");
        }
        return nc;
    }

    /**
     * Album artist area
     * <p>
     * If we have separate album artist tags we still need to display them differently to Actual album artist so we just link to existing ones even if its not uniquely matched.
     *
     * @param songs
     * @return
     */
    public CreditsAndComposers addAlbumArtistCredits(boolean isClassical, List<Song> songs)
    {
        // Album artists come from the first song only, in this order of preference: the
        // multi-valued ALBUM_ARTISTS field, then the single ALBUM_ARTIST string, and otherwise a
        // "Various Artists" credit. Composer tags are gathered from every song and used to
        // separate composers from performers in classical mode.
        CreditsAndComposers candc = new CreditsAndComposers();

        //For this version we just base on the first track in album
        Song song = songs.get(0);
        List<String> albumArtistList = song.getFieldValues(SongFieldKey.ALBUM_ARTISTS);
        String albumArtist = song.getFieldValueOrEmptyString(SongFieldKey.ALBUM_ARTIST);

        //Collect tagged composers from all songs, to avoid us having to regexp match all artists later
        Set<String> composers = new HashSet<>();
        for(Song next:songs)
        {
            // A HashSet merges composers tagged on several songs, but loses their order.
            composers.addAll(next.getFieldValues(SongFieldKey.COMPOSER));
        }

        if (albumArtistList.size() > 0)
        {
            if (isClassical)
            {
                List<String> composerList = new ArrayList<>();
                List<String> albumArtistWithoutComposerList = new ArrayList<>();

                for (String next : albumArtistList)
                {
                    boolean isClassicalComposer = ClassicalComposerMatcher.isNameMatch(next);
                    // In classical mode a value counts as a composer if the composer matcher
                    // accepts it or any song has it as a tagged composer.
                    if ((isClassicalComposer) || (composers.contains(next)))
                    {
                        composerList.add(next);
                    }
                    else
                    {
                        albumArtistWithoutComposerList.add(next);
                    }
                }

                //If we couldnt get at least on composer from the artist but we have the tagged composer use that instead
                if(composerList.isEmpty() && !composers.isEmpty())
                {
                    composerList.addAll(composers);
                }

                candc.setCredits(convertArtistNamesIntoNameCredits(composerList, albumArtistWithoutComposerList));
            }
            else
            {
                candc.setCredits(convertArtistNamesIntoNameCredits(new ArrayList<>(), albumArtistList));
            }
        }
        else if (albumArtist.length() > 0)
        {
            //Album Artist
            if (albumArtist.length() > 0)
            {
                // The single string may be split into several credits; in classical mode they are
                // reduced to names here and rebuilt by convertArtistNamesIntoNameCredits, so their
                // lookups run again through the cache.
                List<NameCredit> artistCredits = createListOfArtistCredits(albumArtist);
                if (isClassical)
                {
                    List<String> composerList = new ArrayList<>();
                    List<String> albumArtistWithoutComposerList = new ArrayList<>();

                    for (NameCredit next : artistCredits)
                    {
                        boolean isClassicalComposer = ClassicalComposerMatcher.isNameMatch(next.getArtist().getName());
                        if (!isClassicalComposer)
                        {
                            albumArtistWithoutComposerList.add(next.getArtist().getName());
                        }
                        else
                        {
                            composerList.add(next.getArtist().getName());
                        }
                    }

                    //If we couldnt get at least on composer from the artist but we have the tagged composer use that instead
                    if(composerList.isEmpty() && !composers.isEmpty())
                    {
                        composerList.addAll(composers);
                    }

                    candc.setCredits(convertArtistNamesIntoNameCredits(composerList, albumArtistWithoutComposerList));
                }
                else
                {
                    // In non-classical mode the split credits are used as built, keeping their ",
                    // " and "" join phrases.
                    candc.setCredits(artistCredits);
                }
            }
        }
        else
        {
            // This credit has no artist id, so only the name is seeded.
            List<NameCredit> artists = new ArrayList<>();
            Artist artist = new Artist();
            artist.setName("Various Artists");
            NameCredit nc = new NameCredit();
            nc.setArtist(artist);
            artists.add(nc);
            candc.setCredits(artists);
        }

        return candc;
    }

    /**
     * These can be listed in a form such as
     * Name1 & Name2
     * Name1 & Name2 -- Name 3
     * Name1 -- Name2 feat. Name3 etc
     * <p>
     * Tries the whole name as a single artist first, otherwise splits it into separate Name Credits.
     *
     * @param artistName
     * @return
     */
    public List<NameCredit> createListOfArtistCredits(String artistName)
    {
        // Tries three ways in turn and stops at the first that applies: the whole string as one
        // known artist, then a split into several credits, then the whole string as a bare name.
        // Example: "Name1 & Name2" with no artist matching the whole string becomes two credits
        // joined by ", ", each linked to an artist if its part is found.
        List<NameCredit> artists = new ArrayList<>();
        Artist artist;

        //Look to see if we have just a single artist first
        artist = searchForExactArtist(artistName);
        if (artist != null)
        {
            //Create single artist and return, no point in even splitting, we have got a positive result for artist
            NameCredit nc = new NameCredit();
            nc.setArtist(artist);
            artists.add(nc);
            return artists;
        }

        //Otherwise step attempting to split the artist into multiple
        Map<String,String> multipleArtists = splitArtistName(artistName);
        // One entry means the name had no separator, or all its parts were the same, so it falls
        // through to a bare-name credit.
        if (multipleArtists.size() > 1)
        {
            for (Map.Entry<String,String> next : multipleArtists.entrySet())
            {
                String nextArtist =  next.getKey();
                String nextPhrase = next.getValue();
                artist = searchForExactArtist(nextArtist);
                if (artist != null)
                {
                    NameCredit nc = new NameCredit();
                    nc.setArtist(artist);
                    nc.setJoinphrase(nextPhrase);
                    artists.add(nc);
                }
                //No exact match on artistname (part of a multi artist field) so just use string
                else
                {
                    artist = new Artist();
                    artist.setName(nextArtist);
                    NameCredit nc = new NameCredit();
                    nc.setArtist(artist);
                    nc.setJoinphrase(nextPhrase);
                    artists.add(nc);
                }
            }
            //End here because it was multi-artist so dont need to try anything else.
            return artists;
        }

        //Just Name
        artist = new Artist();
        artist.setName(artistName);

        NameCredit nc = new NameCredit();
        nc.setArtist(artist);
        artists.add(nc);
        return artists;
    }

    public void addLabels(List<Song> songs, StringBuilder sb)
    {
        // The catalogue number is written for label 0 even when it is empty, and only the first
        // song is read.
        Song song = songs.get(0);
        MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.LABELS, 0, MBWSAddReleaseParams.LABELS_CATALOGNO, song.getFieldValueOrEmptyString(SongFieldKey.CATALOG_NO));
        String label = song.getFieldValueOrEmptyString(SongFieldKey.RECORD_LABEL);

        if (label.length() > 0)
        {
            // A label found by exact name is linked by id; otherwise only its name is seeded.
            String labelId = searchForExactLabel(label);
            if (labelId != null)
            {
                MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.LABELS, 0, MBWSAddReleaseParams.LABELS_ID, labelId);
            }
            else
            {
                MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.LABELS, 0, MBWSAddReleaseParams.NAME, label);
            }
        }
    }

    /**
     * Reads release site URLs from the first song only; each one present is written with its own
     * link type code.
     */
    public void addLinkedReleaseUrl(List<Song> songs, StringBuilder sb)
    {
        Song song = songs.get(0);
        if (song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE).length() > 0)
        {
            MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.URLS_URL_LINK_TYPE, "76");
            MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.URLS_URL, song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE));
        }
        if (song.getFieldValueOrEmptyString(SongFieldKey.URL_BANDCAMP_RELEASE_SITE).length() > 0)
        {
            MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.URLS_URL_LINK_TYPE, "85");
            MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.URLS_URL, song.getFieldValueOrEmptyString(SongFieldKey.URL_BANDCAMP_RELEASE_SITE));
        }
    }

    /**
     * Search for an label that exactly matches the requested string
     *
     * @param label
     * @return
     */
    private String searchForExactLabel(String label)
    {

        // Only the first search result is considered, and it must equal the label ignoring case;
        // otherwise the result is null even if a later result would match.
        LabelList al = MusicBrainzRESTQuery.getInstance(SongKongThreadFactory.getCurrentThreadNo()).findLabel(label);
        if (al.getLabel().size() >= 1)
        {
            if (al.getLabel().get(0).getName().equalsIgnoreCase(label))
            {
                return al.getLabel().get(0).getId();
            }
        }
        return null;
    }

    protected void addLanguage(Song song, StringBuilder sb)
    {
        // The language tag holds a language name, which ISOLanguages converts to the value the
        // seed expects.
        MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.LANGUAGE, ISOLanguages.getByName(song.getFieldValueOrEmptyString(SongFieldKey.LANGUAGE)));
    }

    protected void addScript(Song song, StringBuilder sb)
    {
        // The script tag holds a script description; when it matches no known script nothing is
        // written.
        ISOScript.Script script = ISOScript.getScriptByDescription(song.getFieldValueOrEmptyString(SongFieldKey.SCRIPT));
        if (script != null)
        {
            MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.SCRIPT, script.getCode());
        }
    }

    protected void addType(Song song, StringBuilder sb)
    {
        List<String> releaseGroupTypes = song.getFieldValues(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE);
        for (String next : releaseGroupTypes)
        {
            // Every release type value is written, each lower-cased.
            MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.TYPE, next.toLowerCase());
        }
    }

    protected void addStatus(Song song, StringBuilder sb)
    {
        // Written even when the status tag is empty, in which case the value is empty.
        MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.STATUS, song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_STATUS).toLowerCase(Locale.UK));
    }

    protected void addBarcode(Song song, StringBuilder sb)
    {
        MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.BARCODE, song.getFieldValueOrEmptyString(SongFieldKey.BARCODE).toLowerCase(Locale.UK));
    }

    /**
     * Reads a date such as "2004-07-15" by position: the year from the first four characters, the
     * month from characters 5 and 6 and the day from character 8 onward, each written only if it
     * parses as a number. "2004" gives just the year, and an 8-character value gives an empty day
     * that fails to parse and is skipped.
     */
    protected void addYear(Song song, StringBuilder sb)
    {
        String year = song.getFieldValueOrEmptyString(SongFieldKey.YEAR);
        if (year.length() >= 4)
        {
            try
            {
                Integer.parseInt(year.substring(0, 4));
                MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.EVENTS_DATE_YEAR, year.substring(0, 4));
            }
            catch (NumberFormatException nfe)
            {

            }
        }
        if (year.length() >= 7)
        {
            try
            {
                Integer.parseInt(year.substring(5, 7));
                MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.EVENTS_DATE_MONTH, year.substring(5, 7));
            }
            catch (NumberFormatException nfe)
            {

            }
        }
        if (year.length() >= 8)
        {
            try
            {
                Integer.parseInt(year.substring(8));
                MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.EVENTS_DATE_DAY, year.substring(8));
            }
            catch (NumberFormatException nfe)
            {

            }
        }
    }

    protected void addCountry(Song song, StringBuilder sb)
    {
        MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.EVENTS_COUNTRY, Country.getCodeByDescriptionOrCode(song.getFieldValueOrEmptyString(SongFieldKey.MUSICBRAINZ_RELEASE_COUNTRY)));
    }

    protected void addReleaseNote(List<Song> songs, StringBuilder sb)
    {
        // The edit note cites a Discogs URL only when the songs that have one all share the same
        // URL; no URL or several different ones give the generic note.
        HashSet<String> discogUrls = new HashSet<>();
        for (Song next : songs)
        {
            String discogsUrl = next.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
            if (!Strings.isNullOrEmpty(discogsUrl))
            {
                discogUrls.add(discogsUrl);
            }
        }
        if (discogUrls.size() == 1)
        {
            MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.EDIT_NOTE,  InfoMessage.MSG_ADD_NEW_RELEASE_EDIT_NOTE_DISCOGS.getMsg("12.10",discogUrls.iterator().next()));
        }
        else
        {
            MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.EDIT_NOTE, InfoMessage.MSG_ADD_NEW_RELEASE_EDIT_NOTE.getMsg("12.10"));
        }
    }


    /**
     * Release specific area
     *
     * @param songs
     * @return
     */
    public void addReleaseInfo(List<Song> songs, StringBuilder sb, CreditsAndComposers candc)
    {
        // If the songs disagree on the album name, the first song's album is passed through
        // getShortAlbum; if they agree, it is used unchanged.
        HashSet<String> album = new HashSet<>();

        String amendedAlbumName = songs.get(0).getFieldValueOrEmptyString(SongFieldKey.ALBUM);

        for (Song tag : songs)
        {
            album.add(tag.getFieldValueOrEmptyString(SongFieldKey.ALBUM));
        }
        if (album.size() > 1)
        {
            amendedAlbumName = MusicBrainzNameParser.getShortAlbum(songs.get(0).getFieldValueOrEmptyString(SongFieldKey.ALBUM));
        }

        MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.RELEASE_NAME, amendedAlbumName);

        //For this version we just base on the first track in album
        Song song = songs.get(0);

        //Release Fields
        addLanguage(song, sb);
        addScript(song, sb);
        addType(song, sb);
        addStatus(song, sb);
        addBarcode(song, sb);
        addYear(song, sb);
        addCountry(song, sb);

        //Edit Note
        addReleaseNote(songs, sb);
    }

    /**
     * Release GroupInfo specific area
     *
     * @param albumArtist
     * @param songs
     * @return
     */
    public String addReleaseGroupInfo(String albumArtist, List<Song> songs, StringBuilder sb)
    {
        // Searches for an existing release group by the shortened album name and the album artist
        // string, and seeds its id only when the first result's title equals the album, ignoring
        // case. An empty artist string skips the search. Any exception is logged rather than
        // thrown, so a failed lookup just leaves the release group out. The return value is null
        // on every path.
        Song song = songs.get(0);

        if (albumArtist.equals(""))
        {
            return null;
        }
        String album = MusicBrainzNameParser.getShortAlbum(song.getFieldValueOrEmptyString(SongFieldKey.ALBUM));
        try
        {
            //Find the ReleaseGroup for the specified artist and album, only the first
            // response is of any use
            ReleaseGroupList rgl = MusicBrainzRESTQuery.getInstance(SongKongThreadFactory.getCurrentThreadNo()).queryMusicBrainzForReleaseGroupByNameAndArtist(album, albumArtist);

            //There must be an exact match
            if (rgl.getReleaseGroup().size() > 0)
            {
                if (rgl.getReleaseGroup().get(0).getTitle().equalsIgnoreCase(album))
                {
                    MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.RELEASE_GROUP_ID,rgl.getReleaseGroup().get(0).getId());
                }
            }
        }
        catch (Exception je)
        {
            MainWindow.logger.log(Level.SEVERE, "Problem getting release group info when adding new release", je);
        }
        return null;
    }

    /**
     * Create Html page
     *
     * @return the file
     */
    private File createHtmlPage(StringBuilder sb)
    {
        // Writes the seed to a new temporary .html file in the report folder, encoded as UTF-8. On
        // an IOException the message is recorded in Errors and the method still returns; the
        // result is null if the file could not be created.
        File tempFile = null;
        try
        {
            tempFile = File.createTempFile("addrelease", ".html", Platform.getPlatformReportFolder());
            OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8");

            fw.write(sb.toString());
            fw.close();
        }
        catch (IOException ioe)
        {
            Errors.addError(ioe.getMessage());
        }

        return tempFile;
    }

    /**
     * The track artists
     *
     * @param song
     * @return
     */
    public TrackAndRecordingNameCredits addTrackAndRecordingArtistCredits(boolean isClassical, Song song)
    {
        // Chooses the names for one track's artist credit. In classical mode tagged composers win;
        // otherwise the ARTISTS values, or the credits split from the ARTIST string, are filtered
        // to those the composer matcher accepts, falling back to all of them when none is
        // accepted. In plain mode the ARTISTS values or the split ARTIST string are used as they
        // are. Only the track credits are set on the result.
        TrackAndRecordingNameCredits tarc = new TrackAndRecordingNameCredits();

        List<String> artistsList = song.getFieldValues(SongFieldKey.ARTISTS);
        String artistList = song.getFieldValueOrEmptyString(SongFieldKey.ARTIST);
        List<String> composerList = song.getFieldValues(SongFieldKey.COMPOSER);

        List<String> trackArtistList = new ArrayList<>();
        //Use composers if present
        if (isClassical)
        {
            if (composerList.size() > 0)
            {
                for (String next : composerList)
                {
                    trackArtistList.add(next);
                }
            }
            else
            {
                if (artistsList.size() > 0)
                {
                    for (String next : artistsList)
                    {
                        boolean isClassicalComposer = ClassicalComposerMatcher.isNameMatch(next);
                        if (isClassicalComposer)
                        {
                            trackArtistList.add(next);
                        }
                    }

                    // If no ARTISTS value looks like a composer, every value is kept so the track
                    // still gets an artist.
                    if (trackArtistList.size() == 0)
                    {
                        trackArtistList.addAll(artistsList);
                    }
                }
                else
                {
                    if (!artistList.isEmpty())
                    {
                        // The ARTIST string is split only when there is no multi-valued ARTISTS
                        // tag, and splitting may run artist searches.
                        List<NameCredit> artistCredits = createListOfArtistCredits(artistList);
                        for (NameCredit next : artistCredits)
                        {
                            boolean isClassicalComposer = ClassicalComposerMatcher.isNameMatch(next.getArtist().getName());
                            if (isClassicalComposer)
                            {
                                trackArtistList.add(next.getArtist().getName());
                            }
                        }

                        if (trackArtistList.size() == 0)
                        {
                            for (NameCredit next : artistCredits)
                            {
                                trackArtistList.add(next.getArtist().getName());
                            }
                        }
                    }
                }
            }
            tarc.setTrackCredits(convertArtistNamesIntoNameCredits(trackArtistList));
        }
        else
        {
            if (artistsList.size() > 0)
            {
                for (String next : artistsList)
                {
                    trackArtistList.add(next);
                }
            }
            else
            {
                if (!artistList.isEmpty())
                {
                    List<NameCredit> artistCredits = createListOfArtistCredits(artistList);
                    for (NameCredit next : artistCredits)
                    {
                        trackArtistList.add(next.getArtist().getName());
                    }
                }
            }
            // With no artist tags at all the name list is empty, which gives an empty credit list
            // and an empty string for the comparison in addTrack.
            tarc.setTrackCredits(convertArtistNamesIntoNameCredits(trackArtistList));
        }
        return tarc;
    }

    /**
     * Builds one credit per name, in order and keeping duplicates, with ", " between them and ""
     * after the last, so ["A", "B"] renders as "A, B"; an empty list gives an empty result.
     */
    private List<NameCredit> convertArtistNamesIntoNameCredits(List<String> artistList)
    {
        List<NameCredit> artistCredits = new ArrayList<>();

        if (artistList.size() > 0)
        {
            for (int i = 0; i < artistList.size(); i++)
            {
                String artistName = artistList.get(i);
                NameCredit nc = addNameCredit(artistName);
                nc.setJoinphrase(", ");
                artistCredits.add(nc);
            }
            artistCredits.get(artistCredits.size() - 1).setJoinphrase("");
        }
        return artistCredits;
    }

    /**
     * Writes credit i of the given track under its 0-based medium and track indices. The name slot
     * takes the artist's own name rather than a credited name, and the id and join phrase are
     * written only when present.
     */
    protected void addTrackArtistToSeed(StringBuilder sb, int discNo, int trackNo, List<NameCredit> trackArtists)
    {
        for (int i = 0; i < trackArtists.size(); i++)
        {
            NameCredit next = trackArtists.get(i);
            MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.MEDIUMS, discNo - 1, MBWSAddReleaseParams.MEDIUM_TRACK, trackNo - 1, MBWSAddReleaseParams.MEDIUM_TRACK_ARTIST_CREDIT, i, MBWSAddReleaseParams.NAME, next.getArtist().getName());
            if (next.getArtist().getId() != null)
            {
                MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.MEDIUMS, discNo - 1, MBWSAddReleaseParams.MEDIUM_TRACK, trackNo - 1, MBWSAddReleaseParams.MEDIUM_TRACK_ARTIST_CREDIT, i, MBWSAddReleaseParams.ARTISTS_ID, next.getArtist().getId());
            }
            if (next.getJoinphrase() != null)
            {
                MusicBrainzSeederOptions.setOption(sb, MBWSAddReleaseParams.MEDIUMS, discNo - 1, MBWSAddReleaseParams.MEDIUM_TRACK, trackNo - 1, MBWSAddReleaseParams.MEDIUM_TRACK_ARTIST_CREDIT, i, MBWSAddReleaseParams.JOIN_PHRASE, next.getJoinphrase());
            }
        }
    }
}
