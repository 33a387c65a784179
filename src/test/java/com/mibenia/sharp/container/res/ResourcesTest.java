/*
 * Sets up real backends before the container starts. These are two seeded H2 in-memory databases,
 * a DataSource and an H2 pool bound in JNDI, a memcached child process and a GreenMail SMTP
 * server. A temporary rc script then registers every resource against them and is picked up
 * through sharp_rc. Tests reach resources by name through res, JMX proxies through mx, and SQL
 * through dao. Tests share database and cache state, so several compare against values read first
 * rather than fixed numbers.
 */
package com.mibenia.sharp.container.res;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.mibenia.sharp.TestPorts;
import com.mibenia.sharp.container.Container;
import com.mibenia.sharp.container.res.cache.LocalCacheResource;
import com.mibenia.sharp.container.res.cache.MemcachedResource;
import com.mibenia.sharp.container.res.cache.mbean.LocalCacheMXBean;
import com.mibenia.sharp.container.res.cache.mbean.MemcachedMXBean;
import com.mibenia.sharp.container.res.config.ConfigResource;
import com.mibenia.sharp.container.res.config.mbean.ConfigResourceMXBean;
import com.mibenia.sharp.container.res.ds.ConnectionResource;
import com.mibenia.sharp.container.res.ds.ConnectionResourceDAO;
import com.mibenia.sharp.container.res.ds.DataStoreException;
import com.mibenia.sharp.container.res.ds.ResultSetRowHandler;
import com.mibenia.sharp.container.res.ds.mbean.C3P0PooledConnectionResourceMXBean;
import com.mibenia.sharp.container.res.file.FileResource;
import com.mibenia.sharp.container.res.jndi.JNDIResource;
import com.mibenia.sharp.container.res.mail.Mail;
import com.mibenia.sharp.container.res.mail.MailException;
import com.mibenia.sharp.container.res.mail.MailResource;
import com.mibenia.sharp.container.res.mail.mbean.MailResourceMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.management.JMX;
import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every resource registered from an rc script, initialised and started by the Container: H2 in memory (the master
 * bound in Jetty's JNDI, the slave behind c3p0), a memcached process and a GreenMail SMTP server on free ports.
 */
public class ResourcesTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps each in-memory database alive after its last connection closes;
	 * without it, the tables made by sql() would vanish.
	 */
	private static final String MASTER = "jdbc:h2:mem:master;DB_CLOSE_DELAY=-1", SLAVE = "jdbc:h2:mem:slave;DB_CLOSE_DELAY=-1";
	private static Process memcached;
	private static GreenMail greenMail;
	private static int mcPort, smtpPort;
	private static JdbcConnectionPool pool;

	@BeforeClass
	public static void start() throws Exception {
		// Only master has account, and t holds a different row in each database, so a read shows
		// which database answered.
		sql(MASTER, "create table t(name varchar(20))", "insert into t values('master')",
				"create table account(id int, balance int)", "insert into account values(1,100),(2,0)");
		sql(SLAVE, "create table t(name varchar(20))", "insert into t values('slave')");
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL(MASTER);
		ds.setUser("sa");
		InitialContext ctx = new InitialContext();
		// The rc script looks these up as jdbc/master and jdbc/pool. The pool is kept in a field
		// so a test can read its active connection count.
		ctx.createSubcontext("jdbc").bind("master", ds);
		ctx.bind("jdbc/pool", pool = JdbcConnectionPool.create("jdbc:h2:mem:pool;DB_CLOSE_DELAY=-1", "sa", ""));
		ctx.close();

		mcPort = TestPorts.free();
		// memcached's -U 0 turns off its UDP port, leaving only TCP on mcPort.
		memcached = TestPorts.memcached(mcPort, "-U", "0");
		smtpPort = TestPorts.free();
		greenMail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", "smtp"));
		greenMail.start();
		// This login matches the mail user and password given to the mail resource in the script.
		greenMail.setUser("game@example.com", "game", "secret");

		File motd = File.createTempFile("motd", ".txt");
		motd.deleteOnExit();
		File rc = File.createTempFile("res", ".rc.js");
		rc.deleteOnExit();
		// The format arguments fill the placeholders in order: %s motd path, %d memcached port, %s
		// slave URL, %d SMTP port.
		Files.writeString(rc.toPath(), String.format(String.join("\n",
				"var config = new com.mibenia.sharp.container.res.config.ConfigResource();",
				"config.put('game.maxPlayers', '200'); config.put('game.rate', '1.5'); config.put('game.open', 'true');",
				"$.registerResource('config', config);",
				"$.registerResource('motd', new com.mibenia.sharp.container.res.file.FileResource('%s'));",
				"$.registerResource('localCache', new com.mibenia.sharp.container.res.cache.LocalCacheResource());",
				"var mc = new com.mibenia.sharp.container.res.cache.MemcachedResource();",
				"mc.setServerAddr('127.0.0.1:%d'); $.registerResource('memcached', mc);",
				"var jndi = new com.mibenia.sharp.container.res.jndi.JNDIResource();",
				"jndi.setProperty('java.naming.factory.initial', 'org.eclipse.jetty.jndi.InitialContextFactory');",
				"$.registerResource('jndi', jndi);",
				"var db = new com.mibenia.sharp.container.res.ds.JNDIConnectionResource();",
				"db.getJndiTemplate().getEnvironment().put('java.naming.factory.initial', 'org.eclipse.jetty.jndi.InitialContextFactory');",
				"db.setJndiName('jdbc/master'); $.registerResource('db', db);",
				"var poolDb = new com.mibenia.sharp.container.res.ds.JNDIConnectionResource(); poolDb.setJndiName('jdbc/pool');",
				"poolDb.getJndiTemplate().getEnvironment().putAll(db.getJndiTemplate().getEnvironment()); $.registerResource('poolDb', poolDb);",
				"var slave = new com.mibenia.sharp.container.res.ds.C3P0PooledConnectionResource();",
				"slave.setJdbcUrl('%s'); slave.setUser('sa'); slave.setPassword(''); slave.setMinPoolSize(2); slave.setMaxPoolSize(5);",
				"$.registerResource('slaveDb', slave);",
				"var ms = new com.mibenia.sharp.container.res.ds.MasterSlaveConnectionResource();",
				"ms.setMasterConnection(db); ms.addSlaveConnection(slave); $.registerResource('msDb', ms);",
				"var mail = new com.mibenia.sharp.container.res.mail.MailResource();",
				"mail.setMailServer('127.0.0.1'); mail.setMailPort(%d); mail.setMailAccount('game@example.com');",
				"mail.setMailUser('game'); mail.setMailPassword('secret'); $.registerResource('mail', mail);"),
				motd.getAbsolutePath(), mcPort, SLAVE, smtpPort));
		// Must be set before init, which reads the script.
		System.setProperty("sharp_rc", rc.getAbsolutePath());
		Container.get().init();
		Container.get().start();
	}

	@AfterClass
	public static void stop() throws Exception {
		// The container is destroyed first, so its resources close while memcached and SMTP are
		// still up.
		Container.get().destroy();
		greenMail.stop();
		memcached.destroy();
	}


	/**
	 * Runs each statement in order as user sa on a new connection, which is then closed.
	 */
	private static void sql(String url, String... sqls) throws Exception {
		try (Connection c = DriverManager.getConnection(url, "sa", ""); Statement st = c.createStatement()) {
			for (String s : sqls) st.execute(s);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T res(String name) {
		return (T) Container.get().getResource(name);
	}

	private static <T> T mx(Class<T> api) throws Exception {
		// Looks up an MXBean whose domain is the interface's package and whose type is its full
		// class name.
		ObjectName name = new ObjectName(api.getPackage().getName() + ":type=" + api.getName());
		return JMX.newMXBeanProxy(ManagementFactory.getPlatformMBeanServer(), name, api);
	}

	private static ConnectionResourceDAO dao(String resource) {
		ConnectionResourceDAO dao = new ConnectionResourceDAO();
		dao.setConnectionResource(res(resource));
		return dao;
	}

	private static final ResultSetRowHandler<String> NAME = row -> row.getString("name");

	/**
	 * Ordering by id puts account 1 at index 0 and account 2 at index 1.
	 */
	private static List<Integer> balances() {
		return dao("db").query("select balance from account order by id", row -> row.getInt("balance"));
	}

	@Test
	public void configAndFile() {
		ConfigResource config = res("config");
		assertEquals(Integer.valueOf(200), config.getAsInt("game.maxPlayers"));
		assertEquals(1.5, config.getAsDouble("game.rate"), 0);
		assertTrue(config.getAsBoolean("game.open"));
		// A missing key gives null rather than an exception.
		assertNull(config.getAsLong("missing"));
		FileResource motd = res("motd");
		assertTrue(motd.getFile().isFile());
	}

	@Test
	public void localCacheExpiresAndCounts() throws Exception {
		LocalCacheResource cache = res("localCache");
		// The cache is shared with mxbeansReadOverJmx, so the counters are read first as a
		// baseline.
		long total = cache.getTotalQueryCount(), hit = cache.getHitQueryCount();
		// An expiry of 1 second against 0 for none; add fails when the key already exists.
		assertTrue(cache.set("exp:short", 1, "short"));
		assertTrue(cache.set("exp:forever", 0, "forever"));
		assertFalse(cache.add("exp:forever", 0, "again"));
		assertEquals("short", cache.get("exp:short"));
		assertEquals(1, cache.getExpireSize());
		assertEquals(1, cache.getNoneExpireSize());
		// Sleeps past the 1 s expiry of exp:short.
		Thread.sleep(1100);
		assertNull(cache.get("exp:short"));
		assertEquals(Arrays.asList("exp:forever"), cache.getKeys("exp:"));
		assertTrue(cache.add("exp:short", 0, "again"));
		// Two gets are counted, a hit before expiry and a miss after it. For example, totals of 5
		// and 3 become 7 and 4.
		assertEquals(total + 2, cache.getTotalQueryCount());
		assertEquals(hit + 1, cache.getHitQueryCount());
		assertTrue(cache.delete("exp:short"));
		assertFalse(cache.delete("exp:short"));
	}

	@Test
	public void memcachedSetGetDeleteFlush() throws Exception {
		MemcachedResource mc = res("memcached");
		ArrayList<String> value = new ArrayList<String>(Arrays.asList("a", "b"));
		assertTrue(mc.set("k1", 0, value));
		assertEquals(value, mc.get("k1"));
		assertTrue(mc.delete("k1"));
		assertNull(mc.get("k1"));
		mc.set("k2", 0, "v2");
		MemcachedMXBean mx = mx(MemcachedMXBean.class);
		List<String> keys;
		// Checks up to 50 times, 100 ms apart.
		for (int i = 0; (keys = mx.getKeys("127.0.0.1:" + mcPort)).isEmpty() && i < 50; i++) {
			Thread.sleep(100); // memcached 1.6 lists an item once it has left the newest LRU segment
		}
		assertEquals(Arrays.asList("k2"), keys);
		mx.flushAll("127.0.0.1:" + mcPort);
		assertNull(mc.get("k2"));
		// Only the first get of k1 was a hit; the two gets returning null are misses.
		assertEquals(1, mc.getHitQueryCount());
	}

	@Test
	public void jndiLookup() throws Throwable {
		JNDIResource jndi = res("jndi");
		assertTrue(jndi.getJNDITemplate().lookup("jdbc/master") instanceof DataSource);
	}

	@Test
	public void daoThroughJndiConnection() {
		ConnectionResourceDAO dao = dao("db");
		// update returns the affected row count, here 1.
		assertEquals(1, dao.update("insert into t values(?)", "dao"));
		assertEquals(Arrays.asList("dao"), dao.query("select name from t where name=?", NAME, "dao"));
		try {
			// An unknown column surfaces as DataStoreException.
			dao.query("select nothing from t", NAME);
			fail();
		} catch (DataStoreException e) {
		}
	}

	@Test
	public void transactionCommitsOrRollsBack() {
		TxAction action = Container.get().createLocal(TxAction.class);
		// Moves 10 from account 1 to account 2; balances of 100 and 0 become 90 and 10.
		String[] move = { "update account set balance=balance-10 where id=1", "update account set balance=balance+10 where id=2" };
		List<Integer> before = balances();
		action.update("db", move, false);
		assertEquals(Arrays.asList(before.get(0) - 10, before.get(1) + 10), balances());
		try {
			// With true the call throws, and the balances stay at the first move's result, so the
			// second move was rolled back.
			action.update("db", move, true);
			fail();
		} catch (IllegalStateException e) {
		}
		assertEquals(Arrays.asList(before.get(0) - 10, before.get(1) + 10), balances());
		// No transaction may stay open on this thread afterwards.
		assertFalse(ConnectionResource.isInTransaction());
	}

	@Test
	public void connectionBrokenInTransactionGoesBackToPool() {
		try {
			// H2's ABORT_SESSION(SESSION_ID()) kills the connection in the middle of the
			// transaction. The broken connection must still return to the pool, leaving 0 active.
			Container.get().createLocal(TxAction.class).update("poolDb", new String[] { "call abort_session(session_id())" }, false);
			fail();
		} catch (DataStoreException e) {
		}
		assertEquals(0, pool.getActiveConnections());
	}

	@Test
	public void masterSlaveReadsRoundRobinAndWritesToMaster() {
		HashSet<String> seen = new HashSet<String>();
		// Four reads through the master-slave resource must together see both the master row and
		// the slave row.
		for (int i = 0; i < 4; i++) {
			seen.addAll(dao("msDb").query("select name from t where name in ('master','slave')", NAME));
		}
		assertEquals(new HashSet<String>(Arrays.asList("master", "slave")), seen);
		Container.get().createLocal(TxAction.class).update("msDb", new String[] { "insert into t values('written')" }, false);
		String q = "select name from t where name='written'";
		// The write went to master and not to the slave.
		assertEquals(1, dao("db").query(q, NAME).size());
		assertEquals(0, dao("slaveDb").query(q, NAME).size());
	}

	@Test
	public void mailSentToSmtpServer() throws Exception {
		MailResource res = res("mail");
		Mail mail = new Mail();
		mail.setTo(new String[] { "player@example.com" });
		mail.setSubject("Welcome");
		mail.setContent("<b>hello</b>");
		mail.setContentType(2);
		res.sendMail(mail);
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage msg = greenMail.getReceivedMessages()[0];
		assertEquals("Welcome", msg.getSubject());
		assertEquals("game@example.com", msg.getFrom()[0].toString());
		// The raw message body must contain the text/html content type.
		assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(msg).contains("text/html"));
		// An invalid recipient makes sendMail throw MailException.
		mail.setTo(new String[] { "no address" });
		try {
			res.sendMail(mail);
			fail();
		} catch (MailException e) {
		}
	}

	@Test
	public void mxbeansReadOverJmx() throws Exception {
		assertEquals("200", mx(ConfigResourceMXBean.class).getConfigMap().get("game.maxPlayers"));
		LocalCacheResource cache = res("localCache");
		cache.set("jmx", 0, "cached");
		LocalCacheMXBean lc = mx(LocalCacheMXBean.class);
		// Each MXBean value must match what the resource reports directly.
		assertEquals(cache.size(), lc.getSize());
		assertTrue(lc.getCacheKeys().contains("jmx"));
		assertTrue(lc.getCache("jmx").contains("cached"));
		assertEquals(cache.getHitQueryCount(), lc.getHitQueryCount());
		MemcachedMXBean mc = mx(MemcachedMXBean.class);
		assertEquals("127.0.0.1:" + mcPort, mc.getServerAddr());
		assertEquals(1, mc.getVersions().size());
		MailResourceMXBean mail = mx(MailResourceMXBean.class);
		assertEquals(smtpPort, mail.getMailPort());
		assertEquals("game@example.com", mail.getMailAccount());
		dao("slaveDb").query("select name from t", NAME);
		C3P0PooledConnectionResourceMXBean pool = mx(C3P0PooledConnectionResourceMXBean.class);
		assertTrue(pool.getNumConnections() >= 1);
		// Waits up to 5 s for c3p0 to report no busy connections.
		for (int i = 0; pool.getNumBusyConnections() > 0 && i < 50; i++) {
			Thread.sleep(100); // c3p0 checks connections in on its helper threads
		}
		assertEquals(0, pool.getNumBusyConnections());
	}
}
