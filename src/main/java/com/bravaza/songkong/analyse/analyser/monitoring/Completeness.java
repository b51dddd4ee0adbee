/*
 * Keeps process-wide static tallies of how many songs have a usable value for each SongFieldName,
 * and how many images of each artwork type they carry, both in total and at or above the user's
 * minimum width. There are two parallel sets: one filled by countInitialSongData and one by
 * countSongData. Every map is prefilled with all its keys, and increment throws on a missing key,
 * so counting depends on that prefill. resetCompletenessCounts clears and refills the maps, so it
 * must not run while other threads are counting.
 */
package com.bravaza.songkong.analyse.analyser.monitoring;

import com.google.common.base.Strings;
import com.bravaza.songkong.analyse.general.PictureTypeLabel;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.SongFieldDataType;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.CoverArt;
import com.bravaza.songlayer.CoverArtFile;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Track how many songs have a valid value for each field and how much artwork of each type they have
 */
public class Completeness {
    /**
     * A LinkedHashMap keeps the insertion order, which is enum declaration order.
     */
    private static final Map<SongFieldName, AtomicInteger> counts = new LinkedHashMap<>();
    private static final Map<SongFieldName, AtomicInteger> initialCounts = new LinkedHashMap<>();
    /**
     * Keyed by picture type from 0 up to the LABEL_LOGO type inclusive.
     */
    private static final Map<Integer, AtomicInteger> pictureTypeCounts = new LinkedHashMap<>();
    private static final Map<Integer, AtomicInteger> initialPictureTypeCounts = new LinkedHashMap<>();
    /**
     * Counts only images whose width is at least the preferred minimum width.
     */
    private static final Map<Integer, AtomicInteger> pictureTypeMinCounts = new LinkedHashMap<>();
    private static final Map<Integer, AtomicInteger> initialPictureTypeMinCounts = new LinkedHashMap<>();

    static {
        // Fills every map when the class loads, so the first count does not hit increment's
        // exception.
        resetCompletenessCounts();
    }

    public static Map<SongFieldName, AtomicInteger> getCounts() {
        return counts;
    }

    public static Map<SongFieldName, AtomicInteger> getInitialCounts() {
        return initialCounts;
    }

    /**
     * Installs new AtomicInteger objects rather than zeroing the old ones. A reference obtained
     * earlier from getArtworkCount keeps its old value and is no longer updated.
     */
    public static void resetCompletenessCounts() {
        initialiseFieldCounts(counts);
        initialiseFieldCounts(initialCounts);
        initialiseArtworkCounts(pictureTypeCounts);
        initialiseArtworkCounts(pictureTypeMinCounts);
        initialiseArtworkCounts(initialPictureTypeCounts);
        initialiseArtworkCounts(initialPictureTypeMinCounts);
    }

    private static void initialiseFieldCounts(Map<SongFieldName, AtomicInteger> targetCounts) {
        targetCounts.clear();
        for (SongFieldName fieldName : SongFieldName.values()) {
            targetCounts.put(fieldName, new AtomicInteger());
        }
    }

    private static void initialiseArtworkCounts(Map<Integer, AtomicInteger> targetCounts) {
        targetCounts.clear();
        for (int imageType = 0; imageType <= PictureTypeLabel.LABEL_LOGO.getType(); imageType++) {
            targetCounts.put(imageType, new AtomicInteger());
        }
    }

    public static void incCount(SongFieldName fieldKey) {
        increment(counts, fieldKey);
    }

    public static void incInitialCount(SongFieldName fieldKey) {
        increment(initialCounts, fieldKey);
    }

    public static void countSongData(Song song) {
        countSongFields(song, counts);

        // The preference is read once per song and applied to each of its images.
        int minimumWidth = getArtworkMinimumWidth();
        for (CoverArt coverArt : song.getCoverArts()) {
            countArtwork(coverArt.getImageType(), coverArt.getWidth(), minimumWidth, pictureTypeCounts, pictureTypeMinCounts);
        }
    }

    /**
     * Does the same counting as the Song overload, for a SongFile.
     */
    public static void countSongData(SongFile song) {
        countSongFileFields(song, counts);

        int minimumWidth = getArtworkMinimumWidth();
        for (CoverArtFile coverArt : song.getCoverArts()) {
            countArtwork(coverArt.getImageType(), coverArt.getWidth(), minimumWidth, pictureTypeCounts, pictureTypeMinCounts);
        }
    }

    /**
     * Does the same work as countSongData, but writes into the initial set of maps.
     */
    public static void countInitialSongData(Song song) {
        countSongFields(song, initialCounts);

        int minimumWidth = getArtworkMinimumWidth();
        for (CoverArt coverArt : song.getCoverArts()) {
            countArtwork(coverArt.getImageType(), coverArt.getWidth(), minimumWidth, initialPictureTypeCounts, initialPictureTypeMinCounts);
        }
    }

