/*
 * Holds the upload path and per-file byte limit, defaulting to c:\temp and 1024, both replaced by
 * init from the uploadpath and maxsize properties.
 */
package com.ibm.ebiz.protocol;

import com.ibm.ebiz.base.ObjectBase;

import java.util.Properties;

public class UploadConfig extends ObjectBase {
  private String uploadpath = "c:\\temp";
  private float uploadSizeLimit=1024;
  public UploadConfig() {
  }
  public String getUploadpath() {
    return uploadpath;
  }
  public float getUploadSizeLimit() {
    return uploadSizeLimit;
  }
  public void init(Properties props) {
      enter("init(uploadconfig Node)");

      try {
      String path = (String)props.get("uploadpath");
      String size = (String)props.get("maxsize");
      // A missing or non-numeric maxsize throws here, before the path is set, so both defaults
      // stay; a valid maxsize with no uploadpath sets the path to null.
      uploadSizeLimit=new Float(size).floatValue();
      setUploadpath(path);
     
   }
    catch (Exception e) {
      System.out.println(e);
    }
    leave("init(uploadconfig Node)");
  }

  private void setUploadpath(String uploadpath) {
    this.uploadpath = uploadpath;
  }
  private void setUploadSizeLimit(float uploadSizeLimit) {
    this.uploadSizeLimit = uploadSizeLimit;
  }
}
