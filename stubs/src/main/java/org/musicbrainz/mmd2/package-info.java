/**
 * Stand-in for the MusicBrainz XML web service bindings (mmd-2.0 schema): the data classes the program reads, bound to
 * the namespace of the MusicBrainz XML documents that the stand-in services answer from.
 */
@XmlSchema(namespace = "http://musicbrainz.org/ns/mmd-2.0#", elementFormDefault = XmlNsForm.QUALIFIED)
package org.musicbrainz.mmd2;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
