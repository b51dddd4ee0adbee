/*
 * Holds the static, shared configuration for the edit songs tabs: a key string per tab, a name
 * label per key, help labels for three keys, and the ordered field set of each tab. Two static
 * blocks build it once at class load, in source order, by creating each EditSongsFields subclass
 * and keeping its set. The getters hand out these same mutable collections, so a change made by
 * one caller is seen by every other caller.
 */
package com.bravaza.songkong.analyse.editsongs;

import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Edit songs
 */
public class EditSongsConfig
{
    /**
     * Tab keys used in tabsToName, tabsToHelp and tabs; a new tab needs its constant put into each
     * map it should appear in.
     */
    public final static String MENU_FILENAME ="menu_filename";
    public final static String MENU_ARTWORK ="menu_artwork";
    public final static String MENU_ALBUM = "menu_album";
    public final static String MENU_ALBUM_ADVANCED = "menu_album_advanced";
    public final static String MENU_TRACKS = "menu_tracks";
    public final static String MENU_CLASSICAL = "menu_classical";
    public final static String MENU_CLASSICAL_ADVANCED = "menu_classical_advanced";
    public final static String MENU_PEOPLE = "menu_people";
    public final static String MENU_PEOPLE_ADVANCED = "menu_people_advanced";
    public final static String MENU_MUSICBRAINZ_IDS = "menu_musicbrainz_ids";
    public final static String MENU_OTHER = "menu_other";
    public final static String MENU_AUDIO = "menu_audio";

    /**
     * Initialised at declaration, which runs before the first static block below because static
     * initialisers execute in textual order. As a HashMap, its iteration order is unspecified.
     */
    public static Map<String, TextLabel> tabsToName = new HashMap<String, TextLabel>();
    /**
     * Has entries only for MENU_ARTWORK, MENU_FILENAME and MENU_AUDIO, so get on any other key
     * returns null.
     */
    public static Map<String, TextLabel> tabsToHelp;

    /**
     * A LinkedHashMap, so iteration follows the put order below (tracks, album, filename, artwork,
     * ...), not the order in which the constants are declared.
     */
    public static Map<String, Set<SongFieldName>> tabs;

    public static Set<SongFieldName> artworkFields;
    public static Set<SongFieldName> artworkDisplayFields;
    
    static
    {
        tabsToName.put(MENU_ARTWORK, TextLabel.EDITSONG_MENU_ARTWORK);
        tabsToName.put(MENU_FILENAME, TextLabel.EDITSONG_MENU_FILENAME);
        tabsToName.put(MENU_ALBUM, TextLabel.EDITSONG_MENU_ALBUM);
        tabsToName.put(MENU_ALBUM_ADVANCED, TextLabel.EDITSONG_MENU_ALBUM_ADVANCED);
        tabsToName.put(MENU_TRACKS, TextLabel.EDITSONG_MENU_TRACKS);
        tabsToName.put(MENU_CLASSICAL, TextLabel.EDITSONG_MENU_CLASSICAL);
        tabsToName.put(MENU_CLASSICAL_ADVANCED, TextLabel.EDITSONG_MENU_CLASSICAL_ADVANCED);
        tabsToName.put(MENU_PEOPLE, TextLabel.EDITSONG_MENU_PEOPLE);
        tabsToName.put(MENU_PEOPLE_ADVANCED, TextLabel.EDITSONG_MENU_PEOPLE_ADVANCED);
        tabsToName.put(MENU_OTHER, TextLabel.EDITSONG_MENU_OTHER);
        tabsToName.put(MENU_MUSICBRAINZ_IDS, TextLabel.EDITSONG_MENU_MUSICBRAINZ);
        tabsToName.put(MENU_AUDIO, TextLabel.EDITSONG_MENU_AUDIO);

        tabsToHelp = new HashMap<String, TextLabel>();
        tabsToHelp.put(MENU_ARTWORK, TextLabel.EDITSONG_MENU_ARTWORK_HELP);
        tabsToHelp.put(MENU_FILENAME, TextLabel.EDITSONG_MENU_FILENAME_HELP);
        tabsToHelp.put(MENU_AUDIO, TextLabel.EDITSONG_MENU_AUDIO_HELP);
    }

    static
    {
        tabs = new LinkedHashMap<String, Set<SongFieldName>>();

        artworkFields = new LinkedHashSet<SongFieldName>();
        artworkDisplayFields = new LinkedHashSet<SongFieldName>();
        artworkFields.add(SongFieldName.COVER_ART);
        artworkDisplayFields.add(SongFieldName.FILENAME);
        artworkDisplayFields.add(SongFieldName.DISC_NO);
        artworkDisplayFields.add(SongFieldName.TRACK);
        artworkDisplayFields.add(SongFieldName.TITLE);
        artworkDisplayFields.add(SongFieldName.ALBUM_ARTIST);
        artworkDisplayFields.add(SongFieldName.ALBUM);
        artworkDisplayFields.add(SongFieldName.COVER_ART);

        // Each subclass instance is discarded once its set is taken; the set lives on through this
        // map.
        tabs.put(MENU_TRACKS, (new EditSongsTrackFields()).getFields());
        tabs.put(MENU_ALBUM, (new EditSongsAlbumFields()).getFields());
        tabs.put(MENU_FILENAME, (new EditSongsFilenameFields()).getFields());
        // The artwork tab stores the artworkFields instance itself rather than a subclass's set,
        // so a change through either reference affects both.
        tabs.put(MENU_ARTWORK, artworkFields);
        tabs.put(MENU_ALBUM_ADVANCED, (new EditSongsAlbumAdvancedFields()).getFields());
        tabs.put(MENU_CLASSICAL, (new EditSongsClassicalFields()).getFields());
        tabs.put(MENU_CLASSICAL_ADVANCED, (new EditSongsClassicalAdvancedFields()).getFields());
        tabs.put(MENU_PEOPLE, (new EditSongsPeopleFields()).getFields());
        tabs.put(MENU_PEOPLE_ADVANCED, (new EditSongsPeopleAdvancedFields()).getFields());
        tabs.put(MENU_MUSICBRAINZ_IDS, (new EditSongsMusicBrainzIdsFields()).getFields());
        tabs.put(MENU_OTHER, (new EditSongsOtherFields()).getFields());
        tabs.put(MENU_AUDIO, (new EditSongsAudioFields()).getFields());
	}


    /**
     * Returns the live map, not a copy; its values are the same set objects built in the static
     * block.
     */
    public  static Map<String, Set<SongFieldName>> getTabMapping()
    {
        return tabs;
    }

    public  static Map<String, TextLabel> getTabNames()
    {
        return tabsToName;
    }

    public  static Map<String, TextLabel> getTabHelp()
    {
        return tabsToHelp;
    }

    /**
     * Returns artworkDisplayFields itself, ordered from FILENAME to COVER_ART as added in the
     * static block.
     */
    @SuppressWarnings("SameReturnValue")
    public static Set<SongFieldName> getArtworkTableFields()
    {
        return artworkDisplayFields;
    }
}
