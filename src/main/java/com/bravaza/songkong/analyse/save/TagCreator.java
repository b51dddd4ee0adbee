/*
 * Picks or builds the jaudiotagger Tag to read from or write to an AudioFile, following the ID3v2
 * version preference. Each public method first turns the preference index into an
 * ID3SaveVersionAction and stores the matching v2.3 or v2.4 version in the shared
 * TagOptionSingleton, which later tag creation and conversion read, so that step must come first.
 * getOrCreateAndConvertIfNeccessaryTag then sends WAV and AIFF tags, which carry an ID3 part
 * inside, to their own helpers, and other ID3-capable formats to setId3Tag. The SAME_OR_ choices
 * keep an existing tag's version, while V23 and V24 convert it.
 */
package com.bravaza.songkong.analyse.save;

import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.preferences.GeneralPreferences;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.aiff.AiffTag;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.id3.ID3v11Tag;
import org.jaudiotagger.tag.id3.ID3v23Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.jaudiotagger.tag.reference.ID3V2Version;
import org.jaudiotagger.tag.wav.WavTag;

public class TagCreator
{
    /**
     * Returns the format of a tag that can be used for reading tags from file. This returns the format that will be
     * used on the file at some point later when one or more tags are saved to file.
     *
     * @param audioFile
     * @return
     */
    public static Tag getTagVersionThatWillBeUsedOnSaved(AudioFile audioFile)
    {
        Tag tag;
        // The stored preference is used as an ordinal, so a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        ID3SaveVersionAction id3Version = ID3SaveVersionAction.values()[GeneralPreferences.getInstance().getId3v2Version()];
        switch (id3Version)
        {
            // The SAME_OR_ and fixed choices set the same global version, which jaudiotagger reads
            // when it creates or converts an ID3v2 tag.
            case SAME_OR_V23:
            case V23:
                TagOptionSingleton.getInstance().setID3V2Version(ID3V2Version.ID3_V23);
                break;
            case SAME_OR_V24:
            case V24:
                TagOptionSingleton.getInstance().setID3V2Version(ID3V2Version.ID3_V24);
                break;
        }

        if (AudioFormat.getAudioFormatForFile(audioFile.getFile()).isSupportsID3())
        {
            switch (id3Version)
            {
                case SAME_OR_V23:
                case SAME_OR_V24:
                    // These calls without AndSet return a new default tag without attaching it to
                    // the AudioFile, so reading here leaves the file's own tag unchanged.
                    tag = audioFile.getTagOrCreateDefault();
                break;
                case V23:
                case V24:
                    tag = audioFile.getTagAndConvertOrCreateDefault();
                    break;
                default:
                    tag  = audioFile.getTagOrCreateDefault();
                break;
            }
        }
        else
        {
            tag = audioFile.getTagOrCreateDefault();
        }
        return tag;
    }

    /**
     * Unlike the method above, this one uses the AndSet variants, so the returned tag becomes the
     * AudioFile's tag, and it may convert an existing WAV or AIFF ID3 part in place.
     */
    public static Tag getOrCreateAndConvertIfNeccessaryTag(AudioFile audioFile)
    {
        ID3SaveVersionAction id3Version = ID3SaveVersionAction.values()[GeneralPreferences.getInstance().getId3v2Version()];
        switch (id3Version)
        {
            case SAME_OR_V23:
            case V23:
                TagOptionSingleton.getInstance().setID3V2Version(ID3V2Version.ID3_V23);
                break;
            case SAME_OR_V24:
            case V24:
                TagOptionSingleton.getInstance().setID3V2Version(ID3V2Version.ID3_V24);
                break;
        }
        Tag tag = null;
        if (AudioFormat.getAudioFormatForFile(audioFile.getFile()).isSupportsID3())
        {
            // A file with no tag yet fails both instanceof tests and goes to setId3Tag.
            if (audioFile.getTag() instanceof WavTag)
            {
                tag = setId3WavTag(audioFile, id3Version);
            }
            else if (audioFile.getTag() instanceof AiffTag)
            {
                tag = setId3AifTag(audioFile, id3Version);
            }
            else
            {
                tag = setId3Tag(audioFile, id3Version);
            }
        }
        else
        {
            tag = audioFile.getTagOrCreateAndSetDefault();
        }

        // MP3 files also get an empty ID3v1.1 tag when they have none, alongside whichever v2 tag
        // was chosen above.
        if (audioFile instanceof MP3File)
        {
            MP3File mp3File = (MP3File) audioFile;
            if (!mp3File.hasID3v1Tag())
            {
                mp3File.setID3v1Tag(new ID3v11Tag());
            }
        }

        return tag;
    }

