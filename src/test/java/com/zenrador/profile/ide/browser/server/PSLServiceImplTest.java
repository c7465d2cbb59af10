/*
 * Calls the PSL service bean's methods directly, with the security context set by hand: an admin
 * before each test, another principal where a test needs one, and cleared after. Each test takes
 * the next counter value for its environment's name and port and passes that connection string on
 * every call. The tests cover paged and filtered lists, source and properties per resource type,
 * compile, run and audit, upload with a confirm token, deletes, SQL queries, calls on two
 * environments at once, login checks and the environment list file.
 */
package com.zenrador.profile.ide.browser.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.acegisecurity.GrantedAuthority;
import org.acegisecurity.GrantedAuthorityImpl;
import org.acegisecurity.context.SecurityContextHolder;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.acegisecurity.providers.anonymous.AnonymousAuthenticationToken;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zenrador.profile.ide.browser.WebContexts;
import com.zenrador.profile.ide.browser.client.Batch;
import com.zenrador.profile.ide.browser.client.EnvironmentConnectionString;
import com.zenrador.profile.ide.browser.client.Procedure;
import com.zenrador.profile.ide.browser.client.Trigger;
import com.zenrador.profile.ide.browser.server.audit.Audit;
import com.zenrador.profile.ide.browser.server.audit.AuditManager;

/**
 * The GWT service as the services DispatcherServlet holds it, against the stand-in Profile host;
 * each test has an environment of its own, so a freshly seeded host.
 */
public class PSLServiceImplTest {
    /**
     * Static because JUnit makes a new instance for each test; setUp raises it first, so the first
     * test uses 1.
     */
    private static int environments;

    private PSLServiceImpl service;
    private String env;

    @Before
    public void setUp() throws Exception {
        service = (PSLServiceImpl) WebContexts.servlet("services").getWebApplicationContext().getBean("/pslService");
        environments++;
        // Fields are name;user;password;host;port;server, as the environment list reads them; the
        // third test gets UNIT3 on port 29003.
        env = "UNIT" + environments + ";webuser;webpass;localhost;" + (29000 + environments) + ";SCA$IBS";
        // The service reads the caller from this context, so getUserRole answers ROLE_ADMIN and
        // the access right is W.
        login(new UsernamePasswordAuthenticationToken("admin", "admin-pass",
                new GrantedAuthority[] { new GrantedAuthorityImpl("ROLE_ADMIN") }));
    }

    @After
    public void tearDown() {
        // The context is held per thread, so without clearing, a later test on the same thread
        // would start as this one's principal.
        SecurityContextHolder.clearContext();
    }

    private static void login(org.acegisecurity.Authentication auth) {
        SecurityContextHolder.getContext().setAuthentication(auth);
    }

    private static String[] names(Procedure[] procedures) {
        String[] names = new String[procedures.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = procedures[i].getName();
        }
        return names;
    }

    @Test
    public void listsPageByPageAndByFilter() {
        // The first two arguments are start and page size: (0,2) gives the first two names, (2,2)
        // the third, and a start past the end gives an empty array. "type filter text" acts as no
        // filter, since it matches names that do not contain it.
        assertArrayEquals(new String[] { "ACNLIST", "DAYTOTAL" }, names(service.getProcedureList(0, 2, "type filter text", false, env)));
        assertArrayEquals(new String[] { "MRPCTEST" }, names(service.getProcedureList(2, 2, "type filter text", false, env)));
        assertEquals(0, service.getProcedureList(4, 2, "", false, env).length);
        // The filter matches regardless of case: "day" finds DAYTOTAL.
        assertArrayEquals(new String[] { "DAYTOTAL" }, names(service.getProcedureList(0, 10, "day", false, env)));

        Trigger[] triggers = service.getTriggerList(0, 10, "", false, env);
        assertEquals(2, triggers.length);
        assertEquals("DEP", triggers[0].getTable());
        assertEquals("BALCHK", triggers[0].getName());
        Batch[] batches = service.getBatchList(0, 10, "STMT", false, env);
        assertEquals(1, batches.length);
        assertEquals("Monthly statement generation", batches[0].getDescription());
        assertEquals("STMTGEN", batches[0].getRoutine());
    }

