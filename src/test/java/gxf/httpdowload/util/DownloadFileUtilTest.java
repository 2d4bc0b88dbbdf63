/*
 * Serves 100000 random bytes from Jetty with ETags and checks that DownloadFileUtil fetches them
 * in ranges, reports its state codes, resumes from its state file and refuses a server without
 * ETags.
 */
package gxf.httpdowload.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.eclipse.jetty.server.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import gxf.TestServers;

public class DownloadFileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private byte[] data = new byte[100000];
	private File www;
	private Server server;
	private String url;

	@Before
	public void start() throws Exception {
		// The fixed seed gives the same bytes on every run.
		new Random(7).nextBytes(data);
		www = tmp.newFolder("www");
		Files.write(new File(www, "data.bin").toPath(), data);
		server = TestServers.startHttp(www, true);
		url = TestServers.url(server, "data.bin");
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	@Test
	public void downloadsInRangesOnce() throws Exception {
		File one = new File(tmp.getRoot(), "out/one.bin");
		assertTrue(DownloadFileUtil.download(url, one.getPath()));
		assertArrayEquals(data, read(one));

		File three = new File(tmp.getRoot(), "out/three.bin");
		assertEquals(DownloadFileUtil.FINISH_DWONLOAD, DownloadFileUtil.downloadWithState(url, three.getPath(), 3));
		assertArrayEquals(data, read(three));
		// A second run over a finished file reports that no download was needed.
		assertEquals(DownloadFileUtil.FINISH_UNNEEDDWONLOAD, DownloadFileUtil.downloadWithState(url, three.getPath(), 3));

		// a bare file name lands in the working directory
		File bare = new File("bare-" + System.nanoTime() + ".bin");
		try {
			assertTrue(DownloadFileUtil.download(url, bare.getPath()));
			assertArrayEquals(data, read(bare));
		} finally {
			// Removes the download and every file named after it, including the state file kept
			// beside it.
			for (File f : new File(".").listFiles((dir, name) -> name.startsWith(bare.getName()))) {
				f.delete();
			}
		}
	}

	@Test
	public void resumesFromSidecar() throws Exception {
		File part = new File(tmp.getRoot(), "out/part.bin");
		assertTrue(DownloadFileUtil.download(url, part.getPath()));
		// Exactly one state file, whose name starts with part.bin., is left after a finished
		// download.
		File[] sidecar = part.getParentFile().listFiles((dir, name) -> name.startsWith("part.bin."));
		assertEquals(1, sidecar.length);

		// one range, done up to 40000, over a file that holds only those bytes
		DataOutputStream out = new DataOutputStream(new FileOutputStream(sidecar[0]));
		// The state written here is a range count followed by the start and end of each range:
		// here one range from 40000 to 100000.
		out.writeInt(1);
		out.writeLong(40000);
		out.writeLong(data.length);
		out.close();
		// The file holds only the first 40000 bytes, so only bytes 40000 to 99999 must be fetched,
		// and the full comparison proves they were written at the right offset.
		Files.write(part.toPath(), Arrays.copyOf(data, 40000));

		assertEquals(DownloadFileUtil.FINISH_DWONLOAD, DownloadFileUtil.downloadWithState(url, part.getPath(), 1));
		assertArrayEquals(data, read(part));
	}

	@Test
	public void refusesWithoutETag() throws Exception {
		Server plain = TestServers.startHttp(www, false);
		try {
			// Without ETags the download is refused and reports UNFINISHED.
			assertEquals(DownloadFileUtil.UNFINISHED,
					DownloadFileUtil.downloadWithState(TestServers.url(plain, "data.bin"), new File(tmp.getRoot(), "no.bin").getPath(), 1));
		} finally {
			plain.stop();
		}
	}
}
