package com.zenrador.profile.ide.browser.server;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.StringTokenizer;

/**
 * Fetches an object's source: INITOBJ opens it and returns a token and file name, then RETOBJ is
 * repeated until a chunk starting with "0". getCodeOK tells whether the returned string is source
 * or a message.
 */
public class PSLGetSource
{
   public boolean getCodeOK       = true ;
   public  String localDirectoryPath  = new String();
   public  String fileName        = new String() ;
   public  String fileNameAndPath     = new String();
   public  String sourceCode      = new String("") ;
   public  String sourceHeader    = new String("") ;
   public static String crlf   = System.getProperties().getProperty("line.separator");
   public static String fileSeperator = System.getProperties().getProperty("file.separator");

      // get the code in a String
   public String getCode(Connection con, String dqObjectType, String dqObjectName) {
    this.sourceCode = "";
    getCodeOK = true;
    CallableStatement cstatmt = null, cstatmt2 = null;
    try {  
    
     // Only the empty string is rejected here; a null name goes on to the server call.
     if ("".equals(dqObjectName)) {
        getCodeOK = false ;
        return "Data required";
     }
     
  // STEP 1.... First Get the Object
      String      objectToken	= "" ;
      cstatmt = con.prepareCall("{call mrpc(121,?,?,?,?,?,?,?,?,?)}");
      cstatmt.setString(1, "INITOBJ") ;  // objaction
      cstatmt.setString(2, "");
      cstatmt.setString(3, "");
      cstatmt.setString(4, "");
      cstatmt.setString(5, dqObjectType) ;
      cstatmt.setString(6, dqObjectName) ;
      cstatmt.setString(7, "");
      cstatmt.setString(8, "");
      cstatmt.registerOutParameter(9, java.sql.Types.VARCHAR, "RET");
      ResultSet rs = cstatmt.executeQuery();
      rs.next();
      
      // StringTokenizer skips empty lines, so "a\n\nb" counts as two tokens; three tokens are
      // status, token and file name, for example "s\nT\nf.ext" gives token "T" and file "f.ext".
      StringTokenizer  token = new StringTokenizer(rs.getString(1),"\n") ;
      
      // If no objectToken returned, then return the last string returned from SQL Profile 
      if (token.countTokens() == 2) {
          String returnStr = new String() ;
          returnStr = token.nextToken() ;
          returnStr = token.nextToken() ;
          getCodeOK = false ;
          return returnStr.trim() ;
      }
      else if (token.countTokens() != 3) {
         getCodeOK      = false ;
         return rs.getString(1);
      }
      else {
    	  token.nextToken() ;
          objectToken = token.nextToken().trim();
          fileName 	  = token.nextToken().trim();
      }
      // If localDirectoryPath is empty the result starts with the separator, for example "/f.ext".
      fileNameAndPath = localDirectoryPath + fileSeperator + fileName ;
   
  // STEP 2 .... Get the code
      String objectCode = new String();
      String rowOfCode  = new String();
      boolean moreCode  = true ;
      boolean more      = true ;
      // objectToken comes from trim() and can't be null here, so at least one RETOBJ call is made.
      if (objectToken != null) moreCode = true ;
      else                     moreCode = false ;

      while (moreCode) {
         // A new statement each round; the previous one is closed below, and finally closes only
         // the last one.
         cstatmt2 = con.prepareCall("{call mrpc(121,?,?,?,?,?,?,?,?,?)}");
         cstatmt2.setString(1, "RETOBJ") ;  // objaction
         cstatmt2.setString(2, "");
         cstatmt2.setString(3, "");
         cstatmt2.setString(4, "") ;
         cstatmt2.setString(5, "") ;
         cstatmt2.setString(6, "") ;
         cstatmt2.setString(7, objectToken);
         cstatmt2.setString(8, "");
         cstatmt2.registerOutParameter(9, java.sql.Types.VARCHAR, "RET");
	     ResultSet      rsGetCode = cstatmt2.executeQuery();
	     ResultSetMetaData rsmd2 = rsGetCode.getMetaData();
	     int                numCols = rsmd2.getColumnCount();
	     objectCode 		= "";
	     rowOfCode 			= "";
	     // Only the last column of the last row survives, so each call must return its chunk as a
	     // single value.
	     for ( more=rsGetCode.next(); more==true; more=rsGetCode.next()) {
	        for (int j=1;j<=numCols;j++)  { 
	           objectCode=rsGetCode.getString(j);
	        }
	     }
	       // "moreCode" is used to continue pulling down the objects code until all the code is retrieved 
	       // All lines of code start with a 1, when pulled into this variable. The last line of code will start with a 0.
	       // So when moreCode is false, thats the end of the code 
	     moreCode = objectCode.startsWith("1");
	       //The first character returned by SQL Profile is always the 1 or 0, so it is always removed. 
	     rowOfCode = objectCode.substring(1);
	     this.sourceCode = this.sourceCode + rowOfCode ;
	           
	     cstatmt2.close() ;
	     rsGetCode.close() ;
      }

    } catch (Exception ex) { 
        // sourceCode keeps whatever chunks arrived before the failure.
        getCodeOK = false ;
        return "Error: " + ex.getMessage();
    } finally {
        DQObjectUpload.close(cstatmt);
        DQObjectUpload.close(cstatmt2);
    }
	 
   return this.sourceCode;
  } 
}
