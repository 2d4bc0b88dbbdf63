/*
 * Serves two files from a Jetty server and checks that Connection parses XML into a JDOM Document
 * and reads text with its line breaks dropped, since hello and world come back joined. It covers
 * both the String and URL constructors, reading twice from one instance, and a missing file, which
 * gives null for XML and an empty string for text.
 */
package gxf.httpcontent.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.jdom.Document;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import gxf.TestServers;

public class ConnectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsXmlAndText() throws Exception {
		File www = tmp.newFolder("www");
		Files.write(new File(www, "doc.xml").toPath(), "<root><item>1</item></root>".getBytes("UTF-8"));
		Files.write(new File(www, "text.txt").toPath(), "hello\nworld".getBytes("UTF-8"));
		Server server = TestServers.startHttp(www, false);
		try {
			Document doc = new Connection(TestServers.url(server, "doc.xml")).getRemoteContent();
			assertEquals("1", doc.getRootElement().getChildText("item"));
			assertEquals("helloworld", new Connection(TestServers.url(server, "text.txt")).getRemoteString());
			Connection again = new Connection(new URL(TestServers.url(server, "text.txt")));
			// The first read must not consume anything that the second read depends on; both give
			// the same text.
			again.getRemoteString();
			assertEquals("helloworld", again.getRemoteString());

			assertNull(new Connection(TestServers.url(server, "missing.xml")).getRemoteContent());
			assertEquals("", new Connection(TestServers.url(server, "missing.txt")).getRemoteString());
		} finally {
			server.stop();
		}
	}
}
