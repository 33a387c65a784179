/*
 * Administers a running game server from the console shell. execute reads the parsed command-line
 * flags and runs at most one action. Each action fetches the server's management bean through
 * MBeanManager, then prints a report or triggers a clear, kick or lookup. Flags are tested in a
 * fixed order and the first match returns, so of two action flags only the earlier one runs.
 * Reports share helpers: printRoomInfo and printSession sort the given array in place and print
 * one row per element, and printAttrMap prints attribute maps whose values may span several lines.
 * getOptions declares the flags that execute checks.
 */
package com.mibenia.sharp.console.shell.command;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.shell.Command;
import com.mibenia.sharp.gameserver.mbean.GameServerMXBean;
import com.mibenia.sharp.gameserver.mbean.RoomInfo;
import com.mibenia.sharp.gameserver.mbean.SessionInfo;
import com.mibenia.sharp.util.PerformanceMonitorInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class GameServerCtrlCommand extends Command{

	@Override
	public void execute(CommandLine cli) {
		// Help is printed when no flags are given at all, or when -h is present; -h wins even when
		// other flags are also given.
		if (cli.hasOption("h") || cli.getOptions().length == 0) {
			printHelp();
			return;
		}

		if (cli.hasOption("i")) {
			showServerInfo();
			return;
		}

		// -c takes the queue name as its argument. Only the exact lowercase names request, push
		// and response are matched; any other name is reported on err and no queue is cleared.
		if (cli.hasOption("c")) {
			String queue = cli.getOptionValue("c");
			if (queue.equals("request")) {
				clearRequestQueue();
			}else if(queue.equals("push")){
				clearPushQueue();
			}else if(queue.equals("response")){
				clearResponseQueue();
			}else{
				err.print("can not found queue:"+queue);
			}
			return;
		}
		
		if (cli.hasOption("s")) {
			showSessionInfo();
			return;
		}
		
		if (cli.hasOption("is")) {
			showIdleSessionInfo();
			return;
		}
		
		if (cli.hasOption("sa")) {
			showSessionAttribute(cli.getOptionValue("sa"));
			return;
		}
		
		// This combined check must come before the plain -r check, or the prefix would be ignored.
		// -prefix given without -r matches no branch and does nothing.
		if (cli.hasOption("r") && cli.hasOption("prefix")) {
			showRoomInfo(cli.getOptionValue("prefix"));
			return;
		}
		
		if (cli.hasOption("r")) {
			showRoomInfo();
			return;
		}
		
		// -attrid narrows the clear to one attribute; without it every attribute of the session is
		// cleared. The same -attrid flag serves -cra below, but if -csa and -cra are both given,
		// only the session branch runs.
		if (cli.hasOption("csa")) {
			if(cli.hasOption("attrid")){
				clearSessionAttribute(cli.getOptionValue("csa"), cli.getOptionValue("attrid"));
			}else{
				clearSessionAttributes(cli.getOptionValue("csa"));
			}
			return;
		}
		
		if (cli.hasOption("cra")) {
			if(cli.hasOption("attrid")){
				clearRoomAttribute(cli.getOptionValue("cra"), cli.getOptionValue("attrid"));
			}else{
				clearRoomAttributes(cli.getOptionValue("cra"));
			}
			return;
		}
		
		if (cli.hasOption("ra")) {
			showRoomAttriubute(cli.getOptionValue("ra"));
			return;
		}
		
		if (cli.hasOption("k")) {
			kickSession(cli.getOptionValue("k"));
			return;
		}
		
		
		if (cli.hasOption("srv")) {
			showServiceInfo();
			return;
		}
		
		if (cli.hasOption("rs")) {
			showRoomSessionInfo(cli.getOptionValue("rs"));
			return;
		}
		
		if (cli.hasOption("p")) {
			showPerformanceInfo();
			return;
		}
		
		if (cli.hasOption("ap")) {
			showMethodPerformanceInfo();
			return;
		}
		
		
		if (cli.hasOption("apm")) {
			showMethodPerformanceInfo(cli.getOptionValue("apm"));
			return;
		}
		
		if (cli.hasOption("q")) {
			showQueueInfo();
			return;
		}
		

	}

	/**
	 * Prints the value the bean returns for the removed attribute. A null return is taken to mean
	 * the room or the attribute was not found, and is reported on err.
	 */
	private void clearRoomAttribute(String roomId, String attrId) {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		String attr = bean.clearRoomAttribute(roomId,attrId);
		if (attr == null) {
			err.println("can not found room attribute with id:"+roomId+"/"+attrId);
		}else{
			out.println(attr);
			out.println("\nroom:"+roomId+" attribute clear");
		}
	}

	private void clearSessionAttribute(String sessionId, String attrId) {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		String attr = bean.clearSessionAttribute(sessionId,attrId);
		if (attr == null) {
			err.println("can not found session attribute with id:"+sessionId+"/"+attrId);
		}else{
			out.println(attr);
			out.println("\nsession:"+sessionId+" attribute clear");
		}
	}

	/**
	 * A null map means the session id was not found. Otherwise the returned map is printed, then
	 * the confirmation line.
	 */
	private void clearSessionAttributes(String sessionId) {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		Map<String, String> attr = bean.clearSessionAttributes(sessionId);
		if (attr == null) {
			err.println("can not found session with id:"+sessionId);
		}else{
			printAttrMap(attr);
			out.println("\nsession:"+sessionId+" attribute clear");
		}
	}
	
	private void clearRoomAttributes(String roomId) {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		Map<String, String> attr = bean.clearRoomAttributes(roomId);
		if (attr == null) {
			err.println("can not found room with id:"+roomId);
		}else{
			printAttrMap(attr);
			out.println("\nroom:"+roomId+" attribute clear");
		}
	}

	/**
	 * A null map from getRoomAttribute is reported as a missing room; otherwise the map goes
	 * through printAttrMap.
	 */
	private void showRoomAttriubute(String roomId) {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		Map<String, String> attr = bean.getRoomAttribute(roomId);
		if (attr == null) {
			err.println("can not found room with id:"+roomId);
		}else{
			printAttrMap(attr);
		}
	}

	/**
	 * The attribute map is fetched first, and its null result alone decides whether the session
	 * exists; only then is getSession called for the header table printed above the attributes.
	 * Dates show month/day and time with no year, and a missing disconnect date prints NULL.
	 */
	private void showSessionAttribute(String sessionId) {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		Map<String, String> attr = bean.getSessionAttribute(sessionId);
		if (attr == null) {
			err.println("can not found session with id:"+sessionId);
		}else{
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
			SessionInfo si = bean.getSession(sessionId);
			String format = "%-40s : %-20s\n";
			out.format(format, "KEY","VALUE");
			out.format(format, "id",si.getId());
			out.format(format, "sessionInfo",si.getSessionInfo());
			out.format(format, "principal",si.getPrincipal());
			out.format(format, "isConnected",si.isConnected());
			out.format(format, "remoteAddr",si.getRemoteAddr());
			out.format(format, "remoteHost",si.getRemoteHost());
			out.format(format, "remote",si.getRemotePort());
			out.format(format, "createdDate",sdf.format(si.getCreateDate()));
			out.format(format, "disconnectDate",si.getDisconnectDate()==null? "NULL" : sdf.format(si.getDisconnectDate()));
			out.format(format, "recePkgCount",si.getReceivePackageCount());
			out.format(format, "sentPkgCount",si.getSentPackageCount());
			out.format(format, "exceptionCount",si.getExceptionCount());
			// Joined rooms are labelled from 0 upward, e.g. joined room:0, joined room:1.
			int i =0;
			for(String s : si.getJoinedRooms()){
				out.format(format, "joined room:"+i++,s);
			}
			printAttrMap(attr);
		}
	}

	/**
	 * Each entry gets a separator line and a row with the key and an empty value column. The value
	 * is then read line by line, and each line is printed in the value column under a blank key.
	 * For example, key k holding a two-line value a and b yields rows k, a, b.
	 */
	private void printAttrMap(Map<String, String> map) {
		String format = "%-30s %-20s\n";
		out.format(format,"KEY","VALUE");
		for(Map.Entry<String, String> e : map.entrySet()){
			out.println("-----------------------------------------------------");
			out.format(format, e.getKey(),"");
			BufferedReader br = new BufferedReader(new StringReader(e.getValue()));
			try {
				String line;
				while( ( line = br.readLine() ) != null ){
					out.format(format, "",line);
				}
			} catch (IOException e1) {}
		}
	}

	/**
	 * Prints live queue sizes and running totals; each figure is a separate bean call made at the
	 * moment of printing.
	 */
	private void showQueueInfo() {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		String format = "%-25s : %-20s\n";
		out.format(format, "RequestQueueSize",bean.getRequestQueueSize());
		out.format(format, "ResponseQueueSie",bean.getResponseQueueSize());
		out.format(format, "PushQueueSize",bean.getPushQueueSize());
		out.format(format, "RequestCount",bean.getRequestCount());
		out.format(format, "ResponseCount",bean.getResponseCount());
		out.format(format, "DroppedRequestCount",bean.getDroppedRequestCount());
	}

	/**
	 * Same six fields as the method-specific variant, but for the monitor the bean returns without
	 * a method name.
	 */
	private void showPerformanceInfo() {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		PerformanceMonitorInfo pm = bean.getPerformanceMonitor();
		String format = "%-20s: %-20s\n";
		out.format(format, "InvokeCount",pm.getInvokeCount());
		out.format(format, "ExceptionCount",pm.getExceptionCount());
		out.format(format, "LastInvokeTime",pm.getLastInvokeTime());
		out.format(format, "AvgInvokeTime",pm.getAvgInvokeTime());
		out.format(format, "MinInvokeTime",pm.getMinInvokeTime());
		out.format(format, "MaxInvokeTime",pm.getMaxInvokeTime());
	}
	
	/**
	 * A null monitor means no statistics exist for that method name; only the error line is
	 * printed.
	 */
	private void showMethodPerformanceInfo(String method) {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		PerformanceMonitorInfo pm = bean.getPerformanceMonitor(method);
		if (pm == null) {
			err.println("can not found method:"+ method);
			return;
		}
		String format = "%-20s: %-20s\n";
		out.format(format, "InvokeCount",pm.getInvokeCount());
		out.format(format, "ExceptionCount",pm.getExceptionCount());
		out.format(format, "LastInvokeTime",pm.getLastInvokeTime());
		out.format(format, "AvgInvokeTime",pm.getAvgInvokeTime());
		out.format(format, "MinInvokeTime",pm.getMinInvokeTime());
		out.format(format, "MaxInvokeTime",pm.getMaxInvokeTime());
	}
	
	/**
	 * Prints one row per monitor, in the iteration order of the returned map. Names sit in a
	 * 50-character column, and a longer name pushes the remaining columns right.
	 */
	private void showMethodPerformanceInfo() {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		Map<String, PerformanceMonitorInfo> infos = bean.getAllPerformanceMonitors();
		String format = "%-50s %-15s %-15s %-15s %-15s %-15s %-15s\n";
		out.format(format, "NAME","INVOKECOUNT","EXCEPTION COUNT","LAST TIME","AVG TIME","MIN TIME","MAX TIME");
		for(Map.Entry<String, PerformanceMonitorInfo> e :infos.entrySet()){
			PerformanceMonitorInfo info = e.getValue();
			String name = e.getKey();
			out.format(format, name,info.getInvokeCount(),info.getExceptionCount(),info.getLastInvokeTime(),
					info.getAvgInvokeTime(),info.getMinInvokeTime(),info.getMaxInvokeTime());
		}
	}

	/**
	 * The boolean from invalidateSession picks the message: true goes to out, false to err.
	 */
	private void kickSession(String id) {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		boolean kicked = bean.invalidateSession(id);
		if (kicked) {
			out.println("session "+id+" kicked out");
		}else{
			err.println("can not kick out session:"+id);
		}
	}

	/**
	 * Services are numbered from 0 in list order, after a total-count line.
	 */
	private void showServiceInfo() {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		List<String> serviceList = bean.getServiceList();
		out.println("total "+serviceList.size()+" service(s)");
		String format = "%-5s %-15s\n";
		out.printf(format, "#","NAME");
		int i = 0;
		for (String srv : serviceList) {
			out.printf(format, i++,srv);
		}
	}

	private void showRoomInfo(String prefix) {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		RoomInfo[] rooms = bean.getRooms(prefix);
		this.printRoomInfo(rooms);
	}
	
	/**
	 * Sorts the caller's array in place by room name, so # is the position after sorting. The same
	 * room can get a different number once rooms are added or removed.
	 */
	private void printRoomInfo(RoomInfo[] rooms) {
		Arrays.sort(rooms, new Comparator<RoomInfo>() {
			@Override
			public int compare(RoomInfo o1, RoomInfo o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		
		out.println("total "+rooms.length+" room(s)");
		String format = "%-5s %-50s %-20s %-15s %-15s\n";
		out.printf(format, "#","NAME","CREATE DATE","SESSION COUNT","AUTO REMOVE DISCONN");
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
		for (int i = 0; i < rooms.length; i++) {
			out.printf(format, i,rooms[i].getName(),sdf.format(rooms[i].getCreateDate()),rooms[i].getSessionCount(),rooms[i].isAutoRemoveDisconnectSession());
		}
	}
	
	private void showRoomInfo() {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		RoomInfo[] rooms = bean.getRooms();
		this.printRoomInfo(rooms);
	}
	
	private void showSessionInfo() {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		SessionInfo[] sessions = bean.getSessions();
		this.printSession(sessions);
	}
	
	/**
	 * Same table as showSessionInfo, limited to the sessions the bean reports as disconnected and
	 * idle.
	 */
	private void showIdleSessionInfo() {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		SessionInfo[] sessions = bean.getDisConnectedIdleSessions();
		this.printSession(sessions);
	}

	/**
	 * Sorts the array in place by principal and prints one row per session. Remote address and
	 * port are joined as addr:port, and a null disconnect date prints NULL. The count columns are
	 * five characters wide, so larger counts push later columns right.
	 */
	private void printSession(SessionInfo[] sessions) {
		Arrays.sort(sessions, new Comparator<SessionInfo>() {
			@Override
			public int compare(SessionInfo o1, SessionInfo o2) {
				return o1.getPrincipal().compareTo(o2.getPrincipal());
			}
		});
		
		out.println("total "+sessions.length+" session(s)");
		String format = "%-5s %-8s %-10s %-10s %-8s %-20s %-15s %-15s %-15s %-5s %-5s %-5s %-20s\n";
		out.printf(format, "#","ID","PRINCIPAL",
				"USER AGENT","ISCONN","REMOTE ADDR","CREATE DATE","DISCONN DATE","LACC DATE","#REC","#SENT","#ERROR","SESSION INFO");
		
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
		
		for (int i = 0; i < sessions.length; i++) {
			out.printf(format, i,sessions[i].getId(),sessions[i].getPrincipal(),
					sessions[i].getUserAgent(),sessions[i].isConnected(),
					sessions[i].getRemoteAddr()+":"+sessions[i].getRemotePort(),
					sdf.format(sessions[i].getCreateDate()),
					sessions[i].getDisconnectDate()==null? "NULL" : sdf.format(sessions[i].getDisconnectDate()),
					sdf.format(sessions[i].getLastAccessDate()),
					sessions[i].getReceivePackageCount(),
					sessions[i].getSentPackageCount(),
					sessions[i].getExceptionCount(),
					sessions[i].getSessionInfo());
		}
	}
	
	/**
	 * Lists the sessions the bean returns for the given room id, in the same table layout.
	 */
	private void showRoomSessionInfo(String roomId) {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		SessionInfo[] sessions= bean.getSessionByRoom(roomId);
		this.printSession(sessions);
	}
	
	/**
	 * Prints configured limits and settings; live queue sizes and counts are shown by
	 * showQueueInfo instead.
	 */
	private void showServerInfo() {
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		String format = "%-30s: %-10s\n";
		
		out.printf(format, "Name", bean.getServerName());
		out.printf(format, "Version", bean.getVersion());
		out.printf(format, "MaxPushQueueSize", bean.getMaxPushQueueSize());
		out.printf(format, "MaxRequestQueueSize", bean.getMaxRequestQueueSize());
		out.printf(format, "MaxResponseQueueSize", bean.getMaxResponseQueueSize());
		out.printf(format, "MaxSessionCount", bean.getMaxSessionCount());
		out.printf(format, "EnableCompression", bean.isEnableCompression());
		out.printf(format, "EnableBlackList", bean.isEnableBlackList());
		out.printf(format, "CorePoolSize", bean.getCorePoolSize());
		out.printf(format, "MaxPoolSize", bean.getMaxPoolSize());
		out.printf(format, "ScheduleThreadPoolSize", bean.getScheduleThreadPoolSize());
		out.printf(format, "DisConnIdleTime(sec)", bean.getDisConnIdleTime());
	}
	
	/**
	 * The confirmation is printed only after clearPushQueue returns; if the bean call throws, no
	 * message appears.
	 */
	private void clearPushQueue(){
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		bean.clearPushQueue();
		out.println("push queue clear.");
	}
	
	private void clearRequestQueue(){
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		bean.clearRequestQueue();
		out.println("request queue clear.");
	}
	
	private void clearResponseQueue(){
		GameServerMXBean bean = MBeanManager.get().getGameServerMXBean();
		bean.clearResponseQueue();
		out.println("response queue clear.");
	}

	@Override
	public String getDesc() {
		return "control game server";
	}

	/**
	 * Extends the inherited option set. Flags declared with true need an argument, which execute
	 * reads with getOptionValue, e.g. -k followed by a session id, or -c push.
	 */
	@Override
	protected Options getOptions() {
		Options o = super.getOptions();
		o.addOption("k", true, "kickout user.");
		o.addOption("srv", false, "show service info.");
		o.addOption("q", false, "show queue info.");
		o.addOption("s", false, "show session info.");
		o.addOption("is", false, "show idle session info.");
		o.addOption("sa", true, "show session attribute info.");
		o.addOption("r", false, "show room info.");
		o.addOption("prefix", true, "name prefix");
		o.addOption("rs", true, "show room session info.");
		o.addOption("ra", true, "show room attribute info.");
		o.addOption("cra", true, "clear room attribute");
		o.addOption("csa", true, "clear session attribute");
		o.addOption("attrid", true, "attribute id.");
		o.addOption("h", false, "show help info.");
		o.addOption("i", false, "show server info.");
		o.addOption("c", true, "clear queue.(push/request/response)");
		o.addOption("p", false, "show performance info.");
		o.addOption("ap", false, "show all method performance info.");
		o.addOption("apm", true, "show method performance info");
		return o;
	}
}
