/*
 * Holds one approval flag: isApproved and setApproved read and write IsApproved, which is false
 * until set, and toString prints it.
 */
package com.alrelix.enquest.models;

//Approve Transaction
public class ApproveTransaction {

    private boolean IsApproved;

    public boolean isApproved() {
        return IsApproved;
    }

    public void setApproved(boolean approved) {
        IsApproved = approved;
    }

    @Override
    public String toString() {
        return "ApproveTransaction{" +
                "IsApproved=" + IsApproved +
                '}';
    }
}
