package com.bravaza.songlayer;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A downloaded MusicBrainz release kept as XML under its id, with its name in lower case for searching.
 */
@Entity
@Table(name = "MusicBrainzReleaseWrapper")
public class MusicBrainzReleaseWrapper extends AbstractMusicBrainzWrapper
{
}
