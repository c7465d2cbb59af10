/*
 * Compiles source on the SQL Profile server. executeCompile first uploads the text through
 * DQObjectUpload.sendSource. It then calls mrpc with EXECCOMP, passing the upload's token and
 * short file name. Every returned row's first column is appended to compileResult, and outcome or
 * failure text goes to returnMessage.
 */
package com.zenrador.profile.ide.browser.server;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Compiles source code on the SQL Profile server
 */
public class PSLCompiler {
   
   public String returnMessage     = new String("") ;   // Return any error messages
   public String compileResult     = new String("") ;   // Return result from compile
   private static String crlf      = System.getProperties().getProperty("line.separator");
   
   public boolean executeCompile(Connection con, String source, String fileName) {
     // Reset on each call so a reused instance does not carry earlier compiler output.
     compileResult = "" ;
     CallableStatement cstatmt = null ;
     try {
        DQObjectUpload upload  = new DQObjectUpload() ;
   
        // Upload source code
        if (!upload.sendSource(con, source, fileName)) {
           returnMessage = upload.returnMessage ;
           return false ;
        }
        
        //Send the compile request for the uploaded source
        String      tmpRecord = new String() ;
        cstatmt = con.prepareCall("{call mrpc(121,?,?,?,?,?,?,?,?,?)}");
        cstatmt.setString(1, "EXECCOMP") ;  // objaction
        cstatmt.setString(2, "") ;
        // For EXECCOMP the upload token goes in slot 3 and the file name in slot 4.
        cstatmt.setString(3, upload.objectToken) ;
        cstatmt.setString(4, upload.shortFileName) ;
        cstatmt.setString(5, "") ;
        cstatmt.setString(6, "") ;
        cstatmt.setString(7, "") ;
        cstatmt.setString(8, "") ;
        cstatmt.registerOutParameter(9, java.sql.Types.VARCHAR, "RET");
        ResultSet rsComp=cstatmt.executeQuery();
           
        while (rsComp.next()) {
           tmpRecord = rsComp.getString(1);
           // Each row is followed by the platform line separator, so rows "a" and "b" give "a",
           // separator, "b", separator.
           compileResult = compileResult + tmpRecord + crlf ;
        }

        cstatmt.close() ;
        rsComp.close() ;
           
        // A true result means only that the call ran; compiler errors arrive as text in
        // compileResult.
        returnMessage  = "Compile complete: " ;
     } catch (Exception ex) {
         returnMessage = ex.getMessage() ;
         return false ;
     } finally {
         // Closing a statement that was already closed has no effect under JDBC, and
         // DQObjectUpload.close ignores any exception.
         DQObjectUpload.close(cstatmt) ;
     }

     return true ;
   }
}
