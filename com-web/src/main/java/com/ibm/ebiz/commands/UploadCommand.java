/*
 * Builds one "Upload" BizComponent from the request and returns it in a successful CmdResult. Each
 * plain parameter becomes a record with its name and value, and each uploaded file becomes a
 * record with its name, byte size and content.
 */
package com.ibm.ebiz.commands;

import com.ibm.ebiz.base.BizComponent;
import com.ibm.ebiz.base.CmdResult;
import com.ibm.ebiz.base.Command;
import com.ibm.ebiz.base.CommandMap;
import com.ibm.ebiz.base.FileObject;
import com.ibm.ebiz.base.RequestContext;

import java.util.Enumeration;

/**
 * Hands the request's fields (checked by the action's parameters) and uploaded files back as one
 * record each.
 */
public class UploadCommand implements Command{
    public CmdResult execute(RequestContext context,CommandMap commandMap) throws Exception {
        CmdResult cmdRs=new CmdResult(RESULT_SUCCESS);
        BizComponent comp=new BizComponent("Upload");
        // newRecord comes before the fields are set, so each parameter gets a record of its own.
        // String.valueOf turns a null value into the text "null" instead of failing.
        for(Enumeration names=context.getParameterNames();names.hasMoreElements();){
            String sName=(String)names.nextElement();
            comp.newRecord();
            comp.setFieldValue("field",sName);
            comp.setFieldValue("value",String.valueOf(context.getParameter(sName)));
        }
        Enumeration files=context.getFileParaNames();
        // The null check means a request that carries no file names just skips this loop.
        while(files!=null && files.hasMoreElements()){
            String sName=(String)files.nextElement();
            FileObject file=context.getFile(sName);
            comp.newRecord();
            comp.setFieldValue("file",sName);
            comp.setFieldValue("name",file.getName());
            // size counts bytes, not characters. For example, "两个文件" is 4 characters of 3 UTF-8
            // bytes each, so it gives 12.
            comp.setFieldValue("size",String.valueOf(file.getByteArray().length));
            comp.setFieldValue("content",new String(file.getByteArray(),"UTF-8"));
        }
        cmdRs.setBizComp(comp);
        return cmdRs;
    }
}
