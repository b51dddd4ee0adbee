package com.bravaza.songkong.analyse.analyser;

import com.google.common.collect.HashMultimap;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.analyse.general.SongKongError;
import com.bravaza.songkong.analyse.musicbrainz.MusicBrainzValidation;
import com.bravaza.songkong.db.SongCache;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;
import com.bravaza.songlayer.SongFile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.hibernate.Session;

/**
 * Groups song ids held in one folder, with flags describing how the folder should be matched.
 * Subgroups hold their own copies of song ids, so removing an id from one list never affects
 * another.
 */
public class SongGroup
{
    //Atomic counter so each group created gets a unique number
    static private AtomicInteger atomicCounter = new AtomicInteger(1);

    /**
     * Reset counter back to one
     */
    public static void resetCounter()
    {
        // Replaces the counter rather than setting it, so the next group created after a reset
        // gets number 2.
        atomicCounter = new AtomicInteger(1);
    }

    //Key to uniquely identify group, includes the folder its held in for better identification in logs
    private String key;

    //It has a counter so each group is uniquely identifiable
    private int counter  = 1;

    //Directory song group is held in
    private Path parent;

    //IDs of songs that this group contains
    private List<Integer> songIds = new ArrayList<>();

    //Subgroups within this group
    private List<SongGroup> subSongGroups = new ArrayList<>();

    //Errors encountered during processing
    private Set<SongKongError> messages = new LinkedHashSet<>();

    private boolean isMetadataOnly  = false;

    //All files are within a folder where filename does not contain enough information
    // to use for validating them, so use random logic to try and match them.
    private boolean isRandomFolder;

    //Identical to above but no metadata
    private boolean isRandomFolderNoMetadata;

    //Files contain same artist but no album
    private boolean isArtistFolder;

    //Files should be treated like a multiDisc album even the metadata and filenames suggest they arent
    private boolean isMultiDisc = false;

    //Set for each subgroup to indicate the other subgroups in the same multi-disc album
    private int subDiscGroupSize = 0;

    /**
     * Create with counter
     */
    public SongGroup(Path parent, boolean isMetadataOnly, boolean isRandomFolder, boolean isRandomFolderNoMetadata, boolean isArtistFolder, boolean isMultiDisc, int subDiscGroupSize)
    {
        this.parent  = parent;
        // The flags must be set before setKey() below, because the key records their values at
        // this moment.
        this.setMetadataOnly(isMetadataOnly);
        this.setRandomFolder(isRandomFolder);
        this.setRandomFolderNoMetadata(isRandomFolderNoMetadata);
        this.setArtistFolder(isArtistFolder);
        this.setMultiDisc(isMultiDisc);
        this.setSubDiscGroupSize(subDiscGroupSize);
        // incrementAndGet returns the value after adding one, so with a fresh counter the first
        // group is G2, not G1.
        counter = atomicCounter.incrementAndGet();
        // The key is built only here and by explicit setKey() calls. Setting a flag later leaves
        // the key showing the old value until setKey() is called again.
        setKey();
    }

    /**
     * Create with counter
     */
    public SongGroup(Path parent)
    {
        this(parent, false, false, false, false, false, 0);
    }

    /**
     * Return folder that Song Group is held in.
     * @return folder that Song Group is held in
     */
    public Path getParent()
    {
        return this.parent;
    }

    /**
     * Set the key that uniquely identifies this SongGroup
     */
    public void setKey()
    {
        // Throws if parent is null, so every constructed group has a parent.
        this.key          = "G" + this.counter + ":" + this.parent.toString() + ":" + this.isMetadataOnly + ":" + this.isRandomFolder + ":" + this.isRandomFolderNoMetadata + ":" + this.isArtistFolder + ":" + this.isMultiDisc;
    }

    /**
     * Return short key that can be exported to debug log
     */
    public String getShortKey()
    {
        // getFileName() is null for a root path, so groups at a root are logged without the folder
        // part.
        if(parent != null && parent.getFileName() != null)
        {
            return Thread.currentThread().getName() + ":G" + this.counter + ":Foldername:" + this.parent.toString() + ":isPartOfMultiDisc:" + this.isMultiDisc + ":";
        }
        else
        {
            return Thread.currentThread().getName() + ":G" + this.counter + ":";
        }
    }

    /**
     * Short key also contains song count
     */
    public String getShortKeyPlusSongCount()
    {
        return getShortKey() + "NoOfSongs:" + songIds.size() + ":";
    }

