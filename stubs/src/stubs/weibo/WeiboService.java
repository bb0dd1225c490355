// Stand-in for the Tencent and Sina weibo services (sign-in and posting): sign-in grants access
// at once (a new token and secret), and posting with a token keeps the post in memory, so a run
// can read what was posted through posts(). Grants are not remembered (the app keeps Sina's
// access across starts), so any token given is taken.
package stubs.weibo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WeiboService {
	/** Seconds a granted access is valid. */
	static final long EXPIRES_IN = 30L * 24 * 3600;

	private static final List<Post> sPosts = new ArrayList<Post>();

	/** Access granted by sign-in. */
	public static class Grant {
		public final String token, secret;
		public final long expiresIn;

		Grant(String token, String secret, long expiresIn) {
			this.token = token;
			this.secret = secret;
			this.expiresIn = expiresIn;
		}
	}

	/** A post the service received. */
	public static class Post {
		public final String site, text, image;

		Post(String site, String text, String image) {
			this.site = site;
			this.text = text;
			this.image = image;
		}

		@Override
		public String toString() {
			return site + ": " + text + (image == null ? "" : " [" + image + "]");
		}
	}

	private final String mSite;

	/** site is "tencent" or "sina". */
	public WeiboService(String site) {
		mSite = site;
	}

	public Grant signIn() {
		return new Grant(UUID.randomUUID().toString(), UUID.randomUUID().toString(), EXPIRES_IN);
	}

	/** Posts text (and an image path, or null); false without a token. */
	public boolean post(String token, String text, String image) {
		if (token == null || token.length() == 0) {
			return false;
		}
		synchronized (sPosts) {
			sPosts.add(new Post(mSite, text, image));
		}
		return true;
	}

	/** What was posted so far, oldest first. */
	public static List<Post> posts() {
		synchronized (sPosts) {
			return new ArrayList<Post>(sPosts);
		}
	}
}