    @Test
    public void opensSourceAndPropertiesOfEachType() {
        // A lower-case name finds the upper-case procedure, and the source starts with the header
        // line "//DO NOT MODIFY  description|program".
        String source = service.getSourceCode("Procedure", "acnlist", env);
        assertTrue(source, source.startsWith("//DO NOT MODIFY  List accounts of a customer|ACNLIST\n\t// Writes the accounts"));
        assertTrue(service.getProperty("Procedure", "ACNLIST", env).startsWith("ACNLIST,,ACNLIST,,List accounts of a customer,,SEED,,"));

        assertTrue(service.getSourceCode("Trigger", "DEP-BALCHK", env).startsWith("//DO NOT MODIFY  Balance check before update|0|1|0|0|0|0|||||BAL|F,O\n"));
        String[] trigger = service.getProperty("Trigger", "DEP-BALCHK", env).split(",,");
        // Worked from the header, the six flags 0|1|0|0|0|0 come out as false true false false
        // false false, after name, table, description and column BAL.
        assertEquals("BALCHK DEP Balance check before update BAL false true false false false false", String.join(" ", java.util.Arrays.copyOf(trigger, 10)));
        // Joining by ",," lets a value like F,O keep its single comma.
        assertEquals("F,O", trigger[11]);

        assertTrue(service.getSourceCode("Batch", "EODINT", env).startsWith(
                "//DO NOT MODIFY  End of day interest accrual|EODINT||||||EODINT|DEP.STAT=1|4|100|2048|CID|0|60|30|10|5|0||1|CID|0\n"));
        String[] batch = service.getProperty("Batch", "EODINT", env).split(",,");
        assertEquals(17, batch.length);
        // Numbers stay as text, and the header's 0 after CID shows as false.
        assertEquals("EODINT EODINT End of day interest accrual DEP.STAT=1 CID 4 100 2048 CID false 60 30 10 5",
                String.join(" ", java.util.Arrays.copyOf(batch, 14)));
    }

    @Test
    public void testCompilesTheUploadedSource() {
        // The source mixes \r\n and \n and three lines are received, so a CRLF counts as one
        // break.
        String result = service.compile("//DO NOT MODIFY  Test|TST\r\n\twrite 1\n\tquit", "PSL.PROC", env);
        assertTrue(result, result.startsWith("Compile complete: Source: PSL.PROC"));
        assertTrue(result, result.contains("3 lines received"));
    }

    @Test
    public void runsAProcedureAndAuditsTheRun() {
        // The period starts a second early and ends a second late, so a stored time rounded to the
        // second still falls inside it.
        Date before = new Date(System.currentTimeMillis() - 1000);
        String result = service.runSource("\twrite \"hello\"\n\tquit", "PSL.PROC", "psl", env);
        assertTrue(result, result.startsWith("Source: PSL.PROC") && result.contains("2 lines received"));

        AuditManager audit = (AuditManager) WebContexts.root().getBean("auditManager");
        // rows of the same second come in no set order: take the one of this test's environment
        Audit last = null;
        for (Object row : audit.getAuditByPeriod(before, new Date(System.currentTimeMillis() + 1000))) {
            // An audit row's host is the environment name; matching the name plus ";" keeps UNIT1
            // from taking UNIT10's rows.
            if (env.startsWith(((Audit) row).getHost() + ";")) {
                last = (Audit) row;
            }
        }
        // The requester is the principal set in setUp, and the content is the source exactly as
        // sent.
        assertEquals("admin RunPSL", last.getRequester_id() + " " + last.getAction_name());
        assertEquals("\twrite \"hello\"\n\tquit", last.getAction_content());
    }

    @Test
    public void sendsAndConfirmsANewResourceWhichTheListThenShows() {
        String sent = service.sendSourceToHost("NEWPROC.PROC", "//DO NOT MODIFY  A new procedure|NEWPGM\r\n\tquit", env);
        // The answer starts with a token, T and digits, before the first "-"; confirmSend needs
        // that token to save the upload.
        assertTrue(sent, sent.matches("T\\d+-Upload complete with NEWPROC.PROC last modified on .*"));
        assertEquals("Save complete.", service.confirmSend("NEWPROC.PROC", sent.split("-")[0], env));

        assertArrayEquals(new String[] { "NEWPROC" }, names(service.getProcedureList(0, 10, "NEW", true, env)));
        // The author is the logged-in principal, and the program NEWPGM comes from the header.
        assertTrue(service.getProperty("Procedure", "NEWPROC", env).startsWith("NEWPROC,,NEWPGM,,A new procedure,,admin,,"));
        // The stored source has the \r\n turned into \n.
        assertEquals("//DO NOT MODIFY  A new procedure|NEWPGM\n\tquit", service.getSourceCode("Procedure", "NEWPROC", env));
    }

    @Test
    public void confirmSavesTheUploadItsTokenNames() {
        String first = service.sendSourceToHost("FIRST.PROC", "//DO NOT MODIFY  The first|FIRST\r\n\tquit", env);
        service.sendSourceToHost("SECOND.PROC", "//DO NOT MODIFY  The second|SECOND\r\n\tquit", env);
        // Two uploads wait; the first's token saves only FIRST, and the unconfirmed SECOND is
        // never listed.
        assertEquals("Save complete.", service.confirmSend("FIRST.PROC", first.split("-")[0], env));
        assertArrayEquals(new String[] { "FIRST" }, names(service.getProcedureList(0, 10, "FIRST", true, env)));
        assertEquals(0, service.getProcedureList(0, 10, "SECOND", false, env).length);
    }

