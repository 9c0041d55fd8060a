/*
 * Keeps a viewing-history table in which each content id should appear once, built on the cached
 * DAO from DataBaseHelper. Reads go through getOrderHistoryList, which also deletes duplicate rows
 * from the database before returning. addHistoryToDB builds a record and borrows a poster from an
 * existing row with the same id when none was given. It then deletes the old row and inserts the
 * new one. Failures are logged and turned into -1 or null return values rather than thrown.
 */
package tv.huan.unity.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;

import tv.huan.unity.db.DataBaseHelper;
import tv.huan.unity.db.table.DetailsHistoryTable;
import tv.huan.unity.util.Log;

/**
 * 对 DetailsHistoryTable 进行DB操作的单例类
 */
public class DetailsHistoryDao {

    private static volatile DetailsHistoryDao instance;
    public static final String TAG = DetailsHistoryDao.class.getSimpleName();
    private Context mContext;
    /**
     * Stays null if the constructor's lookup failed. The calls below then throw
     * NullPointerException inside their catch-all blocks, so they log it and return -1 or null.
     */
    private Dao<DetailsHistoryTable, Integer> detailsHistoryDao;

    private DetailsHistoryDao(Context context) {
        mContext = context;
        try {
            detailsHistoryDao = DataBaseHelper.getInstance(mContext).getDetailsHistoryDao();
        } catch (Exception e) {
            Log.e(TAG, "Initial DataBase Dao failed!", e);
        }
    }

