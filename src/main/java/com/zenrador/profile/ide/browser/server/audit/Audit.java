/*
 * Holds one audit record: a numeric id, who made the request, from which host, the action name and
 * content, when it was submitted and the message it returned. It is a serializable bean whose
 * setters are filled by the audit DAO's row mapping and whose getters feed its insert.
 */
package com.zenrador.profile.ide.browser.server.audit;

import java.io.Serializable;
import java.util.Date;

public class Audit implements Serializable {
    /**
     * Stays 0 until set; AuditManagerBackend.create assigns it from the DAO's next-id query before
     * inserting.
     */
    private int id;
    private String requester_id;
    private String action_name;
    private Date date_submitted;
    private String action_content;
    private String return_message;
    private String host;
        
    public Audit() {
        
    }
    
    public String getRequester_id() {
        return requester_id;
    }

    public void setRequester_id(String string) {
        requester_id = string;
    }

    public String getAction_name() {
        return action_name;
    }

    public void setAction_name(String string) {
        action_name = string;
    }

    public Date getDate_submitted() {
        return date_submitted;
    }

    public void setDate_submitted(Date date) {
        date_submitted = date;
    }

    public String getAction_content() {
        return action_content;
    }

    public void setAction_content(String string) {
        action_content = string;
    }

    /**
     * Sets every field except id, which stays 0 until assigned.
     */
    public Audit(String requester_id, String host, String action_name, Date date_submitted, String action_content, String return_message) {
        this.requester_id = requester_id;
        this.host = host;
        this.action_name = action_name;
        this.date_submitted = date_submitted;
        this.action_content = action_content;
        this.return_message = return_message;
    }

    public int getId() {
        return id;
    }

    public void setId(int i) {
        id = i;
    }

    @Override
    public String toString() {
        // Starts with Object's class-name-and-hash text, then lists the fields as label: value
        // pairs separated by semicolons; a null field prints as null.
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString() + ": ");
        sb.append("id: " + getId() + "; ");
        sb.append("requester: " + getRequester_id() + "; ");
        sb.append("action: " + getAction_name() + "; ");
        sb.append("action_content: " + getAction_content() + "; ");
        // host is not included in the output.
        sb.append("date: " + getDate_submitted()  + "; ");
        sb.append("return msg: " + getReturn_message());
        return sb.toString();
    }

    public String getReturn_message() {
        return return_message;
    }

    public void setReturn_message(String string) {
        return_message = string;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String string) {
        host = string;
    }

}
