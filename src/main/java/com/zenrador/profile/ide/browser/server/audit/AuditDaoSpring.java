/*
 * Stores and reads rows of an audit table through Spring JDBC objects. initDao builds three
 * compiled operations on the configured data source: an insert, a date-range select that maps rows
 * back to Audit beans, and a max-id query. create and getByDatePeriod delegate to the first two,
 * and getNextId supplies the id that a later create should carry.
 */
package com.zenrador.profile.ide.browser.server.audit;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.object.MappingSqlQuery;
import org.springframework.jdbc.object.SqlUpdate;

public class AuditDaoSpring extends JdbcDaoSupport implements AuditDao {
    
    private AuditInsert auditInsert;
    private AuditPeriodQuery auditPeriodQuery;
    private NextIdQuery nextIdQuery;
    
    /**
     * Runs from JdbcDaoSupport's afterPropertiesSet, once the data source is set; until then the
     * three operations are null.
     */
    protected void initDao() throws Exception {
        this.auditInsert = new AuditInsert(getDataSource());
        this.auditPeriodQuery = new AuditPeriodQuery(getDataSource());
        this.nextIdQuery = new NextIdQuery(getDataSource());
    }
    
    protected class AuditInsert extends SqlUpdate {
        protected void insert(Audit audit) {
            // Values follow the table's column order, because the INSERT names no columns: id,
            // requester, host, action, date, content, message. The table must have exactly these
            // seven columns in this order.
            Object[] objs = new Object[] {
                audit.getId(),
                audit.getRequester_id(),
                audit.getHost(),
                audit.getAction_name(),
                audit.getDate_submitted(),
                audit.getAction_content(),
                audit.getReturn_message() };
            super.update(objs);
        }
        
        protected AuditInsert(DataSource ds) {
            super(ds, "INSERT INTO audit VALUES (?,?, ?, ?, ?, ?,?)");
            declareParameter(new SqlParameter(Types.INTEGER));
            declareParameter(new SqlParameter(Types.VARCHAR));
            declareParameter(new SqlParameter(Types.VARCHAR));
            declareParameter(new SqlParameter(Types.VARCHAR)); // action name
            declareParameter(new SqlParameter(Types.TIMESTAMP));// date
            declareParameter(new SqlParameter(Types.VARCHAR)); // content
            declareParameter(new SqlParameter(Types.VARCHAR)); // return message
            compile();
        }
    }
    
    protected class AuditPeriodQuery extends MappingSqlQuery {
        
        protected Object mapRow(ResultSet rs, int rownum) throws SQLException {
            Audit audit = new Audit();
            audit.setId(rs.getInt("id"));
            audit.setRequester_id(rs.getString("requester_id"));
            audit.setHost(rs.getString("host"));
            audit.setAction_name(rs.getString("action_name"));
            audit.setDate_submitted(rs.getTimestamp("date_submitted"));
            audit.setAction_content(rs.getString("action_content"));
            audit.setReturn_message(rs.getString("return_message"));
            return audit;
        }
        
        protected AuditPeriodQuery(DataSource ds) {
            // Both bounds are inclusive, and the end date is bound first. The && operator is
            // accepted only by some SQL dialects.
            super(ds, "SELECT id,requester_id,host,action_name,date_submitted," +
                    "action_content,return_message FROM audit where date_submitted <= ? &&  " +
                    " date_submitted >= ? ORDER BY date_submitted");
            declareParameter(new SqlParameter(Types.TIMESTAMP)); // end date
            declareParameter(new SqlParameter(Types.TIMESTAMP)); // begin date
            compile();
        }
        
    }
    
    protected class NextIdQuery extends MappingSqlQuery {
        protected NextIdQuery(DataSource ds){
            super(ds, "SELECT max(id)+1 as id FROM audit");
            compile();
        }
        
        protected Object mapRow(ResultSet rs, int rownum) throws SQLException{
            Audit audit = new Audit();
            // MAX over an empty table is NULL, which getInt reads as 0, so an empty table yields
            // id 1; otherwise max 41 gives 42.
            if(rs.getInt("id")==0){
                audit.setId(1);
            }else{
                audit.setId(rs.getInt("id"));
            }
            return audit;
        }
    }
    
    public void create(Audit audit) {
        this.auditInsert.insert(audit);
    }
    
    public List getByDatePeriod(Date begin_date,Date end_date) {
        // Arguments go end first to match the placeholder order, so begin B and end E check
        // date_submitted <= E and >= B.
        return this.auditPeriodQuery.execute(new Object[] { end_date, begin_date });
    }
    
    /**
     * Read-then-insert: the caller keeps other creates out until its insert is done, as
     * AuditManagerBackend.create does.
     */
    public int getNextId(){
        List audits = this.nextIdQuery.execute();
        // An aggregate without GROUP BY returns one row, so mapRow's 0-to-1 rule covers an empty
        // table; this branch gives the same 1 if no row comes back.
        if(audits.size()==0){
            return 1;
        }else{
            return ((Audit)audits.get(0)).getId();
        }
    }
}
