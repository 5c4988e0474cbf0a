/*
 * Runs JPush against a local JPushStub on a free port. Keys and host are set as system properties
 * before JPushExample.start() so the Spring context picks them up. Each test then checks the
 * payload the stub recorded last. JPushConstant and the ClientConfig host are shared by all tests
 * in the JVM, so tests that change them restore them in finally blocks.
 */
package store.shenglong.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.jiguang.common.ClientConfig;
import jpushstub.JPushStub;

public class JPushTest {

    /**
     * Both keys are 24 characters long. The stub accepts a push only while JPushConstant holds
     * this exact pair.
     */
    private static final String APP_KEY = "aaaaaaaaaaaaaaaaaaaaaaa1";
    private static final String MASTER_SECRET = "bbbbbbbbbbbbbbbbbbbbbbb2";

    private static JPushStub stub;

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the system pick a free port, and stub.port() reports the port actually
        // bound.
        stub = new JPushStub(0, APP_KEY, MASTER_SECRET);
        System.setProperty("jpush.app.key", APP_KEY);
        System.setProperty("jpush.master.secret", MASTER_SECRET);
        System.setProperty("jpush.push.host", "http://localhost:" + stub.port());
        // The context is left open for the whole test class, since the pushes depend on what it
        // loaded.
        JPushExample.start();
    }

    /**
     * This is only valid after at least one push has been accepted: with an empty list the index
     * is -1 and get throws.
     */
    private static JsonObject last() {
        return stub.received.get(stub.received.size() - 1);
    }

    /**
     * A set makes the check independent of alias order. It throws if the last payload has no alias
     * array.
     */
    private static Set<String> aliases() {
        Set<String> aliases = new HashSet<>();
        for (JsonElement alias : last().getAsJsonObject("audience").getAsJsonArray("alias"))
            aliases.add(alias.getAsString());
        return aliases;
    }

    @Test
    public void keysLoadedAtStart() {
        assertEquals(APP_KEY, JPushConstant.APP_KEY);
        assertEquals(MASTER_SECRET, JPushConstant.MASTER_SECRET);
    }

    @Test
    public void pushNotify() {
        assertTrue(JPush.pushNotify("alice", "你好"));
        assertEquals(new HashSet<>(Arrays.asList("alice")), aliases());
        assertEquals("你好", last().getAsJsonObject("notification").get("alert").getAsString());
        assertTrue(JPush.pushNotify(new String[] { "bob", "carol" }, "hi", "ios"));
        assertEquals(new HashSet<>(Arrays.asList("bob", "carol")), aliases());
        assertEquals("[\"ios\"]", last().get("platform").toString());
    }

    @Test
    public void pushMessage() {
        assertTrue(JPush.pushMessage("alice", "m1"));
        assertEquals("m1", last().getAsJsonObject("message").get("msg_content").getAsString());
        assertFalse(last().has("notification"));
        assertTrue(JPush.pushMessage(new String[] { "bob", "carol" }, "m2"));
        assertEquals(new HashSet<>(Arrays.asList("bob", "carol")), aliases());
        assertEquals("m2", last().getAsJsonObject("message").get("msg_content").getAsString());
    }

    @Test
    public void platformRule() {
        // Expected mappings: none gives ["android"], ios with all gives ["ios"], all alone gives
        // the bare string "all", and uppercase IOS is not recognised and falls back to
        // ["android"].
        String[][] platforms = { {}, { "ios", "all" }, { "all" }, { "IOS" } };
        String[] expected = { "[\"android\"]", "[\"ios\"]", "\"all\"", "[\"android\"]" };
        for (int i = 0; i < platforms.length; i++) {
            assertTrue(JPush.pushMessage("alice", "p", platforms[i]));
            assertEquals(expected[i], last().get("platform").toString());
        }
    }

    @Test
    public void failedPush() throws IOException {
        int delivered = stub.received.size();
        // The secret keeps the 24-character length, so the request still goes out and the stub
        // rejects it with 401. pushNotify must then return false and record nothing.
        JPushConstant.MASTER_SECRET = "cccccccccccccccccccccccc";
        try {
            assertFalse(JPush.pushNotify("alice", "refused"));
        } finally {
            JPushConstant.MASTER_SECRET = MASTER_SECRET;
        }
        assertEquals(delivered, stub.received.size());

        int closedPort;
        // Binding and then closing a socket yields a port with no listener, so the connection
        // fails and pushMessage must return false.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ClientConfig.getInstance().setPushHostName("http://localhost:" + closedPort);
        try {
            assertFalse(JPush.pushMessage("alice", "no server"));
        } finally {
            // ClientConfig is one shared instance, so later tests would otherwise push to the dead
            // port.
            ClientConfig.getInstance().setPushHostName("http://localhost:" + stub.port());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void malformedKeysReachCaller() {
        // Unlike a wrong secret, a key of the wrong form must throw IllegalArgumentException out
        // to the caller instead of returning false. The finally block restores the key before
        // JUnit checks the exception.
        JPushConstant.APP_KEY = "short";
        try {
            JPush.pushNotify("alice", "x");
        } finally {
            JPushConstant.APP_KEY = APP_KEY;
        }
    }
}
