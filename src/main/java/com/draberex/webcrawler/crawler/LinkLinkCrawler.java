/*
 * Drives a crawl in rounds: start hands one Task at a time to a LinkCrawler and polls until the
 * listener's crawlerCompleted stores the TaskResult. processResult then records the fetched pages
 * and gathers internal and external candidates from redirects and outgoing links, and start turns
 * up to 100 internal candidates into the next Task. A 301 from a level-0 page replaces the domain
 * used for later Configs, and the loop ends when no Task is left.
 */
package com.draberex.webcrawler.crawler;

import com.draberex.webcrawler.ILinkCrawler;
import com.draberex.webcrawler.beans.AnchorBean;
import com.draberex.webcrawler.beans.ConfigBean;
import com.draberex.webcrawler.beans.PageLink;
import com.draberex.webcrawler.beans.ResultBean;

import crawlercommons.robots.BaseRobotRules;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public final class LinkLinkCrawler {

	/**
	 * Prints the current local time with a two-digit year and milliseconds, fields joined by
	 * underscores.
	 */
	public static void main(String[] args)
	{
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yy_MM_dd_HH_mm_ss_SSS");
		System.out.println(dtf.format(LocalDateTime.now()));
	}

	private LinkCrawler crawler;
	
	private final class XListener implements ILinkCrawler.IListener
	{
		private long startTs;
		
		@Override
		public void crawlerStarted(ILinkCrawler.TaskResult result)
		{
			System.out.println("crawlerStarted");
			startTs=System.currentTimeMillis();
		}

		@Override
		public void pageCompleted(ResultBean bean, ILinkCrawler.TaskResult result, int runningTasks, int executedTasks, int submittedTasks)
		{
			System.out.println("pageCompleted: "+bean.getUrlAddress()+"   ...   "+"running="+runningTasks+" executed="+executedTasks+" total="+submittedTasks);
		}

		@Override
		public void crawlerPaused(ILinkCrawler.TaskResult result,int executedTasks, int submittedTasks)
		{
			System.out.println("crawlerPaused: pages:"+result.fetched.size());
		}

		@Override
		public void crawlerCompleted(boolean interrupted, ILinkCrawler.TaskResult result,int executedTasks, int submittedTasks)
		{
			System.out.println("crawlerCompleted: "+interrupted+" pages:"+result.fetched.size());
			System.out.println("Crawled in : "+(System.currentTimeMillis()-startTs)+" ms");
			lastTaskResult= result;
		}
	}
	
	private List<ILinkCrawler.TaskResult> taskResults= new CopyOnWriteArrayList<>();
	private XListener listener=new XListener();
	/**
	 * Written from the listener callback and polled by start, hence volatile; null means the
	 * current task has not completed yet.
	 */
	private volatile ILinkCrawler.TaskResult lastTaskResult=null;
	
	public void start(String url)
	{
		final ConfigBean config= new ConfigBean();
		LinkCrawler crawler= new LinkCrawler(10);
		final LinkedList<ILinkCrawler.Task> tasks= new LinkedList<>();	
		tasks.add(new ILinkCrawler.Task(url));

		final Map<String,ResultBean> internalLinks= new ConcurrentHashMap<>();
		final Map<String,Integer> externalLinks= new ConcurrentHashMap<>();
		final Collection<PageLink> internalCandidates= new LinkedHashSet<>();
		final Collection<PageLink> externalCandidates= new LinkedHashSet<>();
		
		// Starts as the full seed URL and is replaced by the 301 target when processResult reports
		// one.
		String domain= url;

		long ctime=System.currentTimeMillis();
		
		while(true)
		{
			// Each round adds at most one task, so the list holds at most one and tasks run
			// strictly one after another.
			ILinkCrawler.Task task=tasks.pollFirst();
			
			if(task==null)
			{
				System.out.println("TUTZ: "+(System.currentTimeMillis()-ctime));
				break;
			}
			// Each round builds a new Config from the current domain.
			crawler.start(task, new ILinkCrawler.Config(domain, config), listener);
		
			//busy wait
			while(lastTaskResult==null)
				try{Thread.sleep(10);}catch(Exception e){}
			
			AtomicReference<String> redirectionDomain= new AtomicReference<>();
			processResult(redirectionDomain,internalCandidates,externalCandidates,lastTaskResult,internalLinks,externalLinks,null,config.isRespectNofollow());
			if(redirectionDomain.get()!=null)
				domain= redirectionDomain.get();

			//poll max internals -- 100
			final int maxTasks= 100;
			
			int i=0;
			// Candidates keep insertion order, so the oldest go first, e.g. with 250 waiting, 100
			// form the next task and 150 remain.
			if(!internalCandidates.isEmpty())
			{
				final ArrayList<PageLink> pic= new ArrayList<>(100);
				for(PageLink pl:internalCandidates)
				{
					pic.add(pl);
					if(++i>=maxTasks)
						break;
				}
				
				internalCandidates.removeAll(pic);
				tasks.add(new ILinkCrawler.Task(domain, pic));
			}

			// Cleared so the next wait blocks until the next task completes.
			lastTaskResult= null;
		}
	}
	
	public static void processResult(AtomicReference<String> redirectionDomain,Collection<PageLink> internalCandidates,Collection<PageLink> externalCandidates,
			ILinkCrawler.TaskResult result,Map<String,ResultBean> internalLinks,Map<String,Integer> externalLinks,BaseRobotRules robots,boolean respectNoFollow)
	{
		// All fetched pages are stored before links are checked, so a link to a page fetched in
		// this same batch is not queued again.
		for (ResultBean fetched : result.fetched)
			internalLinks.put(fetched.getUrlAddress(), fetched);

		for (ResultBean bean : result.fetched)
		{
			int nextLevel = bean.getLevel() + 1;

			int statusCode = bean.getStatusCode();
			switch (statusCode)
			{
			case 301:
			case 302:
				String destination = bean.getRedirectionUrl();
				// nextLevel 1 means the page itself was at level 0; only then is the target
				// reported as the new domain.
				if (statusCode == 301 && nextLevel == 1)
					redirectionDomain.set(destination);
					
				// The redirect target is queued without the fetched and robots checks that anchors
				// get.
				internalCandidates.add(new PageLink(destination, nextLevel));
				break;
			default:
				for (AnchorBean anchor : bean.getOutgoingLinks())
				{
					if (respectNoFollow && !anchor.getFollow())
						continue;

					final String url = anchor.getTo();
					if (anchor.isInternalLink())
					{
						if (internalLinks.containsKey(url))
							continue;

						// A null robots rule set allows every URL.
						if (robots != null && !robots.isAllowed(url))
							continue;
						internalCandidates.add(new PageLink(url, nextLevel));
					} else
					{
						if (externalLinks.containsKey(url))
							continue;
						externalCandidates.add(new PageLink(url, nextLevel));
					}
				}
			}
		}
	}
}
