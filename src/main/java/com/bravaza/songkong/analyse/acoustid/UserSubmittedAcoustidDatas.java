/*
 * Groups user-submitted acoustid data under one acoustid and gathers such groups for a list of
 * songs. findMissingUsadsForSongs uses the shared user-submitted cache first, collects the songs
 * it cannot serve, and resolves them all in one AcoustId lookup. It then stores those results in
 * the cache and appends them, so cached groups come first, in song order.
 */
package com.bravaza.songkong.analyse.acoustid;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.analyser.SongGroup;
import com.bravaza.songkong.cache.AcoustIdUserSubmittedCache;
import com.bravaza.songlayer.Song;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes what a user has described in a subset of the Songs they own (by acoustid fingerprint)
 **/
public class UserSubmittedAcoustidDatas implements Serializable
{

    private String acoustId;

    /**
     * Starts empty and is returned directly by the getter, so callers share and can change this
     * list.
     */
    private List<UserSubmittedAcoustidData> usadList = new ArrayList<UserSubmittedAcoustidData>();

    public String getAcoustId()
    {
        return acoustId;
    }

    public void setAcoustId(String acoustId)
    {
        this.acoustId = acoustId;
    }

    public List<UserSubmittedAcoustidData> getUsadList()
    {
        return usadList;
    }

    public void addToUsadList(UserSubmittedAcoustidData usad)
    {
        usadList.add(usad);
    }

    public static List<UserSubmittedAcoustidDatas> findMissingUsadsForSongs(SongGroup songGroup, List<Song> songs,boolean ignoreMusicBrainzMatches)
    {
        List<UserSubmittedAcoustidDatas> usadList = new ArrayList<>();
        //Songs whose acoustid is not cached yet
        List<Song> songsToCheck = new ArrayList<>();
        for(Song next:songs)
        {
            String acoustId = next.getAcoustidId();
            // Songs with a null or empty acoustid are skipped and add nothing to the result.
            if(!Strings.isNullOrEmpty(acoustId))
            {
                // Two songs with the same cached acoustid each add the same object, so the result
                // can hold duplicates.
                UserSubmittedAcoustidDatas existingUsads = AcoustIdUserSubmittedCache.getInstanceOf().get(acoustId);
                if(existingUsads !=null)
                {
                    usadList.add(existingUsads);
                }
                else
                {
                    songsToCheck.add(next);
                }
            }
        }
        // When every acoustid was cached, the lookup is skipped entirely.
        if(songsToCheck.size()>0)
        {
            List<UserSubmittedAcoustidDatas> newUsads = AcoustId.lookupRecordingsWithUsermetaThatMatchSongs(songGroup, songsToCheck, ignoreMusicBrainzMatches);
            // Caching before returning lets later calls for the same acoustids avoid a new lookup.
            AcoustIdUserSubmittedCache.getInstanceOf().addToCache(newUsads);
            usadList.addAll(newUsads);
        }
        return usadList;
    }
}
