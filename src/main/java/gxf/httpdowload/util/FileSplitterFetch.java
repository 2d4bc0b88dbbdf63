package gxf.httpdowload.util;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

/**
 * Fetches one byte range [nStartPos, nEndPos) of a URL with an HTTP Range request and writes it at
 * its own offset in the local file. nStartPos moves on as bytes are written, so the positions can
 * be saved for a later resume.
 */
public class FileSplitterFetch extends Thread
{
  private static Logger log=Logger.getLogger(FileSplitterFetch.class);
  private String sURL;
  private String localFile;
  private long nStartPos;
  private long nEndPos;
  private int threadID;
  private CountDownLatch latch;
  private boolean bDownOver = false;
  /**
   * volatile because splitterStop is called from another thread; the copy loop reads it before
   * every block.
   */
  private volatile boolean bStop = false;

  public FileSplitterFetch(String sURL, String localFile, long nStartPos, long nEndPos, int threadID, CountDownLatch latch) {
    this.sURL = sURL;
    this.localFile = localFile;
    this.nStartPos = nStartPos;
    this.nEndPos = nEndPos;
    this.threadID = threadID;
    this.latch = latch;
  }

  public void run() {
    HttpURLConnection httpConnection = null;
    InputStream input = null;
    RandomAccessFile file = null;
    try {
      // A range already complete, from a resumed run, needs no request.
      if (this.nStartPos < this.nEndPos) {
        httpConnection = (HttpURLConnection)new URL(this.sURL).openConnection();
        httpConnection.setConnectTimeout(1000 * 20);
        httpConnection.setReadTimeout(1000 * 20);
        httpConnection.setRequestProperty("User-Agent", "Net");
        // HTTP ranges are inclusive, so the last byte is nEndPos - 1; a range 0 to 1000 asks for
        // bytes=0-999.
        httpConnection.setRequestProperty("Range", "bytes=" + this.nStartPos + "-" + (this.nEndPos - 1));
        int responseCode = httpConnection.getResponseCode();
        // Anything but 206 means the range was not honoured, and a full body written at this
        // offset would spoil the file, so the thread stops with bDownOver false.
        if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
          log.error("Thread " + this.threadID + " Error Code : " + responseCode);
          return;
        }
        input = httpConnection.getInputStream();
        // Several fetchers write the one file at once, each at its own offset.
        file = new RandomAccessFile(this.localFile, "rw");
        file.seek(this.nStartPos);
        byte[] b = new byte[1024];
        int nRead;
        while (!this.bStop && this.nStartPos < this.nEndPos && (nRead = input.read(b, 0, b.length)) > 0) {
          // Clips a read that runs past nEndPos, so this range never writes into the next one.
          nRead = (int)Math.min(nRead, this.nEndPos - this.nStartPos);
          file.write(b, 0, nRead);
          this.nStartPos += nRead;
        }
      }
      // A stopped or cut-off transfer leaves bDownOver false and nStartPos at the first byte not
      // yet written.
      this.bDownOver = this.nStartPos >= this.nEndPos;
      log.info("Thread " + this.threadID + " is over " + this.bDownOver);
    } catch (Exception e) {
      log.error("Thread " + this.threadID + " error " + this.sURL, e);
    } finally {
      try {
        if (file != null) file.close();
        if (input != null) input.close();
      } catch (Exception e) {
        log.error("close error", e);
      }
      if (httpConnection != null) httpConnection.disconnect();
      // Counted down on every path, early return and errors included, so the waiting thread is
      // never left blocked.
      this.latch.countDown();
    }
  }

  public long getNStartPos() {
    return this.nStartPos;
  }

  public long getNEndPos() {
    return this.nEndPos;
  }

  public boolean getBDownOver() {
    return this.bDownOver;
  }

  public void splitterStop() {
    this.bStop = true;
  }
}
