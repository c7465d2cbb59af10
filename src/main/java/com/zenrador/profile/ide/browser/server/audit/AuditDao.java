/*
 * Audit storage contract: insert a record, get the next id, list records in a date range.
 */
package com.zenrador.profile.ide.browser.server.audit;

import java.util.Date;
import java.util.List;

public interface AuditDao {
    public void create(Audit au);
    public int getNextId();
    public List getByDatePeriod(Date begin_date,Date end_date);
}
