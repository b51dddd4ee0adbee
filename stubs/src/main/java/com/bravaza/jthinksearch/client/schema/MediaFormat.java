package com.bravaza.jthinksearch.client.schema;

/**
 * Stand-in for the maker's media format groups: the broad kinds of medium a user can prefer, each
 * with its label and its bit in the preferred media mask.
 */
public enum MediaFormat
{
    CD("CD", 0),
    VINYL("Vinyl", 1),
    CASSETTE("Cassette", 2),
    DIGITAL_MEDIA("Digital Media", 3);

    private final String value;
    private final int bitNo;

    MediaFormat(String value, int bitNo)
    {
        this.value = value;
        this.bitNo = bitNo;
    }

    /**
     * @return the label of the format
     */
    public String getValue()
    {
        return value;
    }

    /**
     * @return the bit of the format in the preferred media mask
     */
    public int getBitNo()
    {
        return bitNo;
    }
}
