/*
 * The five Font Awesome styles, each mapped to its CSS class prefix. LIGHT ("fa-light") is the
 * default.
 */
package com.bravaza.songkong.server;

/**
 * Styles available in Font Awesome Icons
 */
public enum FontAwesomeStyle
{
    SOLID("fa-solid"),
    REGULAR("fa-regular"),
    LIGHT("fa-light"),
    THIN("fa-thin"),
    DUOTONE("fa-duotone");

    private String styleName;

    FontAwesomeStyle(String styleName)
    {
        this.styleName=styleName;
    }

    public String getStyleName()
    {
        return styleName;
    }

    public static FontAwesomeStyle getDefaultStyle()
    {
        return LIGHT;
    }
}
