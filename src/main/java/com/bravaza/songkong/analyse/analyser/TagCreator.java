/*
 * Picks the ID3v2 version from the user preference, writes it into jaudiotagger's global
 * TagOptionSingleton, and then fetches or creates a tag for the given audio file. Both methods
 * follow the same steps and differ only in the jaudiotagger call: the first uses the
 * getTag...OrCreateDefault calls, while the second uses the ...AndSetDefault calls, which also set
 * a newly created default tag as the file's tag.
 */
package com.bravaza.songkong.analyse.analyser;

import com.bravaza.songkong.analyse.multiselectoption.ID3SaveVersionAction;
import com.bravaza.songkong.fileloader.AudioFormat;
import com.bravaza.songkong.preferences.UserPreferences;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.reference.ID3V2Version;

public class TagCreator {

    public static Tag getTagVersionThatWillBeUsedOnSaved(AudioFile audioFile) {
        // The preference is stored as an ordinal index into ID3SaveVersionAction.values(), so a
        // stored number outside that range throws ArrayIndexOutOfBoundsException here.
        ID3SaveVersionAction id3Version = ID3SaveVersionAction.values()[UserPreferences.getInstance().getId3v2Version()];
        // This changes process-wide jaudiotagger state, so it also affects any later tag work in
        // other threads; an enum value not listed here leaves the global version as it was.
        switch (id3Version) {
            case SAME_OR_V23:
            case V23:
                TagOptionSingleton.getInstance().setID3V2Version(ID3V2Version.ID3_V23);
                break;
            case SAME_OR_V24:
            case V24:
                TagOptionSingleton.getInstance().setID3V2Version(ID3V2Version.ID3_V24);
                break;
        }

        Tag tag;
        //If tag format supports ID3 we have some more options
        if (AudioFormat.getAudioFormatForFile(audioFile.getFile()).isSupportsID3()) {
            // SAME_OR_V23 and SAME_OR_V24 keep an existing tag in its current version, while V23
            // and V24 convert an existing tag to the version just set on the singleton.
            switch (id3Version) {
                case SAME_OR_V23:
                case SAME_OR_V24:
                    tag = audioFile.getTagOrCreateDefault();
                    break;
                case V23:
                case V24:
                    tag = audioFile.getTagAndConvertOrCreateDefault();
                    break;
                default:
                    tag = audioFile.getTagOrCreateDefault();
            }
        } else
        {
            // Formats without ID3 support ignore the version preference and get their own native
            // default tag.
            tag = audioFile.getTagOrCreateDefault();
        }
        return tag;
    }

    public static Tag getOrCreateTag(AudioFile audioFile) {
        // Same preference lookup and global version setting as in
        // getTagVersionThatWillBeUsedOnSaved; the two methods must be kept in step.
        ID3SaveVersionAction id3Version = ID3SaveVersionAction.values()[UserPreferences.getInstance().getId3v2Version()];
        switch (id3Version) {
            case SAME_OR_V23:
            case V23:
                TagOptionSingleton.getInstance().setID3V2Version(ID3V2Version.ID3_V23);
                break;
            case SAME_OR_V24:
            case V24:
                TagOptionSingleton.getInstance().setID3V2Version(ID3V2Version.ID3_V24);
                break;
        }

        Tag tag;
        //If tag format supports ID3 we have some more options
        if (AudioFormat.getAudioFormatForFile(audioFile.getFile()).isSupportsID3()) {
            switch (id3Version) {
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
            }
        } else
        {
            tag = audioFile.getTagOrCreateAndSetDefault();
        }
        return tag;
    }
}