    public String getGCounter()
    {
        return "G" + this.counter + ":";
    }

    public int getCounter()
    {
        return this.counter;
    }

    public String getKey()
    {
        // The thread name is read on each call, so the same group returns different keys on
        // different threads.
        return Thread.currentThread().getName() + ":" + key;
    }

    /**
     * Get the songs of this group from the database, with cover art
     */
    public List<Song> getSongs(Session session)
    {
        // The ids are passed in list order and may contain duplicates, since addSongId does not
        // check for them.
        List<Song> songs = SongCache.getSongsWithCoverArtFromDatabase(session, songIds);
        return songs;
    }

    public List<Integer> getSongIds()
    {
        // Returns the live list. The removal helpers rely on this and delete through its iterator.
        return songIds;
    }

    public void addSongId(Integer songId)
    {
        songIds.add(songId);
    }

    public void addSongIds(List<Integer> songIds)
    {
        // addAll copies the ids into this group's own list, so later removals here leave the
        // source list unchanged.
        this.songIds.addAll(songIds);
    }

    /**
     * Copies the group and its direct subgroups only. Deeper subgroups and messages are not
     * copied, and every copy gets a new counter and key.
     */
    public static SongGroup cloneSongGroup(SongGroup group)
    {
        SongGroup newGroup = new SongGroup(group.getParent(), group.isMetadataOnly(), group.isRandomFolder(), group.isRandomFolderNoMetadata(), group.isArtistFolder(),group.isMultiDisc(), group.getSubDiscGroupSize());
        newGroup.addSongIds(group.getSongIds());
        for (SongGroup next : group.getSubSongGroups())
        {
            SongGroup clone = new SongGroup(next.getParent(), next.isMetadataOnly(), next.isRandomFolder(), next.isRandomFolderNoMetadata(), next.isArtistFolder(),next.isMultiDisc(), next.getSubDiscGroupSize());
            clone.addSongIds(next.getSongIds());
            newGroup.addSubSongGroup(clone);
        }
        return newGroup;
    }

    /**
     * Remove songs from the group that we already have a match for in MusicBrainz.
     */
    private static void removeAlreadyMatchedToMBSongsFromGroup(HashMap<Integer, Song> songMap, SongGroup songGroup)
    {
        // Precondition: songMap has an entry for every id in the group. Otherwise a null song is
        // passed to the check.
        Iterator<Integer>  iterator = songGroup.getSongIds().iterator();
        //Remove any songs that already have a MusicBrainz release id
        while (iterator.hasNext())
        {
            Integer next = iterator.next();
            Song song = songMap.get(next);
            if(MusicBrainzValidation.hasMusicBrainzReleaseId(song))
            {
                iterator.remove();
            }
        }
    }

    /**
     * Remove songs from the group that we dont have a match for in MusicBrainz.
     */
    private static void removeNotMatchedToMBSongsFromGroup(HashMap<Integer, Song> songMap, SongGroup songGroup)
    {
        Iterator<Integer>  iterator = songGroup.getSongIds().iterator();
        //Remove any songs that have no MusicBrainz release id
        while (iterator.hasNext())
        {
            Integer next = iterator.next();
            Song song = songMap.get(next);
            if(!MusicBrainzValidation.hasMusicBrainzReleaseId(song))
            {
                iterator.remove();
            }
        }
    }

    /**
     * Create song group for songs that MusicBrainz has not already matched.
     *
     * We create a new group and then delete all the songs that are in the group but have already been matched.
     */
    public static SongGroup createSongGroupForUnmatchedMusicBrainzSongsOnly(SongGroup fullGroup, List<Song> songs)
    {
        // Songs are keyed by record number so the group's ids can be looked up. If two songs share
        // a record number, the later one wins.
        HashMap<Integer, Song> songMap = new HashMap<>();
        for (Song song : songs)
        {
            songMap.put(song.getRecNo(), song);
        }

        // Filtering runs on a clone so that fullGroup keeps every song for the other selections
        // made from it.
        SongGroup newGroup = SongGroup.cloneSongGroup(fullGroup);
        //Remove from top level group
        removeAlreadyMatchedToMBSongsFromGroup(songMap, newGroup);

        //Remove from any subgroups
        for (SongGroup nextSubGroup : newGroup.getSubSongGroups())
        {
           removeAlreadyMatchedToMBSongsFromGroup(songMap, nextSubGroup);
        }
        // Unlike the matched selection, subgroups left empty are kept here.
        return newGroup;
    }


