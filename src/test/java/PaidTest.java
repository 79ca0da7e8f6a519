/*
 * Covers the paid path, which the emulator's own SMS cannot reach, by registering an "sms"
 * protocol through MicroEmulator's ImplFactory so that each message SmsSender sends is recorded in
 * delivered as its address and text. The first test buys the first item with two sends and the
 * second item with four. It checks the counts held by the screen and by a new SmsPayScreen, which
 * reads them from storage, and what PlayerShip gains once the success text is accepted. The second
 * test runs SmsSender by hand.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.lcdui.Canvas;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Paid SMS, which no run can make: this test registers its own "sms" protocol, which delivers
 * every message into {@link #delivered}.
 */
public class PaidTest {

    static GameCanvas canvas;
    /**
     * Filled from the game loop's thread and read by the test's; Vector's methods are
     * synchronized.
     */
    static final Vector delivered = new Vector();

    static class Sms implements TextMessage {
        String text;

        /**
         * Keeps the payload so that send below can record it.
         */
        public void setPayloadText(String text) {
            this.text = text;
        }
    }

    @BeforeClass
    public static void boot() throws Exception {
        canvas = Game.boot();
        ImplFactory.registerGCF("sms", new ConnectorAdapter() {
            public Connection open(final String address, int mode, boolean timeouts) {
                return new MessageConnection() {
                    public Message newMessage(String type) {
                        return new Sms();
                    }

                    public void send(Message message) {
                        delivered.addElement(address + " " + ((Sms) message).text);
                    }

                    public void close() {
                    }
                };
            }
        });
    }

    @After
    public void hold() throws Exception {
        Game.hold();
    }

    /** Presses 发送 and waits for the screen to show the answer. */
    static void send() throws Exception {
        // The size before pressing, so the wait ends after exactly one more delivery and once the
        // screen is ready to show its answer.
        int sent = delivered.size();
        Game.pressLive(Game.LEFT_SOFT);
        Game.waitFor(() -> delivered.size() == sent + 1 && canvas.screenBuffer.ready);
    }

    @Test
    public void eachDeliveredSmsIsCountedAndStoredThenTheItemIsApplied() throws Exception {
        StageScreen stage = ItemMenuTest.itemMenu();
        // With one life, the repair is visible as the rise to 3 that is checked at the end.
        PlayerShip.lives = 1;
        ItemMenuTest.offer();
        send();
        assertEquals("sms://10600000 YOUR_SERVICE_CODE", delivered.lastElement());
        assertEquals(1, canvas.screenBuffer.sentCounts[1]);
        // A new SmsPayScreen reads the count back from storage; the message calls that store
        // "other".
        assertEquals("stored in \"other\"", 1, new SmsPayScreen(240, 320).sentCounts[1]);
        assertTrue(ItemMenuTest.payText().startsWith("已经发送第1条短信，还需发送1条扣费短信。请点击确认发送第2条。"));
        send();
        assertEquals("恭喜您，付费成功。", ItemMenuTest.payText());
        Game.pressLive(Game.LEFT_SOFT);
        Game.waitFor(() -> !canvas.showSplash);
        assertEquals("repaired", 3, PlayerShip.lives);
        assertFalse(stage.inSelectMenu);
        Game.hold();

        // Second purchase: the left soft key and a step reopen the menu, and DOWN picks the second
        // item.
        Game.press(Game.LEFT_SOFT);
        Game.step();
        Game.pressAction(Canvas.DOWN);
        ItemMenuTest.offer();
        for (int i = 1; i <= 4; i++) {
            send();
            assertEquals(i, new SmsPayScreen(240, 320).sentCounts[2]);
        }
        // Four sends of the second item leave the first item's stored count of 2 as it was.
        assertEquals("the other item's count is kept", 2, new SmsPayScreen(240, 320).sentCounts[1]);
        Game.pressLive(Game.LEFT_SOFT);
        Game.waitFor(() -> !canvas.showSplash);
        assertEquals(2, PlayerShip.primaryShot);
        assertEquals(2, PlayerShip.secondaryShot);
        assertEquals(2, PlayerShip.tertiaryShot);
    }

    @Test
    public void smsSenderSendsOneTextMessage() throws Exception {
        SmsSender sender = SmsSender.getInstance();
        sender.send("13000000000", "SMS_COMMAND_CODE");
        // Called on the test's thread rather than a new Thread, so the message has been delivered
        // when run returns.
        sender.run();
        assertEquals("sms://13000000000 SMS_COMMAND_CODE", delivered.lastElement());
    }
}
