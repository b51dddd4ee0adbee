/*
 * Exposes a song's Discogs release data as variables in a ScriptEngine. addFields takes the
 * release id from the song's Discogs release URL and loads the release through
 * DiscogsReleaseCache. It then puts the release, album-artist and label values, and finds the
 * song's track by counting disc and track positions across the release's media. Whenever the
 * release, the disc and track numbers or a matching track is missing, the used fields are filled
 * with empty values instead, and addMissingFields finally defines any used field still unset. The
 * overridden add methods write only fields listed in the shared UsedScriptFields, while
 * addFieldsForExample puts sample values straight into the engine.
 */
package com.bravaza.songkong.analyse.scripter;

import com.google.common.base.Strings;
import com.bravaza.musicschema.ArtistCredit;
import com.bravaza.musicschema.LabelInfo;
import com.bravaza.musicschema.Medium;
import com.bravaza.musicschema.NameCredit;
import com.bravaza.musicschema.Release;
import com.bravaza.songkong.analyse.discogs.DiscogsUpdate;
import com.bravaza.songkong.cache.DiscogsReleaseCache;
import com.bravaza.songkong.text.DiscogsFieldName;
import com.bravaza.songkong.text.ScripterFieldName;
import com.bravaza.songkong.ui.MainWindow;
import com.bravaza.songlayer.Song;
import com.bravaza.songlayer.SongFieldKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.script.ScriptEngine;

/**
 * Adds Discogs script fields to scripter
 */
public class DiscogsScriptFields extends ScriptFields
{
    /**
     * Holds the Discogs fields the user has chosen to use; every override and fill-in loop below
     * checks membership here before writing to the engine.
     */
    private UsedScriptFields usf = null;

    public DiscogsScriptFields(UsedScriptFields usf)
    {
        this.usf = usf;
    }

    /**
     * Multiple values within field separated by triple semicolon
     * @param text
     */
    protected String separateMultipleValues(String text)
    {
        // Turns NUL-separated multiple values into one string, e.g. "A\0B" becomes "A;;;B".
        return text.replace("\0", ";;;");
    }

    /**
     * Each write is kept only if the field is in use, through the addSingleValueOnlyToEngine
     * override below.
     */
    private void addReleaseDetails(ScriptEngine engine, Release release)
    {
        addSingleValueOnlyToEngine(engine, DiscogsFieldName.DISCOGS_ALBUM, release.getTitle());
        addSingleValueOnlyToEngine(engine, DiscogsFieldName.DISCOGS_BARCODE, release.getBarcode());
        addSingleValueOnlyToEngine(engine, DiscogsFieldName.DISCOGS_ALBUM_YEAR, release.getDate());
        addSingleValueOnlyToEngine(engine, DiscogsFieldName.DISCOGS_SCRIPT, release.getScript());
    }

    /**
     * Builds a container with each credited artist name at its credit position, plus one combined
     * string that appends each join phrase. For example, names "A" and "B" with join phrases " & "
     * and null give "A & B". Nothing is put into the engine here; the caller chooses the target
     * fields.
     */
    private ScriptArtistCreditContainer addArtistDetails(ScriptEngine engine, ArtistCredit artistCredit )
    {
        //Convert Artist with joinphrases into Artists
        ScriptArtistCreditContainer sacc = new ScriptArtistCreditContainer(artistCredit.getNameCredit().size());
        for(int i=0;i <artistCredit.getNameCredit().size();i++)
        {
            NameCredit nc = artistCredit.getNameCredit().get(i);
            sacc.getArtistsStandarized()[i] = nc.getArtist().getName();
            sacc.getArtistStandardized().append(nc.getArtist().getName());
            sacc.getArtistStandardized().append(Strings.nullToEmpty(nc.getJoinphrase()));
        }
        return sacc;
    }

    private void addLabelInfoDetails(ScriptEngine engine, Release release)
    {
        // A credit with an empty catalog number is skipped but its label is still kept, so the
        // catno and label indexes need not line up position by position.
        List<String> catnos =new ArrayList<>();
        List<String> labels =new ArrayList<>();
        // When there is no label info list, neither field is added here; addMissingFields later
        // defines them as empty.
        if(release.getLabelInfoList()!=null)
        {
            for (LabelInfo labelInfo : release.getLabelInfoList().getLabelInfo())
            {
                if (!Strings.isNullOrEmpty(labelInfo.getCatalogNumber()))
                {
                    catnos.add(labelInfo.getCatalogNumber());
                }
                if(labelInfo.getLabel()!=null)
                {
                    labels.add(labelInfo.getLabel().getName());
                }
            }
            addIndexedValues(engine, DiscogsFieldName.DISCOGS_CATNO,catnos.toArray(new String[]{}));
            addIndexedValues(engine, DiscogsFieldName.DISCOGS_LABEL,labels.toArray(new String[]{}));
        }
    }

