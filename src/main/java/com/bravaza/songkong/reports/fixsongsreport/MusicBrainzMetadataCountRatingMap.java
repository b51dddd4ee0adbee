/*
 * Fills the inherited countRatingMap with score thresholds and their rating labels for MusicBrainz
 * metadata counts.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.bravaza.songkong.text.InfoMessage;

/**
 * Rating descriptions for MusicBrainz metadata counts
 */
public class MusicBrainzMetadataCountRatingMap extends CountRatingMap {
    public MusicBrainzMetadataCountRatingMap() {
        this.countRatingMap.put(90, InfoMessage.MSG_RATING_EXCELLANT.getMsg());
        this.countRatingMap.put(80, InfoMessage.MSG_RATING_VERY_GOOD.getMsg());
        this.countRatingMap.put(70, InfoMessage.MSG_RATING_GOOD.getMsg());
        this.countRatingMap.put(60, InfoMessage.MSG_RATING_REASONABLE.getMsg());
        this.countRatingMap.put(50, InfoMessage.MSG_RATING_POOR.getMsg());
        // A threshold of 0 gives the lowest label; the other thresholds step down from 90 in tens
        // to 50.
        this.countRatingMap.put(0, InfoMessage.MSG_RATING_VERY_POOR.getMsg());
    }
}
