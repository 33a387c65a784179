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
Container.get().registerCommand("hello", function (args) { return "hello " + args.join(" "); });

// game server (issue 4): one JSON object a line on port 9002, the example ChatService,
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
