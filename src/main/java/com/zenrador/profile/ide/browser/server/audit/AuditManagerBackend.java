package com.zenrador.profile.ide.browser.server.audit;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.support.ApplicationObjectSupport;
import org.springframework.util.Assert;

public class AuditManagerBackend extends ApplicationObjectSupport
implements AuditManager, InitializingBean {
    private AuditDao auditDao;

    /**
     * The id is fetched and then inserted in two separate calls, so the caller's Audit is modified
     * before the insert succeeds; both run under this manager's lock, so that no other create can
     * take the same id in between.
     */
    public synchronized void create(Audit audit) {
        int id = this.auditDao.getNextId();
        audit.setId(id);
        this.auditDao.create(audit);
        if (logger.isDebugEnabled()) {
            logger.debug("Created audit " + audit.toString());
        }
    }

    public List getAuditByPeriod(Date beginDate, Date endDate) {
        return this.auditDao.getByDatePeriod(beginDate,endDate);
    }

    /* (non-Javadoc)
     * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
     */
    public void afterPropertiesSet() throws Exception {
        // Fails bean initialization early if the DAO was not injected, instead of a
        // NullPointerException on first use.
        Assert.notNull(auditDao,"auditDao required");
    }

    public AuditDao getAuditDao() {
        return auditDao;
    }

    public void setAuditDao(AuditDao dao) {
        auditDao = dao;
    }

}
