/**
 * Stand-in for the SMS billing service's message popup; it is not the real service. It prints
 * the message it is asked to show.
 */
public final class MessageHandler {

	public static final void display(String title, byte infoIndex) {
		System.out.println(new StringBuffer(title).append(": 消息 ").append(infoIndex).toString());
	}
}
