package rs.evvinor.msg;

import org.apache.activemq.broker.BrokerService;

/**
 * Starts the ActiveMQ broker that the programs' messaging connects to (setting pz.msg.url), on
 * the address given (tcp://127.0.0.1:61616 by default), and runs until the process ends.
 */
public class MsgBroker {

	public static void main(String[] args) throws Exception {
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(args.length > 0 ? args[0] : "tcp://127.0.0.1:61616");
		broker.start();
		broker.waitUntilStopped();
	}
}
