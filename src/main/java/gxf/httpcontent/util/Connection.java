/*
 * Fetches the body of one HTTP URL, either parsed into a JDOM Document in a chosen charset (UTF-8
 * by default) or joined into a String read as UTF-8. Each public read calls openConnection, which
 * sends the request with 30-second timeouts and records the status. It reads the body only when
 * that status is 200, and always calls closeConnection in finally. The connection, stream and
 * status live in instance fields, so one instance must not run two reads at once. Failures are
 * only logged, so the caller gets null or an empty string.
 */
package gxf.httpcontent.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Connection
{
  protected Logger logger = Logger.getLogger(getClass());
  
  private String requestURL;
  private URL url = null;
  private HttpURLConnection httpURLConnection = null;
  private int responseCode = 0;
  private InputStream urlStream = null;

  public Connection(URL url) {
    this.url = url;
  }

  public Connection(String requestURL) {
    this.requestURL = requestURL;
  }

  private boolean openConnection() {
    boolean result = true;
    try {
      // A URL given to the constructor is kept. Otherwise it is built from the string, and
      // closeConnection clears it so the next call rebuilds it from requestURL.
      if (this.url == null) {
        this.url = new URL(this.requestURL);
      }
      this.httpURLConnection = (HttpURLConnection)this.url.openConnection();
      this.httpURLConnection.setConnectTimeout(30000);
      this.httpURLConnection.setReadTimeout(30000);
      this.responseCode = this.httpURLConnection.getResponseCode();
    } catch (Exception ex) {
      this.logger.error("open " + this.requestURL + "  异常", ex);
      result = false;
    }
    return result;
  }

  /**
   * Returns null when the status is not 200 or any step throws, including an unknown charset name
   * or malformed XML.
   */
  public Document getRemoteContent(String charset) {
    Document doc = null;
    try {
      openConnection();
      if (this.responseCode == 200) {
        this.urlStream = this.httpURLConnection.getInputStream();

        SAXBuilder builder = new SAXBuilder(false);
        // Validation is off and every external entity or DTD resolves to an empty input, so
        // parsing never fetches anything the document names.
        builder.setEntityResolver(new EntityResolver() {
          public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
          }
        });
        doc = builder.build(new InputStreamReader(this.urlStream, charset));
      }
    } catch (Exception ex) {
      this.logger.error("读取 " + this.requestURL + "  异常", ex);
    } finally {
      closeConnection();
    }
	
    return doc;
  }
  
  public String getRemoteString() {
    BufferedReader reader = null;
    StringBuffer sb = new StringBuffer("");
    try {
      openConnection();
      if (this.responseCode == 200) {
        this.urlStream = this.httpURLConnection.getInputStream();

        reader = new BufferedReader(new InputStreamReader(this.urlStream ,"UTF-8"));
        String line = "";
        
        // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
        while ((line = reader.readLine()) != null) {
          sb.append(line);
        }
      }
    } catch (Exception ex) {
      this.logger.error("读取 " + this.requestURL + "  异常", ex);
    } finally {
      closeConnection();
    }
    return sb.toString();
  }

  public Document getRemoteContent()
  {
    return getRemoteContent("UTF-8");
  }

  /**
   * Returns true only when closing the stream and disconnecting both finish without an exception.
   */
  private boolean closeConnection() {
    boolean result = false;
    try {
      if (this.urlStream != null) {
        this.urlStream.close();
        this.urlStream = null;
      }
      if (this.httpURLConnection != null) {
        this.httpURLConnection.disconnect();
        this.httpURLConnection = null;
      }
      if (this.requestURL != null) this.url = null;
      result = true;
    }
    catch (Exception ex)
    {
      this.logger.error("关闭 " + this.requestURL + "  异常", ex);
    }
    return result;
  }
}
