/*
 * Stores programme reservations, each identified by a channel code plus a programme start time, in
 * the table served by DataBaseHelper's cached DAO. Queries load the whole table and scan it in
 * memory. isWikiProgramOrdered checks for a matching pair, and delOrderProgramFromDB finds the
 * first matching row's id and deletes by that id. Errors are logged and surface as -1, null or
 * false.
 */
package tv.huan.unity.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

import tv.huan.unity.db.DataBaseHelper;
import tv.huan.unity.db.table.DetailsProgrammeTable;
import tv.huan.unity.util.Log;

/**
 * 对 DetailsProgrammeTable 进行DB操作的单例类
 */
public class DetailsProgrammeDao {

    private static volatile DetailsProgrammeDao instance;
    public static final String TAG = DetailsProgrammeDao.class.getSimpleName();
    private Context mContext;
    /**
     * Null if the constructor's lookup threw; later calls then fail inside their catch blocks and
     * return -1 or null.
     */
    private Dao<DetailsProgrammeTable, Integer> detailsProgrammeDao;

    private DetailsProgrammeDao(Context context) {
        mContext = context;
        try {
            detailsProgrammeDao = DataBaseHelper.getInstance(mContext).getDetailsProgrammeDao();
        } catch (Exception e) {
            Log.e(TAG, "Initial DataBase Dao failed!", e);
        }
    }

    /**
     * The Context from the first call is kept; later arguments are ignored.
     */
    public static DetailsProgrammeDao getInstance(Context context) {
        if (instance == null) {
            synchronized (DetailsProgrammeDao.class) {
                if (instance == null) {
                    instance = new DetailsProgrammeDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the count that create reports, or -1 when the insert throws.
     */
    private int add(DetailsProgrammeTable programDetailTable) {
        int i = -1;
        try {
            i = detailsProgrammeDao.create(programDetailTable);
        } catch (Exception e) {
            Log.e(TAG, "ADD Failed :" + programDetailTable, e);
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
            i = detailsProgrammeDao.deleteById(dbItemId);
        } catch (Exception e) {
            Log.e(TAG, "DEL Failed :" + dbItemId, e);
        }
        Log.e(TAG, "DEL Ok :" + i);
        return i;

    }

    /**
     * Returns every reservation row, or null when the query throws; unlike the history list,
     * nothing is deleted here.
     */
    public List<DetailsProgrammeTable> getOrderProgramList() {
        List<DetailsProgrammeTable> orderProgrammeList = null;
        try {
            orderProgrammeList = detailsProgrammeDao.queryForAll();
            if (orderProgrammeList == null) {
                return null;
            }
            return orderProgrammeList;
        } catch (SQLException e) {
            Log.e(TAG, "GET all fail :", e);
        } catch (Exception e) {
            Log.e(TAG, "GET all fail :", e);
        }

        return null;

    }

    /**
     * True as soon as one row matches both the channel code and the start time. False when none
     * match or the list could not be loaded. The arguments must be non-null whenever rows exist,
     * since equals is called on them.
     */
    public Boolean isWikiProgramOrdered(String channelCode, String startTime) {
        List<DetailsProgrammeTable> orderProgramList = getOrderProgramList();
        if (orderProgramList != null ) {
            Log.e(TAG, "orderProgramList" + orderProgramList.size());
            for (int i = 0, len = orderProgramList.size(); i < len; i++) {
                DetailsProgrammeTable detailsProgrammeTable = orderProgramList.get(i);
                if (channelCode.equals(detailsProgrammeTable.getChannelCode()) && startTime.equals(detailsProgrammeTable.getProgramStartTime())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }

    }

    /**
     * 将预约节目加入到本地数据库
     *
     * @return 添加的记录数，失败则返回 -1
     */
    public int putOrderProgramToDB(String channelCode, String channelName, String programTitle, String programStartTime) {
        // No duplicate check is made, so reserving the same channel and start time twice stores
        // two rows.
        DetailsProgrammeTable p = new DetailsProgrammeTable();
        p.setChannelCode(channelCode);
        p.setChannelName(channelName);
        p.setProgramTitle(programTitle);
        p.setProgramStartTime(programStartTime);
        return add(p);
    }

    /**
     * 预约列表中删除指定的节目
     *
     * @return 删除的记录数，参数为空或失败则返回 -1
     */
    public int delOrderProgramFromDB(String channelCode, String programStartTime) {
        int dbItemId = -1;
        // Null or empty arguments return -1 without querying.
        if (TextUtils.isEmpty(channelCode) || TextUtils.isEmpty(programStartTime)) {
            return dbItemId;
        }
        List<DetailsProgrammeTable> pList = getOrderProgramList();
        if (pList != null && pList.size() > 0) {
            int size = pList.size();
            for (int i = 0; i < size; i++) {
                DetailsProgrammeTable p = pList.get(i);
                // Only the first matching row is removed; if none matches, delById runs with -1.
                if (channelCode.equals(p.getChannelCode())&& programStartTime.equals(p.getProgramStartTime())) {
                    dbItemId = p.getId();
                    break;
                }
            }
        }
        Log.e(TAG, "dbItemId :" + dbItemId);
        dbItemId = delById(dbItemId);
        return dbItemId;
    }

    /**
     * 预约列表中删除指定的节目
     *
     * @return 删除的记录数，参数为空或失败则返回 -1
     */
    public int delOrderProgramFromDB(DetailsProgrammeTable programTable) {
        // Matches by channel code and start time, not by the object's row id.
        return delOrderProgramFromDB(programTable.getChannelCode(), programTable.getProgramStartTime());
    }

}
