/*
 * Converts an Album whose title holds Chinese text and an ampersand to XML as a string without a
 * declaration, as a string with one, and as a file. It then reads the album back from a String,
 * File, InputStream and Reader, and each result must match the title and song list.
 */
package gxf.xstream.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BeanXMLUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only title and songs are compared, so equality rests on both fields surviving the round
	 * trip.
	 */
	public static class Album {
		String title;
		List<String> songs;
	}

	private static void assertSameAlbum(Album expected, Album actual) {
		assertEquals(expected.title, actual.title);
		assertEquals(expected.songs, actual.songs);
	}

	@Test
	public void convertsBothWays() throws Exception {
		Album album = new Album();
		album.title = "红 & blue";
		album.songs = new ArrayList<String>(Arrays.asList("one", "two"));

		String plain = BeanXMLUtil.toXML(album, false);
		String withHead = BeanXMLUtil.toXML(album);
		assertFalse(plain.startsWith("<?xml"));
		assertTrue(withHead.startsWith("<?xml"));
		File file = new File(tmp.getRoot(), "album.xml");
		assertTrue(BeanXMLUtil.toXML(album, file.getPath()));

		// The type argument alone picks the return type; no class is passed in.
		assertSameAlbum(album, BeanXMLUtil.<Album>fromXML(plain));
		assertSameAlbum(album, BeanXMLUtil.<Album>fromXML(file));
		InputStream in = new FileInputStream(file);
		assertSameAlbum(album, BeanXMLUtil.<Album>fromXML(in));
		in.close();
		assertSameAlbum(album, BeanXMLUtil.<Album>fromXML(new StringReader(withHead)));
	}
}
