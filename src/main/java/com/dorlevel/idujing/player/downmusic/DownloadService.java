/*
 * Runs downloads in the background: each start intent carries an action that queues, pauses or
 * cancels tasks, and all tasks share one single-thread executor, so files download one at a time
 * in queue order. The tasks map holds only tasks that are queued or running; a task leaves it when
 * it reports pause, cancel, error or completion through the listener callbacks below. Records with
 * no live task are changed directly through DownFileStore, and each change is announced by a
 * broadcast.
 */
package com.dorlevel.idujing.player.downmusic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorlevel.idujing.player.pojo.DownFileInfo;
import com.dorlevel.idujing.player.provider.DownFileStore;
import com.dorlevel.idujing.util.CommonTools;
import com.dorlevel.idujing.util.Constant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载服务：接收Down发来的命令，一次下载一首，并把状态广播给down/fragment下的列表
 */
public class DownloadService extends Service implements DownloadTaskListener {

    /**
     * One worker thread runs the queued tasks in turn, so only one file downloads at a time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * 排队和正在下载的任务，以downloadid为键
     */
    private Map<String, DownloadTask> tasks = new LinkedHashMap<String, DownloadTask>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent or no action there is nothing to do; START_NOT_STICKY keeps the system
        // from restarting the service with a null intent after it is killed.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return START_NOT_STICKY;
        }
        DownFileStore store = DownFileStore.getInstance(this);
        String downloadId = intent.getStringExtra("downloadid");
        switch (intent.getAction()) {
            case "com.dorlevel.idujing.downtaskadd":
                addTask((DownFileInfo) intent.getSerializableExtra("data"));
                sendBroadcast(new Intent("com.dorlevel.idujing.downtaskadd"));
                break;
            case "com.dorlevel.idujing.multidowntaskadd":
                List<DownFileInfo> list = (List<DownFileInfo>) intent.getSerializableExtra("data");
                for (DownFileInfo info : list) {
                    addTask(info);
                }
                // The whole batch is queued first, and one broadcast covers all of it.
                sendBroadcast(new Intent("com.dorlevel.idujing.downtaskadd"));
                break;
            case "com.dorlevel.idujing.startalltask":
                // Queues every unfinished record, including paused and failed ones; records
                // already queued are skipped by addTask.
                for (DownloadDbEntity entity : store.getDownLoadedListAllDowning().values()) {
                    addTask(new DownFileInfo(entity));
                }
                break;
            case "com.dorlevel.idujing.resumestarttask":
                DownloadDbEntity entity = getDowning(downloadId);
                if (entity != null) {
                    addTask(new DownFileInfo(entity));
                }
                break;
            case "com.dorlevel.idujing.pausealltask":
                // Pauses by each unfinished record's download id, which reaches both live tasks
                // and records that exist only in the store.
                for (DownloadDbEntity e : store.getDownLoadedListAllDowning().values()) {
                    pause(e.getDownloadId());
                }
                break;
            case "com.dorlevel.idujing.pausetask":
                pause(downloadId);
                break;
            case "com.dorlevel.idujing.caclealltask":
                for (DownloadDbEntity e : store.getDownLoadedListAllDowning().values()) {
                    cancel(e.getDownloadId(), e.getSongId());
                }
                break;
            case "com.dorlevel.idujing.cacletask":
                cancel(downloadId, intent.getStringExtra("songid"));
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * 加入下载队列；已下载完成或已在队列中的不再加入，未完成的记录从已下载的位置继续
     */
    private void addTask(DownFileInfo info) {
        // A download id that is already queued or running is ignored.
        if (info == null || tasks.containsKey(info.id)) {
            return;
        }
        // The record is looked up by song id, so a song whose download finished is never queued
        // again, and an unfinished record is reused so the task resumes from its completed size.
        DownloadDbEntity entity = DownFileStore.getInstance(this).getDownloadDBEntity(info.docu_id);
        if (entity != null && entity.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_COMPLETED) {
            return;
        }
        if (entity == null) {
            entity = new DownloadDbEntity();
            entity.setDownloadId(info.id);
            entity.setSongId(info.docu_id);
            // Without a url, the url becomes Constant.DOWN_URL followed by the id; the file is
            // named id plus extension, and type "1" maps to yinzhiType 1, anything else to 0.
            entity.setUrl(TextUtils.isEmpty(info.url) ? Constant.DOWN_URL + info.id : info.url);
            entity.setTotalSize((long) info.getSizeValue());
            entity.setSaveDirPath(Constant.LOCAL_DOWN_URL);
            entity.setFileName(info.id + "." + info.ext);
            entity.yinzhiType = "1".equals(info.type) ? 1 : 0;
        }
        // Building the task already saves the record as PREPARE; the task is registered before
        // submission so a pause or cancel sent while it waits in the executor queue can find it.
        DownloadTask task = new DownloadTask(this, entity, this);
        synchronized (tasks) {
            tasks.put(task.getId(), task);
        }
        executor.execute(task);
    }

    private void pause(String downloadId) {
        DownloadTask task;
        synchronized (tasks) {
            task = tasks.get(downloadId);
        }
        if (task != null) {
            // A queued task reports the pause at once; a running one stops after its current read.
            task.pause();
        } else {
            // A record left unfinished by an earlier run has no task; it is only marked paused.
            DownloadDbEntity entity = getDowning(downloadId);
            if (entity != null && entity.getDownloadStatus() != DownloadStatus.DOWNLOAD_STATUS_PAUSE) {
                entity.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_PAUSE);
                DownFileStore.getInstance(this).insert(entity);
                sendBroadcast(new Intent("com.dorlevel.idujing.taskchanges"));
            }
        }
    }

    private void cancel(String downloadId, String songId) {
        DownloadTask task;
        synchronized (tasks) {
            task = tasks.get(downloadId);
        }
        if (task != null) {
            task.cancel();
        } else {
            // With no live task, the partial file and the record are removed here, and the lists
            // are told to refresh.
            DownloadDbEntity entity = getDowning(downloadId);
            if (entity != null) {
                Down.delDownFile(entity);
            }
            DownFileStore.getInstance(this).deleteTask(downloadId, songId);
            sendBroadcast(new Intent("com.dorlevel.idujing.taskchanges"));
        }
    }

    private DownloadDbEntity getDowning(String downloadId) {
        // The store's map is keyed by song id, so the download id has to be matched by a linear
        // scan; returns null when nothing matches.
        for (DownloadDbEntity entity : DownFileStore.getInstance(this).getDownLoadedListAllDowning().values()) {
            if (TextUtils.equals(downloadId, entity.getDownloadId())) {
                return entity;
            }
        }
        return null;
    }

    private void remove(DownloadTask task) {
        synchronized (tasks) {
            // The entry is removed only if it still belongs to this task, so a newer task
            // registered under the same id stays.
            if (tasks.get(task.getId()) == task) {
                tasks.remove(task.getId());
            }
        }
    }

    @Override
    public void onDestroy() {
        List<DownloadTask> list;
        synchronized (tasks) {
            // Tasks are copied out first, because pausing a queued task calls onPause, which
            // removes it from the map, and removing entries while iterating the map's values would
            // fail.
            list = new ArrayList<DownloadTask>(tasks.values());
        }
        for (DownloadTask task : list) {
            task.pause();
        }
        // Queued tasks that still run after shutdown find their status is no longer PREPARE and
        // return at once.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onPrepare(DownloadTask task) {
    }

    @Override
    public void onStart(DownloadTask task) {
        sendBroadcast(new Intent("com.dorlevel.idujing.taskstart"));
    }

    @Override
    public void onDownloading(DownloadTask task) {
        Intent intent = new Intent("com.dorlevel.idujing.updatedown");
        // Carries the song id, the task id and the bytes written so far, so a list can update a
        // single row.
        intent.putExtra("id", task.getDbEntity().getSongId());
        intent.putExtra("taskid", task.getId());
        intent.putExtra("completesize", task.getDbEntity().getCompletedSize());
        sendBroadcast(intent);
    }

    @Override
    public void onPause(DownloadTask task) {
        remove(task);
        sendBroadcast(new Intent("com.dorlevel.idujing.taskchanges"));
    }

    @Override
    public void onCancel(DownloadTask task) {
        remove(task);
        sendBroadcast(new Intent("com.dorlevel.idujing.taskchanges"));
    }

    @Override
    public void onError(DownloadTask task, int errorCode) {
        remove(task);
        CommonTools.serviceToast("下载失败");
        sendBroadcast(new Intent("com.dorlevel.idujing.taskchanges"));
    }

    @Override
    public void onCompleted(DownloadTask task) {
        remove(task);
        sendBroadcast(new Intent("com.dorlevel.idujing.taskdowned"));
    }
}