    @Test
    public void callsOnTwoEnvironmentsAtOnceEachUseTheirOwn() throws Exception {
        // A second environment on its own port, where ONLYHERE was never saved.
        String other = "OTHER;webuser;webpass;localhost;" + (39000 + environments) + ";SCA$IBS";
        String sent = service.sendSourceToHost("ONLYHERE.PROC", "//DO NOT MODIFY  Only here|ONLYHERE\r\n\tquit", env);
        service.confirmSend("ONLYHERE.PROC", sent.split("-")[0], env);
        java.util.concurrent.ExecutorService two = java.util.concurrent.Executors.newFixedThreadPool(2);
        try {
            java.util.List<java.util.concurrent.Future<String>> answers = new java.util.ArrayList<>();
            for (int i = 0; i < 200; i++) {
                // Calls alternate, env at even indexes and other at odd, and 400 of them on two
                // threads run calls on both environments side by side.
                answers.add(two.submit(() -> service.getProperty("Procedure", "ONLYHERE", env)));
                answers.add(two.submit(() -> service.getProperty("Procedure", "ONLYHERE", other)));
            }
            for (int i = 0; i < answers.size(); i++) {
                // Only the even-index env calls may find ONLYHERE; an answer from the wrong
                // connection fails here.
                assertEquals(i % 2 == 0, answers.get(i).get().startsWith("ONLYHERE,,"));
            }
        } finally {
            two.shutdown();
        }
    }

    @Test
    public void confirmShowsTheHostsErrorForAnUploadWithoutHeader() {
        String sent = service.sendSourceToHost("BAD.PROC", "\tquit", env);
        // The missing header is reported only on confirm, as the host's error text.
        assertEquals("Error: The first line must be the //DO NOT MODIFY header", service.confirmSend("BAD.PROC", sent.split("-")[0], env));
    }

    @Test
    public void deletesAResource() {
        // saveResource runs the DELETE and answers "success"; together the two deletes remove the
        // trigger's rows from DBTBL7D and DBTBL7.
        assertEquals("success", service.saveResource("DELETE DBTBL7D WHERE TRGID = 'BALCHK'", env));
        assertEquals("success", service.saveResource("DELETE DBTBL7  WHERE TABLE = 'DEP' AND TRGID = 'BALCHK'", env));
        Trigger[] triggers = service.getTriggerList(0, 10, "", true, env);
        assertEquals(1, triggers.length);
        assertEquals("AUDIT", triggers[0].getName());
        assertEquals("Trigger DEP-BALCHK does not exist", service.getSourceCode("Trigger", "DEP-BALCHK", env));
        // An unknown table answers an Error: string rather than throwing.
        assertTrue(service.saveResource("DELETE NOTABLE WHERE X = '1'", env).startsWith("Error: Invalid table name"));
    }

    @Test
    public void runsASelectAndItsDrillDownQuery() {
        String table = service.runSource("select PROCID, DES from DBTBL25", "X.PROC", "sql", env);
        assertTrue(table, table.startsWith("<table") && table.contains("<th>PROCID</th><th>DES</th>"));
        // Each cell's title holds TABLE.COLUMN, type and length, plus Primary-Key for a key
        // column.
        assertTrue(table, table.contains("<td title=\"DBTBL25.PROCID text (255) Primary-Key\">DAYTOTAL</td>"
                + "<td title=\"DBTBL25.DES text (255)\">Daily totals of the deposit ledger</td>"));

        // The query CodeRunWidget.prepareCommand builds for a click on a key cell
        String details = service.runSource("select *\"CMP=''\" from DBTBL25 where PROCID = 'DAYTOTAL'//rows=1/layout=portrait", "X.PROC", "sql", env);
        // rows=1 keeps one row: the detail shows further columns such as LTD, and ACNLIST does not
        // appear.
        assertTrue(details, details.contains("<th>LTD</th>") && details.contains(">DAYTOT</td>") && !details.contains("ACNLIST"));
        // Splitting on <tr> gives the text before the first row, the header row and one piece per
        // data row, so 4 pieces less 2 is the 2 rows asked for.
        assertEquals(2, service.runSource("select *list from DBTBL25D where PROCID = 'ACNLIST'//rows=2", "X.PROC", "sql", env).split("<tr>").length - 2);
        assertEquals("Error: Invalid column name: NOPE", service.runSource("select NOPE from DBTBL25", "X.PROC", "sql", env));
    }

