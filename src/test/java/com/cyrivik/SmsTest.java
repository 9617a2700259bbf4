/*
 * Sends two texts through SmsSender with a proxy FrameListener that records which callback fires,
 * and reads the outbox file that the SMS connection appends to. The outbox path is put in a system
 * property before the phone starts. The first send goes to a real number and must call onUpdate
 * and add one line. The second has an empty number and must call onRender and leave the file
 * unchanged.
 */
package com.cyrivik;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** J16: SmsSender through the SMS device stand-in, run in the MIDlet's emulator. */
public class SmsTest {

    private Phone phone;

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void sendSmsCallsOnUpdateAfterDeliveryAndOnRenderWithoutANumber() throws Exception {
        File outbox = File.createTempFile("outbox", ".txt");
        System.setProperty("linecam.sms.outbox", outbox.getPath());
        phone = Phone.start();
        // Capacity 4 leaves room for the two callbacks expected; add throws IllegalStateException
        // if the queue ever fills.
        BlockingQueue<String> calls = new ArrayBlockingQueue<String>(4);
        Class<?> listenerType = phone.type("general.core.FrameListener");
        // Every listener method, whatever its arguments, only queues its own name. The proxy is
        // defined in the class loader of the interface the phone returns, not the test's loader.
        Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] {listenerType},
                (proxy, method, args) -> calls.add(method.getName()));

        phone.call("general.config.SmsSender", "sendSms", listener, "Gate camera is up", "+15551234");
        // poll gives null after 10 seconds without a call, which fails this check instead of
        // hanging.
        assertEquals("onUpdate", calls.poll(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("to +15551234: Gate camera is up"), Files.readAllLines(outbox.toPath()));

        phone.call("general.config.SmsSender", "sendSms", listener, "Nobody reads this", "");
        assertEquals("onRender", calls.poll(10, TimeUnit.SECONDS));
        List<String> after = Files.readAllLines(outbox.toPath());
        // Still the single line from the first send: the send with an empty number appended
        // nothing.
        assertEquals(Collections.singletonList("to +15551234: Gate camera is up"), after);
    }
}
