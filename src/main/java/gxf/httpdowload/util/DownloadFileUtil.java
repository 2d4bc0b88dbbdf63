/*
 * Downloads a URL to a local file by splitting its byte range into segments, each handed to a
 * FileSplitterFetch worker. Progress is kept in a sidecar file named after the server's ETag, so
 * an interrupted download can resume. startDownload first probes the URL for size and ETag. It
 * then either reloads saved segment bounds from "<localFile>.<etag>" or splits the length evenly,
 * starts one worker per segment and waits on a shared CountDownLatch. Afterwards it writes each
 * worker's bounds back to the sidecar. The static helpers create a fresh instance per call.
 */
package gxf.httpdowload.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

public class DownloadFileUtil
{
  private static Logger log=Logger.getLogger(DownloadFileUtil.class);
  private FileSplitterFetch[] fileSplitterFetch = null;
  private String etag = "";
  private long nFileLength = 0L;
  private long[] nStartPos = null;
  private long[] nEndPos = null;
  private CountDownLatch latch = null;
  private static final int THREADS = 1;
  /**
   * Results of startDownload: UNFINISHED on any failure or partial download, FINISH_DWONLOAD when
   * every worker reports done, FINISH_UNNEEDDWONLOAD when the sidecar already shows every segment
   * complete.
   */
  public static final int UNFINISHED = 0;
  public static final int FINISH_DWONLOAD = 1;
  public static final int FINISH_UNNEEDDWONLOAD = 2;
  private int state = UNFINISHED;

  public static Boolean download(String url, String localPath, String fileName) {
    return download(url, localPath+File.separator+fileName, THREADS);
  }

  public static Boolean download(String url, String localFile) {
    return download(url, localFile, THREADS);
  }

  public static Boolean download(String url, String localFile, int threads) {
    DownloadFileUtil dfu = new DownloadFileUtil();
    // Both completion codes count as success, so a file finished on an earlier run also returns
    // true.
    return dfu.startDownload(url, localFile, threads) != UNFINISHED;
  }

  public static int downloadWithState(String url, String localFile, int threads) {
    DownloadFileUtil dfu = new DownloadFileUtil();
    return dfu.startDownload(url, localFile, threads);
  }
  public static int downloadWithState(String url, String localPath, String fileName) {
    // The downloadWithState overloads without a thread count use two workers, while the download
    // overloads use THREADS.
    return downloadWithState(url, localPath+File.separator+fileName, 2);
  }

  public static int downloadWithState(String url, String localFile) {
    return downloadWithState(url, localFile, 2);
  }

  public int startDownload(String url, String localFile, int threads) {
        Boolean overDown=false;
        Boolean existOverDown=false;
    	File etagFile=null;
    	long start=System.currentTimeMillis();
    try
    {
      File tmpFile = new File(localFile);
      tmpFile.getAbsoluteFile().getParentFile().mkdirs();
      
      boolean openHttp= this.openHttpUrlConnection(url);
      if (!openHttp) {
          log.error("openHttp error "+url);
          return this.state;
      }
      
      // A missing or unparseable Content-Length leaves -1. These early returns all happen before
      // the sidecar exists, so the finally block writes nothing.
      if (this.nFileLength == -1L) {
    	  log.error("File Length is not known!");
    	  return this.state;
      }
      if (this.nFileLength == -2L) {
    	  log.error("File is not access!");
    	  return this.state;
      }
	  if (etag == null || "".equals(etag)) {
		 log.error("etag is null ");
	     return this.state;
	  }
      // Because the name carries the ETag, a changed resource gets a new, empty sidecar. An empty
      // sidecar means a fresh start, which first deletes any old local file.
      etagFile = new File(localFile+"."+this.etag);
      etagFile.createNewFile();
      if ((etagFile.exists()) && (etagFile.length() > 0L)) {
    	existOverDown =read_nPos(etagFile, threads);
    	if(existOverDown){
    		this.state = FINISH_UNNEEDDWONLOAD;
    		return state;
    	}
      }
      else {
    	  if (tmpFile.exists()){
    		  tmpFile.delete();
    	  }
    	  etagFile.createNewFile();
  		  init_nPos(threads);
      }
	 

      // The segment count comes from the arrays, not from threads, since resumed bounds keep the
      // count they were saved with.
      this.latch = new CountDownLatch(nStartPos.length);
      this.fileSplitterFetch = new FileSplitterFetch[nStartPos.length];
      for (int i = 0; i < this.nStartPos.length; i++) {
        this.fileSplitterFetch[i] = new FileSplitterFetch(url, localFile, 
          this.nStartPos[i], this.nEndPos[i], i, this.latch);

        log.info("Thread " + i + " , nStartPos = " + this.nStartPos[i] + ", nEndPos = " + this.nEndPos[i]);
        this.fileSplitterFetch[i].start();
      }

      this.latch.await();

      // overDown stays true only if every worker reports done; the first unfinished worker stops
      // the loop.
      for (int i = 0; i < this.nStartPos.length; i++) {
        overDown = this.fileSplitterFetch[i].getBDownOver();
        if (!overDown)
          break;
      }
      if (overDown)
        this.state = FINISH_DWONLOAD;
      else
        this.state = UNFINISHED;
    }
    catch (Exception e) {
      log.error("error 文件下载结束！"+url, e);
    }finally {
    	// Progress is saved even after a failure, except when the sidecar already showed the file
    	// complete.
    	if (!existOverDown) write_nPos(etagFile);  //write nPos
	}
    
    long end=System.currentTimeMillis();
    log.info(" end - start "+end+" - "+start+" = "+(end-start));
	return this.state;
  }

