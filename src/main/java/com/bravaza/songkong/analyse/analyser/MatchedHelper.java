/*
 * Clears the matched flag on songs: one in memory, or a list through a single SQL update keyed on
 * each song's recNo.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songlayer.Song;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

public class MatchedHelper
{
    public static void reset(Song song)
    {
        song.setMatched(0);
    }

    public static  void reset(Session session,List<Song> songs)
    {
        List<Integer> recNos = new ArrayList<Integer>();
        for (Song song : songs)
        {
            recNos.add(song.getRecNo());
        }

        // Native SQL bypasses the session, so loaded Song objects keep their old matched value;
        // the timeout is 300 seconds.
        session.createSQLQuery("UPDATE Song s SET matched = 0 where recNo in (:ids)").setTimeout(300).setParameterList("ids", recNos).executeUpdate();

    }
}
