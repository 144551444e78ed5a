/*
 * Video attachment that holds a URL template, a thumbnail template and an optional duration, which
 * stays 0 under the two-argument constructor.
 */
package app.attachment;

public class VideoAttachment extends Attachment {
	private String urlTemplate;

	private String thumbnailTemplate;

	public boolean forwarded = false;

	private int duration;

	public VideoAttachment(String urlTemplate, String thumbnailTemplate) {
		super("video");
		this.urlTemplate = urlTemplate;
		this.thumbnailTemplate = thumbnailTemplate;
	}

	public VideoAttachment(String urlTemplate, int duration, String thumbnailTemplate) {
		super("video");
		this.urlTemplate = urlTemplate;
		this.duration = duration;
		this.thumbnailTemplate = thumbnailTemplate;
	}

	/**
	 * Resolves only the video template, putting quality in place of each @.
	 */
	@Override
	public String resolveUrl(String quality) {
		return urlTemplate.replace("@", quality);
	}

	public int getDuration() {
		return duration;
	}
}
