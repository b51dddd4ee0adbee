package org.musicbrainz.mmd2;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Stand-in for the MusicBrainz XML web service binding enum of the same name (mmd-2.0 schema): the direction of a
 * relation, read from the entity that holds it.
 */
@XmlType(name = "def_direction")
@XmlEnum
public enum DefDirection
{
    @XmlEnumValue("both")
    BOTH,
    @XmlEnumValue("forward")
    FORWARD,
    @XmlEnumValue("backward")
    BACKWARD
}
