package com.bravaza.songlayer;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A downloaded MusicBrainz artist kept as XML under its id, with its name in lower case for searching.
 */
@Entity
@Table(name = "MusicBrainzArtistWrapper")
public class MusicBrainzArtistWrapper extends AbstractMusicBrainzWrapper
{
}
