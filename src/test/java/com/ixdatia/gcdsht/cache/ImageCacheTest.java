/*
 * Robolectric tests for ImageCache and StreamUtils. Each test begins with external storage marked
 * as mounted, so the cache sits on the external path until a test changes that. The write helper
 * stores text for a URL through openCacheForWrite, and cached builds the path that a name maps to
 * inside the cache directory. The tests cover where the directory lives, how a URL becomes a file
 * name, storing and replacing by URL, purging by age while sparing the XmlStore files, and reading
 * whole streams.
 */
package com.ixdatia.gcdsht.cache;

import static org.junit.Assert.*;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	/**
	 * Its grandparent folder "photos" and its file name "cat.jpg" give the cache name
	 * "photoscat.jpg", which the purge test relies on.
	 */
	static final String URL = "http://img.example.com/photos/2012/cat.jpg";

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void cacheDirectoryFollowsExternalStorageState() throws IOException {
		String external = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kimagecache/";
		assertEquals(external, ImageCache.getCacheDirectory());
		ImageCache.createCacheDirectory();
		assertTrue(new File(external).isDirectory());
		// Once storage is unmounted, the expected directory moves to java.io.tmpdir with the same
		// "/kimagecache/" suffix.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		String tmp = System.getProperty("java.io.tmpdir");
		// as Android does when it starts the app
		System.setProperty("java.io.tmpdir", RuntimeEnvironment.getApplication().getCacheDir().getPath());
		try {
			assertEquals(System.getProperty("java.io.tmpdir") + "/kimagecache/", ImageCache.getCacheDirectory());
			ImageCache.createCacheDirectory();
			write(URL, "x");
			assertTrue(ImageCache.isCached(URL));
		} finally {
			// Restores the property so that later tests see the original temp directory.
			System.setProperty("java.io.tmpdir", tmp);
		}
	}

	@Test
	public void cacheFileNameIsGrandparentFolderThenFileName() {
		assertEquals("photoscat.jpg", ImageCache.getCacheFileName(URL));
		// "05" is the direct parent and is skipped, so "2012" is the grandparent taken as the
		// prefix.
		assertEquals("2012dog.png", ImageCache.getCacheFileName("http://h/a/2012/05/dog.png"));
	}

	@Test
	public void storeFetchAndReplaceByUrl() throws IOException {
		ImageCache.createCacheDirectory();
		// Shares the file name cat.jpg, but its grandparent "icons" gives "iconscat.jpg", so it
		// must not overwrite URL's file.
		String other = "http://img.example.com/icons/x/cat.jpg";
		assertFalse(ImageCache.isCached(URL));
		assertNull(ImageCache.openCacheForRead(URL));
		write(URL, "first image");
		// Reading back "second" and not a mix of the two writes shows that a write replaces the
		// old contents.
		write(URL, "second");
		write(other, "other");
		assertTrue(ImageCache.isCached(URL));
		assertEquals("second", StreamUtils.readString(ImageCache.openCacheForRead(URL), "UTF-8"));
		assertEquals("other", StreamUtils.readString(ImageCache.openCacheForRead(other), "UTF-8"));
	}

	@Test
	public void purgeDeletesOldFilesButKeepsNewOnesAndXmlStoreFiles() throws IOException {
		// The purge runs before the directory exists, and the next assertion shows that it does
		// not create it.
		ImageCache.deleteExpiredFiles();
		assertFalse(new File(ImageCache.getCacheDirectory()).exists());
		ImageCache.createCacheDirectory();
		// One day plus one minute in the past, just beyond the purge cutoff.
		long old = System.currentTimeMillis() - ImageCache.DAY_MILLIS - 60000;
		String[] kept = { XmlStore.cacheInfoFileName, XmlStore.clientInfoFileName, XmlStore.downTasksFileName };
		for (String name : kept) {
			cached(name).createNewFile();
			cached(name).setLastModified(old);
		}
		write(URL, "old");
		cached("photoscat.jpg").setLastModified(old);
		write("http://h/new/1/a.jpg", "new");
		// old + 120000 works out to now − DAY_MILLIS + 60000, one minute short of a day old, so
		// this file survives.
		cached("newa.jpg").setLastModified(old + 120000);
		ImageCache.deleteExpiredFiles();
		assertFalse(ImageCache.isCached(URL));
		assertTrue(ImageCache.isCached("http://h/new/1/a.jpg"));
		for (String name : kept) {
			assertTrue(name, cached(name).exists());
		}
	}

	@Test
	public void readBytesReadsToTheEndAndClosesTheInput() throws IOException {
		byte[] data = new byte[2500];
		for (int i = 0; i < data.length; i++) {
			// The byte cast wraps, so index 256 stores 0 and the pattern repeats.
			data[i] = (byte) i;
		}
		// A one-element array lets the anonymous subclass record the close call.
		final boolean[] closed = { false };
		ByteArrayInputStream in = new ByteArrayInputStream(data) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		assertArrayEquals(data, StreamUtils.readBytes(in));
		assertTrue(closed[0]);
		assertEquals(0, StreamUtils.readBytes(new ByteArrayInputStream(new byte[0])).length);
		// "é" is two bytes in UTF-8, so this checks decoding with the named charset.
		assertEquals("héllo", StreamUtils.readString(new ByteArrayInputStream("héllo".getBytes("UTF-8")), "UTF-8"));
	}

	static File cached(String name) {
		// The directory string ends with a slash, so the name is appended directly.
		return new File(ImageCache.getCacheDirectory() + name);
	}

	static void write(String url, String text) throws IOException {
		FileOutputStream out = ImageCache.openCacheForWrite(url);
		out.write(text.getBytes("UTF-8"));
		// Closes the stream so that the bytes are on disk before a test reads them back.
		out.close();
	}
}
