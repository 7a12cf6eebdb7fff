/*
 * Plain data holder for one album, filled from the web service or the album table; status starts
 * as "actived", the value the sync code treats as live.
 */
package com.dorvovio.wisefans.bilbao.media;

public class CategoryItem {
	public static final String TYPE_PHOTO="photo";
	public long lastCheckUpdated;
	public int sorder;
	public String id;
	public String status="actived";
	public String name;
	public long createdAt;
	public long updatedAt;
	public String type;
	public String thumb_url;
	public String thumbnail;
	
	public CategoryItem(){
		 
	}
	
	public CategoryItem(String name, String url){
		this.name = name;
		this.thumb_url = url;
	}

}
