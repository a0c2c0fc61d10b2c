/*
 * Maps image URLs to flat file names and uses them to save bitmaps as JPEG, either to app-private
 * storage or to a share folder on external storage, and to load a saved image back as a Drawable.
 * Every save, path and load method gets its file name from getURLToFileName, so the same URL
 * always resolves to the same name. getInstance creates one shared instance on first call.
 */
package com.norvatia.shop29cm.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.regex.Pattern;

public class FileMananger {
	private static FileMananger fileMananger;
	
	public static FileMananger getInstance() {
		if(fileMananger == null) {
			fileMananger = new FileMananger();
		}
		
		
		return fileMananger;
	}
	
	
	
	public String getURLToFileName(String fileName) {
		
		// URL 에서 이미지 주소만 추출 
		String tempUrl = fileName.replace("http://", "");
		tempUrl = tempUrl.replace("http:/", "");
		String[] tempSplit = tempUrl.split("/");
		
		StringBuilder builder = new StringBuilder();
		
		int length = tempSplit.length;
		for(int i = 0; i < length; i++) {
			// Dropping the first segment means two hosts serving the same path map to the same
			// file name.
			if(i == 0) {
				continue;
			}
			
			if(i == length-1) {
				// Splitting on the quoted "?" keeps the query, with = and & turned into
				// underscores, so URLs that differ only in their query get different names.
				String[] localName = tempSplit[i].split(Pattern.quote("?"));
				// ? 까지 포함하여 이미지 주소 추출
				for(int j = 0; j < localName.length; j++) {
					if(j == 0) {
						continue;
					}
					
					localName[j] = localName[j].replace("=", "_");
					localName[j] = localName[j].replace("&", "_");
					
					builder.append(localName[j]).append("_");
				}
				
				// Putting the bare file name last keeps its extension at the end of the saved
				// name.
				builder.append(localName[0]);
			} else {
				builder.append(tempSplit[i]).append("_");
			}
		}
		
		

		
		return builder.toString();
	}
	
	// 한개 이미지 파일 저장
	public boolean saveBitmapToFile(Context context, String imageURL, Bitmap bitmap) {
		String saveFileName = getURLToFileName(imageURL);
		
	    FileOutputStream fos = null;
		
		File tempFile = new File(saveFileName);
		
		try {
		    if(tempFile.exists() == false) {
		    	fos = context.openFileOutput(saveFileName, Context.MODE_PRIVATE);
		    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		    }
		} catch( Exception e ) {
			
		} finally {
			// fos is still null when the file already exists or opening fails. The close call then
			// throws, and that exception is swallowed.
			try {fos.close();} catch(Exception e) {}
		}
		
		// The result is true on every path, including when nothing was written.
		return true;
	}
	
	// 공유시에 사용할 파일의 경로를 반환합니다.
	public String getFilePathExtra(String imageURL) {
		// 외부저장소 경로
		String extr = Environment.getExternalStorageDirectory().toString();
		
		// Builds the same path that saveBitmapToExtraFile writes to, but it neither creates the
		// folder nor checks that the file exists.
		File myDir = new File(extr + "/share");
		
		String saveFileName = getURLToFileName(imageURL);
	    File tempFile = new File(myDir, saveFileName);
	    
	    return tempFile.getPath();

	}
	
	public String saveBitmapToExtraFile(Context context, String imageURL, Bitmap bitmap) {
		// 외부저장소에 저장하자
		String extr = Environment.getExternalStorageDirectory().toString();
		
		File myDir = new File(extr + "/share");
		
		// Creates the share folder and any missing parents; an existing folder is left as it is.
		myDir.mkdirs();
		
		String saveFileName = getURLToFileName(imageURL);
	    File tempFile = new File(myDir, saveFileName);
	    // An existing file is returned without being rewritten, so a later bitmap whose URL maps
	    // to the same name is not saved.
	    if(tempFile.exists()) {
	    	return tempFile.getPath();
	    }
		
	    try {
		    FileOutputStream fos = new FileOutputStream(tempFile);
		    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		    
		    fos.flush();
		    fos.close();

	    } catch( Exception e ) {
			
		}
	    
	    // The path is returned whether or not the write succeeded.
	    return tempFile.getPath();
	}
	
	
	// URL로부터 만든 로컬 파일 이름으로 저장된 이미지를 불러옴
	public Drawable loadImageFile(Context context, String imageURL) {
		Drawable tempDrawable = null;
		
		String localFileName = getURLToFileName(imageURL);
		
		try {
			// Reads from the same app-private storage that saveBitmapToFile writes to. A missing
			// file, or running out of memory while decoding, leaves the result null.
			InputStream is = context.openFileInput(localFileName);
			try {
				Drawable temp_drawable = Drawable.createFromStream(is, localFileName);
				tempDrawable = temp_drawable;
			} finally {
				try {is.close();} catch(Exception e) {}
			}
						
		} catch (OutOfMemoryError e) {

		} catch (FileNotFoundException e) {
			
		}
		
		return tempDrawable;
	}
}
