/*
 * Records gamepad statistics events as comma-separated lines in an append-only cache file under
 * the app's files directory, then uploads them over a socket. Each record method passes an event
 * name and four gamepad strings through buildFields and joinFields to writeLine. uploadCache reads
 * the whole file, sends each line as a StatPacket, deletes the file and reopens an empty one.
 * scheduleUpload runs uploadCache on a new thread after one minute. Writing, deleting and
 * reopening the file all hold the same lock.
 */
package cn.elreza.gamepad.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.elreza.gamepad.utils.AppUtils;
import cn.elreza.gamepad.utils.FileUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用于上报用户添加手柄的统计数据
 * 
 * 
 */
public class StatReporter implements StatEvents {

    public final String channelKey = "KO_CHANNEL";
    private FileOutputStream cacheStream;

    private String channel = "openID";
    private String packageName = "app_pkgname";
    private String versionName = "app_pkgname";
    private String pid = "pid";
    private Context context;

    /**
     * Replaced in the constructor by a path inside context.getFilesDir().
     */
    private String cacheFilePath = "E:\\fileStatiCache.txt";

    private String host = "report.example";
    private int port = 51234;

    private Object lock = new Object();

    public StatReporter(Context context) {
        this.context = context;

        cacheFilePath = context.getFilesDir() + File.separator + "fileStatiCache.txt";

        // Defaults are set before the try, so a NameNotFoundException leaves in place whichever of
        // these were not yet replaced.
        channel = "chanel_default";
        packageName = "app_pkgname";
        versionName = "app_version";

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            packageName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            pid = AppUtils.getPid(context);

            if (appInfo != null && appInfo.metaData != null) {
                // Bundle.getString gives null when the KO_CHANNEL meta-data is absent; joinFields
                // then writes an empty field.
                channel = appInfo.metaData.getString(channelKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        openCacheFile();
    }

    public void openCacheFile() {

        synchronized (lock) {
            try {
                File file = new File(cacheFilePath);
                if (!file.exists()) {
                    file.createNewFile();
                }

                // Opened in append mode, so lines build up across reporter instances until an
                // upload deletes the file.
                cacheStream = new FileOutputStream(cacheFilePath, true);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 记录事件，写文件到本地缓存起来
     */
    private void sendEvent(String eventName, String... args) {

        String[] values = buildFields(eventName, args);

        String line = joinFields(values).toString();

        writeLine(line);
    }

    /**
     * args needs at least four entries in the order name, description, pid, vid; fewer throws
     * ArrayIndexOutOfBoundsException. The description goes before the name to match
     * StatPacket.fieldNames. Example: recordGpAdd("Pad", "Desc", "1", "2") gives
     * gpAdd,channel,package,version,Desc,Pad,1,2.
     */
    private String[] buildFields(String eventName, String... args) {

        return new String[] { eventName, // 事件类型
                channel, // 渠道名字
                packageName, // 包名
                versionName, // 版本号
                args[1], // 手柄描述
                args[0], // 手柄名字
                args[2], // 手柄pid
                args[3] // 手柄vid
        };
    }

    public StringBuilder joinFields(String values[]) {

        StringBuilder fields = new StringBuilder();

        for (int i = 0; i < values.length; i++) {

            fields.append(values[i] == null ? "" : values[i]);
            if (i < values.length - 1) {
                fields.append(",");
            }
        }
        return fields;
    }

    private void writeLine(String string) {

        synchronized (lock) {
            try {
                cacheStream.write(string.getBytes("UTF-8"));
                cacheStream.write("\n".getBytes());
                // Flushed per line so the file already holds the line when uploadCache reads it.
                cacheStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    private void closeCacheFile() {
        try {
            cacheStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void deleteCacheFile() {

        synchronized (lock) {
            File file = new File(cacheFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    @Override
    public void scheduleUpload() {
        // Each call starts its own thread; interrupts and I/O errors are only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000 * 60);
                    uploadCache();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void uploadCache() throws IOException {

        StatSocket socket = new StatSocket(host, port);

        // A failure here, or while writing later, throws before the cache is touched, so the lines
        // stay in the file for a later upload.
        socket.connect();

        DataOutputStream stream = socket.getStream();

        String str = FileUtils.readString(new File(cacheFilePath));

        String[] strings = str.split("\n");

        for (int i = 0; i < strings.length; i++) {
            String line = strings[i];
            String[] values = line.split(",");
            // Only lines that split into exactly eight parts are sent, so a line with a comma
            // inside a value is skipped.
            if (values != null && values.length == 8) {
                StatPacket statPacket = new StatPacket(values[0], values[1], values[2], values[3], values[4],
                        values[5], values[6], values[7], pid);

                byte[] bytes = statPacket.toBytes();
                stream.write(bytes);
                stream.flush();
            }
        }

        // Closing a socket's output stream also closes the socket.
        stream.close();

        // The old stream is released, the sent lines are removed with the file, and later events
        // go to a new empty file.
        closeCacheFile();

        deleteCacheFile();

        openCacheFile();
    }

    @Override
    public void recordGpAdd(String... args) {
        sendEvent("gpAdd", args);

    }

    @Override
    public void recordGpActive(String... args) {
        sendEvent("gpActive", args);

    }

    @Override
    public void recordGpMapLocT(String... args) {
        sendEvent("gpMapLocT", args);

    }

    @Override
    public void recordGpMapLocSP(String... args) {
        sendEvent("gpMapLocSP", args);

    }

    @Override
    public void recordSdkActive(String... args) {
        sendEvent("sdkActive", args);

    }

    @Override
    public void recordGpReMap(String... args) {
        sendEvent("gpReMap", args);

    }

    @Override
    public void recordGpMapSucc(String... args) {
        sendEvent("gpMapSucc", args);

    }

    @Override
    public void recordGpMapFail(String... args) {
        sendEvent("gpMapFail", args);

    }

    @Override
    public void recordGpMapNet(String... args) {
        sendEvent("gpMapNet", args);

    }
}
