/*
 * Moves one user's card between four forms. Rows of the users table and server VCardPackets come
 * in through the two constructors; toContentValues writes the table row and toVcardEntity builds a
 * UserItem for the server. Both constructors store the id in getBareId form, and each writer
 * converts it back: getFullId for the table and processUserId for the card. The date field records
 * when the card was fetched, and only the table row carries it.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;

/**
 * 用户名片（表 users）
 */
public class YYUser extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * setId stores its argument without conversion, unlike the constructors.
     */
    private String id;

    private String name;

    private String avatar;

    private String email;

    private String mobile;

    private String telephone;

    private String gender;

    private String title;

    private String location;

    private String number;

    private String orgName;

    private String unit;

    private String orgId;

    private String desc;

    private long date;

    /**
     * Several columns have names that differ from their fields: mobile comes from phone, telephone
     * from telphone, location from address and number from job_num. toContentValues uses the same
     * names, so a row that is read and then written back keeps its columns.
     */
    public YYUser(Cursor cursor) {
        id = JUMPHelper.getBareId(YMDbUtil.getString(cursor, "jid"));
        name = YMDbUtil.getString(cursor, "fn");
        avatar = YMDbUtil.getString(cursor, "avatar");
        email = YMDbUtil.getString(cursor, "email");
        mobile = YMDbUtil.getString(cursor, "phone");
        telephone = YMDbUtil.getString(cursor, "telphone");
        gender = YMDbUtil.getString(cursor, "gender");
        title = YMDbUtil.getString(cursor, "title");
        location = YMDbUtil.getString(cursor, "address");
        number = YMDbUtil.getString(cursor, "job_num");
        orgName = YMDbUtil.getString(cursor, "org_name");
        unit = YMDbUtil.getString(cursor, "org_unit");
        orgId = YMDbUtil.getString(cursor, "org_id");
        desc = YMDbUtil.getString(cursor, "desc");
        // Restores the fetch time that was stored when the card was saved.
        date = YMDbUtil.getLong(cursor, "date");
    }

    /**
     * 服务器应答的名片；取到的时间记为当前时间
     */
    public YYUser(VCardPacket packet) {
        // The packet must carry a vcard, because its fields are read with no null check.
        UserItem vcard = packet.getVcard();
        // A card with a null jid takes its id from the packet's from field instead.
        id = JUMPHelper.getBareId(vcard.getJid() != null ? vcard.getJid() : packet.getFrom());
        name = vcard.getName();
        avatar = vcard.getPhoto();
        email = vcard.getEmail();
        mobile = vcard.getMobile();
        telephone = vcard.getTelephone();
        gender = vcard.getGender();
        title = vcard.getTitle();
        location = vcard.getLocation();
        number = vcard.getNumber();
        orgName = vcard.getOrg();
        unit = vcard.getUnit();
        orgId = vcard.getOrgId();
        desc = vcard.getDesc();
        // Stamps the fetch time at construction; toContentValues later stores it in the date
        // column.
        date = System.currentTimeMillis();
    }

    /**
     * Copies every profile field except date, and the id passes through processUserId rather than
     * getFullId.
     */
    public UserItem toVcardEntity() {
        UserItem vcard = new UserItem();
        vcard.setJid(JUMPHelper.processUserId(id));
        vcard.setName(name);
        vcard.setPhoto(avatar);
        vcard.setEmail(email);
        vcard.setMobile(mobile);
        vcard.setTelephone(telephone);
        vcard.setGender(gender);
        vcard.setTitle(title);
        vcard.setLocation(location);
        vcard.setNumber(number);
        vcard.setOrg(orgName);
        vcard.setUnit(unit);
        vcard.setOrgId(orgId);
        vcard.setDesc(desc);
        return vcard;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Stored with getFullId, the reverse of the getBareId used when reading.
        values.put("jid", JUMPHelper.getFullId(id));
        values.put("fn", name);
        values.put("avatar", avatar);
        values.put("email", email);
        values.put("phone", mobile);
        values.put("telphone", telephone);
        values.put("gender", gender);
        values.put("title", title);
        values.put("address", location);
        values.put("job_num", number);
        values.put("org_name", orgName);
        values.put("org_unit", unit);
        values.put("org_id", orgId);
        values.put("desc", desc);
        values.put("date", date);
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
