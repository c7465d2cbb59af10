/*
 * Audit service contract: create a record, and list records within a date period.
 */
package com.zenrador.profile.ide.browser.server.audit;

import java.util.Date;
import java.util.List;

public interface AuditManager {
    public void create(Audit au);
    public List getAuditByPeriod(Date begin_date,Date end_date);
}
