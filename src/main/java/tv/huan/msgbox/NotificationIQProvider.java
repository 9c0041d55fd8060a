/*
 * Converts an incoming notification IQ into a NotificationIQ by walking the XML pull events until
 * the closing notification tag. Each start tag whose name matches a known field has its text read
 * and passed to the matching setter. Other tags are passed over, and fields absent from the XML
 * keep NotificationIQ's defaults.
 */
package tv.huan.msgbox;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * A NotificationIQProvider parses PacketExtensions (Notifications) out of the
 * received packets, then returns them in form of a Java object that can be
 * interpreted by the application.
 * 
 * 
 */
public class NotificationIQProvider implements IQProvider {

	public NotificationIQProvider() {
		super();
	}

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		NotificationIQ notification = new NotificationIQ();
		boolean done = false;
		// The loop ends only on the end tag named notification. Inner end tags never reach this
		// check, because nextText consumes them.
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("id".equals(parser.getName())) {
					// nextText leaves the parser on the element's end tag, whose name is the same,
					// so the later checks in this pass cannot match a different field.
					notification.setId(parser.nextText());
				}
				if ("apiKey".equals(parser.getName())) {
					notification.setApiKey(parser.nextText());
				}
				if ("msgType".equals(parser.getName())) {
					notification.setMsgType(parser.nextText());
				}
				if ("content".equals(parser.getName())) {
					notification.setContent(parser.nextText());
				}
				if ("toUser".equals(parser.getName())) {
					notification.setToUser(parser.nextText());
				}
				if ("fromUser".equals(parser.getName())) {
					notification.setFromUser(parser.nextText());
				}
				if ("didtoken".equals(parser.getName())) {
					notification.setDidtoken(parser.nextText());
				}
				if ("bcname".equals(parser.getName())) {
					notification.setBcname(parser.nextText());
				}
				if ("mType".equals(parser.getName())) {
					notification.setmType(parser.nextText());
				}
				if ("mContent".equals(parser.getName())) {
					notification.setmContent(parser.nextText());
				}
				if ("fDnum".equals(parser.getName())) {
					notification.setfDnum(parser.nextText());
				}
				if ("tDnum".equals(parser.getName())) {
					notification.settDnum(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if ("notification".equals(parser.getName())) {
					done = true;
				}
			}
		}

		return notification;
	}

}