    /**
     * Double-checked locking on the volatile field; the Context from the first call is kept and
     * later arguments are ignored.
     */
    public static DetailsHistoryDao getInstance(Context context) {
        if (instance == null) {
            synchronized (DetailsHistoryDao.class) {
                if (instance == null) {
                    instance = new DetailsHistoryDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the count that create reports on success, or -1 when the insert throws.
     */
    private int add(DetailsHistoryTable programDetailTable) {
        int i = -1;
        try {
            i = detailsHistoryDao.create(programDetailTable);
        } catch (Exception e) {
            Log.e(TAG, "ADD Failed :" + programDetailTable, e);
            return i;
        }

        Log.e(TAG, "ADD history Ok :" + programDetailTable.toString());
        Log.e(TAG, "ADD history Ok :" + i);
        return i;
    }

    /**
     * Returns deleteById's count, which is 0 when no row has the id, or -1 when the call throws.
     */
    private int delById(int dbItemId) {
        int i = -1;
        try {
            i = detailsHistoryDao.deleteById(dbItemId);
        } catch (Exception e) {
            Log.e(TAG, "DEL Failed :" + dbItemId, e);
        }
        Log.e(TAG, "DEL Ok :" + i);
        return i;

    }

    /**
     * Returns every history row, or null when the query fails. Each call also removes rows with
     * duplicate content ids from the table, so callers that only read still change the database.
     */
    public List<DetailsHistoryTable> getOrderHistoryList() {
        List<DetailsHistoryTable> huan_history_db = null;
        try {
            huan_history_db = detailsHistoryDao.queryForAll();
            if (huan_history_db == null) {
                return null;
            }

            deleteDuplicate(huan_history_db);
            return huan_history_db;
        } catch (SQLException e) {
            Log.e(TAG, "GET all fail :", e);
        } catch (Exception e) {
            Log.e(TAG, "GET all fail :", e);
        }

        return null;

    }

    /**
     * 遍历数据库去重
     * @param list
     */
    public void deleteDuplicate(List<DetailsHistoryTable> list)
    {
        // For each entry i, walks the later entries from the end and deletes any with the same
        // content id, keeping the earliest. Example: ids [A, B, A, A] delete the rows at positions
        // 3 and 2 and keep positions 0 and 1. Only table rows are deleted; the list object itself
        // is not modified.
        for(int i=0;i<list.size()-1;i++)
        {
            for(int j=list.size()-1;j>i;j--)
            {
                if(list.get(j).getContentId().equals(list.get(i).getContentId()))
                {
                    delById(list.get(j).getId());
                }
            }
        }
    }
    /**
     * 使用HashSet去重
     * @param list
     */
    public List removeDuplicate(List<DetailsHistoryTable> list) {
        if (list == null) {
            return null;
        }
        // Which entries count as equal depends on DetailsHistoryTable's equals and hashCode. The
        // result follows HashSet iteration order, not the input order.
        HashSet<DetailsHistoryTable> h = new HashSet<>(list);
        list.clear();
        list.addAll(h);
        return list;
    }

    /**
     * 添加观看历史，已有相同 contentId 的记录会被替换
     *
     * @return state of add into database
     */
    public int addHistoryToDB(String contentId, String title, String pic, String poster, int type, int contentType, String relationId) {
        DetailsHistoryTable h = new DetailsHistoryTable();
        h.setContentId(contentId);
        h.setTitle(title);
        h.setPic(pic);
        h.setPoster(poster);
        h.setType(type);
        h.setContentType(contentType);
        h.setRelationId(relationId);
        // A null or empty content id returns -1 before any database work, and the record built
        // above is discarded.
        if (TextUtils.isEmpty(contentId)) {
            return -1;
        }
        // delete and get the same data if exists
        DetailsHistoryTable hUpdate = updateHistory(h);
        // getOrderHistoryList has already pruned duplicates, so deleting the first match removes
        // the only remaining row for this content id.
        delOrderHistoryFromDB(contentId);
        return add(hUpdate);
    }

    /**
     * 添加 判断 如果没有图片
     *
     * @param programDetailTable
     * @return
     */
    public DetailsHistoryTable updateHistory(DetailsHistoryTable programDetailTable) {
        // Copies the fields into a new record and replaces a null or empty poster with the first
        // non-empty poster stored under the same content id. Example: a new entry for id X with an
        // empty poster, plus a stored X row with poster p, yields a record with poster p. When no
        // such row exists, the poster stays as given.
        DetailsHistoryTable programTableA = new DetailsHistoryTable();
        String contentId = programDetailTable.getContentId() ;
        String title = programDetailTable.getTitle() ;
        String pic = programDetailTable.getPic() ;
        String poster = programDetailTable.getPoster() ;
        int type = programDetailTable.getType() ;
        int contentType = programDetailTable.getContentType() ;
        String relationId = programDetailTable.getRelationId() ;

        Log.d(TAG, "----huan_history_db--poster:" + poster);
        // 如果没有图片，从已有的相同记录中取
        if (poster == null || poster.equals("")) {
            List<DetailsHistoryTable> pList = getOrderHistoryList();
            int size = pList == null ? 0 : pList.size();
            for (int i = 0; i < size; i++) {
                DetailsHistoryTable historyTable = pList.get(i);
                String cintentIdTable = historyTable.getContentId();
                String posterTable = historyTable.getPoster();
                // contentId comes from the argument; on the addHistoryToDB path it has already
                // been checked to be non-empty.
                if (contentId.equals(cintentIdTable) && !TextUtils.isEmpty(posterTable)) {
                    poster = posterTable;
                    break;
                }
            }
        }
        Log.d(TAG, "----huan_history_db--posterUpdate:" + poster);
        programTableA.setContentId(contentId);
        programTableA.setTitle(title);
        programTableA.setPic(pic);
        programTableA.setPoster(poster);
        programTableA.setType(type);
        programTableA.setContentType(contentType);
        programTableA.setRelationId(relationId);
        return programTableA;

    }

    /**
     * 观看历史列表中删除指定的节目
     *
     * @return 删除的记录数，失败则返回 -1
     */
    public int delOrderHistoryFromDB(String contentId) {
        // Deletes only the first row whose content id matches; when none matches, delById runs
        // with -1. The result is the deleted count, or -1 if the delete throws.
        int dbItemId = -1;
        List<DetailsHistoryTable> pList = getOrderHistoryList();
        if (pList != null && pList.size() > 0) {
            int size = pList.size();
            for (int i = 0; i < size; i++) {
                DetailsHistoryTable p = pList.get(i);
                if (contentId.equals(p.getContentId())) {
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
            // Deletes the rows returned by getOrderHistoryList, which has just removed duplicates
            // itself. Exceptions are logged, not thrown.
            detailsHistoryDao.delete(getOrderHistoryList());
        } catch (SQLException e1) {
            e1.printStackTrace();
            Log.e(TAG, "delete faild :" + e1.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e(TAG, "delete faild :" + e1.toString());
        }
    }

    /**
     * 观看历史列表中删除指定的节目
     *
     * @return 删除的记录数，失败则返回 -1
     */
    public int delOrderProgramFromDB(DetailsHistoryTable programTable) {
        // Matches by content id only, so the first history row with that id is removed, not
        // necessarily this exact object.
        return delOrderHistoryFromDB(programTable.getContentId());
    }

}
