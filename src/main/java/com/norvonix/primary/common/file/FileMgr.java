/*
 * Manages the app's folders on external storage and the image files in them. initPath must run
 * first: it fills the static paths from the current storage volume and creates the folders, and
 * until then every path is empty. Cached images are named by the hash code of a string under
 * imagePath, so the exists, read, delete and create methods share one naming rule. The resize and
 * compress helpers decode with subsampling, re-encode as JPEG and write through createBitmapFile.
 * createBitmapFile checks free space with StatFs on parentPath before it creates the file.
 */
package com.norvonix.primary.common.file;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.StatFs;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.common.util.LogTrace;
import com.norvonix.primary.manager.CameraUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

@SuppressLint("NewApi")
public class FileMgr {

    private static final String PARENT="YouWeiXueTang";
    private static final String DOWNLOAD="download";
    private static final String IMAGE="image";
    private static final String RECORD="record";
    private static final String VIDEO="video";
    private static final String VIDEOIMAGE="File";
    private static final String CAMERA="camera";
    public static final String IMAGE_SUFFIX=".jpg";


    /**
     * Public mutable paths; each ends with a separator, and all stay empty until initPath finds a
     * volume path.
     */
    public static String parentPath="";
    public static String downloadPath="";
    public static String imagePath="";
    public static String recordPath="";
    public static String videoPath="";
    public static String videoFilePath = "";
    public static String cameraPath="";

    /**
     * Creates each missing folder with its parents, covering the download, image, record, video
     * and camera folders. Any exception is logged, not thrown.
     */
    private static void makeDir(){
    	try {
    		File dir = new File(downloadPath);
    		if(!isFileExist(dir)){
    			dir.mkdirs();
    		}
    		
    		dir = new File(imagePath);
    		if(!isFileExist(dir)){
    			dir.mkdirs();
    		}
    		
    		dir = new File(recordPath);
    		if(!isFileExist(dir)){
    			dir.mkdirs();
    		}
    		
    		dir = new File(videoPath);
    		if(!isFileExist(dir)){
    			dir.mkdirs();
    		}

            dir = new File(cameraPath);
            if(!isFileExist(dir)){
                dir.mkdirs();
            }
    	} catch (Exception e) {
			LogTrace.trace("mkdirs failure" + e.getMessage(), 3);
		}
    }
    
    public static void initPath(){
    	SystemStorage systemStorage = new SystemStorage( BbcApplication.context);
        String sdPath = systemStorage.getCurrentVolumePath();
        String separator = File.separator;
        // With a null volume path the fields keep their earlier values, but makeDir still runs.
        if (sdPath != null) {
          parentPath=sdPath+separator;
          downloadPath=sdPath+separator+PARENT+separator+DOWNLOAD+separator;
          imagePath=sdPath+separator+PARENT+separator+IMAGE+separator;
          // The record folder uses the primary external storage directory rather than sdPath, so
          // it can sit on a different volume from the others.
          recordPath=Environment.getExternalStorageDirectory()+separator+PARENT+separator+RECORD+separator;
          videoFilePath=sdPath+separator+PARENT+separator+VIDEOIMAGE+separator;
          videoPath=sdPath+separator+PARENT+separator+VIDEO+File.separator;
          cameraPath=sdPath+separator+PARENT+separator+CAMERA+File.separator;
        }
        makeDir();
    }

    /**
     * Appends io at the end of the file. It returns io.length on success, -1 when raf is null or
     * the write fails, and 0 when io is null.
     */
    public static int writeFile(RandomAccessFile raf, byte[] io){
    	int count = 0;
    	if (io != null) {	
    		if (raf == null) {
        			return -1;
            }
    		
    		try {	
	    		raf.seek(raf.length());
	    		raf.write(io);
    		}
    		catch (IOException e) { 
    			return -1;   	
    		}

    		count = io.length;
    	}	
    	
    	return count;   	
    }
    
    private static boolean isFileExist(File file){
    	return (file != null && file.exists());
    }
    
    public static void deleteFile(String path){
    	File file = new File(path);
    	
    	if (file.exists()){
    		file.delete();
    	}
    }
    
