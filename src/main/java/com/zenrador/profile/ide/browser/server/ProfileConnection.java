/*
 * Keeps JDBC connections, opened through a driver loaded by class name, in a table that every
 * instance shares and that is keyed by a string the caller chooses. setConnection builds the URL
 * from node, port and server values, logs in, and stores the connection under the key.
 * getConnection later looks it up by that key and returns null when nothing is stored.
 */
package com.zenrador.profile.ide.browser.server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;

public class ProfileConnection {
            
    private String sanchezDriver;
    private String connectionUrl;
    
    /**
     * Static, so every instance reads and writes the same key-to-Connection table.
     */
    public static Hashtable connTable = new Hashtable();

    /**
     * Set only when setConnection catches an exception; a null connection from the driver leaves
     * it unchanged.
     */
    public String returnMessage = "";
    public Connection connection;
    
    /** Creates a new instance of ProfileConnection */
    public ProfileConnection() {
        sanchezDriver   = "sanchez.jdbc.driver.ScDriver";
    }
    
    public Connection getConnection(String environment){

        if (connTable.containsKey(environment) && (connTable.get(environment) != null)){
            return (Connection)connTable.get(environment);
        }else {
            return null;
        }
    }
    
    public boolean setConnection(String connKey, String newUserId, String newPassword, String newNode, String newPort, String ibsServer){
       
        try{
            // An existing connection for the key is closed and dropped before the new one is
            // opened, so if the new login fails the key maps to nothing.
            if (connTable.containsKey(connKey)){
                Connection oldConn = (Connection)connTable.get(connKey);
                oldConn.close();
                connTable.remove(connKey);
            }

            Class.forName(sanchezDriver);
                      
            // For example node host1, port 19200 and server SCA give
            // protocol=jdbc:sanchez/database=host1:19200:SCA.
            connectionUrl =    "protocol=jdbc:sanchez/database=" + 
                                newNode + ":" + 
                                newPort + ":" + 
                                ibsServer;
            
            connection = DriverManager.getConnection(connectionUrl, newUserId, newPassword); 
            
            if (connection == null){
                return false;
            }
            
            if (connTable.containsKey(connKey)){
                connTable.remove(connKey);
            }
            
            connTable.put(connKey,connection);

            return true;

                                
        }catch(Exception ex){
            
            this.returnMessage = ex.getMessage();
            return false;            
        }        
    }
}
