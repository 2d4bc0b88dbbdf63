/*
 * Holds the settings that FTP.connectServer reads to connect and log in: host, credentials, port,
 * control encoding, a directory to enter after login, and whether to use passive mode. Fields left
 * unset by a constructor keep their defaults.
 */
package gxf.ftp.util;

/**
 * ftp client config
 */
public class FTPConfig {
	private String ip = "";
	/**
	 * 服务器用户名
	 */
	private String username ="";
	/**
	 * 服务器密码
	 */
	private String password ="";
	/**
	 * 服务器端口
	 */
	private int port = 21;
	/**
	 * file charset
	 * default:GBK 
	 */
	private String encode = "GBK";
	
	/**
	 * default = ""
	 */
	private String serverRootPath = "";
	 /**
     * 是否启用被动模式
	 * default = true
     */
	private Boolean passiveMode = true;
    
    public String getEncode() {
		return encode;
	}
	public void setEncode(String encode) {
		this.encode = encode;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getPort() {
		return port;
	}
	/**
	 * connectServer treats -1 as "no port" and calls connect with the host alone, so the client's
	 * default port is used; any other value is passed through as given.
	 */
	public void setPort(int port) {
		this.port = port;
	}
	public String getServerRootPath() {
		return serverRootPath;
	}
	/**
	 * connectServer calls length() on this value, so it must not be null; an empty string skips
	 * the directory change.
	 */
	public void setServerRootPath(String serverRootPath) {
		this.serverRootPath = serverRootPath;
	}
	public FTPConfig(String serverIP,String username,String password){
		ip = serverIP;
		this.username = username;
		this.password = password;
	}
	public FTPConfig(String serverIP,int port,String username,String password){
		ip = serverIP;
		this.username = username;
		this.password = password;
		this.port = port;
	}
	public Boolean getPassiveMode() {
		return passiveMode;
	}
	/**
	 * Must not be null, since connectServer unboxes it in an if; true puts the client in local
	 * passive mode.
	 */
	public void setPassiveMode(Boolean passiveMode) {
		this.passiveMode = passiveMode;
	}
	/**
	 * 
	 * @param ip
	 * @param username
	 * @param password
	 * @param port
	 * @param encode
	 * @param serverRootPath
	 */
	public FTPConfig(String ip, String username, String password, int port, String encode, String serverRootPath){
		this.ip = ip;
		this.username = username;
		this.password = password;
		this.port = port;
		this.encode = encode;
		this.serverRootPath = serverRootPath;
		// Unlike the field default of true, this constructor turns passive mode off; use the
		// seven-argument one to choose.
		this.passiveMode = false;
	}
	
	/**
	 * 
	 * @param ip
	 * @param username
	 * @param password
	 * @param port
	 * @param encode
	 * @param serverRootPath
	 * @param passiveMode
	 */
	public FTPConfig(String ip, String username, String password, int port, String encode, String serverRootPath,Boolean passiveMode){
		this.ip = ip;
		this.username = username;
		this.password = password;
		this.port = port;
		this.encode = encode;
		this.serverRootPath = serverRootPath;
		this.passiveMode = passiveMode;
	}
	

}
