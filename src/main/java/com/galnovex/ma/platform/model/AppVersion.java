/*
 * A single app release record that annotations bind both to JSON keys and to columns of table
 * app_version, using one name per field for both. The channels list holds nested Channel records
 * that are mapped the same way to their own JSON entity and table.
 */
package com.galnovex.ma.platform.model;

import java.util.List;

import net.deepos.android.db.orm.annotation.Column;
import net.deepos.android.db.orm.annotation.Id;
import net.deepos.android.db.orm.annotation.Table;
import net.deepos.android.json.annotation.JsonEntity;
import net.deepos.android.json.annotation.JsonProperty;

/**
 * app version
 *
 */
@Table(name = "app_version")
@JsonEntity(name = "app_version")
public class AppVersion {
	
    /**
     * Every field keeps its default value, and isForce starts as false.
     */
    public AppVersion(){
		
	}
	public AppVersion(String versionName, String url, String showInfo, String content){
		
	}
	
	/**
	 * The primary key column is _id. It is private and has no JsonProperty, so it is stored in the
	 * table but carries no JSON key.
	 */
	@Id
	@Column(name = "_id")
	private int _id;

	@JsonProperty(name = "app_key")
	@Column(name = "app_key")
	public String appKey;

	@JsonProperty(name = "corp_id")
	@Column(name = "corp_id")
	public String corpId;

	@JsonProperty(name = "sys_plat")
	@Column(name = "sys_plat")
	public String sysPlat;

	/**
	 * The field versionName is bound to the key and column "version". versionCode is a String
	 * here, so a numeric comparison needs a parse first.
	 */
	@JsonProperty(name = "version")
	@Column(name = "version")
	public String versionName;

	@JsonProperty(name = "version_code")
	@Column(name = "version_code")
	public String versionCode;

	@JsonProperty(name = "size")
	@Column(name = "size")
	public String size;

	@JsonProperty(name = "time")
	@Column(name = "time")
	public String time;

	@JsonProperty(name = "url")
	@Column(name = "url")
	public String url;

	@JsonProperty(name = "content")
	@Column(name = "content")
	public String content;

	@JsonProperty(name = "show_info")
	@Column(name = "show_info")
	public String showInfo;

	/**
	 * Starts as false and stays false unless the mapper sets is_force.
	 */
	@JsonProperty(name = "is_force")
	@Column(name = "is_force")
	public boolean isForce = false;
	
	@JsonProperty(name = "channels")
	@Column(name = "channels")
	public List<Channel> channels;
	
	/**
	 * A nested channel record with its own JSON entity and its own table "channel". Each of its
	 * fields also uses one name for both its key and its column.
	 */
	@JsonEntity(name = "channel")
	@Table(name = "channel")
	class Channel{
		
		@JsonProperty(name = "channel_key")
		@Column(name = "channel_key")
		public String channelKey;
		
		@JsonProperty(name = "channel_name")
		@Column(name = "channel_name")
		public String channelName;
		
		@JsonProperty(name = "show_no")
		@Column(name = "show_no")
		public String showNo;
		
		@JsonProperty(name = "channel_url")
		@Column(name = "channel_url")
		public String channelUrl;
		
		@JsonProperty(name = "destination")
		@Column(name = "destination")
		public String destination;
	}
}
