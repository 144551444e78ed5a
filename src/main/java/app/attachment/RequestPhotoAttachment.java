/*
 * Photo-request attachment that holds two URL templates and picks one by a public flag.
 */
package app.attachment;

public class RequestPhotoAttachment extends Attachment {
	private String urlTemplate, alternateUrlTemplate;
	private int priority;
	/**
	 * Can be changed after construction, and resolveUrl reads it again on each call.
	 */
	public boolean useAlternate;

	public RequestPhotoAttachment(String urlTemplate, String alternateUrlTemplate, boolean useAlternate) {
		super("request_photo");
		this.urlTemplate = urlTemplate;
		this.alternateUrlTemplate = alternateUrlTemplate;
		this.useAlternate = useAlternate;
	}

	public RequestPhotoAttachment(String urlTemplate, String alternateUrlTemplate, boolean useAlternate, int priority) {
		this(urlTemplate, alternateUrlTemplate, useAlternate);
		this.priority = priority;
	}

	/**
	 * Replaces each @ with quality in whichever template useAlternate selects, so the flag's value
	 * at call time decides the URL.
	 */
	@Override
	public String resolveUrl(String quality) {
		return (useAlternate ? alternateUrlTemplate : urlTemplate).replace("@", quality);
	}
}
