/*
 * Bundles two maps that go together: cover images by string key, and the key for each numeric
 * artwork fingerprint, so a fingerprint resolves to its image in two lookups.
 */
package com.bravaza.songkong.db;

import com.bravaza.songlayer.CoverImage;

import java.util.Map;

/**
 * Cover images by key, and the key for each artwork fingerprint
 */
public class CoverImageResult
{
    private final Map<String,CoverImage> keyCoverImageMap;
    private final Map<Long,String> fingerprintToKey;

    /**
     * Both maps are kept as passed, without checks, and the getters return them unchanged.
     */
    public CoverImageResult(Map<String,CoverImage> keyCoverImageMap,Map<Long,String> artworkToKey)
    {
        this.keyCoverImageMap = keyCoverImageMap;
        this.fingerprintToKey = artworkToKey;
    }

    public Map<String,CoverImage> getKeyCoverImageMap()
    {
        return keyCoverImageMap;
    }

    public Map<Long,String> getFingerprintToKey() {
        return fingerprintToKey;
    }
}
