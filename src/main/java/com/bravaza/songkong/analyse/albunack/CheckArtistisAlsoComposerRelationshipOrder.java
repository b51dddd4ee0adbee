/*
 * Moves a song's first listed artist to the front of its composer list when that artist is also a
 * composer but is not listed first. The composer sort values are kept aligned with the composers
 * by index. Example: composers [B, A, C] with first artist A become [A, B, C], and the sort values
 * are reordered the same way.
 */
package com.bravaza.songkong.analyse.albunack;

import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks if First Artist is also listed as Composer, and if so make sure it is first composer.
 */
public class CheckArtistisAlsoComposerRelationshipOrder
{


    /**
     * Checks and reorders the composer field if necessary
     *
     * @param song
     */
    public static void check(Song song)
    {
        List<String> oldOrder = new ArrayList<>();
        List<String> newOrder = new ArrayList<>();
        List<String> oldOrderSort = new ArrayList<>();
        List<String> newOrderSort = new ArrayList<>();
        // The song is left unchanged unless it has more than one composer, at least one artist,
        // and as many sort values as composers.
        if(song.getFieldValues(SongFieldKey.COMPOSER).size() > 1)
        {
            if(song.getFieldValues(SongFieldKey.ARTISTS).size() > 0)
            {
                if(song.getFieldValues(SongFieldKey.COMPOSER).size() == song.getFieldValues(SongFieldKey.COMPOSER_SORT).size())
                {
                    for(int i=0;i<song.getFieldValues(SongFieldKey.COMPOSER).size();i++)
                    {
                        String next = song.getFieldValues(SongFieldKey.COMPOSER).get(i);
                        String nextSort = song.getFieldValues(SongFieldKey.COMPOSER_SORT).get(i);
                        if(song.getFieldValues(SongFieldKey.ARTISTS).size() > 0)
                        {
                            if (next.equals(song.getFieldValues(SongFieldKey.ARTISTS).get(0)))
                            {
                                // The artist is already first, so the method returns before any
                                // field is rewritten.
                                if(i==0)
                                {
                                    return;
                                }
                                else
                                {
                                    MainWindow.logger.warning(song.getFilename() + ":" + "Reordering composer fields:" + "artists" + song.getFieldValueOrEmptyString(SongFieldKey.ARTISTS) + "composer:" + song.getFieldValueOrEmptyString(SongFieldKey.COMPOSER));
                                    // Every composer equal to the artist moves to the front in its
                                    // original relative order, and the remaining composers keep
                                    // their order behind it.
                                    newOrder.add(next);
                                    newOrderSort.add(nextSort);
                                }
                            }
                            else
                            {
                                oldOrder.add(next);
                                oldOrderSort.add(nextSort);
                            }
                        }
                    }

                    newOrder.addAll(oldOrder);
                    // The fields are rebuilt even when the artist is not a composer; in that case
                    // newOrder is empty and the order comes out unchanged.
                    song.deleteField(SongFieldKey.COMPOSER);
                    for(String next:newOrder)
                    {
                        song.addField(SongFieldKey.COMPOSER, next);
                    }

                    newOrderSort.addAll(oldOrderSort);
                    // Sort values are rebuilt with the same permutation, so index i of
                    // COMPOSER_SORT still belongs to index i of COMPOSER.
                    song.deleteField(SongFieldKey.COMPOSER_SORT);
                    for(String next:newOrderSort)
                    {
                        song.addField(SongFieldKey.COMPOSER_SORT, next);
                    }
                }
            }
        }
    }

}