    public void addFields(ScriptEngine engine, Song song)
    {
        // An empty or missing Discogs release URL means the song has no Discogs link, so every
        // used field gets an empty value.
        if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE)))
        {
            Release release = null;
            String releaseId = DiscogsUpdate.parseReleaseId(song.getFieldValueOrEmptyString(SongFieldKey.URL_DISCOGS_RELEASE_SITE));
            try
            {
                // Any failure while loading leaves release null, which leads to the empty-values
                // branch below.
                release = DiscogsReleaseCache.getInstanceOf().getOrAdd(releaseId);
            }
            catch (Exception e)
            {
                //Ignore, treated as release not available
            }
            if (release != null)
            {
                // releaseAcc stays null when the release has no artist credit. In that case a
                // track without its own credit gets no artist fields here.
                ScriptArtistCreditContainer trackAcc = null;
                ScriptArtistCreditContainer releaseAcc = null;

                //Add release details
                addReleaseDetails(engine, release);

                //Add Album level main artists
                if (release.getArtistCredit() != null && release.getArtistCredit().getNameCredit().size() > 0)
                {
                    releaseAcc = addArtistDetails(engine, release.getArtistCredit());
                    addIndexedValues(engine, DiscogsFieldName.DISCOGS_ALBUM_ARTISTS, releaseAcc.getArtistsStandarized());
                    addSingleValueOnlyToEngine(engine, DiscogsFieldName.DISCOGS_ALBUM_ARTIST, releaseAcc.getArtistStandardized().toString());
                }

                //Add LabelInfo details
                addLabelInfoDetails(engine, release);

                //Track Level details
                boolean matchedTrack = false;
                // Both disc and track numbers are needed to locate the track; if either is empty,
                // only release-level values are kept and the fields are filled as empty.
                if (!Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.DISC_NO)) &&
                        !Strings.isNullOrEmpty(song.getFieldValueOrEmptyString(SongFieldKey.TRACK)))
                {
                    // discNo and trackNo are 1-based positions counted over the release's media
                    // and tracks, not numbers read from the tracks. For example, song disc 2 track
                    // 3 matches the third track of the second medium.
                    int discNo = 1;
                    int trackNo = 1;
                    int songDiscNo = -1;
                    int songTrackNo = -1;
                    try
                    {
                        // A non-numeric value such as "3/12" throws NumberFormatException, which
                        // is logged below before the fields are filled as empty.
                        songDiscNo = Integer.parseInt(song.getFieldValueOrEmptyString(SongFieldKey.DISC_NO));
                        songTrackNo = Integer.parseInt(song.getFieldValueOrEmptyString(SongFieldKey.TRACK));
                        for (Medium medium : release.getMediumList().getMedium())
                        {
                            for (Medium.TrackList.Track track : medium.getTrackList().getDefTrack())
                            {
                                // The loop does not stop after a match, so it keeps counting
                                // through every remaining medium.
                                if (discNo == songDiscNo && trackNo == songTrackNo)
                                {
                                    matchedTrack = true;
                                    addSingleValueOnlyToEngine(engine, DiscogsFieldName.DISCOGS_TITLE, track.getTitle());

                                    //Add track artist if present, if not use album level
                                    if (track.getArtistCredit() != null && track.getArtistCredit().getNameCredit().size() > 0)
                                    {
                                        trackAcc = addArtistDetails(engine, track.getArtistCredit());
                                    }
                                    else
                                    {
                                        // A track with no credit of its own takes the album-level
                                        // artists.
                                        trackAcc = releaseAcc;
                                    }
                                    if (trackAcc != null)
                                    {
                                        addIndexedValues(engine, DiscogsFieldName.DISCOGS_ARTISTS, trackAcc.getArtistsStandarized());
                                        addSingleValueOnlyToEngine(engine, DiscogsFieldName.DISCOGS_ARTIST, trackAcc.getArtistStandardized().toString());
                                    }


                                    addSingleValueOnlyToEngine(engine, DiscogsFieldName.DISCOGS_DISC_NO, String.valueOf(discNo));
                                    addSingleValueOnlyToEngine(engine, DiscogsFieldName.DISCOGS_TRACK_NO, String.valueOf(trackNo));
                                    // The format comes from the medium that contains the matched
                                    // track.
                                    addSingleValueOnlyToEngine(engine, DiscogsFieldName.DISCOGS_FORMAT, medium.getFormat());
                                    if (track.getLength() != null)
                                    {
                                        addSingleValueOnlyToEngine(engine, DiscogsFieldName.DISCOGS_TRACK_LENGTH, String.valueOf(track.getLength()));
                                    }
                                    else
                                    {
                                        // An empty length still defines the variable, so scripts
                                        // can read it without it being unset.
                                        addSingleValueOnlyToEngine(engine, DiscogsFieldName.DISCOGS_TRACK_LENGTH, "");
                                    }
                                }
                                trackNo++;
                            }
                            discNo++;
                            // Track positions restart at 1 on each new medium.
                            trackNo = 1;
                        }

                        // Reached when the song's position is past the end of the release, e.g.
                        // track 12 on a 10-track disc.
                        if (matchedTrack == false)
                        {
                            addFieldsWhenNoDiscogsRelease(engine);
                        }
                    }
                    catch (NumberFormatException nfe)
                    {
                        MainWindow.logger.log(Level.SEVERE, String.format("%d, %s, %s", song.getRecNo(), song.getFilename(), nfe.getMessage()));
                        addFieldsWhenNoDiscogsRelease(engine);
                    }
                }
                else
                {
                    //Not got disc or track no so add empty values
                    addFieldsWhenNoDiscogsRelease(engine);
                }
            }
            else
            {
                //Could not obtain release
                addFieldsWhenNoDiscogsRelease(engine);
            }
        }
        else
        {
            //No Discogs release
            addFieldsWhenNoDiscogsRelease(engine);
        }
        // Runs on every path, so a partly filled release, such as one with no label info, still
        // leaves every used field defined.
        addMissingFields(engine);
    }

    protected void addFieldsWhenNoDiscogsRelease(ScriptEngine engine)
    {
        // Goes through every Discogs field but writes only those the user has chosen.
        for(DiscogsFieldName next:DiscogsFieldName.values())
        {
            if(usf.getDiscogsScriptFields().contains(next))
            {
                addEmptyValToEngine(engine, next);
            }
        }

    }

    /**
     * Puts sample values directly into the engine without the usf check. The plain variable gets
     * the ";;;"-joined form, and multi-valued fields also get a "_index" list. When map is given,
     * the cleaned joined value is recorded as the old value under each script variable name.
     */
    public void addFieldsForExample(ScriptEngine engine, Map<DiscogsFieldName,String> fields, Map<String,OldNewValue> map)
    {
        for(Map.Entry<DiscogsFieldName,String> entry:fields.entrySet())
        {
            String value = separateMultipleValues(entry.getValue());
            DiscogsFieldName fieldName = entry.getKey();
            engine.put(fieldName.getScriptVar(), cleanValue(entry.getKey(),value));

            //Indexed
            if(fieldName.isMultiScriptVar())
            {
                // Splits the raw NUL-separated value, not the ";;;" form, so each index entry is
                // one value.
                String[] splitValues = entry.getValue().split("\0");
                List<String> values = new ArrayList<>();
                for(int i=0;i<splitValues.length;i++)
                {
                    values.add(cleanValue(entry.getKey(), splitValues[i]));
                }
                engine.put(fieldName.getScriptVar()+"_index",values);
            }

            if(map!=null)
            {
                OldNewValue origNewValue = new OldNewValue();
                origNewValue.setOldValue(cleanValue(entry.getKey(), Strings.nullToEmpty(value)));
                map.put(fieldName.getScriptVar(), origNewValue);
            }
        }
    }

    public void addMissingFields(ScriptEngine engine)
    {
        for (DiscogsFieldName next : DiscogsFieldName.values())
        {
            if(this.usf.getDiscogsScriptFields().contains(next))
            {
                // Only variables still unset are filled, so values written earlier are never
                // overwritten.
                if (engine.get(next.getScriptVar()) == null)
                {
                    engine.put(next.getScriptVar(), "");

                    if(next.isMultiScriptVar())
                    {
                        // Multi-valued fields also get an empty indexed counterpart, matching the
                        // "_index" list built for examples.
                        addEmptyIndexedVal(engine, next.getScriptVar());
                    }
                }
            }
        }
    }

    @Override
    public void addIndexedValues(ScriptEngine engine, ScripterFieldName fieldName, String[] values)
    {
        // Skips fields the user has not chosen, which limits every indexed write made by this
        // class.
        if(usf.getDiscogsScriptFields().contains(fieldName))
        {
            super.addIndexedValues(engine, fieldName,values);
        }
    }


    @Override
    public void addSingleValueOnlyToEngine(ScriptEngine engine,ScripterFieldName scriptField,String val)
    {
        if(usf.getDiscogsScriptFields().contains(scriptField))
        {
            // The one-argument cleanValue below returns its input unchanged, so values reach the
            // superclass exactly as given.
            super.addSingleValueOnlyToEngine(engine, scriptField, cleanValue(val));
        }
    }

    public String cleanValue(String value)
    {
        return value;
    }



}
