/*
 * Checks a timed task of the plug-in by counting, in MySQL's general query log, how often the
 * whole ranks table is read. The count must be zero 290 s after a fresh start and must reach one
 * within 320 s. The log is emptied and switched to table output before the start, and switched off
 * after all tests.
 */
package de.obleza.bungeecordsys;

import static de.obleza.bungeecordsys.ProxyRun.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** Waits for the first run of the keep-alive, five minutes after the start. */
class KeepAliveIT {

    /**
     * Counts only logged statements whose text is exactly this query.
     */
    private static final String KEEP_ALIVE = "SELECT COUNT(*) FROM mysql.general_log WHERE argument = 'SELECT * FROM `ranks`'";

    @AfterAll
    static void end() throws Exception {
        sql("SET GLOBAL general_log = 0");
        stop();
    }

    @Test
    void ranksAreQueriedEveryFiveMinutes() throws Exception {
        // Logging is switched off before the log table is truncated, then set to write to the
        // table and switched on again.
        sql("SET GLOBAL general_log = 0");
        sql("TRUNCATE TABLE mysql.general_log");
        sql("SET GLOBAL log_output = 'TABLE'");
        sql("SET GLOBAL general_log = 1");
        fresh();
        long started = System.currentTimeMillis();
        // Sleeps 4 min 50 s, just short of the five-minute mark, so no run may have happened yet.
        Thread.sleep(290_000);
        assertEquals(List.of("0"), column(KEEP_ALIVE));
        await(KEEP_ALIVE, "1");
        assertEquals(List.of("1"), column(KEEP_ALIVE));
        // The first run must come within 320 s of the start, about 20 s after the five-minute
        // mark.
        assertTrue(System.currentTimeMillis() - started < 320_000);
    }
}
