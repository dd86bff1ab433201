/*
 * A thread reads from a socket and logs each chunk as text until the stream ends, the socket
 * closes, or release is called. The socket is held only weakly, so run returns at once if it has
 * already been collected. release sets the stop flag and closes the socket, which ends a blocked
 * read with an IOException.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi.socket;

import com.welbefen.kit.utils.logutils.MXLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.Arrays;

public class ReadServerThread extends Thread {

	private static final String Tag = "app3c";
	private WeakReference<Socket> wSocket;
	/**
	 * Written by release and read by the loop in run, each time it checks before a read.
	 */
	private boolean stopReceice;
	public ReadServerThread(Socket socket){
		this.wSocket = new WeakReference<>(socket);
		stopReceice =false;
	}

	public void release(){
		stopReceice = true;
		try {
			if(wSocket!= null){
			Socket socket = wSocket.get();
				if(socket != null) {
					if (!socket.isClosed())
						socket.close();
					// The reference is cleared only when the socket was still reachable.
					wSocket= null;
				}
			}
		} catch (IOException e) {
			MXLog.e("mx_app_warning", e);
		}
	}

	
	@Override
	public void run() {
		super.run();
		// A local copy is used because release may set the field to null meanwhile.
		WeakReference<Socket> ref = wSocket;
		Socket socket = ref == null ? null : ref.get();
		if(socket== null)
			return;
		try {
			InputStream inputStream = socket.getInputStream();
			byte[] buffer = new byte[4 * 1024];
			int temp = 0;
			while (!socket.isClosed() && !socket.isInputShutdown() && !stopReceice) {
				if ((temp = inputStream.read(buffer, 0, buffer.length)) == -1)
					break;
				if(temp >0)
					MXLog.d(Tag,new String(Arrays.copyOf(buffer, temp)).trim());
			}
			
		} catch (IOException e) {
			MXLog.e("mx_app_warning", e);
			MXLog.w(Tag, "读取线程出错....." + e.getMessage());
		}
		
	}

}
