/*
 * Keeps Discogs artists as marshalled strings keyed by artist id in the heap-and-disk cache that
 * AlbunackCache provides, and fetches an artist from Discogs when asked for one not yet held. One
 * shared instance is built when the class loads. addFromWeb queries Discogs and hands a hit to the
 * single-item addToCache, while the list form writes a whole batch with one putAll. Both writers
 * serialise with a marshaller made from the inherited jc field, and add checks isInCache before
 * writing.
 */
package com.bravaza.songkong.cache;

import com.bravaza.jthinksearch.client.DiscogsSearchArtist;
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

public class DiscogsArtistCache extends AlbunackCache<Artist> {
    public static final String DISCOGS_ARTIST_CACHE = "DiscogsArtistCache";

    private DiscogsArtistCache() {
        super(DiscogsArtistCache.DISCOGS_ARTIST_CACHE);
    }

    private static DiscogsArtistCache instance = new DiscogsArtistCache();

    public static DiscogsArtistCache getInstanceOf() {
        if (instance == null) {
            instance = new DiscogsArtistCache();
        }

        return instance;
    }

    /**
     * @return Cache name of both heap and disk part
     */
    @Override
    protected String  getHeapDiskCacheName() {
        return DISCOGS_ARTIST_CACHE;
    }

    /**
     * Returns null without a query when the stop flag is set, and also when the id is already a
     * key of the heap-disk cache; otherwise it returns what Discogs gives, which may be null, and
     * the artist id is passed as both arguments of queryByArtistId.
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
            DiscogsSearchArtist search = new DiscogsSearchArtist();
            artist = search.queryByArtistId(artistId, artistId);
            if (artist != null) {
                addToCache(artist);
            } else {
                MainWindow.logger.log(Level.WARNING, "Query for DiscogsArtist with Id:" + artistId + " failed to find match");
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
        // One marshaller serves the whole batch, and the map is filled before anything is written,
        // so a marshalling failure on any artist writes nothing and returns false; a duplicate id
        // keeps the last artist in the list.
        try {
            Marshaller m = jc.createMarshaller();
            Map<String, String> idToItemMap = new HashMap<String, String>();

            for(Artist artist:artists) {
                StringWriter sw = new StringWriter();
                m.marshal(artist, sw);
                sw.flush();
                idToItemMap.put(artist.getId(), sw.toString());
            }

            getHeapDiskCache().putAll(idToItemMap);

            return true;
        } catch (Exception e) {
            Errors.addError("Failed AddDiscogsArtistToDatabase:" + e.getMessage(), e);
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
            // putIfAbsent keeps an entry already stored under this id instead of replacing it, so
            // a second add of the same id has no effect on the cache.
            getHeapDiskCache().putIfAbsent(artist.getId(), sw.toString());
            MainWindow.logger.info("Added to db release:" + artist.getId() + ":" + artist.getName());
            return true;

        } catch (Exception e) {
            Errors.addError("Failed AddDiscogsArtistToDatabase:" + artist.getId() + ":" + e.getMessage(), e);
            return false;
        }
    }

    @Override
    public void add(Artist item) {
        // Skips marshalling entirely when isInCache already reports the id.
        if(!isInCache(item.getId())) {
            addToCache(item);
        }
    }
}
