/*
 * Holds one user's account and session data so it can be passed over GWT RPC. It has no logic
 * beyond getting and setting fields. The three public constructors each fill a different subset of
 * fields, and all other fields stay null, or 0 for level, until a setter assigns them. The mask
 * settings map is keyed by string and holds an EmployeeList per key. The freedays list holds
 * strings.
 */
package com.dalvilor.smarttimeplus.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Map;

/**
 * IsSerializable marks the class for GWT RPC, which needs its fields to be serializable types and
 * a no-argument constructor.
 */
public class User implements IsSerializable {
    private String username;
    private String loginname;
    private String password;
    private int level;
    private String ma_id;
    private String reception;
    private String sdate;
    private Boolean valid_sess;
    private Boolean filterisset;
    private String idstoshow;
    private String trights;
    private String filteredidstoshow;
    private Map<String, EmployeeList> masksettings;
    private String emd;
    private String eod;
    private String adminflag;
    private ArrayList<String> freedays;
    
    /**
     * GWT RPC rebuilds instances through this no-argument constructor. Application code has to use
     * one of the public constructors.
     */
    private User() {
        
    }

    public User(String username, String password, int level, String ma_id, String reception) {
        this.username = username;
        this.password = password;   
        this.level = level;
        this.ma_id = ma_id;
        this.reception = reception;
    }
    
    /**
     * Sets only the name and ma_id. The password and reception stay null and level stays 0.
     */
    public User(String username, String ma_id) {
        this.username = username;
        this.ma_id = ma_id;
    }
    
    /**
     * Only ma_id is set, and every other field keeps its default.
     */
    public User(String ma_id) {
        this.ma_id = ma_id;
    }
    
    public void setIdstoshow(String idstoshow) {
        this.idstoshow = idstoshow;
    }

    public String getIdstoshow() {
        return idstoshow;
    }
    
    /**
     * This field is separate from idstoshow, so setting one leaves the other unchanged.
     */
    public void setFilteredIdstoshow(String idstoshow) {
        this.filteredidstoshow = idstoshow;
    }

    public String getFilteredIdstoshow() {
        return filteredidstoshow;
    }
    
    /**
     * The primitive argument is boxed into the Boolean field.
     */
    public void setFilterIsSet(boolean isset) {
        this.filterisset = isset;
    }
    
    /**
     * Unboxes the Boolean field, so setFilterIsSet must have been called first. On an object where
     * it was never set the field is null, and unboxing throws NullPointerException.
     */
    public boolean getFilterIsSet() {
        return filterisset;
    }
    
    public void setUsername(String username) {
        this.username = username;
    }
    
    public String getUsername() {
        return username;
    }
    
    public void setLoginName(String loginname) {
        this.loginname = loginname;
    }

    public String getLoginName() {
        return loginname;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    public String getPassword() {
        return password;
    }
    
    public void setLevel(int level) {
        this.level = level;
    }
    
    public int getLevel() {
        return level;
    }

    public void setMAID(String ma_id) {
        this.ma_id = ma_id;
    }
    
    public String getMAID() {
        return ma_id;
    }
    
    public String getEMD() {
        return emd;
    }

    public void setEMD(String emd) {
        this.emd = emd;
    }
    
    public String getEOD() {
        return eod;
    }

    public void setEOD(String eod) {
        this.eod = eod;
    }
    
    public String getrcptn() {
        return reception;
    }

    public void setrcptn(String reception) {
        this.reception = reception;
    }
    
    public String getAdmin() {
        return adminflag;
    }

    public void setAdmin(String adminflag) {
        this.adminflag = adminflag;
    }
    
    public String getTermrights() {
        return trights;
    }

    public void setTermrights(String trights) {
        this.trights = trights;
    }
    
    /**
     * Returns the Boolean wrapper unchanged, so callers get null unless valid_sess was assigned.
     */
    public Boolean isValid() {
        return valid_sess;
    }
    
    /**
     * Stores the caller's map reference, so later changes to that map are seen through
     * getMaskSettings.
     */
    public void setMaskSettings(Map<String, EmployeeList> masksettings) {
        this.masksettings = masksettings;
    }
    
    public Map<String, EmployeeList> getMaskSettings() {
        return masksettings;
    }
    
    /**
     * Keeps the passed list reference itself, not a copy.
     */
    public void setFreedays(ArrayList<String> freedays) {
        this.freedays = freedays;
    }
    
    public ArrayList<String> getFreedays() {
        return freedays;
    }
    
    public String getStartDate() {
        return sdate;
    }
    
    public void setStartDate(String sdate) {
        this.sdate = sdate;
    }
}
