/*
 * Keeps MusicBrainz artists as marshalled strings keyed by artist id in the heap-and-disk cache
 * inherited from AlbunackCache, and fetches an unknown artist through the MusicBrainz search
 * client. A single instance is created at class load. addFromWeb stores a found artist through the
 * single-item addToCache, the list form writes a batch with one putAll, and add writes only when
 * isInCache reports the id absent. Serialisation uses a marshaller created from the inherited jc
 * field.
 */
package com.bravaza.songkong.cache;

import com.bravaza.jthinksearch.client.MusicBrainzSearchArtist;
import com.bravaza.jthinksearch.client.exception.NetworkRetriesExceededException;
import com.bravaza.musicschema.Artist;
import com.bravaza.songkong.analyse.general.Errors;
import com.bravaza.songkong.cmdline.SongKong;
import com.bravaza.songkong.ui.MainWindow;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.bind.Marshaller;

public class MusicBrainzArtistCache extends AlbunackCache<Artist> {
    public static final String MUSICBRAINZ_ARTIST_CACHE = "MusicBrainzArtistCache";

    private MusicBrainzArtistCache() {
        super(MusicBrainzArtistCache.MUSICBRAINZ_ARTIST_CACHE);
    }
    private static MusicBrainzArtistCache instance = new MusicBrainzArtistCache();

    public static MusicBrainzArtistCache getInstanceOf() {
        if (instance == null) {
            instance = new MusicBrainzArtistCache();
        }

        return instance;
    }

    /**
     * @return Cache name of both heap and disk part
     */
    @Override
    protected String getHeapDiskCacheName() {
        return MUSICBRAINZ_ARTIST_CACHE;
    }

    /**
     * Returns null with no query when the stop flag is set or when the id is already a heap-disk
     * key; otherwise returns the search result, possibly null, after storing a non-null one.
     */
    @Override
    protected Artist addFromWeb(String artistId) throws NetworkRetriesExceededException  {
        //Do nothing if the task has been stopped
        if(SongKong.isStopTask()) {
            return null;
        }

        SongKong.checkIn();

        MainWindow.logger.warning("AddFromWeb:" + artistId);
        Artist    artist = null;
        if (!getHeapDiskCache().containsKey((artistId))) {
            MusicBrainzSearchArtist search = new MusicBrainzSearchArtist();
            artist = search.queryByArtistId(artistId, artistId);
            if (artist != null) {
                addToCache(artist);
            } else {
                MainWindow.logger.log(Level.WARNING, "Query for MusicBrainz Artist with Id:" + artistId + " failed to find match");
            }
            return artist;
        }
        return artist;
    }

    /**
     * Add items to cache
     *
     * @param artists
     * @return
     */
    @Override
    public boolean addToCache(List<Artist> artists) {
        // Marshalling of every artist finishes before putAll, so any failure writes nothing and
        // returns false; for repeated ids the last artist wins.
        try {
            Marshaller m = jc.createMarshaller();
            Map<String, String> map = new HashMap<String, String>();

            for(Artist artist:artists) {
                StringWriter sw = new StringWriter();
                m.marshal(artist, sw);
                sw.flush();
                map.put(artist.getId(), sw.toString());
            }

            getHeapDiskCache().putAll(map);

            return true;
        } catch (Exception e) {
            Errors.addError("Failed AddMusicBrainzArtistToDatabase:" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Add item to cache
     *
     * @param artist
     * @return
     */
    @Override
    protected boolean addToCache(Artist artist) {
        try {
            StringWriter sw = new StringWriter();
            Marshaller   m  = jc.createMarshaller();
            m.marshal(artist, sw);
            sw.flush();
            // putIfAbsent leaves an artist already stored under this id unchanged.
            getHeapDiskCache().putIfAbsent(artist.getId(), sw.toString());
            MainWindow.logger.info("Added to db release:" + artist.getId() + ":" + artist.getName());
            return true;

        } catch (Exception e) {
            Errors.addError("Failed AddMusicBrainzArtistToDatabase:" + artist.getId() + ":" + e.getMessage(), e);
            return false;
        }
    }

    @Override
    public void add(Artist item) {
        // Avoids marshalling an artist whose id isInCache already finds.
        if(!isInCache(item.getId())) {
            addToCache(item);
        }
    }
}
