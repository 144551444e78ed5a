/*
 * Base type for message attachments: each has an integer type code and turns a quality string into
 * a URL, and subclasses set the code by passing a type name to the constructor.
 */
package app.attachment;

public abstract class Attachment {
	public int type;

	Attachment() {

	}

	/**
	 * Unknown names leave type at 0, and "video" and "videocall" both give 4.
	 */
	Attachment(String type) {
		if ("stick".equals(type))
			this.type = 6;
		else if ("request_photo".equals(type))
			this.type = 5;
		else if ("photo".equals(type))
			this.type = 2;
		else if ("video".equals(type) || "videocall".equals(type))
			this.type = 4;
		else if ("gift".equals(type))
			this.type = 1;
		else if ("wink".equals(type))
			this.type = 7;
	}

	/**
	 * Any unknown name, null included, gives -1.
	 */
	public static int typeCodeOf(String type) {
		if ("stick".equals(type))
			return 6;
		if ("request_photo".equals(type))
			return 5;
		if ("photo".equals(type))
			return 2;
		if ("video".equals(type))
			return 4;
		if ("gift".equals(type))
			return 1;
		if ("wink".equals(type))
			return 7;
		if ("smile_message".equals(type) ||
			"auto_answer".equals(type) || "greeting".equals(type))
			return 3;
		if ("videocall".equals(type))
			return 8;
		return -1;
	}

	public abstract String resolveUrl(String placeholder);
}
