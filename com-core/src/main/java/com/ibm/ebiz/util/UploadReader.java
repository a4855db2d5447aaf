/*
 * Parses a multipart/form-data POST body straight from the servlet input stream, one part at a
 * time, through a state field that the public methods check and advance. After construction the
 * reader is in header state; getHeader reads the delimiter and the part headers and switches to
 * file or value state. The body is then consumed with getParamValue, getBodyInputStream,
 * getBodyChar or skipFile until the next delimiter puts the reader back into header state, or into
 * end state after the closing delimiter, where getHeader returns null. Input sits in one large
 * buffer that is refilled in place so a delimiter split across a refill can still be matched.
 */
package com.ibm.ebiz.util;

import com.ibm.ebiz.exception.UploadReaderException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class UploadReader {
  protected static final int BUFFER_STATUS_HEADER = 10;
  protected static final int BUFFER_STATUS_BODY = 20;
  protected static final int BUFFER_STATUS_FILE = 30;
  protected static final int BUFFER_STATUS_VALUE = 40;
  protected static final int BUFFER_STATUS_END = 50;
  protected static final int BUFFER_STATUS_ERROR = 60;
  protected static final int BUFFER_SIZE = 1024000;
  protected static final int BOUNDARY_SIZE = 1024;
  /**
   * Refill threshold: once the read position reaches SAFE_SIZE (1024000 - 1024 = 1022976), the
   * last BOUNDARY_SIZE bytes are moved to the front and the rest of the buffer is read from the
   * stream, so a delimiter of up to 1024 bytes stays contiguous.
   */
  protected static final int SAFE_SIZE = BUFFER_SIZE - BOUNDARY_SIZE;
  /**
   * Marker returned by getBodyChar at a part's delimiter; data bytes come back as signed values
   * from -128 to 127, so 255 cannot be mistaken for one.
   */
  public static final int EOF = 255;
  protected ServletInputStream m_is;
  protected boolean m_bEndOfIs = false;
  protected boolean m_bIsMultipart;
  protected String m_strBoundary;
  protected byte m_baBoundary[];
  protected byte m_baBuffer[] = new byte[BUFFER_SIZE];
  /**
   * Read position; -1 means the buffer has not been filled yet, which readInBuffer takes as the
   * signal for the first fill. m_iEndPtr is one past the last valid byte.
   */
  protected int m_iPtr = -1;
  protected int m_iEndPtr = BUFFER_SIZE;
  protected int m_iBufferStatus;
  /**
   * Holds the current header line; a line longer than BOUNDARY_SIZE bytes is rejected.
   */
  protected byte m_baTemp[] = new byte[BOUNDARY_SIZE];

  public UploadReader(HttpServletRequest request)
      throws UploadReaderException, IOException {
    m_is = request.getInputStream();
    // Only a POST whose content type starts with multipart/form-data is parsed; otherwise nothing
    // is read and the state stays at its default, so getHeader and the body methods throw.
    if (request.getMethod().equals("POST")
        && request.getContentType().startsWith("multipart/form-data")) {
      m_bIsMultipart = true;
    } else {
      m_bIsMultipart = false;
    }
    if (m_bIsMultipart) {
      int index = request.getContentType().indexOf("boundary=");
      if (index < 0) {
        throw new UploadReaderException("Cannot get boundary.");
      }
      // The delimiter is two hyphens followed by everything after boundary= in the header:
      // boundary=abc gives --abc.
      m_strBoundary = "--" + request.getContentType().substring(index + 9);
      m_baBoundary = m_strBoundary.getBytes();
      // Initial fill from offset 0, which also puts the reader in header state.
      readInBuffer();
    }
  }

  public int getBodyChar() throws UploadReaderException, IOException {
    // Refills before reading near the buffer end, so there is room to look ahead for a whole
    // delimiter.
    if (m_iPtr >= SAFE_SIZE) {
      readInBuffer();
    }
    if (m_iPtr >= m_iEndPtr) {
      throw new UploadReaderException("End of input stream.");
    }
    if (m_iBufferStatus != BUFFER_STATUS_VALUE
        && m_iBufferStatus != BUFFER_STATUS_FILE) {
      throw new UploadReaderException("Not in body");
    }
    // CR LF (13, 10) followed by the full delimiter ends the part; on a partial match the loop
    // stops early and the CR is returned as data.
    if (m_iPtr + 1 < m_iEndPtr
        && m_baBuffer[m_iPtr] == 13 && m_baBuffer[m_iPtr + 1] == 10) {
      int i;
      for (i = 0; i < m_baBoundary.length
          && m_iPtr + 2 + i < m_iEndPtr
          && m_baBuffer[m_iPtr + 2 + i] == m_baBoundary[i]; i++) {
        ;
      }
      // CRLF followed by the boundary ends the current part
      if (i == m_baBoundary.length) {
        m_iPtr += 2;
        // Two hyphens (45) right after the delimiter mark the closing delimiter: the reader enters
        // end state and skips past them. Otherwise the position is left on the delimiter, so the
        // first line getHeader reads is the delimiter itself.
        if (m_iPtr + m_baBoundary.length + 1 < m_iEndPtr
            && m_baBuffer[m_iPtr + m_baBoundary.length] == 45
            && m_baBuffer[m_iPtr + m_baBoundary.length + 1] == 45) {
          m_iBufferStatus = BUFFER_STATUS_END;
          m_iPtr += m_baBoundary.length + 2;
        } else {
          m_iBufferStatus = BUFFER_STATUS_HEADER;
        }
        return EOF;
      }
    }
    // The byte is sign-extended to an int from -128 to 127.
    return m_baBuffer[m_iPtr++];
  }

  public InputStream getBodyInputStream() throws UploadReaderException {
    if (m_iBufferStatus != BUFFER_STATUS_VALUE
        && m_iBufferStatus != BUFFER_STATUS_FILE) {
      throw new UploadReaderException("Not in body");
    }
    return new UploadReaderInputStream(this);
  }

    class UploadReaderInputStream extends InputStream {
      UploadReader m_reader;
      boolean m_bEnd = false;

      public UploadReaderInputStream(UploadReader reader)
      {
        m_reader = reader;
      }

      /**
       * Maps EOF to -1 and signed bytes to 0..255, as the InputStream contract requires. After the
       * part's delimiter every read returns -1.
       */
      public int read()
          throws IOException {
        if (m_bEnd)
          return -1;
        try {
          int c = m_reader.getBodyChar();
          if (c == EOF) {
            c = -1;
            m_bEnd = true;
          } else if (c < 0)
            c += 256;
          return c;
        }
        catch (UploadReaderException e) {
          // Wraps the reader's checked exception so read keeps the InputStream signature.
          throw new IOException(e.toString());
        }
      }

    }

  /**
   * Returns null once the closing delimiter has been seen. The first line must equal the delimiter
   * exactly and the next must contain name="..."; a filename="..." on that same line marks a file
   * part and requires the following line to start with Content-Type: .
   */
  public MultipartHeader getHeader() throws UploadReaderException, IOException {
    if (m_iBufferStatus == BUFFER_STATUS_END) {
      return null;
    }
    if (m_iBufferStatus != BUFFER_STATUS_HEADER) {
      throw new UploadReaderException("Not in header.");
    }
    MultipartHeader multipartHeader = new MultipartHeader();
    String strTemp = readHeaderLine();
    if (strTemp.compareTo(m_strBoundary) != 0) {
      throw new UploadReaderException("Error in header: expect boundary.");
    }
    strTemp = readHeaderLine();
    int i = strTemp.indexOf("name=");
    if (i < 0) {
      throw new UploadReaderException("Error in header.");
    }
    // i + 6 skips name= and its opening quote, so the name runs up to the next quote: name="title"
    // yields title.
    int j = strTemp.indexOf("\"", i + 6);
    if (j < 0) {
      throw new UploadReaderException("Error in header.");
    }
    multipartHeader.setParamName(strTemp.substring(i + 6, j));
    i = strTemp.indexOf("filename=");
    // A file part is recognised only when filename= appears after the start of the line; i + 10
    // skips filename= and its opening quote.
    if (i > 0) {
      j = strTemp.indexOf("\"", i + 10);
      if (j < 0) {
        throw new UploadReaderException("Error in header.");
      }
      multipartHeader.setFileName(strTemp.substring(i + 10, j));
      multipartHeader.setIsFile(true);
      strTemp = readHeaderLine();
      if (!strTemp.startsWith("Content-Type: ")) {
        throw new UploadReaderException("No content type.");
      }
      multipartHeader.setContentType(strTemp.substring(14));
    } else {
      multipartHeader.setIsFile(false);
    }
    // Remaining header lines are read and dropped until readHeaderLine consumes the blank line and
    // switches to body state.
    while (m_iBufferStatus == BUFFER_STATUS_HEADER) {
      strTemp = readHeaderLine();
    }
    if (multipartHeader.isFile()) {
      m_iBufferStatus = BUFFER_STATUS_FILE;
    } else {
      m_iBufferStatus = BUFFER_STATUS_VALUE;
    }
    return multipartHeader;
  }

  /**
   * Collects a value part up to its delimiter, growing the byte array as needed, so the bytes are
   * decoded at once with the platform default charset.
   */
  public String getParamValue() throws UploadReaderException, IOException {
    StringBuffer sb = new StringBuffer("");
    byte baTemp[] = new byte[BOUNDARY_SIZE];
    int j = 0;
    if (m_iBufferStatus != BUFFER_STATUS_VALUE) {
      throw new UploadReaderException("Not in value");
    }
    int i = getBodyChar();
    for (; i != EOF; i = getBodyChar()) {
      baTemp[j++] = (byte) i;
      if (j == baTemp.length) {
        // Doubles the array when it is full: 1024 bytes grow to 2048, then 4096.
        baTemp = Arrays.copyOf(baTemp, j * 2);
      }
    }
    if (j == 0) {
      return sb.toString();
    } else {
      return sb.append(new String(baTemp, 0, j)).toString();
    }
  }

  protected boolean isEndOfBuffer() {
    if (m_iPtr >= m_iEndPtr) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isMultipart() {
    return m_bIsMultipart;
  }

  /**
   * Reads one CRLF-terminated line into m_baTemp and returns it without the CRLF, decoded with the
   * default charset. If another CRLF follows straight away, that blank line is consumed too and
   * the state becomes body, which ends getHeader's loop. Throws if the buffer runs out before a
   * CRLF or the line exceeds 1024 bytes.
   */
  protected synchronized String readHeaderLine() throws UploadReaderException,
      IOException {
    int i = 0;
    if (m_iBufferStatus != BUFFER_STATUS_HEADER) {
      throw new UploadReaderException("Not in header");
    }
    readInBuffer();
    if (isEndOfBuffer()) {
      throw new UploadReaderException("Error in header");
    }
    do {
      if (m_iPtr + 1 < m_iEndPtr
          && m_baBuffer[m_iPtr] == 13 && m_baBuffer[m_iPtr + 1] == 10) {
        if (i < m_baTemp.length) {
          m_baTemp[i] = 0;
        }
        m_iPtr += 2;
        if (m_iPtr + 1 < m_iEndPtr
            && m_baBuffer[m_iPtr] == 13 && m_baBuffer[m_iPtr + 1] == 10) {
          m_iPtr += 2;
          m_iBufferStatus = BUFFER_STATUS_BODY;
        }
        return new String(m_baTemp, 0, i);
      }
      if (i >= m_baTemp.length) {
        throw new UploadReaderException("Error in header.");
      }
      m_baTemp[i++] = m_baBuffer[m_iPtr++];
    } while (!isEndOfBuffer());
    throw new UploadReaderException("Error in header.");
  }

  protected boolean readInBuffer() throws IOException {
    if (!isMultipart()) {
      return false;
    }
    if (m_bEndOfIs) {
      return false;
    }
    // After the first fill, a refill happens only once the position has reached SAFE_SIZE; before
    // that nothing changes and false is returned.
    if (m_iPtr >= 0) {
      if (m_iPtr < SAFE_SIZE) {
        return false;
      }
      int i = 0;
      int j = SAFE_SIZE;
      // Copies the last BOUNDARY_SIZE bytes to the front and moves the position back by SAFE_SIZE,
      // so position 1022980 becomes 4, still on the same byte.
      for (; i < BOUNDARY_SIZE; j++) {
        m_baBuffer[i] = m_baBuffer[j];
        i++;
      }

      m_iPtr -= SAFE_SIZE;
      if (m_iEndPtr < BUFFER_SIZE) {
        m_iEndPtr -= SAFE_SIZE;
        return true;
      }
      if (m_bEndOfIs) {
        return false;
      }
      // Refills from offset BOUNDARY_SIZE; a result short of BUFFER_SIZE means the stream ended,
      // after which no further refill is attempted.
      m_iEndPtr = readInBuffer(m_is, m_baBuffer, BOUNDARY_SIZE);
      if (m_iEndPtr < BUFFER_SIZE) {
        m_bEndOfIs = true;
      }
      return true;
    } else {
      m_iPtr = 0;
      m_iEndPtr = readInBuffer(m_is, m_baBuffer, 0);
      if (m_iEndPtr < BUFFER_SIZE) {
        m_bEndOfIs = true;
      }
      m_iBufferStatus = BUFFER_STATUS_HEADER;
      return true;
    }
  }

  /**
   * Reads until ba is full or the stream ends, looping because one read may return fewer bytes
   * than asked. Returns the index just past the last byte read: starting at 1024 with 500 bytes
   * left in the stream, it returns 1524.
   */
  protected static int readInBuffer(InputStream is, byte ba[], int iFrom)
      throws IOException {
    int iLeft = ba.length - iFrom;
    int iLen;
    for (; iLeft != 0; iLeft -= iLen) {
      iLen = is.read(ba, iFrom, iLeft);
      if (iLen == -1) {
        return iFrom;
      }
      iFrom += iLen;
    }
    return iFrom;
  }

  /**
   * Discards the file body byte by byte until getBodyChar reaches the delimiter and leaves file
   * state.
   */
  public void skipFile() throws UploadReaderException, IOException {
    while (m_iBufferStatus == BUFFER_STATUS_FILE) {
      getBodyChar();
    }
  }
}
