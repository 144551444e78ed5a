/*
 * Wink attachment that carries no URL and ignores the requested quality.
 */
package app.attachment;

public class WinkAttachment extends Attachment {
	public WinkAttachment() {
		super("wink");
	}

	@Override
	public String resolveUrl(String quality) {
		return "";
	}
}
