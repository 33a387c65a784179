// Demo rc script: java -Dsharp_rc=demo/demo.rc.js ... com.mibenia.sharp.example.DemoServer
// "$" (also "sharpServer") is the StartupContext of the container.
var Container = Java.type("com.mibenia.sharp.container.Container");

$.logInfo("run demo rc for server:" + $.getServerName() + " at " + $.getServerPath());

// RPC server serving the example actions (EchoAction, HelloAction)
var rpcServer = new com.mibenia.sharp.rpcserver.RPCServer();
rpcServer.setPort(9001);
// rpcServer.getApiKeyStore().addAPIKey("demo", "secret");
$.addServer(rpcServer);

// the same RPC server as the remote cluster "demo", so createRemote works on one machine
var local = new com.mibenia.sharp.container.invoker.ServerInfo();
local.setCluster("demo");
local.setName("local");
local.setHost("127.0.0.1");
local.setPort(9001);
// local.setPrincipal("demo"); local.setCredentials("secret");
$.addRemoteServer(local);

// a cron job (every minute) and a task (every 30 seconds)
var DemoJob = Java.extend(Java.type("com.mibenia.sharp.container.job.BaseJob"), {
    runJob: function (container) { $.logInfo("demo job: " + container.getServerName()); }
});
var job = new DemoJob();
job.setCronExpression("0 * * * * ?");
Container.get().registerJob(job);

var DemoTask = Java.extend(Java.type("com.mibenia.sharp.container.task.BaseTask"), {
    runTask: function (container) { $.logInfo("demo task: " + container.getServerName()); }
});
var task = new DemoTask();
task.setInitialDelay(5);
task.setRepeat(30);
task.setTimeUnit(Java.type("java.util.concurrent.TimeUnit").SECONDS);
Container.get().registerTask(task);

// a container command for the console: cctl -cmd hello -args world
Container.get().registerCommand("hello", function (args) { return "hello " + Java.from(args).join(" "); });

// web server: the demo web app (a folder or a .war) at /demo, the static folder at /static
var webServer = new com.mibenia.sharp.webserver.WebServer();
webServer.setPort(8080);
webServer.setEnableWebServerLogger(true);
webServer.addResource("/static", "demo/static");
webServer.addWar("/demo", "demo/webapp");
$.addServer(webServer);

// ---- resources (README "Resources"); applications fetch them with Container.get().getResource(name)
// global settings, read with getAsInt/getAsLong/getAsFloat/getAsDouble/getAsBoolean/getAsString
var config = new com.mibenia.sharp.container.res.config.ConfigResource();
config.put("game.maxPlayers", "200");
config.put("game.rate", "1.5");
config.put("game.open", "true");
$.registerResource("config", config);

// a file (relative to the working folder); getFile()
$.registerResource("readme", new com.mibenia.sharp.container.res.file.FileResource("README.md"));

// a cache in this JVM: set/add/get/delete with expiry in seconds (0 = never)
$.registerResource("localCache", new com.mibenia.sharp.container.res.cache.LocalCacheResource());

// memcached (needs a running server: memcached -l 127.0.0.1 -p 11211 -u nobody &)
// var memcached = new com.mibenia.sharp.container.res.cache.MemcachedResource();
// memcached.setServerAddr("127.0.0.1:11211");          // "host:port host2:port2"
// $.registerResource("memcached", memcached);

// JNDI (needs a JNDI provider on the classpath, e.g. org.eclipse.jetty:jetty-jndi + jetty-util)
// var jndi = new com.mibenia.sharp.container.res.jndi.JNDIResource();
// jndi.setProperty("java.naming.factory.initial", "org.eclipse.jetty.jndi.InitialContextFactory");
// $.registerResource("jndi", jndi);

// databases (need a JDBC driver on the classpath, e.g. com.h2database:h2)
// a c3p0 pool:
// var gameDb = new com.mibenia.sharp.container.res.ds.C3P0PooledConnectionResource();
// gameDb.setDriverClass("org.h2.Driver");               // optional with JDBC 4 drivers
// gameDb.setJdbcUrl("jdbc:h2:mem:game;DB_CLOSE_DELAY=-1");
// gameDb.setUser("sa"); gameDb.setPassword("");
// gameDb.setMinPoolSize(2); gameDb.setMaxPoolSize(10);
// $.registerResource("gameDb", gameDb);
// a DataSource bound in JNDI (here a read replica of the game database):
// var replicaDb = new com.mibenia.sharp.container.res.ds.JNDIConnectionResource();
// replicaDb.getJndiTemplate().getEnvironment().put("java.naming.factory.initial", "org.eclipse.jetty.jndi.InitialContextFactory");
// replicaDb.setJndiName("jdbc/gameReplica");
// $.registerResource("replicaDb", replicaDb);
// master and slaves (register them too, so the container initialises them); @Transaction work goes to the master,
// other connections take turns among master and slaves:
// var db = new com.mibenia.sharp.container.res.ds.MasterSlaveConnectionResource();
// db.setMasterConnection(gameDb);
// db.addSlaveConnection(replicaDb);
// $.registerResource("db", db);

// mail over SMTP (needs an SMTP server)
// var mail = new com.mibenia.sharp.container.res.mail.MailResource();
// mail.setMailServer("127.0.0.1");
// mail.setMailPort(25);
// mail.setMailAccount("game@example.com");              // the sender
// mail.setMailUser("game"); mail.setMailPassword("secret");
// $.registerResource("mail", mail);

// game server: one JSON object a line on port 9002, the example ChatService,
// and an AuthCallback that accepts any non-empty "user" parameter as the principal
var gameServer = new com.mibenia.sharp.gameserver.GameServer();
gameServer.setPort(9002);
gameServer.registerService(new com.mibenia.sharp.example.ChatService());
gameServer.getContainer().setAuthCallback(function (ctx) {
    var user = ctx.getParameter("user");
    if (user != null && user.length > 0) {
        ctx.setPrincipal(user);
        ctx.setSuccess(true);
    }
});
$.addServer(gameServer);
