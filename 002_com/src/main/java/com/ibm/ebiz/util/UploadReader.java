package com.ibm.ebiz.util;

import com.ibm.ebiz.exception.UploadReaderException;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

public class UploadReader {
	// buffer status
	protected static final int BUFFER_STATUS_HEADER	= 10;
	protected static final int BUFFER_STATUS_BODY	= 20;
	protected static final int BUFFER_STATUS_FILE	= 30;
	protected static final int BUFFER_STATUS_VALUE	= 40;
	protected static final int BUFFER_STATUS_END	= 50;
	protected static final int BUFFER_STATUS_ERROR	= 60;

	protected static final int BUFFER_SIZE 		= 1024000;		// size of buffer
	protected static final int BOUNDARY_SIZE 	= 1024;			// size of the boundary
	protected static final int SAFE_SIZE 		= BUFFER_SIZE - BOUNDARY_SIZE;	// limit to trigger the reloading of the buffer
	public static final int EOF = 255;
	
	protected ServletInputStream	m_is;			// input stream
	protected boolean				m_bEndOfIs;		// true if end of input stream reached
	protected boolean				m_bIsMultipart;	// true if the request is a multipart/form-data POST
	protected String				m_strBoundary;	// boundary
	protected byte[]				m_baBoundary;	// byte array of boundary
	
	protected byte[]				m_baBuffer;		// buffer array
	protected int					m_iPtr;			// current pointer in the buffer
	protected int					m_iEndPtr;
	protected int					m_iBufferStatus;// status of the buffer
	
	/**
	 * InputStream interface for reading body
	 */
	static class UploadReaderInputStream extends InputStream 
    {   
       UploadReader m_reader;
       public UploadReaderInputStream(UploadReader reader) 
       {
          m_reader = reader;
       }

       public int read() throws java.io.IOException 
       {
		   try {
		      int c = m_reader.getBodyChar();
		      // only the boundary marker returns EOF itself; data bytes are signed
		      if (c == UploadReader.EOF)
		        c = -1;
		      else if (c < 0)
		        c = c + 256;
		      return c;
		   }
		   catch (UploadReaderException e) {
				throw new java.io.IOException(e.toString());
			}
       }
    }

	protected byte[] m_baTemp = new byte[1024];	// used for reading in header line
	
	/**
	 * Constructor for UploadReader
	 * @param request The request whose input stream is read.
	 * 
	 */
	
	public UploadReader(HttpServletRequest request) throws UploadReaderException, IOException {
		super();
		m_bEndOfIs = false;
		m_baBuffer = new byte[BUFFER_SIZE];
		m_iPtr = -1;
		m_iEndPtr = BUFFER_SIZE;
		m_is = request.getInputStream();
		if (request.getMethod().equals("POST") && request.getContentType().startsWith("multipart/form-data"))
			m_bIsMultipart = true;
		else
			m_bIsMultipart = false;
		if (m_bIsMultipart) {
			int index = request.getContentType().indexOf("boundary=");
			if (index < 0)
			   throw new UploadReaderException("Cannot get boundary.");
			m_strBoundary = new StringBuffer("--").append(request.getContentType().substring(index+9)).toString();
			m_baBoundary = m_strBoundary.getBytes();
			readInBuffer();						// read in first buffer
		}
	}

	/**
	 * Returns one char from the body input stream.
	 */
	public int getBodyChar() throws UploadReaderException, IOException {
		if (m_iPtr >= SAFE_SIZE)
			readInBuffer();

		if (m_iPtr >= m_iEndPtr)
			throw new UploadReaderException("End of input stream.");
	
		if (m_iBufferStatus != BUFFER_STATUS_VALUE &&
			 m_iBufferStatus != BUFFER_STATUS_FILE )
			throw new UploadReaderException("Not in body");
		
		if (m_baBuffer[m_iPtr] == '\r' && m_baBuffer[m_iPtr + 1] == '\n') {
			int i;
			for (i = 0; i < m_baBoundary.length; i ++) {
				
				if (m_baBuffer[m_iPtr + 2 + i] != m_baBoundary[i]) 
					break;
			}

			if (i == m_baBoundary.length) {
				// boundary found
				// adjust pointer to point after boundary
				m_iPtr += 2;

				// if next 2 characters is "--" the end of inputstream is reached
				if (m_baBuffer[m_iPtr + m_baBoundary.length] == '-' && 
					m_baBuffer[m_iPtr + m_baBoundary.length + 1] == '-') {
					// end of streaming reached
					m_iBufferStatus = BUFFER_STATUS_END;
					m_iPtr += m_baBoundary.length + 2;
				} else {
					// not the end
					// read in the next header line
					m_iBufferStatus = BUFFER_STATUS_HEADER;
				}

				return UploadReader.EOF;
			}
		}
		
		return m_baBuffer[m_iPtr ++ ];
	}
	
	/**
	 * Returns an input stream reading from the input stream.
	 */
	public InputStream getBodyInputStream() throws UploadReaderException {
		if (m_iBufferStatus != BUFFER_STATUS_VALUE &&
			 m_iBufferStatus != BUFFER_STATUS_FILE)
			throw new UploadReaderException("Not in body");
	
		return new UploadReaderInputStream(this);
	}

