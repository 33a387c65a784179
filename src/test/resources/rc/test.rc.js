// rc script of the tests: an RPC server with an API key, and remote clusters over loopback
var System = Java.type("java.lang.System");
var port = parseInt(System.getProperty("test_rpc_port"));

var rpcServer = new com.mibenia.sharp.rpcserver.RPCServer();
rpcServer.setPort(port);
rpcServer.getApiKeyStore().addAPIKey("app", "secret");
$.addServer(rpcServer);

function remote(cluster, credentials) {
    var si = new com.mibenia.sharp.container.invoker.ServerInfo();
    si.setCluster(cluster);
    si.setName("s1");
    si.setHost("127.0.0.1");
    si.setPort(port);
    si.setPrincipal("app");
    si.setCredentials(credentials);
    $.addRemoteServer(si);
}
remote("c1", "secret");
remote("bad", "wrong");

var Container = Java.type("com.mibenia.sharp.container.Container");
Container.get().registerCommand("hello", function (args) { return "hello " + Java.from(args).join(" "); });
$.setLogLevel("WARN");
