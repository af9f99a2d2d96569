/*
 * Listens on two MQTT topics for firmware upgrade packets, downloads the firmware each packet
 * names to external storage, then verifies its MD5 and renames it with an _ok suffix. onCreate
 * connects the Paho client, and connectComplete subscribes to both topics. messageArrived passes
 * payloads to saveDfuZip, which stores type, MD5 and URL in shared fields and starts a
 * FileDownloader task on a worker Looper thread. On completion the listener posts SUCCESS to
 * mHandler, which reads the md5Key and filePath left by the latest packet, so a newer packet can
 * replace them before an earlier download finishes.
 */
package com.norvonix.primary.dfu;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.norvonix.primary.R;
import com.norvonix.primary.common.util.TimeUtils;
import com.norvonix.primary.dfu.utils.FilesUtils;
import com.norvonix.primary.dfu.utils.MD5Util;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class DfuDemoActivity extends AppCompatActivity {

    private static final String TAG = "DfuDemoActivity";
    private RelativeLayout back;
    /**
     * Message code sent to mHandler when a download completes.
     */
    private final static int SUCCESS = 200;

    /**
     * Both topics are subscribed with QoS 1 whenever a connection completes.
     */
    final String topicSsw = "/iot_gateway/bracelet/upgrade";
    final String topicZc = "/iot_gateway/bracelet/ssw/upgrade";
    private MqttClient client;
    /**
     * Resolved once, when the class loads.
     */
    public final static String SERVER_HOST = com.norvonix.primary.common.util.Macro.getMqttUrl();

    private MqttConnectOptions options;

    private Button mUpdateButton;
    /**
     * Replaced in connect() by the current time string, so each new client gets a new id.
     */
    private String clientid = "";//这个也可以设计为UUID
    /**
     * Relative names appended to the external storage path; packet type 02 selects the ss file and
     * type 01 the x9 file.
     */
    public String updateFileName_ss = "/update_ss.zip";
    public String updateFileName_x9 = "/update_x9.zip";
    String userName = "";
    String password = "";
    String fileUrl;
    String md5Key;
    /**
     * Empty until a packet of type 01 or 02 arrives; saveDfuZip starts a download only when this
     * is non-empty.
     */
    String filePath = "";
    /**
     * 当mqtt断线重连的次数
     */
    int count = 0;

    /**
     * 固件下载完成后校验md5,校验通过则重命名为*_ok.zip
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The no-argument Handler binds to the Looper of the thread that constructs the
            // activity, so this check runs there and not on the download thread.
            switch (msg.what) {
                case SUCCESS:
                    // The whole file is read into memory and hashed; only an exact match with
                    // md5Key leads to the rename.
                    if (md5(md5Key, FilesUtils.File2byte(Environment.getExternalStorageDirectory().getPath() + filePath))) {
                        // split keeps the text before the first dot, so /update_x9.zip becomes
                        // /update_x9_ok.zip.
                        String newFilePath = filePath.split("\\.")[0] + "_ok.zip";
                        FilesUtils.reFileName(Environment.getExternalStorageDirectory().getPath() + filePath, Environment.getExternalStorageDirectory().getPath() + newFilePath);

                    }
                    break;
            }


        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfudemo);
        // FileDownloader has to be set up before saveDfuZip creates any download task.
        FileDownloader.setup(this);
        // MqttClient.connect blocks, so onCreate waits on the UI thread for the broker or for the
        // 30 s timeout.
        connect();
        mUpdateButton = (Button) findViewById(R.id.main_bt);
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DfuDemoActivity.this, TestDfuActivity.class));
            }
        });

        back = (RelativeLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    /**
     * Android_MQTT连接
     */
    public void connect() {
        Log.e(TAG, "");
        try {
            // Each call builds a new client; reConnected closes the previous one before calling
            // here.
            clientid = "" + TimeUtils.getCurTimeString();
            //host为主机名，clientid即连接MQTT的客户端ID，一般以唯一标识符表示，MemoryPersistence设置clientid的保存形式，默认为以内存保存
            client = new MqttClient(SERVER_HOST, clientid,
                    new MemoryPersistence());
            //MQTT的连接设置
            options = new MqttConnectOptions();
            //设置是否清空session,这里如果设置为false表示服务器会保留客户端的连接记录，这里设置为true表示每次连接到服务器都以新的身份连接
            options.setCleanSession(true);
            //设置连接的用户名
            options.setUserName(userName);
            //设置连接的密码
            options.setPassword(password.toCharArray());
            // 设置超时时间 单位为秒
            options.setConnectionTimeout(30);
            // 设置会话心跳时间 单位为秒
            options.setKeepAliveInterval(60);

            // A clean session leaves no subscriptions stored on the broker, which is why
            // connectComplete subscribes again after every connection; automatic reconnect also
            // lets the client retry by itself.
            options.setAutomaticReconnect(true);

            //设置回调
            client.setCallback(new MyCallBack());
            //连接
            client.connect(options);
            Log.e(TAG, "ClientId=" + client.getClientId());

        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * @param fileAll 保存收到的升级文件
     */
    private void saveDfuZip(byte[] fileAll) {

        // The fixed header is: type in byte 2, a 32-byte MD5 in bytes 3 to 34, and the URL length
        // in bytes 35 and 36, with the URL from byte 37 on. Shorter payloads cannot hold it.
        if (fileAll == null || fileAll.length < 37) {
            return;
        }

        //解析数据包,判断是摄手腕的升级包还是X9的升级包
        String fileStr = new String(fileAll);

        // Byte 35 is the low byte and byte 36 the high byte; for example 0x20, 0x00 gives a
        // 32-byte URL in bytes 37 to 68.
        byte[] fileLengh = {fileAll[35], fileAll[36]};//获得URL长度  数据包35 36
        byte[] dfuType = {fileAll[2]};//升级包文件类型  数据包2
        short fileUrlIndex = byteToShort(fileLengh);//把byte数组转为short型   URL长度
        // Rejects a length that came out negative (high byte 0x80 or above) or that would run past
        // the end of the payload.
        if (fileUrlIndex < 0 || fileUrlIndex > fileAll.length - 37) {
            return;
        }
        byte[] files = new byte[fileUrlIndex];
        byte[] file_md5 = new byte[32];
        // The MD5 is carried as 32 text characters and is decoded with the platform default
        // charset.
        for (int i = 0; i < file_md5.length; i++) {
            file_md5[i] = fileAll[i + 3];//MD5值
        }
        md5Key = new String(file_md5);
        for (short i = 0; i < files.length; i++) {
            files[i] = fileAll[i + 37];//URL
        }
        fileUrl = new String(files);

        //判断是那个升级包
        if ("01".equals(printHexString(dfuType))) {
            // printHexString of the single type byte gives two uppercase hex digits, for example
            // 0x01 gives "01".
            filePath = updateFileName_x9;

        } else if ("02".equals(printHexString(dfuType))) {
            filePath = updateFileName_ss;
        }

        // filePath is a field, so a packet of any other type keeps the path set by an earlier
        // packet.
        if (!"".equals(filePath)) {
            //服务器地址、存储地址
            Runnable runnable = new Runnable() {

                @Override
                public void run() {

                    // setForceReDownload(true) downloads again even if a file already exists at
                    // the path; results go to downloadListener.
                    FileDownloader.getImpl().create(fileUrl)
                            .setPath(Environment.getExternalStorageDirectory().getPath() + filePath)
                            .setForceReDownload(true)
                            .setListener(downloadListener).start();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            };

            // The worker thread prepares its own Looper and posts the runnable to it, so the
            // download is started away from the MQTT callback thread; Looper.loop then keeps this
            // thread processing messages.
            Thread t = new Thread() {
                public void run() {
                    Looper.prepare();
                    new Handler().post(runnable);
                    Looper.loop();
                }
            };
            t.start();
        }

    }


    private FileDownloadListener downloadListener = new FileDownloadListener() {

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

        }

        // Only completion triggers MD5 verification; paused, error and warn only log.
        @Override
        protected void completed(BaseDownloadTask task) {

            Log.e(TAG, "");
            mHandler.sendEmptyMessage(SUCCESS);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Log.e(TAG, "");
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            Log.e(TAG, "");
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            Log.e(TAG, "");

        }
    };

    /**
     * 遍历输出byte数组
     */
    public String printHexString(byte[] b) {
        // Returns the two-digit uppercase hex of the last byte only, and prints every byte's hex
        // to standard output; an empty array returns null. Callers in this class pass one byte.
        String str = null;
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            str = hex.toUpperCase();
            System.out.print(hex.toUpperCase());
        }
        return str;
    }

    /**
     * 字节数组转正数
     */
    public short byteToShort(byte[] b) {
        // Little-endian: b[0] is the low byte. For example {0x10, 0x01} gives 0x0110 = 272, and a
        // high byte of 0x80 or more makes the short negative.
        short s = 0;
        short s0 = (short) (b[0] & 0xff);// 最低位
        short s1 = (short) (b[1] & 0xff);
        s1 <<= 8;
        s = (short) (s0 | s1);
        return s;
    }

    /**
     * 固件md5校验
     */
    private boolean md5(String md5Key, byte[] filePath) {
        // Compares with equals, so the MD5Util output must match md5Key exactly, including letter
        // case.
        String md5_firmware = MD5Util.MD5(filePath);
        return md5_firmware.equals(md5Key);
    }


    /**
     * 订阅一个主题
     */
    public void subscribeMsg(String topic, int qos) {
        // Does nothing until connect() has created a client; subscribe failures are only printed.
        if (client != null) {
            int[] Qos = {qos};
            String[] topic1 = {topic};
            try {
                client.subscribe(topic1, Qos);
                Log.e(TAG, "" + topic + "" + qos);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

    }


    public void disconnect() {
        if (client != null && client.isConnected()) {
            try {
                client.disconnect();
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns false until a client exists.
     */
    public boolean isConnected() {
        if (client != null) {
            return client.isConnected();
        }
        return false;
    }

    /**
     * 断线重新链接
     */
    public void reConnected(Throwable cause) {
        // count only grows, and appears only in the log line.
        count++;
        Log.e(TAG, count + "次--cause:" + cause);
        // The lost client is closed, then connect() builds a new client with a fresh id and
        // callback.
        try {
            client.close();
            connect();
        } catch (MqttException e1) {
            e1.printStackTrace();
        }

    }


    /**
     * 实现订阅回调接口方法
     */
    public class MyCallBack implements MqttCallbackExtended {

        /**
         * Runs after the first connection and after each reconnect.
         */
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            Log.e(TAG, "reconnect ---> " + reconnect + "       serverURI--->" + serverURI);
            subscribeMsg(topicSsw, 1);
            subscribeMsg(topicZc, 1);
        }

        @Override
        public void connectionLost(Throwable cause) {
            Log.e(TAG, "cause ---> " + cause);
            // reConnected replaces the client, alongside the client's own automatic retries.
            reConnected(cause);
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            Log.e(TAG, "topic ---> " + topic + "       message--->" + message);
            // Payloads whose text starts with "submit-test" are skipped; any other payload is
            // parsed as an upgrade packet.
            if (!message.toString().startsWith("submit-test")) {
                //是一个升级包
                //保存升级包
                saveDfuZip(message.getPayload());

            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            Log.e(TAG, "发布消息成功的回调" + token.isComplete());
        }
    }


}
