/*
 * Holds one user account's fields as a mutable bean. Each private field has a getter that returns
 * it as stored and a setter that replaces it without any check. Every String field may therefore
 * be null, and the two int fields read 0 until they are set. Nothing here reads or writes a table
 * itself: values pass in and out only through these accessors, so any rule about their form lives
 * in the code that calls them.
 */
package com.welderex.framework.repo.db.pojo;

/**
 * A user account as the framework keeps it (table_framework_user_0000).
 */
public class AppAccountInfo {

    private String uid;
    private String openid;
    private String username;
    private String name;
    private String password;
    private String nickname;
    /**
     * A primitive, unlike most fields, so an account that never had it set reads 0, not null, and
     * 0 cannot be told apart from "missing".
     */
    private int accountType;
    private String auth;
    private String mobile;
    private String email;
    /**
     * The underscore carries into the accessors, getMobile_binding and setMobile_binding, so code
     * that maps properties by accessor name sees that spelling.
     */
    private String mobile_binding;
    /**
     * Like accountType, a primitive that defaults to 0 when unset.
     */
    private int type;
    /**
     * Kept as text, not a number; nothing here parses it or checks its form.
     */
    private String loginTime;
    private String iconUrl;
    private String thirdpart;
    /**
     * A String, not a boolean, so its content is whatever text the caller stored.
     */
    private String haspwd;
    private String gender;
    private String birth;
    private String grade;
    private String province;
    private String city;
    private String district;
    private String school;
    private String education;

    /**
     * Returns the field exactly as stored, or null if it was never set. Every getter below works
     * the same way, and each setter overwrites its field without validation.
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile_binding() {
        return mobile_binding;
    }

    public void setMobile_binding(String mobile_binding) {
        this.mobile_binding = mobile_binding;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getThirdpart() {
        return thirdpart;
    }

    public void setThirdpart(String thirdpart) {
        this.thirdpart = thirdpart;
    }

    public String getHaspwd() {
        return haspwd;
    }

    public void setHaspwd(String haspwd) {
        this.haspwd = haspwd;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }
}
