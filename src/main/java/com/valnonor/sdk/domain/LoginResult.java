/*
 * Gson target for a login response: annotated fields take their values from one- or three-letter
 * JSON keys, while the rest are filled from keys equal to their own names. The class only stores
 * values and applies no validation.
 */
package com.valnonor.sdk.domain;

import com.google.gson.annotations.SerializedName;

public class LoginResult {

    /**
     * The status code arrives under key "z"; as an int it reads 0 when that key is missing, and
     * Gson fails if the value can't be parsed as a number.
     */
    @SerializedName("z")
    private int code;                   //返回状态码
    /**
     * frz, lmit, nrz, qdurl and rz have no annotation, so their JSON keys must match these field
     * names exactly.
     */
    private String frz;
    private String lmit;
    @SerializedName("e")
    private String loginTime;           //时间戳
    @SerializedName("x")
    private String msg;                 //信息提示
    private String nrz;
    /**
     * Holds the value from key "c" as a plain String for as long as this object lives.
     */
    @SerializedName("c")
    private String password;
    private String qdurl;
    private String rz;
    /**
     * Key "sid" fills severId; the getter and setter keep that spelling.
     */
    @SerializedName("sid")
    private String severId;
    @SerializedName("d")
    private String sign;
    @SerializedName("b")
    private String username;

    public int getCode() {
        return code;
    }

    public String getFrz() {
        return frz;
    }

    public String getLmit() {
        return lmit;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public String getMsg() {
        return msg;
    }

    public String getNrz() {
        return nrz;
    }

    public String getPassword() {
        return password;
    }

    public String getQdurl() {
        return qdurl;
    }

    public String getRz() {
        return rz;
    }

    public String getSeverId() {
        return severId;
    }

    public String getSign() {
        return sign;
    }

    public String getUsername() {
        return username;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setFrz(String frz) {
        this.frz = frz;
    }

    public void setLmit(String lmit) {
        this.lmit = lmit;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNrz(String nrz) {
        this.nrz = nrz;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setQdurl(String qdurl) {
        this.qdurl = qdurl;
    }

    public void setRz(String rz) {
        this.rz = rz;
    }

    public void setSeverId(String severId) {
        this.severId = severId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
