/*
 * Keeps one shared JSON object of named int, long and string values in memory and saves it as
 * maxNum.json under a cache folder chosen by the current user, app role, school or student, and
 * class. getInstance rebuilds that folder from UserDataManager on every call and, when it differs
 * from the last one, reloads the object from that folder's file. Reads and put work only on the
 * in-memory object, and changes reach disk only when commit rewrites the whole file. If the file
 * could not be read or parsed, the object stays null and reads, put and commit only log an error.
 */
package com.norvonix.primary.common.file;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.manager.UserDataManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轻型本地数据存储类，用于存储各个类别的最大数
 *
 */
public class RedDataUtil {

    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static RedDataUtil util;
    private String filename = "maxNum.json";
    private String path;
    /**
     * Null until a read succeeds, and again after any failed read; every accessor checks it before
     * use.
     */
    private JSONObject maxJson = null;

    public static synchronized RedDataUtil getInstance() {
        if (util == null) {
            util = new RedDataUtil();
        }
        // The path is recomputed on every call, so switching user, role, school, student or class
        // moves to another file on the next getInstance, and a path given through setPath is
        // replaced here whenever it differs.
        String r = util.refreshPath();
        if (util.path == null || !util.path.equals(r)) {
            util.path = r;
            // Reloading drops any values that were put but not committed for the previous path.
            util.readData();
        }
        return util;
    }

    /**
     * Reads the whole file as one JSON object, and an empty file gives an empty object. On a read
     * or parse error maxJson is null.
     */
    private synchronized void readData() {
        maxJson = null;
        File file = createFile();
        if (file == null)
            return;
        BufferedReader reader =null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String temp;
            StringBuffer string = new StringBuffer();
            // readLine drops line breaks, which JSON does not need between tokens, so joining the
            // lines with no separator still parses.
            while ((temp = reader.readLine()) != null) {
                string.append(temp);
            }
            String json = string.toString();
            if (!TextUtils.isEmpty(json)) {
                maxJson = new JSONObject(json);
            } else {
                maxJson = new JSONObject();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Points at a folder and reloads at once; the next getInstance call switches back to the
     * computed folder if it differs.
     */
    public synchronized void setPath( @NonNull String path) {
        this.path = path;
        readData();
    }
    private String refreshPath() {
        UserDataManager dataManager = UserDataManager.getInstance();
        int appType = dataManager.getAppType();
        String type = "";
        // 1: manager, 2: teacher, 3: parent
        switch (appType) {
            case 3:
                type = "parent";
                break;
            case 1:
                type = "manager";
                break;
            case 2:
                type = "teacher";
                break;
        }
        StringBuffer sb = new StringBuffer();
        sb.append (BbcApplication.context.getCacheDir().getAbsolutePath());
        sb.append(File.separator);
        sb.append(dataManager.getUser().account_no);
        sb.append(File.separator);
        sb.append(type);
        sb.append(File.separator);
        // Parents get a folder per student, the other roles a folder per school. Example: appType
        // 2, account A, school 7, class 3 gives <cache>/A/teacher/7/3.
        sb.append(dataManager.getAppType() == 3 ? dataManager.getStudentiterm().student_id : dataManager.getCurrentSchoolId());
        sb.append(File.separator);
        sb.append(dataManager.getCurrentClassid());

        return sb.toString();
    }

    public int getInt(@NonNull String key, int defValue) {
        int r = defValue;
        if (maxJson == null) {
            Log.e("RedDataUtil","未读取文件");
        } else {
            try {
                // A missing key, or a value org.json cannot turn into an int, throws
                // JSONException, and defValue is returned.
                r = maxJson.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    public long getLong(@NonNull String key, long defValue) {
        long r = defValue;
        if (maxJson == null) {
            Log.e("RedDataUtil","未读取文件");
        } else {
            try {
                r = maxJson.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    public String getString(@NonNull String key) {
        // Stays null when the key is missing or the file was not read.
        String r = null;
        if (maxJson == null) {
            Log.e("RedDataUtil","未读取文件");
        } else {
            try {
                r = maxJson.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    public boolean put(@NonNull String key, @NonNull Object value) {
        boolean r = false;
        if (maxJson == null) {
            Log.e("RedDataUtil","未读取文件");
        } else {
            try {
                // Only Integer, String and Long are stored; any other type is ignored and false is
                // returned. The change stays in memory until commit.
                if (value instanceof Integer) {
                    maxJson.put(key, ((Integer) value).intValue());
                    r = true;
                } else if (value instanceof String) {
                    maxJson.put(key, (String) value);
                    r = true;
                } else if (value instanceof Long) {
                    maxJson.put(key, ((Long) value).longValue());
                    r = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    public synchronized void commit() {
        File file = createFile();
        if (file == null)
            return;
        FileWriter writer = null;
        // When the read failed nothing is written, so a file that could not be parsed is left as
        // it is.
        if (maxJson == null) {
            Log.e("RedDataUtil", "未读取文件");
        } else {
            String j = maxJson.toString();
            try {
                // append set to false replaces the old contents with the full current object.
                writer = new FileWriter(file, false);
                writer.write(j);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Makes the folder and an empty file when they are missing, so a first read finds an empty
     * file; returns null when path is unset or the file cannot be created.
     */
    private File createFile() {
        File file = null;
        if (path != null && filename != null) {
            File dic = new File(path);
            if (!dic.exists()) {
                dic.mkdirs();
            }
            file = new File(path + File.separator + filename);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("RedDataUtil", "无法创建文件,路径:" + file.getAbsolutePath());
                    file = null;
                }
            }
        } else {
            Log.e("RedDataUtil", "路径错误");
        }
        return file;
    }
}
