/*
 * Fills the inherited countRatingMap with six thresholds (95, 85, 75, 70, 60 and 0), each keyed to
 * a localised rating message running from excellent down to very poor.
 */
package com.bravaza.songkong.reports.fixsongsreport;

import com.bravaza.songkong.text.InfoMessage;

public class BasicMetadataCountRatingMap extends CountRatingMap
{
    public BasicMetadataCountRatingMap()
    {
        countRatingMap.put(95, InfoMessage.MSG_RATING_EXCELLANT.getMsg());
        countRatingMap.put(85, InfoMessage.MSG_RATING_VERY_GOOD.getMsg());
        countRatingMap.put(75, InfoMessage.MSG_RATING_GOOD.getMsg());
        countRatingMap.put(70, InfoMessage.MSG_RATING_REASONABLE.getMsg());
        countRatingMap.put(60, InfoMessage.MSG_RATING_POOR.getMsg());
        countRatingMap.put(0, InfoMessage.MSG_RATING_VERY_POOR.getMsg());
    }
}