	/**
	 * Returns next header, null if end of stream reached.
	 */
	public MultipartHeader getHeader() throws UploadReaderException, IOException {
		if (m_iBufferStatus == BUFFER_STATUS_END)
			return null; // no more header

		if (m_iBufferStatus != BUFFER_STATUS_HEADER)
			throw new UploadReaderException("Not in header.");

		MultipartHeader multipartHeader = new MultipartHeader();
		// read 1st header line - should be the boundary
		String  strTemp = readHeaderLine();
		if (strTemp.compareTo(m_strBoundary) != 0)
			throw new UploadReaderException("Error in header: expect boundary.");

		// read 2nd header line - should be the content disposition
		strTemp = readHeaderLine(); 
		
		// parse content disposition header
		int i = strTemp.indexOf("name=");			// start of param name
		int j = strTemp.indexOf('"', i + 6);		// end of param name
		multipartHeader.setParamName(strTemp.substring(i + 6, j));

		// if there is a file name
		i = strTemp.indexOf("filename=");	// start of filename
		if (i > 0) {
			j = strTemp.indexOf('"', i + 10);		// end of filename
			multipartHeader.setFileName(strTemp.substring(i + 10, j));
			// mark as File
			multipartHeader.setIsFile(true);
					
			// read in the next header line, which should be the "Content-Type" 
			strTemp = readHeaderLine();
			if (!strTemp.startsWith("Content-Type: "))
				throw new UploadReaderException("No content type.");
			multipartHeader.setContentType(strTemp.substring(14));
		} else {
			multipartHeader.setIsFile(false);
		}

		// read blank header line
		while (m_iBufferStatus == BUFFER_STATUS_HEADER)
			strTemp = readHeaderLine();

		if (multipartHeader.isFile()) {
			m_iBufferStatus = BUFFER_STATUS_FILE;
		} else {
			m_iBufferStatus = BUFFER_STATUS_VALUE;
		}
		

		return multipartHeader;
	}

	/**
	 * Returns value of a parameter as a String. 
	 * Should only be called when m_iBufferStatus = BUFFER_STATUS_VALUE
	 */
	public String getParamValue() throws UploadReaderException, IOException {
		StringBuffer sb = new StringBuffer("");
		byte[] baTemp = new byte[1024];
		int j = 0;
		
		if (m_iBufferStatus != BUFFER_STATUS_VALUE)
			throw new UploadReaderException("Not in value");

		int i = getBodyChar();
		while (i != UploadReader.EOF) {
			baTemp[j ++] = (byte) i;
			i = getBodyChar();
			if (j == 1024) {
				sb.append(new String(baTemp, 0, j)); 
				j = 0;
			}
		}
		
		if (j == 0)
			return sb.toString();
		else
		    return sb.append(new String(baTemp, 0, j)).toString();
	}
	
	protected boolean isEndOfBuffer() {
		return (m_iPtr >= m_iEndPtr);
	}
	
	public boolean isMultipart() {
		return m_bIsMultipart;
	}

	protected synchronized String readHeaderLine() throws UploadReaderException, IOException {
		int i = 0;
		if (m_iBufferStatus != BUFFER_STATUS_HEADER)
			throw new UploadReaderException("Not in header");

		readInBuffer();

		if (isEndOfBuffer()) {
			throw new UploadReaderException("Error in header");
		}
		
		// read until end of line
		do {
			if (m_baBuffer[m_iPtr] == '\r' && 
					m_baBuffer[m_iPtr + 1] == '\n') 
				break;
			if (i >= m_baTemp.length - 1)
				throw new UploadReaderException("Error in header.");
			m_baTemp[i++] = m_baBuffer[m_iPtr ++];
			if (isEndOfBuffer())
				throw new UploadReaderException("Error in header.");
		} while (true);

		m_baTemp[i] = '\0';
		// adjust m_iPtr to after the \r\n
		m_iPtr += 2;

		// if the next 2 characters are also \r\n, then it is the end of a header
		if (m_baBuffer[m_iPtr] == '\r' && 
			m_baBuffer[m_iPtr + 1] == '\n') {
			m_iPtr += 2;
			m_iBufferStatus = BUFFER_STATUS_BODY;
		}

		return new String(m_baTemp, 0, i);
	}

	protected boolean readInBuffer()
	   throws IOException {
	   if (!isMultipart())
	   	return false;
	   
		if (m_bEndOfIs)
			return false;
		
		if (m_iPtr < 0) {
			m_iPtr = 0;
			m_iEndPtr = readInBuffer(m_is, m_baBuffer, 0);
			// check for end of stream
			if (m_iEndPtr < BUFFER_SIZE)
				m_bEndOfIs = true;
			m_iBufferStatus = BUFFER_STATUS_HEADER;
		} else if (m_iPtr < SAFE_SIZE) {
			return false;
		} else {
			// copy last BOUNDARY_SIZE bytes to the beginning of the array
			int i = 0;
			int j = SAFE_SIZE;
			while (i < BOUNDARY_SIZE) {
				m_baBuffer[i] = m_baBuffer[j];
				i ++;
				j ++;
			}
			m_iPtr -= SAFE_SIZE;
			
			if (m_iEndPtr < BUFFER_SIZE) {					
                // last portion of the stream is already in the buffer
				m_iEndPtr -= SAFE_SIZE;
				return true;
            } else {
				if (m_bEndOfIs)
					return false;
					
				// fill the rest of the buffer after the kept bytes
				m_iEndPtr = readInBuffer(m_is, m_baBuffer, BOUNDARY_SIZE);
				if (m_iEndPtr < BUFFER_SIZE) 
					m_bEndOfIs = true;
		    }
		}
	   
		return true;
	}

	protected static int readInBuffer(InputStream is, byte[] ba, int iFrom) 
	   throws IOException {
		int iLeft = ba.length - iFrom;
		while (iLeft != 0) {
			int iLen = is.read(ba, iFrom, iLeft);
			if (iLen == -1)
				return iFrom;
			iFrom = iFrom + iLen;
			iLeft = iLeft - iLen;
		}
		
		return iFrom;
	}

	/**
	 * Skip a file.
	 */
	public void skipFile() throws UploadReaderException, IOException {
		while (m_iBufferStatus == BUFFER_STATUS_FILE)
			getBodyChar();
	}
}
