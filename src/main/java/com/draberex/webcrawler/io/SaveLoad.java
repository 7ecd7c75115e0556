/*
 * Each save method writes a whole file as UTF-8 JSON through Gson, and the matching load reads it
 * back the same way. Result files may be zipped, and loadResult tells the two forms apart only by
 * the file name's suffix. Saving replaces any existing file of the same name.
 */
package com.draberex.webcrawler.io;

import com.draberex.webcrawler.ILinkCrawler.TaskResult;
import com.draberex.webcrawler.beans.CrawlStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import crawlercommons.sitemaps.SiteMapURL;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Stores a crawl in its directory as JSON: the sitemap's page URLs, the fetched task results (each
 * batch in a file of its own, zipped or plain) and the crawl status.
 */
public final class SaveLoad {

	private static final String SITEMAP_FILE = "sitemap.json";
	private static final String STATUS_FILE = "status.json";
	private static final String ZIP_EXTENSION = ".zip";

	/**
	 * One Gson instance is shared by every static method.
	 */
	private static final Gson GSON = new Gson();

	/**
	 * Only the page URLs are stored; loading rebuilds each page as a valid SiteMapURL.
	 */
	public static void saveSiteMap(Map<String, SiteMapURL> sitePages, File dir) throws IOException {
		write(new File(dir, SITEMAP_FILE), GSON.toJson(new ArrayList<>(sitePages.keySet())));
	}

	public static Map<String, SiteMapURL> loadSiteMap(File dir) throws IOException {
		List<String> urls = GSON.fromJson(read(new File(dir, SITEMAP_FILE)), new TypeToken<List<String>>() { }.getType());
		// A concurrent map, so the rebuilt map can be updated from several threads.
		Map<String, SiteMapURL> sitePages = new ConcurrentHashMap<>();
		for (String url : urls) {
			sitePages.put(url, new SiteMapURL(url, true));
		}
		return sitePages;
	}

	/**
	 * With zip the file is fileName + ".zip", holding one entry named fileName.
	 */
	public static void saveResult(TaskResult result, File dir, String fileName, boolean zip) throws IOException {
		String json = GSON.toJson(result);
		if (!zip) {
			write(new File(dir, fileName), json);
			return;
		}
		// Closing the stream at the end of the try block finishes the archive, so the file is
		// complete only once the block exits.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, fileName + ZIP_EXTENSION)))) {
			out.putNextEntry(new ZipEntry(fileName));
			out.write(json.getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
	}

	public static TaskResult loadResult(File file) throws IOException {
		// A name without the .zip suffix is parsed as plain JSON, so a plain result file must not
		// be given that suffix.
		if (!file.getName().endsWith(ZIP_EXTENSION)) {
			return GSON.fromJson(read(file), TaskResult.class);
		}
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(file))) {
			// Only the first entry is read. An archive with no entries raises an IOException
			// rather than returning null.
			if (in.getNextEntry() == null) {
				throw new IOException("Empty result file " + file);
			}
			return GSON.fromJson(IOUtils.toString(in, StandardCharsets.UTF_8), TaskResult.class);
		}
	}

	public static void saveCrawlStatus(CrawlStatus status, File file) throws IOException {
		write(file, GSON.toJson(status));
	}

	public static CrawlStatus loadCrawlStatus(File file) throws IOException {
		CrawlStatus status = GSON.fromJson(read(file), CrawlStatus.class);
		// Gson returns null for empty input, so an empty status file becomes an IOException here.
		if (status == null) {
			throw new IOException("Empty status file " + file);
		}
		return status;
	}

	/**
	 * The status file has a fixed name inside the crawl directory, unlike result files, whose
	 * names the caller chooses.
	 */
	public static File getCrawlStatusFile(File dir) {
		return new File(dir, STATUS_FILE);
	}

	private static void write(File file, String content) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String read(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			return IOUtils.toString(in, StandardCharsets.UTF_8);
		}
	}

	/**
	 * No instances; every method is static.
	 */
	private SaveLoad() {
	}
}
