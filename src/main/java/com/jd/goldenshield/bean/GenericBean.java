/*
 * General-purpose display holder with a title, content, second content and an image given either
 * as a URL string or as an int resource id. The seven constructors each cover a different subset,
 * and any field a constructor skips stays null, or 0 for mImage.
 */
package com.jd.goldenshield.bean;

/**
 * 数据的尺子
 * 
 *
 */
public class GenericBean {
	public String tvTitle;// 标题
	public String tvContent;// 内容
	public String mImageUrl;// 图片的地址
	public String sencondContent;// 第二内容
	public int mImage;// 图片资源

	/**
	 * Fills the URL form of the image, so mImage stays 0. The int overload below fills mImage
	 * instead and leaves mImageUrl null.
	 */
	public GenericBean(String tvTitle, String tvContent, String mImageUrl,
                       String sencondContent) {

		this.tvTitle = tvTitle;
		this.tvContent = tvContent;
		this.mImageUrl = mImageUrl;
		this.sencondContent = sencondContent;
	}

	public GenericBean(String tvTitle, String tvContent, int mImage,
                       String sencondContent) {

		this.tvTitle = tvTitle;
		this.tvContent = tvContent;
		this.mImage = mImage;
		this.sencondContent = sencondContent;
	}

	public GenericBean(String tvTitle, String tvContent, String mImageUrl) {

		this.tvTitle = tvTitle;
		this.tvContent = tvContent;
		this.mImageUrl = mImageUrl;

	}

	public GenericBean(String tvTitle, String tvContent, int mImage) {
		this.tvTitle = tvTitle;
		this.tvContent = tvContent;
		this.mImage = mImage;
	}

	/**
	 * Sets only the title and the image resource, so tvContent, mImageUrl and sencondContent stay
	 * null.
	 */
	public GenericBean(String tvTitle, int mImage) {
		this.tvTitle = tvTitle;
		this.mImage = mImage;
	}

	public GenericBean(String tvTitle) {
		this.tvTitle = tvTitle;

	}

	public GenericBean(String tvTitle, String tvContent) {
		this.tvTitle = tvTitle;
		this.tvContent = tvContent;

	}

}
