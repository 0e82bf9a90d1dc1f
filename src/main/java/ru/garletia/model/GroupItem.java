/*
 * Holds a group's number, name, department and date as fields that cannot be changed; the
 * no-argument constructor fills all four with empty strings.
 */
package ru.garletia.model;

/**
 * Saved group; date is the time the schedule was loaded, as "yyyy-MM-dd HH:mm:ss".
 */
public class GroupItem {
    private String number;
    private String name;
    private String department;
    private String date;

    /**
     * All four fields become empty strings rather than null.
     */
    public GroupItem() {
        this("", "", "", "");
    }

    public GroupItem(String number, String name, String department, String date) {
        this.number = number;
        this.name = name;
        this.department = department;
        this.date = date;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getDepartment() {
        return department;
    }

    public String getDate() {
        return date;
    }
}
