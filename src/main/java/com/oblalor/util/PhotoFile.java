/*
 * Describes one image for a form upload: file name, form field name, content type and a content
 * Uri that is opened on demand.
 */
package com.oblalor.util;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class PhotoFile {
	private ContentResolver mResolver;
	private String mName;
	private String mFormName;
	private String mContentType = "application/octet-stream";
	private Uri mUri;
	
	public PhotoFile(ContentResolver resolver, String name, String formName, String contentType, Uri uri){
		mResolver = resolver;
		// A name without any dot gets ".jpg", so "photo" becomes "photo.jpg" and "a.png" stays as
		// it is.
		if(name.lastIndexOf(".") == -1){
			name += ".jpg";
		}
		mName = name;
		mFormName = formName;
		mContentType = contentType;
		mUri = uri;
	}
	
	public InputStream getInputStream() throws FileNotFoundException{
		// Returns null instead of throwing when the resolver or Uri is missing; the caller closes
		// the stream.
		if(mResolver == null || mUri == null)
			return null;
		else
			return mResolver.openInputStream(mUri);
	}
	
	public String getFilname(){
		return mName;
	}
	
	public String getFormName(){
		return mFormName;
	}
	
	public String getContentType(){
		return mContentType;
	}
	public ContentResolver getResolver(){
		return mResolver;
	}
	public Uri getUri(){
		return mUri;
	}

}
