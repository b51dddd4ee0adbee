/*
 * Offers keeping the artwork's format or choosing JPG or PNG, each with a TextLabel for its
 * display text, and exposes them as NameKey entries keyed by ordinal.
 */
package com.bravaza.songkong.analyse.multiselectoption;

import com.bravaza.songkong.text.TextLabel;

import java.util.ArrayList;
import java.util.List;

public enum PreferredArtworkFormat {

    KEEP_ORIGINAL(TextLabel.MENU_PREFERRED_ARTWORK_FORMAT_KEEP),
    JPG(TextLabel.MENU_PREFERRED_ARTWORK_FORMAT_JPG),
    PNG(TextLabel.MENU_PREFERRED_ARTWORK_FORMAT_PNG);

    private TextLabel label;

    PreferredArtworkFormat(TextLabel label)
    {
        this.label = label;
    }

    public String getName()
    {
        return label.getMsg();
    }

    public TextLabel getLabel()
    {
        return label;
    }

    public String toString() { return getName();}

    public static  List<NameKey> getOptions()
    {
        List<NameKey> options = new ArrayList<>();
        // KEEP_ORIGINAL maps to 0, JPG to 1 and PNG to 2; reordering the constants shifts these
        // keys.
        for(PreferredArtworkFormat next:values())
        {
            options.add(new NameKey(next.ordinal(), next.getLabel()));
        }
        return options;
    }

}
