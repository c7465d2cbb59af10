package com.zenrador.profile.ide.browser.server;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;

/**
 * Sends free-form SQL text to the server through procedure mrpc with code 155 and keeps the
 * server's reply.
 */
public class SQLRunner {
            
    private String returnMessage;
    private String runResult;
    
   
    /**
    * Creates a new instance of SQLRunner
    */
    
    public SQLRunner() {
        
        returnMessage = "";
        runResult = "";
    }
    
    /**
    * Runs the query through the mrpc(155) stored procedure call.
    **/
    
    
    public boolean sqlRun(Connection con, String query){
        // Surrounding whitespace is removed before sending; a null query throws here, outside the
        // try block.
        query = query.trim();
        CallableStatement cstatmt = null;
        try{
            
            cstatmt  =
            con.prepareCall("{call mrpc(155,?,?)}");
            
            cstatmt.setString(1,query);
            // The second parameter is registered as an out parameter named "RETURN", but the reply
            // is read from the first column of the result set instead.
            cstatmt.registerOutParameter(2,Types.VARCHAR,"RETURN");

            ResultSet rsComp = cstatmt.executeQuery();         

            // Only the first row is read; the boolean from next() is not checked, so an empty
            // result surfaces as an exception and a false return.
            rsComp.next();         
            returnMessage = rsComp.getString(1); 

            // The statement is closed before its result set; on an exception it is closed below.
            cstatmt.close();
            rsComp.close();
            
            return true;
            
        }catch (Exception ex){
            ex.printStackTrace();
            returnMessage = ex.getMessage();
            return false;
        }finally{
            DQObjectUpload.close(cstatmt);
        }
    }
        
    public String getReturnMessage(){

        return this.returnMessage;
    }
    
    /**
     * runResult is never assigned after construction, so this always returns an empty string.
     */
    public String getRunResult(){
        
        return this.runResult;
    }
}
