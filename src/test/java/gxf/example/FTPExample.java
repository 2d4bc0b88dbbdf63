package gxf.example;

import java.io.File;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;

import gxf.TestServers;
import gxf.ftp.util.FTPTool;

/**
 * Starts an embedded FTP server on 127.0.0.1, uploads a file with FTPTool, downloads it back to
 * another folder and prints what came back.
 */
public class FTPExample {

	public static void main(String[] args) throws Exception {
		// Everything goes under a fresh temp folder, which is not removed afterwards.
		File work = Files.createTempDirectory("gxf-example").toFile();
		File home = new File(work, "server");
		home.mkdirs();
		File source = new File(work, "hello.txt");
		Files.write(source.toPath(), "Hello over FTP".getBytes("UTF-8"));

		FtpServer server = TestServers.startFtp(home);
		try {
			FTPTool tool = new FTPTool(TestServers.ftpConfig(server, TestServers.PASSWORD));
			// The remote folder docs does not exist yet; the upload creates it under the user's
			// home.
			System.out.println("uploaded: " + tool.uploadFile(source.getPath(), "docs", "hello.txt"));
			File back = new File(work, "back");
			System.out.println("downloaded: " + tool.downloadFile("docs/hello.txt", back.getPath(), "hello.txt"));
			System.out.println("content: " + new String(Files.readAllBytes(new File(back, "hello.txt").toPath()), "UTF-8"));
		} finally {
			// Stopping in finally frees the port even when a transfer throws.
			server.stop();
		}
	}
}
