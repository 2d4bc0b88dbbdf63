/*
 * Runs FTPTool and FTP against an embedded FTP server whose user home is a temporary folder, so
 * each assertion reads results straight from disk in that home or in the local folders instead of
 * through FTP. Before every test a fresh server starts on a free port with fresh folders, and
 * after every test it stops. The tests cover uploading single files, batches and trees,
 * downloading them back, deleting, uploading into restricted folders, uploading to several servers
 * at once, and failures that must give false rather than throw.
 */
package gxf.ftp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import gxf.TestServers;

public class FTPToolTest {

	/**
	 * A new root is made before each test and deleted after it, so no files carry over between
	 * tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;
	private File local;
	private FtpServer server;
	private FTPConfig config;
	private FTPTool tool;

	@Before
	public void start() throws Exception {
		// The server maps its root to this folder, so a remote path such as p1/b2.txt is the file
		// home/p1/b2.txt.
		home = tmp.newFolder("home");
		local = tmp.newFolder("local");
		// startFtp listens on port 0, so the system picks a free port; ftpConfig reads that port
		// back from the listener.
		server = TestServers.startFtp(home);
		config = TestServers.ftpConfig(server, TestServers.PASSWORD);
		tool = new FTPTool(config);
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Parent folders are made first so that nested names like sub.d/y.txt can be written in one
	 * call.
	 */
	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void uploadsThenReadsBack() throws Exception {
		File a = write(new File(local, "a.txt"), "alpha");
		File b = write(new File(local, "b.txt"), "beta");
		File tree = new File(local, "tree");
		write(new File(tree, "x.txt"), "x");
		// The dotted folder name sub.d checks that folder upload and download treat it as a
		// folder, not as a file.
		write(new File(tree, "sub.d/y.txt"), "y");

		// With only a remote path, the upload is expected to create the folders d1 and d2 that
		// don't exist yet.
		assertTrue(tool.uploadFile(a.getPath(), "d1/d2/a.txt"));
		assertTrue(tool.uploadFile(b.getPath(), "p1", "b2.txt"));
		// Each file keeps its own name under the target folder, as many/b.txt shows.
		assertTrue(tool.uploadFiles(Arrays.asList(a.getPath(), b.getPath()), "many"));
		assertTrue(tool.uploadFolder(tree.getPath(), "up"));
		assertEquals("alpha", read(new File(home, "d1/d2/a.txt")));
		assertEquals("beta", read(new File(home, "p1/b2.txt")));
		assertEquals("beta", read(new File(home, "many/b.txt")));
		assertEquals("y", read(new File(home, "up/sub.d/y.txt")));

		File back = new File(tmp.getRoot(), "back");
		assertTrue(tool.downloadFile("p1/b2.txt", back.getPath(), "b.copy"));
		assertEquals("beta", read(new File(back, "b.copy")));
		// The remote folder itself is recreated under back, so its files land in back/up and
		// back/up/sub.d.
		assertTrue(tool.downloadFolder("up", back.getPath()));
		assertEquals("x", read(new File(back, "up/x.txt")));
		assertEquals("y", read(new File(back, "up/sub.d/y.txt")));

		// FTP used directly needs connectServer before the listing and closeServer after; it
		// returns bare names, which are sorted because the server's order isn't fixed.
		FTP ftp = new FTP(config);
		assertTrue(ftp.connectServer());
		String[] names = ftp.getFileList("many");
		ftp.closeServer();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "a.txt", "b.txt" }, names);
	}

	@Test
	public void downloadsBatchEachToItsOwnPlace() throws Exception {
		write(new File(home, "v/one.txt"), "1");
		write(new File(home, "two.txt"), "2");
		File d1 = new File(tmp.getRoot(), "d1");
		File d2 = new File(tmp.getRoot(), "d2");

		// Each bean names a remote source plus its own local folder and file name, so the two
		// files end up in different folders.
		assertTrue(tool.downloadFiles(Arrays.asList(new FTPFileBean("v/one.txt", d1.getPath(), "first.txt"),
				new FTPFileBean("two.txt", d2.getPath(), "second.txt"))));
		assertEquals("1", read(new File(d1, "first.txt")));
		assertEquals("2", read(new File(d2, "second.txt")));
	}

	@Test
	public void deletesFilesAndFolders() throws Exception {
		write(new File(home, "f1.txt"), "1");
		write(new File(home, "f2.txt"), "2");
		write(new File(home, "gone/in.txt"), "3");
		write(new File(home, "gone/deeper.d/in.txt"), "4");

		assertTrue(tool.deleteFile("f1.txt", "f2.txt"));
		assertFalse(new File(home, "f1.txt").exists() || new File(home, "f2.txt").exists());
		// The folder must go even though it holds files and a nested folder.
		assertTrue(tool.deleteDirectory("gone"));
		assertFalse(new File(home, "gone").exists());
	}

	@Test
	public void uploadFolderReplacesAllButRestricted() throws Exception {
		write(new File(home, "tree/old.txt"), "old");
		write(new File(home, "kept/old.txt"), "old");
		File src = new File(local, "src");
		write(new File(src, "new.txt"), "new");
		write(new File(src, "sub/deep.txt"), "deep");
		// Uploading into tree replaces its old contents; kept, whose name is in this list, is left
		// exactly as it was.
		String[] restrict = { "keep", "kept" };

		FTP ftp = new FTP(config);
		assertTrue(ftp.connectServer());
		assertTrue(ftp.uploadFolder(src.getPath(), "tree", restrict));
		assertTrue(ftp.uploadFolder(src.getPath(), "kept", restrict));
		ftp.closeServer();

		String[] tree = new File(home, "tree").list();
		Arrays.sort(tree);
		assertArrayEquals(new String[] { "new.txt", "sub" }, tree);
		assertEquals("deep", read(new File(home, "tree/sub/deep.txt")));
		// The files go inside the target folder, never into the server root.
		assertFalse(new File(home, "new.txt").exists());
		assertArrayEquals(new String[] { "old.txt" }, new File(home, "kept").list());
	}

	@Test
	public void uploadsToEveryServerInThreadsOrFails() throws Exception {
		File home2 = tmp.newFolder("home2");
		FtpServer server2 = TestServers.startFtp(home2);
		try {
			File source = write(new File(local, "movie.mp4"), "frames");
			FTPFileBean bean = new FTPFileBean(source.getPath(), "threads", "copy.mp4");

			// True is expected only when the file reaches both servers.
			assertTrue(new FTPThreads4Upload(Arrays.asList(config,
					TestServers.ftpConfig(server2, TestServers.PASSWORD)), bean).startExecute());
			assertEquals("frames", read(new File(home, "threads/copy.mp4")));
			assertEquals("frames", read(new File(home2, "threads/copy.mp4")));

			// One server with a wrong password makes the whole run give false.
			assertFalse(new FTPThreads4Upload(Arrays.asList(config,
					TestServers.ftpConfig(server2, "wrong")), bean).startExecute());
		} finally {
			server2.stop();
		}
	}

	@Test
	public void failuresGiveFalse() throws Exception {
		File a = write(new File(local, "a.txt"), "alpha");
		FTPTool wrongPassword = new FTPTool(TestServers.ftpConfig(server, "wrong"));

		assertFalse(wrongPassword.uploadFile(a.getPath(), "a.txt"));
		assertFalse(tool.uploadFile(new File(local, "missing.txt").getPath(), "m.txt"));
		assertFalse(tool.downloadFile("missing.txt", local.getPath(), "m.txt"));
		// a file stands where the folder should be made
		write(new File(home, "blocker"), "b");
		assertFalse(tool.uploadFile(a.getPath(), "blocker", "a.txt"));
		assertFalse(new File(home, "a.txt").exists());
		// the local name is a folder
		assertFalse(tool.downloadFile("blocker", tmp.getRoot().getPath(), "local"));
		// the server can't store over a folder
		new File(home, "many/a.txt").mkdirs();
		// A folder named a.txt stands where the uploaded file must be stored, so the batch gives
		// false.
		assertFalse(tool.uploadFiles(Arrays.asList(a.getPath()), "many"));
	}
}
