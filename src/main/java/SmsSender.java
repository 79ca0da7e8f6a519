import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text SMS on its own thread: send sets the number and text, then run sends them, as
 * SmsPayScreen.run does.
 */
public final class SmsSender implements Runnable {

	private static SmsSender instance;

	private String number;
	private String text;

	public static SmsSender getInstance() {
		if (instance == null) {
			instance = new SmsSender();
		}
		return instance;
	}

	public void send(String number, String text) {
		this.number = number;
		this.text = text;
	}

	public void run() {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage("text");
			message.setPayloadText(text);
			connection.send(message);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
