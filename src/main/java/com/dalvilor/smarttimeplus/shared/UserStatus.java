/*
 * Wraps one person's data for a day and turns it into a presence status for display. The data is a
 * user row, a list of calculated rows, a list of booking rows, a fct row and a fct target string.
 * Four checks (isAvailable, hasToWork, hasBookings, hasDayFct) feed one decision tree. That tree
 * is expressed three ways: a class-name string, a German label and an integer code. All data is
 * positional, so each getter reads a fixed index of an array. The getLast methods read columns of
 * the final booking row.
 */
package com.dalvilor.smarttimeplus.shared;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;

public class UserStatus implements IsSerializable {
    private ArrayList<String[]> calculatedData;
    private ArrayList<String[]> bookingsData;
    private String[] fctData;
    private String[] userData;
    private String fctto;
    
    public UserStatus() {
        //new empty object only needed for rpc
    }

    /**
     * Stores the given arrays and lists by reference without copying them.
     */
    public UserStatus(String[] userData, ArrayList<String[]> calculatedData, ArrayList<String[]> bookingsData, String[] fctData, String fctto) {
        this.userData = userData;
        this.calculatedData = calculatedData;
        this.bookingsData = bookingsData;
        this.fctData = fctData;
        this.fctto = fctto;
    }
    
    public String[] getuserData() {
        return userData;
    }
    
    public String getFctTo() {
        return fctto;
    }
    
    public String[] getFctInfo() {
        return fctData;
    }

    public ArrayList<String[]> getcalculatedData() {
        return calculatedData;
    }
    
    public ArrayList<String[]> getbookingsData() {
        return bookingsData;
    }
    
    /**
     * userData is positional, with index 0 the ID, 1 the name and 2 the phone. It must therefore
     * have at least three entries.
     */
    public String getName() {
        return userData[1];
    }
    
    public String getID() {
        return userData[0];
    }
    
    public String getPhone() {
        return userData[2];
    }

    /**
     * An odd number of bookings means present. For example, 3 gives 3 % 2 = 1, which returns true,
     * while 0 or 2 returns false.
     */
    public boolean isAvailable() {
        int count = bookingsData.size();
        if (count % 2 == 0) {
            return false;
        }
        return true;
    }
    
    /**
     * Reads column 2 of the first calculated row, so calculatedData must be non-empty. "0" or an
     * empty string means no required attendance, while any other value such as "480" returns true.
     */
    public boolean hasToWork() {
        String norm = calculatedData.get(0)[2];
        if (norm.equals("0") || norm.isEmpty()) {
            return false;
        }
        return true;
    }
    
    public boolean hasBookings() {
        if (bookingsData.isEmpty()) {
            return false;
        }
        return true;
    }
    
    /**
     * Any non-empty fctData[0] counts, including "0".
     */
    public boolean hasDayFct() {
        if (fctData[0].isEmpty()) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns true only when fctData[0] is "0" or empty, and false for any other value.
     */
    public boolean hasBookFct() {
        if (!"0".equals(fctData[0]) && !fctData[0].isEmpty()) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks run in a fixed order: presence first, then required attendance, then bookings, then
     * fct. For example, 2 bookings with norm "480" is not available, has to work and has bookings,
     * so the result is "abwesendunterbrechung".
     */
    public String getStatusClass() {
        if (isAvailable()) {
            return "anwesend";
        } else {
            if (hasToWork()) {
                if (hasBookings()) {
                    return "abwesendunterbrechung";
                } else {
                    if (hasDayFct()) {
                        return "abwesendfehlgrund";
                    } else {
                        return "fehlt";
                    }
                }
            } else {
                return "abwesendkeinepflicht";
            }
        }
    }
    
    /**
     * Follows the same tree as getStatusClass but returns display labels. All three status methods
     * must be changed together.
     */
    public String getStatus() {
        if (isAvailable()) {
            return "Anwesend";
        } else {
            if (hasToWork()) {
                if (hasBookings()) {
                    return "in Unterbrechung";
                } else {
                    if (hasDayFct()) {
                        return "Abwesend mit Fehlgrund";
                    } else {
                        return "Fehlt unentschuldigt";
                    }
                }
            } else {
                return "keine Pflichtanwesenheit";
            }
        }
    }
    
    /**
     * Returns 1 for present, 3 for interrupted, 2 for absent with fct, 0 for missing and 4 for no
     * required attendance.
     */
    public int getIntStatus() {
        if (isAvailable()) {
            return 1;
        } else {
            if (hasToWork()) {
                if (hasBookings()) {
                    return 3;
                } else {
                    if (hasDayFct()) {
                        return 2;
                    } else {
                        return 0;
                    }
                }
            } else {
                return 4;
            }
        }
    }
    
    /**
     * Reads index 2 of fctData, so the fct row needs at least three entries.
     */
    public String getFctColor() {
        return fctData[2];
    }

    /**
     * Takes column 3 of the last booking row and converts it with Tools.convertToTime. An empty
     * list gives "".
     */
    public String getLastBooking() {
        Tools tool = new Tools();
        if (bookingsData.size() == 0) {
            return "";
        } else {
            return tool.convertToTime(bookingsData.get(bookingsData.size() - 1)[3]);
        }
    }
    
    /**
     * Returns column 4 of the last booking row unconverted.
     */
    public String getLastCost() {
        new Tools();
        if (bookingsData.size() == 0) {
            return "";
        } else {
            return bookingsData.get(bookingsData.size() - 1)[4];
        }
    }
    
    /**
     * Columns 5 to 9 of the last booking row give the work, project, cost name, work name and
     * project name. Each of these getters returns "" when there are no bookings.
     */
    public String getLastWork() {
        if (bookingsData.size() == 0) {
            return "";
        } else {
            return bookingsData.get(bookingsData.size() - 1)[5];
        }
    }
    
    public String getLastProject() {
        if (bookingsData.size() == 0) {
            return "";
        } else {
            return bookingsData.get(bookingsData.size() - 1)[6];
        }
    }
    
    public String getLastCostName() {
        if (bookingsData.size() == 0) {
            return "";
        } else {
            return bookingsData.get(bookingsData.size() - 1)[7];
        }
    }
    
    public String getLastWorkName() {
        if (bookingsData.size() == 0) {
            return "";
        } else {
            return bookingsData.get(bookingsData.size() - 1)[8];
        }
    }
    
    public String getLastProjectName() {
        if (bookingsData.size() == 0) {
            return "";
        } else {
            return bookingsData.get(bookingsData.size() - 1)[9];
        }
    }
    
    /**
     * Reads the same index 0 that hasDayFct and hasBookFct test.
     */
    public String getFctName() {
        return fctData[0];
    }
}
