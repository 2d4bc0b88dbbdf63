/*
 * Uploads one file to several FTP servers in parallel, one FTPThread per config, and reports
 * whether every upload succeeded. Each thread counts down a shared latch when it finishes, and
 * startExecute waits on that latch before it reads the results.
 */
package gxf.ftp.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * execute ftp upload file in threads mode
 */
public class FTPThreads4Upload {
	
	private static Logger log = Logger.getLogger(FTPThreads4Upload.class);

	private List<FTPConfig> fcs = null;

	private CountDownLatch latch = null;

	private FTPFileBean fileBean = null;

	public List<FTPConfig> getFcs() {
		return fcs;
	}

	public void setFcs(List<FTPConfig> fcs) {
		this.fcs = fcs;
	}

	/**
	 * init
	 * @param fcs
	 * @param fileBean
	 */
	public FTPThreads4Upload(List<FTPConfig> fcs, FTPFileBean fileBean) {
		this.fcs = fcs;
		// The latch gets one count per config and cannot be reset, so each instance supports one
		// startExecute run.
		latch = new CountDownLatch(fcs.size());
		this.fileBean = fileBean;
	}

	/**
	 * execute upload
	 * @return
	 */
	public Boolean startExecute() {
		boolean reslult = false;
		try {
			List<FTPThread> threads = new ArrayList<FTPThread>();
			for (FTPConfig fc : fcs) {
				FTPThread thread = new FTPThread(fc, fileBean, latch);
				threads.add(thread);
				thread.start();
				
			}
			// Returns only after every thread has counted down, including threads that threw,
			// because FTPThread counts down in finally.
			latch.await();
			for (FTPThread thread : threads) {
				reslult = thread.getResult();
				// An empty list skips this loop and the method returns false.
				if (!reslult) {// 有一个失败就返回
					break;
				}
			}
		} catch (Exception e) {
			log.error("error ！",e);
		}
		return reslult;
	}

	/**
	 * just for test
	 * @param args
	 */
	public static void main(String[] args) {
		FTPConfig fc = new FTPConfig("192.168.1.323", "test", "test");
		FTPConfig fc2 = new FTPConfig("192.168.1.32", "test", "test");
		FTPFileBean df = new FTPFileBean("D:\\test\\test1.wmv", "threads", "threads.mp4");
		List<FTPConfig> fcs = new ArrayList<FTPConfig>();
		fcs.add(fc);
		fcs.add(fc2);
		System.out.println(new FTPThreads4Upload(fcs, df).startExecute());
	}

}
