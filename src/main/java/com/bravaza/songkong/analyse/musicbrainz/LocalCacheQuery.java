/*
 * Holds a logger and a fixed minimum match score of 40, and has no methods.
 */
package com.bravaza.songkong.analyse.musicbrainz;

import java.util.logging.Logger;

public class LocalCacheQuery {

    private Logger logger = Logger.getLogger("com.bravaza.songkong.analyse.musicbrainz.LocalCacheQuery");

    private static final int MIN_SCORE_TO_ACCEPT_WHEN_MATCHING_TRACK_WITHIN_RELEASE_AND_RELEASE_HAS_ALREADY_BEEN_IDENTIFED = 40;

}
