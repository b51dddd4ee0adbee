/*
 * Builds display names from MusicBrainz artist credits and chooses which credit applies to a
 * track. Two user preferences steer the choice of name: one prefers the artist's own name over the
 * name as credited, and the other replaces names that cannot be written in ISO-8859-1 with an
 * alias read from the artist cached in ArtistCache. Methods that take a whole credit loop over its
 * name credits, pick a name for each one with the matching name-credit method, and append each
 * join phrase. getTrackArtistCredit picks the credit from the track, the recording or the release,
 * and calls ArtistCache.getOrAdd for credited artists not already in the release credit.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import com.bravaza.songkong.db.ArtistCache;
import com.bravaza.songkong.preferences.UserPreferences;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashSet;
import java.util.Set;

import org.musicbrainz.mmd2.Alias;
import org.musicbrainz.mmd2.Artist;
import org.musicbrainz.mmd2.ArtistCredit;
import org.musicbrainz.mmd2.Medium;
import org.musicbrainz.mmd2.NameCredit;
import org.musicbrainz.mmd2.Release;

/**
 * Deal with Musicbrainz style artist credits
 */
public class ArtistCreditHelper {

    /**
     * Matched with startsWith, so regional locales such as "en_GB" count as English too.
     */
    private static final String ENGLISH_LANGUAGE_LOCALE = "en";

    /**
     * Always english if it exists
     *
     * @param artistFromCredit
     * @return
     */
    public static String getLatinArtistName(Artist artistFromCredit) {
        // A name that already encodes in ISO-8859-1 is returned at once, and the cache is not
        // touched.
        String artistName = artistFromCredit.getName();
        if (isLatinArtistName(artistName)) {
            return artistName;
        }

        // Aliases are read from the artist that ArtistCache returns for this id, not from the
        // artist object in the credit, and getOrAdd may add that artist to the cache.
        Artist artist = ArtistCache.getOrAdd(artistFromCredit.getId());
        //Is there a latin artist name available instead but still related to this artist, lets use it
        if (artist.getAliasList() != null && artist.getAliasList().getAlias() != null && !artist.getAliasList().getAlias().isEmpty()) {

            //Look for an English locale alias first
            for (Alias alias : artist.getAliasList().getAlias()) {
                // The first English-locale alias in list order wins, and its content is not
                // checked for Latin characters, so this pass runs before the Latin check below.
                if (alias.getLocale() != null && alias.getLocale().startsWith(ENGLISH_LANGUAGE_LOCALE)) {
                    return alias.getContent();
                }
            }

            //Is there any alias that is a Latin Name, use this if it exists
            for (Alias alias : artist.getAliasList().getAlias()) {
                // Second pass: take the first alias whose text encodes in ISO-8859-1.
                if (isLatinArtistName(alias.getContent())) {
                    return alias.getContent();
                }
            }
        }

        // When the alias list is null or empty, or no alias qualifies, the original non-Latin name
        // comes back unchanged.
        return artistName;
    }


    /**
     * Is this a latin artist name
     *
     * @param artist
     * @return
     */
    public static boolean isLatinArtistName(String artist) {
        // Latin here means every character encodes in ISO-8859-1, so "Björk" passes while Cyrillic
        // or Japanese text fails; a new encoder is made on each call.
        CharsetEncoder asciiEncoder = Charset.forName("ISO8859-1").newEncoder();
        //TODO this will need amending if we wanted to deal non latin languages such as Japanese or arabic
        if (asciiEncoder.canEncode(artist)) {
            return true;
        }
        return false;
    }



