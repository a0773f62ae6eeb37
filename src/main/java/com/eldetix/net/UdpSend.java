/*
 * Lazily creates one shared holder of a broadcast-enabled UDP socket and the limited broadcast
 * address 255.255.255.255. If setup fails, the error is printed and the fields stay null.
 */
package com.eldetix.net;

import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpSend {

	private  static UdpSend udpSend = null;
	private DatagramSocket datagramSocket = null;
	private InetAddress address = null;
	
	private UdpSend(){
		initSocket();		
	}
	
	public static UdpSend getInstance(){
		if(udpSend == null){
			udpSend = new UdpSend();
		}
		return udpSend;
		
	}
	
	private void initSocket(){		
		try {
			datagramSocket = new DatagramSocket();
			datagramSocket.setBroadcast(true);
			address = InetAddress.getByName("255.255.255.255");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
