/*
 * Crawls a site in batches of up to 200 links on a background thread. The first batch goes to a
 * file-based crawler over dir, later ones to the site crawler; processResult turns each batch's
 * results into new candidates and createTaskFromCandidates cuts the next batch from them. The
 * per-batch listener adds to running totals for the caller's listener and hands the batch result
 * back through a volatile field the loop polls. Site batches are saved to dir, and at the end a
 * crawl status file is written and crawlerCompleted is raised.
 */
package com.draberex.webcrawler.crawler;

import com.draberex.webcrawler.ILinkCrawler;
import com.draberex.webcrawler.beans.AnchorBean;
import com.draberex.webcrawler.beans.CrawlStatus;
import com.draberex.webcrawler.beans.PageLink;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.io.SaveLoad;

import crawlercommons.robots.BaseRobotRules;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SiteLinkCrawler implements ILinkCrawler {

	private static final Logger log = LoggerFactory.getLogger(SiteLinkCrawler.class);

	/**
	 * Turns one batch's counts into whole-crawl counts and publishes the batch result when the
	 * batch ends.
	 */
	private final class LinkCrawlerTaskListener implements IListener {

		private final int candidates;

		public LinkCrawlerTaskListener(int candidates) {
			this.candidates = candidates;
		}
		
		@Override
		public void crawlerStarted(TaskResult result) { }

		@Override
		public void pageCompleted(ResultBean result, TaskResult taskResult, int runningTasks, int executedTasks, int submittedTasks) {
			totalTaskResult.fetched.add(result);
			// With 400 earlier tasks, 50 candidates left at batch start and 10 of 200 batch tasks
			// done, this reports executed 410 and submitted 650.
			SiteLinkCrawler.this.listener.pageCompleted(result, totalTaskResult, runningTasks, totalCompletedTasks + executedTasks, totalCompletedTasks + candidates + submittedTasks);
		}
		
		@Override
		public void crawlerPaused(TaskResult result, int executedTasks, int submittedTasks) { }

		@Override
		public void crawlerCompleted(boolean interrupted, TaskResult result, int executedTasks, int submittedTasks) {
			// Written before the volatile result, so the loop thread sees the new total once it
			// sees the result.
			totalCompletedTasks += executedTasks;
			inProgressTaskResult = result;
		}
	}

	private final File dir;
	private final boolean zip = true;
	private BaseRobotRules robots;
	private ILinkCrawler fileCrawler;
	private ILinkCrawler siteCrawler;
	private IListener listener;
	private LinkCrawlerTaskListener taskListener;
	private volatile TaskResult inProgressTaskResult = null;
	private final AtomicBoolean pause = new AtomicBoolean(false);
	/**
	 * True until start, so pause is ignored and isStopped is true before any crawl.
	 */
	private final AtomicBoolean stop = new AtomicBoolean(true);
	private int totalCompletedTasks = 0;

	private TaskResult totalTaskResult = null;
	
	public SiteLinkCrawler(File dir, int threads) {
		this.dir = dir;
		fileCrawler = new FileLinkCrawler(dir);
		
		siteCrawler = LinkCrawlerFactory.createSingleTaskCrawler(threads);
	}

	/**
	 * Returns at once; the crawl runs on its own thread and reports through listener.
	 */
	@Override
	public void start(Task task, Config config, IListener listener) {
		pause.set(false);
		stop.set(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				_start(task, config, listener);
			}
		}).start();
	}
	
	private void _start(Task task, Config config, IListener listener) {
		this.listener = listener;

		Map<String, ResultBean> internalLinks = new ConcurrentHashMap<>(); 
		Map<String, Integer> externalLinks = new ConcurrentHashMap<>();
		Collection<PageLink> internalCandidates = new LinkedHashSet<>();
		Collection<PageLink> externalCandidates = new LinkedHashSet<>();
		
		totalTaskResult = new TaskResult(task);
		totalTaskResult.meta.put("internalLinksMap", internalLinks);
		listener.crawlerStarted(totalTaskResult);
		
		// process whatever in the file cache first
		Task nextTask = task;
		ILinkCrawler crawler = fileCrawler;
		
		while (nextTask != null && !stop.get()) {
			// Each batch gets a fresh listener fixed to the candidate count at its start.
			crawler.start(nextTask, config, taskListener = new LinkCrawlerTaskListener(internalCandidates.size())); // return immediately, block via #pause(boolean) or #stop()
			
			// Polls every 10 ms until the batch listener publishes its result.
			while (inProgressTaskResult == null) { sleep(10); }

			AtomicReference<String> redirectionDomain = new AtomicReference<>();
			// A 301 from a level-0 page rebases config on its target for later batches.
			processResult(redirectionDomain, internalCandidates, externalCandidates, inProgressTaskResult, internalLinks, externalLinks, robots, config.isRespectNoFollow());
			if (redirectionDomain.get() != null) {
				config = new Config(redirectionDomain.get(), config);
			}
			if (stop.get()) {
				// The pages of the batch that Stop left unfetched stay candidates.
				for (PageLink link : nextTask.links) {
					if (!internalLinks.containsKey(link.url)) { internalCandidates.add(link); }
				}
			}

			boolean pauseNotified = false;
			// Pause takes effect between batches; the paused report goes out once per pause, with
			// fetched and fetched-plus-candidates counts.
			while (pause.get() && !stop.get()) { 
				sleep(10); 
				if (!pauseNotified) {
					pauseNotified = true;
					this.listener.crawlerPaused(totalTaskResult, totalTaskResult.fetched.size(), totalTaskResult.fetched.size() + internalCandidates.size());
				}
			}

			// Null when no candidates remain, which ends the loop.
			nextTask = createTaskFromCandidates(internalCandidates, config, 200);

			// Only site batches are saved; after the file batch the loop switches to the site
			// crawler, and if the cache fetched nothing and left no candidates, the original task
			// is fetched from the site.
			if (crawler == siteCrawler) {
				try {
					SaveLoad.saveResult(createTaskResultSnapshotForSave(inProgressTaskResult), dir, generateTaskResultFileName(), zip);
				} catch (Exception e) {
					log.error("Failed to write task result file", e);
				}
			} else if (crawler == fileCrawler) {
				crawler = siteCrawler;
				if (nextTask == null && totalTaskResult.fetched.isEmpty()) {
					nextTask = task; // Start over
				}
			}

			// Cleared so the next wait blocks until that batch ends.
			inProgressTaskResult = null;
		}
		
		// UPDATE CRAWL STATUS FILE
		
		CrawlStatus status = new CrawlStatus();
		status.domain = task.url;
		// A stopped crawl keeps the batch it did not start among its candidates.
		status.candidates = internalCandidates.size() + (nextTask == null ? 0 : nextTask.links.size());
		status.fetched = totalTaskResult.fetched.size();
		status.ignored = 0;
		try {
			SaveLoad.saveCrawlStatus(status, SaveLoad.getCrawlStatusFile(dir));
		} catch (Exception e) {
			log.error("Failed to write crawling status file", e);
		}
		
		// RAISE LISTENERS
		
		this.listener.crawlerCompleted(stop.get(), totalTaskResult, totalCompletedTasks, totalCompletedTasks);
	}

	@Override
	public boolean isPaused() {
		return pause.get();
	}
	
	@Override
	public void pause(boolean pause) {
		if (stop.get()) { return; }
		this.pause.set(pause);
	}
	
	@Override
	public boolean isStopped() {
		return stop.get();
	}
	
	@Override
	public void stop() {
		stop.set(true);
		// The batch in flight ends once the pages being fetched return.
		siteCrawler.stop();
		// Clearing pause makes isPaused false after a stop.
		pause.set(false);
	}

	@Override
	public void release() {
		if (siteCrawler == null) { return; }
		siteCrawler.release();
	}

	/**
	 * Registers every fetched page first, so pages fetched in the same batch are not queued again;
	 * a 301 or 302 then queues its unfetched target one level deeper, and other pages queue their
	 * followed outgoing links as internal or external candidates at the next level.
	 */
	public static void processResult(AtomicReference<String> redirectionDomain, Collection<PageLink> internalCandidates, Collection<PageLink> externalCandidates, TaskResult result, 
			Map<String, ResultBean> internalLinks, Map<String, Integer> externalLinks, BaseRobotRules robots, boolean respectNoFollow) {
		
		for (ResultBean fetched : result.fetched) { internalLinks.put(fetched.getUrlAddress(), fetched); } // eliminate ABSORBED by REDIRECTIONS_XX
		
	    for (ResultBean bean : result.fetched) {
	    	int nextLevel = bean.getLevel() + 1;
	    	int statusCode = bean.getStatusCode();
	    	switch (statusCode) {
			case HttpStatus.SC_MOVED_PERMANENTLY:
			case HttpStatus.SC_MOVED_TEMPORARILY: // there could be a relative redirection like: http://site.example/ [302] => /uk/ [200]
	    		String destination = bean.getRedirectionUrl();
	    		if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY && nextLevel == 1) { redirectionDomain.set(destination); } // to update the base domain location
	    		if (!internalLinks.containsKey(destination)) { internalCandidates.add(new PageLink(destination, nextLevel)); }
				break;
			default:
		    	for (AnchorBean anchor : bean.getOutgoingLinks()) {
		    		if (respectNoFollow && !anchor.getFollow()) { continue; } // obey rel=nofollow
					String url = anchor.getTo();
		    		if (anchor.isInternalLink()) {
		    			if (internalLinks.containsKey(url)) { continue; } // already indexed
		    			if (robots != null && robots.isAllowed(url)) { } // TODO - WHEN TO INJECT SITEMAPS THERE???
		    			internalCandidates.add(new PageLink(url, nextLevel));
		    		} else {
		    			if (externalLinks.containsKey(url)) { continue; } // already processed
		    			externalCandidates.add(new PageLink(url, nextLevel));
		    		}
				}
			}
		}
	}
	
	/**
	 * Moves the first candidates in iteration order into a task on config's URL; 450 candidates
	 * with a cap of 200 give a task of 200 and leave 250.
	 */
	public static Task createTaskFromCandidates(Collection<PageLink> candidates, Config config, int maxTaskCandidates) {
		if (candidates.isEmpty()) { return null; }
		ArrayList<PageLink> l = new ArrayList<>(maxTaskCandidates);
		for (PageLink pl : candidates) { l.add(pl); if(l.size() >= maxTaskCandidates) { break; } } 
		candidates.removeAll(l);
		return new Task(config.getUrl(), l);
		
	}
	
	/**
	 * Keeps fetched and ignored results but drops the task's link list.
	 */
	public static TaskResult createTaskResultSnapshotForSave(TaskResult result) {
		return new TaskResult(new Task(result.task.url, new ArrayList<>()), result.fetched, result.ignored);
	}

	public static void sleep(int millis) {
		try { Thread.sleep(millis); } catch (Exception e) { }
	}

	private static final DateTimeFormatter DTF = DateTimeFormatter.ofPattern("yy_MM_dd_HH_mm_ss_SSS");
	
	/**
	 * Names each saved batch by local time down to milliseconds, so batches saved at different
	 * milliseconds get distinct files.
	 */
	private String generateTaskResultFileName() {
		return "crawl_" + DTF.format(LocalDateTime.now()) + ".ctr";
	}
}
