package app.storage;

import all.video.downloader.video.saver.R;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.video.downloader.AppApplication;
import com.video.downloader.analyze.AnalyticsUtil;
import com.video.downloader.bean.ShortCutItem;
import com.video.downloader.utils.CommonUtil;
import com.video.downloader.utils.EventUtil;
import com.video.downloader.utils.ImageUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.AppUtils;
import app.ui.LogUtils;
import database.BaseDao;
import state.AppState;

public class ShortCutDao extends BaseDao
{
  /**
   * Ten palette colours read from resources when the class loads; fillIconAndColor picks one at
   * random for items without an icon.
   */
  public static final List<Integer> colors = new ArrayList<Integer>()
  {
    {
      add(AppUtils.getColor(R.color.shortcut_random_colors_1));
      add(AppUtils.getColor(R.color.shortcut_random_colors_2));
      add(AppUtils.getColor(R.color.shortcut_random_colors_3));
      add(AppUtils.getColor(R.color.shortcut_random_colors_4));
      add(AppUtils.getColor(R.color.shortcut_random_colors_5));
      add(AppUtils.getColor(R.color.shortcut_random_colors_6));
      add(AppUtils.getColor(R.color.shortcut_random_colors_7));
      add(AppUtils.getColor(R.color.shortcut_random_colors_8));
      add(AppUtils.getColor(R.color.shortcut_random_colors_9));
      add(AppUtils.getColor(R.color.shortcut_random_colors_10));
    }
  };

  public static ShortCutDao instance = null;

  public ShortCutDao()
  {
    super(ShortCutItem.class);
  }

  public static ShortCutDao getInstance()
  {
    if (instance == null)
    {
      synchronized (ShortCutDao.class)
      {
        if (instance == null)
        {
          instance = new ShortCutDao();

        }
      }
    }
    return instance;
  }

  public final void fillIconAndColor(ShortCutItem shortCutItem, List<ShortCutItem> allShortCuts)
  {
    try
    {
      if (shortCutItem.getIconBytes() == null)
      {
        // Bundled icon loaded from assets by the path derived from the URL; a missing asset
        // throws, is logged, and leaves the bytes unset.
        String iconName = CommonUtil.getLocalIconRelativePath(shortCutItem.getUrl());
        InputStream bitmapIns = AppApplication.getAppContext().getAssets().open(iconName);
        byte[] buff = AppUtils.readStreamBytes(bitmapIns);
        shortCutItem.setIconBytes(buff);

      }
    }
    catch (Exception e)
    {
      LogUtils.logError(e);
    }

    if (TextUtils.isEmpty(shortCutItem.getIconUrl()))
    {
      try
      {
        if (AppUtils.isArrayEmpty(shortCutItem.getIconBytes()))
        {
          List<Integer> colorList = new ArrayList<>(colors);
          // The index is round(random × 9), so 0.97 gives round(8.73) = 9; the first and last
          // colours get half the chance of the others.
          shortCutItem.setFillColor(colorList.get(((int) (Math.round(Math.random() * (colorList.size() - 1))))));
          GradientDrawable drawable = (GradientDrawable) AppUtils.getDrawable(R.drawable.drawable_empty_shortcut_corner);

          drawable.setColor(shortCutItem.getFillColor());
          int iconSize = (int) AppUtils.getDimension2(R.dimen.shortcut_child_top_item_icon_size);
          Bitmap bitmap = ImageUtil.drawable2Bitmap(drawable, iconSize, iconSize);
          if (bitmap != null)
          {
            shortCutItem.setIconBytes(ImageUtil.getBytesFromBitmap(bitmap));
            // The bitmap is recycled once its bytes are stored on the item.
            bitmap.recycle();
          }
        }
        else
        {
          // -1 marks an item that has real icon bytes; addShortCut only looks for a cached icon
          // when the colour is not -1.
          shortCutItem.setFillColor(-1);
        }

      }
      catch (Exception e)
      {
        LogUtils.logError(e);
      }
    }
    else
    {
      //网络下载过来的产品图标 fillcolor 是-1
      shortCutItem.setFillColor(-1);
    }
  }

  public boolean exists(String urlParam)
  {
    String userName = AppState.userName;
    if (dao != null && urlParam != null)
    {
      try
      {
        List<ShortCutItem> shortCutItems;
        if (urlParam.endsWith("/"))
        {
          urlParam = urlParam.substring(0, urlParam.length() - 1);
          if (!urlParam.startsWith("http"))
          {
            urlParam = "http://" + urlParam;
          }
          shortCutItems = dao.queryBuilder().where().eq("url", urlParam).and().eq("userName", userName).query();
          return shortCutItems.size() > 0;
        }
        if (!urlParam.startsWith("http"))
        {
          urlParam = "http://" + urlParam;
        }
        shortCutItems = dao.queryBuilder().where().eq("url", urlParam).and().eq("userName", userName).query();
        return shortCutItems.size() > 0;
      }
      catch (Exception e)
      {
        LogUtils.logError(e);
      }
    }
    return false;
  }

