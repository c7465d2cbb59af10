/*
 * Saves a source object on the SQL Profile server through the stored procedure mrpc with code 121,
 * naming the action in the first parameter. uploadFile streams the source via
 * DQObjectUpload.sendSource and copies the upload's token, short file name and date into the
 * public fields. It then calls checkObj to verify the token. saveObj sends those same fields, so
 * uploadFile, or setting objectToken and shortFileName directly, must come before checkObj or
 * saveObj. Each method reports failure through returnMessage and a false result rather than
 * throwing, and closes its statement in a finally block via DQObjectUpload.close.
 */
package com.zenrador.profile.ide.browser.server;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.StringTokenizer;

/**
 * Saves an object that was first compiled and then uploaded
 * into SQL Profile's server memory.
 */
public class DQObjectSave {
    public String objectToken    = new String() ;   // Temp Name in SQL Profile's server memory
    public String returnMessage     = new String("") ;   // Return any error messages
    public String shortFileName  = new String() ;   // Name of file uploaded
    /**
     * Read once per JVM from the user.name system property; saveObj sends it when no userId is
     * given.
     */
    private static String osUser = new String(System.getProperties().getProperty("user.name")); 
    public String fileDate       = new String() ;   // Last modified date for file being saved.
    
    /**
     * Uploads the source code to the SQL Profile Server and verifies the object token
     */
    public boolean uploadFile(Connection con, String fileName, String source) {
        try {
            DQObjectUpload upload = new DQObjectUpload() ;

            // Upload source code
            if (!upload.sendSource(con, source, fileName)) {
                returnMessage = upload.returnMessage ;
                return false ;
            }

            // Set all the method export variables
            returnMessage  = upload.returnMessage ;
            // The token and short name copied here are what checkObj and saveObj send in
            // parameters 7 and 4.
            this.objectToken  = upload.objectToken ;
            this.shortFileName  = upload.shortFileName ;
            this.fileDate     = upload.fileDate ;

            // Verify SQL Profile's object token
            if (checkObj(con)) return true ;
            else               return false ;
        } catch (Exception ex) {
            // Any exception becomes the message text, which may be null when the exception carries
            // no message.
            returnMessage = ex.getMessage() ;
            return false ;
        }
     }
    
    /**
     * Verify SQL Profile's object token
     */
    public boolean checkObj(Connection con) {
        boolean      successFlag = false ;
        CallableStatement  cstatmt = null ;
        try {   
            // There are nine placeholders: parameters 1 to 8 are inputs and 9 is registered as a
            // VARCHAR out parameter named "RET". The reply is read from the first column of the
            // result set instead.
            cstatmt = con.prepareCall("{call mrpc(121,?,?,?,?,?,?,?,?,?)}");
            cstatmt.setString(1, "CHECKOBJ") ;  // objaction
            cstatmt.setString(2, "") ;
            cstatmt.setString(3, "") ;
            cstatmt.setString(4, this.shortFileName) ;
            cstatmt.setString(5, "") ;
            cstatmt.setString(6, "") ;
            // CHECKOBJ and SAVEOBJ take the token in slot 7, whereas INITCODE and EXECCOMP take it
            // in slot 3.
            cstatmt.setString(7, this.objectToken) ;
            cstatmt.setString(8, "") ;
            cstatmt.registerOutParameter(9, java.sql.Types.VARCHAR, "RET");
            ResultSet rsSend=cstatmt.executeQuery();
            // Only the first row of the reply is read.
            rsSend.next(); 
              
            // StringTokenizer skips empty tokens, so lastLine ends as the last non-empty line. For
            // a reply "1\nA\nB" it is "B".
            StringTokenizer  token = new StringTokenizer(rsSend.getString(1),"\n") ;
            String lastLine     = new String() ;
            String      retObject	= new String() ;
            while ( token.hasMoreTokens() ) {
               lastLine = token.nextToken();
            }
            retObject=rsSend.getString(1);
            // Success depends only on the reply's first character being "1".
            if (retObject.startsWith("1")) successFlag = true ;
            
            // The message is built whether or not the check succeeded, so callers must use the
            // boolean result to tell the cases apart.
            returnMessage = lastLine + " with " + this.shortFileName + " last modified on " + this.fileDate ;
           
        } catch (Exception ex) {
            returnMessage = ex.getMessage() ;
        } finally {
            DQObjectUpload.close(cstatmt) ;
        }
        return successFlag ;
    }
    
    /**
     * Saves the object on the SQL Profile server
     */
    public boolean saveObj(Connection con, String userId) {
        CallableStatement cstatmt2 = null ;
        try {   
            cstatmt2 = con.prepareCall("{call mrpc(121,?,?,?,?,?,?,?,?,?)}");
            cstatmt2.setString(1, "SAVEOBJ") ;  // objaction
            cstatmt2.setString(2, "") ;
            cstatmt2.setString(3, "") ;
            cstatmt2.setString(4, this.shortFileName) ;
            cstatmt2.setString(5, "") ;
            cstatmt2.setString(6, "") ;
            cstatmt2.setString(7, this.objectToken) ;
            // An empty userId falls back to the OS user; a null userId throws here and ends in the
            // catch block with a false result.
            if ( !userId.equals("") )
               cstatmt2.setString(8, userId) ;
            else 
               cstatmt2.setString(8, osUser) ;
            cstatmt2.registerOutParameter(9, java.sql.Types.VARCHAR, "RET");
            ResultSet rsSave=cstatmt2.executeQuery();
            rsSave.next(); 

            String errorMessage = new String() ;
            // A reply starting with "0" is a failure and any other reply counts as success. For
            // "0\nmsg" the text after the first newline gives "Error: msg"; with no newline,
            // indexOf returns -1 and the whole reply is kept.
            if (rsSave.getString(1).startsWith("0")) {
               errorMessage = rsSave.getString(1) ;
               errorMessage = errorMessage.substring(errorMessage.indexOf("\n") + 1);
               returnMessage = "Error: " + errorMessage ; 
               return false ;
            }
        
            returnMessage = "Save complete." ;
        
            return true ;
        } catch (Exception ex) {
            returnMessage = ex.getMessage() ;
            return false ;
        } finally {
            DQObjectUpload.close(cstatmt2) ;
        }
    }
}
