/*
 * An Android service, both bound and started, that owns the in-memory audio cache map and
 * coordinates three helper services: a downloader that fetches files, a saver that writes the map
 * to a named file and a loader that reads one back. Requests arrive as onStartCommand intents or
 * as direct calls through the binder and are passed to the helpers with startService. Results come
 * back as broadcasts to the three receivers registered in onCreate. Those receivers update the
 * shared fields loading, loadingFile, saving, savingFile, loadedFile, queuedFile and cache. The
 * CacheStore methods delegate to the current map and return neutral values once cache is null.
 */
package com.mivorio.dev2392.app217365;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
    /**
     * File name to load after the current save finishes. playItem sets it when switching caches,
     * and it is empty when nothing is waiting.
     */
    String queuedFile;
    /**
     * Name of the cache file whose contents are in cache. It is set only when the loader reports
     * LOADED, playItem compares against it, and onDestroy saves it again.
     */
    String loadedFile;
    boolean loading;
    /**
     * Name passed to the loader that is still running, or empty. The loader receiver accepts
     * results only for this name, and loadCache skips a repeat request for it.
     */
    String loadingFile;
    final private Handler handler;
    boolean saving;
    CacheListener listener;
    /**
     * Name passed to the saver that is still running, or empty. saveCache ignores a second save of
     * the same name while it is set.
     */
    String savingFile;
    /**
     * The current map. It is replaced wholesale on LOADED and set to null in onDestroy, after
     * which every delegating method returns its fallback.
     */
    CacheStore cache;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;

    /**
     * Starts with an empty map and no file loaded or queued, so the first playItem call goes
     * straight to loadCache.
     */
    public AudioCacheService()
    {
        this.loading = false;
        this.saving = false;
        this.cache = new AudioCacheMap();
        this.loadedFile = "";
        this.queuedFile = "";
        handler = new Handler();
    }

    @Override
    public final void setListener(final CacheListener listener)
    {
        this.listener = listener;
    }

    /**
     * Each getter forwards to the current map. Once cache is null after onDestroy, the getters
     * return neutral values: NONE, an empty string, -1, an empty item or false.
     */
    @Override
    public final CacheState getStatus(final String fromUri)
    {
        if (this.cache != null)
            return this.cache.getStatus(fromUri);
        else
            return CacheState.NONE;
    }

    @Override
    public final String getPath(final String fromUri)
    {
        if (this.cache != null)
            return this.cache.getPath(fromUri);
        else
            return "";
    }

    @Override
    public final int getProgress(final String fromUri)
    {
        if (this.cache != null)
            return this.cache.getProgress(fromUri);
        else
            return -1;
    }

    @Override
    public final CacheItem getItem(final String fromUri)
    {
        if (this.cache != null)
            return this.cache.getItem(fromUri);
        else
            return CacheItem.empty();
    }

    @Override
    public final String getFileName(final String fromUri)
    {
        if (this.cache != null)
            return this.cache.getFileName(fromUri);
        else
            return "";
    }

    /**
     * Sends the status as its enum name string, so receivers must compare it by name.
     */
    final void broadcastStatusChange(final String fromUri, final CacheState status)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev2392.app217365.extra.FILE", fromUri);
        sendBroadcast(intent);
    }

    /**
     * Setters are silently dropped while cache is null, so writes made after onDestroy have no
     * effect.
     */
    @Override
    public final void setStatus(final String fromUri, final CacheState status)
    {
        if (this.cache != null)
            this.cache.setStatus(fromUri, status);
    }

    @Override
    public final void setPath(final String fromUri, final String toPath)
    {
        if (this.cache != null)
            this.cache.setPath(fromUri, toPath);
    }

    @Override
    public final void setProgress(final String fromUri, final int progress)
    {
        if (this.cache != null)
            this.cache.setProgress(fromUri, progress);
    }

    @Override
    public final void setProgressAndStatus(final String fromUri, final int progress, final CacheState status)
    {
        if (this.cache != null)
            this.cache.setProgressAndStatus(fromUri, progress, status);
    }

    @Override
    public final void setComplete(final String fromUri, final boolean complete)
    {

        if (this.cache != null)
            this.cache.setComplete(fromUri, complete);
    }

    @Override
    public final String getTempPath(final String fromUri)
    {
        if (this.cache != null)
            return this.cache.getTempPath(fromUri);
        else
            return "";
    }

    @Override
    public final boolean hasItem(final String fromUri)
    {
        if (cache != null)
            return cache.hasItem(fromUri);
        else
            return false;
    }

    @Override
    public final String getCacheDirectory()
    {
        if (cache != null)
            return cache.getCacheDirectory();
        else
            return "";
    }

    @Override
    public final boolean isCached(String fromUri)
    {
        if (cache != null)
            return cache.isCached(fromUri);
        else
            return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate()
    {
        // A new map is created if the field is null or holds the shared EMPTY map, and the map is
        // then wired back to this service through a ServiceCallback listener.
        if (this.cache == null || this.cache == AudioCacheMap.EMPTY)
            this.cache = new AudioCacheMap();
        this.cache.setListener(new ServiceCallback(this));

        // Each receiver is created and registered only while its field is null, so a second
        // onCreate does not register a duplicate. For the saver and the loader, registering also
        // resets the matching in-progress flag and name.
        if (this.downloaderReceiver == null)
        {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev2392.app217365.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (this.downloaderReceiver != null)
                registerAppReceiver(this.downloaderReceiver, intentFilter);
        }

        if (this.saverReceiver == null)
        {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (this.saverReceiver != null)
            {
                registerAppReceiver(this.saverReceiver, intentFilter);
                this.saving = false;
                this.savingFile = "";
            }

        }

        if (this.loaderReceiver == null)
        {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev2392.app217365.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.mivorio.dev2392.app217365.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (this.loaderReceiver != null)
            {
                registerAppReceiver(this.loaderReceiver, intentFilter);
                this.loading = false;
                this.loadingFile = "";
            }

        }
    }

    private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter intentFilter)
    {
        // From API level 33 the receiver is registered as not exported, so only broadcasts from
        // this app reach it. Older levels use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 33)
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy()
    {
        // Receivers are unregistered and their fields set to null, so a later onCreate registers
        // fresh ones.
        if (this.downloaderReceiver != null) {
            unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if (this.saverReceiver != null) {
            unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;

            this.saving = false;
            this.savingFile = "";
        }

        if (this.loaderReceiver != null) {
            unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;

            this.loading = false;
            this.loadingFile = "";
        }

        // The loaded cache is handed to the saver before cache is set to null, because saveCache
        // returns early once cache is null. When nothing was loaded, loadedFile is empty and no
        // save starts.
        saveCache(loadedFile);
        if (this.cache != null)
            this.cache.setListener(null);
        this.cache = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all of
        // them have unbound.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        final String action = intent.getAction();

        String fileName;
        // START and SET_ITEM do nothing beyond having started the service, and unrecognised
        // actions fall through the same way.
        if (action.equals("com.mivorio.dev2392.app217365.AudioCache.action.START"))
        {

        }
        else if (action.equals("com.mivorio.dev2392.app217365.AudioCache.action.SAVE_CACHE"))
        {
            fileName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
            // A missing or empty FILENAME falls back to one fixed default name, the same one used
            // by LOAD_CACHE, so a save and a later load without names refer to the same file.
            if (fileName == null || fileName.length() == 0)
                fileName = "com.mivorio.dev2392.app217365_cache.dat";
            saveCache(fileName);
        }
        else if (action.equals("com.mivorio.dev2392.app217365.AudioCache.action.LOAD_CACHE"))
        {
            fileName = intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FILENAME");
            if (fileName == null || fileName.length() == 0)
                fileName = "com.mivorio.dev2392.app217365_cache.dat";
            loadCache(fileName);
        }
        else if (action.equals("com.mivorio.dev2392.app217365.AudioCache.action.SET_ITEM"))
        {

        }
        else if (action.equals("com.mivorio.dev2392.app217365.AudioCache.action.DOWNLOAD"))
        {
            // OVERWRITE and AUTOPLAY default to false when the intent does not carry them.
            startDownload(intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", false));
        }
        else if (action.equals("com.mivorio.dev2392.app217365.AudioCache.action.DELETE"))
        {
            deleteItem(intent.getStringExtra("com.mivorio.dev2392.app217365.extra.FROM_URI"));
        }

        // START_NOT_STICKY means that if the process is killed, the service is not restarted until
        // a new start request arrives.
        return Service.START_NOT_STICKY;
    }

    /**
     * Returns false when there is no cache, no uri or no available external storage. It returns
     * true once either an already-cached broadcast or a downloader start has been sent. A cached
     * entry is reused only when overwrite is false and its file still exists on disk; otherwise
     * the item goes QUEUED and is downloaded to its temp path.
     */
    public final boolean startDownload(final String fromUri, final boolean overwrite, final boolean autoplay) {
        if (cache == null || fromUri == null || fromUri.length() <= 0)
            return false;

        if (!overwrite && cache.isCached(fromUri))
        {
            // already in cache
            // check that it's actually there
            String filePath;
            filePath = this.cache.getPath(fromUri);

            // If the map says the item is cached but the file is gone, control falls through to a
            // fresh download instead of reporting a stale path.
            if (new File(filePath).exists())
            {
                // send already-cached message
                cache.setStatus(fromUri, CacheState.READY);
                // The item is marked READY before the broadcast is sent, so a client reacting to
                // ALREADY_IN_CACHE finds the status already updated.
                final Intent intent = new Intent();
                intent.setAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", fromUri);
                intent.putExtra("com.mivorio.dev2392.app217365.extra.TO_PATH", filePath);
                intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", autoplay);
                sendBroadcast(intent);
                return true;
            }
        }

        if (!StorageUtils.isExternalStorageAvailable())
            return false;

        cache.setStatus(fromUri, CacheState.QUEUED);
        final File f = new File(cache.getCacheDirectory());
        // The cache directory is created first so the downloader has a directory to write into.
        // mkdirs leaves an existing directory as it is.
        f.mkdirs();

        // Get temp path
        String destPath = cache.getTempPath(fromUri);
        // The item's path is set to the temp path before the download starts, so TO_PATH below and
        // later getPath calls both report where the file will be written.
        cache.setPath(fromUri, destPath);

        final Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.TO_PATH", cache.getPath(fromUri));
        intent.putExtra("com.mivorio.dev2392.app217365.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", autoplay);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.OVERWRITE", false);
        final ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
        unacceptableMimeTypes.add("text/html");
        intent.putStringArrayListExtra("com.mivorio.dev2392.app217365.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
        startService(intent);
        return true;
    }

    /**
     * Only an item whose status is DOWNLOADING gets a cancel request to the downloader. An item
     * that is QUEUED, or in any other status, is left as it is.
     */
    public final void cancelDownload(final String fromUri) {
        if (cache == null || fromUri == null || fromUri.length() <= 0)
            return;

        final CacheState currentStatus = cache.getStatus(fromUri);
        if (currentStatus == CacheState.QUEUED)
        {

        }
        else if (currentStatus == CacheState.DOWNLOADING)
        {
            final Intent intent = new Intent("com.mivorio.dev2392.app217365.FileDownloader.action.CANCEL");
            // Limiting the implicit CANCEL intent to this package makes it resolve only within
            // this app.
            intent.setPackage(getPackageName());
            intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", fromUri);
            startService(intent);
        }
    }

    /**
     * Returns false when there is no cache, no uri, no available external storage or no cached
     * entry, and true for any cached item, even when its path is empty and nothing further
     * happens. Any work on an existing file runs later, in a task.
     */
    public final boolean deleteItem(final String fromUri) {
        boolean result = true;
        // remove file associated with item
        if (cache == null || fromUri == null || fromUri.length() <= 0)
            result = false;
        else {
            if (!StorageUtils.isExternalStorageAvailable() || !cache.isCached(fromUri))
                result = false;
            else {
                final String filePath = cache.getPath(fromUri);
                if (filePath != null && filePath.length() > 0) {
                    final File file = new File(filePath);
                    if (file.exists())
                    {
                        // The existing file is handed to a ChecksumTask together with a
                        // DownloadCallback that holds the uri and path. deleteItem returns before
                        // that task finishes.
                        new ChecksumTask(new DownloadCallback(this, fromUri, filePath)).execute(new String[]{filePath});
                    }
                    else
                    {
                        // A cached entry whose file is already missing is reset to incomplete and
                        // READY, with no file work.
                        cache.setComplete(fromUri, false);
                        cache.setStatus(fromUri, CacheState.READY);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Skips an empty name, a missing cache or a name that is already being saved. Otherwise it
     * parcels the whole map into the saver intent and records savingFile before starting the
     * saver, so the saver receiver can match the reply. The cast holds because every map this
     * service assigns is an AudioCacheMap.
     */
    final void saveCache(final String fileName)
    {
        if (fileName == null || fileName.length() <= 0 || cache == null || fileName.equals(savingFile))
            return;

        final Intent intent = new Intent(this, AudioCacheSaver.class);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.AUDIO_CACHE", (AudioCacheMap)cache);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", fileName);
        saving = true;
        savingFile = fileName;
        startService(intent);
    }

    /**
     * Uses the same guards as saveCache, keyed on loadingFile. A matching queuedFile is cleared
     * because this call already serves that request.
     */
    final void loadCache(final String fileName)
    {
        if (fileName == null || fileName.length() <= 0 || cache == null || fileName.equals(loadingFile))
            return;

        final Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", fileName);
        loading = true;
        loadingFile = fileName;
        startService(intent);
        if (fileName.equals(queuedFile))
            queuedFile = "";
    }

    /**
     * Chooses between three cases. With nothing loaded yet, it loads directly. With a different
     * file loaded, it queues the new name and saves the current file, and the saver receiver
     * starts the queued load once the save ends. With the same file loaded, it drops any pending
     * queue. Example: with loadedFile "a", playItem("b") sets queuedFile to "b" and calls
     * saveCache("a").
     */
    public final void playItem(final String fileName)
    {
        if (fileName == null || fileName.length() <= 0)
            return;

        if (loadedFile == null || loadedFile.length() == 0)
        {
            // load cache
            loadCache(fileName);
        }
        else if (!fileName.equals(loadedFile))
        {
            // save cache, then load cache
            queuedFile = fileName;
            saveCache(loadedFile);
        }
        else
        {
            // requested cache is already loaded
            queuedFile = "";
        }
    }

    /**
     * The three error broadcasts share one action and differ only in their extras. This one alone
     * adds ERROR_MESSAGE, broadcastError always sends an empty FILE, and broadcastFileError sends
     * the given path as FILE.
     */
    final void broadcastErrorMessage(final String filePath, final String errorMessage) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.FILE", filePath);
        sendBroadcast(intent);
    }

    final void broadcastError()
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastFileError(final String filePath)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.FILE", filePath);
        sendBroadcast(intent);
    }

    /**
     * LOADED, SAVED and CANCELLED carry the cache file name under FILENAME, while the item
     * broadcasts carry FROM_URI and TO_PATH.
     */
    final void broadcastLoaded(final String fileName)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastSaved(final String fileName)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastCancelled(final String fileName)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(final String fromUri, final String toPath)
    {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.TO_PATH", toPath);
        sendBroadcast(intent);
    }

    /**
     * Puts the file path under TO_PATH, as the download broadcasts do, so listeners read the path
     * from the same key.
     */
    final void broadcastDeleted(final String fromUri, final String path) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.TO_PATH", path);
        sendBroadcast(intent);
    }

    /**
     * The autoplay flag is the value taken from the downloader's broadcast, which defaults to
     * false.
     */
    final void broadcastDownloaded(final String fromUri, final String toPath, final boolean autoplay) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev2392.app217365.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.TO_PATH", toPath);
        intent.putExtra("com.mivorio.dev2392.app217365.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
    }
}
