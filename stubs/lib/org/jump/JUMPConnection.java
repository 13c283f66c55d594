package org.jump;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.ParserFactory;
import com.galnovex.uap.sns.protocol.util.IDMaker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import org.jump.filter.JumpPacketFilter;

/**
 * Stand-in for the JUMP client library's connection (org.jump is served by no registry): a small
 * working client written from the SDK's calls. The IM stand-in server speaks the same wire format.
 *
 * Wire format
 * - One TCP socket (TLS when the SDK's SSL setting is on), UTF-8, one JSON object per line ("\n").
 * - Every line is one packet: {"packet":"NAME","id":"...","from":"...","to":"...", ...}. NAME is the
 *   packet's class name below com.galnovex.uap.sns.protocol.packet, e.g. "message.MessagePacket",
 *   "message.MUCMessagePacket", "message.MessageReceiptsPacket", "IQ.vcard.VCardPacket",
 *   "IQ.items.request.PubaccountItemsRequestPacket", "presence.PresencePacket"; the other keys are the
 *   class's bean properties (JumpPacket.toJson and ParserFactory, the same codec as the REST message list).
 *   Absent keys are null; "error" in an answer fails the request with that text.
 * - Sign-in, the first line of a session:
 *     client {"packet":"auth","id":ID,"username":"account.appid.etpid","token":TOKEN,"resource":RES}
 *     server {"packet":"auth","id":ID,"jid":"account.appid.etpid@SERVER/RES"}   (signed in)
 *         or {"packet":"auth","id":ID,"error":"TEXT"}                          (refused; the server closes)
 * - A request that waits for an answer (createPacketCollectorAndSend) gets the packet whose id is the
 *   request's id; every incoming packet also goes to the listeners whose filter accepts it.
 * - The server fills "from" with the sender's full address when it relays a packet; either side ends the
 *   session by closing the socket.
 */
public class JUMPConnection {

    private final String host;
    private final int port;
    private final boolean ssl;
    private final long packetReplyTimeout = 5000;

    private Socket socket;
    private Writer writer;
    private volatile boolean connected;
    private volatile boolean authenticated;
    private String user;

    private final Map<PacketListener, JumpPacketFilter> listeners = new ConcurrentHashMap<PacketListener, JumpPacketFilter>();
    private final List<PacketCollector> collectors = new CopyOnWriteArrayList<PacketCollector>();
    private final List<AbstractConnectionListener> connectionListeners = new CopyOnWriteArrayList<AbstractConnectionListener>();
    private final BlockingQueue<JSONObject> authReplies = new ArrayBlockingQueue<JSONObject>(1);
    /**
     * Listeners run one at a time off the reading thread, so a listener may itself wait for an answer.
     */
    private final ExecutorService listenerExecutor = Executors.newSingleThreadExecutor();

    public JUMPConnection(String host, int port, boolean ssl) {
        this.host = host;
        this.port = port;
        this.ssl = ssl;
    }

    /**
     * Opens the socket and starts reading.
     */
    public synchronized void connect() throws IOException {
        socket = ssl ? SSLSocketFactory.getDefault().createSocket(host, port) : new Socket(host, port);
        writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        final BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        connected = true;
        Thread readerThread = new Thread("JUMP reader " + host + ":" + port) {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        processLine(line);
                    }
                } catch (IOException e) {
                    // the socket was closed
                } finally {
                    connected = false;
                    authenticated = false;
                }
            }
        };
        readerThread.setDaemon(true);
        readerThread.start();
    }

    /**
     * Signs in with the user's name ("account.appid.etpid") and token; refused sign-in throws.
     */
    public void login(String username, String token, String resource) throws JUMPException {
        JSONObject auth = new JSONObject();
        auth.put("packet", "auth");
        auth.put("id", IDMaker.makeId());
        auth.put("username", username);
        auth.put("token", token);
        auth.put("resource", resource);
        authReplies.clear();
        writeLine(auth.toJSONString());
        JSONObject reply;
        try {
            reply = authReplies.poll(packetReplyTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            reply = null;
        }
        if (reply == null) {
            throw connected ? new JUMPException.NoResponseException() : new JUMPException.NotConnectedException();
        }
        if (reply.getString("error") != null) {
            throw new JUMPException(reply.getString("error"));
        }
        user = reply.getString("jid");
        authenticated = true;
        for (AbstractConnectionListener listener : connectionListeners) {
            listener.authenticated(this);
        }
    }

    public synchronized void disconnect() {
        connected = false;
        authenticated = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * The signed-in full address, "account.appid.etpid@SERVER/RES"; null before sign-in.
     */
    public String getUser() {
        return user;
    }

    public void sendPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
        writeLine(packet.toJson());
    }

    /**
     * Sends the packet; the collector waits for the answer with the packet's id.
     */
    public PacketCollector createPacketCollectorAndSend(JumpPacket packet) throws JUMPException.NotConnectedException {
        PacketCollector collector = new PacketCollector(this, packet.getId());
        collectors.add(collector);
        try {
            sendPacket(packet);
        } catch (JUMPException.NotConnectedException e) {
            collectors.remove(collector);
            throw e;
        }
        return collector;
    }

    public void addPacketListener(PacketListener listener, JumpPacketFilter filter) {
        listeners.put(listener, filter);
    }

    public void removePacketListener(PacketListener listener) {
        listeners.remove(listener);
    }

    public void addConnectionListener(AbstractConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(AbstractConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    long getPacketReplyTimeout() {
        return packetReplyTimeout;
    }

    void removeCollector(PacketCollector collector) {
        collectors.remove(collector);
    }

    private void writeLine(String line) throws JUMPException.NotConnectedException {
        if (!connected) {
            throw new JUMPException.NotConnectedException();
        }
        try {
            synchronized (this) {
                writer.write(line);
                writer.write('\n');
                writer.flush();
            }
        } catch (IOException e) {
            disconnect();
            throw new JUMPException.NotConnectedException();
        }
    }

    private void processLine(String line) {
        JSONObject json;
        try {
            json = JSON.parseObject(line);
        } catch (RuntimeException e) {
            return;
        }
        if (json == null) {
            return;
        }
        if ("auth".equals(json.getString("packet"))) {
            authReplies.offer(json);
            return;
        }
        final JumpPacket packet = ParserFactory.getDefaultDecoder().decodePacket(json);
        if (packet == null) {
            return;
        }
        for (PacketCollector collector : collectors) {
            if (collector.getId() != null && collector.getId().equals(packet.getId())) {
                collector.offer(packet);
            }
        }
        for (final Map.Entry<PacketListener, JumpPacketFilter> entry : listeners.entrySet()) {
            if (entry.getValue().accept(packet)) {
                listenerExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            entry.getKey().processPacket(packet);
                        } catch (Exception e) {
                            // a failing listener does not stop the others
                        }
                    }
                });
            }
        }
    }
}
