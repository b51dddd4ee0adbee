/*
 * Collects statistics for one grouping on the report. Guava multisets record how many times each
 * album artist, album, release ID and group name was added, and the total* methods add another
 * multiset's counts into this one, so the counts from several groups can be combined into one.
 * Plain counters and display values such as cover art, image URLs, dimensions, href and CSS
 * classes are set or incremented by callers. addTrackNo parses disc and track numbers, tolerating
 * forms like "1/12", and records the valid ones per disc in sorted sets.
 */
package com.bravaza.songkong.reports.browseby;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Statistics for groupings that appear on the report
 */
public class SongGroupSummary {
    /**
     * Set as a whole value by the caller; nothing in this class increments it.
     */
    private int filesModifiedCount;
    /**
     * Each multiset keeps one count per distinct value. The number of distinct elements is how
     * many different values were seen, and each count is how many times that value was added.
     */
    private Multiset<String> musicbrainzReleases = HashMultiset.create();
    private Multiset<String> discogsReleases = HashMultiset.create();
    private Multiset<String> bandcampReleases = HashMultiset.create();
    private Multiset<String> albumArtists = HashMultiset.create();
    private Multiset<String> albums = HashMultiset.create();
    /**
     * Keyed by group name; each count is the number of addFilesCount calls for that name.
     */
    private Multiset<String> filesCount = HashMultiset.create();
    private int coverartCount;
    private String coverArt;
    private String coverArtDimensions;
    private String albumArtistImageUrl;
    private String albumArtistDimensions;
    private String composerImageUrl;
    private String composerDimensions;
    private String href;
    /**
     * Stays null until setClassesToAdd is called.
     */
    private List<String> classesToAdd;

    /**
     * Starts at zero and goes up by one on each incTitleCount call.
     */
    private int titleCount = 0;
    private int trackNoCount = 0;
    private int artistCount = 0;

    /**
     * Maps disc number to track nos on that disc
     */
    private Map<Integer, Set<Integer>> trackNosByDisc = new TreeMap<>();
    /**
     * Counts every accepted addTrackNo call, including repeats. Because the sets drop duplicates,
     * this can be larger than the total size of the sets when the same disc and track pair is
     * added twice.
     */
    private int numericTrackNoCount = 0;

    public void incTitleCount() {
        titleCount++;
    }

    public void incTrackNoCount() {
        this.trackNoCount++;
    }

    public void incArtistCount() {
        this.artistCount++;
    }

    public int getTitleCount() {
        return titleCount;
    }

    public int getTrackNoCount() {
        return trackNoCount;
    }

    public int getArtistCount() {
        return artistCount;
    }

    public int getFilesModifiedCount() {
        return filesModifiedCount;
    }

    public void setFilesModifiedCount(int filesModifiedCount) {
        this.filesModifiedCount = filesModifiedCount;
    }

    public String getCoverArt() {
        return coverArt;
    }

    public void setCoverArt(String coverArt) {
        this.coverArt = coverArt;
    }

    public String getAlbumArtistImageUrl() {
        return albumArtistImageUrl;
    }

    public void setAlbumArtistImageUrl(String albumArtistImageUrl) {
        this.albumArtistImageUrl = albumArtistImageUrl;
    }

    /**
     * Adds each distinct element of the other multiset with its full count. For example, this
     * {A×2} plus other {A×1, B×3} gives {A×3, B×3}. The other multiset is only read.
     */
    public void totalAlbumArtists(Multiset<String> otherAlbumArtists) {
        for (Multiset.Entry<String> e : otherAlbumArtists.entrySet()) {
            albumArtists.add(e.getElement(), e.getCount());
        }
    }

    public void addAlbumArtists(String albumArtist) {
        albumArtists.add(albumArtist);
    }

    /**
     * Returns the live multiset, so changes made through it also change this summary.
     */
    public Multiset<String> getAlbumArtists() {
        return albumArtists;
    }


    public void totalAlbums(Multiset<String> otherAlbums) {
        for (Multiset.Entry<String> e : otherAlbums.entrySet()) {
            albums.add(e.getElement(), e.getCount());
        }
    }

    public void addAlbums(String album) {
        albums.add(album);
    }

    public Multiset<String> getAlbums() {
        return albums;
    }


    public void totalMbReleases(Multiset<String> otherMusicbrainzReleases) {
        for (Multiset.Entry<String> e : otherMusicbrainzReleases.entrySet()) {
            musicbrainzReleases.add(e.getElement(), e.getCount());
        }
    }

