/*
 * Runnable that, when run, only posts event 7008.
 */
package app.storage;

import com.video.downloader.utils.EventUtil;

public class EventPostTask implements Runnable
{

  public EventPostTask(HistoryDao historyDao)
  {
  }

  @Override
  public void run()
  {
    EventUtil.post(7008);
  }
}
