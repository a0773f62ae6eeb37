/*
 * Listens for UDP datagrams on port 8888 on its own thread and passes each one to the context,
 * which must implement UdpReceiveListener. The datagram is decoded to a string and split by
 * Utils.unPackMessage before delivery. startUdp starts the thread, and run binds the socket and
 * then loops on the blocking receive. stopUdp clears the flag and closes the socket, which makes a
 * pending receive throw so the loop can see the flag.
 */
package com.eldetix.net;

import android.content.Context;

import com.eldetix.util.Utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UdpReceive implements Runnable {
	
	private DatagramSocket socket = null;
	private DatagramPacket packet = null;
	private byte[] data;
	private boolean flag = true;
	
	private Context context;
	private UdpReceiveListener listener;
	
	public UdpReceive(Context context) {
		this.context = context;
		// The cast throws ClassCastException if the context does not implement the listener.
		listener = (UdpReceiveListener)context;
	}

	private void connect(){
		try {
			// The socket is created unbound so that setReuseAddress takes effect before bind.
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(8888));
			socket.setBroadcast(true);

			// The 128-byte buffer is reused for every packet; a longer datagram is cut to its
			// first 128 bytes.
			data = new byte[128];
			packet = new DatagramPacket(data, data.length);
		} catch (SocketException e) {
			e.printStackTrace();
			// Without the bound socket every receive would throw at once, so the loop is not run.
			flag = false;
		}
	}
	
	private void receive(){
		try {
			socket.receive(packet);
			// Only the getLength() bytes of this packet are decoded.
			String msg = new String(packet.getData(), 0, packet.getLength());
			listener.onUdpReceive(Utils.unPackMessage(msg));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {
		connect();
		
		while(flag){
			receive();
		}
	}

	public void startUdp(){
		Thread t = new Thread(this);
		t.start();		
	}
	
	public void stopUdp(){
		flag = false;
		if(socket != null)
			socket.close();
	}
	
	public interface UdpReceiveListener{
		void onUdpReceive(String[] msg);
	}
}
