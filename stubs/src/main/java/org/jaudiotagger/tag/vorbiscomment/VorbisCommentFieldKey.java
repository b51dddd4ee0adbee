package org.jaudiotagger.tag.vorbiscomment;

/**
 * Stand-in for the tag library's Vorbis comment names that the program reads directly: the two
 * names an album artist can be stored under.
 */
public enum VorbisCommentFieldKey
{
    ALBUMARTIST("ALBUMARTIST"),
    ALBUMARTIST_JRIVER("ALBUM ARTIST");

    private final String fieldName;

    VorbisCommentFieldKey(String fieldName)
    {
        this.fieldName = fieldName;
    }

    /**
     * @return the comment name
     */
    public String getFieldName()
    {
        return fieldName;
    }
}
