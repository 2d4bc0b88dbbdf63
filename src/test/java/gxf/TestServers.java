package gxf;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ResourceHandler;

import gxf.ftp.util.FTPConfig;

/**
 * The servers that the tests and the example start on 127.0.0.1 at a free port: an embedded Apache
 * FtpServer and a Jetty ResourceHandler.
 */
public class TestServers {

	public static final String USER = "test";
	public static final String PASSWORD = "test";

	/**
	 * An FTP server with one user, allowed to write, whose home is the given folder.
	 */
	public static FtpServer startFtp(File home) throws Exception {
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system choose a free port; ftpConfig reads the real port back from the
		// listener.
		listener.setPort(0);
		FtpServerFactory factory = new FtpServerFactory();
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(home.getPath());
		// Without WritePermission the user could not store, make folders or delete.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	/**
	 * A config that logs in to the given server with the given password.
	 */
	public static FTPConfig ftpConfig(FtpServer server, String password) {
		// The cast and the name "default" must match how startFtp built the server.
		int port = ((DefaultFtpServer) server).getListener("default").getPort();
		return new FTPConfig("127.0.0.1", port, USER, password);
	}

	/**
	 * An HTTP server for the files of a folder, with or without ETags.
	 */
	public static Server startHttp(File base, boolean etags) throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ResourceHandler handler = new ResourceHandler();
		handler.setResourceBase(base.getPath());
		// ETags can be switched so tests can cover downloads with and without them.
		handler.setEtags(etags);
		server.setHandler(handler);
		server.start();
		return server;
	}

	public static String url(Server server, String name) {
		// Reads the bound port from the first connector, since the server was started on port 0.
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/" + name;
	}
}
