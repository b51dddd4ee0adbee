package com.bravaza.songkong.analyse.analyser;

import com.google.common.base.Strings;
import com.bravaza.jthinksearch.client.schema.ReleaseGroupSecondaryType;
import com.bravaza.jthinksearch.client.schema.ReleaseType;
import com.bravaza.musicschema.LabelInfo;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.Release;
import com.bravaza.musicschema.ReleaseEvent;
import com.bravaza.songkong.analyse.general.Apostrophier;
import com.bravaza.songkong.analyse.general.ISOLanguages;
import com.bravaza.songkong.analyse.musicbrainz.Country;
import com.bravaza.songkong.preferences.UserPreferences;
import com.bravaza.songkong.text.SongFieldName;
import com.bravaza.songkong.text.TextLabel;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.Iterator;
import java.util.Locale;

import org.jaudiotagger.tag.reference.ISOScript;

/**
 * Update song tags with information returned from Musicbrainz or maybe other sources for music albums
 */
public abstract class AlbunackUpdateSong extends UpdateSong
{
    /**
     * Four or more media make a release count as a boxset.
     */
    public static final int BOXSET_MINIMUM_NUMBER_OF_DISCS = 4;

    /*
     * Set MusicBrainz:Language from ISO code
     */
    public void updateLanguage(Song song, Release release)  {
        if(doUpdate(song, SongFieldName.LANGUAGE))
        {
            if(release.getLanguage() != null) {
                // Only a known ISO code is stored, and always lowercased, e.g. "ENG" becomes
                // "eng". Locale.UK keeps the lowercasing independent of the default locale.
                String langs = ISOLanguages.getByKey(release.getLanguage().toLowerCase(Locale.UK));
                if(langs != null) {
                    song.setField(SongFieldKey.LANGUAGE, release.getLanguage().toLowerCase(Locale.UK));
                }
            }
        }
    }

    /*
     * Set Script from ISO code
     */
    public void updateScript(Song song, Release release)  {
        if(doUpdate(song, SongFieldName.SCRIPT))
        {
            if(release.getScript() != null) {
                ISOScript.Script script = ISOScript.getScriptByCode(release.getScript());
                if(script != null) {
                    // Stores the script description rather than the code given by the release.
                    song.setField(SongFieldKey.SCRIPT, script.getDescription());
                }
            }
        }
    }

    /**
     * Update the albumYear field from the ReleaseEvent passed
     *
     * @param re
     */
    public void updateAlbumYear(Song song, ReleaseEvent re)   {
        //Year     (date of release) eg 2001
        if (doUpdate(song,SongFieldName.ALBUM_YEAR))
        {
            if (re.getDate() != null && re.getDate().length() > 0) {
                String year;
                // With the year-only preference, a full date such as "2001-05-12" is cut to
                // "2001"; dates of four characters or fewer are kept as given.
                if((UserPreferences.getInstance().isStoreYearOnlyInDateFields()) && re.getDate().length()>4) {
                    year = re.getDate().substring(0,4);
                }
                else
                {
                    year = re.getDate();
                }
                song.setField(SongFieldKey.ALBUM_YEAR, year);
            }
        }
    }

    /**
     * Update the song fields from the ReleaseEvent passed
     *
     * @param re
     */
    public void updateYear(Song song, ReleaseEvent re)  {
        //Year     (date of release) eg 2001
        if (doUpdate(song,SongFieldName.YEAR))
        {
            if (re.getDate() != null && re.getDate().length() > 0) {
                String year = re.getDate();

                if((UserPreferences.getInstance().isStoreYearOnlyInDateFields()) && year.length()>4) {
                    year = year.substring(0,4);
                }
                song.setField(SongFieldKey.YEAR, year);
            }
        }
    }

    /**
     * Update the song fields from the ReleaseEvent passed
     *
     * @param re
     */
    public void updateCountry(Song song, ReleaseEvent re)   {

        String country = re.getCountry();
        if(!Strings.isNullOrEmpty(re.getCountry())) {
            String countryDesc = Country.getDescriptionByCode(country);
            if (doUpdate(song, SongFieldName.MUSICBRAINZ_RELEASE_COUNTRY)) {
                // The release country field holds the code, while COUNTRY holds its description
                // and is set only if that description is non-empty.
                song.setField(SongFieldKey.MUSICBRAINZ_RELEASE_COUNTRY, country);
            }

            if (doUpdate(song, SongFieldName.COUNTRY) && countryDesc.length()>0) {
                song.setField(SongFieldKey.COUNTRY, countryDesc);
            }
        }
    }

