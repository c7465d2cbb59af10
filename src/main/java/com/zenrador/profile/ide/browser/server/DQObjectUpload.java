package com.zenrador.profile.ide.browser.server;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

/**
 * Sends source to the server as numbered-character blocks through repeated INITCODE calls, then an
 * empty block to close the upload; objectToken names the uploaded object afterwards.
 */
public class DQObjectUpload {
    public String objectToken      = new String() ;   // Temp name in SQL Profile's memory, returned from SQL Profile server
    public String returnMessage    = new String() ;   // Message string from method executions
    public String fileNameAndPath  = new String() ;   // filename and path from the developers OS
    public String shortFileName    = new String() ;   // just the filename from the developers OS
    public String fileDate         = new String() ;   // Last modified date for file being uploaded
    
    private static String dateMask = new String("MM/dd/yyyy 'at' hh:mm:ss");
    /**
     * Counts source characters, not sent text: each character goes as its decimal code plus "|",
     * so "Hi" is sent as "72|105|" and 500 characters make 1000 to 3000 sent characters.
     */
    private int    blockSize       = 500 ;            // Number of characters per sql call

    /**
     * Get the filename, if they gave both the path and filename
     */
    private static String parseName(String longName) {
        String shortName  = new String() ;
        // Splits on both "/" and "\" so either path style works; "src\a/b.psl" gives "b.psl", and
        // input made only of separators gives "".
        StringTokenizer nameToken = new StringTokenizer(longName,"/\\") ;
        while ( nameToken.hasMoreElements() )
        {  
           shortName = nameToken.nextToken();
        }
        return shortName ;
    }
    
    /**
     * Send the code text to the SQL Profile server
     */
    private boolean sendCodeBlock(Connection con, String rawCode)
    {
      // Each reply's first column replaces objectToken, which is passed with the next block, so
      // blocks must be sent in order on one instance.
      CallableStatement cstatmt = null ;
      try
      {   
         cstatmt = con.prepareCall("{call mrpc(121,?,?,?,?,?,?,?,?,?)}");
         cstatmt.setString(1, "INITCODE") ;  // objaction
         cstatmt.setString(2, rawCode);
         cstatmt.setString(3, objectToken);
         cstatmt.setString(4, "") ;
         cstatmt.setString(5, "") ;
         cstatmt.setString(6, "") ;
         cstatmt.setString(7, "") ;
         cstatmt.setString(8, "") ;
         cstatmt.registerOutParameter(9, java.sql.Types.VARCHAR, "RET");
         ResultSet rsSend=cstatmt.executeQuery();
         rsSend.next(); 

         objectToken = rsSend.getString(1);
           
         // The finally block closes it again, which is harmless because closing a closed JDBC
         // statement has no effect.
         cstatmt.close() ;
      }
           
      catch (Exception ex)
      {
         returnMessage = ex.getMessage() ;
         return false;
      }
      finally
      {
         close(cstatmt) ;
      }
      return true ;
    }

    /**
     * Closes a statement, and so its result set, on any path; a failing close is of no interest
     */
    static void close(Statement stmt) {
        try {
            if (stmt != null) stmt.close() ;
        } catch (Exception ex) {
        }
    }
    
    /**
     * Set the file last modified date 
     */
    private void setFileDate() {
        SimpleDateFormat formatter = new SimpleDateFormat (dateMask) ;
        // File.lastModified returns 0 for a file that can't be read, giving the epoch as the date.
        File fileData               = new File(fileNameAndPath) ;
        // Source sent without a file is as of now
        Date fileDate               = new Date("".equals(fileNameAndPath) ? System.currentTimeMillis() : fileData.lastModified()) ;
        this.fileDate    = formatter.format(fileDate) ;
    }
    
    /**
     * Copies the file up from the developers PC to the SQL Profile server
     */
    public boolean sendFile(Connection con, String fileNameAndPath) {
        try {   
            this.fileNameAndPath = fileNameAndPath ;    // name and path

            this.shortFileName = parseName(this.fileNameAndPath) ;    // short name

            setFileDate() ;

          // File Reader
            int countC = 0 ;
            String  rawCode  = new String() ;
            // FileReader decodes with the platform default charset.
            FileReader codeReader  = new FileReader(fileNameAndPath) ;
            int             oneChar ;
            while ((oneChar = codeReader.read()) != -1) {
                // build the block of code to send, each character as its numeric code
                rawCode = rawCode + oneChar + "|" ;
                countC++ ;
                
                // if block is completed then send to server
                if ( countC == blockSize) {
                    if (!sendCodeBlock(con, rawCode)) {
                        codeReader.close() ;
                        return false ;
                    }
                    countC = 0 ;
                    rawCode = "" ;
                }
            }
            // if there is anything left in buffer, send it
            if (!rawCode.equals("") && !sendCodeBlock(con, rawCode)) {
                codeReader.close() ;
                return false ;
            }
            
            // end of file has been read, so tell PSL to save code
            if (!sendCodeBlock(con, "")) {
                codeReader.close() ;
                return false ;
            }
        
            codeReader.close() ;
           
       } catch (FileNotFoundException ex) {
           returnMessage = ex.getMessage() ;
           return false ;
        } catch (Exception ex) {
            returnMessage = ex.getMessage() ;
            return false ;
        }
        return true ;
    }

    /**
     * Copies the source from the developers PC to the SQL Profile server instead of the file
     */
    public boolean sendSource(Connection con, String source, String fileName) {
        try {  
            setFileDate() ;
            
            // Name of the file, or in this case name of the tab
            this.shortFileName = fileName ;

           // Source variables 
            int   countC    = 0 ;
            String rawCode  = new String() ;
            char[] chars    = source.toCharArray();
    
            // Buld up a block of code
            for(int i=0; i<chars.length; i++) {
                // build the block of code to send
                rawCode = rawCode + (int) chars[i] + "|";
                countC++;
                
                // if block is completed then send to server
                if ( countC == blockSize) {
                    if (!sendCodeBlock(con, rawCode)) return false;
                    countC = 0;
                    rawCode = "";
                }
            }
            // if there is anything left in buffer, send it
            if (!rawCode.equals("") && !sendCodeBlock(con, rawCode))
                return false ;
           
           // end of file has been read, so tell PSL to save code
           if (!sendCodeBlock(con, "")) return false ;
       } catch (Exception ex) {
           returnMessage = ex.getMessage() ;
           return false ;
       }
       return true ;
    }
   
}
