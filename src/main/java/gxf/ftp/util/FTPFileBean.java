package gxf.ftp.util;

/**
 * ftp file transfer bean
 */
public class FTPFileBean {
	/**
	 * 源文件: upload 本地文件路径, download 远程文件路径
	 */
	private String sourceFile;
	/**
	 * 目标路径: upload 远程目录, download 本地目录
	 */
	private String targetPath;
	/**
	 * 目标文件名: upload 远程文件名, download 本地文件名
	 */
	private String targetName;

	/**
	 * Holds the three values as given; nothing is checked, so null or empty paths reach the
	 * transfer unchanged.
	 */
	public FTPFileBean(String sourceFile, String targetPath, String targetName) {
		this.sourceFile = sourceFile;
		this.targetPath = targetPath;
		this.targetName = targetName;
	}
	public String getSourceFile() {
		return sourceFile;
	}
	public String getTargetPath() {
		return targetPath;
	}
	public String getTargetName() {
		return targetName;
	}

}
