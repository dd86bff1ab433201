/*
 * Runs the SOCKS method-selection handshake on an already connected socket. It sends the version
 * byte, the method count and one byte per offered method, then reads the server's two-byte answer.
 * A reply version that differs from socksVersion raises SocksException. Otherwise the chosen
 * method byte is looked up in SocksMethodRegistry and returned.
 */
package com.dalletia.proxy.sockslib.client;

import com.dalletia.proxy.sockslib.common.SocksException;
import com.dalletia.proxy.sockslib.common.methods.SocksMethod;
import com.dalletia.proxy.sockslib.common.methods.SocksMethodRegistry;
import com.dalletia.proxy.sockslib.utils.LogMessageBuilder;
import com.dalletia.proxy.sockslib.utils.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// The generic authentication method requester
public class GenericSocksMethodRequester implements SocksMethodRequester {
    protected static final Logger logger = LoggerFactory.getLogger(GenericSocksMethodRequester.class);

    @Override
    public SocksMethod doRequest(List<SocksMethod> methodList, Socket socket, int socksVersion) throws SocksException, IOException {
        InputStream inputStream = socket.getInputStream();
        OutputStream outputStream = socket.getOutputStream();
        //| VER | NMETHODS | METHODS | 3 parts
        byte[] bytes = new byte[2 + methodList.size()];
        bytes[0] = (byte) socksVersion;
        //ver

        bytes[1] = (byte) methodList.size();
        //nmethods

        for (int i = 0; i < methodList.size(); i++) {
            bytes[i + 2] = (byte) methodList.get(i).getByte();
        }
        //socks5 method

        outputStream.write(bytes);
        //send to socks5 server

        outputStream.flush();

        // The request is logged only after it has been flushed.
        logger.debug("{}", LogMessageBuilder.build(bytes, LogMessageBuilder.MsgType.SEND));

        bytes = StreamUtil.read(inputStream, 2);
        //read the reply: VER and the selected METHOD

        logger.debug("{}", LogMessageBuilder.build(bytes, LogMessageBuilder.MsgType.RECEIVE));
        if (bytes[0] != socksVersion) {
            //means remote server not support socks5
            throw new SocksException("Remote server don't support SOCKS5");
        }

        // The method byte is looked up only after the version check has passed.
        return SocksMethodRegistry.getByByte(bytes[1]);
    }

}
