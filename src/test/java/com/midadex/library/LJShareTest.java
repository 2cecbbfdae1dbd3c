/*
 * Checks that LJIntent wraps files in a FileProvider share and that LJContentReceiverBase takes in
 * and resolves shared streams. The share tests call LJIntent with paths under the activity's files
 * folder, then pop the started chooser and inspect the intent it wraps. The receive tests build
 * ACTION_SEND or ACTION_SEND_MULTIPLE intents by hand, feed them to a fresh receiver and read back
 * the count, the raw URIs and the resolved paths. Because FileProvider caches its roots
 * statically, a @Before step clears that cache before each test.
 */
package com.midadex.library;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LJShareTest extends LJTestBase {
	/**
	 * Expected URI prefix for any file under the activity's files folder once the share has mapped
	 * it.
	 */
	private static final String FILES = "content://com.midadex.fileprovider/files/";

	/** FileProvider keeps its roots across tests, and each test has other folders. */
	@Before public void forgetProviderRoots() throws Exception {
		// Reads a private static field by name, so if FileProvider has no field of that name,
		// getDeclaredField throws and every test in the class fails in setup.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/**
	 * Only builds a path; no test creates the file, so the share must not need the file to exist.
	 */
	private String file(String name) {
		return new File(activity.getFilesDir(), name).getPath();
	}

	/** The intent inside the chooser that the last share started. */
	private Intent shared() {
		// This pops the recorded start, so each call sees the next share in order, and a share
		// that started nothing leaves null here.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * getParcelableArrayListExtra returns an ArrayList, and assertEquals compares lists element by
	 * element in order, so the expected value is built in the same shape.
	 */
	private static ArrayList<Uri> uris(String... uris) {
		ArrayList<Uri> list = new ArrayList<Uri>();
		for (String uri : uris)
			list.add(Uri.parse(uri));
		return list;
	}

	@Test public void sharesOneFileThroughTheChooser() {
		assertTrue(LJIntent.ContentShare(activity, "com.midadex", 1, "Share", file("a.txt"), "text/plain"));
		Intent intent = shared();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertEquals(Uri.parse(FILES + "a.txt"), intent.getParcelableExtra(Intent.EXTRA_STREAM));
		// The read grant lets the app the user picks open the content URI.
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}

	@Test public void sharesSeveralFilesWithEmailExtrasOnlyForEmail() {
		String[] files = { file("a.txt"), file("b.txt") };
		String[] to = { "someone@example.com" };
		// The mail type message/rfc822 is the case where recipients, subject and body are expected
		// as extras.
		assertTrue(LJIntent.ContentShare(activity, "com.midadex", 1, "Share", files, "message/rfc822", to, "Subject", "Text"));
		Intent intent = shared();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
		assertEquals(uris(FILES + "a.txt", FILES + "b.txt"), intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		assertEquals(Arrays.asList(to), Arrays.asList(intent.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		assertEquals("Subject", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", intent.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(LJIntent.ContentShare(activity, "com.midadex", 1, "Share", files, "text/plain", to, "Subject", "Text"));
		intent = shared();
		assertEquals(uris(FILES + "a.txt", FILES + "b.txt"), intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		// The same call with text/plain must still attach both files but add none of the mail
		// extras.
		assertFalse(intent.hasExtra(Intent.EXTRA_EMAIL) || intent.hasExtra(Intent.EXTRA_SUBJECT) || intent.hasExtra(Intent.EXTRA_TEXT));
	}

	@Test public void sharesThroughAnEmailApp() {
		String[] to = { "someone@example.com" };
		// Even a single attachment is expected as ACTION_SEND_MULTIPLE here.
		assertTrue(LJIntent.ShareContentViaEmail(activity, "com.midadex", 1, "Mail", new String[] { file("a.txt") }, "text/plain", to, "Subject", "Text"));
		Intent intent = shared();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
		// A SENDTO "mailto:" selector narrows the chooser to mail apps, while the outer intent
		// still carries the attachments.
		assertEquals(Intent.ACTION_SENDTO, intent.getSelector().getAction());
		assertEquals(Uri.parse("mailto:"), intent.getSelector().getData());
		assertEquals(uris(FILES + "a.txt"), intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		assertEquals("Subject", intent.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test public void shareFailsForAFileTheProviderCannotMap() {
		// /proc lies outside the files folder, so the provider has no root that maps it.
		String outside = "/proc/outside.txt";
		assertFalse(LJIntent.ContentShare(activity, "com.midadex", 1, "Share", outside, "text/plain"));
		// One path that cannot be mapped fails the whole batch, even though a.txt alone would map.
		assertFalse(LJIntent.ContentShare(activity, "com.midadex", 1, "Share", new String[] { file("a.txt"), outside }, "text/plain", null, null, null));
		assertFalse(LJIntent.ShareContentViaEmail(activity, "com.midadex", 1, "Mail", new String[] { outside }, "text/plain", null, null, null));
		// No failed call may have started a chooser.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	private LJContentReceiverBase receive(String mimeTypes, Intent intent) {
		LJContentReceiverBase receiver = new LJContentReceiverBase();
		// Init must run before Receive, because Receive filters against the types given here.
		receiver.Init(activity, mimeTypes);
		receiver.Receive(intent);
		return receiver;
	}

	private static Intent send(String type, Uri... uris) {
		// One URI goes as a single EXTRA_STREAM with ACTION_SEND; any other count goes as a list,
		// which keeps null entries.
		Intent intent = new Intent(uris.length == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
		intent.setType(type);
		if (uris.length == 1)
			intent.putExtra(Intent.EXTRA_STREAM, uris[0]);
		else
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(uris)));
		return intent;
	}

	@Test public void receivesSharedFilesAndResolvesTheirPaths() {
		Uri png = Uri.parse("file:///sdcard/a.png");
		LJContentReceiverBase receiver = receive("image/|video/", send("image/png", png));
		assertEquals(1, receiver.GetCount());
		assertEquals(png, receiver.GetRawUri(0));
		assertEquals("/sdcard/a.png", receiver.GetResolved(0));

		Uri noExtension = Uri.parse("file:///sdcard/a");
		Uri text = Uri.parse("file:///sdcard/b.txt");
		Uri web = Uri.parse("http://example.com/c.png");
		// Five URIs, one of them null, give a count of 4: the null is dropped, the rest keep their
		// order. The path without an extension, the text file and the http URI resolve to null;
		// only d.mp4 resolves.
		receiver = receive("image/|video/", send("image/*", noExtension, null, text, web, Uri.parse("file:///sdcard/d.mp4")));
		assertEquals(4, receiver.GetCount());
		assertNull(receiver.GetResolved(0));
		assertNull(receiver.GetResolved(1));
		assertNull(receiver.GetResolved(2));
		assertEquals("/sdcard/d.mp4", receiver.GetResolved(3));
	}

	@Test public void mimeFilterAndHistoryRelaunchDecideWhatIsTaken() {
		Uri txt = Uri.parse("file:///sdcard/b.txt");
		// A text/plain intent against an image/ filter is not taken.
		assertEquals(0, receive("image/", send("text/plain", txt)).GetCount());
		// With no intent type nothing is taken, even under an empty filter.
		assertEquals(0, receive("", send(null, txt)).GetCount());
		assertEquals("/sdcard/b.txt", receive("", send("text/plain", txt)).GetResolved(0));
		// A space-separated filter matches here as well as the "|" form used above.
		assertEquals("/sdcard/b.txt", receive("image/ text/", send("text/plain", txt)).GetResolved(0));
		Intent fromHistory = send("text/plain", txt).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		// An intent relaunched from history is ignored, so reopening the app from recents does not
		// take the same files in again.
		assertEquals(0, receive("", fromHistory).GetCount());
	}

	/** A media provider that knows one image's path; for images/3 it has no path column. */
	public static class MediaProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * notes/2 reports text/plain, so an image/ filter must reject it before any path lookup.
		 */
		@Override public String getType(Uri uri) { return uri.getLastPathSegment().equals("2") ? "text/plain" : "image/jpeg"; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// For images/3 the cursor has only an _id column, so the path column is absent; for
			// other URIs it uses the caller's projection, which must have exactly one column,
			// since MatrixCursor.addRow rejects a row of another length.
			MatrixCursor cursor = new MatrixCursor(uri.getLastPathSegment().equals("3") ? new String[] { "_id" } : projection);
			cursor.addRow(new Object[] { "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg" });
			return cursor;
		}
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test public void contentUrisResolveThroughTheirProvider() {
		// Registers the provider under the authority the content URIs below use.
		Robolectric.setupContentProvider(MediaProvider.class, "media.test");
		Uri image = Uri.parse("content://media.test/images/1");
		Uri note = Uri.parse("content://media.test/notes/2");
		Uri noPathColumn = Uri.parse("content://media.test/images/3");
		LJContentReceiverBase receiver = receive("image/", send("image/*", image, note, noPathColumn));
		// Only images/1 passes the type filter and has a path column, so only index 0 resolves.
		assertEquals("/sdcard/DCIM/1.jpg", receiver.GetResolved(0));
		assertNull(receiver.GetResolved(1));
		assertNull(receiver.GetResolved(2));
	}
}
