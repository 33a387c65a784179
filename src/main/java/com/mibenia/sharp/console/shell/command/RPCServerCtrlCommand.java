/*
 * Console command for the RPC server's management bean: it prints the port and pool sizes, queue
 * sizes and counters, or a table of connected client sessions, and can empty either the request or
 * the response queue. execute runs at most one action per call, chosen by flag priority, and each
 * helper fetches the bean from MBeanManager and writes rows to the inherited out stream.
 */
package com.mibenia.sharp.console.shell.command;

import com.mibenia.sharp.console.MBeanManager;
import com.mibenia.sharp.console.shell.Command;
import com.mibenia.sharp.rpcserver.mbean.RPCClientInfo;
import com.mibenia.sharp.rpcserver.mbean.RPCServerMXBean;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

/**
 * game server 状态查看
 * 
 *
 */
public class RPCServerCtrlCommand extends Command{

	@Override
	public void execute(CommandLine cli) {
		if(cli.hasOption("h") || cli.getOptions().length ==0){
			this.printHelp();
			return;
		}
		
		// The first matching flag wins, so combining -i and -q shows only server info.
		if(cli.hasOption("i")){
			this.showServerInfo();
		}else if(cli.hasOption("s")){
			this.showSessionInfo();
		}else if(cli.hasOption("q")){
			this.showQueueInfo();
		}else if(cli.hasOption("c")){
			String queue = cli.getOptionValue("c");
			// The -c value is compared exactly and case-sensitively; only request and response are
			// accepted, and anything else prints an error and clears nothing.
			if(queue.equals("request")){
				this.clearRequestQueue();
			}else if(queue.equals("response")){
				this.clearResponseQueue();
			}else{
				this.err.print("can not found queue:"+queue);
			}
		}else if(cli.hasOption("s")){
			this.showSessionInfo();
		}
	}
	
	private void showQueueInfo(){
		RPCServerMXBean bean = MBeanManager.get().getRPCServerMXBean();
		String format = "%-25s : %-20s\n";
		this.out.format(format, "RequestQueueSize",bean.getRequestQueueSize());
		this.out.format(format, "ResponseQueueSie",bean.getResponseQueueSize());
		this.out.format(format, "RequestCount",bean.getRequestCount());
		this.out.format(format, "ResponseCount",bean.getResponseCount());
		this.out.format(format, "DroppedRequestCount",bean.getDroppedRequestCount());
	}
	
	private void showSessionInfo(){
		RPCServerMXBean bean = MBeanManager.get().getRPCServerMXBean();
		List<RPCClientInfo> clients = bean.getClients();
		this.printSession(clients);
	}

	
	private void printSession(List<RPCClientInfo> sessions){
		// Sorts the caller's list in place, ascending by the natural order of session id, so the
		// rows come out in id order and the list passed in is reordered.
		Collections.sort(sessions, new Comparator<RPCClientInfo>() {

			@Override
			public int compare(RPCClientInfo o1, RPCClientInfo o2) {
				return o1.getSessionId().compareTo(o2.getSessionId());
			}
		});
		this.out.println("total "+ sessions.size()+ " session(s)");
		String format = "%-5s %-5s %-15s %-15s %-15s %-20s %-5s %-5s %-5s\n";
		this.out.printf(format,"#","ID","REMOTE ADDR","REMOTE HOST","REMOTE PORT","CREATE DATE"
				,"#REC","#SENT","#EXCEPTION");
		// The row number starts at 0 and follows the sorted order, not the session id.
		int i = 0;
		// Month, day and time only, with no year; a session without a create date shows NULL
		// instead.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
		for(RPCClientInfo client : sessions){
			String date = "NULL";
			if(client.getCreateDate() != null){
				date = sdf.format(client.getCreateDate());
			}
			// The arguments must stay in the header's order: index, id, address, host, port, date,
			// received, sent, exceptions.
			this.out.printf(format,i++,client.getSessionId(),client.getRemoteAddr(),client.getRemoteHost()
					,client.getRemotePort(),date,client.getReceivePackageCount()
					,client.getSentPackageCount(),client.getExceptionCount());
		}
	}
	
	private void showServerInfo(){
		RPCServerMXBean bean = MBeanManager.get().getRPCServerMXBean();
		String format = "%-30s: %-10s\n";
		this.out.printf(format, "Port",bean.getPort());
		this.out.printf(format, "CorePoolSize",bean.getCorePoolSize());
		this.out.printf(format, "MaxPoolSize",bean.getMaxPoolSize());
		this.out.printf(format, "MaxRequestQueueSize",bean.getMaxRequestQueueSize());
	}
	
	private void clearRequestQueue(){
		RPCServerMXBean bean = MBeanManager.get().getRPCServerMXBean();
		bean.clearRequestQueue();
		this.out.println("request queue clear.");
	}
	
	private void clearResponseQueue(){
		RPCServerMXBean bean = MBeanManager.get().getRPCServerMXBean();
		bean.clearResponseQueue();
		this.out.println("response queue clear.");
	}

	@Override
	public String getDesc() {
		return "control game server";
	}
	
	protected Options getOptions(){
		Options o = super.getOptions();
		o.addOption("h", false, "show help info.");
		o.addOption("i", false, "show server info.");
		o.addOption("s", false, "show session info.");
		o.addOption("q", false, "show queue info.");
		o.addOption("c", true, "clear queue.(request/response)");
		return o;
	}

}
