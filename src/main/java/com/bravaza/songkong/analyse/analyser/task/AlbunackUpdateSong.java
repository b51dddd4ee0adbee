package com.bravaza.songkong.analyse.analyser.task;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.schema.ReleaseGroupSecondaryType;
import com.bravaza.jthinksearch.client.schema.ReleaseType;
import com.bravaza.musicschema.LabelInfo;
import com.bravaza.musicschema.Release;
import com.bravaza.musicschema.ReleaseEvent;
import com.bravaza.songkong.analyse.general.Apostrophier;
import com.bravaza.songkong.analyse.general.ISOLanguages;
import com.bravaza.songkong.analyse.general.ReleaseEventHelper;
import com.bravaza.songkong.analyse.musicbrainz.Country;
import com.bravaza.songkong.preferences.UserOption;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.Locale;

import org.jaudiotagger.tag.reference.ISOScript;

/**
 * Fields updated by Albunack.
 */
public abstract class AlbunackUpdateSong extends UpdateSong {
    // Minimum number of discs for checking for a boxset
    public static final int BOXSET_MINIMUM_NUMBER_OF_DISCS = 4;

    /**
     * Update the language
     *
     * @param song
     * @param release
     */
    public void updateLanguage(Song song, Release release) {
        // Release language, only used if doUpdate, english description or lowercase?
        if (doUpdate(song,SongFieldName.LANGUAGE) && release.getLanguage() != null) {
            //Sanity Check language is a language, sometimes invalid values on MB
            String languageDesc = ISOLanguages.getByKey(release.getLanguage().toLowerCase(Locale.UK));
            // Only codes found in ISOLanguages are written, which drops invalid values coming from
            // MusicBrainz. The lowercased form is stored, so "ENG" becomes "eng".
            if (languageDesc != null) {
                song.setField(SongFieldKey.LANGUAGE, release.getLanguage().toLowerCase(Locale.UK));
            }
        }
    }

    /**
     * Update the script
     *
     * @param song
     * @param release
     */
    public void updateScript(Song song, Release release) {
        // Release script, only used if doUpdate, description or code?
        if (doUpdate(song,SongFieldName.SCRIPT) && release.getScript() != null) {
            // An unknown script code gives null and leaves the field untouched. The stored value
            // is the script's description, not its code.
            ISOScript.Script script = ISOScript.getScriptByCode(release.getScript());
            if (script != null) {
                song.setField(SongFieldKey.SCRIPT, script.getDescription());
            }
        }
    }

    /**
     * Update the album year
     *
     * @param song
     * @param re
     */
    public void updateAlbumYear(Song song, ReleaseEvent re) {
        if (doUpdate(song,SongFieldName.ALBUM_YEAR) && re.getDate() != null && re.getDate().length() > 0) {
            String albumYear = re.getDate();

            //Retrieving the year only
            if (UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS.getBooleanValue() && re.getDate().length() > 4) {
                // With the option set, "2004-05-12" is stored as "2004". Dates of four characters
                // or fewer are kept as they are.
                albumYear = re.getDate().substring(0, 4);
            }
            song.setField(SongFieldKey.ALBUM_YEAR, albumYear);
        }
    }

    /**
     * Update song year
     *
     * @param song
     * @param re
     */
    public void updateYear(Song song, ReleaseEvent re) {
        if (doUpdate(song,SongFieldName.YEAR) && re.getDate() != null && re.getDate().length() > 0) {

            //Retrieving the year only
            String year = re.getDate();
            // Same rule as album year: "1999-03" becomes "1999" when only the year is wanted.
            if (UserOption.IS_STORE_YEAR_ONLY_IN_DATE_FIELDS.getBooleanValue() && year.length() > 4) {
                year = year.substring(0, 4);
            }
            song.setField(SongFieldKey.YEAR, year);
        }
    }

    /**
     * Update the country fields (release country and country of release)
     *
     * @param song
     * @param re
     */
    public void updateCountry(Song song, ReleaseEvent re) {
        String country = re.getCountry();
        // The raw code goes to the release country field and its description to the country field,
        // each gated by its own doUpdate check.
        if (!Strings.isNullOrEmpty(re.getCountry())) {
            String countryDescription = Country.getDescriptionByCode(country);

            if (doUpdate(song,SongFieldName.MUSICBRAINZ_RELEASE_COUNTRY)) {
                song.setField(SongFieldKey.MUSICBRAINZ_RELEASE_COUNTRY, country);

            }

            if (doUpdate(song,SongFieldName.COUNTRY)) {
                // An empty description leaves the existing country value in place.
                if (countryDescription.length() > 0) {
                    song.setField(SongFieldKey.COUNTRY, countryDescription);
                }
            }
        }
    }

