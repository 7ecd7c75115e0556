package com.draberex.webcrawler;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The test site: a JDK HttpServer on 127.0.0.1 serving pages from a map, counting its hits.
 */
final class TestSite implements AutoCloseable {

    private final HttpServer server;
    /**
     * Path to body; written by the test thread and read by server threads.
     */
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    /**
     * Counts every request, including robots.txt, sitemaps and 404s.
     */
    final AtomicInteger hits = new AtomicInteger();
    /** Milliseconds each page under /slow/ takes to answer. */
    volatile int slowMillis = 0;

    TestSite() throws IOException {
        // Port 0 lets the system pick a free port, so tests never clash on a fixed one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Counted before the lookup, so unknown paths are counted too.
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            String body = pages.get(path);
            if (path.startsWith("/slow/")) {
                try {
                    // The delay applies to any path under /slow/, served or not.
                    Thread.sleep(slowMillis);
                } catch (InterruptedException ignore) {
                }
            }
            // 404 when no body is registered or the path starts with /missing: /missing.html has a
            // body but still answers 404.
            int status = body == null || path.startsWith("/missing") ? 404 : 200;
            if (body == null) {
                body = "not found";
            }
            // Type by suffix: .txt is text/plain, .xml is text/xml, all else text/html.
            String type = path.endsWith(".txt") ? "text/plain" : path.endsWith(".xml") ? "text/xml" : "text/html";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            // The length is known in advance from the encoded bytes.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        // Sixteen threads, so slow pages do not hold up the other requests.
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(16));
        server.start();
    }

    String url(String path) {
        // Uses the port actually bound, as the port is only known after create.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Replaces any earlier body for the path and returns this for chaining.
     */
    TestSite page(String path, String body) {
        pages.put(path, body);
        return this;
    }

    static String html(String title, String head, String body) {
        // A null title leaves out the title element, which gives a page with no title.
        return "<html><head>" + (title == null ? "" : "<title>" + title + "</title>") + head + "</head><body>" + body
                + "</body></html>";
    }

    static String canonical(String url) {
        return "<link rel=\"canonical\" href=\"" + url + "\">";
    }

    /**
     * The small site: robots.txt disallowing one page and naming the sitemap, two pages with one
     * title (each naming itself as canonical), a page without a title, a link to a page that answers 404 and an external link.
     */
    static TestSite small() throws IOException {
        TestSite site = new TestSite();
        String same = "<meta name=\"description\" content=\"The same description on two pages\">";
        // The sitemap lists the root and a.html; private.html and missing.html have bodies but are
        // served as disallowed and as 404.
        site.page("/robots.txt", "User-agent: *\nDisallow: /private.html\nSitemap: " + site.url("/sitemap.xml") + "\n")
            .page("/sitemap.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<urlset xmlns=\"http://www.sitemaps.org/schemas/sitemap/0.9\">"
                + "<url><loc>" + site.url("/") + "</loc></url><url><loc>" + site.url("/a.html") + "</loc></url></urlset>")
            .page("/", html("Home page of the test site", "", "<h1>Home</h1><a href=\"a.html\">A</a> <a href=\"/b.html\">B</a>"
                + " <a href=\"c.html\">C</a> <a href=\"private.html\">P</a> <a href=\"missing.html\">M</a>"
                + " <a href=\"http://external.example/page\">E</a>"))
            .page("/a.html", html("Same title on two pages", same + canonical(site.url("/a.html")), "<h1>Twin</h1><a href=\"/\">Home</a>"))
            .page("/b.html", html("Same title on two pages", same + canonical(site.url("/b.html")), "<h1>Twin</h1>"))
            .page("/c.html", html(null, "", "<h1>No title</h1>"))
            .page("/private.html", html("A page robots.txt disallows", "", "<h1>Private</h1>"))
            .page("/missing.html", html("Missing page of the site", "", "<h1>Gone</h1>"));
        return site;
    }

    /**
     * A site whose start page links to count slow pages, and whose robots.txt names no sitemap.
     */
    static TestSite slow(int count, int millis) throws IOException {
        // slowMillis is set before any request, so every page under /slow/ is delayed from the
        // first.
        TestSite site = new TestSite();
        site.slowMillis = millis;
        StringBuilder links = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Links are absolute paths, /slow/0.html to /slow/(count-1).html; count 3 gives three
            // links.
            links.append("<a href=\"/slow/").append(i).append(".html\">").append(i).append("</a> ");
            site.page("/slow/" + i + ".html", html("Slow page number " + i + " of the site", "", "<h1>" + i + "</h1>"));
        }
        // An empty Disallow allows every path and names no sitemap.
        site.page("/robots.txt", "User-agent: *\nDisallow:\n")
            .page("/", html("Start page of the slow site", "", links.toString()));
        return site;
    }

    @Override
    public void close() {
        // Delay 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }
}
