/*
 * Serves GWT remote calls from the browser IDE for listing, viewing, compiling, running and saving
 * PSL procedures, triggers and batches on a chosen host environment. Most public calls start with
 * setConnection, which parses a ';'-separated connection string and stores the matching connection
 * in the shared conn field. Many of these calls then check the caller's login through the Acegi
 * security context, and then hand conn to a helper such as PSLRunner, SQLRunner, PSLCompiler,
 * PSLGetSource or DQObjectSave. Resource lists are cached per environment in resourceLists and
 * returned in pages. saveResource, sendSourceToHost, confirmSend and runSource write an audit
 * record through auditManager.
 */
package com.zenrador.profile.ide.browser.server;

import com.zenrador.profile.ide.browser.client.Batch;
import com.zenrador.profile.ide.browser.client.EnvironmentConnectionString;
import com.zenrador.profile.ide.browser.client.PSLService;
import com.zenrador.profile.ide.browser.client.Procedure;
import com.zenrador.profile.ide.browser.client.Trigger;
import com.zenrador.profile.ide.browser.logon.Authority;
import com.zenrador.profile.ide.browser.logon.UserManager;
import com.zenrador.profile.ide.browser.server.audit.Audit;
import com.zenrador.profile.ide.browser.server.audit.AuditManager;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.acegisecurity.Authentication;
import org.acegisecurity.context.SecurityContextHolder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PSLServiceImpl extends RemoteServiceServlet  implements PSLService {
	
	protected final Log logger = LogFactory.getLog(getClass());
	private static final long serialVersionUID = 7647851071987752019L;
	/**
	 * Shared across calls; compile reads its returnMessage and compileResult right after
	 * executeCompile, within the same synchronized call.
	 */
	private PSLCompiler compiler = new PSLCompiler();
	private static final Procedure[] NO_PROCEDURE = new Procedure[0];
	private static final Trigger[] NO_TRIGGER = new Trigger[0];
	private static final Batch[] NO_BATCH = new Batch[0];
	/**
	 * Holds connections by environment name; setConnection looks a name up here first and creates
	 * a connection only on a miss.
	 */
	private ProfileConnection connections = new ProfileConnection();
	// The connection of the current call: the calls that set and use it run one at a time
	private Connection conn;
	private PSLGetSource getSource = new PSLGetSource();
	private PSLRunner runner =new PSLRunner();
	private SQLRunner sqlRunner = new SQLRunner();
	private AuditManager auditManager;
	private UserManager userManager;
	/**
	 * A sentinel compared by value. String-returning calls pass it back to the browser as their
	 * result, and the list calls return null instead.
	 */
	private static String CONNECTION_FAILED ="connection failed";
	
	//HashMaps containing resource list 
	private HashMap resourceLists = new HashMap();
	//Passwords of the environment list by name; the browser gets none but an admin's
	private Hashtable passwords = new Hashtable();
	  
	/**
	 * Replaced by a new instance on each sendSourceToHost; confirmSend builds its own local
	 * instance rather than reusing this one.
	 */
	private DQObjectSave objectSave;
	
	//Set connection using input parameters in a string...
	public synchronized String setConnection(String connString)
	{
		// Example: "DEV;usr;pw;host;1234" splits into five fields, so ibsServer becomes "" because
		// there is no sixth field.
		String[] vals = connString.split(";");
		String envName = "";
		String user = "";
		String password = "";
		String server = "";
		String port = "";
		String ibsServer = "";
		try { 
		    	  // The lookup uses only the first field, so a cached connection is reused
		    	  // whatever the other fields say.
		    	  conn = connections.getConnection(connString.split(";")[0]);
		    	
		    	// The fields are parsed only when at least five are present. With fewer, envName
		    	// stays "" and that empty name is returned, even when the lookup above found a
		    	// connection.
		    	if(vals.length > 4)
		    	{
		    		envName = vals[0];
		    		user = vals[1];
			    	password = vals[2];
			    	server = vals[3];
			    	port = vals[4];
			    	ibsServer = vals.length > 5 ? vals[5] : "";
			    	
		    	} 
			
		    	if(conn == null){
		    		// An empty password means the browser did not have it, so it is taken from the
		    		// passwords table.
		    		if(password.equals("")){
		    			// getEnvironmentList fills the passwords table from the environment file.
		    			// If it returns early, the get below yields null.
		    			if(!passwords.containsKey(envName)) getEnvironmentList();
		    			password = (String) passwords.get(envName);
		    		}
		    		// Creates and caches the connection, then reads it back; a null result means
		    		// creation failed.
		    		connections.setConnection(envName,user,password,server,port,ibsServer);
				    conn = connections.getConnection(envName);
				    if(conn == null)
				    {
				    	System.out.println("Set connection failed");
				    	return CONNECTION_FAILED;	
				    	
				    } 
		    	}
		} catch (Exception ex) {
        	System.out.println("Set connection failed");
        	return CONNECTION_FAILED;
        	
        }
        return envName;
	}
	
	//Get list of procedures from local hashMap or get the list again from database...
	public synchronized Procedure[] getProcedureList(int startIndex, int maxCount,String filterString, boolean blnReload,String connString) {
        
			// The list calls return null rather than an empty array when the connection fails.
			String envName = setConnection(connString);
			if(envName.equals(CONNECTION_FAILED))
			{
				return null;
			}
			// Lists are cached under the environment name plus "procedure"; blnReload forces a
			// fresh read from DBTBL25.
			if((resourceLists.get(envName+"procedure") == null)||(blnReload))
			{
				generateProcedure(envName);
		    
			}
			ArrayList list=filterProcedure(filterString,envName);
			int procCount = list.size();
			// Paging example: with 25 matches, startIndex 10 and maxCount 20, end is min(30, 25) =
			// 25, so items 10 to 24 come back (15 of them). startIndex 25 or more, or a maxCount
			// of 0, gives the empty array.
			int start = startIndex;
			if (start >= procCount) {
				return NO_PROCEDURE;
			}
			int end = Math.min(startIndex + maxCount, procCount);
			if (start == end) {
				return NO_PROCEDURE;
			}
		    int resultCount = end - start;
		    Procedure[] results = new Procedure[resultCount];
		    int to = 0;
		    for (int from = start; to < resultCount && from != procCount; from++, to++) {
		      results[to] = (Procedure) list.get(from);
		    }
		    
		    return results;
	  
	  }
	//Get list of triggers from local hashMap or get the list again from database...
	public synchronized Trigger[] getTriggerList(int startIndex, int maxCount,String filterString,boolean blnReload,String connString) {
        
		// Same connect, cache and paging steps as getProcedureList, with the list cached under the
		// "trigger" key and read from DBTBL7.
		String envName = setConnection(connString);
		if(envName.equals(CONNECTION_FAILED))
		{
			return null;
		}
		if((resourceLists.get(envName+"trigger") == null)||(blnReload))
		{
			generateTrigger(envName);
		}
		ArrayList list=filterTrigger(filterString,envName);
		int procCount = list.size();
		int start = startIndex;
		if (start >= procCount) {
			return NO_TRIGGER;
		}
		int end = Math.min(startIndex + maxCount, procCount);
		if (start == end) {
			return NO_TRIGGER;
		}
	    int resultCount = end - start;
	    Trigger[] results = new Trigger[resultCount];
	    int to = 0;
	    for (int from = start; to < resultCount && from != procCount; from++, to++) {
	      results[to] = (Trigger) list.get(from);
	    }
	  return results;
  
  }
	//Get list of batches from local hashMap or get the list again from the database...
	public synchronized Batch[] getBatchList(int startIndex, int maxCount,String filterString,boolean blnReload,String connString) {
        
		// Same steps again for batches, cached under the "batch" key and read from DBTBL33.
		String envName = setConnection(connString);
		if(envName.equals(CONNECTION_FAILED))
		{
			return null;
		}
		if((resourceLists.get(envName+"batch") == null)||(blnReload))
		{
			generateBatch(envName);
		}
		ArrayList list=filterBatch(filterString,envName);
		int procCount = list.size();
		int start = startIndex;
		if (start >= procCount) {
			return NO_BATCH;
		}
		int end = Math.min(startIndex + maxCount, procCount);
		if (start == end) {
			return NO_BATCH;
		}
	    int resultCount = end - start;
	    Batch[] results = new Batch[resultCount];
	    int to = 0;
	    for (int from = start; to < resultCount && from != procCount; from++, to++) {
	      results[to] = (Batch) list.get(from);
	    }
	    
	    return results;
  
  }
	
	/**
	 * generate list of procedures from database and store in hashMap.
	 */
	private void generateProcedure(String envName)
	{	
		String statement = "Select PROCID, DES, PGM from DBTBL25";
		// Each row comes back as one string of three ",,"-joined columns, and the split below
		// restores them in select order.
		ArrayList list = getResourceList(statement, 3);
		List procedure = new ArrayList();
		if(procedure.size() >0)
		{
			procedure.removeAll(procedure);
		}
		
		for(int i = 0; i < list.size(); i++)
	    {
			String[] vals = list.get(i).toString().split(",,");
			Procedure proc = new Procedure();
			proc.setName(vals[0]);
			proc.setDescription(vals[1]);
			proc.setProgram(vals[2]);
			procedure.add(proc);
	    }
	    // Replaces any earlier cached list for this environment.
	    resourceLists.put(envName+"procedure",procedure);
	}
	/**
	 * generate list of triggers from database and store in hashMap.
	 */
	private void generateTrigger(String envName)
	{
		String statement = "Select TRGID, DES, TABLE from DBTBL7";
		
		ArrayList list = getResourceList(statement, 3);
		List trigger = new ArrayList();
		if(trigger.size() >0)
		{
			trigger.removeAll(trigger);
		}
		for(int i = 0; i < list.size(); i++)
	    {
			// The columns are TRGID, DES and TABLE, in that order.
			String[] vals = list.get(i).toString().split(",,");
			Trigger trig = new Trigger();
			trig.setName(vals[0]);
			trig.setDescription(vals[1]);
			trig.setTable(vals[2]);
			trigger.add(trig);
	    }
		resourceLists.put(envName+"trigger",trigger);
		
	}
	/**
	 * generate list of batches from database and store in hashMap.
	 */
	private void generateBatch(String envName)
	{
		String statement = "Select BCHID, DES, PFID from DBTBL33";
		ArrayList list = getResourceList(statement, 3);
		List batch = new ArrayList();
		if(batch.size() >0)
		{
			batch.removeAll(batch);
		}
		for(int i = 0; i < list.size(); i++)
	    {
			// The columns are BCHID, DES and PFID, in that order.
			String[] vals = list.get(i).toString().split(",,");
			Batch bat = new Batch();
			bat.setName(vals[0]);
			bat.setDescription(vals[1]);
			bat.setRoutine(vals[2]);
			batch.add(bat);
	    } 
	
		resourceLists.put(envName+"batch",batch);
		
	}
	
	public synchronized String saveResource(String statement,String connString)
	{
		String envName = setConnection(connString);
		if(envName.equals(CONNECTION_FAILED))
		{
			return CONNECTION_FAILED;
		}
		//Check for authorization for saving resource...
		String err = checkCredential();
		// Login is checked only after the connection is set, so a failed connection is reported
		// before a missing login.
		if(!err.equals(""))
		{
			return err;
		}
		Statement stmt = null;
		try {
			  
				stmt = conn.createStatement();
            	
            	// The statement text comes from the caller and is executed as given.
            	stmt.execute(statement);
            	
            	// The audit is written on both paths: with an empty result on success and with the
            	// exception message on failure.
            	insertAuditData("SaveResource", statement, "", envName);
            	
            	return "success";
            	
	        }catch (Exception ex) {
	        	insertAuditData("SaveResource", statement, ex.getMessage(), envName);
	        	return "Error: " + ex.getMessage();
	        	
	        }finally {
	        	DQObjectUpload.close(stmt);
	        }
		
	}
	
	private ArrayList getResourceList(String statement, int colCount)
	{
		ArrayList list = new ArrayList();
		// Returns null both when no connection is set and when the query throws.
		if(conn != null)
		{
			Statement stmt = null;
			try {
				  ResultSet rslt;
				  stmt = conn.createStatement();
	            	
	            stmt.execute(statement);
	            	
	            rslt = stmt.getResultSet();

	            while (rslt.next()) {
	               
	                String str = "";
	                String val;
	                for(int i = 0; i< colCount; i++)
	                {
	                	val = "";
	                	try {
	                		// A column that cannot be read is left empty and is then turned into a
	                		// blank like a null value.
	                		val=rslt.getString(i+1);
	                	}
	                	catch(Exception e)
	                	{
	                		
	                	}
	                	if((val == null)||(val.length() == 0) || val.equalsIgnoreCase("null"))
	                		val = " ";
	                	str += val + ",,";
		                	
	                }
	                // Removes the ",," left after the last column.
	                str = str.substring(0, str.length()-2);
	                list.add(str);
	                
	            }
	            return list;
	        } catch (Exception ex) {
	            return null;
	        } finally {
	            DQObjectUpload.close(stmt);
	        }
		}
		
		else
		{
			return null;
		}
		
	}
	
	private ArrayList filterProcedure(String filterString,String envName)
	{
		// The client's placeholder text counts as no filter.
		if(filterString.equals("type filter text"))
			filterString = "";
		ArrayList list = new ArrayList();
		List currentProcedure = (List)resourceLists.get(envName+"procedure");
		
		for(int i=0;i< currentProcedure.size();i++)
	    {
			Procedure proc = (Procedure)currentProcedure.get(i);
			String procName = proc.getName();
			
			// The filter is uppercased and matched anywhere in the name, so "ab" matches "XABY".
			// The name itself is compared as stored.
			if((filterString.equals(""))||procName.indexOf(filterString.toUpperCase()) != -1)
			{
				list.add(proc);
			}
	    }
		return list;
		
	}
	private ArrayList filterTrigger(String filterString,String envName)
	{
		if(filterString.equals("type filter text"))
			filterString = "";
		ArrayList list = new ArrayList();
		List currentTrigger = (List)resourceLists.get(envName+"trigger");
		for(int i=0;i< currentTrigger.size();i++)
	    {
			Trigger trig = (Trigger)currentTrigger.get(i);
			String trigName = trig.getName();
			
			if((filterString.equals(""))||trigName.indexOf(filterString.toUpperCase()) != -1)
			{
				list.add(trig);
			}
	    }
		return list;
		
	}
	private ArrayList filterBatch(String filterString,String envName)
	{
		if(filterString.equals("type filter text"))
			filterString = "";
		ArrayList list = new ArrayList();
		List currentBatch = (List)resourceLists.get(envName+"batch");
		
		for(int i=0;i< currentBatch.size();i++)
	    {
			Batch bat = (Batch)currentBatch.get(i);
			String batName = bat.getName();
			
			if((filterString.equals(""))||batName.indexOf(filterString.toUpperCase()) != -1)
			{
				list.add(bat);
			}
	    }
		return list;
	}
	
	public synchronized String getSourceCode(String fileType, String fileName,String connString)
	{
		String envName = setConnection(connString);
		if(envName.equals(CONNECTION_FAILED))
		{
			return CONNECTION_FAILED;
		}
		String err = checkCredential();
		if(!err.equals(""))
		{
			return err;
		}
		// The name is uppercased before the lookup.
		return getSource.getCode(conn,fileType,fileName.toUpperCase());
		
	}
	
	public synchronized String compile(String source, String fileName,String connString)
	{
		String envName = setConnection(connString);
		if(envName.equals(CONNECTION_FAILED))
		{
			return CONNECTION_FAILED;
		}
		try {
			// No login check is made here. The result is the compiler's message followed directly
			// by its compile result.
			compiler.executeCompile(conn, source, fileName);
			return compiler.returnMessage + compiler.compileResult; 
		}
		catch (Exception ex) {
        	return "Error: " + ex.getMessage();
        	
        }
		
	}
	
	public synchronized String sendSourceToHost(String fileName, String source,String connString)
	{
		String envName = setConnection(connString);
		if(envName.equals(CONNECTION_FAILED))
		{
			return CONNECTION_FAILED;
		}
		//Check for authorization for sending source...
		String err = checkCredential();
		if(!err.equals(""))
		{
			return err;
		}
		try {
			String returnMessage;
			objectSave = new DQObjectSave();
			objectSave.uploadFile(conn, fileName, source);
			// The token before the "-" is the value confirmSend later takes as objectToken.
			returnMessage = objectSave.objectToken + "-" + objectSave.returnMessage;
			insertAuditData("SendSourceToHost", fileName, returnMessage,envName);
			
			return  returnMessage;
		}
		catch (Exception ex) {
        	return "Error: " + ex.getMessage();
        }
	}
	
	public synchronized String getProperty(String fileType, String fileName,String connString)
	{
		String envName = setConnection(connString);
		if(envName.equals(CONNECTION_FAILED))
		{
			return CONNECTION_FAILED;
		}
		try {
		String statement = "";
		String result = "";
		ArrayList list = new ArrayList();
		// Quotes are doubled so that the name cannot end the SQL literal
		if(fileType.equals("Procedure"))
		{
			// Returns the six listed columns of one procedure.
			statement = "Select PROCID, PGM, DES, USER, TIME, LTD from DBTBL25 WHERE PROCID = '" + fileName.toUpperCase().replace("'", "''") + "'";
			list = getResourceList(statement, 6);
		}
		else if(fileType.equals("Trigger"))
		{
			// A trigger is named "TABLE-TRGID", so "DEP-TRG1" looks up TRGID TRG1 on table DEP. A
			// name without "-" runs no query and yields "".
			String[] values = fileName.split("-");
			if(values.length > 1)
			{
				statement = "Select TRGID, TABLE, DES, COLUMNS, ACTBI, ACTBU, ACTBD, ACTAI, ACTAU, ACTAD, IFCOND, PROCMODE, TIME, TLD from DBTBL7 WHERE TRGID = '" + values[1].toUpperCase().replace("'", "''") + "' AND TABLE = '" + values[0].toUpperCase().replace("'", "''") + "'";
				list = getResourceList(statement, 14);
			}
		}
		else if(fileType.equals("Batch"))
		{
			statement = "Select BCHID, PFID, DES, WHERE, DISTINCT, THREADS, MSGBUFS, MAXSIZE, THRLVAR, NONRAND, SCHRCNT, THRRCNT, SCHTIMR, THRTIMR, USER, TIME, LTD from DBTBL33 WHERE BCHID = '" + fileName.toUpperCase().replace("'", "''") + "'";
			list = getResourceList(statement, 17);
		}
			
		// Only the first row is returned, as its ",,"-joined string; an unknown fileType also
		// yields "".
		if(list.size() > 0)
		{
			result = list.get(0).toString();
		}
		return  result;
		}
		catch (Exception ex) {
        	return "Error: " + ex.getMessage();
        }
	}
	
	//Check if procedure or trigger already exists and return true or false or error.
	public synchronized String resourceAlreadyExist(String statement,String connString)
	{
		String envName = setConnection(connString);
		if(envName.equals(CONNECTION_FAILED))
		{
			return CONNECTION_FAILED;
		}
		String err = checkCredential();
		if(!err.equals(""))
		{
			return err;
		}
		Statement stmt = null;
		try {
			  ResultSet rslt;
			  stmt = conn.createStatement();
            	
            stmt.execute(statement);
            	
            rslt = stmt.getResultSet();
            
	        // Any row at all counts as existing.
	        if(rslt.next())
	        {
            	return "true";
	        }
	        else 
	        {
	        	return "false"; 
	        }		
		
        
	        }catch (Exception ex) {
        
	        	// Only this exact exception message is mapped to "duplicate record"; any other is
	        	// returned with an "Error: " prefix.
	        	if("Record already exists".equals(ex.getMessage()))
	        	{
	        		return "duplicate record";
	        	}
	        	else
	        	{
	        		return "Error: " + ex.getMessage();
	        	}
        	
	        }finally {
	        	DQObjectUpload.close(stmt);
	        }
		
	}
	
	public synchronized String runPSL(String source, String fileName,String connString)
	{
		String envName = setConnection(connString);
		if(envName.equals(CONNECTION_FAILED))
		{
			return CONNECTION_FAILED;
		}
		String err = checkCredential();
		if(!err.equals(""))
		{
			return err;
		}
		try {
			// pslRun's boolean is not checked, because the return message carries the run output
			// on success and the error text on failure. Unlike runSource, this call writes no
			// audit record.
			runner.pslRun(conn, source, fileName);
			return runner.getReturnMessage();
			
		}
		catch (Exception ex) {
        	return "Error: " + ex.getMessage();
        }
		
	}
	
	public synchronized String runSQL(String source, String fileName,String connString)
	{
		String envName = setConnection(connString);
		if(envName.equals(CONNECTION_FAILED))
		{
			return CONNECTION_FAILED;
		}
		String err = checkCredential();
		if(!err.equals(""))
		{
			return err;
		}
		try {
			// Like runPSL, this call writes no audit record.
			sqlRunner.sqlRun(conn, source);
			return sqlRunner.getReturnMessage();
			
		}
		catch (Exception ex) {
        	return "Error: " + ex.getMessage();
        }
		
	}
	
	public synchronized String runSource(String source, String fileName, String sourceType,String connString)
	{
		String envName = setConnection(connString);
		if(envName.equals(CONNECTION_FAILED))
		{
			return CONNECTION_FAILED;
		}
		String err = checkCredential();
		if(!err.equals(""))
		{
			return err;
		}
		try {
			String result = "";
			
			// The match is exact and case-sensitive, so any sourceType other than "sql" is run as
			// PSL.
			if(sourceType.equals("sql"))
			{
				sqlRunner.sqlRun(conn, source);
				result = sqlRunner.getReturnMessage();
				insertAuditData("RunSQL", source, result,envName);
			}
			else
			{
				runner.pslRun(conn, source, fileName);
				result = runner.getReturnMessage();	
				insertAuditData("RunPSL", source, result,envName);
			}
			
			return result;
			
		}
		catch (Exception ex) {
        	return "Error: " + ex.getMessage();
        }
		
	}
	
	private void insertAuditData(String actionName, String source, String result, String host)
	{	
		String errStr;
		String srcStr;
		//Get authentication information..
		Authentication auth= SecurityContextHolder.getContext().getAuthentication();
		// Nothing is audited or logged when the context has no authentication.
		if(auth != null)
		{
			errStr = result == null ? "" : result;
			// For example, a 300-character result is cut to its first 254 characters.
			if(errStr.length()>255) 
			{ errStr = errStr.substring(0, 254);  }
		
			srcStr = source;
			// Source longer than 1024 characters is cut to its first 1023.
			if(srcStr.length()>1024) { 
				srcStr = srcStr.substring(0, 1023); }
			//Populate Audit object with various details..
			Audit audit = new Audit(auth.getName(), host, actionName, new Date(), srcStr, errStr);
			//Insert audit data to database..
			auditManager.create(audit);
	         
			//Write log
			logger.info(audit.toString());
		}
	}
	
	public AuditManager getAuditManager() {
		return auditManager;
	}
	
	public void setAuditManager(AuditManager auditManager) {
			this.auditManager = auditManager;
	}
	//Save the object uploaded by sendSourceToHost on the host
	public synchronized String confirmSend(String fileName, String objectToken,String connString)
	{
		String envName = setConnection(connString);
		if(envName.equals(CONNECTION_FAILED))
		{
			return CONNECTION_FAILED;
		}
		String err = checkCredential();
		if(!err.equals(""))
		{
			return err;
		}
		try {
			
			// checkCredential has already turned away the anonymous principal, so the id passed to
			// saveObj is the user's name, unless the context holds no authentication at all.
			String id = getAuthID();
			//Save the upload the token names, not the last upload of any user
			DQObjectSave objectSave = new DQObjectSave();
			objectSave.objectToken = objectToken;
			objectSave.shortFileName = fileName;
			objectSave.saveObj(conn,id);
			insertAuditData("ConfirmSendSourceToHost", fileName, objectSave.returnMessage,envName);
			return  objectSave.returnMessage;
		}
		catch (Exception ex) {
        	return "Error: " + ex.getMessage();
        }
		
	}
	/**
	 * Check the credentials of the user who login
	 * @return empty string if authenticated
	 * @return error message if not authenticated
	 */
	private String checkCredential()
	{
		
		// Only the "anonymousUser" principal produces the message. A missing authentication and a
		// logged-in user both return "", and callers treat any non-empty result as the error to
		// send back.
		Authentication auth= SecurityContextHolder.getContext().getAuthentication();
		if(auth != null) 
		{
			if(auth.getPrincipal().equals("anonymousUser"))
			{
				return "Login required: You have not logged in or session expired. Please login again.";
			}
			else
			{
				return "";
			}
		}
		
		return "";
	}

	/**
	 * Get the id of the user who login
	 * @return empty string if the user is not authenticated
	 * @return id if the if the user is authenticated
	 */
	private String getAuthID()
	{
		
		Authentication auth= SecurityContextHolder.getContext().getAuthentication();
		if(auth != null && !auth.getPrincipal().equals("anonymousUser")) 
		{
			return auth.getName();
		}
		
		return "";
	}
	/**
	 * 
	 * Check the user's authority and send the right string based on user authority
	 * 
	 * @return
	 */
	public String getUserAccessRight()
	{
		Authentication auth= SecurityContextHolder.getContext().getAuthentication();
		if(auth != null && !auth.getPrincipal().equals("anonymousUser")) 
		{	
			String userId = auth.getName();  // It extracts the authenticated user's id - from the security context 
			// Returns null for anonymous callers or when no authentication is present.
			Authority userAuthority = userManager.getAuthorityByEmployeeId(userId); // It retrives through authority table(by id of user)
			return userAuthority.getAccess_right(); // It returns the right level of authority from authority table
		}
		return null;
	}
	
	 public UserManager getUserManager(){
		 return userManager;
	 }
	 public void setUserManager(UserManager userManager) {
		    this.userManager = userManager;
	}
	 /**
	  * Function to read the EnvironmentConstants.txt file and put it into gwt client EnvironmentConnectionString array
	  */
    public EnvironmentConnectionString[] getEnvironmentList(){
    	// Returns null when the login check fails, before the file is read.
    	if(!checkCredential().equals(""))
    	{
    		return null;
    	}
    	// The admin decision rests on the first granted authority only (see getUserRole).
    	boolean admin = "ROLE_ADMIN".equals(getUserRole());
    	try {
    		int count=0;
    		
    		// The classpath resource URL is turned into a file path by stripping its "file:"
    		// prefix.
    		String filePath = getClass().getClassLoader().getResource("EnvironmentConstants.txt").toString();
    		filePath = filePath.replaceFirst("file:","");
			ArrayList list = new ArrayList();
			
    		FileReader input = new FileReader(filePath);

			BufferedReader bufRead = new BufferedReader(input);

			String line = bufRead.readLine();

			while (line != null) {

				list.add(line);
				
				line = bufRead.readLine();
				count++;
			}
			input.close();
			bufRead.close();
		
			EnvironmentConnectionString[] env = new EnvironmentConnectionString[count]; 

			for(int i = 0; i < count; i++)
		    {
				// Each line holds six ';' fields: name, user, password, server, port and
				// ibsServer.
				String[] vals = list.get(i).toString().split(";");
				
				env[i] = new EnvironmentConnectionString();
				env[i].name = vals[0];
				env[i].userName = vals[1];
				// The password is stored for every caller so that setConnection can fill in an
				// empty one, but only an admin receives it in the returned array.
				passwords.put(env[i].name, vals[2]);
				env[i].password = admin ? vals[2] : "";
				env[i].server = vals[3];
				env[i].port = vals[4];
				env[i].ibsServer = vals[5];
				

			}
			
			return env;
		}
		catch (IOException e) {
			
		}
		// An IOException while reading the file also ends up here as null.
		return null;
	}
    /**
     * Function to update the EnvironmentConstants.txt file
     */
    public String updateEnvironmentList(String environmentList)
    {
		// The role comes from getUserRole, so an anonymous caller is refused as well.
		if(!"ROLE_ADMIN".equals(getUserRole()))
		{
			return "Error: Only an administrator may update the environment list.";
		}
		try {
			String filePath = getClass().getClassLoader().getResource("EnvironmentConstants.txt").toString();
			filePath = filePath.replaceFirst("file:","");
			File file = new File(filePath);
	 
			Writer output = null;
			
			// The given text replaces the whole file. The passwords table keeps its old entries
			// until getEnvironmentList runs again.
			output = new BufferedWriter(new FileWriter(file));
			output.write(environmentList);
			output.close();
 
		} catch ( Exception e) {
			e.printStackTrace();
			return "Error: " + e.getMessage();
		}
		// Null means success; failures return a message starting with "Error: ".
		return null;
    }
	 /**
     *
     * Get the role of the user who login
     * @return null if the user is not authenticated
     * @return role if the user is authenticated
     */
    public String getUserRole()
    {
            Authentication auth= SecurityContextHolder.getContext().getAuthentication();
            if(auth != null && !auth.getPrincipal().equals("anonymousUser"))
            {
                   // Only the first granted authority is returned, whatever the others are.
                   return auth.getAuthorities()[0].getAuthority();
            }
            return null;
    }

}