  public List<ShortCutItem> getAll()
  {
    if (dao != null)
    {
      try
      {
        // null when dao is null or the query fails, unlike getTopItems.
        return dao.queryForEq("userName",  AppState.userName);
      }
      catch (Exception e)
      {
        LogUtils.logError(e);
      }
    }

    return null;
  }

  public List<ShortCutItem> getTopItems()
  {
    try
    {
      // At most 20 rows in ascending index order; an empty list on failure.
      return dao.queryBuilder().limit(20L).orderBy
          ("index", true).where().eq("userName", AppState.userName).query();
    }
    catch (Exception e)
    {
      LogUtils.logError(e);
    }
    return new ArrayList<>();

  }

  public int addShortCut(ShortCutItem shortCutItem)
  {
    if (exists(shortCutItem.getUrl()))
    {
      return -2;
    }
    List<ShortCutItem> allShortCuts = getInstance().getAll();
    // -1 once the current user already has 20 shortcuts, the same cap getTopItems reads.
    if (allShortCuts != null && allShortCuts.size() >= 20)
    {
      return -1;
    }
    if (shortCutItem.getUrl() != null && shortCutItem.getUrl().endsWith("/"))
    {
      shortCutItem.setUrl(shortCutItem.getUrl().substring(0, shortCutItem.getUrl().length() - 1));
    }

    if (!shortCutItem.getUrl().startsWith("http"))
    {
      shortCutItem.setUrl("http://" + shortCutItem.getUrl());
    }

    fillIconAndColor(shortCutItem, allShortCuts);

    if (allShortCuts != null)
    {
      // When getAll failed and returned null, the index is left as the item had it.
      int maxIndex = -1;
      for (ShortCutItem existing : allShortCuts)
      {
        if (maxIndex < existing.getIndex())
        {
          maxIndex = existing.getIndex();
        }
      }
      // One past the current maximum index, so it sorts after the last shortcut; 0 when there
      // are none.
      shortCutItem.setIndex(maxIndex + 1);
    }

    shortCutItem.setUserName(AppState.userName);
    insert(shortCutItem);
    EventUtil.post(2002);

    // A colour other than -1 means the icon is the generated placeholder, so a cached file
    // <filesDir>/<host>.txt with bytes replaces it and the colour becomes -1.
    if (shortCutItem.getFillColor() != -1)
    {
      String host = Uri.parse(shortCutItem.getUrl()).getHost();

      if (host != null)
      {
        String realPath = AppUtils.getFilesDir() + File.separator + host + ".txt";
        File cacheBgFile = new File(realPath);
        boolean noCachedIcon = true;
        Map<String, Object> params = new HashMap<>();
        if (cacheBgFile.exists() && cacheBgFile.length() > 0)
        {
          byte[] bgBytes = AppUtils.readFileBytes(cacheBgFile);
          if (bgBytes != null && bgBytes.length > 0)
          {
            shortCutItem.setIconBytes(bgBytes);
            shortCutItem.setFillColor(-1);
            int i = getInstance().update(shortCutItem);
            // A second 2002 is posted only when exactly one row was updated.
            if (i == 1)
            {
              EventUtil.post(2002);
            }
            noCachedIcon = false;
          }
        }

        if (noCachedIcon)
        {
          int firstPointIndex = -1;
          int dotCount = 0;
          // Scans from the end for the second dot and keeps what follows: "m.video.example.com"
          // gives "example.com", while "example.com" has one dot, so no domainName is set. Index 0
          // is never checked.
          for (int i = host.length() - 1; i > 0; i--)
          {
            if (host.charAt(i) == '.')
            {
              dotCount++;
            }

            if (dotCount == 2)
            {
              //skip this dot
              firstPointIndex = i + 1;
              break;
            }
          }
          int last = host.length();
          String domainName;
          if (firstPointIndex >= 0 && firstPointIndex < last)
          {
            domainName = host.substring(firstPointIndex, last);
            params.put("domainName", domainName);
          }
        }
      }
    }
    // Logged for every added shortcut with its normalised URL.
    AnalyticsUtil.logEvent("add_short_cut", "add_short_cut_url", shortCutItem.getUrl());
    return 1;
  }

  /**
   * Inserts every item for the current user, without the duplicate check or 20 limit, and sets
   * no index.
   */
  public void saveAll(List<ShortCutItem> shortCutItems)
  {
    // Read once before the loop, so items inserted in this call are not in it.
    List<ShortCutItem> allShortCuts = getInstance().getAll();
    for (ShortCutItem shortCutItem : shortCutItems)
    {
      if (shortCutItem.getUrl() != null && shortCutItem.getUrl().endsWith("/"))
      {
        shortCutItem.setUrl(shortCutItem.getUrl().substring(0, shortCutItem.getUrl().length() - 1));
      }
      if (!shortCutItem.getUrl().startsWith("http"))
      {
        shortCutItem.setUrl("http://" + shortCutItem.getUrl());
      }
      fillIconAndColor(shortCutItem, allShortCuts);
      shortCutItem.setUserName(AppState.userName);
      insert(shortCutItem);
    }
  }
}
