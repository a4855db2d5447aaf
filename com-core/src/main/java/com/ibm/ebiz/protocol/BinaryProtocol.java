/*
 * Reads a multipart request body through UploadReader, storing each uploaded file as a FileObject
 * under its parameter name and each plain field as a Vector of values, then writes both tables
 * back into the RequestContext. init must run first, because parseRequest reads the size limit
 * from the UploadConfig that init builds.
 */
package com.ibm.ebiz.protocol;

import com.ibm.ebiz.base.FileObject;
import com.ibm.ebiz.base.RequestContext;
import com.ibm.ebiz.service.ServiceManager;
import com.ibm.ebiz.util.MultipartHeader;
import com.ibm.ebiz.util.UploadReader;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class BinaryProtocol implements Protocol{
	private UploadConfig uploadConfig;
	public void init(Properties props)
	{
		uploadConfig = new UploadConfig();
		uploadConfig.init(props);
	}
	public boolean parseRequest(HttpServletRequest req,RequestContext context)
	{
		

		// Either table may be null; one is then created on first use and handed back to the
		// context at the end.
		Hashtable parameters = context.getParameters();
		Hashtable files = context.getFiles();
		
		
	 	uploadConfig.getUploadpath();
	 	float uploadSizeLimit=uploadConfig.getUploadSizeLimit();
		try
		{   
			UploadReader uploadReader=new    UploadReader(req);
			if  (!uploadReader.isMultipart())
			{
				// Non-multipart requests leave the context untouched and return true; multipart
				// ones return false.
				return true;
			}
			MultipartHeader multipartHeader;
			while((multipartHeader=uploadReader.getHeader())!=null)
			{
			 	
				if (multipartHeader.isFile())
				{
					String fileParaName=multipartHeader.getParamName();
					// Keeps the text after the last backslash, so "C:\docs\a.txt" becomes "a.txt";
					// with no backslash, lastIndexOf gives -1 and the whole name is kept.
					String fileName = multipartHeader.getFileName().substring(
						multipartHeader.getFileName().lastIndexOf("\\") + 1);
					if (multipartHeader.getFileName().compareTo("")!=0)
					{ 
					
						ByteArrayOutputStream baos   =   new   ByteArrayOutputStream(); 
						int c;
						float fsize=0;
						// 255 marks the end of the file body
						while( (c=uploadReader.getBodyChar())!=UploadReader.EOF)
						{
							baos.write(c);
							fsize=fsize+1;
							// With a limit of 1024, the 1025th byte trips this test, so a file of
							// exactly 1024 bytes is kept.
							if (fsize>uploadSizeLimit) {
								baos.close();
							    ServiceManager.getLogService().error("upload file exceed the size");  
								// the rest of the file is skipped and the file is not taken
								uploadReader.skipFile();
								baos = null;
								break;
							}
						}
						// An oversized file leaves baos null, so it is not stored.
						if (baos == null) continue;
						FileObject file =new FileObject();
						file.setByteArray(baos.toByteArray());
						file.setName(fileName);
												
						if (files==null) files=new Hashtable();
						files.put(fileParaName,file);
						baos.close();	
						
											
					}
					else
					{
						uploadReader.skipFile();
					}
				}
				else  {
					String paraName;
					String paraValue;
					Vector vect;
					paraName=multipartHeader.getParamName();
					paraValue=uploadReader.getParamValue();
					if (parameters==null) parameters=new Hashtable();
					// Repeated fields append to one Vector in arrival order.
					if (parameters.containsKey(paraName) )  {
						vect=(Vector)parameters.get(paraName);
						vect.add(paraValue);
						parameters.put(paraName,vect);
					} else  {
						 vect=new Vector();
						 vect.add(paraValue);
						 parameters.put(paraName,vect);
					}	
				}
			}
		}catch(Throwable theException)
		{
			System.out.println(theException);
		}
		// Also reached after an error, so whatever was parsed before it is still stored.
		context.setFiles(files);
		context.setParameters(parameters);
		return false;
	}
}
