/*
 * Checks the rules for matching songs to a release against one catalogue release, which start
 * fetches once. start also enters behind the licence check and switches to the fixsongs default
 * profile. score and best hand that shared static release to the scorer along with songs built by
 * song, which differ only in title and duration. The first four tests run in no fixed order, and
 * the last two are pinned to the end by their @Order values.
 */
package com.bravaza.songkong.analyse;

import com.bravaza.jthinksearch.client.MusicBrainzSearchRelease;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.monitoring.AnalysisStats;
import com.bravaza.songkong.analyse.analyser.task.CancelableTask;
import com.bravaza.songkong.analyse.musicbrainz.scoring.MusicBrainzScorer;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.AbstractModifySongsController;
import com.bravaza.songkong.analyse.toplevelanalyzer.controller.MatchAlbumController;
import com.bravaza.songkong.cmdline.CmdLineDecoder;
import com.bravaza.songkong.cmdline.ProgramStart;
import com.bravaza.songkong.match.Score;
import com.bravaza.songkong.match.Scorer;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.text.InfoMessage;
import com.bravaza.songkong.util.Platform;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The rules that identifying songs rests on: scoring a folder of songs against a catalogue release, which song goes
 * to which track, a release id the catalogue lacks, and preview forced under the Lite licence that the program
 * gives itself.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class MatchingRulesTest
{
    /**
     * The songkong.catalogue system property must be set, since Paths.get with a null first part
     * throws and class initialisation would fail.
     */
    private static final Path AUDIO = Paths.get(System.getProperty("songkong.catalogue"), "audio");
    private static final String LARKSPUR_ID = "4d50f391-7452-4c09-ad44-eb8a054dcb28";

    /**
     * Set once in start and read by every scoring test, so the tests depend on that lookup
     * succeeding.
     */
    private static Release release;

    @BeforeAll
    static void start() throws Exception
    {
        ProgramStart.behindLicenceCheck();
        UserPreferences.switchProfiles(new Profile(new File(Platform.getPlatformPreferencesFolder(), "songkong_fixsongs.properties").toPath()));
        release = new MusicBrainzSearchRelease().queryByReleaseId(LARKSPUR_ID, LARKSPUR_ID);
    }

    /**
     * The filename comes from the title, so the untitled song is named "/music/null.mp3".
     */
    private static Song song(String title, String seconds)
    {
        Song song = new Song();
        song.setFilename("/music/" + title + ".mp3");
        song.setField(SongFieldKey.ARTIST, "The Larkspur Wires");
        song.setField(SongFieldKey.ALBUM, "Signal Over Saltmarsh");
        song.setField(SongFieldKey.TITLE, title);
        song.setField(SongFieldKey.DURATION, seconds);
        return song;
    }

    /**
     * Only the long-albums flag varies between calls; every other scorer flag stays false.
     */
    private static Score score(List<Song> songs, boolean isAllowLongAlbums)
    {
        return MusicBrainzScorer.getInstance().calculateReleaseScore(new SongGroup(Paths.get("/music")), songs, release,
                false, isAllowLongAlbums, false, new AnalysisStats(), new CancelableTask(), false);
    }

    /**
     * Scores against a set that holds only the one release, so a non-null result means this
     * release passed.
     */
    private static Score best(List<Song> songs)
    {
        return MusicBrainzScorer.getInstance().calculateBestReleaseScore(new SongGroup(Paths.get("/music")), songs,
                new HashSet<>(Set.of(release)), false, false, false, new AnalysisStats(), new CancelableTask(), false);
    }

    @Test
    public void songsGoToTracksByTitleAndLengthWhateverTheirOrder()
    {
        // Positions are zero-based and listed in song order. Saltmarsh goes to 3, Copper Tide to 1
        // and Lantern Street to 0. The untitled song can only be placed by its 22 seconds, which
        // leaves it position 2.
        List<Song> songs = List.of(song("Saltmarsh", "25"), song("Copper Tide", "23"), song(null, "22"), song("Lantern Street", "21"));
        Map<Song, Integer> positions = score(songs, false).getMatchedSongsToTrackPositionMap();
        assertEquals(List.of(3, 1, 2, 0), songs.stream().map(positions::get).collect(Collectors.toList()));
    }

    @Test
    public void folderOfTheReleaseIsAcceptedAndUnrelatedFolderRejected()
    {
        assertNotNull(best(List.of(song("Lantern Street", "21"), song("Copper Tide", "23"), song(null, "22"), song("Saltmarsh", "25"))));
        // Four unknown titles with lengths far from the release's tracks must leave no acceptable
        // release.
        assertNull(best(List.of(song("Harbour", "60"), song("Rainfall", "90"), song("Embers", "120"), song("Lowlands", "200"))));
    }

    @Test
    public void releaseWithMoreTracksThanSongsIsScoredOnlyIfLongAlbumsAllowed()
    {
        // Three songs against a release whose tracks fill positions 0 to 3, so one track has no
        // song.
        List<Song> songs = List.of(song("Lantern Street", "21"), song("Copper Tide", "23"), song("Saltmarsh", "25"));
        assertNull(score(songs, false));
        assertNotNull(score(songs, true));
    }

    @Test
    public void trackLengthScoreFallsOffWithTheDifference()
    {
        Song song = song("Saltmarsh", "100");
        // Against the song's 100, a difference of 1 still gives the full 25 and 2 gives 22. A
        // difference of 10 leaves 5, and 11 drops to 0.
        assertEquals(25, Scorer.calculateTrackDuration(song, 101, 25));
        assertEquals(22, Scorer.calculateTrackDuration(song, 102, 25));
        assertEquals(5, Scorer.calculateTrackDuration(song, 90, 25));
        assertEquals(0, Scorer.calculateTrackDuration(song, 111, 25));
    }

    /**
     * Last but one: a command line run closes the database and the cache when it ends.
     */
    @Test
    @Order(Integer.MAX_VALUE - 1)
    public void releaseIdTheCatalogueLacksGivesTheProgramsMessage()
    {
        // An id that is well formed but absent from the catalogue.
        String id = "11111111-2222-3333-4444-555555555555";
        String album = AUDIO.resolve("The Larkspur Wires - Signal Over Saltmarsh").toString();
        assertNull(ProgramStart.exitStatus(() -> new CmdLineDecoder().start(new String[]{"-c", "-o", "musicbrainzOrDiscogsId=" + id, album})));
        assertTrue(MatchAlbumController.getMatchingReleases().isEmpty());
        // The failure message is the program's message with the id appended directly after it.
        assertEquals(InfoMessage.MSG_CANNOT_RETRIEVE_MUSICBRAINZ.getMsg() + id, MatchAlbumController.getFailedToMatchErrorMessage());
    }

    /**
     * Last: it needs neither database nor cache.
     */
    @Test
    @Order(Integer.MAX_VALUE)
    public void liteLicenceForcesPreview()
    {
        // The preference asks for no preview, so the Lite licence alone must turn preview back on.
        UserPreferences.getInstance().setPreview(false);
        AbstractModifySongsController.checkPreviewStatus();
        assertTrue(AbstractModifySongsController.isPreview());
        // Even asking for isPreview=false on the command line, the -m run is expected to end with
        // status 1.
        assertEquals(1, ProgramStart.exitStatus(() -> new CmdLineDecoder().start(new String[]{"-m", "-o", "isPreview=false", AUDIO.toString()})));
    }
}
