/*
 * Holds a user's profile as the user center returns it: the bean wraps one Ui object whose fields
 * all have getters but no setters, so the class only carries data and makes no checks of its own.
 */
package com.welderex.account.repo.network.pojo;

import com.welderex.framework.repo.network.pojo.AppBaseRequestBean;
import java.util.List;

/**
 * The user center's answer to a user-info request: the user's profile.
 */
public class AccountUserBean extends AppBaseRequestBean {

    /**
     * This class never sets it, so it stays null unless filled from outside, and callers must
     * check getUi for null.
     */
    private Ui ui;

    public Ui getUi() {
        return ui;
    }

    /** The profile's fields, as the user center gives them. */
    public static class Ui {
        private String mob;
        private String head;
        private String email;
        private String name;
        private String nickname;
        private String gender;
        private String birth;
        private String grade;
        private String province;
        private String city;
        private String district;
        private String school;
        private String education;
        /**
         * Dates such as this one and birth are kept as raw text, so any parsing or formatting is
         * left to the caller.
         */
        private String created;
        private String schoolicon;
        /**
         * Elements are typed only as Object, so callers must check each one's actual type before
         * use.
         */
        private List<Object> thirdpart;
        /**
         * Held as text rather than a boolean, so callers compare its value themselves.
         */
        private String haspwd;

        public String getMob() {
            return mob;
        }

        public String getHead() {
            return head;
        }

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }

        public String getNickname() {
            return nickname;
        }

        public String getGender() {
            return gender;
        }

        public String getBirth() {
            return birth;
        }

        public String getGrade() {
            return grade;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public String getSchool() {
            return school;
        }

        public String getEducation() {
            return education;
        }

        public String getCreated() {
            return created;
        }

        public String getSchoolicon() {
            return schoolicon;
        }

        public List<Object> getThirdpart() {
            return thirdpart;
        }

        public String getHaspwd() {
            return haspwd;
        }
    }
}
