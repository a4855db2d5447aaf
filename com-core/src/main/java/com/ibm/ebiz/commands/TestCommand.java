/*
 * Runs one lookup command: it reads the "id" request parameter, queries testtable for matching
 * rows and returns them as a "DataSet" business component inside a success result. Any exception
 * turns the result into error code "00000001", carrying an "errMsg" component whose "desc" field
 * holds the message. The connection is handed back in every case.
 */
package com.ibm.ebiz.commands;

import com.ibm.ebiz.base.BizComponent;
import com.ibm.ebiz.base.CmdResult;
import com.ibm.ebiz.base.Command;
import com.ibm.ebiz.base.CommandMap;
import com.ibm.ebiz.base.RequestContext;
import com.ibm.ebiz.service.LogService;
import com.ibm.ebiz.service.ServiceManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TestCommand implements Command{
    public void test(){}
    public CmdResult execute(RequestContext context,CommandMap commandMap) throws Exception {
        CmdResult cmdRs=new CmdResult(RESULT_SUCCESS);
        BizComponent comp=null;
        Connection conn=context.getDBConnection();
        
        try{
            String sId=(String)context.getParameter("id");
            // An empty id falls back to "2", so a blank request still selects the rows where
            // fieldA is "2".
            if (sId.length()==0){
                sId="2";
            }

            PreparedStatement pStat=conn.prepareStatement("select fieldA, fieldB from testtable where fieldA=?");
            pStat.setString(1,sId);
            ResultSet rs=pStat.executeQuery();
            comp=new BizComponent("DataSet");
            comp.fromResultSet(rs);
            
            rs.close();
            pStat.close();
        }catch(Exception e){
            LogService log=ServiceManager.getLogService();
            log.error(e.getMessage());
            cmdRs.setCode("00000001");
            comp=new BizComponent("errMsg");
            comp.newRecord();
            comp.setFieldValue("desc",e.getMessage());
        }finally{
            context.freeDBConnection(conn);
        }
        
        cmdRs.setBizComp(comp);
        return cmdRs;
    }
}