    public static void countInitialSongData(SongFile song) {
        countSongFileFields(song, initialCounts);

        int minimumWidth = getArtworkMinimumWidth();
        for (CoverArtFile coverArt : song.getCoverArts()) {
            countArtwork(coverArt.getImageType(), coverArt.getWidth(), minimumWidth, initialPictureTypeCounts, initialPictureTypeMinCounts);
        }
    }

    private static void countSongFields(Song song, Map<SongFieldName, AtomicInteger> targetCounts) {
        for (SongFieldName fieldName : SongFieldName.values()) {
            // Artwork is counted per image type instead, so the COVER_ART entry changes only
            // through incCount or incInitialCount.
            if (fieldName == SongFieldName.COVER_ART) {
                continue;
            }

            String value = song.getFieldValue(fieldName.getSongFieldKey());
            if (shouldCountField(fieldName, value)) {
                increment(targetCounts, fieldName);
            }
        }
    }

    private static void countSongFileFields(SongFile song, Map<SongFieldName, AtomicInteger> targetCounts) {
        for (SongFieldName fieldName : SongFieldName.values()) {
            if (fieldName == SongFieldName.COVER_ART) {
                continue;
            }

            String value = song.getFieldValue(fieldName.getSongFieldKey());
            if (shouldCountField(fieldName, value)) {
                increment(targetCounts, fieldName);
            }
        }
    }

    /**
     * Null and empty values never count. Boolean fields count only "1" or "true" in any case, so
     * "0", "false" and "yes" are not counted.
     */
    private static boolean shouldCountField(SongFieldName fieldName, String value) {
        if (Strings.isNullOrEmpty(value)) {
            return false;
        }
        if (fieldName.getDataType() == SongFieldDataType.BOOLEAN) {
            return "1".equals(value) || "true".equalsIgnoreCase(value);
        }
        return true;
    }

    private static void countArtwork(
        int imageType,
        int width,
        int minimumWidth,
        Map<Integer, AtomicInteger> targetCounts,
        Map<Integer, AtomicInteger> targetMinCounts
    ) {
        // Out-of-range types are dropped here; passing them on would make increment throw.
        if (!isSupportedArtworkType(imageType)) {
            return;
        }
        increment(targetCounts, imageType);
        // If minimumWidth is 500, a width of 500 counts and 499 does not. When there are no
        // preferences, minimumWidth is -1 and nothing counts toward the minimum.
        if (minimumWidth >= 0 && width >= minimumWidth) {
            increment(targetMinCounts, imageType);
        }
    }

    private static boolean isSupportedArtworkType(int imageType) {
        return imageType >= 0
            && imageType <= PictureTypeLabel.LABEL_LOGO.getType();
    }

    private static int getArtworkMinimumWidth() {
        UserPreferences preferences = UserPreferences.getInstance();
        return preferences == null ? -1 : preferences.getArtworkCompletenessMinWidth();
    }

    private static <K> void increment(Map<K, AtomicInteger> targetCounts, K key) {
        AtomicInteger count = targetCounts.get(key);
        // A missing entry means the maps were not prefilled, so this throws rather than creating a
        // count.
        if (count == null) {
            throw new IllegalStateException("Completeness count has not been initialised for " + key);
        }
        count.incrementAndGet();
    }

    /**
     * Logs every field count at severe level, followed by both artwork tallies keyed by picture
     * type.
     */
    public static void logCounts() {
        for (SongFieldName fieldName : SongFieldName.values()) {
            MainWindow.logger.severe(fieldName.name() + ":" + getCount(fieldName));
        }
        for (Integer pictureType : pictureTypeCounts.keySet()) {
            MainWindow.logger.severe("Artwork:" + pictureType + ":" + getArtworkCount(pictureType).get());
        }
        for (Integer pictureType : pictureTypeMinCounts.keySet()) {
            MainWindow.logger.severe("Artwork Minimum:" + pictureType + ":" + getArtworkMinCount(pictureType).get());
        }
    }

    /**
     * Returns the live counter, which keeps changing as songs are counted, or null for a picture
     * type outside the prefilled range.
     */
    public static AtomicInteger getArtworkCount(int pictureType) {
        return pictureTypeCounts.get(pictureType);
    }

    public static AtomicInteger getArtworkMinCount(int pictureType) {
        return pictureTypeMinCounts.get(pictureType);
    }

    public static AtomicInteger getInitialArtworkCount(int pictureType) {
        return initialPictureTypeCounts.get(pictureType);
    }

    public static AtomicInteger getInitialArtworkMinCount(int pictureType) {
        return initialPictureTypeMinCounts.get(pictureType);
    }

    /**
     * Returns 0 instead of failing when the field has no entry.
     */
    public static int getCount(SongFieldName fieldName) {
        AtomicInteger count = counts.get(fieldName);
        return count == null ? 0 : count.get();
    }

    public static int getInitialCount(SongFieldName fieldName) {
        AtomicInteger count = initialCounts.get(fieldName);
        return count == null ? 0 : count.get();
    }
}