    public void addMbRelease(String releaseId) {
        musicbrainzReleases.add(releaseId);
    }

    public Multiset<String> getMbRelease() {
        return musicbrainzReleases;
    }

    /**
     * Uses the same per-element count merge as totalAlbumArtists.
     */
    public void totalFilesCount(Multiset<String> otherFilesCount) {
        for (Multiset.Entry<String> e : otherFilesCount.entrySet()) {
            filesCount.add(e.getElement(), e.getCount());
        }
    }

    public void addFilesCount(String groupName) {
        filesCount.add(groupName);
    }

    public Multiset<String> getFilesCount() {
        return filesCount;
    }

    public void totalDiscogsReleases(Multiset<String> otherDiscogsReleases) {
        for (Multiset.Entry<String> e : otherDiscogsReleases.entrySet()) {
            discogsReleases.add(e.getElement(), e.getCount());
        }
    }

    public void addDiscogsRelease(String releaseId) {
        discogsReleases.add(releaseId);
    }

    public Multiset<String> getDiscogsRelease() {
        return discogsReleases;
    }

    public void totalBandcampReleases(Multiset<String> otherBandcampReleases) {
        for (Multiset.Entry<String> e : otherBandcampReleases.entrySet()) {
            bandcampReleases.add(e.getElement(), e.getCount());
        }
    }

    public void addBandcampRelease(String releaseId) {
        bandcampReleases.add(releaseId);
    }

    public Multiset<String> getBandcampRelease() {
        return bandcampReleases;
    }

    public int getCoverartCount() {
        return coverartCount;
    }

    public void setCoverartCount(int coverartCount) {
        this.coverartCount = coverartCount;
    }

    public String getCoverArtDimensions() {
        return coverArtDimensions;
    }

    public void setCoverArtDimensions(String coverArtDimensions) {
        this.coverArtDimensions = coverArtDimensions;
    }

    public String getAlbumArtistDimensions() {
        return albumArtistDimensions;
    }

    public void setAlbumArtistDimensions(String albumArtistDimensions) {
        this.albumArtistDimensions = albumArtistDimensions;
    }

    public String getComposerImageUrl() {
        return composerImageUrl;
    }

    public void setComposerImageUrl(String composerImageUrl) {
        this.composerImageUrl = composerImageUrl;
    }

    public String getComposerDimensions() {
        return composerDimensions;
    }

    public void setComposerDimensions(String composerDimensions) {
        this.composerDimensions = composerDimensions;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public List<String> getClassesToAdd() {
        return classesToAdd;
    }

    public void setClassesToAdd(List<String> classesToAdd) {
        this.classesToAdd = classesToAdd;
    }

    /**
     * Returns the live map. Because it is a TreeMap of TreeSets, discs and their track numbers
     * come out in ascending order.
     */
    public Map<Integer, Set<Integer>> getTrackNosByDisc() {
        return trackNosByDisc;
    }

    public int getNumericTrackNoCount() {
        return numericTrackNoCount;
    }

    /**
     * Update tracks counts for disc and track nos
     *
     * @param discNoValue
     * @param trackNoValue
     */
    public void addTrackNo(String discNoValue, String trackNoValue) {
        // A missing, unparseable, zero or negative track number is ignored entirely, and nothing
        // is counted. An invalid or missing disc number falls back to disc 1, so ("", "3/12")
        // records track 3 on disc 1.
        Integer trackNo = parseTrackOrDiscNo(trackNoValue);
        if (trackNo == null || trackNo <= 0) {
            return;
        }
        Integer discNo = parseTrackOrDiscNo(discNoValue);
        if (discNo == null || discNo <= 0) {
            discNo = 1;
        }
        numericTrackNoCount++;
        // The disc's TreeSet is created on first use; adding a track number that is already there
        // leaves the set unchanged.
        trackNosByDisc.computeIfAbsent(discNo, key -> new TreeSet<>()).add(trackNo);
    }

    /**
     * Parses track/disc number, tolerating values like "1/12"
     */
    private Integer parseTrackOrDiscNo(String value) {
        // Null or blank input gives null, which callers treat as no number.
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        String number = value.trim();
        int slash = number.indexOf('/');
        // Only text before a slash at position 1 or later is kept, so " 4 / 10 " becomes "4". A
        // leading slash such as "/12" keeps the whole string, which then fails to parse and gives
        // null.
        if (slash > 0) {
            number = number.substring(0, slash).trim();
        }
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

}
