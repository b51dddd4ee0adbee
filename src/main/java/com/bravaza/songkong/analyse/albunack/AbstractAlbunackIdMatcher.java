/*
 * Derives a disc identifier for a folder of songs from their track order and durations, then hands
 * it to a subclass to match against releases. match first puts the songs in track order, trying
 * the TRACK field, then disc-track numbers in file names, then the first number in file names. It
 * then reorders the shared songs list in place, asks the subclass's calcAlbunackId for a string,
 * and returns the lowercase hex MD5 of that string. The calcAlbunack2String, calcAlbunack3String
 * and calcAlbunack4String helpers build duration strings that subclasses can feed into that id.
 * Once the songs are ordered, isFirstSongAcoustidCheckValid checks a matched release's first track
 * against the first song, by AcoustID or by title.
 */
package com.bravaza.songkong.analyse.albunack;

import com.google.common.base.Strings;
import com.bravaza.acoustid.acoustidschema.Recording;
import com.bravaza.acoustid.acoustidschema.Result;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.acoustid.AcoustId;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.cache.AcoustIdResultCache;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.match.Scorer;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songkong.ui.progressdialog.counters.Counters;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.io.UnsupportedEncodingException;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

import org.hibernate.Session;

public abstract class AbstractAlbunackIdMatcher {
    protected SongGroup songGroup;
    /**
     * Reordered in place by calcAlbunackMediumId when a full track order is found, so code reading
     * songs.get(0) afterwards sees the lowest-numbered track.
     */
    protected List<Song> songs;
    protected CancelableTask parentTask;
    protected Session session;

    /**
     * The list reference itself is stored, not a copy, so the caller's list is the one that later
     * gets reordered.
     */
    public AbstractAlbunackIdMatcher(Session session, CancelableTask parentTask, SongGroup songGroup
            , List<Song> songs) {
        this.session = session;
        this.parentTask = parentTask;
        this.songGroup = songGroup;
        this.songs = songs;
    }

    /**
     * Prints what the filename track number patterns extract from a sample filename
     */
    public static void main(String[] args) throws Exception
    {
        // Traced on "fred01 02 03": trackNo's lazy prefix stops at the first digit run and prints
        // --01--, while discNoTrackNo skips that first run and one space and prints --02--.
        Matcher m = trackNo.matcher("fred01 02 03");
        if(m.find())
        {
            System.out.println("--"+m.group(1)+"--");
        }
        else
        {
            System.out.println("NoMatch");
        }

        m = discNoTrackNo.matcher("fred01 02 03");
        if(m.find())
        {
            System.out.println("--"+m.group(1)+"--");
        }
        else
        {
            System.out.println("NoMatch");
        }
    }

    /**
     * Group 1 is the digits after the first digit run and at least one space or hyphen, so "1-05
     * Song.mp3" gives 05; a name whose first number is not followed by a separator and another
     * number does not match.
     */
    private static Pattern discNoTrackNo = Pattern.compile("^.*?[0-9]+[ -]+?([0-9]+).*");
    /**
     * Group 1 is the first run of digits anywhere in the name, e.g. "07 Title.flac" gives 07.
     */
    private static Pattern trackNo = Pattern.compile("^.*?([0-9]+).*");

    public static final int MIN_TRACKS_REQUIRED_TO_ALLOW_ALBUNACKDISCID_CALC = 4;

    public Score match() throws NetworkRetriesExceededException {
        String albunackDiscId = calcAlbunackMediumId(songs);
        // Returns null without calling the subclass when no medium id can be computed, for example
        // when some song has no usable track number.
        if(albunackDiscId != null)
        {
            return matchToAlbunackDiscId(albunackDiscId);
        }
        return null;
    }

    public List<Score> findAllMatches(String albunackDiscId) throws NetworkRetriesExceededException {
        // The default finds nothing and ignores the id passed in.
        return new ArrayList<>();
    }

    public abstract List<Release> findMatches() throws NetworkRetriesExceededException;

    protected abstract Score matchToAlbunackDiscId(String albunackDiscId) throws NetworkRetriesExceededException;

    protected abstract String calcAlbunackId(List<Song> songs);


