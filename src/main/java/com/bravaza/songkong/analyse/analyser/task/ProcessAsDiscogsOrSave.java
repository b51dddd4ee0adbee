/*
 * Routes a song group after matching. When Discogs use is on and no song is left unmatched, one
 * update task is submitted per matched sub-group. Otherwise, with Discogs search on, a matcher is
 * chosen by the group's shape, and with search off the group goes straight to
 * FixOrWatchSongsSongSaver.
 */
package com.bravaza.songkong.analyse.analyser.task;

import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.analyse.analyser.analyserservice.MainAnalyserService;
import com.bravaza.songkong.analyse.analyser.analyserservice.SongSaverAnalyserService;
import com.bravaza.songkong.analyse.analyser.task.songsaver.FixOrWatchSongsSongSaver;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songlayer.Song;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Determine whether group should be processed by Discogs, or passed straight on to the song saver.
 */
public class ProcessAsDiscogsOrSave {


    public static boolean processDiscogsOnly(Callable<Boolean> callingTask, List<Song>allSongs, SongGroup songGroup) {
        SongGroup unmatchedToDiscogsReleaseGroup = SongGroup.createSongGroupForUnmatchedDiscogsSongsOnly(songGroup, allSongs);
        //If all songs already matched to Discogs just update them
        if(unmatchedToDiscogsReleaseGroup.getSongIds().size() == 0 && UserOption.IS_USE_DISCOGS.getBooleanValue() ) {
            List<SongGroup> matchedGroup = SongGroup.createSongGroupsForMatchedDiscogsSongsOnly(songGroup, allSongs);
            for ( SongGroup next: matchedGroup)  {
                MainAnalyserService.getInstanceOf().submit(callingTask, new DiscogsUpdateSongGroup(next));
            }
        }
        else if(UserOption.IS_SEARCH_DISCOGS.getBooleanValue()){
            //Directory contains more than one group
            if(songGroup.getSubSongGroups().size() > 1) {
                MainAnalyserService.getInstanceOf().submit(callingTask, new DiscogsMultiFolderSongGroupMatcher(songGroup));
            }
            else if(songGroup.getSongIds().size() == 1) {
                MainAnalyserService.getInstanceOf().submit(callingTask, new DiscogsSongMatcher(songGroup));
            }
            else {
                MainAnalyserService.getInstanceOf().submit(callingTask, new DiscogsSongGroupMatcher(songGroup));
            }
        }
        else {
            SongSaverAnalyserService.getInstanceOf().submit(callingTask, new FixOrWatchSongsSongSaver(songGroup.getShortKey(), songGroup));
        }

        // Always true, so the result doesn't tell the caller which path was taken.
        return true;
    }
}
