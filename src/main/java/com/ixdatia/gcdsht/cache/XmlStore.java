/*
 * Holds the fixed cache file names that the purge and the tests both check against, as public
 * static strings.
 */
package com.ixdatia.gcdsht.cache;

/**
 * Names of the XML files that the app keeps in the cache directory; ImageCache never purges them.
 */
public class XmlStore {

	public static String cacheInfoFileName = "cacheinfo.xml";
	public static String clientInfoFileName = "clientinfo.xml";
	public static String downTasksFileName = "downtasks.xml";
}
