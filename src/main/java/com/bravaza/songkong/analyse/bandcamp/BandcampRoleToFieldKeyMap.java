/*
 * Static lookup from Bandcamp credit roles to the song fields that store them, filled once when
 * the class loads. Roles without an entry return null, and updatePerformers skips such roles.
 */
package com.bravaza.songkong.analyse.bandcamp;

import com.bravaza.bandcamp.Role;
import com.bravaza.songkong.text.SongFieldName;

import java.util.EnumMap;

/**
 * Holds mappings of bandcamp roles to song field names
 */
public class BandcampRoleToFieldKeyMap
{
    private static EnumMap<Role, SongFieldName> map;
    static {
        map=new EnumMap<Role, SongFieldName>(Role.class);
        map.put(Role.COMPOSER,SongFieldName.COMPOSER);
        map.put(Role.PRODUCER,SongFieldName.PRODUCER);
        map.put(Role.REMIXER,SongFieldName.REMIXER);
        map.put(Role.ENGINEER,SongFieldName.ENGINEER);
        map.put(Role.DJMIXER,SongFieldName.DJMIXER);
        map.put(Role.MIXER,SongFieldName.MIXER);
        map.put(Role.LYRICIST,SongFieldName.LYRICIST);
        map.put(Role.ARRANGER,SongFieldName.ARRANGER);
        map.put(Role.MASTERING,SongFieldName.MASTERING);
    }

    /**
     *
     * @param role
     * @return songField for the specified role
     */
    public static SongFieldName getFieldKeyForRole(Role role) {
        // Returns null for any role not put in the map above.
        return map.get(role);
    }
}
