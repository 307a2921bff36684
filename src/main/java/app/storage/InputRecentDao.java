/*
 * Keeps recent input entries per user in a shared DAO: upsert refreshes the timestamp of an entry
 * with the same content or inserts a new one, and clearForUser deletes all of the current user's
 * entries.
 */
package app.storage;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.video.downloader.bean.InputRecentItem;

import java.util.List;

import app.ui.LogUtils;
import database.BaseDao;
import state.AppState;

public class InputRecentDao extends BaseDao
{
  public static InputRecentDao instance;

  public InputRecentDao()
  {
    super(InputRecentItem.class);
  }

  public static InputRecentDao getInstance()
  {
    if (instance == null)
    {
      synchronized (InputRecentDao.class)
      {
        if (instance == null)
        {
          instance = new InputRecentDao();
        }
      }
    }
    return instance;


  }

  public void clearForUser()
  {
    if (dao != null)
    {
      try
      {
        DeleteBuilder<InputRecentItem, Integer> builder = dao.deleteBuilder();
        builder.where().eq("userName",  AppState.userName);
        builder.delete();
      }
      catch (Exception e)
      {
        LogUtils.logError(e);
      }
    }
  }

  public int upsert(InputRecentItem inputRecentItem)
  {
    InputRecentItem existingItem = null;
    String prefix = inputRecentItem.getContent();
    try
    {
      // Matches on exact content within the current user; the first match wins if there are
      // several.
      List<InputRecentItem> inputRecentItems = dao.queryBuilder().where().eq(
          "content", prefix).and().eq("userName", AppState.userName).query();

      if (inputRecentItems != null && inputRecentItems.size() > 0)
      {
        existingItem = inputRecentItems.get(0);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      // A failed lookup is treated as no match, so the item is inserted.
      existingItem = null;
    }
    if (existingItem != null)
    {
      // Only updateTime is changed on the stored row; other fields of the passed item are not
      // copied onto it.
      existingItem.setUpdateTime(System.currentTimeMillis());
      return update(existingItem);
    }
    else
    {
      return insert(inputRecentItem);
    }
  }

}
