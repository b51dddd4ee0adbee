package com.bravaza.songkong.analyse.classical;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;
import com.bravaza.jthinksearch.client.schema.ArtistRelationType;
import com.bravaza.jthinksearch.client.schema.RelationListType;
import com.bravaza.jthinksearch.client.schema.ReleaseHelper;
import com.bravaza.musicschema.Artist;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.musicschema.Relation;
import com.bravaza.musicschema.RelationList;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.general.ArtistCreditHelper;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzSoundtrackChecker;
import com.bravaza.songkong.analyse.musicbrainz.RelationWrapper;
import com.bravaza.songkong.match.Scorer;
import com.bravaza.songkong.match.simmetrics.IgnorePluralsSimplifier;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songlayer.Song;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class ComposerInTitleChecker
{

    /**
     * True when the last word of any composer name occurs in the title after both are simplified.
     * An empty multiset gives false, and a repeated entry is simply checked again.
     */
    public static boolean isDiscTitleAlreadyContainComposer(String title, Multiset<String> composers)
    {
        Iterator it = composers.iterator();
        while (it.hasNext())
        {
            //First try matching against composer name as it is currently
            String composer = (String)it.next();
            String shortComposer = composer;
            if(composer.contains(" "))
            {
                // Only the text after the last space is compared, e.g. "Johann Sebastian Bach"
                // gives "Bach", so a title naming just the surname still matches.
                shortComposer = composer.substring(composer.lastIndexOf(" ")).trim();
            }
            if (isComposerInTitle(title, shortComposer))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if any of the composer names are contained int he title
     */
    public static boolean isDiscTitleAlreadyContainsAnyComposerFromRelation(String title, Multiset<RelationWrapper> composers)
    {
        // Each composer is tried by the last word of its name and then, when a Latin name is
        // present and differs, by the last word of that too. A title written in either form counts
        // as already naming the composer.
        Iterator it = composers.iterator();
        while (it.hasNext())
        {
            Artist artist = ((RelationWrapper)it.next()).getRelation().getArtist();

            //Check against name, just use lastname
            String composer = artist.getName();
            String shortComposer = composer;
            if(composer.contains(" "))
            {
                shortComposer = composer.substring(composer.lastIndexOf(" ")).trim();
            }
            if (isComposerInTitle(title, shortComposer))
            {
                return true;
            }

            //Also check against latin name if it differs from the name
            if(!Strings.isNullOrEmpty(artist.getLatinName()))
            {
                if(!artist.getName().equals(artist.getLatinName()))
                {
                    composer = artist.getLatinName();
                    shortComposer = composer;
                    if(composer.contains(" "))
                    {
                        shortComposer = composer.substring(composer.lastIndexOf(" ")).trim();
                    }
                    if (isComposerInTitle(title, shortComposer))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds the album title prefix, most frequent composer first. The next composer is added only
     * while its count is at least the square root of the current one's count, and never beyond
     * three names. Counts 9 and 2 give one name (3 > 2); counts 4 and 2 give two (2 is not > 2).
     * An empty multiset returns ": ".
     */
    public static String createComposerLastNamesForAlbumTitleFromRelations(Multiset<RelationWrapper> composers)
    {
        Multiset composersHighestFirst = Multisets.copyHighestCountFirst(composers);
        StringBuilder sb = new StringBuilder();
        List<RelationWrapper> inOrder = new ArrayList<RelationWrapper>(composersHighestFirst.elementSet());
        for (int i = 0; i < inOrder.size(); i++)
        {
            RelationWrapper next = inOrder.get(i);
            Artist artist = next.getRelation().getArtist();

            // With translation on, or with no Latin name, the name with initials from
            // ComposerExtractInitials is used. Otherwise the last word of the name chosen by
            // ArtistCreditHelper is used.
            if(UserOption.IS_TRANSLATE_FOREIGN_ARTISTS.getBooleanValue()
                || Strings.isNullOrEmpty(artist.getLatinName())) {
                sb.append(ComposerExtractInitials.getLastnameWithInitials(artist));
            }
            else
            {
                String composer = ArtistCreditHelper.getCorrectArtistName(artist);
                if (composer.contains(" "))
                {
                    sb.append(composer.substring(composer.lastIndexOf(" ")).trim() + "; ");
                } else
                {
                    sb.append(composer + "; ");
                }
            }
            if(i< inOrder.size()-1)
            {
                RelationWrapper oneAfter = inOrder.get(i + 1);
                // The i>=2 test stops after the third name, even when later counts are close.
                if (Math.sqrt(composersHighestFirst.count(next)) > composersHighestFirst.count(oneAfter)||i>=2)
                {
                    break;
                }
            }
        }
        // Removes the trailing "; " separator. The length guard keeps an empty builder from
        // getting a negative length.
        if (sb.length() > 2)
        {
            sb.setLength(sb.length() - 2);
        }
        sb.append(": ");
        return sb.toString();
    }

    /**
     * Same ordering rule, but with ";" separators and no limit on the number of names. Bach x4 and
     * Mozart x2 give "Bach;Mozart:", since sqrt(4) = 2 is not above 2.
     */
    public static String createComposerLastNamesForAlbumTitle(Multiset<String> composers)
    {
        StringBuilder sb = new StringBuilder();
        Multiset composersHighestFirst = Multisets.copyHighestCountFirst(composers);
        List<String> inOrder = new ArrayList<String>(composersHighestFirst.elementSet());
        for (int i = 0; i < inOrder.size(); i++)
        {
            String next = inOrder.get(i);
            if (next.contains(" "))
            {
                sb.append(next.substring(next.lastIndexOf(" ")).trim() + ";");
            } else
            {
                sb.append(next + ";");
            }
            if(i< inOrder.size()-1)
            {
                String oneAfter = inOrder.get(i + 1);
                if (Math.sqrt(composersHighestFirst.count(next)) > composersHighestFirst.count(oneAfter))
                {
                    break;
                }
            }
        }
        // Drops the final ";". The multiset must not be empty, or setLength(-1) throws.
        sb.setLength(sb.length() - 1);
        sb.append(":");
        return sb.toString();
    }

    /**
     * Check whether title contains composer even after we have simplified them to ignore details like punctuation
     */
    public static boolean isComposerInTitle(String title, String composer)
    {
        // Title and composer pass through the same two simplifiers, so punctuation and plural
        // differences don't block a match. A null from the first step becomes empty, and a
        // composer that simplifies to empty is contained in every title.
        IgnorePluralsSimplifier ips = new IgnorePluralsSimplifier();
        String newTitle = ips.simplify(Strings.nullToEmpty(Scorer.simplifyStringWithoutUsingSimmetrics(title)));
        String newComposer = ips.simplify(Strings.nullToEmpty(Scorer.simplifyStringWithoutUsingSimmetrics(composer)));
        return newTitle.contains(newComposer);
    }

    /**
     * Adds one entry per composer relation on artist-target lists, so a composer on many
     * recordings gets a higher count, which drives the order of the title prefix. The
     * "[anonymous]" artist is skipped and so never reaches a title.
     */
    public static void addComposerRelationsToASet(Multiset<RelationWrapper> composers, List<RelationList> relationListList)
    {
        for (RelationList relationList : relationListList)
        {
            if (relationList.getTargetType().equals(RelationListType.ARTIST.getValue()))
            {
                for (Relation relation : relationList.getRelation())
                {
                    if (relation.getType().equals(ArtistRelationType.COMPOSER.getValue()))
                    {
                        if(!relation.getArtist().getName().equals("[anonymous]"))
                        {
                            composers.add(new RelationWrapper(relation));
                        }
                    }
                }
            }
        }
    }

    /**
     * Get a set of all the composers linked to a release
     */
    public static void addComposerToASet(Multiset<String> composerLastName, Release release)
    {
        // Composers come from release relations, the release artist credit and every track credit,
        // and each occurrence is counted. A composer credited on every track therefore outweighs
        // one named once.
        List<RelationList> relationListList = release.getRelationList();

        for (RelationList relationList : relationListList)
        {

            if (relationList.getTargetType().equals(RelationListType.ARTIST.getValue()))
            {
                for (Relation relation : relationList.getRelation())
                {
                    if (relation.getType().equals(ArtistRelationType.COMPOSER.getValue()))
                    {
                        Artist artist = relation.getArtist();
                        composerLastName.add(getLastNameFromArtist(artist));
                    }
                }
            }
        }

        for (NameCredit nc : release.getArtistCredit().getNameCredit())
        {
            if (ClassicalComposerMatcher.isMatch(nc))
            {
                composerLastName.add(getLastNameFromArtist(nc.getArtist()));
            }
        }

        //Now also look at Track ArtistCredit (for single artist releases every track will have duplicate Album
        //ArtistCredit but it doesnt do any harm)
        //but for Various Artist Album this could mean lots of composers linked to album for each track
        for (Medium.TrackList.Track track : ReleaseHelper.createListOfTracksInRelease(release))
        {

            for (NameCredit nc : ArtistCreditHelper.getTrackLevelArtistCredit(track, release).getNameCredit())
            {
                if (ClassicalComposerMatcher.isMatch(nc))
                {
                    composerLastName.add(getLastNameFromArtist(nc.getArtist()));
                }
            }
        }
    }

    /**
     * Gets the Last portion of artist name
     *
     * @return lowercased
     */
    public static String getLastNameFromArtist(Artist artist)
    {
        String composer = ArtistCreditHelper.getCorrectArtistName(artist);
        return getLastNameFromName(composer);
    }

    /**
     * Gets the Last portion of composer name
     *
     * @return lowercased
     */
    public static String getLastNameFromName(String composer)
    {
        // "Ludwig van Beethoven" gives "beethoven". The fixed locale keeps lowercasing independent
        // of the machine default, so "I" never becomes a dotless i under a Turkish locale.
        if (composer.contains(" "))
        {
            return composer.substring(composer.lastIndexOf(" ")).trim().toLowerCase(Locale.UK);
        } else
        {
            return composer.toLowerCase(Locale.UK);
        }

    }

    /**
     * Is this discs match a complete disc orf a multi-disc set
     */
    private static boolean isCompleteDiscOfMultiDiscMatch(Release release, LinkedHashMap<Song,Medium.TrackList.Track> songTrackMap)
    {
        // For each matched track, records the index of the disc holding it, trying id equality against
        // every candidate first and then position, each in disc order; the first hit ends the search for
        // that track. Returns true only when every song landed on one disc and the song count
        // equals that disc's track count. At least one track must be found, because the first
        // element of discs is read unconditionally.
        int tracksOnDisc = 0;
        Multiset discs = HashMultiset.create();
        ForeachOld:
            for(Medium.TrackList.Track track:songTrackMap.values())
            {
                for(int i=0;i<release.getMediumList().getMedium().size();i++)
                {
                    Medium m = release.getMediumList().getMedium().get(i);
                    for (int j=0;j<m.getTrackList().getDefTrack().size();j++)
                    {
                        Medium.TrackList.Track next = m.getTrackList().getDefTrack().get(j);
                        //Look for Same Track
                        if (track.getId() != null && next.getId() != null)
                        {
                            if(track.getId().equals(next.getId()))
                            {
                                discs.add(i);
                                tracksOnDisc  = m.getTrackList().getDefTrack().size();
                                continue ForeachOld;
                            }
                        }
                    }
                }
                for(int i=0;i<release.getMediumList().getMedium().size();i++)
                {
                    Medium m = release.getMediumList().getMedium().get(i);
                    for (int j=0;j<m.getTrackList().getDefTrack().size();j++)
                    {
                        Medium.TrackList.Track next = m.getTrackList().getDefTrack().get(j);
                        if (track.getPosition().equals(next.getPosition()))
                        {
                            discs.add(i);
                            tracksOnDisc  = m.getTrackList().getDefTrack().size();
                            continue ForeachOld;
                        }
                    }
                }
            }

        //All tracks on the same disc
        return discs.count(discs.elementSet().iterator().next()) == songTrackMap.size() && songTrackMap.size()==tracksOnDisc;


    }

    /**
     * If Option is set this will add composer name to Album title
     *
     * @return composer name to add to Album title
     */
    public static String addMissingComposerToAlbumTitle(Release release, LinkedHashMap<Song,Medium.TrackList.Track> songTrackMap)
    {
        // Returns the composer prefix for the album title, or "" in any of these cases: the first
        // song isn't treated as classical, it is a soundtrack, the option is off, the release has
        // five or more discs, no composer is found, or the title already names one. songTrackMap
        // must not be empty.
        String releasePrependClassical = "";

        //Condition 1: Option is enabled
        //Condition 2: Classical
        //Condition 3: Less than 5 disc
        Multiset<RelationWrapper> composers = HashMultiset.create();
        Song song = songTrackMap.keySet().iterator().next();
        if ((ClassicalChecker.isTreatAsClassical(song) && !MusicBrainzSoundtrackChecker.isTreatAsSoundtrack(song))
                && UserOption.IS_CLASSICAL_ADD_COMPOSER_TO_ALBUM_TITLE.getBooleanValue() && release.getMediumList().getMedium().size() < 5)
        {
            //First try and get from Release Relation Lists
            addComposerRelationsToASet(composers, release.getRelationList());
            // Recording relations are consulted only when the release itself lists no composers.
            if (composers == null || composers.size() <= 0)
            {
                //else try and get from Recording Relation Lists
                Collection<Medium.TrackList.Track> tracks = ReleaseHelper.createListOfTracksInRelease(release);
                //If just a complete CD of disc 5 CD match then only use these tracks to get composer
                if(release.getMediumList().getMedium().size()>1)
                {
                    // When the songs form one complete disc of a multi-disc release, only their
                    // recordings are used, so composers from other discs stay out of the prefix.
                    if(isCompleteDiscOfMultiDiscMatch(release, songTrackMap))
                    {
                        tracks = songTrackMap.values();
                    }
                }
                for (Medium.TrackList.Track next : tracks)
                {
                    if(next.getRecording()!=null)
                    {
                        addComposerRelationsToASet(composers, next.getRecording().getRelationList());
                    }
                }
                //Now we have composers from Recording relation lists, try and add
                if (composers != null && composers.size() > 0)
                {
                    if (!isDiscTitleAlreadyContainsAnyComposerFromRelation(release.getTitle(), composers))
                    {
                        releasePrependClassical = ComposerInTitleChecker.createComposerLastNamesForAlbumTitleFromRelations(composers);
                    }
                }
            }
            else
            {
                //Now we have composers from Release relation lists, try and add
                if (!isDiscTitleAlreadyContainsAnyComposerFromRelation(release.getTitle(), composers))
                {
                     releasePrependClassical = ComposerInTitleChecker.createComposerLastNamesForAlbumTitleFromRelations(composers);
                }
            }
        }
        return releasePrependClassical;
    }
}
