package com.bravaza.songlayer;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A downloaded MusicBrainz release group kept as XML under its id, with its name in lower case for searching.
 */
@Entity
@Table(name = "MusicBrainzReleaseGroupWrapper")
public class MusicBrainzReleaseGroupWrapper extends AbstractMusicBrainzWrapper
{
}