    /**
     * Combines both preferences: with translation on it gives the same result as
     * getTranslatedArtistNameFromNameCredit, and with it off the same as
     * getNonTranslatedArtistNameFromNameCredit.
     */
    public static String getArtistNameFromNameCredit(NameCredit nc) {
        String nameOfArtist;
        if(nc == null) {
            return "";
        }

        // With translation on, a credited name is kept only if it is already Latin; otherwise the
        // artist's Latin name or alias is used.
        if (UserPreferences.getInstance().isTranslateForeignArtists()) {
            if (UserPreferences.getInstance().isUseArtistName()) {
                nameOfArtist = ArtistCreditHelper.getLatinArtistName(nc.getArtist());
            }
            else if (nc.getName() != null) {
                if (ArtistCreditHelper.isLatinArtistName(nc.getName())) {
                    nameOfArtist = nc.getName();
                } else {
                    nameOfArtist = ArtistCreditHelper.getLatinArtistName(nc.getArtist());
                }
            } else {
                nameOfArtist = ArtistCreditHelper.getLatinArtistName(nc.getArtist());
            }
        } else {
            // Without translation the artist's own name is used when preferred, or when the name
            // credit has no name of its own.
            if (UserPreferences.getInstance().isUseArtistName()) {
                nameOfArtist = nc.getArtist().getName();
            } else if (nc.getName() != null) {
                nameOfArtist = nc.getName();
            } else {
                nameOfArtist = nc.getArtist().getName();
            }
        }
        return nameOfArtist;
    }

    /**
     * Create the artist name taking all of the options into consideration for the artist (because could be collaboration of two artists)
     * @param artistCredit
     * @return
     */
    public static String getArtistNameFromArtistCredit(ArtistCredit artistCredit) {
        // Example: name credits "A" with join phrase " & " and "B" with a null join phrase give "A
        // & B"; a null credit gives "".
        StringBuilder sb = new StringBuilder();
        if(artistCredit == null) {
            return "";
        }
        for (NameCredit nc : artistCredit.getNameCredit()) {
            sb.append(getArtistNameFromNameCredit(nc));
            // Each join phrase follows its own name, and a null phrase adds nothing, so the last
            // credit normally carries none.
            if (nc.getJoinphrase() != null) {
                sb.append(nc.getJoinphrase());
            }
        }
        return sb.toString();
    }

    /**
     * Ignores the translation preference and never looks at aliases or the cache.
     */
    public static String getNonTranslatedArtistNameFromNameCredit(NameCredit nc) {
        String nameOfArtist;
        if(nc == null) {
            return "";
        }
        if (UserPreferences.getInstance().isUseArtistName()) {
            nameOfArtist = nc.getArtist().getName();
        } else if (nc.getName() != null) {
            nameOfArtist = nc.getName();
        } else {
            nameOfArtist = nc.getArtist().getName();
        }
        return nameOfArtist;
    }

    /**
     * Same joining as getArtistNameFromArtistCredit, but every name is taken untranslated.
     */
    public static String getNonTranslatedArtistNameFromArtistCredit(ArtistCredit artistCredit) {
        StringBuilder sb = new StringBuilder();
        if(artistCredit == null) {
            return "";
        }
        for(NameCredit nc:artistCredit.getNameCredit()) {
            sb.append(getNonTranslatedArtistNameFromNameCredit(nc));
            if(nc.getJoinphrase()!=null) {
                sb.append(nc.getJoinphrase());
            }
        }
        return sb.toString();
    }

    /**
     * Ignores the translation preference and always tries for a Latin name, which may mean a cache
     * lookup.
     */
    public static String getTranslatedArtistNameFromNameCredit(NameCredit nc) {
        String nameOfArtist;
        if(nc == null) {
            return "";
        }
        if (UserPreferences.getInstance().isUseArtistName()) {
            nameOfArtist = ArtistCreditHelper.getLatinArtistName(nc.getArtist());
        } else if(nc.getName()!=null) {
            if(ArtistCreditHelper.isLatinArtistName(nc.getName())) {
                nameOfArtist = nc.getName();
            } else {
                nameOfArtist = ArtistCreditHelper.getLatinArtistName(nc.getArtist());
            }
        } else {
            nameOfArtist = ArtistCreditHelper.getLatinArtistName(nc.getArtist());
        }
        return nameOfArtist;
    }

