/*
 * Stand-in for the host platform's bill operation states.
 */
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, SUBMIT, AUDIT
}
