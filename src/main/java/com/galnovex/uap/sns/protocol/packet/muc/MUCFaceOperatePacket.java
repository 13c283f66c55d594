/*
 * Face-to-face group action adding a position as longitude and latitude, a distance and an expiry
 * time to the inherited type and cipher. All four are primitives, so unset ones read 0; this class
 * does not fix their units.
 */
package com.galnovex.uap.sns.protocol.packet.muc;

/**
 * 面对面建群的操作：暗号、位置、范围与有效期
 */
public class MUCFaceOperatePacket extends AbstactMUCFacePacket {

	private static final long serialVersionUID = 1L;

	private double longitude;

	private double latitude;

	private int distance;

	private long expireTime;

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
}
