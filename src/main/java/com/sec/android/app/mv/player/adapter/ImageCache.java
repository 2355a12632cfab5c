/*
 * Supplies video thumbnails for list rows without blocking the caller: getBitmap answers from an
 * in-memory LRU cache, and on a miss it adds the path to a bounded FIFO queue and submits the
 * shared worker runnable to a fixed thread pool. The worker drains the queue and grabs a scaled
 * frame with MediaMetadataRetriever, falling back to a drawable resource. It stores the result in
 * the cache and posts a Handler message that calls the registered OnUpdatedListener, so the UI can
 * ask again. setContext must run before the first cache access or decode, because cache sizing and
 * the fallback image both read the stored context.
 */
package com.sec.android.app.mv.player.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;

import com.sec.android.app.mv.player.R;
import com.sec.android.app.mv.player.common.wrapper.LogS;

import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCache {
    
    
    private static String TAG = ImageCache.class.getSimpleName();
    private static Context mContext;
    private static ImageCache mUniqueInstance;

    private ExecutorService mThreadPool;
    /**
     * Each cache miss submits another run of the same worker, so up to 8 runs drain the shared
     * queue at once. Further submissions wait in the executor's own queue.
     */
    private static final int MAX_THREADS = 8;
    /**
     * Frames are scaled to fit inside this 219x155 box while keeping their aspect ratio.
     */
    private static final int THUMB_ITEM_WIDTH = 219;
    private static final int THUMB_ITEM_HEIGHT = 155;
    
    
    /**
     * Static, so one listener serves the whole process, and setOnUpdatedListener replaces any
     * earlier one.
     */
    private static OnUpdatedListener mOnUpdatedListener;
    
    
    /**
     * FIFO QUEUE responsible for Image loading through thread 
     *
     */
    private static class Queue {
        /**
         * Shared by every worker run. The synchronized static methods lock on Queue.class, so
         * concurrent puts and gets never interleave.
         */
        private static LinkedList<String> mQueue = new LinkedList<String>();
        private static final int QUEUE_SIZE = 30;
        
        
        /**
         * Duplicates are allowed, and the worker skips a repeated path once it is cached. When a
         * 31st entry arrives, the oldest request is dropped, so only the 30 most recent misses
         * stay pending.
         */
        public synchronized static void put (String data) {
            mQueue.add(data);
            /* Automatically trim queue */
            if (mQueue.size() > QUEUE_SIZE) {
                mQueue.removeFirst();
            }
        }
        
        /**
         * Returns null rather than throwing on empty, because another run can empty the queue
         * between a caller's size() check and this get().
         */
        public synchronized static String get () {
            return mQueue.isEmpty() ? null : mQueue.removeFirst();
        }
        
        
        public synchronized static int size() {
            return mQueue.size();
        }
        
        public synchronized static boolean isEmpty() {
            return mQueue.isEmpty();
        }        
    }
    
    /**
     * A cache utilize the LRU Algorithm 
     *
     */
    private static class MemCache{
        /**
         * Created lazily on the first get or put, because its size depends on mContext.
         */
        private static LruCache<String, Bitmap> mLruCache = null;
        
        public synchronized static Bitmap get(String key) {
            return mLruCache != null ? mLruCache.get(key) : getCache().get(key);
        }
    
        public synchronized static void put(String key, Bitmap bitmap) {
            if(mLruCache != null) {
                mLruCache.put(key, bitmap);
            } else {
                getCache().put(key, bitmap);
            }
            // LruCache.size() is the sum of sizeOf values, so this logs the total bytes held.
            LogS.d(TAG, "ImageCache - CURRENT CACHED SIZE:" + formatFileSize(mContext, mLruCache.size()));
      }    
        
        
        private static LruCache<String, Bitmap> getCache() {
            if( mLruCache == null ){
                mLruCache = createLruCache();
            }
            return mLruCache;
        }
        
        /**
         * The budget is one quarter of the app's memory class in bytes. For example, a memory
         * class of 64 gives 67108864 bytes and a 16777216-byte (16 MB) cache.
         */
        private static LruCache<String, Bitmap> createLruCache() {
            ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
            final int memClassBytes = am.getMemoryClass()*1024*1024;
            final int cacheSize = memClassBytes / 4;
            LogS.d(TAG, "ImageCache - MemCache - cacheSize:"+ formatFileSize(mContext, cacheSize)+ " memClass :" + am.getMemoryClass());
            
            
            // Measuring each entry by getByteCount makes the cache's maxSize a byte limit, so
            // least recently used bitmaps are evicted once total pixel memory exceeds the budget.
            return new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                        return bitmap.getByteCount();
                }
            };
        }
        
        
    }
    
    public interface OnUpdatedListener {
        public abstract void onUpdated();
    }

    
    private ImageCache() {
        // Exists only to defeat instantiation.
    }

    private static synchronized ImageCache getInstance() {
        if(mUniqueInstance == null) {
            mUniqueInstance = new ImageCache();
        }
        
        return mUniqueInstance;

    }

    /**
     * Method initialised the application context 
     * @param c
     */
    public static void setContext (Context c) {
        // The first context passed wins and later calls are ignored; it is held statically for the
        // life of the process.
        if (mContext == null) 
            mContext = c;
    }
    
    /**
     * Returns the cached thumbnail for the path, or queues it for loading and returns null
     * @param path
     * @return
     */
    public static Bitmap getBitmap(String path) {
        if (path == null)
            return null;        
        
        Bitmap bitmap = MemCache.get(path);

        // A miss queues the path and always submits another worker run, even if one is already
        // draining. The null return tells the caller to show a placeholder and wait for onUpdated.
        if(bitmap==null){
            Queue.put(path);
            getInstance().startWorkerThread();
        }
        return bitmap; 
        
    }
    
    /**
     * One Runnable instance is shared by every submitted run. The cache check below skips paths
     * that another run already loaded or that were queued twice.
     */
    private Runnable mBitmapWorker = new Runnable() {

        @Override
        public void run() {
            if (!Queue.isEmpty()) {       
                while (Queue.size() >0) {                    
                    String path = Queue.get();
                    if (path != null && MemCache.get(path) == null) {
	                    Bitmap bitmap = getBitmap(path);
	                    if (bitmap != null) {
	                        ImageCache.MemCache.put(path, bitmap);
	                        // Posts one message per stored bitmap, so the listener runs on the
	                        // Handler's looper thread rather than on the pool thread.
	                        mHandler.sendMessage(mHandler.obtainMessage());
	                    }
                    }        
                }
            }
        }
        
        // This private method shadows the outer static getBitmap(String) inside the runnable, so
        // the call above decodes the file instead of consulting the cache.
        private Bitmap getBitmap(String path) {
            return getLocalBitmap(path) ;            
        }           
        
    };
    
    
    private void startWorkerThread() {
        if (mThreadPool == null)
            mThreadPool = Executors.newFixedThreadPool(MAX_THREADS);
        mThreadPool.execute(mBitmapWorker);
    }
    
    /**
     * Method responsible for returning the correct Bitmap image 
     * @param path
     * @return
     */ 
    private Bitmap getLocalBitmap(String path) {         
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); 

            // Duration is in milliseconds, but getScaledFrameAtTime takes microseconds, so 15000 ms
            // maps to 15000000 us (15 s). A missing or non-numeric duration throws here and falls
            // through to the default image.
            long duration = Long.parseLong(time);
            // Seek points work like this: at least 15 s uses 15 s, and 1 to 15 s uses 1 s, so 8000
            // ms becomes 1000000 us. Shorter clips keep -1, and a negative time lets the retriever
            // return any frame it considers representative.
            long getTime = -1;
            if (duration >= 15000) {
                getTime = 15000000;
            } else if (duration >= 1000) {
                getTime = 1000000;
            }
            
            bitmap = getResizedFrame(retriever, getTime);
            
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Releasing in finally frees the retriever's native resources on both success and
                // failure.
                retriever.release();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // The fallback image is decoded again on each failure and is cached under the failing
        // path, so that file is not retried while its entry stays in the cache.
        if (bitmap == null)
        	bitmap = getDefaultBmp();
        
        return bitmap;

    }
   
    private Bitmap getDefaultBmp() {
        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.video_list_thumb_bg);
    }
    
    private Bitmap getResizedFrame(MediaMetadataRetriever mediaMetadataRetriever, long time) {
        
        String strVideoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String strVideoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

        // If the width or height metadata is missing, parseInt throws, and the caller substitutes
        // the default image.
        int videoWidth = Integer.parseInt(strVideoWidth);
        int videoHeight = Integer.parseInt(strVideoHeight);

        // Scaling uses integer division. For example, 1920x1080 gives height 1080*219/1920 = 123
        // and becomes 219x123. 720x1280 first becomes 219x389, then width 219*155/389 = 87, giving
        // 87x155. A video already inside both bounds keeps its own size.
        if ((THUMB_ITEM_WIDTH < videoWidth) || (THUMB_ITEM_HEIGHT < videoHeight)) {
            if (videoWidth > THUMB_ITEM_WIDTH) {
                videoHeight = videoHeight * THUMB_ITEM_WIDTH / videoWidth;
                videoWidth = THUMB_ITEM_WIDTH;
            }

            if (videoHeight > THUMB_ITEM_HEIGHT) {
                videoWidth = videoWidth * THUMB_ITEM_HEIGHT / videoHeight;
                videoHeight = THUMB_ITEM_HEIGHT;
            }
        }

        return mediaMetadataRetriever.getScaledFrameAtTime(time,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC, videoWidth, videoHeight);
    
    }
    
    public static void setOnUpdatedListener (OnUpdatedListener listener) {
        ImageCache.mOnUpdatedListener = listener;
    }
    
    /**
     * A no-argument Handler binds to the looper of the thread that creates the instance, which is
     * the first thread to call getBitmap.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(mOnUpdatedListener != null)
                mOnUpdatedListener.onUpdated();
        };
    };
    
    
    
    /**
     * Divides by 1024 whenever the value exceeds 900, so the unit steps up before reaching 1024.
     * For example, 1000 bytes becomes "0.98KB", and 16777216 bytes becomes 16384 KB, then "16MB".
     * A null context yields an empty string.
     */
    private static String formatFileSize(Context context, long sizeInBytes) {
        if (context == null) {
            return "";
        }

        int digitsAfterPoint = 2;
        int fractionDigits = digitsAfterPoint;
        float result = sizeInBytes;
        String suffix = "B";
        float limit = 900.0f;

        if (result > limit) {
            suffix = "KB";
            fractionDigits = digitsAfterPoint;
            result = result / 1024;
        }
        if (result > limit) {
            suffix = "MB";
            fractionDigits = digitsAfterPoint;
            result = result / 1024;
        }
        if (result > limit) {
            suffix = "GB";
            fractionDigits = digitsAfterPoint;
            result = result / 1024;
        }
        if (result > limit) {
            suffix = "TB";
            fractionDigits = digitsAfterPoint;
            result = result / 1024;
        }
        if (result > limit) {
            suffix = "PB";
            fractionDigits = digitsAfterPoint;
            result = result / 1024;
        }

        // apply round rule to (float) value
        String format;
        // Values below 1 keep two decimals, values below 10 keep one, and larger values are shown
        // as whole numbers. String.format uses the default locale's decimal separator.
        if (result < 1) {
            format = String.format("%." + fractionDigits + "f", result);
        } else if (result < 10) {
            format = String.format("%.1f", result);
        } else {
            format = String.format("%.0f", result);
        }

        return format + suffix;
    }
    
    
    
}
