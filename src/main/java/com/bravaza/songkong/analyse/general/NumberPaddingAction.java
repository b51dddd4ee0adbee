/*
 * Four padding options, from no padding up to three zeros.
 */
package com.bravaza.songkong.analyse.general;

public enum NumberPaddingAction
{
    NO_PADDING,
    PAD_ONE_ZERO,
    PAD_TWO_ZERO,
    PAD_THREE_ZERO;
}
