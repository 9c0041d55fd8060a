/*
 * Stores notification messages through an ORMLite Dao over MessageListTable and converts between
 * the MessBody objects callers use and the table rows. One shared instance is created lazily from
 * a Context and holds the Dao taken from DataBaseHelper. Public methods copy MessBody fields into
 * a new MessageListTable for insert or update, read all rows back as MessBody objects in reversed
 * order, and delete one row by id or all rows. Each database call is wrapped so that a failure is
 * logged and reported as -1 or null instead of being thrown.
 */
package tv.huan.unity.db.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.huan.unity.db.DataBaseHelper;
import tv.huan.unity.db.table.MessageListTable;
import tv.huan.unity.entity.MessBody;
import tv.huan.unity.util.Log;

public class MessageListDAO {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile MessageListDAO instance = null;
    private Dao<MessageListTable, Integer> mMessageListDAO;

    public static final String TAG = "MessageListDAO";

    private MessageListDAO(Context context) {
        try {

            // If the helper throws, the error is only logged and this field stays null; the
            // methods below then fall into their own catch blocks and return their failure values.
            mMessageListDAO = DataBaseHelper.getInstance(context)
                    .getMessageListDao();

        } catch (Exception e) {
            Log.e(TAG, "Initial DataBase Dao failed!", e);
        }

    }

    /**
     * The Context is used only on the first call; later calls return the existing instance
     * whatever Context they pass.
     */
    public static MessageListDAO getInstance(Context context) {
        if (instance == null) {
            synchronized (MessageListDAO.class) {
                if (instance == null) {
                    instance = new MessageListDAO(context);
                }
            }
        }
        return instance;
    }


    private int add(MessageListTable mess) {

        int result = -1;
        try {
            // ORMLite's create returns the number of rows inserted, so 1 on success, and writes
            // the generated id back into mess.
            result = mMessageListDAO.create(mess);
        } catch (Exception e) {
            Log.e(TAG, "mess ADD Failed :" + mess, e);
            return result;
        }

        Log.e(TAG, "mess add ok ~~");
        return result;
    }

    private List<MessageListTable> queryAll() {
        List<MessageListTable> list = null;

        try {
            list = mMessageListDAO.queryForAll();
        } catch (SQLException e) {
            Log.e(TAG, "queryAll fail, SQLException :", e);
        } catch (Exception e) {
            Log.e(TAG, "queryAll fail, Exception :", e);
        }

        return list;
    }

    /**
     * Returns null, not an empty list, both when the table has no rows and when reading or
     * converting fails, so callers must check for null.
     */
    public List<MessBody> getMessageList() {
        List<MessBody> messList = null;
        try {

            List<MessageListTable> dbTableList = queryAll();

            if (dbTableList == null || dbTableList.size() <= 0) {
                return messList;
            }

            messList = new ArrayList<MessBody>();

            for (int i = 0; i < dbTableList.size(); i++) {

                MessageListTable table = dbTableList.get(i);

                MessBody messBody = new MessBody();

                // The row id travels as dbId so that update and delById can find this row later.
                messBody.setDbId(table.getId());

                messBody.setOpen(table.isOpen());

                messBody.setBusinessId(table.getBusinessId());
                messBody.setBusinessName(table.getBusinessName());
                messBody.setBusinessUrl(table.getBusinessUrl());
                messBody.setHuanWords(table.getHuanWords());
                messBody.setMsgContent(table.getMsgContent());
                messBody.setMsgCover(table.getMsgCover());
                messBody.setMsgType(table.getMsgType());
                messBody.setPointTime(table.getPointTime());
                messBody.setPointTimeId(table.getPointTimeId());
                messBody.setUserid(table.getUserid());

                messList.add(messBody);

            }
            // Reverses the order queryForAll returned: rows read as A, B, C are handed back as C,
            // B, A.
            Collections.reverse(messList);
        } catch (Exception e) {
            Log.e(TAG, "GET all fail :", e);
            messList = null;
        }

        return messList;
    }

    /**
     * The id is not copied, so the database assigns a new generated id and any dbId on messBody is
     * ignored; returns add's result, 1 on success or -1 on failure.
     */
    public int addMessageToDB(MessBody messBody){
        MessageListTable table = new MessageListTable();

        table.setOpen(messBody.isOpen());
        table.setBusinessId(messBody.getBusinessId());
        table.setBusinessName(messBody.getBusinessName());
        table.setBusinessUrl(messBody.getBusinessUrl());
        table.setHuanWords(messBody.getHuanWords());
        table.setMsgContent(messBody.getMsgContent());
        table.setMsgCover(messBody.getMsgCover());
        table.setMsgType(messBody.getMsgType());
        table.setPointTime(messBody.getPointTime());
        table.setPointTimeId(messBody.getPointTimeId());
        table.setUserid(messBody.getUserid());

        return add(table);
    }

    public int update(MessBody messBody){

        MessageListTable table = new MessageListTable();

        // ORMLite's update finds the row by this id and overwrites every other column with the
        // values below; an id with no matching row gives 0.
        table.setId(messBody.getDbId());

        table.setBusinessId(messBody.getBusinessId());
        table.setBusinessName(messBody.getBusinessName());
        table.setBusinessUrl(messBody.getBusinessUrl());
        table.setHuanWords(messBody.getHuanWords());
        table.setOpen(messBody.isOpen());

        table.setMsgContent(messBody.getMsgContent());
        table.setMsgCover(messBody.getMsgCover());
        table.setMsgType(messBody.getMsgType());
        table.setPointTime(messBody.getPointTime());
        table.setPointTimeId(messBody.getPointTimeId());
        table.setUserid(messBody.getUserid());

        int result = -1;

        try {

            result = mMessageListDAO.update(table);

        } catch (Exception e) {
            Log.e(TAG, "update Failed :", e);
        }

        Log.e(TAG, "update Ok :" + result);

        return result;
    }


    /**
     * 根据数据库id 删除消息
     * @param dbId 数据库id
     * @return 删除的行数，失败为 -1
     */
    public int delById(int dbId){

        int result = -1;

        try {

            // A missing id deletes nothing and returns 0, which is different from the -1 reported
            // on an exception.
            result = mMessageListDAO.deleteById(dbId);

        } catch (Exception e) {
            Log.e(TAG, "DEL Failed :" + dbId, e);
        }

        Log.e(TAG, "DEL Ok :" + result);

        return result;
    }

    public void deleteAll() {
        try{
            // Deletes the rows that queryAll returns, matched by their ids; any failure is printed
            // and logged, and the caller gets no result.
            mMessageListDAO.delete(queryAll());
        }catch (SQLException e1) {
            e1.printStackTrace();
            Log.e(TAG,"delete faild :"+e1.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
            Log.e(TAG,"delete faild :"+e1.toString());
        }

    }


}
