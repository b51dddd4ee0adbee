/*
 * Prints artist credits for one MusicBrainz release and whether it is judged classical. It first
 * sets the search server address and user agent, then switches user preferences to the first
 * profile found. It then loads the release through the cache and lists its tracks. For each track
 * it prints the name from the combined classical artist credit, and at the end it runs the
 * classical check on all tracks.
 */
import com.bravaza.jthinksearch.client.BravazaSearchServer;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.classical.ClassicalChecker;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.toplevelanalyzer.taskdetails.FixSongsTaskDetail;
import com.bravaza.songkong.cache.MusicBrainzReleaseCache;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.profiles.Profile;
import com.bravaza.songkong.profiles.Profiles;

import java.util.List;

public class Md5
{

    public static void main(String[] args) throws Exception
    {
        System.setProperty("http.agent", "");
        BravazaSearchServer.setServer("http://search.example");
        BravazaSearchServer.setUserAgent("SongKong/+12.10  http://www.homepage.example");

        Profiles profiles = new FixSongsTaskDetail().getProfiles();
        List<Profile> profileList = profiles.findProfiles();
        // When no profiles are found, preferences are left unchanged and the rest runs with
        // whatever profile is already active.
        if (profileList.size() > 0)
        {
            Profile profile = profileList.get(0);
            UserPreferences.switchProfiles(profile);
        }

        // The search server and agent are configured above, before this release is fetched.
        Release release = MusicBrainzReleaseCache.getInstanceOf().getOrAdd("f5080bcb-76ce-4718-923c-211dab9a1ceb");
        List<Medium.TrackList.Track> tracksInRelease = ReleaseHelper.createListOfTracksInRelease(release);
        for(Medium.TrackList.Track next:tracksInRelease)
        {
            // Each credit joins the track's recording and track artists using the release for
            // context, and only its artist name is printed.
            ArtistCredit rac = ArtistCreditHelper.getCombinedRecordingTrackArtistCreditForClassical(next, release);
            System.out.println(ArtistCreditHelper.getArtistNameFromArtistCredit(rac));
        }
        // The classical check gets the same track list the loop printed, together with the
        // release.
        boolean isClassical = new ClassicalChecker().isClassical(tracksInRelease, release);
        System.out.println(isClassical);
    }
}
