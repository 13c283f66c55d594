/*
 * A serializable holder for one image: an attachment key, an image path and a flag. Equality and
 * hash code both cover all three fields, so two items with the same values count as the same item.
 * Because every field feeds hashCode, don't change a field while the item sits in a hash-based
 * collection.
 */
package com.galnovex.ism.view;

import java.io.Serializable;

public class ImageItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String file_pk;// 附件主键
	private String imagepath;// 图片路径
	private boolean flag;

	public ImageItem() {

	}

	/**
	 * Only the path is set here, so file_pk stays null and flag stays false.
	 */
	public ImageItem(String imagepath) {
		this.imagepath = imagepath;

	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ImageItem other = (ImageItem) obj;
		// Two null keys count as equal here, and a null key never equals a non-null one; imagepath
		// is compared the same way below.
		if (file_pk == null) {
			if (other.file_pk != null)
				return false;
		} else if (!file_pk.equals(other.file_pk))
			return false;
		if (flag != other.flag)
			return false;
		if (imagepath == null) {
			if (other.imagepath != null)
				return false;
		} else if (!imagepath.equals(other.imagepath))
			return false;
		return true;
	}

	public String getFile_pk() {
		return file_pk;
	}

	public String getImagepath() {
		return imagepath;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((file_pk == null) ? 0 : file_pk.hashCode());
		// 1231 and 1237 are the same values Boolean.hashCode gives for true and false.
		result = prime * result + (flag ? 1231 : 1237);
		result = prime * result
				+ ((imagepath == null) ? 0 : imagepath.hashCode());
		return result;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFile_pk(String file_pk) {
		this.file_pk = file_pk;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setImagepath(String imagepath) {
		this.imagepath = imagepath;
	}

}