   private String getETag(HttpURLConnection httpConnection) {
	   String etag="";

       if (httpConnection != null )
		try {
			etag=httpConnection.getHeaderField("ETag");
			// Quotes and slashes are stripped so the tag fits in a file name, e.g. W/"abc" becomes
			// Wabc. A missing header makes replaceAll throw on null, leaving etag null, which
			// startDownload rejects.
			etag=etag.replaceAll("\"","").replaceAll("/","");
		} catch (Exception ex) {
			log.error(httpConnection.getURL()+" ETag!", ex);
		}
	    return etag;
   }
  
  private long getFileSize(HttpURLConnection httpConnection) {
	  long nFileLength=-1L;
      if (httpConnection != null )
		try {
			nFileLength=Integer.parseInt(httpConnection.getHeaderField("Content-Length"));
		} catch (Exception ex) {
			log.error(httpConnection.getURL()+" 获得大小异常!", ex);
		}
      
      return nFileLength;
  }
	  
  private boolean openHttpUrlConnection(String fileUrl) throws Exception {
	URL url=null;
	HttpURLConnection httpConnection=null;
    try{
    	url = new URL(fileUrl);
        httpConnection = (HttpURLConnection)url.openConnection();
        httpConnection.setConnectTimeout(1000 * 20);
        httpConnection.setReadTimeout(1000 * 20);
        httpConnection.setRequestProperty("User-Agent", "Net");
        int responseCode = httpConnection.getResponseCode();
        // Any status of 400 or above is logged and reported as false.
        if(responseCode >= 400){
            processErrorCode(responseCode);
            return false;
         }
        nFileLength=getFileSize(httpConnection);
        etag= getETag(httpConnection);
        log.info(fileUrl + "  size:  " + nFileLength + "  etag: " + etag);
	} catch (Exception e) {
		 log.error("getFileSize error"+fileUrl, e);
		 throw e;
	} finally {
		if (httpConnection!=null) httpConnection.disconnect();
	}
    return true;
  }

  private void init_nPos(int threads) {
    this.nStartPos = new long[threads];
    this.nEndPos = new long[threads];

    for (int i = 0; i < this.nStartPos.length; i++) {
      // Each start is a multiple of length / count, each end is the next start, and the last end
      // is the full length. For length 10 and 3 workers the starts are 0, 3, 6 and the ends are 3,
      // 6, 10.
      this.nStartPos[i] = i * (this.nFileLength / this.nStartPos.length);
    }

    for (int i = 0; i < this.nEndPos.length - 1; i++) {
      this.nEndPos[i] = this.nStartPos[i + 1];
    }
    this.nEndPos[this.nEndPos.length - 1] = this.nFileLength;
  }
  
  private void write_nPos(File tmpFile) {
	    DataOutputStream output = null;
	    try {
	      if(tmpFile == null || !tmpFile.exists()) return;
	      output = new DataOutputStream(new FileOutputStream(tmpFile,false));
	      // Layout: an int count, then a start and an end long per segment, which is the order
	      // read_nPos reads back.
	      output.writeInt(this.nStartPos.length);
	      for (int i = 0; i < this.nStartPos.length; i++) {
	        output.writeLong(this.fileSplitterFetch[i].getNStartPos());
	        output.writeLong(this.fileSplitterFetch[i].getNEndPos());
	      }
	      output.flush();
	      output.close();
      
	    }
	    catch (Exception e) {
	    	// A failed write closes and deletes the sidecar, so the next run starts over.
	    	try {
	    	  if (output != null) output.close();
	    	} catch (Exception ex) {
	    	}
	    	tmpFile.delete();
	    	log.error("write_npos error", e);
	    }
  }

  private Boolean read_nPos(File tmpFile, int threads) {
	Boolean finished=false;
	DataInputStream input = null;
    try {
      input = new DataInputStream(new FileInputStream(tmpFile));
      int nCount = input.readInt();
      int unfinishCount=nCount;
      this.nStartPos = new long[nCount];
      this.nEndPos = new long[nCount];

      for (int i = 0; i < this.nStartPos.length; i++) {
        this.nStartPos[i] = input.readLong();
        this.nEndPos[i] = input.readLong();
        // A segment counts as finished once its start has reached its end, but a start of 0 never
        // counts.
        if(this.nStartPos[i] >= this.nEndPos[i] && this.nStartPos[i] >0){
     	   unfinishCount--;
        }
      }

      input.close();
      if(unfinishCount==0) finished=true;
    }
    catch (Exception e) {
      e.printStackTrace();
      try {
        if (input != null) input.close();
      } catch (Exception ex) {
      }
      log.info("文件指针读取错误，现在重新下载....");
      // An unreadable sidecar falls back to fresh even bounds for the requested thread count and
      // returns false.
      init_nPos(threads);
      log.error("read_nPos error", e);
    }

    return finished;
  }

  private void processErrorCode(int nErrorCode) {
    System.err.println("Error Code : " + nErrorCode);
    log.info("Error Code : " + nErrorCode);
  }

  /**
   * Works only after startDownload has created the workers.
   */
  public void siteStop() {
    for (int i = 0; i < this.fileSplitterFetch.length; i++)
      this.fileSplitterFetch[i].splitterStop();
  }
}
