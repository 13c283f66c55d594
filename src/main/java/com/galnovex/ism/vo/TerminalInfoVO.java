/*
 * Describes the device and app that a request comes from: app id and version, device id, model,
 * name and manufacturer, screen size in pixels, and the OS type and version. Each version appears
 * twice, as an int code and as a text name, and the two are stored independently, so nothing keeps
 * them in step. Nothing here reads the device; every value arrives through a setter.
 */
package com.galnovex.ism.vo;

public class TerminalInfoVO {
    /**
     * appVersionCode is an int and defaults to 0 when never set. It is not derived from
     * appVersionName.
     */
    private int appVersionCode;
    private String appVersionName;
    private String appid;
    private String deviceModel;
    private String deviceName;
    private String deviceid;
    /**
     * Both screen dimensions are ints that default to 0, and nothing here rejects zero or negative
     * values.
     */
    private int dmHeightPixels;
    private int dmWidthPixels;
    private String manufacturer;
    /**
     * osType is a plain int with no constants defined here, so any code is accepted. An unset
     * value reads 0.
     */
    private int osType;
    /**
     * osVersionCode is an int and osVersionName is text. Both are kept as given, with no parsing
     * between them.
     */
    private int osVersionCode;
    private String osVersionName;

    public int getAppVersionCode() {
	return appVersionCode;
    }

    public String getAppVersionName() {
	return appVersionName;
    }

    public String getAppid() {
	return appid;
    }

    public String getDeviceModel() {
	return deviceModel;
    }

    public String getDeviceName() {
	return deviceName;
    }

    public String getDeviceid() {
	return deviceid;
    }

    public int getDmHeightPixels() {
	return dmHeightPixels;
    }

    public int getDmWidthPixels() {
	return dmWidthPixels;
    }

    public String getManufacturer() {
	return manufacturer;
    }

    public int getOsType() {
	return osType;
    }

    public int getOsVersionCode() {
	return osVersionCode;
    }

    public String getOsVersionName() {
	return osVersionName;
    }

    /**
     * This setter and the ones below assign their value unchanged, with no range or format checks.
     */
    public void setAppVersionCode(int appVersionCode) {
	this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
	this.appVersionName = appVersionName;
    }

    public void setAppid(String appid) {
	this.appid = appid;
    }

    public void setDeviceModel(String deviceModel) {
	this.deviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
	this.deviceName = deviceName;
    }

    public void setDeviceid(String deviceid) {
	this.deviceid = deviceid;
    }

    public void setDmHeightPixels(int dmHeightPixels) {
	this.dmHeightPixels = dmHeightPixels;
    }

    public void setDmWidthPixels(int dmWidthPixels) {
	this.dmWidthPixels = dmWidthPixels;
    }

    public void setManufacturer(String manufacturer) {
	this.manufacturer = manufacturer;
    }

    public void setOsType(int osType) {
	this.osType = osType;
    }

    public void setOsVersionCode(int osVersionCode) {
	this.osVersionCode = osVersionCode;
    }

    public void setOsVersionName(String osVersionName) {
	this.osVersionName = osVersionName;
    }

}
