/*
 * Crawls the small site once before all tests and shares the finished Model among them, so each
 * test only reads the crawl's results and exports. The tests check the filters a page matches, the
 * attachment listing pages with the same title, inspector column indices, recent URLs kept across
 * Model instances, the XLS workbook and CSV written from a row provider. The server is stopped
 * after all tests.
 */
package com.draberex.webcrawler;

import com.draberex.webcrawler.beans.ResultBean;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * What the window shows and exports of a crawl: filters matched, More details, XLS and CSV, and the
 * recent URLs.
 */
class FindingsExportTest {

    /**
     * Static so the single crawl in crawl() serves every test.
     */
    static TestSite site;
    static Model model;

    @BeforeAll
    static void crawl() throws Exception {
        site = TestSite.small();
        model = Crawls.model();
        // Crawls.crawl returns only after the crawl completes, so the tests find finished results.
        Crawls.crawl(model, null, site.url("/"));
    }

    @AfterAll
    static void close() {
        site.close();
    }

    @Test
    void pageShowsTheEntriesItMatchesAndTheirDetails() {
        ResultBean twin = model.getResultBean(site.url("/a.html"));
        // a.html matches four entries, joined with commas in this order.
        assertEquals("Page Duplicate, Title Duplicate, Meta Description Duplicate, Canonical Same", model.getFiltersMatched(twin));
        // The result table keeps the page in column 0 and reads it back from there.
        assertSame(twin, twin.getColumn(0));
        @SuppressWarnings("unchecked")
        List<ResultBean> same = (List<ResultBean>) model.getAttachment(twin, "title.duplicate");
        assertEquals(2, same.size());
        assertTrue(same.contains(model.getResultBean(site.url("/b.html"))));
        // Column indices the inspector ties to each entry code.
        assertArrayEquals(new int[] { 21, 22, 23, 24 }, model.getInspectorBean().getColumns("links.broken"));
        assertArrayEquals(new int[] { 3, 27 }, model.getInspectorBean().getColumns("status.301"));
    }

    @Test
    void crawlPutsItsUrlFirstInRecentUrlsOnce() {
        String[] recent = model.getRecentUrls();
        assertEquals(site.url("/"), recent[0]);
        assertEquals(1, Arrays.stream(recent).filter(site.url("/")::equals).count());
        // A fresh Model reads the same first URL, so the recent list is kept beyond the instance
        // that crawled.
        assertEquals(site.url("/"), new Model().getRecentUrls()[0]);
    }

    @Test
    void exportsWorkbookWithAllFilteredAllAndOneSheetPerEntry() throws Exception {
        // A new directory under target per run, so the export writes to an empty place.
        File dir = Files.createTempDirectory(new File("target").toPath(), "xls").toFile();
        File file = new File(dir, "result.xls");
        model.exportResultToXLS(file);
        // Exporting moves the current directory to the file's parent.
        assertEquals(dir.getPath(), model.getCurrentDirectory());

        try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file))) {
            assertEquals("All filtered", workbook.getSheetName(0));
            assertEquals("All", workbook.getSheetName(1));
            // Two fixed sheets plus one per inspection entry, the third named by the first entry's
            // code.
            assertEquals(2 + model.getInspectionList().size(), workbook.getNumberOfSheets());
            assertEquals(model.getInspectionList().get(0).code, workbook.getSheetName(2));

            HSSFSheet all = workbook.getSheet("All");
            List<String> header = new ArrayList<>();
            all.getRow(0).forEach(cell -> header.add(cell.getStringCellValue()));
            // 28 header cells, with Level at the index Constants.LEVEL.
            assertEquals(28, header.size());
            assertEquals(Constants.getColumnName(Constants.LEVEL), header.get(Constants.LEVEL));
            Row missing = null;
            // Picks the row whose first cell is the missing page's URL; missing stays null if none
            // matches.
            for (Iterator<Row> rows = all.rowIterator(); rows.hasNext();) {
                Row row = rows.next();
                if (row.getCell(0).getStringCellValue().equals(site.url("/missing.html"))) {
                    missing = row;
                }
            }
            // Cells are written as strings, so the status code reads back as 404 in text.
            assertEquals("404", missing.getCell(header.indexOf("Status Code")).getStringCellValue());
            assertEquals("1", missing.getCell(header.indexOf("Level")).getStringCellValue());
            // Seven rows: the header and the six crawled pages.
            assertEquals(7, all.getPhysicalNumberOfRows());
        }
    }

    @Test
    void exportsProviderRowsAsCsv() throws Exception {
        File file = new File("target/rows.csv");
        Iterator<String[]> rows = List.of(new String[] { "URL", "Status" }, new String[] { "a, b", "200" }).iterator();
        // The provider returns rows until it returns null, which ends the export.
        model.exportToCSV(file, () -> rows.hasNext() ? rows.next() : null);
        // Each field is quoted, so the comma in "a, b" stays inside one field.
        assertEquals(List.of("\"URL\",\"Status\"", "\"a, b\",\"200\""), Files.readAllLines(file.toPath()));

        File none = new File("target/none.csv");
        // A null provider writes no file at all.
        model.exportToCSV(none, null);
        assertFalse(none.exists());
    }
}