    /**
     * Songs not checked at all by SongKong, or checked and matched against MusicBrainz or Discogs.
     */
    public static SongGroup createSongGroupForNotPreviouslyCheckedAndFailedSongsOnly(SongGroup fullGroup, List<Song> songs)
    {
        HashMap<Integer, Song> songMap = new HashMap<>();
        for (Song song : songs)
        {
            songMap.put(song.getRecNo(), song);
        }

        SongGroup newGroup = cloneSongGroup(fullGroup);
        //Remove from top level group
        removePreviouslyCheckedAndFailedFromGroup(songMap, newGroup);

        //Remove from any subgroups
        for (SongGroup nextSubGroup : newGroup.getSubSongGroups())
        {
            removePreviouslyCheckedAndFailedFromGroup(songMap, nextSubGroup);
        }
        return newGroup;
    }

    /**
     * Remove songs from songGroup that have been checked (have songkongid) and no match against MusicBrainz or Discogs found
     */
    private static void removePreviouslyCheckedAndFailedFromGroup(HashMap<Integer, Song> songMap, SongGroup songGroup)
    {
        // A song missing from songMap gives null here and the field check throws.
        Iterator<Integer> iterator = songGroup.getSongIds().iterator();
        while (iterator.hasNext())
        {
            Integer next = iterator.next();
            Song song = songMap.get(next);
            // A song is removed only if all of these hold: it has a SongKong id, it has no
            // MusicBrainz recording id, and it has no Discogs site. The keep rule below is the
            // exact opposite, so the two selections split the songs between them.
            if ((song.isFieldHasValue(SongFieldKey.SONGKONG_ID))
                    && !song.isFieldHasValue(SongFieldKey.MUSICBRAINZ_RECORDING_ID)
                    && !song.isFieldHasValue(SongFieldKey.URL_DISCOGS_RELEASE_SITE)
                    )
            {
                iterator.remove();
            }
        }
    }

    /**
     * Songs checked by SongKong and no match against MusicBrainz or Discogs found.
     */
    public static SongGroup createSongGroupPreviouslyCheckedAndFailedSongsOnly(SongGroup fullGroup, List<Song> songs)
    {
        HashMap<Integer, Song> songMap = new HashMap<>();
        for (Song song : songs)
        {
            songMap.put(song.getRecNo(), song);
        }

        SongGroup newGroup = cloneSongGroup(fullGroup);
        //Remove from top level group
        removeNotPreviouslyCheckedAndFailedFromGroup(songMap, newGroup);

        //Remove from any subgroups
        for (SongGroup nextSubGroup : newGroup.getSubSongGroups())
        {
            removeNotPreviouslyCheckedAndFailedFromGroup(songMap, nextSubGroup);
        }
        return newGroup;
    }

    /**
     * Remove songs from songGroup that have not been checked (no songkongid) or checked and match against MusicBrainz or Discogs found
     */
    private static void removeNotPreviouslyCheckedAndFailedFromGroup(HashMap<Integer, Song> songMap, SongGroup songGroup)
    {
        Iterator<Integer> iterator = songGroup.getSongIds().iterator();
        while (iterator.hasNext())
        {
            Integer next = iterator.next();
            Song song = songMap.get(next);
            // Same condition as removePreviouslyCheckedAndFailedFromGroup, with keep and remove
            // swapped.
            if ((song.isFieldHasValue(SongFieldKey.SONGKONG_ID))
                    && !song.isFieldHasValue(SongFieldKey.MUSICBRAINZ_RECORDING_ID)
                    && !song.isFieldHasValue(SongFieldKey.URL_DISCOGS_RELEASE_SITE))
            {
                //keep
            }
            else
            {
                iterator.remove();
            }
        }
    }

