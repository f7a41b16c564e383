/*
 * Holds one record read from the upload XML as 28 string fields with plain getters and setters and
 * no checks. XmlFormat fills pk and pkvalue from the first two attributes of a "ylcs_jdwlj" tag,
 * fills each other field from the child element of the same name, and logs the finished list
 * through toString. No constructor is declared and every field starts null, so a child missing
 * from the file leaves its field null.
 */
package com.dortelor.logistics.other;

/**
 * equals and hashCode are not overridden, so collections treat two records with equal fields as
 * separate entries and match them only by identity.
 */
public class Ylcs_jdwlj {
    /**
     * Set from the first attribute of the record tag, by position rather than by name.
     */
    private  String pk;
    private  String sjrdh;
    private String sjrxm;
    /**
     * Set from the second attribute of the record tag.
     */
    private String pkvalue;
    private String jwid;
    private String ifid;
    private String wpmc;
    private String wptz;
    private String wpsl;
    private String wpzl;
    private String ydh;
    private String jjsj;
    private String jjrsfz;
    private String jjdz;
    private String kdygh;
    private String remark;
    private String sfzzp;
    private String wpzp;
    private String ydzp;
    private String jd;
    private String wd;
    private String kyqk;
    private String jjrxm;
    private String jjrdz;
    private String jjrdh;
    private String sjrdz;
    private String zjlx;
    private String fwcs;

    public String getSjrdh() {
        return sjrdh;
    }

    public String getSjrxm() {
        return sjrxm;
    }

    /**
     * sjrdz has this setter but no getter, so outside this class its value is visible only through
     * toString.
     */
    public void setSjrdz(String sjrdz) {
        this.sjrdz = sjrdz;
    }

    public String getPk() {
        return pk;
    }

    public String getPkvalue() {
        return pkvalue;
    }

    public String getJwid() {
        return jwid;
    }

    public String getIfid() {
        return ifid;
    }

    public String getWpmc() {
        return wpmc;
    }

    public String getWptz() {
        return wptz;
    }

    public String getWpsl() {
        return wpsl;
    }

    public String getWpzl() {
        return wpzl;
    }

    public String getYdh() {
        return ydh;
    }

    public String getJjsj() {
        return jjsj;
    }

    public String getJjrsfz() {
        return jjrsfz;
    }

    public String getJjdz() {
        return jjdz;
    }

    public String getKdygh() {
        return kdygh;
    }

    public String getRemark() {
        return remark;
    }

    public String getSfzzp() {
        return sfzzp;
    }

    public String getWpzp() {
        return wpzp;
    }

    public String getYdzp() {
        return ydzp;
    }

    public String getJd() {
        return jd;
    }

    public String getWd() {
        return wd;
    }

    public String getKyqk() {
        return kyqk;
    }

    public String getJjrxm() {
        return jjrxm;
    }

    public String getJjrdz() {
        return jjrdz;
    }

    public String getJjrdh() {
        return jjrdh;
    }

    public String getZjlx() {
        return zjlx;
    }

    public String getFwcs() {
        return fwcs;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public void setSjrdh(String sjrdh) {
        this.sjrdh = sjrdh;
    }

    public void setSjrxm(String sjrxm) {
        this.sjrxm = sjrxm;
    }

    public void setPkvalue(String pkvalue) {
        this.pkvalue = pkvalue;
    }

    /**
     * Like the other setters, this stores the value as given: an empty jwid element arrives as an
     * empty string, because nextText returns "" when the end tag follows at once, while a missing
     * element leaves null.
     */
    public void setJwid(String jwid) {
        this.jwid = jwid;
    }

    public void setIfid(String ifid) {
        this.ifid = ifid;
    }

    public void setWpmc(String wpmc) {
        this.wpmc = wpmc;
    }

    public void setWptz(String wptz) {
        this.wptz = wptz;
    }

    public void setWpsl(String wpsl) {
        this.wpsl = wpsl;
    }

    public void setWpzl(String wpzl) {
        this.wpzl = wpzl;
    }

    public void setYdh(String ydh) {
        this.ydh = ydh;
    }

    public void setJjsj(String jjsj) {
        this.jjsj = jjsj;
    }

    public void setJjrsfz(String jjrsfz) {
        this.jjrsfz = jjrsfz;
    }

    public void setJjdz(String jjdz) {
        this.jjdz = jjdz;
    }

    public void setKdygh(String kdygh) {
        this.kdygh = kdygh;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSfzzp(String sfzzp) {
        this.sfzzp = sfzzp;
    }

    public void setWpzp(String wpzp) {
        this.wpzp = wpzp;

    }

    public void setYdzp(String ydzp) {
        this.ydzp = ydzp;
    }

    public void setJd(String jd) {
        this.jd = jd;
    }

    public void setWd(String wd) {
        this.wd = wd;
    }

    public void setKyqk(String kyqk) {
        this.kyqk = kyqk;
    }

    public void setJjrxm(String jjrxm) {
        this.jjrxm = jjrxm;
    }

    public void setJjrdz(String jjrdz) {
        this.jjrdz = jjrdz;
    }

    public void setJjrdh(String jjrdh) {
        this.jjrdh = jjrdh;
    }

    public void setZjlx(String zjlx) {
        this.zjlx = zjlx;
    }

    public void setFwcs(String fwcs) {
        this.fwcs = fwcs;
    }

    /**
     * Fields are printed in declaration order, except sjrdz, which comes last. Null fields print
     * as 'null', so a field never set and one holding the text "null" look alike; e.g. a record
     * with only pk "A" set starts Ylcs_jdwlj{pk='A', sjrdh='null'.
     */
    @Override
    public String toString() {
        return "Ylcs_jdwlj{" +
                "pk='" + pk + '\'' +
                ", sjrdh='" + sjrdh + '\'' +
                ", sjrxm='" + sjrxm + '\'' +
                ", pkvalue='" + pkvalue + '\'' +
                ", jwid='" + jwid + '\'' +
                ", ifid='" + ifid + '\'' +
                ", wpmc='" + wpmc + '\'' +
                ", wptz='" + wptz + '\'' +
                ", wpsl='" + wpsl + '\'' +
                ", wpzl='" + wpzl + '\'' +
                ", ydh='" + ydh + '\'' +
                ", jjsj='" + jjsj + '\'' +
                ", jjrsfz='" + jjrsfz + '\'' +
                ", jjdz='" + jjdz + '\'' +
                ", kdygh='" + kdygh + '\'' +
                ", remark='" + remark + '\'' +
                ", sfzzp='" + sfzzp + '\'' +
                ", wpzp='" + wpzp + '\'' +
                ", ydzp='" + ydzp + '\'' +
                ", jd='" + jd + '\'' +
                ", wd='" + wd + '\'' +
                ", kyqk='" + kyqk + '\'' +
                ", jjrxm='" + jjrxm + '\'' +
                ", jjrdz='" + jjrdz + '\'' +
                ", jjrdh='" + jjrdh + '\'' +
                ", zjlx='" + zjlx + '\'' +
                ", fwcs='" + fwcs + '\'' +
                ", sjrdz='" + sjrdz + '\'' +
                '}';
    }
}
