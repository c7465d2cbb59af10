/*
 * Runs PSL source on the host: the source is first uploaded through DQObjectUpload, then the
 * stored procedure mrpc(121, ...) is called with "PSLRUN" and the upload's object token and short
 * file name. The first column of each returned row is appended to runResult, and each row ends
 * with the line separator. pslRun returns true on success and copies the collected output into
 * returnMessage. On failure it returns false, and returnMessage holds the upload's message or the
 * exception message.
 */
package com.zenrador.profile.ide.browser.server;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;

public class PSLRunner {

	
	private String pslSource = new String("");
	private String mSource = new String("");
	private String compileErrors = new String("Compile errors>");
	private String consoleText = new String("Console>");
	private String returnMessage = new String("");
	private String runResult = new String("");
	/**
	 * Static, so setCrlf changes the row separator for every instance at once.
	 */
	private static  String crlf = System.getProperties().getProperty("line.separator");
	
	public boolean pslRun (Connection con, String source, String fileName) {
		// runResult is built with +=, so it is reset here to keep the output of an earlier run out
		// of this one.
		runResult= "";
		 CallableStatement cstatmt = null;
		 try
		 {
			 DQObjectUpload upload = new DQObjectUpload();
			 if (!upload.sendSource(con, source, fileName))
			 {
				 // No procedure call is made after a failed upload, and runResult stays empty.
				 this.returnMessage = upload.returnMessage;  
				 return false;
			 }

			 String tmpRecord = new String();
			 ResultSet rsComp;
			 cstatmt =  con.prepareCall( "{call mrpc(121,?,?,?,?,?,?,?,?,?)}");
			 cstatmt.setString(1, "PSLRUN");
			 cstatmt.setString(2, "");
			 cstatmt.setString(3, upload.objectToken);
			 cstatmt.setString(4, upload.shortFileName);
			 cstatmt.setString(5, "");
			 cstatmt.setString(6, "");
			 cstatmt.setString(7, "");
			 cstatmt.setString(8, "");
			 cstatmt.registerOutParameter(9, Types.VARCHAR, "RET");
			 
			 rsComp = cstatmt.executeQuery();
			 
			 while (rsComp.next()) {
				
				 tmpRecord = rsComp.getString(1);
				 // Two rows "A" and "B" on a system whose separator is "\n" give "A\nB\n".
				 this.runResult += tmpRecord + crlf;
			 }
			 

			cstatmt.close();
			rsComp.close();
			this.returnMessage = runResult;
			 return true;
		 }
		  catch (Exception ex)
			{
			  ex.printStackTrace();
			  // runResult keeps any rows gathered before the failure; only returnMessage carries
			  // the error.
			  this.returnMessage = ex.getMessage();
			  return false;
			}
		 finally
		 {
			 // Runs on every path, so the statement is also closed when an exception skips the
			 // close above.
			 DQObjectUpload.close(cstatmt);
		 }
	}
	
	public String getPslSource() {
		return pslSource;
	}
	public void setPslSource(String pslSource) {
		this.pslSource = pslSource;
	}
	
	public String getMSource() {
		return mSource;
	}
	public void setMSource(String source) {
		mSource = source;
	}
	public String getCompileErrors() {
		return compileErrors;
	}
	public void setCompileErrors(String compileErrors) {
		this.compileErrors = compileErrors;
	}
	public String getConsoleText() {
		return consoleText;
	}
	public void setConsoleText(String consoleText) {
		this.consoleText = consoleText;
	}
	public String getReturnMessage() {
		return returnMessage;
	}
	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

	public String getRunResult() {
		return runResult;
	}

	public void setRunResult(String runResult) {
		this.runResult = runResult;
	}

	public static String getCrlf() {
		return crlf;
	}

	public static void setCrlf(String crlf) {
		PSLRunner.crlf = crlf;
	}
	
}