    /**
     * Create song group for songs that MusicBrainz has already matched for.
     *
     * We create a new group and then delete all the songs that are in the group but have not been matched.
     */
    public static SongGroup createSongGroupForMatchedMusicBrainzSongsOnly(SongGroup fullGroup, List<Song> songs)
    {
        HashMap<Integer, Song> songMap = new HashMap<>();
        for (Song song : songs)
        {
            songMap.put(song.getRecNo(), song);
        }

        SongGroup newGroup = cloneSongGroup(fullGroup);
        //Remove from top level group
        removeNotMatchedToMBSongsFromGroup(songMap, newGroup);

        //Remove from any subgroups
        Iterator<SongGroup> subGroupsIterator = newGroup.getSubSongGroups().iterator();
        // An explicit iterator is used because subgroups are removed while looping. Removing
        // inside a for-each loop would throw ConcurrentModificationException.
        while(subGroupsIterator.hasNext())
        {
            SongGroup subGroup = subGroupsIterator.next();
            removeNotMatchedToMBSongsFromGroup(songMap, subGroup);
            if(subGroup.getSongIds().size() == 0)
            {
                subGroupsIterator.remove();
            }
        }
        // The top-level group itself may have no songs left. Only subgroups are dropped when
        // empty.
        return newGroup;
    }

    /**
     * Creates a SongGroup for each MusicBrainz release id, containing only the songs matched to that release.
     */
    public static List<SongGroup> createSongGroupForEachReleaseIdForMatchedMusicBrainzSongsOnly(SongGroup fullGroup, List<Song> songs)
    {
        List<SongGroup> sgs = new ArrayList<>();

        // Builds a set of record numbers for each release id, so a record number appears once per
        // release. keySet() order is unspecified, so the order of the returned groups is too.
        HashMultimap<String, Integer> releaseIdSongs = HashMultimap.create();
        for (Song song : songs)
        {
            if(MusicBrainzValidation.hasMusicBrainzReleaseId(song))
            {
                releaseIdSongs.put(song.getMusicbrainzReleaseId(), song.getRecNo());
            }
        }
        for (String releaseId : releaseIdSongs.keySet())
        {
            Set<Integer> songSet = releaseIdSongs.get(releaseId);
            // Each release gets a fresh clone of the full group, because the filtering below
            // changes the clone in place.
            SongGroup newGroup = SongGroup.cloneSongGroup(fullGroup);
            //If not in songset remove from top level group
            removeFromSongGroupIfNotInSongSet(newGroup, songSet);

            //Remove from any subgroups
            for (SongGroup nextSubGroup : newGroup.getSubSongGroups())
            {
                removeFromSongGroupIfNotInSongSet(nextSubGroup, songSet);
            }

            //Remove any subgroups now empty of songs
            removeEmptySongGroups(newGroup);

            MainWindow.userInfoLogger.severe(">>StartMatcher:CreatingAlreadyMatched:" + newGroup.getShortKey() + ":releaseId:" + releaseId + ":noOfSongs:" + newGroup.songIds.size());
            sgs.add(newGroup);
        }
        return sgs;
    }

    /**
     * Remove any subgroups with 0 songs
     */
    private static void removeEmptySongGroups(SongGroup songGroup)
    {
        // Only subgroups are checked. The top-level group is returned even when it is empty.
        Iterator<SongGroup> i =  songGroup.getSubSongGroups().listIterator();
        while(i.hasNext())
        {
            SongGroup next = i.next();
            if(next.getSongIds().size() == 0)
            {
                i.remove();
            }
        }
    }

    /**
     * Remove from songGroup if not in songSet
     */
    private static void removeFromSongGroupIfNotInSongSet(SongGroup songGroup, Set<Integer> songSet)
    {
        Iterator<Integer> iterator = songGroup.getSongIds().iterator();
        while (iterator.hasNext())
        {
            Integer next = iterator.next();
            // This is a Set lookup, so the cost stays flat however many songs the release has.
            if (!songSet.contains(next))
            {
                iterator.remove();
            }
        }
    }

    /**
     * Create SongGroup only containing these songs
     *
     * @param fullGroup SongGroup containing songs
     * @param songs     songs to select from group
     * @return songgroup of songs
     */
    public static SongGroup createSongGroupForSongs(SongGroup fullGroup, List<Song> songs)
    {
        // Builds a new group from the songs given rather than from fullGroup's ids. fullGroup's
        // subgroups are replaced by one subgroup identical to the new group.
        SongGroup newGroup = new SongGroup(fullGroup.getParent(), fullGroup.isMetadataOnly(),fullGroup.isRandomFolder(), fullGroup.isRandomFolderNoMetadata(), fullGroup.isArtistFolder(),fullGroup.isMultiDisc(), fullGroup.getSubDiscGroupSize());
        for (Song song : songs)
        {
            newGroup.addSongId(song.getRecNo());
        }
        // Unlike cloneSongGroup, this carries over the messages fullGroup has collected.
        for(SongKongError msg : fullGroup.getMessages())
        {
            newGroup.addMessage(msg);
        }
        // Must run after the ids are added, since the subgroup copies whatever ids exist at that
        // moment.
        createIdenticalSubGroupInParent(newGroup);
        return newGroup;
    }


