/*
 * Tests MessageQueue, which should hand out messages first in, first out. The test also expects
 * unblock to release a reader parked in getMessage with a type-0 message that writes no bytes.
 * After that, getMessage should keep returning such a message even when a real one is queued.
 */
package mellatix.tango.structures;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import mellatix.tango.messages.FinishMessage;
import mellatix.tango.messages.Message;

public class MessageQueueTest {

    @Test
    public void keepsOrderAndUnblockReleasesAWaitingReader() throws Exception {
        MessageQueue q = new MessageQueue();
        for (int i = 1; i <= 3; i++)
            q.putMessage(new FinishMessage(i));
        for (int i = 1; i <= 3; i++)
            assertEquals(i, ((FinishMessage) q.getMessage()).getAID());

        Message[] got = new Message[1];
        // The one-element array lets the lambda store its result, since a captured local must be
        // effectively final.
        Thread reader = new Thread(() -> got[0] = q.getMessage());
        reader.start();
        // Polls for up to 10 s (1000 × 10 ms) so unblock comes only after the reader is parked;
        // calling it earlier would not test the release of a waiting reader.
        for (int i = 0; i < 1000 && reader.getState() != Thread.State.WAITING; i++)
            Thread.sleep(10);
        assertEquals(Thread.State.WAITING, reader.getState());
        q.unblock();
        reader.join(10000);
        assertFalse(reader.isAlive());
        assertEquals(0, got[0].getType());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        got[0].send(new DataOutputStream(b));
        assertEquals(0, b.size());
        // after unblock getMessage returns at once, messages queued or not
        q.putMessage(new FinishMessage(4));
        assertEquals(0, q.getMessage().getType());
    }
}
