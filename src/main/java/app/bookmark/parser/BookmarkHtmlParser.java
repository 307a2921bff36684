/*
 * Parses an HTML bookmark export, read line by line through the ContentResolver, into lists of
 * title and url pairs keyed by folder name. A line holding </H3> starts a new current folder named
 * by its heading text. A line holding <A HREF=" adds a link to the current folder. A line holding
 * </DL> stores that folder and returns to root. Links outside any heading go to the "root" list,
 * which is inserted first. Input whose type is not text/html yields only an empty root list, and
 * any exception yields null.
 */
package app.bookmark.parser;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.video.downloader.bean.BookmarkItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.ui.LogUtils;

public class BookmarkHtmlParser {
    public static LinkedHashMap<String, List<BookmarkItem>> parseBookmarks(Context context, Uri uri) {
        try {
            LinkedHashMap folders = new LinkedHashMap();
            List rootItems = new ArrayList();
            folders.put("root", rootItems);
            String folderName = "root";
            List folderItems = new ArrayList();
            ContentResolver contentResolver = context.getContentResolver();
            // getType may return null for an unknown type; the exception this causes is caught
            // below and the method returns null.
            if (contentResolver.getType(uri).equals("text/html")) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(contentResolver.openInputStream(uri)));
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    } else if (!"".equals(line)) {
                        int headerEnd = line.indexOf("</H3>");
                        // The heading, link and end checks run in turn on the same line, so one
                        // line may switch folder and add a link.
                        if (headerEnd > -1) {
                            // A folder with items whose subfolder starts here is stored before the
                            // subfolder takes over; root items are already in the stored root list.
                            if (folderItems.size() > 0 && !folderName.equals("root")) {
                                folders.put(folderName, folderItems);
                            }
                            // For <DT><H3 ADD_DATE="1">Work</H3> the name is the text after the
                            // last > before </H3>, here Work.
                            String newFolderName = line.substring(line.lastIndexOf(">", headerEnd) + 1, headerEnd);
                            List newFolderItems = new ArrayList();
                            folderName = newFolderName;
                            folderItems = newFolderItems;
                        }
                        int hrefIndex = line.indexOf("<A HREF=\"");
                        if (hrefIndex > -1) {
                            // If no quote follows the url, hrefEnd is -1 and the substring below
                            // throws, so the whole parse returns null.
                            int hrefEnd = line.indexOf("\"", hrefIndex + 9);
                            // 9 is the length of <A HREF=", so the url runs from after the opening
                            // quote to the closing one; attributes after it are not part of it.
                            String url = line.substring(hrefIndex + 9, hrefEnd);
                            int titleEnd = line.lastIndexOf("</A>");
                            // For <A HREF="u">News</A> the title is News, the text after the last
                            // > before </A>.
                            String title = line.substring(line.lastIndexOf(">", titleEnd) + 1, titleEnd);
                            BookmarkItem bookmarkItem = new BookmarkItem();
                            bookmarkItem.setTitle(title);
                            bookmarkItem.setUrl(url);
                            if (folderName.equals("root")) {
                                ((List) folders.get("root")).add(bookmarkItem);
                            } else {
                                folderItems.add(bookmarkItem);
                            }
                        }
                        // End of a folder: store it and continue at the root level
                        if (line.indexOf("</DL>") > -1) {
                            folders.put(folderName, folderItems);
                            // From here folderItems is the root list itself, so later root links
                            // and the next heading's size check use that one list.
                            folderItems = (List) folders.get("root");
                            folderName = "root";
                        }
                    }
                }
            }
            LogUtils.logDebug("bookmark===" + JSON.toJSONString(folders));
            // Passing true makes this map access-ordered: each get moves that entry to the end, so
            // iteration order changes as callers read it.
            LinkedHashMap<String, List<BookmarkItem>> result = new LinkedHashMap<>(10, 0.75f, true);
            for (Map.Entry entry : (Set<Map.Entry>) folders.entrySet()) {
                result.put((String) entry.getKey(), (List) entry.getValue());
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
