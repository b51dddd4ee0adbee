package com.bravaza.songlayer;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * What a song row, a file row and a preview row share: the filename and one value per {@link SongFieldKey}.
 * A field holding several values keeps them separated by a null character, which is also how callers pass
 * several values to {@link #setField}. All field values are stored together in one column.
 */
@MappedSuperclass
public abstract class AbstractSong
{
    /**
     * Separates the values of a field that holds more than one.
     */
    private static final char SEPARATOR = '\0';

    @Column(length = 4000)
    private String filename;

    /**
     * Every field value, written by {@link #encode} whenever a field changes.
     */
    @Lob
    @Column(name = "fieldValues")
    private String fieldValues;

    @Transient
    private Map<SongFieldKey, String> values;

    /**
     * The stored text that {@link #values} was read from, to notice when it was loaded afresh.
     */
    @Transient
    private String valuesReadFrom;

    public String getFilename()
    {
        return filename;
    }

    public void setFilename(String filename)
    {
        this.filename = filename;
    }

    /**
     * @return the value of the field with its values null separated, or null if it has none
     */
    protected String getStoredValue(SongFieldKey key)
    {
        if (key == SongFieldKey.FILENAME)
        {
            return filename;
        }
        return getValues().get(key);
    }

    /**
     * Store the value of a field, null separated if it has several; null or empty removes it.
     */
    protected void setStoredValue(SongFieldKey key, String value)
    {
        if (key == SongFieldKey.FILENAME)
        {
            filename = Strings.emptyToNull(value);
            return;
        }
        Map<SongFieldKey, String> map = getValues();
        if (Strings.isNullOrEmpty(value))
        {
            if (map.remove(key) == null)
            {
                return;
            }
        }
        else
        {
            map.put(key, value);
        }
        encode();
    }

    private Map<SongFieldKey, String> getValues()
    {
        if (values == null || valuesReadFrom != fieldValues)
        {
            values = new EnumMap<>(SongFieldKey.class);
            String data = Strings.nullToEmpty(fieldValues);
            int pos = 0;
            while (pos < data.length())
            {
                int equals = data.indexOf('=', pos);
                int colon = data.indexOf(':', equals);
                int end = colon + 1 + Integer.parseInt(data.substring(equals + 1, colon));
                values.put(SongFieldKey.valueOf(data.substring(pos, equals)), data.substring(colon + 1, end));
                pos = end;
            }
            valuesReadFrom = fieldValues;
        }
        return values;
    }

    /**
     * Writes each field as NAME=length:value, so that a value may hold any character.
     */
    private void encode()
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<SongFieldKey, String> next : values.entrySet())
        {
            sb.append(next.getKey().name()).append('=').append(next.getValue().length()).append(':').append(next.getValue());
        }
        fieldValues = sb.toString();
        valuesReadFrom = fieldValues;
    }

    /**
     * Replace the values of a field, several values are passed null separated; null or empty removes the field.
     */
    public void setField(SongFieldKey key, String value)
    {
        setStoredValue(key, value);
    }

    /**
     * Set the field only if the value is not empty, otherwise keep what it has.
     */
    public void setFieldIfNotEmpty(SongFieldKey key, String value)
    {
        if (!Strings.isNullOrEmpty(value))
        {
            setStoredValue(key, value);
        }
    }

    /**
     * Add a value after any the field already has; a null or empty value is ignored.
     */
    public void addField(SongFieldKey key, String value)
    {
        if (Strings.isNullOrEmpty(value))
        {
            return;
        }
        String current = getStoredValue(key);
        setStoredValue(key, current == null ? value : current + SEPARATOR + value);
    }

    /**
     * Remove all values of the field.
     */
    public void deleteField(SongFieldKey key)
    {
        setStoredValue(key, null);
    }

    /**
     * @return true if the field has a value
     */
    public boolean isFieldHasValue(SongFieldKey key)
    {
        return !Strings.isNullOrEmpty(getStoredValue(key));
    }

    /**
     * @return all values of the field, empty if it has none
     */
    public List<String> getFieldValues(SongFieldKey key)
    {
        String value = getStoredValue(key);
        if (value == null)
        {
            return new ArrayList<>();
        }
        return new ArrayList<>(Splitter.on(SEPARATOR).splitToList(value));
    }

    /**
     * @return the first value of the field, or null if it has none
     */
    public String getFieldValue(SongFieldKey key)
    {
        String value = getStoredValue(key);
        if (value == null)
        {
            return null;
        }
        int separator = value.indexOf(SEPARATOR);
        return separator < 0 ? value : value.substring(0, separator);
    }

    /**
     * @return the first value of the field as a number, or null if it has none or it is not a number
     */
    public Integer getFieldValueAsInt(SongFieldKey key)
    {
        String value = getFieldValue(key);
        try
        {
            return value == null ? null : Integer.valueOf(value.trim());
        }
        catch (NumberFormatException nfe)
        {
            return null;
        }
    }

    /**
     * @return the first value of the field, or an empty string
     */
    public String getFieldValueOrEmptyString(SongFieldKey key)
    {
        return Strings.nullToEmpty(getFieldValue(key));
    }

    /**
     * @return the first value of the field, or an empty string
     */
    public String getFirstFieldValueOrEmptyString(SongFieldKey key)
    {
        return Strings.nullToEmpty(getFieldValue(key));
    }

    /**
     * @return all values of the field separated by a null character, or an empty string
     */
    public String getFieldValueNullSeparatedOrEmptyString(SongFieldKey key)
    {
        return Strings.nullToEmpty(getStoredValue(key));
    }

    /**
     * @return all values of the field separated by "; ", or an empty string
     */
    public String getFieldValueSemiColonAndSpaceSeparatedOrEmptyString(SongFieldKey key)
    {
        return Joiner.on("; ").join(getFieldValues(key));
    }

    /**
     * @return all values of the field separated by a space, or an empty string
     */
    public String getFieldValueSpaceSeparatedOrEmptyString(SongFieldKey key)
    {
        return Joiner.on(' ').join(getFieldValues(key));
    }

    /**
     * @return all values of the field separated by ";;;", or an empty string
     */
    public String getFieldValueTripleSemiColonSeparatedOrEmptyString(SongFieldKey key)
    {
        return Joiner.on(";;;").join(getFieldValues(key));
    }

    public String getAlbum()
    {
        return getFieldValue(SongFieldKey.ALBUM);
    }

    public String getArtist()
    {
        return getFieldValue(SongFieldKey.ARTIST);
    }

    public String getTitle()
    {
        return getFieldValue(SongFieldKey.TITLE);
    }

    public String getDiscNo()
    {
        return getFieldValue(SongFieldKey.DISC_NO);
    }

    public String getTrack()
    {
        return getFieldValue(SongFieldKey.TRACK);
    }

    public String getTrackTotal()
    {
        return getFieldValue(SongFieldKey.TRACK_TOTAL);
    }

    /**
     * @return length of the audio in seconds
     */
    public String getDuration()
    {
        return getFieldValue(SongFieldKey.DURATION);
    }

    public String getAudioBitsPerSample()
    {
        return getFieldValue(SongFieldKey.AUDIO_BITS_PER_SAMPLE);
    }

    /**
     * @return the ID3 version of the tag, if the file has an ID3 tag
     */
    public String getTagFormat()
    {
        return getFieldValue(SongFieldKey.TAG_FORMAT);
    }

    public void setTagFormat(String tagFormat)
    {
        setField(SongFieldKey.TAG_FORMAT, tagFormat);
    }

    public String getMusicbrainzRecordingId()
    {
        return getFieldValue(SongFieldKey.MUSICBRAINZ_RECORDING_ID);
    }

    public String getMusicbrainzReleaseId()
    {
        return getFieldValue(SongFieldKey.MUSICBRAINZ_RELEASE_ID);
    }

    public String getUrlDiscogsReleaseSite()
    {
        return getFieldValue(SongFieldKey.URL_DISCOGS_RELEASE_SITE);
    }

    /**
     * @return the lower case suffix of the filename
     */
    private String getSuffix()
    {
        String name = Strings.nullToEmpty(filename);
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * @return true if the file keeps its metadata in an ID3 tag: MP3, AIFF and DSF files, and any file
     * for which an ID3 version was recorded
     */
    public boolean isId3()
    {
        String suffix = getSuffix();
        return suffix.equals("mp3") || suffix.equals("aif") || suffix.equals("aiff") || suffix.equals("dsf")
                || isFieldHasValue(SongFieldKey.TAG_FORMAT);
    }

    public boolean isDsf()
    {
        return getSuffix().equals("dsf");
    }

    public boolean isWav()
    {
        return getSuffix().equals("wav");
    }

    public boolean isM4a()
    {
        return getSuffix().equals("m4a");
    }

    public boolean isM4b()
    {
        return getSuffix().equals("m4b");
    }

    public boolean isM4p()
    {
        return getSuffix().equals("m4p");
    }

    public boolean isMp4()
    {
        return getSuffix().equals("mp4");
    }
}
