/*
 * Sends a printer's command bytes through Socketmanager to a local ServerSocket and compares what
 * arrives byte for byte. It then sends again once that socket is closed, expecting getIstate to
 * report the refused connection.
 */
package ru.norvilio.norvilio.waiter.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.norvilio.norvilio.waiter.models.Printer;

// Печать по сети: байты принтера доходят до слушателя, отказ в соединении виден в getIstate()
@RunWith(RobolectricTestRunner.class)
public class SocketmanagerTest {

    @Test
    public void sendsPrinterBytesAndReportsRefusal() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Printer printer = new Printer().getFromBase(1, context);
        printer.addText("Чек 1o7-12", 0, "center");
        printer.addPrintCut();
        Socketmanager manager = new Socketmanager(context);
        manager.mAddr = "127.0.0.1";
        manager.interf = printer.getInterf();

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port 0 and a backlog of 1 on loopback: the manager's connection waits in the backlog, so
        // it can succeed before accept is called.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            manager.mPort = server.getLocalPort();
            manager.threadconnectwrite(printer.getListCommand());
            assertTrue(manager.getIstate());
            try (Socket client = server.accept(); InputStream in = client.getInputStream()) {
                // Reading to end of stream returns only once the manager has closed its socket, so
                // the comparison sees the complete job.
                in.transferTo(received);
            }
        }
        assertArrayEquals(printer.getListCommand(), received.toByteArray());

        // порт уже закрыт: соединение отклонено
        manager.threadconnectwrite(printer.getListCommand());
        assertFalse(manager.getIstate());
    }
}