    /**
     * There can be multiple Relase Events, see if one is the preferred country if so use that one otherwise use just
     * use the first one
     *
     * @param release
     * @return
     */
    public ReleaseEvent getBestReleaseEvent(Release release)
    {
        ReleaseEvent re = null;
        if(release.getReleaseEventList()!=null && release.getReleaseEventList().getReleaseEvent()!=null && release.getReleaseEventList().getReleaseEvent().size()>0)
        {
            // Preferred countries are checked in the user's order, and the first event matching
            // the most preferred country wins. With no match the first event is used; null is
            // returned only when there are no events.
            for(String country: UserPreferences.getInstance().getPreferredCountries())
            {
                for(ReleaseEvent next:release.getReleaseEventList().getReleaseEvent())
                {
                    if(next.getCountry()!=null && country.equalsIgnoreCase(next.getCountry()))
                    {
                        re = next;
                        break;
                    }
                }
                if(re!=null)
                {
                    break;
                }
            }
            if(re==null)
            {
                re = release.getReleaseEventList().getReleaseEvent().get(0);
            }
        }
        return re;
    }


    /*
     * Set the Barcode
     */
    public  void updateBarcode(Song song, Release release) {
        if(doUpdate(song, SongFieldName.BARCODE) && release.getBarcode()!=null && release.getBarcode().length()>0) {
            song.setField(SongFieldKey.BARCODE,release.getBarcode());
        }
    }

    /*
     * Set the Format/Media
     */
    public void updateMedia(Song song,Release release)  {
        // Reads only the first medium, so the release must have at least one medium.
        if(doUpdate(song, SongFieldName.MEDIA) && release.getMediumList().getMedium().get(0).getFormat() !=null && release.getMediumList().getMedium().get(0).getFormat().length()>0) {
            song.setField(SongFieldKey.MEDIA,release.getMediumList().getMedium().get(0).getFormat());
        }
    }

    /**
     * Update Catalog Number and Record Label from the first Label
     *
     * @param song
     * @param release
     */
    public void updateCatalogNoLabel(Song song, Release release)   {
        if(release.getLabelInfoList()!=null && release.getLabelInfoList().getLabelInfo()!=null)        {
            if(release.getLabelInfoList().getLabelInfo().size()>0)
            {
                // Catalog number and record label come from the first label only.
                LabelInfo label = release.getLabelInfoList().getLabelInfo().get(0);
                //Set Catalog using first Label
                if(doUpdate(song, SongFieldName.CATALOG_NO) && label.getCatalogNumber() != null && label.getCatalogNumber().length()>0) {
                    song.setField(SongFieldKey.CATALOG_NO,label.getCatalogNumber());
                }

                //Set Record Label
                if(doUpdate(song, SongFieldName.RECORD_LABEL) && label.getLabel() !=null && label.getLabel().getName() !=null && label.getLabel().getName().length()>0) {
                    // The label name is passed through Apostrophier before it is stored.
                    song.setField(SongFieldKey.RECORD_LABEL, Apostrophier.replace(label.getLabel().getName()));
                }
            }
        }
    }

    /**
     * Most data gathered from the preferred or first ReleaseEvent
     *
     * @param release
     * @param song
     */
    public void updateReleaseEvent(Release release, Song song)  {
        //Release Event (may be several)
        ReleaseEvent re = getBestReleaseEvent(release);
        // Year, album year and country need a release event; barcode, media and label are still
        // updated when there is none.
        if(re!=null) {
            updateYear(song, re);
            updateAlbumYear(song, re);
            updateCountry(song, re);
        }
        updateBarcode(song, release);
        updateMedia(song, release);
        updateCatalogNoLabel(song, release);
    }

