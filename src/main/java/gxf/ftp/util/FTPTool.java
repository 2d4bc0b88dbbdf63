/*
 * Wraps an FTP helper object so that each public method runs as a single boolean-returning
 * operation. Each call builds a new FTP from the shared config and connects, runs one upload,
 * download or delete, then closes the connection in a finally block. It logs the outcome against
 * the configured IP. No connection survives between calls, so methods may be called in any order.
 * The only shared state is the config and the logger.
 */
package gxf.ftp.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * FTP工具類
 */
public class FTPTool {

    /**
     * Logger is keyed to the runtime class, so a subclass logs under its own name.
     */
    private Logger logger = Logger.getLogger(this.getClass());

    /**
     * Used by every method to build a fresh FTP object and to label log lines with its IP.
     */
    private FTPConfig fc;

    /**
     * The config is stored as given and is not checked here, so a null config only shows up when a
     * method first uses it.
     */
    public FTPTool(final FTPConfig fc) {
        this.fc = fc;
    }

    /**
     * 上传單個文件到FTP服务器-根绝名称
     *
     * @param sourceFile
     *            源替补件的路径
     * @param targetFileName
     *            目标文件的名称
     * @return 是否成功
     * @throws Exception
     */
    public boolean uploadFile(final String sourceFile,
                              final String targetFileName) throws Exception {
        // Starting at false means a refused connection returns false with no transfer attempted.
        boolean flag = false;
        final FTP ftp = new FTP(fc);
        try {
            if (!ftp.connectServer()) {
                // Returning from inside the try still runs the finally block, so closeServer is
                // called even when connecting failed.
                return flag;
            }
            // null is passed as the path argument, which the three-argument overload below fills
            // with targetPath instead.
            flag = ftp.uploadFile(sourceFile, targetFileName, null);
        }catch (Exception ex) {
            // Exceptions from connecting or uploading are logged and turned into a false result
            // rather than rethrown.
            logger.error(fc.getIp()+"  失败 !",ex);
            flag = false;
        } finally {
            // A failed close overrides a successful upload, so true means both the transfer and
            // the close succeeded.
            if (!ftp.closeServer()) {
                flag = false;
            }
        }
        logger.info(fc.getIp() + " 结果 ：  " + flag);
        return flag;
    }

    /**
     * 上传單個文件到FTP服务器-根绝名称
     *
     * @param sourceFile
     *            源替补件的路径
     * @param targetPath
     *            目标文件的路径
     * @param targetFileName
     *            目标文件的名称
     * @return 是否成功
     * @throws Exception
     */
    public boolean uploadFile(final String sourceFile,final String targetPath,
                              final String targetFileName) throws Exception {
        boolean flag = false;
        final FTP ftp = new FTP(fc);
        try {
            if (!ftp.connectServer()) {
                return flag;
            }
            // The FTP call takes the file name before the path, the reverse of this method's own
            // parameter order.
            flag = ftp.uploadFile(sourceFile, targetFileName, targetPath);

        }catch (Exception ex) {
            logger.error(fc.getIp()+"  失败 !",ex);
            flag = false;
        } finally {
            if (!ftp.closeServer()) {
                flag = false;
            }
        }
        logger.info(fc.getIp() + " 结果 ：  " + flag);
        return flag;
    }

    /**
     * 上传多個文件到FTP服务器-根绝名称和路径,从源路径取文件名称
     *
     * @param sourceFiles
     *            源文件的路径集合{"D:/test/aaa.txt"，"D:/test/bbb.out"...}
     * @param TargetPath
     *            目标文件的路径
     * @return 是否成功
     * @throws Exception
     */
    public boolean uploadFiles(final List<String> sourceFiles,
                               final String TargetPath) throws Exception {
        boolean flag = false;
        final FTP ftp = new FTP(fc);
        try {
            if (!ftp.connectServer()) {
                return flag;
            }
            // The whole list goes through one connection; how a partial failure is reported
            // depends on FTP.uploadFiles.
            flag = ftp.uploadFiles(sourceFiles, TargetPath);
        }catch (Exception ex) {
            logger.error(fc.getIp()+"  同步失败 !",ex);
            flag = false;
        } finally {
            if (!ftp.closeServer()) {
                // Upload methods both log a failed close and force the result to false.
                logger.error(fc.getIp()+"  关闭连接失败 !");
                flag = false;
            }
        }
        logger.info(fc.getIp() + " 同步结果 ：  " + flag);
        return flag;
    }