    /**
     * Same joining as getArtistNameFromArtistCredit, but every name is translated.
     */
    public static String getTranslatedArtistNameFromArtistCredit(ArtistCredit artistCredit) {
        StringBuilder sb = new StringBuilder();
        if(artistCredit == null) {
            return "";
        }

        for(NameCredit nc:artistCredit.getNameCredit()) {
            sb.append(getTranslatedArtistNameFromNameCredit(nc));
            if(nc.getJoinphrase()!=null) {
                sb.append(nc.getJoinphrase());
            }
        }
        return sb.toString();
    }


    /**
     * Get the artist credit for the track, falling back to the recording and then the release artist credit,
     * and make sure every credited artist is in the artist cache.
     * @param track
     * @param release
     * @param releaseArtistCredit
     * @return
     */
    public static ArtistCredit getTrackArtistCredit(Medium.TrackList.Track track, Release release, ArtistCredit releaseArtistCredit) {


        //Collect the artists already known from the release artist credit
        Set<String> artistsAlreadyInDatabase = new HashSet<>();
        // These ids only serve to skip the getOrAdd calls below for artists that the release
        // credit already names.
        if(releaseArtistCredit!=null) {
            for(NameCredit nc:releaseArtistCredit.getNameCredit()) {
                artistsAlreadyInDatabase.add(nc.getArtist().getId());
            }
        }

        ArtistCredit artistCredit = null;
        // When the artist name is preferred, the track's own credit is skipped: the recording
        // credit comes first, then the release credit.
        if(UserPreferences.getInstance().isUseArtistName()) {
            if(track.getRecording().getArtistCredit() != null) {
                artistCredit =  track.getRecording().getArtistCredit();
                for(NameCredit nc:artistCredit.getNameCredit()){
                    if(!artistsAlreadyInDatabase.contains(nc.getArtist().getId())) {
                        // Called only for its caching side effect; the returned artist is
                        // discarded.
                        ArtistCache.getOrAdd(nc.getArtist().getId());
                    }
                }
            }
            else if(release != null) {
                if(releaseArtistCredit!=null) {
                    // A release credit passed in by the caller takes priority over the one stored
                    // on the release.
                    artistCredit = releaseArtistCredit;
                } else {
                    artistCredit = release.getArtistCredit();
                }

                for(NameCredit nc:artistCredit.getNameCredit()){
                    if(!artistsAlreadyInDatabase.contains(nc.getArtist().getId())) {
                        ArtistCache.getOrAdd(nc.getArtist().getId());
                    }
                }
            }
        }
        else {
            //If the track doesn't contain the artist information we use the artist information from the recording,
            //and failing that the release artist
            if(track.getArtistCredit() != null) {
                artistCredit =  track.getArtistCredit();
                for(NameCredit nc:artistCredit.getNameCredit()){
                    if(!artistsAlreadyInDatabase.contains(nc.getArtist().getId())) {
                        ArtistCache.getOrAdd(nc.getArtist().getId());
                    }
                }
            }
            else if(track.getRecording().getArtistCredit() != null) {
                artistCredit =  track.getRecording().getArtistCredit();
                for(NameCredit nc:artistCredit.getNameCredit()){
                    if(!artistsAlreadyInDatabase.contains(nc.getArtist().getId())) {
                        ArtistCache.getOrAdd(nc.getArtist().getId());
                    }
                }
            }
            else if(release != null) {
                if(releaseArtistCredit!=null) {
                    artistCredit = releaseArtistCredit;
                } else {
                    artistCredit = release.getArtistCredit();
                }
                for(NameCredit nc:artistCredit.getNameCredit()){
                    if(!artistsAlreadyInDatabase.contains(nc.getArtist().getId())) {
                        ArtistCache.getOrAdd(nc.getArtist().getId());
                    }
                }
            }
        }
        // Null when no step applies, for example when the release is null and neither the track
        // nor the recording has a credit.
        return artistCredit;
    }
}
