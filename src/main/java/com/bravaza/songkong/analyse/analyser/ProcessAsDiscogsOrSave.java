/*
 * Picks the Discogs task for a song group, or a SongSaver when Discogs searching is off, and
 * submits it under the calling task.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songlayer.Song;

import java.util.List;
import java.util.concurrent.Callable;

public class ProcessAsDiscogsOrSave {

    public static boolean processDiscogsOnly(Callable<Boolean> callingTask, List<Song> allSongs, SongGroup songGroup)
    {
        //Find songs not yet matched to a Discogs release
        SongGroup unmatchedToDiscogsReleaseGroup = SongGroup.createSongGroupForUnmatchedDiscogsSongsOnly(songGroup, allSongs);
        // When every song already has a Discogs release and Discogs is in use, the matched songs
        // are split into groups and each gets a DiscogsUpdateSongGroup, with no search.
        if((unmatchedToDiscogsReleaseGroup.getSongIds().size() == 0) && UserPreferences.getInstance().isUseDiscogs())
        {
            //nothing left to match via Discogs, so just update songs already matched to Discogs
            List<SongGroup> matchedGroup = SongGroup.createSongGroupsForMatchedDiscogsSongsOnly(songGroup, allSongs);
            for(SongGroup next : matchedGroup)
            {
                MainAnalyserService.getInstanceOf().submit(callingTask, new DiscogsUpdateSongGroup(next));
            }
        }
        else if (UserPreferences.getInstance().isSearchDiscogs()) {
            // Several sub-groups go to the multi-folder matcher, a single song to the per-song
            // matcher with its only id, and anything else to the group matcher.
            if (songGroup.getSubSongGroups().size() > 1) {
                MainAnalyserService.getInstanceOf().submit(callingTask, new DiscogsMultiFolderSongGroupMatcher(songGroup));
            }
            //Match single song
            else if (songGroup.getSongIds().size() == 1) {
                MainAnalyserService.getInstanceOf().submit(callingTask, new DiscogsSongMatcher(songGroup, songGroup.getSongIds().get(0)));
            }
            //Match based on group of songs
            else {
                MainAnalyserService.getInstanceOf().submit(callingTask, new DiscogsSongGroupMatcher(songGroup));
            }
        } else {
            MainAnalyserService.getInstanceOf().
                    submit(callingTask, new SongSaver(songGroup.getShortKey(), songGroup.getSongIds()));
        }
        // Always returns true, so the outcome shows only in which task was submitted.
        return true;
    }

}
