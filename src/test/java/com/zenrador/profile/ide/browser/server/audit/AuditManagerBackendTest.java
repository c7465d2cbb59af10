/*
 * Creates sixteen audit rows at once from eight threads through the auditManager bean of the root
 * context. It then checks that each row got its own id, reads back the rows dated around the run
 * and checks that all sixteen were written under this run's requester.
 */
package com.zenrador.profile.ide.browser.server.audit;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

import com.zenrador.profile.ide.browser.WebContexts;

/**
 * The auditManager bean as the root context builds it, against MariaDB.
 */
public class AuditManagerBackendTest {

    @Test
    public void auditsCreatedAtOnceAreAllWrittenWithDistinctIds() throws Exception {
        final AuditManager audit = (AuditManager) WebContexts.root().getBean("auditManager");
        // The nanoTime suffix keeps rows left by earlier runs out of the counts below.
        final String requester = "concurrent" + System.nanoTime();
        // The window opens one second before the creates and closes one second after them, a
        // margin on both sides.
        Date before = new Date(System.currentTimeMillis() - 1000);
        List<Callable<Integer>> creates = new ArrayList<Callable<Integer>>();
        for (int i = 0; i < 16; i++) {
            final int n = i;
            creates.add(new Callable<Integer>() {
                public Integer call() {
                    Audit row = new Audit(requester, "UNIT", "RunSQL", new Date(), "DELETE " + n, "");
                    audit.create(row);
                    // The id is read off the row after create returns, so this counts on create
                    // setting it.
                    return row.getId();
                }
            });
        }
        ExecutorService threads = Executors.newFixedThreadPool(8);
        Set<Integer> ids = new HashSet<Integer>();
        try {
            for (Future<Integer> created : threads.invokeAll(creates)) {
                ids.add(created.get());
            }
        } finally {
            threads.shutdown();
        }
        // Sixteen distinct ids shows that no two concurrent creates got the same one.
        assertEquals(16, ids.size());

        Set<String> written = new HashSet<String>();
        for (Object row : audit.getAuditByPeriod(before, new Date(System.currentTimeMillis() + 1000))) {
            if (requester.equals(((Audit) row).getRequester_id())) {
                written.add(((Audit) row).getAction_content());
            }
        }
        // Each create writes a distinct action content, "DELETE 0" to "DELETE 15", so sixteen
        // distinct values means every row reached the table.
        assertEquals(16, written.size());
    }
}