    /**
     * Release Events ordered by preference as defined by user, if none found just return first event in original order
     *
     * @param release
     * @return
     */
    public ReleaseEvent getBestReleaseEvent(Release release) {
        // Returns null when the release has no events, so callers must check the result before
        // using it.
        return ReleaseEventHelper.getBestReleaseEvent(release);
    }

    /**
     * Update barcode
     *
     * @param song
     * @param release
     */
    public void updateBarcode(Song song, Release release) {
        if (doUpdate(song,SongFieldName.BARCODE) && release.getBarcode() != null && release.getBarcode().length() > 0) {
            song.setField(SongFieldKey.BARCODE, release.getBarcode());
        }
    }

    /**
     * Update media field
     *
     * @param song
     * @param release
     */
    public void updateMedia(Song song, Release release) {
        if (doUpdate(song,SongFieldName.MEDIA)) {
            //Uses the format of the first medium
            if ((release.getMediumList().getMedium().get(0)).getFormat() != null && (release.getMediumList().getMedium().get(0)).getFormat().length() > 0) {
                song.setField(SongFieldKey.MEDIA, (release.getMediumList().getMedium().get(0)).getFormat());
            }
        }
    }

    /**
     * Update Catalog Number, this is also used in Record label.
     *
     * @param song
     * @param release
     */
    public void updateCatalogNoLabel(Song song, Release release) {

        // Catalog number, Record Label currently just take first description
        if (release.getLabelInfoList() != null &&
                release.getLabelInfoList().getLabelInfo() != null &&
                release.getLabelInfoList().getLabelInfo().size() > 0) {

            // Only the first label info supplies both the catalog number and the record label;
            // other entries are not used.
            LabelInfo labelInfo = release.getLabelInfoList().getLabelInfo().get(0);

            if (doUpdate(song, SongFieldName.CATALOG_NO)) {
                if (labelInfo.getCatalogNumber() != null && labelInfo.getCatalogNumber().length() > 0) {
                    song.setField(SongFieldKey.CATALOG_NO, labelInfo.getCatalogNumber());
                }
            }

            if (doUpdate(song, SongFieldName.RECORD_LABEL)) {
                if (labelInfo.getLabel() != null && labelInfo.getLabel().getName() != null) {
                    if (labelInfo.getLabel().getName().length() > 0) {
                        song.setField(SongFieldKey.RECORD_LABEL, Apostrophier.replace(labelInfo.getLabel().getName()));
                    }
                }
            }
        }
    }

    /**
     * @param release
     * @param song
     */
    public void updateReleaseEvent(Release release, Song song) {
        // Year, album year and country are only set when an event exists. Barcode, media and label
        // fields are updated either way.
        ReleaseEvent bestReleaseEvent = getBestReleaseEvent(release);
        if (bestReleaseEvent != null) {
            updateYear(song, bestReleaseEvent);
            updateAlbumYear(song, bestReleaseEvent);
            updateCountry(song, bestReleaseEvent);
        }
        updateBarcode(song, release);
        updateMedia(song, release);
        updateCatalogNoLabel(song, release);
    }

    /**
     * Update Release Group related fields
     *
     * @param release
     * @param song
     */
    public void updateReleaseType(Release release, Song song, boolean isClassical) {
        //Release Type (PrimaryType + Soundtrack marker)
        if (release.getReleaseGroup().getPrimaryType() != null && release.getReleaseGroup().getPrimaryType().length() > 0) {
            if (doUpdate(song,SongFieldName.MUSICBRAINZ_RELEASE_TYPE)) {
                // Clearing first lets the values below be appended in a fixed order: a Soundtrack
                // secondary type first, then the primary type, then the remaining secondary types.
                // Example: primary "Album" with secondaries "Live" and "Soundtrack" gives
                // Soundtrack, Album, Live.
                song.setField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE, "");

                if (release.getReleaseGroup().getSecondaryTypeList() != null) {
                    for (String type : release.getReleaseGroup().getSecondaryTypeList().getSecondaryType()) {
                        if (type.equalsIgnoreCase(ReleaseType.SOUNDTRACK.getName())) {
                            song.addField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE, type.intern());
                            // Only one Soundtrack entry is added even if the list repeats it.
                            break;
                        }
                    }
                }
                song.addField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE, release.getReleaseGroup().getPrimaryType().intern());

