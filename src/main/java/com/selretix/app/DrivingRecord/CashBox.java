/*
 * Holds one cash box number as a mutable string behind a getter and setter.
 */
package com.selretix.app.DrivingRecord;

public class CashBox {

    private String cashBoxNo;

    public CashBox(String cashBoxNo) {
        this.cashBoxNo = cashBoxNo;
    }

    public String getCashBoxNo() {
        return cashBoxNo;
    }

    public void setCashBoxNo(String cashBoxNo) {
        this.cashBoxNo = cashBoxNo;
    }
}
