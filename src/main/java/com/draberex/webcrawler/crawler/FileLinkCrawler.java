/*
 * Replays crawl results saved as .zip archives in a folder as if they were a live crawl. start
 * spawns a thread that loads each archive through SaveLoad, reports every stored page to the
 * listener, merges the pages and ignored links into one result and then signals completion. Pause,
 * stop and release do nothing, so a replay cannot be paused or cut short.
 */
package com.draberex.webcrawler.crawler;

import com.draberex.webcrawler.ILinkCrawler;
import com.draberex.webcrawler.beans.PageLink;
import com.draberex.webcrawler.beans.ResultBean;
import com.draberex.webcrawler.io.SaveLoad;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;

public final class FileLinkCrawler implements ILinkCrawler {

	/**
	 * Accepts only regular files whose name ends in ".zip"; the match is case-sensitive, so
	 * "A.ZIP" is skipped.
	 */
	private static final class CtrFileFilter implements FileFilter {
		@Override
		public boolean accept( final File pathname ) {
			if( !pathname.isFile() )
				return false;
			return pathname.getName()
					.endsWith( ".zip" );
		}
	}

	private static final FileFilter CRAWL_TASK_RESULT = new CtrFileFilter();

	private final File dir;

	private String domain = "";

	public FileLinkCrawler( final File dir ) {
		this.dir = dir;
	}

	@Override
	public void start( final Task task, final Config config, final IListener listener ) {
		// Runs on its own thread so start returns at once; every listener callback arrives on that
		// thread.
		new Thread( new Runnable() {
			@Override
			public void run() {
				_start( task, config, listener );
			}
		} ).start();
	}

	private void _start( final Task task, final Config config, final IListener listener ) {
		final TaskResult result = new TaskResult( task, new ArrayList<ResultBean>(), new HashSet<PageLink>() );
		listener.crawlerStarted( result );
		// Counts replayed pages across all archives and is passed as both executed and submitted,
		// e.g. archives of 3 and 2 pages end with the call getting 5 and 5.
		int rbc = 0;
		// A missing or unreadable folder replays nothing.
		final File[] files = dir.listFiles( CRAWL_TASK_RESULT );
		for( final File f : files == null ? new File[0] : files ) {
			// An archive that fails to load is logged and skipped, and the replay goes on with the
			// next one.
			TaskResult ftr = null;
			try {
				ftr = SaveLoad.loadResult( f );
			} catch( Exception e ) {
				e.printStackTrace();
			}
			if( ftr != null ) {
				for( final ResultBean bean : ftr.fetched )
					listener.pageCompleted( bean, result, 0, ++rbc, rbc );
				result.fetched.addAll( ftr.fetched );
				result.ignored.addAll( ftr.ignored );
			}
		}
		// Always reported as not interrupted; with no archives both counts are 0.
		listener.crawlerCompleted( false, result, rbc, rbc );
	}

	@Override
	public boolean isPaused() {
		return false;
	}

	@Override
	public void pause( final boolean pause ) {
	}

	@Override
	public boolean isStopped() {
		return false;
	}

	@Override
	public void stop() {
	}

	@Override
	public void release() {
	}

}