    /**
     * 上传整個文件夹问价到FTP服务器-
     *
     * @param sourceFolder
     *            源源文件夹的路径{"D:/test1/"}
     * @param TargetPath
     *            目标文件夹的路径
     * @return 是否成功
     * @throws Exception
     */
    public boolean uploadFolder(final String sourceFolder,
                               final String TargetPath) throws Exception {
        boolean flag = false;
        final FTP ftp = new FTP(fc);
        try {
        if (!ftp.connectServer()) {
            return flag;
        }
        // The folder walk is delegated to FTP.uploadFolder over the single open connection.
        flag = ftp.uploadFolder(sourceFolder, TargetPath);
    }catch (Exception ex) {
        logger.error(fc.getIp()+"  同步失败 !",ex);
        flag = false;
    } finally {
        if (!ftp.closeServer()) {
            logger.error(fc.getIp()+"  关闭连接失败 !");
            flag = false;
        }
    }
    logger.info(fc.getIp() + " 同步结果 ：  " + flag);
        return flag;
    }

    /**
     * 从FTP服务器下载单個文件
     *
     * @param remoteFile
     *            远程文件路径
     * @param localPath
     *            本地文件目录
     * @param localFileName
     *            本地文件名
     * @return 是否成功
     * @throws Exception
     */
    public boolean downloadFile(final String remoteFile,
                                final String localPath,final String localFileName) throws Exception {
        boolean flag = false;
        final FTP ftp = new FTP(fc);
        try {
            if (!ftp.connectServer()) {
                return flag;
            }
            // Any missing local directories are created before downloading, and the mkdirs result
            // is ignored, so a directory that cannot be created surfaces only as a failed
            // download.
            final File local = new File(localPath);
            if (!local.exists()) {
                local.mkdirs();
            }
            // The local target joins path and name with "/", e.g. "D:/test" and "a.mp4" give
            // "D:/test/a.mp4"; a localPath ending in "/" yields a doubled slash.
            flag = ftp.downloadFile(remoteFile, localPath+"/"+ localFileName);
        }catch (Exception ex) {
            logger.error(fc.getIp()+"  同步失败 !",ex);
            flag = false;
        } finally {
            if (!ftp.closeServer()) {
                logger.error(fc.getIp()+"  关闭连接失败 !");
                flag = false;
            }
        }
        logger.info(fc.getIp() + " ---end " + flag);
        return flag;
    }

    /**
     * 单条下载多条文件，文件名可以不同，批量
     *
     * @param downloadFiles
     *            下载的文件对象 sourceFile 源文件路径 targetPath 目标路径 targetName 目标文件名称
     * @return 是否成功
     * @throws Exception
     */
    public boolean downloadFiles(final List<FTPFileBean> downloadFiles)
            throws Exception {
        // A null or empty list counts as success without opening any connection.
        if(downloadFiles==null||downloadFiles.isEmpty()){
            return true;
        }
        boolean flag = false;
        final FTP ftp = new FTP(fc);
        try {
            if (ftp.connectServer()) {
                // Starts true so the AND below reports whether every download succeeded.
                flag = true;
                for (final FTPFileBean downloadFile : downloadFiles) {
                    final File local = new File(downloadFile.getTargetPath());
                    if (!local.exists()) {
                        local.mkdirs();
                    }
                    final boolean dflag = ftp.downloadFile(downloadFile.getSourceFile(), downloadFile.getTargetPath()+"/"+downloadFile.getTargetName());
                    logger.info("downloadFile.getRemoteFile() 下载 " + dflag);
                    // A failure keeps flag false but the loop still tries the remaining files,
                    // e.g. results true, false, true end as false.
                    flag = flag && dflag;
                }
            }else{
                flag = false;
            }
        } catch (final Exception ex) {
            flag = false;
            logger.error("下载数据异常,",ex);
        } finally {
            // Unlike the upload methods, download and delete methods only log a failed close and
            // keep the transfer result.
            if (!ftp.closeServer()) {
                logger.error(fc.getIp()+"  关闭连接失败 !");
            }
        }
        logger.info(fc.getIp() + " ---end " + flag);
        return flag;
    }

