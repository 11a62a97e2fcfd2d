/*
 * Server replacement: the push side (socket.io 0.9, through netty-socketio 1.6.5) and MESSAGE_CONFIG.
 * A client hands its login token in the handshake's "token" header and joins its member's room;
 * every store.notify(...) for a member is sent on that member's message channel, and a private
 * message on the member's pm channel.
 */
package cn.com.pelrovio.projectk.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpResponse;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PushServer {

    /** This area's state: the running socket.io side and its port. */
    static class Data {
        transient SocketIOServer io;
        transient int port;
    }

    private static final ObjectMapper JSON = new ObjectMapper();

    static String messageChannel(int memberId) {
        return "msg_" + memberId;
    }

    static String pmChannel(int memberId) {
        return "pm_" + memberId;
    }

    private static String room(int memberId) {
        return "member_" + memberId;
    }

    static void register(OfficeServer s) {
        Store store = s.store;
        Data push = store.push;
        push.port = freePort();
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(push.port);
        // netty-socketio 1.6.5 answers the handshake before it records the session as authorized;
        // on a second worker thread the client's websocket can arrive in between and be refused
        config.setWorkerThreads(1);
        config.setAuthorizationListener(h -> member(store, h.getSingleHeader("token")) != null);
        push.io = new SocketIOServer(config);
        push.io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void initChannel(Channel ch) throws Exception {
                super.initChannel(ch);
                ch.pipeline().addAfter(HTTP_ENCODER, "connectionClose", new ConnectionClose());
            }
        });
        push.io.addConnectListener(client -> {
            Store.Member m = member(store, client.getHandshakeData().getSingleHeader("token"));
            if (m != null) client.joinRoom(room(m.member_id));
        });
        push.io.start();
        s.onStop.add(push.io::stop);
        store.messageListener = (message, content) -> {
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("app_id", message.app_id);
            payload.put("sub_id", message.type_id);
            payload.put("message", content);
            send(store, message.member_id, messageChannel(message.member_id), payload);
        };

        s.route("api/message/message_config", r -> {
            int id = r.session().member.member_id;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("host", "http://127.0.0.1");
            d.put("port", push.port);
            d.put("message_channel", messageChannel(id));
            d.put("pm_channel", pmChannel(id));
            return d;
        });
    }

    /**
     * netty-socketio 1.6.5 answers each plain HTTP request (the handshake) with "Connection:
     * keep-alive" and then closes the connection; the client would send its websocket upgrade on
     * that closing connection. Says "close", as it does.
     */
    private static class ConnectionClose extends ChannelOutboundHandlerAdapter {
        @Override
        public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
            if (msg instanceof HttpResponse && ((HttpResponse) msg).getStatus().code() != 101) {
                HttpHeaders.setKeepAlive((HttpResponse) msg, false);
            }
            super.write(ctx, msg, promise);
        }
    }

    /** Whether a push client of the member is connected (tests wait for it). */
    public static boolean online(Store store, int memberId) {
        return !store.push.io.getRoomOperations(room(memberId)).getClients().isEmpty();
    }

    /** A private message for a member, on its pm channel (PmNotification's keys). */
    static void pm(Store store, int memberId, Map<String, Object> payload) {
        send(store, memberId, pmChannel(memberId), payload);
    }

    private static void send(Store store, int memberId, String channel, Map<String, Object> payload) {
        try {
            // Through JSON, so what goes out is what the app's Gson beans read.
            Object args = JSON.readTree(OfficeServer.GSON.toJson(payload));
            store.push.io.getRoomOperations(room(memberId)).sendEvent(channel, args);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Store.Member member(Store store, String token) {
        synchronized (store) {
            Store.Session session = token == null ? null : store.sessions.get(token);
            return session == null ? null : session.member;
        }
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
