/*
 * Tests the SQLite API that a page script reaches through mc.opendb: execute for single
 * statements, transaction for lists of statements, query for rows as objects, and isTableExist.
 * Each test runs one script and checks the lines it logged with put, as returned by log(page).
 */
package com.selsatra.morecross.core.component;

import static com.selsatra.morecross.core.component.ApiPages.log;
import static com.selsatra.morecross.core.component.ApiPages.open;
import static org.junit.Assert.assertTrue;

import com.selsatra.morecross.core.app.PageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** A database opened by name (mc.opendb), its tables written and read through the db object. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tableIsCreatedFilledAndQueried() throws Exception {
        // Creates a table, inserts two rows, runs a transaction that adds row 3 and reprices row
        // 1, then reads everything back.
        PageActivity page = open(tmp.newFolder("mp"), "var db = mc.opendb('shop.db');"
                + "put('create ' + db.execute('CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT, price REAL)'));"
                + "put('insert ' + db.execute(\"INSERT INTO item VALUES (1, 'tea', 2.5)\")"
                + " + ' ' + db.execute(\"INSERT INTO item (id, name, price) VALUES (2, 'o''clock', 4)\"));"
                + "put('batch ' + db.transaction([\"INSERT INTO item VALUES (3, 'cup', 1)\", \"UPDATE item SET price = 3 WHERE id = 1\"]));"
                + "put('rows ' + db.query('SELECT * FROM item ORDER BY id').map(function (r) {"
                + "  return r.id + ':' + r.name + ':' + r.price; }).join(','));"
                + "put('exists ' + db.isTableExist('item') + ' ' + db.isTableExist('other'));");
        String log = log(page);
        assertTrue(log, log.contains("create true ; insert true true ; batch true"));
        // The doubled quote in 'o''clock' is SQL escaping and comes back as a single quote. The
        // transaction's update shows as tea's price 3, and the price 4 prints without a decimal.
        assertTrue(log, log.contains("rows 1:tea:3,2:o'clock:4,3:cup:1"));
        assertTrue(log, log.contains("exists true false"));
        // The database file is stored under db/ in the folder above the cache folder.
        assertTrue("kept in the app's db folder", new File(page.getCacheDir().getParentFile(), "db/shop.db").length() > 0);
    }

    @Test
    public void badStatementsAnswerFalseAndAFailedTransactionLeavesNothing() throws Exception {
        PageActivity page = open(tmp.newFolder("mp"), "var db = mc.opendb('t.db');"
                + "db.execute('CREATE TABLE t (v INTEGER UNIQUE)');"
                + "put('bad ' + db.execute('INSERT INTO nowhere VALUES (1)'));"
                + "put('tx ' + db.transaction(['INSERT INTO t VALUES (1)', 'INSERT INTO t VALUES (1)']));"
                + "put('empty ' + db.transaction([]));"
                + "put('rows ' + JSON.stringify(db.query('SELECT * FROM t')) + ' ' + JSON.stringify(db.query('SELECT * FROM nowhere')));");
        String log = log(page);
        // The second insert breaks the UNIQUE constraint, and "rows []" shows the first insert was
        // rolled back too. An empty list also answers false, and querying a missing table gives an
        // empty array.
        assertTrue(log, log.contains("bad false ; tx false ; empty false ; rows [] []"));
    }
}
