/*
 * Plain data holder with accessors only: company_id is a long while the other five fields,
 * change_time included, are strings, so any arithmetic or time handling must parse them first.
 */
package com.jalroLia.serveros.entity;

/**
 * One odds row of a company (odds details screen).
 */
public class BallOddSData {

    /**
     * A long here, whereas GameIndexDetailBean and OddsCompanyTitleBean carry company_id as a
     * string, so comparing ids across these types needs a conversion.
     */
    private long company_id;
    private String name;
    private String a;
    private String b;
    private String c;
    private String change_time;

    public long getCompany_id() {
        return company_id;
    }

    public void setCompany_id(long company_id) {
        this.company_id = company_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getChange_time() {
        return change_time;
    }

    public void setChange_time(String change_time) {
        this.change_time = change_time;
    }

}
