/*
 * Holds one push notification IQ as twelve optional string fields and writes them back as child
 * elements of a notification element in the androidpn:iq:notification namespace.
 * getChildElementXML builds that element with the private append helper, which emits fields in a
 * fixed order and skips any that are null. NotificationPacketListener reads the fields through the
 * getters. It falls back to the m-, f- and t-prefixed fields when the matching primary field is
 * empty.
 */
package tv.huan.msgbox;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 推送通知的IQ：NotificationIQProvider 把 &lt;notification
 * xmlns="androidpn:iq:notification"&gt; 的各个子元素填进来，toXML 再按原样写回。
 */
public class NotificationIQ extends IQ {

	private String id;

	private String apiKey;

	private String msgType;

	private String content;

	private String toUser;

	private String fromUser;

	private String didtoken;

	private String bcname;

	/**
	 * Alternate type field, used by the listener when msgType is null or empty.
	 */
	private String mType;

	private String mContent;

	private String fDnum;

	private String tDnum;

	/**
	 * Field order never depends on which fields are set: with only id and content set, the output
	 * is a notification element holding an id element followed by a content element.
	 */
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<notification xmlns=\"androidpn:iq:notification\">");
		append(buf, "id", id);
		append(buf, "apiKey", apiKey);
		append(buf, "msgType", msgType);
		append(buf, "content", content);
		append(buf, "toUser", toUser);
		append(buf, "fromUser", fromUser);
		append(buf, "didtoken", didtoken);
		append(buf, "bcname", bcname);
		append(buf, "mType", mType);
		append(buf, "mContent", mContent);
		append(buf, "fDnum", fDnum);
		append(buf, "tDnum", tDnum);
		buf.append("</notification>");
		return buf.toString();
	}

	/**
	 * Null skips the element entirely, while an empty string still writes an empty open and close
	 * pair. escapeForXML turns characters such as < or & in content into entities, so the value
	 * cannot break the surrounding markup.
	 */
	private static void append(StringBuilder buf, String name, String value) {
		if (value != null) {
			buf.append("<").append(name).append(">")
					.append(StringUtils.escapeForXML(value))
					.append("</").append(name).append(">");
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	public String getDidtoken() {
		return didtoken;
	}

	public void setDidtoken(String didtoken) {
		this.didtoken = didtoken;
	}

	public String getBcname() {
		return bcname;
	}

	public void setBcname(String bcname) {
		this.bcname = bcname;
	}

	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public String getfDnum() {
		return fDnum;
	}

	public void setfDnum(String fDnum) {
		this.fDnum = fDnum;
	}

	public String gettDnum() {
		return tDnum;
	}

	public void settDnum(String tDnum) {
		this.tDnum = tDnum;
	}

}
