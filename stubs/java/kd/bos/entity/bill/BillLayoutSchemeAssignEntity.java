/*
 * Stand-in for the host platform's layout scheme assignment.
 */
package kd.bos.entity.bill;

public class BillLayoutSchemeAssignEntity {

    private final Long id;

    public BillLayoutSchemeAssignEntity(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