    /**
     * Comma separated durations of the songs that have a duration
     */
    private String calcAlbunackString(List<Song> songs)
    {
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<songs.size();i++)
        {
            String duration = songs.get(i).getFieldValueOrEmptyString(SongFieldKey.DURATION);
            // Songs with no duration are left out rather than written as placeholders, so
            // positions in the string don't line up with positions in the list.
            if(duration.length()>0)
            {
                sb.append(duration + ",");
            }
        }
        // Drops the trailing comma; e.g. durations 200, empty and 180 give "200,180".
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    /**
     * This is 50% of the length of each song
     */
    protected String calcAlbunack2String(List<Song> songs)
    {
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<songs.size();i++)
        {
            String duration = songs.get(i).getFieldValueOrEmptyString(SongFieldKey.DURATION);
            // An empty or non-numeric duration makes Integer.valueOf throw, so the catch writes
            // "0" for that song; every song therefore yields exactly one entry, and the length
            // check below never sees an empty value.
            try {
                // Halved and rounded half up, e.g. 215 gives 107.5 and then 108.
                String halfDuration = String.valueOf(Math.round(Integer.valueOf(duration) / 2.0));
                if(duration.length()>0)
                {
                    sb.append(halfDuration + ",");
                }
            }
            catch(Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE,Strings.nullToEmpty(ex.getMessage()),ex);
                sb.append("0" + ",");
            }
        }
        // Guards the trailing-comma trim so that an empty song list returns "" instead of failing.
        if(sb.length()>0)
        {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * This is 1/3 of the length of each song
     */
    protected String calcAlbunack3String(List<Song> songs)
    {
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<songs.size();i++)
        {
            String duration = songs.get(i).getFieldValueOrEmptyString(SongFieldKey.DURATION);
            try {
                // E.g. 200 / 3.0 is 66.67, written as 67; failures write 0, as in
                // calcAlbunack2String.
                String halfDuration = String.valueOf(Math.round(Integer.valueOf(duration) / 3.0));
                if(duration.length()>0)
                {
                    sb.append(halfDuration + ",");
                }
            }
            catch(Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE,Strings.nullToEmpty(ex.getMessage()),ex);
                sb.append("0" + ",");
            }
        }
        if(sb.length()>0)
        {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * This is 1/4 of the length of each song
     */
    protected String calcAlbunack4String(List<Song> songs)
    {
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<songs.size();i++)
        {
            String duration = songs.get(i).getFieldValueOrEmptyString(SongFieldKey.DURATION);
            try
            {
                // E.g. 215 / 4.0 is 53.75, written as 54; failures write 0.
                String halfDuration = String.valueOf(Math.round(Integer.valueOf(duration) / 4.0));
                if (duration.length() > 0)
                {
                    sb.append(halfDuration + ",");
                }
            }
            catch(Exception ex)
            {
                MainWindow.logger.log(Level.SEVERE,Strings.nullToEmpty(ex.getMessage()),ex);
                sb.append("0" + ",");
            }
        }
        if(sb.length()>0)
        {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Keys the songs by their parsed TRACK field in ascending order. When two songs share a number
     * only the later one is kept, so the map comes out smaller than the list and the caller treats
     * the order as undetermined.
     */
    private TreeMap<Integer, Song> findSongsTrackNosByTrackNo(List<Song> songs)
    {
        TreeMap<Integer, Song> songsWithTrackNo = new TreeMap<>();
        for (Song song : songs)
        {
            String trackNoValue = song.getFieldValueOrEmptyString(SongFieldKey.TRACK);
            if (!Strings.isNullOrEmpty(trackNoValue))
            {
                try
                {
                    // Values such as "3/12" fail parseInt, and the song is skipped, again leaving
                    // the map short.
                    int trackNo = Integer.parseInt(trackNoValue);
                    songsWithTrackNo.put(trackNo, song);
                }
                catch (NumberFormatException e)
                {
                    //TODO Log
                }
            }
        }
        return songsWithTrackNo;
    }

    private TreeMap<Integer, Song> findSongsTrackNosByDiscNoTrackNoInFilename(List<Song> songs)
    {
        TreeMap<Integer, Song> songsWithTrackNo = new TreeMap<>();
        for (Song song : songs)
        {
            // Only the last path element is matched, so digits in folder names are never taken as
            // track numbers.
            String fileName =  Paths.get(song.getFilename()).getFileName().toString();
            Matcher m = discNoTrackNo.matcher(fileName);
            if (m.find())
            {
                try
                {
                    // Digit runs too large for an int throw here and leave the song unkeyed.
                    int trackNo = Integer.parseInt(m.group(1));
                    songsWithTrackNo.put(trackNo, song);
                    MainWindow.logger.info("DiscNoTrackNo:"+fileName+":"+trackNo);
                }
                catch (NumberFormatException e)
                {
                    //TODO Log
                }
            }
        }
        return songsWithTrackNo;
    }

    /**
     * The last fallback keys each song by the first digit run in its file name, which can be a
     * disc number or any other leading number rather than the track.
     */
    private TreeMap<Integer, Song> findSongsTrackNosByTrackNoInFilename(List<Song> songs)
    {
        TreeMap<Integer, Song> songsWithTrackNo = new TreeMap<>();
        for (Song song : songs)
        {
            String fileName =  Paths.get(song.getFilename()).getFileName().toString();
            Matcher m = trackNo.matcher(fileName);
            if (m.find())
            {
                try
                {
                    int trackNo = Integer.parseInt(m.group(1));
                    songsWithTrackNo.put(trackNo, song);
                    MainWindow.logger.severe("TrackNo:"+fileName+":"+trackNo);
                }
                catch (NumberFormatException e)
                {
                    //TODO Log
                }
            }
        }
        return songsWithTrackNo;
    }

    /**
     * We try and sort the songs on track number, and if we fail we can't calculate disc id,
     * if tracks are ordered we can
     *
     * @return AlbunackId or null if tracks are not ordered
     */
    protected String calcAlbunackMediumId(List<Song> songs)
    {
        // Each fallback runs only when the previous one failed to give every song a distinct
        // number; the map kept is whichever strategy ran last.
        TreeMap<Integer, Song> songsWithTrackNo = findSongsTrackNosByTrackNo(songs);
        if(songsWithTrackNo.size() != songs.size())
        {
            songsWithTrackNo = findSongsTrackNosByDiscNoTrackNoInFilename(songs);
            if(songsWithTrackNo.size() != songs.size())
            {
                songsWithTrackNo = findSongsTrackNosByTrackNoInFilename(songs);
            }
        }

        // An empty song list ends here, because the first map then matches the list size and both
        // fallbacks are skipped.
        if (songsWithTrackNo.size() == 0)
        {
            MainWindow.userInfoLogger.severe(String.format("--%sAlbunackDiscId:Folder:%s:%s", songGroup.getGCounter(), songGroup.getParent().getFileName(), "UnableToDetermineOrder,NoExistingTracksNos:" + songsWithTrackNo.size() + ":SongSize:" + songs.size()));
            return null;
        }
        else if (songsWithTrackNo.size() != songs.size())
        {
            MainWindow.userInfoLogger.severe(String.format("--%sAlbunackDiscId:Folder:%s:%s", songGroup.getGCounter(), songGroup.getParent().getFileName(), "UnableToDetermineOrder,MissingTrackNos:" + songsWithTrackNo.size() + ":SongSize:" + songs.size()));
            return null;
        }
        //Correct order
        List<Song> orderedSongs = new ArrayList<>(songsWithTrackNo.values());
        // Reorders the caller's list in place, so match, the subclass and
        // isFirstSongAcoustidCheckValid all see the songs in ascending track order.
        songs.clear();
        songs.addAll(orderedSongs);

        // The subclass builds the string from the ordered songs; a null or empty string means no
        // id is produced.
        String albunackString = calcAlbunackId(orderedSongs);

        if (!Strings.isNullOrEmpty(albunackString))
        {
            try
            {
                // Hashing turns the variable-length string into a fixed 32-character lowercase hex
                // id, so the same string always yields the same id.
                byte[] bytesOfMessage = albunackString.getBytes("UTF-8");
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] bytesOfDigest = md.digest(bytesOfMessage);
                String result = DatatypeConverter.printHexBinary(bytesOfDigest).toLowerCase();
                MainWindow.userInfoLogger.severe(String.format("--%sAlbunackDiscId:Folder:%s:%s", songGroup.getGCounter(), songGroup.getParent().getFileName(), albunackString));
                return result;
            }
            catch (UnsupportedEncodingException uee)
            {
                MainWindow.logger.severe((Strings.nullToEmpty(uee.getMessage())));
            }
            catch (NoSuchAlgorithmException nse)
            {
                MainWindow.logger.severe((Strings.nullToEmpty(nse.getMessage())));
            }
        }
        // Reached when the subclass gave no string or when hashing threw; these cases return null,
        // just like an undetermined order.
        return null;
    }

    /**
     * Returns the recording titles that AcoustID has for the song's fingerprint, computing the
     * fingerprint and storing it on the song when the song has none. Any exception is logged, and
     * whatever titles were gathered so far, possibly none, are returned.
     */
    protected Set<String> lookupAcoustIdAndTitles(Song song)
    {
        Set<String> firstSongTitles = new HashSet<>();
        try
        {
            String fingerprint = song.getFieldValueOrEmptyString(SongFieldKey.ACOUSTID_FINGERPRINT);
            if (Strings.isNullOrEmpty(fingerprint))
            {
                fingerprint = new AcoustId().createAcoustIdFingerprint(song);
                if (!Strings.isNullOrEmpty(fingerprint))
                {
                    song.setField(SongFieldKey.ACOUSTID_FINGERPRINT, fingerprint);
                    // The counter and progress refresh only happen for newly computed
                    // fingerprints.
                    Counters.getSongFingerprint().increment();
                    SongKong.refreshProgress(2);
                }
            }
            if (!Strings.isNullOrEmpty(fingerprint))
            {
                List songsWithFingerprint = new ArrayList<Song>();
                songsWithFingerprint.add(song);
                Map<Song, Result> results = AcoustId.lookupRecordingsForSongs(songsWithFingerprint);
                // The lookup results are cached whether or not they contain recordings.
                AcoustIdResultCache.getInstanceOf().addToCache(results.values());

                if (results.size() > 0)
                {
                    // Only one song was looked up, so the first result is the one that matters.
                    Result result = results.values().iterator().next();
                    if (result.getRecordings() != null)
                    {
                        for (Recording recording : result.getRecordings().getRecording())
                        {
                            if (recording.getTitle() != null)
                            {
                                firstSongTitles.add(recording.getTitle());
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            MainWindow.logger.log(Level.SEVERE, Strings.nullToEmpty(ex.getMessage()), ex);
        }
        return firstSongTitles;
    }

    /**
     * Check title and Acousticid associated match
     */
    protected boolean isFirstSongAcoustidCheckValid(Score releaseScore)
    {
        // Relies on songs being non-empty and already in track order, as calcAlbunackMediumId
        // leaves them, and on the release having at least one track.
        Song firstSong = songs.get(0);
        // The title lookup runs before the id comparison, so the fingerprint is computed and the
        // cache filled even when the ids go on to match.
        Set<String> firstSongTitles = lookupAcoustIdAndTitles(firstSong);

        boolean isMatchedFirstSong = false;
        Release release = releaseScore.getRelease();
        List<Medium.TrackList.Track> tracksInRelease = ReleaseHelper.createListOfTracksInRelease(release);
        Medium.TrackList.Track track = tracksInRelease.get(0);

        if (track.getRecording() != null && track.getRecording().getAcoustidList() != null)
        {
            for (String acoustId : track.getRecording().getAcoustidList().getAcoustid())
            {
                // String.equals returns false for null, so a song with no AcoustID id never
                // matches here and falls through to the title check.
                if (acoustId.equals(firstSong.getAcoustidId()))
                {
                    isMatchedFirstSong = true;
                    break;
                }
            }
        }

        // Falls back to titles: the track title, or its recording title if the track has none, is
        // compared with each title AcoustID returned.
        if (!isMatchedFirstSong)
        {
            String trackTitle = null;
            if (!Strings.isNullOrEmpty(tracksInRelease.get(0).getTitle()))
            {
                trackTitle = tracksInRelease.get(0).getTitle();
            }
            else if (tracksInRelease.get(0).getRecording() != null
                    && !Strings.isNullOrEmpty(tracksInRelease.get(0).getRecording().getTitle()))
            {
                trackTitle = tracksInRelease.get(0).getRecording().getTitle();
            }

            if (trackTitle != null)
            {
                for(String title:firstSongTitles)
                {
                    float score = Scorer.compareValues(SongFieldKey.TITLE.ordinal(),trackTitle,title);
                    // A similarity of at least 0.6 from Scorer.compareValues counts as a match,
                    // and one such title is enough.
                    if(score >= 0.6f)
                    {
                        isMatchedFirstSong = true;
                        break;
                    }
                }
            }
        }
        return isMatchedFirstSong;
    }

}
