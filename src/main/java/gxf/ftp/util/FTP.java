package gxf.ftp.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * ftp client
 */
public class FTP {

	public static Log logger = LogFactory.getLog(FTP.class);
	/**
	 * ftp config
	 */
	private FTPConfig config;
	
	private FTPClient ftpClient = null;

	/**
	 * Holds the upload stream only during a store so that closeServer can still close it if an
	 * upload was cut off.
	 */
	private FileInputStream is = null;
	
	public void setConfig(FTPConfig config) {
		this.config = config;
	}

	public FTP (FTPConfig config) {
		this.config = config;
	}

	/**
	 * 连接ftp服务
	 * 
	 * @return
	 */
	public boolean connectServer() {
		// Each call builds a new client, so a client left connected from an earlier call is not
		// disconnected here.
		ftpClient = new FTPClient();
		ftpClient.setControlEncoding(config.getEncode());
		ftpClient.setConnectTimeout(10 * 1000);// 10s
		ftpClient.setDataTimeout(20 * 1000);// 20s
		try {
			// A port of -1 means the client library's default port.
			if(config.getPort() != -1) {
				ftpClient.connect(config.getIp(), config.getPort());
			}else{
				ftpClient.connect(config.getIp());
			}
			if (!ftpClient.login(config.getUsername(), config.getPassword())) {
				logger.error(config.getIp() + "login failed "); // 登陆ftp是否成功
				ftpClient.disconnect();
				return false;
			}
			// A null root path throws here and is caught below, so connectServer returns false.
			if (config.getServerRootPath().length() != 0) { //修改默认目录
				ftpClient.changeWorkingDirectory(config.getServerRootPath());
			}
			// Reads the reply to the last command, the directory change when a root path is set,
			// not the greeting. On a refusal it disconnects and logs, but still goes on to return
			// true.
			int reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				logger.error(config.getIp() + "FTP server refused connection.");
			}
			if(config.getPassiveMode()){
				ftpClient.enterLocalPassiveMode();
			}
			// Binary type keeps file bytes unchanged; text mode would rewrite line endings.
			ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
			logger.info("已登录到\"" + ftpClient.printWorkingDirectory()+ "\"目录");
			return true;
		} catch (Exception e) {
			logger.error("conection to "+config.getIp()+" error ", e);
		}
		return false;
	}

	/**
	 * 关闭ftp服务
	 * 
	 * @return
	 */
	public boolean closeServer() {
		try {
			if (is != null) {
				is.close();
				is = null;
			}
			// Never connected or already disconnected counts as closed.
			if (ftpClient == null || !ftpClient.isConnected()) {
				return true;
			}
			// A failed or refused logout still disconnects, and returns false.
			if (ftpClient.logout()) {
				ftpClient.disconnect();
				ftpClient = null;
				logger.info("从服务器"+config.getIp()+"断开");
				return true;
			} else {
				logger.error("logout failed ..");
				ftpClient.disconnect();
			}
		} catch (Exception e) {
			logger.info("从服务器" + config.getIp()+" 断开异常",e);
			try {
				ftpClient.disconnect();
			} catch (Exception ex) {
			}
		}
		return false;
	}

	/**
	 * @param dir
	 *            目录[包含多级目录]
	 * @return
	 */
	private boolean isDirExist(String dir) {
		// Changes into the directory and back, so the working directory is the same afterwards.
		// Any error counts as "does not exist".
		boolean flag = true;
		String pwd="";
		try {
			pwd = ftpClient.printWorkingDirectory();
			flag = ftpClient.changeWorkingDirectory(dir);
			ftpClient.changeWorkingDirectory(pwd);
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 递归建立目录，相当于mkdir -p
	 * 
	 * @param dir
	 * @return
	 * @throws IOException 
	 */
	private boolean createDir(String dir) throws IOException{
		try {
			StringTokenizer s = new StringTokenizer(dir, "/");
			String pathName = ftpClient.printWorkingDirectory();
			// Makes and enters each segment in turn, like "a/b/c" giving a, then a/b, then a/b/c.
			// makeDirectory failing on an existing segment is ignored because the following cd
			// still works.
			while (s.hasMoreElements()) {
				try {
					String name = s.nextElement().toString();
					ftpClient.makeDirectory(name);
					ftpClient.changeWorkingDirectory(name);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			// Returns to the starting directory, so callers must cd into the new path themselves.
			ftpClient.changeWorkingDirectory(pathName);
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		logger.info(ftpClient.printWorkingDirectory());
		return true;
	}

	/**
	 * 新文件目录 磁盘上文件绝对路径&文件名(包含后缀)
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean uploadFile(String sourceFile, String targFileName, String path) throws Exception {
		boolean flag = true;
		File source = new File(sourceFile);
		// 判断上传文件是否存在
		if (!source.exists()) {
			logger.error(sourceFile+ " not foud! "); 
			flag = false;
			return flag;
		}
		if(!source.isFile()){
			logger.error(sourceFile + "is not a file "); 
			flag = false;
			return flag;//不是标准文件
		}
		// After this the working directory stays at path; callers uploading several files rely on
		// it.
		if (path != null && !path.trim().isEmpty()) {
			if (!isDirExist(path)) { // 如果目录不存在就建立
				createDir(path);
			}
			// The log line is true or false, depending on whether the cd worked; a path that can't be
			// made or entered fails the upload.
			flag = ftpClient.changeWorkingDirectory(path);
			logger.info(flag+"------");
			if (!flag) {
				return flag;
			}
		}
		try {
			if(targFileName == null || targFileName.trim().isEmpty()){//目标文件名为空
				targFileName = source.getName();
			}else{//截取目标文件名中的路径 创建目录并打开，不包括文件名
				// A target like "x/y/f.txt" creates and enters "x/y", relative to the current
				// directory, and stores as "f.txt".
				String tmpPath = getParentPath(targFileName);
				if(tmpPath != null && !tmpPath.isEmpty()){
					if (!isDirExist(tmpPath)) {
						createDir(tmpPath);
					}
					flag = ftpClient.changeWorkingDirectory(tmpPath);
					if (!flag) {
						return flag;
					}
				}
			}
			logger.info(ftpClient.printWorkingDirectory());
			is = new FileInputStream(source);
			// storeFile returns false when the server rejects the transfer, so flag reports that
			// as well as exceptions.
			flag = ftpClient.storeFile(getFileName(targFileName), is);
		} catch (Exception ex) {
			logger.error("upload file error ", ex);
			flag = false;
		} finally {
			if (is != null) {
				is.close();
				is = null;
			}
			logger.info(sourceFile + " 文件上传" + flag);
		}
		return flag;
	}
	
	/**
	 * 逐个上传文件
	 * @param sourceFiles
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public boolean uploadFiles(List<String> sourceFiles,String path) throws Exception{
		boolean flag = true;
		if(sourceFiles == null || sourceFiles.isEmpty()){
			logger.error("sourceFiles is empty");
			flag = false;
			return flag;
		}
		//目录存在的情况下打开，不存则创建目录并打开
		if (path != null && !path.trim().isEmpty()) {
			if (!isDirExist(path)) { // 如果目录不存在就建立
				createDir(path);
			}
			flag = ftpClient.changeWorkingDirectory(path);
			if (!flag) {
				return flag;
			}
		}
		try{
			for(String sourceFile : sourceFiles){
				try{
					File tmp = new File(sourceFile);
					if (!tmp.exists()) {
						logger.error(sourceFile+ " not foud! ");
						continue;
					}
					is = new FileInputStream(tmp);
					// A file the server rejects makes the result false; missing files are skipped.
					flag = ftpClient.storeFile(tmp.getName(), is) && flag;
					logger.info(sourceFile + " upload finished ..");
				}finally{
					if(is != null){
						is.close();
						is = null;
					}
				}
				
			}
		}catch(Exception ex){
			logger.error("upload files error: ", ex);
			flag = false;
		}
		return flag;
	}

	/**
	 * 上传文件夹
	 * @param sourceFolder
	 *            源文件夹
	 * @param path
	 *            ftp上保存路径
	 * @return flag 是否上传成功
	 */
	public boolean uploadFolder(String sourceFolder,String path) throws Exception {
		boolean flag = true;
		File file_in = new File(sourceFolder);
		if (!file_in.exists()) {
			logger.error( sourceFolder + " not found ! "); // 上传文件不存在
			flag = false;
			return flag;
		}
		if(!file_in.isDirectory()){
			logger.error(sourceFolder + " is not a folder ! "); // 不是一个文件夹
			flag = false;
			return flag;
		}
		String pwd = ftpClient.printWorkingDirectory();
		if (path != null && !path.trim().isEmpty()) {
			if (!isDirExist(path)) { // 如果目录不存在就建立
				createDir(path);
			}
			flag = ftpClient.changeWorkingDirectory(path);
			if (!flag) {
				return flag;
			}
		}
		File[] sourceFile = file_in.listFiles();
		for (int i = 0; i < sourceFile.length; i++) {
			if(!sourceFile[i].exists()){
				continue;
			}
			if(sourceFile[i].isDirectory()){
				// Each subfolder is made relative to the current directory, and the
				// call goes back to where it started at the end. Once flag is false the &&
				// stops the remaining uploads.
				flag = flag&&this.uploadFolder(sourceFile[i].getPath(), sourceFile[i].getName());
			}else{
				flag = flag&&this.uploadFile(sourceFile[i].getPath(), sourceFile[i].getName(), null);
			}
		}
		// Goes back to the directory the call started in, whatever path was.
		ftpClient.changeWorkingDirectory(pwd);
		logger.info("=========++++++++==="+ftpClient.printWorkingDirectory());
		return flag;
	}
	
	
	/**
	 * 上传文件夹 代配置化
	 * 
	 * @param sourceFolder
	 *            源文件夹
	 * @param path
	 *            ftp上保存路径
	 * @param restrict
	 *            不允许删除的目录
	 * @return flag 是否上传成功
	 */
	public boolean uploadFolder(String sourceFolder, String path,String[] restrict) throws Exception {
		boolean flag = true;
		boolean forbiden = false;
		File file_in = new File(sourceFolder);
		if (!file_in.exists()) {
			logger.error(sourceFolder + " not found ! "); // 上传文件不存在
			flag = false;
			return flag;
		}
		if (!file_in.isDirectory()) {
			logger.error(sourceFolder + " is not a folder ! "); // 不是一个文件夹
			flag = false;
			return flag;
		}
		String pwd = ftpClient.printWorkingDirectory();
		if (path != null && !path.trim().isEmpty()) {
			if (!isDirExist(path)) { // 如果目录不存在就建立
				createDir(path);
				flag = ftpClient.changeWorkingDirectory(path);
				if (!flag) {
					return flag;
				}
			} else {
				if (isDirExist(path)) {
					// A path listed anywhere in restrict (exact string match) is kept; any other is
					// deleted, made again and entered, so the upload lands in it.
					for (int i = 0; i < restrict.length; i++) {// 不允许删除
						if (restrict[i].equals(path)) {
							forbiden = true;
							ftpClient.changeWorkingDirectory(path);
							break;
						}
					}
					if (!forbiden) {// 删除不用的目录
						deleteDirectory(path);
						createDir(path);
						ftpClient.changeWorkingDirectory(path);
					}

				}
			}
		}
		if (!forbiden) {
			File[] sourceFile = file_in.listFiles();
			for (int i = 0; i < sourceFile.length; i++) {
				if (!sourceFile[i].exists()) {
					continue;
				}
				if (sourceFile[i].isDirectory()) {
					// Child results are ignored, so this overload returns false only when the
					// source is missing or not a folder, or path can't be entered.
					this.uploadFolder(sourceFile[i].getPath(), sourceFile[i].getName(), restrict);
				} else {
					this.uploadFile(sourceFile[i].getPath(), sourceFile[i].getName(),null);
				}
			}
		}
		ftpClient.changeWorkingDirectory(pwd);
		logger.info("=========++++++++==="+ftpClient.printWorkingDirectory());
		return flag;
	}

	/**
	 * ftp上的某个文件下载
	 * 
	 * @param remoteFileName
	 * @param localFileName
	 */
	public boolean downloadFile(String remoteFileName, String localFileName) {
		boolean flag = true;
		BufferedOutputStream buffOut = null;
		try {
			buffOut = new BufferedOutputStream(new FileOutputStream(localFileName));
			logger.info(" 下载  "+ftpClient.printWorkingDirectory()+"/"+remoteFileName);
			// retrieveFile is relative to the current remote directory. An exception gives false.
			flag = ftpClient.retrieveFile(remoteFileName, buffOut);
		} catch (Exception e) {
			flag = false;
			logger.error("download file failed！",e);
		} finally {
			try {
				if (buffOut != null)
					buffOut.close();
			} catch (Exception e) {
				logger.error("下载文件异常 ",e);
			}
		}
		return flag;
	}
	
	/**
	 * ftp上的某个目录下载
	 * 
	 * @param remoteDir
	 * @param localPath
	 */
	public boolean downloadDir(String remoteDir, String localPath) throws Exception {
		boolean flag = false;
		try {
			FTPFile[] ftpFiles = ftpClient.listFiles(remoteDir);
			ftpClient.changeWorkingDirectory(remoteDir);
			// The remote name is appended to the local path, so the local tree mirrors the remote
			// names.
			String localDirName = localPath +"//"+remoteDir;
			File localDir = new File(localDirName);
            if (!localDir.exists()) {
                localDir.mkdirs();
            }
			for (int i = 0; i < ftpFiles.length; i++) {
				String subFileName= ftpFiles[i].getName();
				if (subFileName != null
                        && !".".equals(subFileName)
                        && !"..".equals(subFileName)) {
					// Skips entries whose names would resolve outside the local folder, such as
					// ones containing "..".
					if (!isWithinDir(localDir, new File(localDirName + "//" + subFileName))) {
						logger.error(subFileName + " is outside of " + localDirName + ", skipped");
						continue;
					}
					// The listing tells folders from files, whatever their names.
					if(ftpFiles[i].isDirectory()){//是文件夹
						this.downloadDir(subFileName,localDirName);
					}else{
						this.downloadFile(subFileName, localDirName+"//"+ subFileName);
					}
				}
				
			}
			// Climbs back one level, which matches only a single-segment remoteDir.
			ftpClient.cdup();//返回上级
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("download file failed！",e);
		} 
		return flag;
	}
	
	
	/**
	 * 判断文件是否位于指定目录之下
	 * 
	 * @param dir
	 * @param child
	 * @return
	 * @throws IOException
	 */
	private boolean isWithinDir(File dir, File child) throws IOException {
		String base = dir.getCanonicalPath();
		// The trailing separator keeps "/a/bc" from passing as inside "/a/b".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return child.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * 删除ftp上的某个文件
	 * 
	 * @param filename
	 */
	public boolean deleteFile(String filename) {
		// An exception gives false.
		boolean flag = true;
		try {
			flag = ftpClient.deleteFile(filename);
			if (flag) {
				logger.info(filename + " delete succ");
			} else {
				logger.info(filename + " delete fail");
			}
		} catch (Exception ex) {
			flag = false;
			logger.error("删除文件异常" + filename, ex);
		}
		return flag;
	}

	/**
	 * 删除指定目录及其所有子目录和文件
	 * @param pathname
	 * @return
	 */
	public boolean deleteDirectory(String pathname){
		boolean flag = false;
		try {
			FTPFile[] ftpFiles = ftpClient.listFiles(pathname);
			ftpClient.changeWorkingDirectory(pathname);
			for (int i = 0; i < ftpFiles.length; i++) {
				String subFileName= ftpFiles[i].getName();
				if (subFileName != null
                        && !".".equals(subFileName)
                        && !"..".equals(subFileName)) {
					// Uses the listing, as downloadDir does, to tell folders from files.
					if(ftpFiles[i].isDirectory()){//是文件夹
						this.deleteDirectory(subFileName);
					}else{
						this.deleteFile(subFileName);
					}
				}
			}
			ftpClient.cdup();//返回上级
			// Removes the folder only after cdup, so pathname must resolve from the parent; a
			// non-empty folder makes this return false.
			flag = ftpClient.removeDirectory(pathname);
			
		} catch (Exception ex) {
			logger.error("删除文件异常" + pathname, ex);
		}
		return flag;
	}
	/**
	 * 获取指定目录下的所有文件名
	 * @param path
	 * @return
	 */
	public String[] getFileList(String path){
		// Null is returned when listing fails.
		String[] list = null;
		try {
			list = ftpClient.listNames(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 截取文件的父路径 (如：/opt/a/b/a.txt, 结果：/opt/a/b) e:\opt\a\a.txt, 结果：e:/opt/a)
	 * 
	 * @param fileName
	 *            文件路径(包含文件名)
	 * @return
	 */
	private String getParentPath(String fileName) {
		String path = fileName.replaceAll("\\\\", "/");
		int index = path.lastIndexOf('/');
		// Without a separator the result is "", which callers treat as "no parent".
		if (index < 0) {
			index = 0;
		}
		path = path.substring(0, index);
		return path;
	}

	/**
	 * 截取文件名 (如：/opt/a/b/a.txt, 结果：a.txt) e:\opt\a\a.txt, 结果：a.txt)
	 * 
	 * @param fileName
	 * @return
	 */
	private String getFileName(String fileName) {
		String name = "";
		try {
			name = fileName.replaceAll("\\\\", "/");
			logger.info(name);
			int index = name.lastIndexOf('/');
			if (index < 0) {
				index = 0;
			} else {
				index += 1;
			}
			name = name.substring(index);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return name;
	}

}
