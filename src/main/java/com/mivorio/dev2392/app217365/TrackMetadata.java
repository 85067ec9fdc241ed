/*
 * Immutable holder for four text tags; the constructor turns each null into "", so no getter ever
 * returns null.
 */
package com.mivorio.dev2392.app217365;

/**
 * Tags read from an audio file; a missing tag is "".
 */
public final class TrackMetadata {
	private final String artist;
	private final String album;
	private final String year;
	private final String genre;

	TrackMetadata(String artist, String album, String year, String genre) {
		this.artist = artist == null ? "" : artist;
		this.album = album == null ? "" : album;
		this.year = year == null ? "" : year;
		this.genre = genre == null ? "" : genre;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}

	public String getGenre() {
		return genre;
	}
}