    /**
     * Set MUSICBRAINZ_RELEASE_TYPE
     *
     */
    public void updateReleaseType(Release release, Song song, boolean isClassical)  {
        if(release.getReleaseGroup().getPrimaryType()!=null && release.getReleaseGroup().getPrimaryType().length()>0)
        {
            if (doUpdate(song, SongFieldName.MUSICBRAINZ_RELEASE_TYPE))
            {
                //clear existing, then add SOUNDTRACK first (if present), then primary type, then other secondary types
                song.setField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE, "");
                // Builds the field in a fixed order, e.g. primary Album with secondary types
                // Compilation and Soundtrack gives Soundtrack, Album, Compilation. Soundtrack
                // matching ignores case and only one Soundtrack entry is added first.
                if(release.getReleaseGroup().getSecondaryTypeList() != null)
                {
                    for(String type :release.getReleaseGroup().getSecondaryTypeList().getSecondaryType())
                    {
                        if(type.equalsIgnoreCase(ReleaseType.SOUNDTRACK.getName()))
                        {
                            song.addField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE,type.intern());
                            break;
                        }
                    }
                }
                song.addField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE,release.getReleaseGroup().getPrimaryType().intern());

                if(release.getReleaseGroup().getSecondaryTypeList() != null)
                {
                    for(String type :release.getReleaseGroup().getSecondaryTypeList().getSecondaryType())
                    {
                        if(!type.equalsIgnoreCase(ReleaseType.SOUNDTRACK.getName()))
                        {
                            song.addField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE,type.intern());
                        }
                    }
                }
            }
        }
        else
        {
            //If no release type then guess from track count, five or more tracks counts as an album else a single
            if(doUpdate(song, SongFieldName.MUSICBRAINZ_RELEASE_TYPE)) {
                song.setField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE, "");
                // Without a primary type the track count decides: 5 or more tracks gives Album, 4
                // or fewer gives Single, and an unknown count gives Album.
                if (release.getMediumList() != null && release.getMediumList().getTrackCount() != null)
                {
                    if (release.getMediumList().getTrackCount().intValue() >= 5)
                    {
                        song.addField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE,ReleaseType.ALBUM.getName().intern());
                    }
                    else
                    //Little choice but to label as a single
                    {
                        song.addField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE,ReleaseType.SINGLE.getName().intern());
                    }
                }
                else
                //Little choice but to label as a album
                {
                    song.addField(SongFieldKey.MUSICBRAINZ_RELEASE_TYPE,ReleaseType.ALBUM.getName().intern());
                }
            }
        }
    }

    /**
     * Is this release actually of an actual secondary type.
     *
     * @param release                 has already been matched to the album
     * @param matchSecondaryType      the secondary type we are looking for
     * @return
     */
    protected boolean isMatchSecondaryReleaseType(Release release, ReleaseGroupSecondaryType matchSecondaryType) {
        if (release.getReleaseGroup().getSecondaryTypeList() != null) {
            for (String secondaryType : release.getReleaseGroup().getSecondaryTypeList().getSecondaryType()) {
                if (secondaryType.equalsIgnoreCase(matchSecondaryType.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When the field may be updated, it is set to "1" if the release has the given secondary type
     * and deleted otherwise, so a stale flag is removed.
     */
    protected void updateBooleanFieldIfSecondaryTypeMatches(Song song, SongFieldName fieldName, Release release, ReleaseGroupSecondaryType type) {
        if (doUpdate(song, fieldName)) {
            if (isMatchSecondaryReleaseType(release, type)) {
                song.setField(fieldName.getSongFieldKey(), "1");
            } else {
                song
                        .deleteField(fieldName.getSongFieldKey());
            }
        }
    }

    /**
     * if more than 3 discs in this Release then this is probably a Boxset, so set Boxset ROON_ALBUM_TAG
     * @param song
     * @param release
     */
    public void updateBoxsetRoonAlbumTag(Song song, Release release) {
        if (release.getMediumList().getMedium().size()>=BOXSET_MINIMUM_NUMBER_OF_DISCS)
        {
            if ( UserPreferences.getInstance().isBoxsetRoonAlbumTag()) {
                if(doUpdate(song, SongFieldName.ROON_ALBUM_TAG))
                {
                    // The value is the boxset prefix text followed by the release title.
                    song.setField(SongFieldKey.ROON_ALBUM_TAG, TextLabel.MENU_ADD_BOXSET_ROONALBUMTAG_PREFIX.getMsg()+ release.getTitle());
                }
            }
        }
    }
}