    public static boolean isImageFileExist(String imageUrl){
    	if (imageUrl == null) {
        	return false;
        }
    	String path = imageUrl;
    	if(imageUrl.startsWith("http://")){
    		path = (imagePath + "" + imageUrl.hashCode() + ".jpg");
    	}
    	File file = new File(path);
    	return isFileExist(file);
    }
    /**
     * Writes a subsampled JPEG at quality 30 to a new cache file. It returns that file's path, or
     * null when the source is missing, decoding fails or the file can't be created.
     */
    public static String resizeFileImage(String url){
        File file = new File(url);
        String newFile = null;
        if (file.exists()){
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inSampleSize = 3;
            Bitmap pic = BitmapFactory.decodeFile(url,op);
            // The 6 * 1024 bytes is only the free-space threshold, not the expected image size;
            // the name passed in is hashed by createImageFile.
            File nfile = createBitmapFile(6 *1024, CameraUtil.buildPhotoName());
            if (nfile == null || pic == null) {
                return null;
            }
            newFile = nfile.getAbsolutePath();
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;

            try {
               fos = new FileOutputStream(nfile);
                bos = new BufferedOutputStream(fos);

                pic.compress(Bitmap.CompressFormat.JPEG, 30, bos);
            } catch (FileNotFoundException e) {

            } finally {
                try {
                    if(bos != null) {
                        bos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }catch (Exception e){

                }
            }
        }
       return newFile ;
    }
    
    @SuppressWarnings("resource")
	public static Bitmap compressByPath(String path){
        BitmapFactory.Options newOpts = new BitmapFactory.Options();

        // The first pass decodes only the dimensions into newOpts, so it allocates no pixels.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, newOpts);//此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        float hh = 800f;
        float ww = 480f;

        // A landscape 1920x1080 image gives be = 1920 / 480 = 4, and a portrait 1200x1600 gives
        // 1600 / 800 = 2. Square images match neither branch and keep be = 1.
        int be = 1;
        if (w > h && w > ww) {
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;
        Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);
        return compressImage(bitmap);
    }
    /**
     * 压缩图片使之小于200KB。
     * @param image
     */
    private static Bitmap compressImage(Bitmap image) {
        // A first encode at quality 100 measures the size. While the result is over 200 KB, it
        // re-encodes starting again at 100 and dropping by 10 each pass; the loop stops once
        // quality would go below 0, even if the image is still too large. The integer division
        // lets up to 200 * 1024 + 1023 bytes pass.
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(); //字节数组输出流
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos); //此处把options个百分点的图片压缩到baos中
        while (baos.toByteArray().length / 1024 > 200 && options >= 0) { // 循环判断如果压缩后图片是否大于200KB,大于则继续压缩
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        // 把压缩后的数据存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
     // 把ByteArrayInputStream数据生成图片
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }
    public static String compressImage(String url){
        File file = new File(url);
        String fileName=null;
        if (file.exists()){
            BitmapFactory.Options op = new BitmapFactory.Options();
            Bitmap bitmap = null;
            //先采样再压缩
            op.inSampleSize = 3;
            bitmap = BitmapFactory.decodeFile(url,op);

            File nfile = createBitmapFile(6 *1024, CameraUtil.buildPhotoName());
            if (nfile == null) {
                return null;
            }
            fileName=nfile.getAbsolutePath();
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;

            try {
               fos = new FileOutputStream(nfile);
                bos = new BufferedOutputStream(fos);

                // A source file over 500 KB, measured on disk, is re-encoded at quality 50, and
                // anything smaller at 100.
                if(file.length()/1024 > 500){
                    //压缩图片格式
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                }else{
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                }
               
            } catch (FileNotFoundException e) {

            } finally {
                try {
                    if(bos != null) {
                        bos.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                }catch (Exception e){

                }
            }
        }
       return fileName ;
    }

    /**
     * imageUrl must be non-null. The whole file is read into memory so it can be decoded twice,
     * first for bounds and then for pixels.
     */
    public static Bitmap readImageFile(String imageUrl, int scaling){
        Bitmap bitmap = null;
        String path = imageUrl;

        if(imageUrl.startsWith("http://")){
            path = (imagePath + "" + imageUrl.hashCode() + ".jpg");
        }
        File file = new File(path);

    	if (file.exists()){
    		try{	
    			FileInputStream fis = new FileInputStream(file);
    			InputStream is = new BufferedInputStream(fis);
    			int len;
    			byte[] b = new byte[1024];
    			ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	        while((len = is.read(b, 0, 1024)) != -1) {
    	               baos.write(b,0,len);
    	               baos.flush();
    	        }
    	        is.close();
    	        byte[] bytes = baos.toByteArray();
    	        BitmapFactory.Options opts = new BitmapFactory.Options();
    	        opts.inJustDecodeBounds = true;
    	        
    	        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
    	        // A scaling of 0 is treated as a target width of 100.
    	        if (scaling == 0)
    	        	scaling = 100;

    	        // The sample size rounds up so the result is no wider than needed; a width of 1000
    	        // with scaling 300 gives ceil(3.33) = 4.
    	        int be =  (int)Math.ceil(opts.outWidth / (float)scaling);
    	        if (be <= 0) {
    	        	be = 1; 
    	        }    	    
    	    
                // Fresh options clear inJustDecodeBounds, so the second decode returns a bitmap.
                opts = new BitmapFactory.Options();
    	        opts.inSampleSize = be;
    	        
    	        if ((bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts)) != null)
    	    		return bitmap;   	        
    		}
    		catch (Exception e){
    			LogTrace.trace("readImageFile Exception e=" + e.getMessage());
    		}
    	}
    	return bitmap;
    }
    
    public static void deleteImageFile(String imageUrl){
    	// The argument is always hashed, unlike in isImageFileExist, so this expects the original
    	// URL rather than a local path.
    	String path = (imagePath + "" + imageUrl.hashCode() + ".jpg");
    	File file = new File(path);
    	
    	if (file.exists()){
    		file.delete();
    	}
    }
    
    /**
     * Creates an empty cache file when absent. If createNewFile throws, the File object is still
     * returned.
     */
    public static File createImageFile(String imageUrl){
    	String path = (imagePath + "" + imageUrl.hashCode() + ".jpg");
    	makeDir();
    	File file = null;
    	try {
    	    file = new File(path);
	    	if (!isFileExist(file))
	        	file.createNewFile();

    	} catch (IOException e) {  	   
    	}
    	
    	return file;
    }

    public static File createVideoImageFile(String path){
        path = (videoFilePath + "" + path.hashCode() + ".jpg");
        makeDir();
        File file = null;
        try {
            file = new File(path);
            if (!isFileExist(file))
                file.createNewFile();

        } catch (IOException e) {
        }

        return file;
    }


    /**
     * Any existing file of that name is deleted first, so the download starts from an empty file.
     * Creation failures are rethrown as SdCardException.
     */
    public static File createDownloadFile(String filePath, String fileName) throws SdCardException{
    	makeDir();
    	deleteDownloadFile(filePath + fileName);
    	File file = new File(filePath + fileName);
    	if (!isFileExist(file)){
    		try {
            	
    			file.createNewFile();
            	} catch (IOException  e){
            		throw new SdCardException(e.getMessage());
            	}
    	}
    	
    	return file;
    }
 
    /**
     * Free space is read fresh from StatFs on each call.
     */
    public static boolean isEnoughSpace(long length) {
    	return (length <= getStorageFree());
    }
    
    public static boolean deleteDownloadFile(String path){
    	boolean isComplete = true;
    	
    	File file = new File(path);
    	
    	if (file.exists()){
    		isComplete = file.delete();
    	}
    	
    	return isComplete;
    }  

    
    /**
     * Returns the shared download folder only when length bytes fit in free space; otherwise it
     * throws SdCardException.
     */
    public static String selectFileSavaPath(long length) throws SdCardException{
    	if (length > getStorageFree())
    		throw new SdCardException("Sd card is not enough.");
    	return downloadPath;
    }
    
    @SuppressWarnings("deprecation")
	private static long getStorageFree() {

    	StatFs statfs = new StatFs(parentPath);
    	
    	long blocSize = statfs.getBlockSize();
        long availableBlock = statfs.getAvailableBlocks();
        
        // Free bytes are the available block count times the block size on parentPath's volume.
        long available = availableBlock * blocSize;

        LogTrace.trace("getStorageFree available=" + available, 1);
    	return available;
    }

    /**
     * Returns null when free space is below length; otherwise it returns the hashed cache file for
     * imageUrl.
     */
    private static File createBitmapFile(long length, String imageUrl){
    	
    	boolean enable = isEnoughSpace(length);
    	File file = null;
    	if (enable){
    		File nfile = createImageFile(imageUrl);
    	
    		if(nfile != null){
    			file = nfile;
    		}
    	}
    	
    	return file;
    }

    private static File createVideoBitmapFile(long length, String path){
        boolean enable = isEnoughSpace(length);
        File file = null;
        if (enable){
            File nfile = createVideoImageFile(path);
            if(nfile != null){
                file = nfile;
            }
        }
        return file;
    }

    
    public static String saveBitmap(Bitmap bitmap, String imageUrl){
    	// The space check uses the uncompressed pixel byte count, which is larger than the JPEG
    	// that is written. The path is returned once the file exists, even if writing failed.
    	File file = createBitmapFile(bitmap.getByteCount(), imageUrl); 
    	if (file == null)
    		return null;
    	String path = file.getAbsolutePath();
    	
    	FileOutputStream fos = null;
        BufferedOutputStream bos = null;
    	
       try {
        fos = new FileOutputStream(file);
        bos = new BufferedOutputStream(fos);

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
       } catch (FileNotFoundException e) {
    	
       } finally {
    		try {
    			if(bos != null) {
    				bos.close();
    			}
            if (fos != null) {
                fos.close();
            }
    		} catch (Exception e) {
    		}
    	}
    	
    	return path;
    }

    /**
     * Grabs the frame at 30000 microseconds into the video and saves it under the hash of the
     * video's path. It returns that path, or "" when the file is missing or no frame is produced.
     */
    public static String createVideoThumbnail(File newf) {
        Bitmap bitmap = null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try{
            if(newf.exists()){
                retriever.setDataSource(newf.getPath());
                String timeString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int time = timeString == null ? 0 : Integer.valueOf(timeString)/1000;

                bitmap = retriever.getFrameAtTime(30000);
            }
        }catch(IllegalArgumentException ex){
        }catch (RuntimeException ex) {
            ex.printStackTrace();
        }finally {
            try {
                // release() runs in finally so the retriever is freed even when reading the source
                // throws.
                retriever.release();
            } catch (Exception ex) {
            }
        }
        return bitmap == null? "": saveBitmap(bitmap,newf.getPath());
    }
}
