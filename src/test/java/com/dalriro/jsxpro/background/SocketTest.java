package com.dalriro.jsxpro.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.object.SockRecvDataTrade;
import com.dalriro.jsxpro.service.SocketService;
import com.dalriro.jsxpro.service.SslClient;
import com.dalriro.jsxpro.stub.MarketData;
import com.dalriro.jsxpro.stub.SocketStandIn;
import com.dalriro.jsxpro.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * SslClient's framing and SocketService's handling against the socket stand-in. The real endpoint
 * (hidden host/port, TLS with the embedded stores) can't be reached: the client is made without
 * its constructor and its sockets are plain TCP to the stand-in (PlainSslFactory).
 */
@RunWith(RobolectricTestRunner.class)
public class SocketTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private SocketStandIn standIn;

    public static class Trades {
        final List<String> seen = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onMessageEvent(SockRecvDataTrade event) {
            seen.add(event.getData());
        }
    }

    @Before
    public void setUp() throws Exception {
        standIn = SocketStandIn.start(MarketData.load());
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private SslClient newClient() throws Exception {
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        SslClient client = (SslClient) ((sun.misc.Unsafe) f.get(null)).allocateInstance(SslClient.class);
        ReflectionHelpers.setField(client, "buffer", new ByteArrayOutputStream());
        ReflectionHelpers.setField(client, "host", "127.0.0.1");
        ReflectionHelpers.setField(client, "port", standIn.getPort());
        ReflectionHelpers.setField(client, "socketFactory", new PlainSslFactory());
        return client;
    }

    private static void connect(SslClient client, Object listener) {
        ReflectionHelpers.callInstanceMethod(client, "connect", ClassParameter.from(SslClient.ConnectListener.class, listener));
    }

    private static boolean within(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void framesSplitAcrossReadsAndSharingOneReadAreEachDelivered() throws Exception {
        SslClient client = newClient();
        connect(client, null);
        client.writeMessage("AUTH tester");
        assertTrue(within(3000, () -> standIn.received().contains("AUTH tester")));

        standIn.sendRaw("\u0002TRADE,BBCA,RG,".getBytes(StandardCharsets.UTF_8));
        assertNull(client.readMessage());
        standIn.sendRaw("100000,9900,10,99000,10\u0003\u0002PING 5\u0003".getBytes(StandardCharsets.UTF_8));
        assertEquals("TRADE,BBCA,RG,100000,9900,10,99000,10\nPING 5", client.readMessage());
        client.close();
    }

    @Test
    public void serviceStartedAsTheHeartbeatStartsItLogsTheFailedConnection() throws Exception {
        AppTestSupport.storeUser("bg-start");
        Intent start = new Intent(ctx, SocketService.class).setAction("com.jsxpro.dalriro.socketservice.action.startforeground");
        ServiceController<SocketService> service = Robolectric.buildService(SocketService.class, start).create().startCommand(0, 1);
        try {
            // the hidden host and port stay undecoded: the connection attempt fails and is logged
            assertTrue(within(3000, () -> ShadowLog.getLogsForTag("SocketService").stream()
                    .anyMatch(l -> l.msg.startsWith("startSocket: "))));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void serviceFollowsPostsTradesAnswersPingAndGivesNoAlertWithoutPremium() throws Exception {
        AppTestSupport.storeUser("bg-socket");
        // created without onCreate, which reads the hidden host/port; registered as onCreate does
        SocketService service = Robolectric.buildService(SocketService.class).get();
        EventBus.getDefault().register(service);
        Trades trades = new Trades();
        EventBus.getDefault().register(trades);
        try {
            // what startSocket does once the client is made
            SslClient client = newClient();
            ReflectionHelpers.setField(service, "client", client);
            connect(client, ReflectionHelpers.getField(service, "socketCallback"));
            assertTrue(within(3000, () -> standIn.received().stream().anyMatch(c -> c.startsWith("AUTH "))));

            CommonUtils.sendSocketData(ctx, "FOLLOW BBCA");
            assertTrue(within(8000, () -> trades.seen.stream().anyMatch(t -> t.startsWith("TRADE,BBCA,RG,"))));

            String token = standIn.ping();
            assertTrue(within(8000, () -> standIn.received().contains("PONG " + token)));
            assertNull(Jobs.pending(ctx, 1));
        } finally {
            ReflectionHelpers.setField(service, "running", false);
            EventBus.getDefault().unregister(trades);
            EventBus.getDefault().unregister(service);
        }
    }
}