    /**
     * Create SongGroup only containing this song
     *
     * @param fullGroup SongGroup containing songs
     * @param songId     song to select from group
     * @return songgroup of song
     */
    public static SongGroup createSongGroupForSongId(SongGroup fullGroup, Integer songId)
    {
        SongGroup newGroup = new SongGroup(fullGroup.getParent(), fullGroup.isMetadataOnly(), fullGroup.isRandomFolder(), fullGroup.isRandomFolderNoMetadata(), fullGroup.isArtistFolder(),fullGroup.isMultiDisc(),fullGroup.getSubDiscGroupSize());
        newGroup.addSongId(songId);
        createIdenticalSubGroupInParent(newGroup);
        return newGroup;
    }

    /**
     * Create SongGroup for all songs in songFiles list
     */
    public static SongGroup createSongGroupForSongFiles(Path path, boolean isMetadataOnly, boolean isRandomFolder, boolean isRandomFolderNoMetadata, boolean isArtistFolder, List<SongFile> songs)
    {
        // Groups built from files always start as not multi-disc, with a subDiscGroupSize of 0.
        SongGroup newGroup = new SongGroup(path, isMetadataOnly, isRandomFolder, isRandomFolderNoMetadata, isArtistFolder,false, 0);
        for (SongFile song : songs)
        {
            newGroup.addSongId(song.getRecNo());
        }
        createIdenticalSubGroupInParent(newGroup);
        return newGroup;
    }

    public List<SongGroup> getSubSongGroups()
    {
        return this.subSongGroups;
    }

    public void addSubSongGroup(SongGroup songGroup)
    {
        this.subSongGroups.add(songGroup);
    }

    public boolean isMetadataOnly()
    {
        return isMetadataOnly;
    }

    public void setMetadataOnly(boolean metadataOnly)
    {
        isMetadataOnly = metadataOnly;
    }

    /**
     * Add a subgroup to the song group with the same information and songs as the group itself
     */
    public static void createIdenticalSubGroupInParent(SongGroup songGroup)
    {
        // The subgroup gets its own counter and key, and its own copy of the ids. Later removals
        // from one group do not affect the other.
        SongGroup sgSub = new SongGroup(songGroup.getParent(), songGroup.isMetadataOnly(), songGroup.isRandomFolder(), songGroup.isRandomFolderNoMetadata(), songGroup.isArtistFolder(), songGroup.isMultiDisc(), songGroup.getSubDiscGroupSize());
        sgSub.addSongIds(songGroup.getSongIds());
        songGroup.addSubSongGroup(sgSub);
    }

    public boolean isRandomFolder()
    {
        return isRandomFolder;
    }

    public void setRandomFolder(boolean randomFolder)
    {
        isRandomFolder = randomFolder;
    }

    public boolean isRandomFolderNoMetadata()
    {
        return isRandomFolderNoMetadata;
    }

    public void setRandomFolderNoMetadata(boolean randomFolderNoMetadata)
    {
        isRandomFolderNoMetadata = randomFolderNoMetadata;
    }

    public boolean isArtistFolder()
    {
        return isArtistFolder;
    }

    public void setArtistFolder(boolean artistFolder)
    {
        isArtistFolder = artistFolder;
    }

    /**
     * Get unmatched Discogs songs
     */
    public static SongGroup createSongGroupForUnmatchedDiscogsSongsOnly(SongGroup fullGroup, List<Song> songs)
    {
        HashMap<Integer, Song> songMap = new HashMap<>();
        for (Song song : songs)
        {
            songMap.put(song.getRecNo(), song);
        }

        SongGroup newGroup = cloneSongGroup(fullGroup);
        //Remove from top level group
        removeAlreadyMatchedToDiscogsSongsFromGroup(songMap, newGroup);

        //Remove from any subgroups
        for (SongGroup nextSubGroup : newGroup.getSubSongGroups())
        {
            removeAlreadyMatchedToDiscogsSongsFromGroup(songMap, nextSubGroup);
        }
        return newGroup;
    }

