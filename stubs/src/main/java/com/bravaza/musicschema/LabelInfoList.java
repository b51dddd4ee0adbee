package com.bravaza.musicschema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the maker's label info list class: the labels of a release with their catalogue
 * numbers.
 */
public class LabelInfoList
{
    @XmlElement(name = "label-info")
    private List<LabelInfo> labelInfo;

    /** @return the live list of label infos */
    public List<LabelInfo> getLabelInfo()
    {
        if (labelInfo == null)
        {
            labelInfo = new ArrayList<LabelInfo>();
        }
        return labelInfo;
    }
}
