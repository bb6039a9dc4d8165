/*
 * Holds a subcategory's numeric id, its name and a restricted-access flag, all set only in the
 * constructor and read through getters.
 */
package com.minenia.premiummalpha;

public class Subcategory {
    private int id;
    private String name;
    private boolean restrictedAccess;

    public Subcategory(int id, String name, boolean restrictedAccess) {
        this.id = id;
        this.name = name;
        this.restrictedAccess = restrictedAccess;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isRestrictedAccess() {
        return restrictedAccess;
    }

}