    /**
     * 从FTP服务器下载整個文件夹
     *
     * @param remoteDir
     *            远程文件路径
     * @param localPath
     *            本地文件目录
     * @return 是否成功
     * @throws Exception
     */
    public boolean downloadFolder(final String remoteDir,
                                 final String localPath) throws Exception {
        boolean flag = false;
        final FTP ftp = new FTP(fc);
        try {
            if (ftp.connectServer()) {
                final File local = new File(localPath);
                if (!local.exists()) {
                    local.mkdirs();
                }
                // The remote directory is fetched through FTP.downloadDir into localPath, which
                // was created just above if missing.
                flag = ftp.downloadDir(remoteDir, localPath);
            }else{
                flag = false;
            }
        } catch (final Exception ex) {
            flag = false;
            logger.error("下载数据异常,",ex);
        } finally {
            if (!ftp.closeServer()) {
                logger.error(fc.getIp()+"  关闭连接失败 !");
            }
        }
        logger.info(fc.getIp() + " ---end " + flag);
        return flag;
    }

    /**
     * 删除一級的FTP上的資挂件夾
     *
     * @param remotepath
     *            删除的遠程文件夾名称
     * @return 是否成功
     * @throws Exception
     */
    public boolean deleteDirectory(String remotepath)
            throws Exception {
        boolean flag = false;
        final FTP ftp = new FTP(fc);
        try {
            if (ftp.connectServer()) {
                // Only the given directory is passed to FTP.deleteDirectory; how non-empty
                // contents are handled depends on that method.
                flag = ftp.deleteDirectory(remotepath);
            }else{
                flag = false;
            }
        }catch (final Exception ex) {
            flag = false;
            logger.error("删除数据异常,",ex);
        } finally {
            if (!ftp.closeServer()) {
                logger.error(fc.getIp()+"  关闭连接失败 !");
            }
        }
        logger.info(fc.getIp() + " ---end " + flag);
        return flag;
    }

    /**
     * 删除FTP上的文件
     *
     * @param remotefile
     *            删除的远程文件
     * @return 是否成功
     * @throws Exception
     */
    public boolean deleteFile(final String... remotefile) throws Exception {
        boolean flag = false;
        final FTP ftp = new FTP(fc);
        try {
            if (ftp.connectServer()) {
                flag = true;
                // With no arguments the loop does not run, so a successful connect alone returns
                // true. A null array throws inside the try and ends as false.
                for (final String rf : remotefile) {
                    final boolean fg = ftp.deleteFile(rf);
                    // As with downloadFiles, one failed delete makes the result false while the
                    // rest are still attempted.
                    flag = flag && fg;
                }
            }else{
                flag = false;
            }
        }catch (final Exception ex) {
            flag = false;
            logger.error("删除数据异常,",ex);
        } finally {
            if (!ftp.closeServer()) {
                logger.error(fc.getIp()+"  关闭连接失败 !");
            }
        }
        logger.info(fc.getIp() + " ---end " + flag);
        return flag;
    }

    /**
     * Demo entry point: downloads three remote files into separate local folders under new names
     * through one downloadFiles call. It then prints the elapsed milliseconds and the result.
     */
    public static void main(final String[] args) {
        try {
            final long start = System.currentTimeMillis();
            final FTPConfig fc = new FTPConfig("192.168.1.32", "test", "test");
            final FTPTool ft = new FTPTool(fc);
            final FTPFileBean df = new FTPFileBean("vides/视频1.mp4","D:/test/xxxx","test视频视频3.mp4");
            final FTPFileBean df2 = new FTPFileBean("vides/视频2.flv","D:/test/ffff","test视频视频2.mp4");
            final FTPFileBean df3 = new FTPFileBean("vides/视频3.mp4","D:/test/eee","test视频视频1.mp4");
            final List<FTPFileBean> files = new ArrayList<FTPFileBean>();
            files.add(df);
            files.add(df2);
            files.add(df3);
            // The primitive result is autoboxed into a Boolean just for printing.
            final Boolean result = ft.downloadFiles(files);
            final long end = System.currentTimeMillis();
            System.out.println("时间间隔： " + (end - start) + "  " + result);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
