/*
 * Stores bookmarks and bookmark folders in one table through a shared singleton, and every query
 * it makes is limited to the rows of AppState.userName. Folders are rows with folder=1, and each
 * row points at its folder through parent_uuid. getRootFolder creates a single folder titled
 * "root" with parent_uuid 0 when it is missing, and addBookmark puts each new row under it.
 * addBookmark, updateBookmark and a successful deleteBookmarks post event 7007 after changing
 * rows.
 */
package app.storage;

import android.util.Log;

import com.video.downloader.analyze.AnalyticsUtil;
import com.video.downloader.bean.BookmarkItem;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.utils.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import app.ui.LogUtils;
import database.BaseDao;
import state.AppState;

public class BookmarkDao extends BaseDao
{
  public static BookmarkDao instance;

  public BookmarkDao()
  {
    super(BookmarkItem.class);
  }

  public static BookmarkDao getInstance()
  {
    // Double-checked locking: the outer test skips the lock once the instance is set, and the
    // inner test stops two threads that both saw null from each building an instance.
    if (instance == null)
    {
      synchronized (BookmarkDao.class)
      {
        if (instance == null)
        {
          instance = new BookmarkDao();
        }
      }
    }
    return instance;
  }

  public boolean exists(BookmarkItem bookmark)
  {
    if (dao != null)
    {
      try
      {
        // Folders count as duplicates by title and bookmarks by URL, each only within the current
        // user; the result is also false when dao is null or the query throws.
        if (bookmark.isFolder())
        {
          return dao.queryBuilder().where().eq("title", bookmark.getTitle()).and().eq("userName", AppState.userName).query().size() > 0;
        }
        else
        {
          return dao.queryBuilder().where().eq("url", bookmark.getUrl()).and().eq("userName", AppState.userName).query().size() > 0;
        }
      }
      catch (Exception e)
      {
        LogUtils.logError(e);
      }
    }
    return false;
  }


  public boolean deleteBookmarks(List<BookmarkItem> bookmarks)
  {
    try
    {
      for (BookmarkItem bookmark : bookmarks)
      {
        if (bookmark.isFolder())
        {
          // A folder's direct children, the rows whose parent_uuid equals its uuid, are deleted
          // before the folder itself.
          List<BookmarkItem> children = getChildren(bookmark.getUuid());
          dao.delete(children);
        }
        dao.delete(bookmark);
      }

      EventUtil.post(7007);
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // An exception stops the loop; rows already deleted stay deleted and no event is posted.
      return false;
    }
  }

  public List<BookmarkItem> getFolders()
  {
    List<BookmarkItem> bookmarks = new ArrayList<>();
    try
    {
      try
      {
        // The newest folder with parent_uuid 0 goes first, then every other folder, newest first.
        BookmarkItem root = (BookmarkItem) dao.queryBuilder().orderBy("createAt", false).where().eq(
            "folder", 1).and().eq("parent_uuid", 0).and().eq("userName", AppState.userName).queryForFirst();
        List<BookmarkItem> children = dao.queryBuilder().orderBy("createAt", false)
            .where().eq("folder", 1).and().ne("parent_uuid", 0).and().eq("userName", AppState.userName).query();
        bookmarks.add(root);
        bookmarks.addAll(children);
        return bookmarks;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

    }
    finally
    {
      // Returning from finally means the caller gets the list as filled so far, possibly empty,
      // when a query throws.
      return bookmarks;
    }

  }


  public List<BookmarkItem> getBookmarks()
  {
    try
    {
      try
      {
        // Only non-folder rows, newest first; null when the query fails.
        return dao.queryBuilder().orderBy("createAt", false).where().eq("userName", AppState.userName).and().eq("folder", 0).query();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

    }
    catch (Throwable t)
    {
    }
    return null;

  }


  public List<BookmarkItem> getChildren(long uuid)
  {
    try
    {
      try
      {
        // Sorting folder descending lists sub-folders (1) before bookmarks (0), each group newest
        // first; null on failure.
        return dao.queryBuilder().orderBy("folder", false)
            .orderBy("createAt", false).where().eq("parent_uuid", uuid)
            .and().eq("userName", AppState.userName).query();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

    }
    catch (Throwable t)
    {
    }
    return null;
  }

  public BookmarkItem getRootFolder()
  {
    try
    {
      BookmarkItem rootBookMark = (BookmarkItem) dao.queryBuilder().where().eq("folder", 1)
          .and().eq("parent_uuid", 0).and().eq("title", "root").and().eq("userName", AppState.userName).queryForFirst();

      if (rootBookMark == null)
      {
        rootBookMark = new BookmarkItem();
        rootBookMark.setParent_uuid(0L);
        // uuid 111111 is also the parent_uuid that BrowserDbHelper's version-2 migration gives
        // every older bookmark, so those rows land inside this root.
        rootBookMark.setUuid(111111L);
        rootBookMark.setCreateAt(System.currentTimeMillis());
        rootBookMark.setFolder(1);
        rootBookMark.setTitle("root");
        // The root belongs to the current user, so the per-user lookup above finds it next time.
        rootBookMark.setUserName(AppState.userName);
        if (insert(rootBookMark) < 0)
        {
          // A failed insert yields null, which addBookmark reports as -1.
          return null;
        }
      }
      return rootBookMark;
    }
    catch (Exception e)
    {
      // Logs only when LogUtils.level is at or below Log.INFO.
      if (Log.INFO >= LogUtils.level)
      {
        LogUtils.logInfo(String.valueOf(e));
      }
    }
    return null;
  }

  /**
   * Returns -2 for a duplicate, -1 when the root folder or the insert fails and 1 after insert.
   */
  public int addBookmark(BookmarkItem b)
  {
    if (exists(b))
    {
      return -2;
    }
    BookmarkItem rootBookMark = getRootFolder();
    if (rootBookMark != null)
    {
      // Any parent_uuid already on the item is replaced by the root's uuid.
      b.setParent_uuid(rootBookMark.getUuid());
    }
    if (rootBookMark == null || insert(b) < 0)
    {
      return -1;
    }
    EventUtil.post(7007);
    AnalyticsUtil.logEvent("add_bookmark", "add_bookmark_host", UrlUtil.getHost(b.getUrl()));
    return 1;
  }

  public int updateBookmark(BookmarkItem b)
  {
    int result = update(b);
    // The event is posted whatever update returns.
    EventUtil.post(7007);
    return result;
  }
}
