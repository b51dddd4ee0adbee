package com.bravaza.songkong.itunesjacob;

/**
 * Kind of a source, the constants in the order of their values in the iTunes type library
 */
public enum ITSourceKind
{
    ITSourceKindUnknown,
    ITSourceKindLibrary,
    ITSourceKindIPod,
    ITSourceKindAudioCD,
    ITSourceKindMP3CD,
    ITSourceKindDevice,
    ITSourceKindRadioTuner,
    ITSourceKindSharedLibrary
}
