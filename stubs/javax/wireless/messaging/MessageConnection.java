// Stand-in for JSR 120 (Wireless Messaging API), which no registry serves: the members the game calls.
// The emulator has no "sms" protocol, so Connector.open("sms://...") fails and no message is ever sent.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
