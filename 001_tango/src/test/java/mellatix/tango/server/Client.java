package mellatix.tango.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import mellatix.tango.messages.LogaccMessage;
import mellatix.tango.messages.LoginMessage;
import mellatix.tango.messages.Message;
import mellatix.tango.messages.Net;
import mellatix.tango.messages.PingMessage;
import mellatix.tango.messages.SupdMessage;

/** a client of the central server over loopback: records what the server sends and answers its PINGs */
class Client {
    final Net net;
    final LinkedBlockingQueue<Message> in = new LinkedBlockingQueue<>();
    volatile boolean pong = true;
    int uid;

    Client(int port) throws IOException {
        net = new Net(new Socket(InetAddress.getLocalHost(), port));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Message m = net.receive();
                    if (m instanceof PingMessage && pong) {
                        Thread.sleep(50); // lets Timeout mark the ping as sent before the answer comes
                        send(m);
                    }
                    in.add(m);
                }
            } catch (IOException | InterruptedException e) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** connects and logs in; uid is 0 when refused */
    static Client login(int port, String name, String passwd) throws Exception {
        Client c = new Client(port);
        c.uid = c.login(name, passwd).getUID();
        return c;
    }

    LogaccMessage login(String name, String passwd) throws InterruptedException {
        send(new LoginMessage(name, passwd));
        return next(LogaccMessage.class, m -> true);
    }

    void send(Message m) {
        try {
            net.send(m);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** the next message of that class matching p, skipping others; null after 10 s */
    <T extends Message> T next(Class<T> c, Predicate<T> p) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        Message m;
        while ((m = in.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
            if (c.isInstance(m) && p.test(c.cast(m)))
                return c.cast(m);
        return null;
    }

    SupdMessage supd(int what, int sid, int uid) throws InterruptedException {
        return next(SupdMessage.class, m -> m.getWhat() == what && m.getSID() == sid && m.getUID() == uid);
    }
}
