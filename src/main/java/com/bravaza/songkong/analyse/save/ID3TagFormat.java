/*
 * Three ID3 tag versions, 2.2, 2.3 and 2.4, each with a fixed display label.
 */
package com.bravaza.songkong.analyse.save;

public enum ID3TagFormat
{
    V22("ID3v22"),V23("ID3v23"),V24("ID3v24");

    private String label;

    private ID3TagFormat(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }
}
