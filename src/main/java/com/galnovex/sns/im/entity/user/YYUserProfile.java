/*
 * Holds profile settings in a Profile and the stick items in a list of strings. Every value is
 * kept as the string received; for example, a start time of 22:30 is held as "22" and "30".
 * Nothing here parses, validates or compares the values.
 */
package com.galnovex.sns.im.entity.user;

import java.io.Serializable;
import java.util.List;

/**
 * 用户的业务设置（REST取得）：免打扰、静音与置顶的会话
 */
public class YYUserProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    private Profile profile;

    private List<String> stickItems;

    /**
     * 开关为 "on"/"off"，时间为字符串的时与分
     */
    public static class Profile implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Both switches and all four time parts stay null until they are set.
         */
        private String silenceModeSwitch;
        private String noDisturbSwitch;
        private String noDisturbBeginTimeHour;
        private String noDisturbBeginTimeMinute;
        private String noDisturbEndTimeHour;
        private String noDisturbEndTimeMinute;

        public String getSilenceModeSwitch() {
            return silenceModeSwitch;
        }

        public void setSilenceModeSwitch(String silenceModeSwitch) {
            this.silenceModeSwitch = silenceModeSwitch;
        }

        public String getNoDisturbSwitch() {
            return noDisturbSwitch;
        }

        public void setNoDisturbSwitch(String noDisturbSwitch) {
            this.noDisturbSwitch = noDisturbSwitch;
        }

        public String getNoDisturbBeginTimeHour() {
            return noDisturbBeginTimeHour;
        }

        public void setNoDisturbBeginTimeHour(String noDisturbBeginTimeHour) {
            this.noDisturbBeginTimeHour = noDisturbBeginTimeHour;
        }

        public String getNoDisturbBeginTimeMinute() {
            return noDisturbBeginTimeMinute;
        }

        public void setNoDisturbBeginTimeMinute(String noDisturbBeginTimeMinute) {
            this.noDisturbBeginTimeMinute = noDisturbBeginTimeMinute;
        }

        public String getNoDisturbEndTimeHour() {
            return noDisturbEndTimeHour;
        }

        public void setNoDisturbEndTimeHour(String noDisturbEndTimeHour) {
            this.noDisturbEndTimeHour = noDisturbEndTimeHour;
        }

        public String getNoDisturbEndTimeMinute() {
            return noDisturbEndTimeMinute;
        }

        public void setNoDisturbEndTimeMinute(String noDisturbEndTimeMinute) {
            this.noDisturbEndTimeMinute = noDisturbEndTimeMinute;
        }
    }

    /**
     * Returns the nested Profile itself, which is null until setProfile runs.
     */
    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public List<String> getStickItems() {
        // Returns the stored list itself, not a copy, so changes made through it change this
        // profile; setStickItems likewise keeps the caller's list.
        return stickItems;
    }

    public void setStickItems(List<String> stickItems) {
        this.stickItems = stickItems;
    }
}
