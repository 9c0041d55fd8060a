package tv.huan.unity.api;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import tv.huan.unity.api.bean.response.DataBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * HuanApi against the stub server: an error answer reaches the caller with its code and info (the
 * screens' tests take the answers without an error).
 */
@RunWith(RobolectricTestRunner.class)
public class HuanApiTest {

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    @Test
    public void unknownIdIsAnError() {
        DataBean topic = HuanApi.getInstance().getTopic("no-such-topic");
        assertEquals(1, topic.getError().getCode());
        assertTrue(topic.getError().getInfo(), topic.getError().getInfo().contains("no-such-topic"));
        assertNull(topic.getData());
    }
}