    private static void removeAlreadyMatchedToDiscogsSongsFromGroup(HashMap<Integer, Song> songMap, SongGroup songGroup)
    {
        Iterator<Integer>  iterator = songGroup.getSongIds().iterator();
        //Remove any songs that already have a Discogs release id
        while (iterator.hasNext())
        {
            Integer next = iterator.next();
            Song  song = songMap.get(next);
            // A missing field gives an empty string. The song then counts as unmatched only when
            // parseReleaseId returns null for that value.
            String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
            if (DiscogsUpdate.parseReleaseId(releaseOrMaster) != null)
            {
                iterator.remove();
            }
        }
    }

    /**
     * Create song group for songs that Discogs has already matched for.
     *
     * We create a new group and then delete all the songs that are in the group but have not been matched.
     */
    public static SongGroup createSongGroupForMatchedDiscogsSongsOnly(SongGroup fullGroup, List<Song> songs)
    {
        HashMap<Integer, Song> songMap = new HashMap<>();
        for (Song song : songs)
        {
            songMap.put(song.getRecNo(), song);
        }

        SongGroup newGroup = cloneSongGroup(fullGroup);
        //Remove from top level group
        removeNotMatchedToDiscogsSongsFromGroup(songMap, newGroup);

        //Remove from any subgroups
        for (SongGroup nextSubGroup : newGroup.getSubSongGroups())
        {
            removeNotMatchedToDiscogsSongsFromGroup(songMap, nextSubGroup);
        }
        return newGroup;
    }

    /**
     * Creates a set of songgroups for each release id
     */
    public static List<SongGroup> createSongGroupsForMatchedDiscogsSongsOnly(SongGroup fullGroup, List<Song> songs)
    {
        List<SongGroup> sgs = new ArrayList<>();

        HashMultimap<String, Integer> releaseIdSongs = HashMultimap.create();
        for (Song song : songs)
        {
            // The id parsed here decides whether a song qualifies.
            String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
            if (DiscogsUpdate.parseReleaseId(releaseOrMaster) != null)
            {
                // The group key is the value returned by getUrlDiscogsReleaseSite(), not the
                // parsed id.
                releaseIdSongs.put(song.getUrlDiscogsReleaseSite(), song.getRecNo());
            }
        }
        for (String releaseId : releaseIdSongs.keySet())
        {
            Set<Integer> songSet = releaseIdSongs.get(releaseId);
            SongGroup newGroup = cloneSongGroup(fullGroup);

            //Remove from top level group
            Iterator<Integer> iterator = newGroup.getSongIds().iterator();
            while (iterator.hasNext())
            {
                Integer next = iterator.next();
                if (!songSet.contains(next))
                {
                    iterator.remove();
                }
            }

            //Remove from any subgroups
            for (SongGroup nextSubGroup : newGroup.getSubSongGroups())
            {
                // The iterator is reused for each subgroup. Subgroups left empty are kept, unlike
                // in the MusicBrainz version.
                iterator = nextSubGroup.getSongIds().iterator();
                while (iterator.hasNext())
                {
                    Integer next = iterator.next();
                    if (!songSet.contains(next))
                    {
                        iterator.remove();
                    }
                }
            }
            sgs.add(newGroup);
        }
        return sgs;
    }

    /**
     * Remove from songGroup songs not matched against Discogs
     *
     * @param songMap   map of songs
     * @param songGroup group of ids
     */
    private static void removeNotMatchedToDiscogsSongsFromGroup(HashMap<Integer, Song> songMap, SongGroup songGroup)
    {
        Iterator<Integer> iterator = songGroup.getSongIds().iterator();
        while (iterator.hasNext())
        {
            Integer next = iterator.next();
            Song song = songMap.get(next);
            String releaseOrMaster = song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
            // A null parse result means no release id could be found, including for an empty
            // field.
            if (DiscogsUpdate.parseReleaseId(releaseOrMaster) == null)
            {
                iterator.remove();
            }
        }
    }

    public boolean isMultiDisc()
    {
        return isMultiDisc;
    }

    public void setMultiDisc(boolean multiDisc)
    {
        isMultiDisc = multiDisc;
    }

    public int getSubDiscGroupSize()
    {
        return subDiscGroupSize;
    }

    public void setSubDiscGroupSize(int subDiscGroupSize)
    {
        this.subDiscGroupSize = subDiscGroupSize;
    }

    public Set<SongKongError> getMessages()
    {
        return messages;
    }

    public void addMessage(SongKongError message)
    {
         // The set keeps insertion order and ignores a message equal to one already held.
         messages.add(message);
    }
}
