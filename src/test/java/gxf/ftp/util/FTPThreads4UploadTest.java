package gxf.ftp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import gxf.TestServers;

public class FTPThreads4UploadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home1;
	private File home2;
	private FtpServer server1;
	private FtpServer server2;

	@Before
	public void start() throws Exception {
		home1 = tmp.newFolder("home1");
		home2 = tmp.newFolder("home2");
		server1 = TestServers.startFtp(home1);
		server2 = TestServers.startFtp(home2);
	}

	@After
	public void stop() {
		server1.stop();
		server2.stop();
	}

	@Test
	public void uploadsToEveryServerOrFails() throws Exception {
		File source = FTPToolTest.write(tmp.newFile("movie.mp4"), "frames");
		FTPFileBean bean = new FTPFileBean(source.getPath(), "threads", "copy.mp4");

		assertTrue(new FTPThreads4Upload(Arrays.asList(TestServers.ftpConfig(server1, TestServers.PASSWORD),
				TestServers.ftpConfig(server2, TestServers.PASSWORD)), bean).startExecute());
		assertEquals("frames", FTPToolTest.read(new File(home1, "threads/copy.mp4")));
		assertEquals("frames", FTPToolTest.read(new File(home2, "threads/copy.mp4")));

		assertFalse(new FTPThreads4Upload(Arrays.asList(TestServers.ftpConfig(server1, TestServers.PASSWORD),
				TestServers.ftpConfig(server2, "wrong")), bean).startExecute());
	}
}
