/*
 * TCP client that exchanges newline-terminated text messages with a server at a given address and
 * port. run() blocks for the life of the connection, so it must run off the Android main thread.
 * It connects, tells the listener through onConnected, then passes each received line to
 * messageReceived. sendMessage can be called from another thread once onConnected has fired, and
 * stopClient ends the session by sending CLOSED_CONNECTION and dropping the streams and listener.
 */
package ru.norvilio.norvilio.waiter.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketClient{

    private OnMessageReceived mMessageListener = null;
    private boolean mRun = false;
    private PrintWriter mBufferOut;
    private BufferedReader mBufferIn;
    private String mServerMessage;
    private String address; // ip
    private Integer port;
    private Socket socket;
    /**
     * Connect timeout in milliseconds passed to Socket.connect.
     */
    int TimeOut = 400;

    public SocketClient(String address, Integer port,
                        OnMessageReceived mMessageListener) {
        this.address = address;
        this.port = port;
        this.mMessageListener = mMessageListener;
    }

    /**
     * Returns false before run() has opened the writer, after stopClient, or once the writer has
     * recorded an error. println appends the line separator the server reads by.
     */
    public boolean sendMessage(String message){
        Boolean res = false;
        if (mBufferOut != null && !mBufferOut.checkError()) {
            mBufferOut.println(message);
            mBufferOut.flush();
            res = true;
        }
        return res;
    }

    /**
     * The close message is sent before mRun is cleared and the writer closed, because sendMessage
     * needs the writer. Closing the writer also closes the socket, so a readLine blocked in run()
     * fails instead of waiting for more input.
     */
    public void stopClient() {
        sendMessage(Constants.CLOSED_CONNECTION);
        mRun = false;
        if (mBufferOut != null) {
            mBufferOut.flush();
            mBufferOut.close();
        }
        mMessageListener = null;
        mBufferIn = null;
        mBufferOut = null;
        mServerMessage = null;

    }

    public void run() {
            try {
                InetAddress serverAddr = InetAddress.getByName(address);
                try {
                    socket = new Socket();
                    socket.connect(new InetSocketAddress(serverAddr, port), TimeOut);
                    mRun = true;
                    mBufferOut = new PrintWriter(new BufferedWriter(
                            new OutputStreamWriter(socket.getOutputStream())),true);
                    mBufferIn = new BufferedReader(new InputStreamReader(socket
                            .getInputStream()));
                    mMessageListener.onConnected();

                    // read lines until stopClient() clears mRun, the writer fails or the peer closes
                    while (mRun) {
                        // checkError reports a failure from an earlier write, which ends the loop
                        // after this read.
                        if (mBufferOut.checkError()) mRun = false;
                        mServerMessage = mBufferIn.readLine();
                        if (mServerMessage == null) mRun = false;
                        // The listener check matters because stopClient sets the listener to null
                        // while this loop may still be running.
                        if (mServerMessage != null && mMessageListener != null) {
                            mMessageListener.messageReceived(mServerMessage);
                        }

                    }
                }  catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Connection and read failures are only printed, and the listener gets no call
                    // for them.
                    if (socket != null && socket.isConnected()) socket.close();
                }
            }catch (IOException e) {
                e.printStackTrace();
            }
    }

    /**
     * Socket.isConnected stays true after the socket is closed, so this reports that a connection
     * was once made, not that it is still open.
     */
    public boolean isConnected(){
        if (socket != null && socket.isConnected()) return true;
        else return false;
    }

    public boolean isRunning(){
        return mRun;
    }

    public interface OnMessageReceived {
        public void messageReceived(String message);
        public void onConnected();
    }
}
