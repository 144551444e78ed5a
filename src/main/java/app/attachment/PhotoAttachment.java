/*
 * Photo attachment whose URL comes from a template, with an optional count that stays 0 under the
 * one-argument constructor.
 */
package app.attachment;

public class PhotoAttachment extends Attachment {
	private String urlTemplate;
	private int count;
	public boolean forwarded = false;

	public PhotoAttachment(String urlTemplate) {
		super("photo");
		this.urlTemplate = urlTemplate;
	}

	public PhotoAttachment(String urlTemplate, int count) {
		super("photo");
		this.urlTemplate = urlTemplate;
		this.count = count;
	}

	/**
	 * Each @ becomes quality, so a/@.jpg with big gives a/big.jpg.
	 */
	@Override
	public String resolveUrl(String quality) {
		return urlTemplate.replace("@", quality);
	}

	public int getCount() {
		return count;
	}
}