    /**
     * The caller has already checked that the file's tag is a WavTag, and the casts below depend
     * on that. Only the four listed choices are handled; any other value returns null.
     */
    private static Tag setId3WavTag(AudioFile audioFile, ID3SaveVersionAction id3Version)
    {

        WavTag wavtag;
        AbstractID3v2Tag id3tag;
        Tag tag = null;
        switch (id3Version)
        {
            case SAME_OR_V23:
            case SAME_OR_V24:
                tag = audioFile.getTagOrCreateAndSetDefault();
                break;
            case V23:
                //Get required version
                wavtag = (WavTag) audioFile.getTag();
                // Example: with preference V23 and a WAV whose ID3 part is v2.4, the test passes.
                // The part is converted to the v2.3 version that the caller set in
                // TagOptionSingleton and is put back into the same WavTag. A part that is already
                // v2.3, or no ID3 part at all, falls through to the default call.
                if (wavtag.isID3Tag() && !(wavtag.getID3Tag()
                        instanceof ID3v23Tag))
                {
                    id3tag = WavTag.convertWavTag(wavtag.getID3Tag(), TagOptionSingleton.getInstance().getID3V2Version());
                    wavtag.setID3Tag(id3tag);
                    tag = wavtag;
                }
                else
                {
                    tag = audioFile.getTagOrCreateAndSetDefault();
                }
                break;
            case V24:
                //Get required version
                wavtag = (WavTag) audioFile.getTag();
                if (wavtag.isID3Tag() && !(wavtag.getID3Tag()
                        instanceof ID3v24Tag))
                {
                    id3tag = WavTag.convertWavTag(wavtag.getID3Tag(), TagOptionSingleton.getInstance().getID3V2Version());
                    wavtag.setID3Tag(id3tag);
                    tag = wavtag;
                }
                else
                {
                    tag = audioFile.getTagOrCreateAndSetDefault();
                }
                break;
        }
        return tag;
    }

    /**
     * SAME_OR_ keeps whatever version the file already has, while V23 and V24 convert an existing
     * tag to the global version set by the caller.
     */
    private static Tag setId3Tag(AudioFile audioFile, ID3SaveVersionAction id3Version)
    {
        Tag tag = null;
        switch (id3Version)
        {
            case SAME_OR_V23:
            case SAME_OR_V24:
                tag = audioFile.getTagOrCreateAndSetDefault();
                break;
            case V23:
            case V24:
                tag = audioFile.getTagAndConvertOrCreateAndSetDefault();
                break;
            default:
                tag = audioFile.getTagOrCreateAndSetDefault();
                break;
        }
        return tag;
    }

    /**
     * Gets the existing tag or creates a new one, using the id3 version set in the preferences.
     *
     * @param audioFile
     * @return tag
     */
    public static Tag getOrCreateTag(AudioFile audioFile)
    {
        ID3SaveVersionAction id3Version = ID3SaveVersionAction.values()[GeneralPreferences.getInstance().getId3v2Version()];
        switch (id3Version)
        {
            case SAME_OR_V23:
            case V23:
                TagOptionSingleton.getInstance().setID3V2Version(ID3V2Version.ID3_V23);
                break;
            case SAME_OR_V24:
            case V24:
                TagOptionSingleton.getInstance().setID3V2Version(ID3V2Version.ID3_V24);
                break;
        }
        // No conversion happens here: an existing tag keeps its version, and the global version
        // only affects a tag that has to be created.
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        return tag;
    }

    /**
     * Mirrors setId3WavTag for AIFF, including reuse of WavTag.convertWavTag on the AIFF tag's ID3
     * part. The caller must have checked that the tag is an AiffTag.
     */
    private static Tag setId3AifTag(AudioFile audioFile, ID3SaveVersionAction id3Version)
    {
        AiffTag aiftag;
        AbstractID3v2Tag id3tag;
        Tag tag = null;
        switch (id3Version)
        {
            case SAME_OR_V23:
            case SAME_OR_V24:
                tag = audioFile.getTagOrCreateAndSetDefault();
                break;
            case V23:
                //Get required version
                aiftag = (AiffTag) audioFile.getTag();
                // As for WAV, only an ID3 part of another version is converted, to v2.3 in this
                // case and to v2.4 in the case below.
                if (aiftag.isID3Tag() && !(aiftag.getID3Tag()
                        instanceof ID3v23Tag))
                {
                    id3tag = WavTag.convertWavTag(aiftag.getID3Tag(), TagOptionSingleton.getInstance().getID3V2Version());
                    aiftag.setID3Tag(id3tag);
                    tag = aiftag;
                }
                else
                {
                    tag = audioFile.getTagOrCreateAndSetDefault();
                }
                break;
            case V24:
                //Get required version
                aiftag = (AiffTag) audioFile.getTag();
                if (aiftag.isID3Tag() && !(aiftag.getID3Tag()
                        instanceof ID3v24Tag))
                {
                    id3tag = WavTag.convertWavTag(aiftag.getID3Tag(), TagOptionSingleton.getInstance().getID3V2Version());
                    aiftag.setID3Tag(id3tag);
                    tag = aiftag;
                }
                else
                {
                    tag = audioFile.getTagOrCreateAndSetDefault();
                }
                break;
        }
        return tag;
    }
}
