package gxf.ftp.util;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * 多线程ftp上传
 */
public class FTPThread extends Thread {

	private Logger logger = Logger.getLogger(getClass());
	
	private FTPConfig fc = null; 
	
	public FTPConfig getFc() {
		return fc;
	}

	public void setFc(FTPConfig fc) {
		this.fc = fc;
	}

	private FTPFileBean fileBean;
	
	private CountDownLatch latch;
	
	private boolean result = false;
	
	/**
	 * get the execute result
	 * @return
	 */
	public boolean getResult() {
		return result;
	}

	/**
	 * set the result
	 * @param result
	 */
	public void setResult(boolean result) {
		this.result = result;
	}

	public FTPThread(){};
	/**
	 * 
	 * @param fc
	 * @param fileBean
	 * @param latch
	 */
	public FTPThread(FTPConfig fc,FTPFileBean fileBean,CountDownLatch latch){
		this.fc = fc;
		this.fileBean = fileBean;
		this.latch = latch;
	}

	@Override
	public void run() {
		try{
			FTPTool ftptool = new  FTPTool(fc);
			// FTPTool.uploadFile takes the target path before the target name.
			result = ftptool.uploadFile(fileBean.getSourceFile(), fileBean.getTargetPath(), fileBean.getTargetName());
		}catch(Exception ex){
			logger.error(fc.getIp() +"  失败 !", ex);
		}finally{
			// Counts down in finally so that the waiting caller is released even when the upload
			// throws.
			latch.countDown();
		}
		
	}
	
}
