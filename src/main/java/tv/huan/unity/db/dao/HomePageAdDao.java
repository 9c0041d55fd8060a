/*
 * Caches home-page ad data locally, one row per ad id, using the DAO that DataBaseHelper hands
 * out. putAdDataToDB copies an AdData response into a table row, deletes any earlier row with the
 * same ad id and inserts the new one, so repeated saves keep a single row per id. Lookups load the
 * whole table and scan it in memory. Failures are logged and returned as -1 or null rather than
 * thrown.
 */
package tv.huan.unity.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import tv.huan.unity.api.bean.response.AdData;
import tv.huan.unity.db.DataBaseHelper;
import tv.huan.unity.db.table.HomePageAdTable;
import tv.huan.unity.util.Log;

/**
 * 对 HomePageAdTable 进行DB操作的单例类
 */
public class HomePageAdDao {

    private static volatile HomePageAdDao instance;
    public static final String TAG = HomePageAdDao.class.getSimpleName();
    private Context mContext;
    /**
     * Null if the constructor's lookup threw; the methods below then catch the resulting exception
     * and return -1 or null.
     */
    private Dao<HomePageAdTable, Integer> homePageAdDao;

    private HomePageAdDao(Context context) {
        mContext = context;
        try {
            homePageAdDao = DataBaseHelper.getInstance(mContext).getHomePageAdDao();
        } catch (Exception e) {
            Log.e(TAG, "Initial DataBase Dao failed!", e);
        }
    }

    /**
     * The Context from the first call is kept; later arguments are ignored.
     */
    public static HomePageAdDao getInstance(Context context) {
        if (instance == null) {
            synchronized (HomePageAdDao.class) {
                if (instance == null) {
                    instance = new HomePageAdDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * 加入到本地数据库的
     *
     * @return 添加的记录数，失败则返回 -1
     */
    private int add(HomePageAdTable homePageAdTable) {
        // Returns the count that create reports on success, or -1 when create throws.
        int i = -1;
        try {
            i = homePageAdDao.create(homePageAdTable);
        } catch (Exception e) {
            Log.e(TAG, "ADD Failed :" + homePageAdTable, e);
            return i;
        }
        Log.e(TAG, "ADD Ok :" + i);
        return i;
    }

    /**
     * Returns deleteById's count, which is 0 when no row has the id, or -1 on exception.
     */
    private int delById(int dbItemId) {
        int i = -1;
        try {
            i = homePageAdDao.deleteById(dbItemId);
        } catch (Exception e) {
            Log.e(TAG, "DEL Failed :" + dbItemId, e);
        }
        Log.e(TAG, "DEL Ok :" + i);
        return i;

    }

    /**
     * Returns the first row whose ad id equals adId, or null when none matches or the table could
     * not be read. adId must be non-null whenever rows exist, since equals is called on it.
     */
    public HomePageAdTable getAdData (String adId) {
        HomePageAdTable homePageAdTable = null ;
        List<HomePageAdTable> pList = getAdDataList();
        if (pList != null && pList.size() > 0) {
            int size = pList.size();
            for (int i = 0; i < size; i++) {
                String id = pList.get(i).getAdId();
                if (adId.equals(id)) {
                    homePageAdTable = pList.get(i) ;
                    return homePageAdTable ;
                }
            }
            return homePageAdTable ;
        }
        return homePageAdTable ;
    }

    /**
     * Returns every ad row, or null when the query throws.
     */
    public List<HomePageAdTable> getAdDataList() {
        List<HomePageAdTable> adDataList = null;
        try {
            adDataList = homePageAdDao.queryForAll();
            if (adDataList == null) {
                return null;
            }
            return adDataList;
        } catch (SQLException e) {
            Log.e(TAG, "GET all fail :", e);
        } catch (Exception e) {
            Log.e(TAG, "GET all fail :", e);
        }

        return null;

    }

    /**
     * 保存指定的广告数据，已有相同 adId 的记录会被替换
     *
     * @return 添加的记录数，失败则返回 -1
     */
    public int putAdDataToDB(String adId, AdData adData) {
        HomePageAdTable homePageAdTable = new HomePageAdTable();
        homePageAdTable.setAdId(adId);
        // A null activity is stored as an empty string. The other fields are copied as they are,
        // nulls included.
        homePageAdTable.setActivity(adData.getActivity() == null ? "" : adData.getActivity());
        homePageAdTable.setAppid(adData.getAppid());
        homePageAdTable.setExtend1(adData.getExtend1());
        homePageAdTable.setExtend2(adData.getExtend2());
        homePageAdTable.setExtend3(adData.getExtend3());
        homePageAdTable.setIcon(adData.getIcon());
        homePageAdTable.setLdpType(adData.getLdpType());
        homePageAdTable.setOpentype(adData.getOpentype());
        homePageAdTable.setPackages(adData.getPackages());
        homePageAdTable.setSrc(adData.getSrc());
        homePageAdTable.setUrl(adData.getUrl());
        homePageAdTable.setVideoid(adData.getVideoid());
        homePageAdTable.setViewType(adData.getViewType());

        // Deleting first keeps one row per ad id along this path. The delete's result is ignored,
        // so the insert happens even when nothing was found or the delete failed. With an empty
        // adId the delete is skipped and the row is still added.
        delAdDataFromDB(adId);

        return add(homePageAdTable);
    }

    /**
     * 删除指定的广告数据
     *
     * @return 删除的记录数，参数为空或失败则返回 -1
     */
    public int delAdDataFromDB(String adId) {
        int dbItemId = -1;
        // Null or empty ids return -1 without querying the table.
        if (TextUtils.isEmpty(adId)) {
            return dbItemId;
        }
        List<HomePageAdTable> pList = getAdDataList();
        if (pList != null && pList.size() > 0) {
            int size = pList.size();
            for (int i = 0; i < size; i++) {
                HomePageAdTable p = pList.get(i);
                // Only the first match is removed; when none matches, delById runs with -1.
                if (adId.equals(p.getAdId())) {
                    dbItemId = p.getId();
                    break;
                }
            }
        }
        Log.e(TAG, "dbItemId :" + dbItemId);
        dbItemId = delById(dbItemId);
        return dbItemId;
    }


    public void deleteAll() {
        try {
            // Deletes whichever rows getAdDataList returns at this moment; exceptions are logged,
            // not thrown.
            homePageAdDao.delete(getAdDataList());
        } catch (SQLException e1) {
            e1.printStackTrace();
            Log.e(TAG, "delete faild :" + e1.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e(TAG, "delete faild :" + e1.toString());
        }
    }

}
