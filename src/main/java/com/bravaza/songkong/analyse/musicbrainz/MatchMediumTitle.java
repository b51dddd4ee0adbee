package com.bravaza.songkong.analyse.musicbrainz;

/**
 * Ordinals follow declaration order; keep it if saved settings hold ordinals.
 */
public enum MatchMediumTitle
{
    NEVER_ADD_DISC_INFO,            //Dont add disc info ever
    ADD_IF_HAS_TITLE,               //Add disc info only if the media has a title
    ALWAYS_ADD_DISC_INFO;           //Add dis cinfo even if media has no title
}
