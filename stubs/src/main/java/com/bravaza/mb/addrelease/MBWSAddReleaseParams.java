package com.bravaza.mb.addrelease;

/**
 * Stand-in for the MusicBrainz client library's add-release parameters: the field names of the MusicBrainz release
 * editor's seeding form, joined by the caller with indexes into names such as {@code mediums.0.track.2.name}.
 */
public enum MBWSAddReleaseParams
{
    ARTISTS_ID("mbid"),
    ARTIST_CREDIT_NAMES("artist_credit.names"),
    BARCODE("barcode"),
    EDIT_NOTE("edit_note"),
    EVENTS_COUNTRY("events.0.country"),
    EVENTS_DATE_DAY("events.0.date.day"),
    EVENTS_DATE_MONTH("events.0.date.month"),
    EVENTS_DATE_YEAR("events.0.date.year"),
    JOIN_PHRASE("join_phrase"),
    LABELS("labels"),
    LABELS_CATALOGNO("catalog_number"),
    LABELS_ID("mbid"),
    LANGUAGE("language"),
    MEDIUMS("mediums"),
    MEDIUM_FORMAT("format"),
    MEDIUM_TRACK("track"),
    MEDIUM_TRACK_ARTIST_CREDIT("artist_credit.names"),
    MEDIUM_TRACK_LENGTH("length"),
    MEDIUM_TRACK_NAME("name"),
    NAME("name"),
    RECORDING("recording"),
    RELEASE_GROUP_ID("release_group"),
    RELEASE_NAME("name"),
    SCRIPT("script"),
    STATUS("status"),
    TYPE("type"),
    URLS_URL("urls.0.url"),
    URLS_URL_LINK_TYPE("urls.0.link_type");

    private final String param;

    MBWSAddReleaseParams(String param)
    {
        this.param = param;
    }

    /**
     * @return the field name
     */
    public String getParam()
    {
        return param;
    }
}
