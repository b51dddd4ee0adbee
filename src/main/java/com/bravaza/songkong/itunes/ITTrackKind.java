/*
 * Maps iTunes track kinds to the integers com4j passes across COM through comEnumValue.
 */
package com.bravaza.songkong.itunes;

import com4j.ComEnum;

/**
 * Kind of an iTunes track
 */
public enum ITTrackKind implements ComEnum
{
    /**
     * The values are given explicitly, so reordering the constants does not change what COM sees.
     */
    ITTrackKindUnknown(0),
    ITTrackKindFile(1),
    ITTrackKindCD(2),
    ITTrackKindURL(3),
    ITTrackKindDevice(4),
    ITTrackKindSharedLibrary(5);

    private final int value;

    ITTrackKind(int value)
    {
        this.value = value;
    }

    @Override
    public int comEnumValue()
    {
        return value;
    }
}