                if (release.getReleaseGroup().getSecondaryTypeList() != null) {
                    for(String type : release.getReleaseGroup().getSecondaryTypeList().getSecondaryType()) {
                        // Soundtrack is skipped here because it was already added ahead of the
                        // primary type.
                        if (!type.equalsIgnoreCase(ReleaseType.SOUNDTRACK.getName())) {
                            song.addField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE, type.intern());
                        }
                    }
                }
            }
        }
        //Album Type hasnt been set
        else {
            if (doUpdate(song,SongFieldName.MUSICBRAINZ_RELEASE_TYPE)) {
                song.setField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE, "");
                //No primary type so assign one by default based on the track count
                if (release.getMediumList() != null && release.getMediumList().getTrackCount() != null) {
                    // Without a primary type the track count decides: 5 or more tracks is treated
                    // as an album, fewer than 5 as a single.
                    if (release.getMediumList().getTrackCount() >= 5) {
                        song.addField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE, ReleaseType.ALBUM.getName().intern());
                    }
                    else {
                        song.addField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE, ReleaseType.SINGLE.getName().intern());
                    }
                }
                //safety net
                else {
                    // With no track count available the type defaults to album.
                    song.addField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE, ReleaseType.ALBUM.getName().intern());
                }
            }
        }
    }

    /**
     * Online Secondary Release Types boolean flag ? true if has the explicitly defined Secondary type
     *
     * @param release
     * @param matchSecondaryType
     * @return true if has the type
     */
    protected boolean isMatchSecondaryReleaseType(Release release, ReleaseGroupSecondaryType matchSecondaryType) {
        // Matching ignores case, and a missing secondary type list counts as no match.
        if (release.getReleaseGroup().getSecondaryTypeList() != null) {
            for (String type : release.getReleaseGroup().getSecondaryTypeList().getSecondaryType()) {
                if (type.equalsIgnoreCase(matchSecondaryType.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Set a boolean field to 1 if secondary type matches, otherwise delete the field
     *
     * @param song
     * @param fieldName
     * @param release
     * @param secondaryType
     */
    protected void updateBooleanFieldIfSecondaryTypeMatches(Song song, SongFieldName fieldName, Release release, ReleaseGroupSecondaryType secondaryType) {
        if (doUpdate(song, fieldName)) {
            if (isMatchSecondaryReleaseType(release, secondaryType)) {
                // "1" marks the flag. When the type is absent the field is deleted rather than set
                // to another value, so no earlier flag remains.
                song.setField(fieldName.getSongFieldKey(), "1");
            } else {
                song.deleteField(fieldName.getSongFieldKey());
            }
        }
    }


    /**
     * Set Roon Album Tag if the release has enough discs to be a boxset
     */
    public void updateBoxsetRoonAlbumTag(Song song, Release release) {
        //Boxset
        if (release.getMediumList().getMedium().size() >= BOXSET_MINIMUM_NUMBER_OF_DISCS && UserOption.IS_SET_ROON_BOXSET.getBooleanValue()) {
            // Only releases with at least BOXSET_MINIMUM_NUMBER_OF_DISCS (4) media get the tag,
            // and only when the boxset option is on. The tag is the localized prefix followed by
            // the release title.
            if (doUpdate(song, SongFieldName.ROON_ALBUM_TAG)) {
                song.setField(SongFieldKey.ROON_ALBUM_TAG, TextLabel.MENU_ADD_BOXSET_ROONALBUMTAG_PREFIX.getMsg() + release.getTitle());
            }
        }
    }

    /**
     * Wraps the text and adds a leading space: "Flac" becomes " (Flac)".
     */
    protected String addBracketedInfo(String contents) {
        StringBuilder newTitle = new StringBuilder();
        newTitle.append(" (");
        newTitle.append(contents);
        newTitle.append(")");
        contents = newTitle.toString();
        return contents;
    }

    /**
     * Add audio format (taken from the file extension) to the release title if user option set
     *
     * @param song
     * @param releaseTitle
     */
    protected void addAudioEncodingToReleaseTitle(Song song, StringBuilder releaseTitle )
    {
        if ((Boolean) UserOption.IS_ADD_AUDIO_ENCODING_TO_RELEASE_TITLE.getUserPref().getValue()) {
            int pos = song.getFilename().lastIndexOf(".");
            // Requires a dot that is not the first character and at least two characters after it,
            // so ".flac" and "a.m" are skipped.
            if (pos > 0 && pos < (song.getFilename().length() - 2)) {
                // The first extension letter is uppercased and the rest lowercased: "song.FLAC"
                // gives "Flac".
                String extension = song.getFilename().toUpperCase().substring(pos + 1, pos + 2) + song.getFilename().toLowerCase().substring(pos + 2);
                // This space and the one from addBracketedInfo are both appended, so the title
                // gains "  (Flac)" with two spaces.
                releaseTitle.append(" " + addBracketedInfo(extension));
            }
        }
    }
}
