/*
 * Single-method contract for an option type that supplies a display name.
 */
package com.bravaza.songkong.analyse.multiselectoption;

public interface OptionList
{
    public String getName();
}
