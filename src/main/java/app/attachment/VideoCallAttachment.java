/*
 * Video-call attachment that records expiry, a count and ended and missed state, and derives
 * whether the call is active or pending.
 */
package app.attachment;

public class VideoCallAttachment extends Attachment {
	private String url;

	private long expiresAt;

	private int count;

	private boolean ended;

	private Boolean missed;

	public VideoCallAttachment(String url, long expiresAt, int count, boolean ended, Boolean missed) {
		super("videocall");
		this.url = url;
		this.expiresAt = expiresAt;
		this.count = count;
		this.ended = ended;
		this.missed = missed;
	}

	@Override
	public String resolveUrl(String quality) {
		return url;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Treats expiresAt as epoch seconds.
	 */
	public boolean isActive() {
		return expiresAt > System.currentTimeMillis() / 1000L;
	}

	public boolean getEnded() {
		return ended;
	}

	public boolean getMissed() {
		return missed != null && missed;
	}

	/**
	 * Pending needs count 0 and not missed-while-unended, so missed true and ended false gives
	 * false, and a null missed counts as not missed.
	 */
	public boolean isPending() {
		return !(missed != null && missed && !ended) && count == 0;
	}
}