    @Test
    public void serviceCallsWithoutAScreen() {
        // setConnection answers the environment name, the first field.
        assertEquals(env.split(";")[0], service.setConnection(env));
        assertEquals("true", service.resourceAlreadyExist("Select PROCID from DBTBL25 WHERE PROCID = 'ACNLIST'", env));
        assertEquals("false", service.resourceAlreadyExist("Select PROCID from DBTBL25 WHERE PROCID = 'NONE'", env));
        assertTrue(service.runPSL("\tquit", "PSL.PROC", env).startsWith("Source: PSL.PROC"));
        assertTrue(service.runSQL("select BCHID from DBTBL33", "X.PROC", env).contains(">EODINT</td>"));
        assertEquals("W", service.getUserAccessRight());
        assertEquals("ROLE_ADMIN", service.getUserRole());
    }

    @Test
    public void unknownEnvironmentOrObjectIsReported() {
        String elsewhere = "ELSEWHERE;webuser;webpass;otherhost;19200;SCA$IBS";
        // An environment on otherhost gives null for a list and "connection failed" for source.
        assertNull(service.getProcedureList(0, 10, "", false, elsewhere));
        assertEquals("connection failed", service.getSourceCode("Procedure", "ACNLIST", elsewhere));
        // The message names the object in upper case.
        assertEquals("Procedure NOSUCH does not exist", service.getSourceCode("Procedure", "nosuch", env));
        assertEquals("", service.getProperty("Batch", "NOSUCH", env));
    }

    @Test
    public void anonymousCallsAreAskedToLogIn() {
        // An anonymous token counts as not logged in: calls that answer text start with "Login
        // required:", and those answering a list or a role give null.
        login(new AnonymousAuthenticationToken("key", "anonymousUser",
                new GrantedAuthority[] { new GrantedAuthorityImpl("ROLE_ANONYMOUS") }));
        assertTrue(service.runSource("select PROCID from DBTBL25", "X.PROC", "sql", env).startsWith("Login required:"));
        assertTrue(service.sendSourceToHost("X.PROC", "x", env).startsWith("Login required:"));
        assertTrue(service.resourceAlreadyExist("Select PROCID from DBTBL25 WHERE PROCID = 'ACNLIST'", env).startsWith("Login required:"));
        assertTrue(service.runPSL("\tquit", "PSL.PROC", env).startsWith("Login required:"));
        assertTrue(service.runSQL("select BCHID from DBTBL33", "X.PROC", env).startsWith("Login required:"));
        assertNull(service.getEnvironmentList());
        assertNull(service.getUserRole());
    }

    @Test
    public void environmentListIsWrittenWhereItIsRead() throws Exception {
        // The file is found on the classpath, where the service reads it.
        File file = new File(getClass().getClassLoader().getResource("EnvironmentConstants.txt").toURI());
        // Every later test reads this file, so its bytes are saved and written back in finally.
        byte[] original = Files.readAllBytes(file.toPath());
        try {
            service.updateEnvironmentList("ONE;u;p;localhost;1;S\nTWO;u2;p2;localhost;2;S2\n");
            EnvironmentConnectionString[] list = service.getEnvironmentList();
            assertEquals(2, list.length);
            assertEquals("TWO u2 p2 localhost 2 S2", list[1].name + " " + list[1].userName + " " + list[1].password + " "
                    + list[1].server + " " + list[1].port + " " + list[1].ibsServer);
        } finally {
            Files.write(file.toPath(), original);
        }
        // After the restore the list has one entry per line again, so it is read anew rather than
        // kept from the update.
        assertEquals(new String(original, StandardCharsets.UTF_8).split("\n").length, service.getEnvironmentList().length);
    }

    @Test
    public void usersGetNoPasswordsAndCannotWriteTheEnvironmentList() throws Exception {
        File file = new File(getClass().getClassLoader().getResource("EnvironmentConstants.txt").toURI());
        byte[] original = Files.readAllBytes(file.toPath());
        login(new UsernamePasswordAuthenticationToken("user", "user-pass",
                new GrantedAuthority[] { new GrantedAuthorityImpl("ROLE_USER") }));
        try {
            // A ROLE_USER caller gets an Error: answer, and the file's bytes stay the same.
            assertTrue(service.updateEnvironmentList("ONE;u;p;localhost;1;S\n").startsWith("Error:"));
            assertArrayEquals(original, Files.readAllBytes(file.toPath()));
        } finally {
            Files.write(file.toPath(), original);
        }
        EnvironmentConnectionString dev = service.getEnvironmentList()[0];
        // The two spaces mark an empty password: users are shown none.
        assertEquals("DEV webuser  localhost", dev.name + " " + dev.userName + " " + dev.password + " " + dev.server);
        // the client's connection string carries no password: the listed one is used
        assertEquals("DEV", service.setConnection("DEV;webuser;;localhost;19200;SCA$IBS"));
    }
}
