/*
 * Reads and writes a whole file as text at a given path and swallows every exception; reading a
 * missing or unreadable file yields an empty string.
 */
package com.belnotec.yegameSdk.yegame.utils;

import android.util.Log;

import com.sdk.inner.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SdcardFileUtil {

    public static String readSaveFileStr(String path) {
        String str = "";
        try {
            File file = new File(path);
            if (file.exists()) {
                FileInputStream in = new FileInputStream(path);
                //使用一个字节数组帮助存储
                byte[] buf = new byte[1024];
                int hasRead = 0;
                StringBuilder sb = new StringBuilder("");

                //使用循环来重复獲取内容
                while ((hasRead = in.read(buf)) > 0) {
                    // Each 1024-byte chunk is decoded on its own with the platform default
                    // charset.
                    sb.append(new String(buf, 0, hasRead));
                }
                Log.d("msg", "readSaveFile: \n" + sb.toString());
                str = sb.toString();
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }


    public static void saveInfoInFile(String filePath, String strNumber){
        try {
            File f = new File(filePath);
            // The result of createNewFile is ignored; if the file already exists, the stream below
            // truncates and overwrites it. A missing parent directory makes this throw, and
            // nothing is written.
            f.createNewFile();
            try (FileOutputStream o = new FileOutputStream(f)) {
                o.write(strNumber.getBytes());
            }
            LogUtil.d("saveInfoInFile:" + strNumber);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
