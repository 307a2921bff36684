/*
 * Shared access to history rows: deleting one by id also announces a change, and clearForUser
 * removes every row of the current user.
 */
package app.storage;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.video.downloader.AppApplication;
import com.video.downloader.bean.HistoryItem;

import app.ui.LogUtils;
import database.BaseDao;
import state.AppState;

public class HistoryDao extends BaseDao
{
  public static HistoryDao instance;

  public HistoryDao()
  {
    super(HistoryItem.class);
  }

  public static HistoryDao getInstance()
  {
    if (instance == null)
    {
      synchronized (HistoryDao.class)
      {
        if (instance == null)
        {
          instance = new HistoryDao();
        }
      }
    }
    return instance;


  }

  @Override
  public int deleteById(int id)
  {
    // Event 7008 is queued on the main handler before the delete, so it is posted whatever the
    // delete returns.
    AppApplication.mainHandler.post(new EventPostTask(this));
    return super.deleteById(id);
  }

  public void clearForUser()
  {
    if (dao != null)
    {
      try
      {
        DeleteBuilder<HistoryItem, Integer> builder = dao.deleteBuilder();
        // Only rows of AppState.userName are deleted; errors are logged and swallowed.
        builder.where().eq("userName", AppState.userName);
        builder.delete();
      }
      catch (Exception e)
      {
        LogUtils.logError(e);
      }
    }
  }

}
