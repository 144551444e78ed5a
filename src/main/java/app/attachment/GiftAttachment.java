/*
 * Gift attachment that returns its stored URL, whatever quality is requested.
 */
package app.attachment;

public class GiftAttachment extends Attachment {
	private String url;

	public GiftAttachment(String url) {
		super("gift");
		this.url = url;
	}

	@Override
	public String resolveUrl(String quality) {
		return url;
	}
}
