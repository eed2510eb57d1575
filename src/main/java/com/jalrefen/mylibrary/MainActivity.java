/*
 * Hosts a Unity player view and gives Unity-callable methods for saving and loading a user ID and
 * a device ID. Each ID is kept as a plain text file in the root of external storage. The setters
 * overwrite a file through SetInfoData, and the getters read it back through GetInfoData, which
 * resets and reuses the buffer and gameIdData fields on every call. The other methods return the
 * Android ID and the network country code, or pass notification requests to
 * UnityNotificationManager.
 */
package com.jalrefen.mylibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 描述 就是一个Activity
 *
 */
public class MainActivity extends Activity {
    private File userIdFile;
    private File deviceIdFile;
    private File storageDirectory;
    byte[] buffer = null;

    private String gameIdData = "";

    public MainActivity() {
        // Both paths are fixed when the activity object is built, so every instance reads and
        // writes the same two files.
        storageDirectory = Environment.getExternalStorageDirectory();
        userIdFile = new File(storageDirectory, "SaveUserID.text");
        deviceIdFile = new File(storageDirectory, "SaveDevicID.text");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Unity player view fills the whole activity, and there is no layout file.
        setContentView(new UnityPlayer(this));
    }

    //1.设置用户ID
    public void SetUserID(Context context,String str){
        //写入用户ID
        SetInfoData(str,userIdFile);
    }

    //1.获取游戏用户ID
    public String GetUserID(Context context){
        // If no user ID was ever saved, the file is missing and the result is an empty string.
        return GetInfoData(userIdFile);
    }

    //2.设置游戏设备ID
    public void SetDevicID(Context context,String str){
        //写入设备ID
        SetInfoData(str,deviceIdFile);
    }

    //2.获取游戏设备ID
    public String GetDevicID(Context context){
        return GetInfoData(deviceIdFile);
    }

    //写入文件到SD卡
    public void SetInfoData(String content , File file){
        FileOutputStream fos = null;
        try {
            // 文件输出流， FileOutputStream  字节流
            // 参数 new FileOutputStream(file, true),fileOutputStream追加内容时不会清空之前的内容
            // 参数  new FileOutputStream(file, false)，每次通过fileOutputStream追加内容时，都会覆盖上一次的内容
            fos = new FileOutputStream(file);
            // The text is encoded with the platform default charset, and GetInfoData decodes with
            // the same default, so a value read back on the same device matches what was written.
            fos.write(content.getBytes());
            // 刷新缓冲区，其实不用这行，但是为了保险起见，还是加上
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // 最后将流关闭
            if (fos != null){
                try {
                    // Closing is attempted whenever the stream was opened, even if the write
                    // failed, so the file handle is always released.
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //读取SD卡的文件
    public String GetInfoData(File file){
        //读取SD卡的文件
        FileInputStream fis = null;
        // 清空上一次读到的数据, 读不到文件时返回 ""
        buffer = new byte[0];
        // gameIdData is only replaced by file content at the end, so any failure before that
        // leaves this empty value as the result.
        gameIdData = "";
        try {
            // 文件输入流， FileInputStream
            fis = new FileInputStream(file);
            // 根据你的文本的大小，定义字节数组的长度
            buffer = new byte[fis.available()];
            // 将输入流里面的内容都读到字节数组中
            fis.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // 关闭流，并通过字节数组构建字符串对象
            if (fis != null){
                try {
                    fis.close();
                    // The string is built only when the stream was opened and then closed without
                    // an exception; if the open or the close fails, the method returns an empty
                    // string.
                    gameIdData = new String(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        //获取到数据
        return gameIdData;
    }

    //----------------------------------------------------------------------------------------------------------------

    //Game - Android ID - UnityPlayerActivity
    public String GameGetDevicID(Context context) {
        // This reads the system Android ID directly, and the stored device ID file is not used
        // here.
        return Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
    }


    //Game - DeviceCountry - UnityPlayerActivity
    public String GameGetDeviceCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSystemService can return null on devices without telephony, and an empty string is
        // returned in that case.
        if (null == telephonyManager) {
            return "";
        }
        // This is the ISO country code of the registered network, not the SIM or locale; it can be
        // empty when no network is registered.
        return telephonyManager.getNetworkCountryIso();
    }


    //AndroidPush - Notification - UnityPlayerActivity
    //第一个是当前上下文呀， 第二个是传过来的时间，第三个是 通知Id 第四个和第五个是传过来的文字
    public void AndroidPush(Context context, long pushTime,int notificationId,String title,String text) {
        // A new manager is created on each call, so no notification state is kept in this
        // activity.
        new UnityNotificationManager().showMulti(context, pushTime,notificationId,title,text);
    }


    //AndroidPush - CancelAllNotification - UnityPlayerActivity
    public void CancelAllNotification(Context context) {
        new UnityNotificationManager().cancelAllNotification(context);
    }

    //AndroidPush - AccessToNotification - UnityPlayerActivity
    public void AccessToNotification(Context context) {
        new UnityNotificationManager().notificationsEnabledIsOpen(context);
    }


    
}
